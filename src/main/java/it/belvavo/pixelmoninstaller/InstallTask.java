/*
 * Installs one pack version into a game folder in a fixed order. It downloads the Forge installer
 * named by the version, unpacks it and rewrites its profile.json with the pack's id, the current
 * time and the release time. It downloads each mod into a temp directory, and InstallTaskExtra
 * unpacks the extras archive into the game folder. Then the profile, libraries and mods are copied
 * under the game folder, followed by servers.dat, the launcher profile and a local version file.
 * The listener gets status keys in that order, and cleanup deletes only the temp directory that
 * install created.
 */
package it.belvavo.pixelmoninstaller;

import it.belvavo.pixelmoninstaller.data.PackageVersion;
import it.belvavo.pixelmoninstaller.utils.DownloadUtilities;
import it.belvavo.pixelmoninstaller.utils.FileUtilities;
import it.belvavo.pixelmoninstaller.utils.ForgeInstallerUtilities;
import it.belvavo.pixelmoninstaller.utils.IStatusListener;
import it.belvavo.pixelmoninstaller.utils.InstallerUtilities;
import it.belvavo.pixelmoninstaller.utils.JsonUtilities;
import it.belvavo.pixelmoninstaller.utils.LauncherUtilities;
import it.belvavo.pixelmoninstaller.utils.ResourcesUtilities;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class InstallTask {

    /**
     * Supplies the Forge installer URL, the profile id and release time, the mod URLs and the id
     * written to PackVersion.info.
     */
    private final PackageVersion version;
    private final Path gamePath;
    private final IStatusListener statusListener;

    /**
     * Null until install runs, so calling cleanup before install does nothing; the same folder is
     * handed to InstallTaskExtra.
     */
    private Path tempDirectory;

    public InstallTask(PackageVersion version, Path gamePath, IStatusListener statusListener) {
        this.version = version;
        this.gamePath = gamePath;
        this.statusListener = statusListener;
    }

    public void install() throws Exception {

        // Created first so that every download in this run lands in one folder that cleanup can
        // remove in one call.
        tempDirectory = Files.createTempDirectory("pixelmon_tmp");

        statusListener.setStatus("forge.download");
        Path forgeInstaller = DownloadUtilities.downloadFileIntoDirectory(tempDirectory, new URL(version.getForgeInstaller()), statusListener);
        Path extractedForge = ForgeInstallerUtilities.unpackInstaller(forgeInstaller);

        Path extractedProfile = extractedForge.resolve("profile.json");
        Path extractedLibraries = extractedForge.resolve("libraries");

        JSONObject profileJson = JsonUtilities.readJson(extractedProfile);
        profileJson.remove("_comment_");
        // The id also names the version directory and its JSON file below: with id X the profile
        // ends up at versions/X/X.json.
        profileJson.put("id", version.getProfile().getId());
        // Instant.toString gives an ISO-8601 UTC timestamp.
        profileJson.put("time", Instant.now().toString());
        profileJson.put("releaseTime", version.getProfile().getReleaseTime());
        JsonUtilities.writeJson(extractedProfile, profileJson);

        // LinkedHashMap keeps the mods in the order the version lists them; only the downloaded
        // paths are used later, and the keys serve the status messages.
        Map<String, Path> mods = new LinkedHashMap<>();
        for(Map.Entry<String, String> entry : version.getMods().entrySet()) {
            statusListener.setStatus("mods.download", entry.getKey());
            mods.put(entry.getKey(), DownloadUtilities.downloadFileIntoDirectory(tempDirectory, new URL(entry.getValue()), statusListener));
        }

        // Runs before anything is copied, so the REPLACE_EXISTING copies below win over same-named
        // files from the extras archive, and a mods folder it creates under this version directory
        // is moved to old-mods below.
        new InstallTaskExtra(version, gamePath, statusListener, tempDirectory).install();

        statusListener.setStatus("install");

        Path versionsDirectory = gamePath.resolve("versions");
        Path versionDirectory = versionsDirectory.resolve(version.getProfile().getId());
        Files.createDirectories(versionDirectory);
        Files.copy(extractedProfile, versionDirectory.resolve(version.getProfile().getId() + ".json"), StandardCopyOption.REPLACE_EXISTING);

        Path librariesDirectory = gamePath.resolve("libraries");
        Files.createDirectories(librariesDirectory);
        FileUtilities.copyFolderContent(extractedLibraries, librariesDirectory);

        Path modsDirectory = versionDirectory.resolve("mods");
        // Keeps one generation of earlier mods: the previous old-mods is deleted, then the current
        // mods folder is renamed to old-mods.
        if(Files.exists(modsDirectory)) {
            Path oldModsDirectory = versionDirectory.resolve("old-mods");
            FileUtilities.deleteFolderRecursively(oldModsDirectory);
            Files.move(modsDirectory, oldModsDirectory, StandardCopyOption.REPLACE_EXISTING);
        }
        Files.createDirectories(modsDirectory);
        for(Path modPath : mods.values()) {
            // Each mod keeps its downloaded file name, so two mods with the same file name leave
            // only the one copied later.
            Files.copy(modPath, modsDirectory.resolve(modPath.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
        }

        ResourcesUtilities.copyFromJar(versionDirectory.resolve("servers.dat"), "/content/servers.dat");

        LauncherUtilities.writeProfile(gamePath, version);

        Path localVersionPath = versionDirectory.resolve("PackVersion.info");
        // Records the installed version id next to the profile.
        InstallerUtilities.setLocalVersionNumber(version.getId(), localVersionPath);

        statusListener.setStatus("done");
    }

    public void cleanup() throws IOException {

        // Also null when createTempDirectory threw, in which case there is nothing to delete.
        if(tempDirectory != null)
            FileUtilities.deleteFolderRecursively(tempDirectory);

    }

}
