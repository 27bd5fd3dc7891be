/*
 * Extracts every entry of a zip stream under a target directory, creating folders as needed and
 * overwriting existing files.
 */
package it.belvavo.pixelmoninstaller.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtilities {

    public static void unzipRecursively(InputStream inputStream, Path target) throws IOException {
        Path normalizedTarget = target.toAbsolutePath().normalize();
        // Closing the ZipInputStream also closes the caller's inputStream.
        try(ZipInputStream in = new ZipInputStream(inputStream)) {
            ZipEntry entry;
            while((entry = in.getNextEntry()) != null) {
                // An entry named "../x" normalizes to a path outside target and aborts extraction
                // with IOException. Entries written before that point stay on disk.
                Path resolvedPath = target.resolve(entry.getName());
                // Reject entries that would escape the target directory
                if(!resolvedPath.toAbsolutePath().normalize().startsWith(normalizedTarget)) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
                if(entry.isDirectory()) {
                    Files.createDirectories(resolvedPath);
                } else {
                    Files.createDirectories(resolvedPath.getParent());
                    // Files.copy reads only the current entry's bytes from the ZipInputStream,
                    // which then moves on to the next entry.
                    Files.copy(in, resolvedPath, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private ZipUtilities() {}
}
