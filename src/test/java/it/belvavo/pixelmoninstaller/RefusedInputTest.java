/*
 * Feeds crafted input to zip extraction, installer unpacking and the versions fetch, and expects
 * each to fail with an IOException. The first two tests also check that nothing was written
 * outside the intended folder.
 */
package it.belvavo.pixelmoninstaller;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import it.belvavo.pixelmoninstaller.utils.ForgeInstallerUtilities;
import it.belvavo.pixelmoninstaller.utils.JsonUtilities;
import it.belvavo.pixelmoninstaller.utils.ZipUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RefusedInputTest {

    @TempDir
    Path directory;

    @Test
    void zipEntryThatLeavesTheTargetIsRefused() throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Resolved against game, ../escaped.txt would land in its parent, the temp directory
        // checked below.
        writeZip(zip, Map.of("../escaped.txt", "outside"));
        Path target = Files.createDirectories(directory.resolve("game"));

        assertThrows(IOException.class, () -> ZipUtilities.unzipRecursively(new ByteArrayInputStream(zip.toByteArray()), target));
        assertFalse(Files.exists(directory.resolve("escaped.txt")));
    }

    @Test
    void libraryPathThatLeavesLibrariesIsRefused() throws IOException {
        Path installer = directory.resolve("forge-installer.jar");
        // Template for one library entry; String.format fills in the path, and the url is left
        // empty.
        String library = "{\"downloads\": {\"artifact\": {\"path\": \"%s\", \"url\": \"\"}}}";
        try(OutputStream out = Files.newOutputStream(installer)) {
            // The profile lists one library inside the maven folder and one whose path climbs two
            // levels up. The installer jar also carries a file for each.
            writeZip(out, Map.of(
                "install_profile.json", "{\"json\": \"/version.json\", \"libraries\": [" + String.format(library, "inside.jar") + ", " + String.format(library, "../../escaped.jar") + "]}",
                "version.json", "{\"libraries\": []}",
                "maven/inside.jar", "inside",
                "escaped.jar", "outside"));
        }

        assertThrows(IOException.class, () -> ForgeInstallerUtilities.unpackInstaller(installer));
        assertFalse(Files.exists(directory.resolve("escaped.jar")));
    }

    @Test
    void versionsServerAnsweringOtherThan200FailsTheFetch() throws IOException {
        try(StandInServer server = new StandInServer()) {
            URL missing = new URL(StandInServer.VERSIONS_URL, "/missing-versions.json");
            assertThrows(IOException.class, () -> JsonUtilities.readJsonFromUrl(missing));
        }
    }

    /**
     * Writes each entry as UTF-8 text. Map.of gives no fixed iteration order, so the order of
     * entries in the archive is not fixed either.
     */
    private static void writeZip(OutputStream out, Map<String, String> entries) throws IOException {
        try(ZipOutputStream zip = new ZipOutputStream(out)) {
            for(Map.Entry<String, String> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
    }
}
