package it.belvavo.pixelmoninstaller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.belvavo.pixelmoninstaller.data.PackageDescriptor;
import it.belvavo.pixelmoninstaller.data.PackageVersion;
import it.belvavo.pixelmoninstaller.utils.IStatusListener;
import it.belvavo.pixelmoninstaller.utils.JsonUtilities;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallTaskTest implements IStatusListener {

    @TempDir
    Path gamePath;

    /**
     * Each status is the key and its arguments joined by spaces, then trimmed. For example,
     * setStatus("install") gives "install " before the trim and "install" after it.
     */
    private final List<String> statuses = new ArrayList<>();
    private float progress;

    @Test
    void installsThePackIntoTheGameFolderAndKeepsTheEarlierMods() throws Exception {
        Path launcherProfiles = gamePath.resolve("launcher_profiles.json");
        Files.copy(Paths.get("stubs", "game-folder", "launcher_profiles.json"), launcherProfiles);

        PackageVersion version;
        // The server is needed only while installing; the checks after it read local files.
        try(StandInServer server = new StandInServer()) {
            PackageDescriptor versions = PackageDescriptor.fromJson(JsonUtilities.readJsonFromUrl(StandInServer.VERSIONS_URL));
            version = versions.getVersions().get(versions.getSuggested());
            // Renaming before installing shows that the launcher profile takes its name from the
            // profile object, not from the served JSON.
            version.getProfile().setName("My Pixelmon");
            install(version);
            // Stands in for a mod left from an earlier pack. After the second run it must be in
            // old-mods and gone from mods.
            Files.writeString(gamePath.resolve("versions").resolve(version.getProfile().getId()).resolve("mods/removed-mod.jar"), "earlier mod");
            install(version);
        }

        String id = version.getProfile().getId();
        Path versionDirectory = gamePath.resolve("versions").resolve(id);
        JSONObject versionJson = JsonUtilities.readJson(versionDirectory.resolve(id + ".json"));
        assertEquals(id, versionJson.getString("id"));
        assertEquals("2019-10-10T12:00:00Z", versionJson.getString("releaseTime"));
        assertFalse(versionJson.has("_comment_"));

        String forge = "libraries/net/minecraftforge/forge/1.12.2-14.23.5.2847/forge-1.12.2-14.23.5.2847";
        for(String file : List.of(forge + ".jar", "libraries/net/minecraft/launchwrapper/1.12/launchwrapper-1.12.jar", "libraries/org/example/pixelmon-lib/1.0/pixelmon-lib-1.0.jar",
                "config/pixelmon.hocon", "config/journeymap/journeymap.core.config", "versions/" + id + "/mods/journeymap.jar",
                "versions/" + id + "/old-mods/removed-mod.jar", "versions/" + id + "/servers.dat")) {
            assertTrue(Files.isRegularFile(gamePath.resolve(file)), file);
        }
        assertArrayEquals(Files.readAllBytes(StandInServer.FOLDER.resolve("mods/pixelmon.jar")), Files.readAllBytes(versionDirectory.resolve("mods/pixelmon.jar")));
        assertFalse(Files.exists(versionDirectory.resolve("mods/removed-mod.jar")));
        assertEquals(version.getId(), Files.readString(versionDirectory.resolve("PackVersion.info")));

        JSONObject launcherJson = JsonUtilities.readJson(launcherProfiles);
        // The stub's existing latest-release profile must survive while the new profile becomes
        // the selected one.
        assertEquals(id, launcherJson.getString("selectedProfile"));
        assertTrue(launcherJson.getJSONObject("profiles").has("latest-release"));
        JSONObject profile = launcherJson.getJSONObject("profiles").getJSONObject(id);
        assertEquals("My Pixelmon", profile.getString("name"));
        assertEquals(versionDirectory.toString(), profile.getString("gameDir"));
        assertEquals(id, profile.getString("lastVersionId"));
        assertEquals("-Xmx4G -XX:+UseG1GC", profile.getString("javaArgs"));

        // Only the first six statuses, those of the first run, are compared; the second run
        // appends its own after them.
        assertEquals(List.of("forge.download", "mods.download Pixelmon", "mods.download JourneyMap", "extras.download Extras", "install", "done"),
                statuses.subList(0, 6));
        assertEquals(1f, progress);
    }

    private void install(PackageVersion version) throws Exception {
        InstallTask task = new InstallTask(version, gamePath, this);
        try {
            task.install();
        } finally {
            task.cleanup();
        }
    }

    @Override
    public void setStatus(String key, String... args) {
        statuses.add(String.join(" ", key, String.join(" ", args)).trim());
    }

    @Override
    public void setProgress(float progress) {
        this.progress = progress;
    }
}
