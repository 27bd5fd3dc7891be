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

        try(FileSystem fileSystem = FileSystems.newFileSystem(path)) {
            Path installProfilePath = fileSystem.getPath("install_profile.json");
            JSONObject installProfile = JsonUtilities.readJson(installProfilePath);

            Path versionPath = fileSystem.getPath(installProfile.getString("json"));
            Files.copy(versionPath, outputPath.resolve("profile.json"));

            JSONArray libraries = installProfile.getJSONArray("libraries");

            for (Object obj : libraries) {
                JSONObject library = (JSONObject) obj;
                JSONObject downloads = library.getJSONObject("downloads");
                JSONObject artifact = downloads.getJSONObject("artifact");

                String url = artifact.getString("url");
                String p = artifact.getString("path");

                Path targetPath = resolveLibraryPath(libsOutputPath, p);
                Files.createDirectories(targetPath.getParent());

                // Libraries without a download URL are bundled inside the installer
                if(url == null || url.trim().isEmpty()) {
                    Files.copy(fileSystem.getPath("maven/" + p), targetPath);
                } else {
                    DownloadUtilities.downloadFile(targetPath, new URL(url));
                }
            }

            JSONObject version = JsonUtilities.readJson(versionPath.getFileName());
            JSONArray versionLibraries = version.getJSONArray("libraries");

            for (Object obj : versionLibraries) {
                JSONObject library = (JSONObject) obj;
                JSONObject downloads = library.getJSONObject("downloads");
                JSONObject artifact = downloads.getJSONObject("artifact");

                String url = artifact.getString("url");
                String p = artifact.getString("path");

                Path targetPath = resolveLibraryPath(libsOutputPath, p);
                if (Objects.equals(url, "")) {
                    Files.createDirectories(targetPath.getParent());
                    Files.copy(fileSystem.getPath("maven/" + p), targetPath);
                }
            }
        }

        return outputPath;
    }

    private static Path resolveLibraryPath(Path libsOutputPath, String p) throws IOException {
        Path base = libsOutputPath.toAbsolutePath().normalize();
        if(!base.resolve(p).normalize().startsWith(base)) {
            throw new IOException("Library path outside libraries directory: " + p);
        }
        return libsOutputPath.resolve(p);
    }

    private ForgeInstallerUtilities() {}
}
