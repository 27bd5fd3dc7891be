/*
 * Copies and deletes folder trees by walking them with Files.walk. The walk is collected into a
 * list so the stream is closed before any file is touched.
 */
package it.belvavo.pixelmoninstaller.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class FileUtilities {

    public static void copyFolderContent(Path source, Path target) throws IOException {
        // The walk lists each folder before its content, so target folders exist before files are
        // copied into them. The source itself relativizes to an empty path, which creates the
        // target folder.
        for(Path path : list(source)) {
            Path targetPath = target.resolve(source.relativize(path).toString());
            if(Files.isDirectory(path)) {
                Files.createDirectories(targetPath);
            } else {
                // Files already in target are overwritten, and files that exist only in target are
                // kept.
                Files.copy(path, targetPath, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    public static void deleteFolderRecursively(Path folder) throws IOException {
        if(!Files.exists(folder))
            return;

        // Reversed walk order: children come before their parents, so each folder is empty when it is deleted
        List<Path> paths = list(folder);
        Collections.reverse(paths);
        // The list includes the folder itself, so it is removed last.
        for(Path path : paths) {
            Files.delete(path);
        }
    }

    private static List<Path> list(Path folder) throws IOException {
        try(Stream<Path> paths = Files.walk(folder)) {
            return paths.collect(Collectors.toList());
        }
    }

    private FileUtilities() {}
}
