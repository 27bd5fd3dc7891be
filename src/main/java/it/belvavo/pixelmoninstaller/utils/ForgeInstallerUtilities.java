/*
 * Unpacks a Forge installer jar into a "forgeInstaller" folder next to it. The jar is opened as a
 * zip file system, and its install_profile.json names a version JSON, which is copied out as
 * profile.json. Each listed library is then either downloaded or copied from the jar's maven/
 * directory into libraries/. resolveLibraryPath checks every target path so that none escapes that
 * libraries directory.
 */
package it.belvavo.pixelmoninstaller.utils;

import java.io.IOException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ForgeInstallerUtilities {

    public static Path unpackInstaller(Path path) throws IOException {
        Path outputPath = path.getParent().resolve("forgeInstaller");
        Path libsOutputPath = outputPath.resolve("libraries");
        Files.createDirectories(outputPath);

        // The zip file system must stay open while entries are read and copied, so all of the work
        // happens inside this try block.
        try(FileSystem fileSystem = FileSystems.newFileSystem(path)) {
            Path installProfilePath = fileSystem.getPath("install_profile.json");
            JSONObject installProfile = JsonUtilities.readJson(installProfilePath);

            Path versionPath = fileSystem.getPath(installProfile.getString("json"));
            // Files.copy without REPLACE_EXISTING throws FileAlreadyExistsException when
            // profile.json already exists, so a second run into the same output folder stops here.
            Files.copy(versionPath, outputPath.resolve("profile.json"));

            JSONArray libraries = installProfile.getJSONArray("libraries");

            for (Object obj : libraries) {
                JSONObject library = (JSONObject) obj;
                JSONObject downloads = library.getJSONObject("downloads");
                JSONObject artifact = downloads.getJSONObject("artifact");

                String url = artifact.getString("url");
                String artifactPath = artifact.getString("path");

                Path targetPath = resolveLibraryPath(libsOutputPath, artifactPath);
                Files.createDirectories(targetPath.getParent());

                // Libraries without a download URL are bundled inside the installer
                if(url == null || url.trim().isEmpty()) {
                    Files.copy(fileSystem.getPath("maven/" + artifactPath), targetPath);
                } else {
                    DownloadUtilities.downloadFile(targetPath, new URL(url));
                }
            }

            // The version JSON carries a second library list. Only entries whose URL is exactly
            // empty are copied out of the jar's maven/ folder; entries with a URL are not fetched
            // by this loop.
            JSONObject version = JsonUtilities.readJson(versionPath.getFileName());
            JSONArray versionLibraries = version.getJSONArray("libraries");

            for (Object obj : versionLibraries) {
                JSONObject library = (JSONObject) obj;
                JSONObject downloads = library.getJSONObject("downloads");
                JSONObject artifact = downloads.getJSONObject("artifact");

                String url = artifact.getString("url");
                String artifactPath = artifact.getString("path");

                Path targetPath = resolveLibraryPath(libsOutputPath, artifactPath);
                if (Objects.equals(url, "")) {
                    Files.createDirectories(targetPath.getParent());
                    Files.copy(fileSystem.getPath("maven/" + artifactPath), targetPath);
                }
            }
        }

        return outputPath;
    }

    /**
     * Normalizes both the absolute base and the resolved artifact path, then rejects any result
     * not under the base. For example, "../../x.jar" normalizes to a path outside libraries and
     * throws IOException. The returned path is the plain, unnormalized resolve.
     */
    private static Path resolveLibraryPath(Path libsOutputPath, String artifactPath) throws IOException {
        Path base = libsOutputPath.toAbsolutePath().normalize();
        if(!base.resolve(artifactPath).normalize().startsWith(base)) {
            throw new IOException("Library path outside libraries directory: " + artifactPath);
        }
        return libsOutputPath.resolve(artifactPath);
    }

    private ForgeInstallerUtilities() {}
}
