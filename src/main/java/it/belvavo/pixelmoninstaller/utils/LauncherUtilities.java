/*
 * Finds the default game directory for the operating system and adds or replaces a launcher
 * profile entry for a package version. writeProfile reads launcher_profiles.json, makes the new
 * profile the selected one, and writes the whole document back. The file must therefore already
 * exist and contain a "profiles" object.
 */
package it.belvavo.pixelmoninstaller.utils;

import it.belvavo.pixelmoninstaller.data.PackageVersion;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

import org.json.JSONObject;

public final class LauncherUtilities {

    public static Path getDefaultGameFolder() {
        // The OS is matched by substring: a name containing "win" uses APPDATA, one containing
        // "mac" uses Application Support, and anything else falls back to ~/.minecraft.
        String osType = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
        if(osType.contains("win")) {
            return Paths.get(System.getenv("APPDATA"), ".minecraft");
        }

        Path homeDirectory = Paths.get(System.getProperty("user.home", "."));
        if(osType.contains("mac")) {
            return homeDirectory.resolve("Library").resolve("Application Support").resolve("minecraft");
        }
        return homeDirectory.resolve(".minecraft");
    }

    public static void writeProfile(Path gamePath, PackageVersion packageVersion) throws IOException {
        Path profileFile = gamePath.resolve("launcher_profiles.json");
        // The profile's gameDir is versions/<profile id> under the game path, giving each package
        // its own directory.
        Path gameFolder = gamePath.resolve("versions").resolve(packageVersion.getProfile().getId());

        JSONObject profileJson = JsonUtilities.readJson(profileFile);
        profileJson.put("selectedProfile", packageVersion.getProfile().getId());

        JSONObject profiles = profileJson.getJSONObject("profiles");
        JSONObject profile = new JSONObject();

        profile.put("name", packageVersion.getProfile().getName());
        profile.put("icon", "Gold_Block");
        profile.put("gameDir", gameFolder);
        profile.put("lastVersionId", packageVersion.getProfile().getId());
        profile.put("javaArgs", String.join(" ", packageVersion.getProfile().getArgs()));

        // Entries are keyed by profile id, so writing the same id again overwrites the earlier
        // entry.
        profiles.put(packageVersion.getProfile().getId(), profile);
        JsonUtilities.writeJson(profileFile, profileJson);
    }

    private LauncherUtilities() {}
}
