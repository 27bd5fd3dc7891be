/*
 * Holds one installable version: game version, launcher profile, Forge installer reference, mod
 * map and an extra path string. fromJson builds it from one entry of the manifest's "versions"
 * object. The caller supplies the id because the id is that entry's key, not a field inside it.
 */
package it.belvavo.pixelmoninstaller.data;

import it.belvavo.pixelmoninstaller.utils.JsonUtilities;

import java.util.Map;

import org.json.JSONObject;

public class PackageVersion {

    private String id;
    private String gameVersion;
    private PackageProfile profile;
    private String forgeInstaller;
    private Map<String, String> mods;
    private String extrapath;

    /**
     * Every field except id is required. getString and getJSONObject throw JSONException when a
     * key is absent, so one version entry lacking, for example, extrapath makes the whole
     * PackageDescriptor.fromJson call fail.
     */
    public static PackageVersion fromJson(String id, JSONObject root) {
        // The mods map is built by JsonUtilities.readObjectMap with JSONObject::getString, so
        // every property of "mods" must be a string value, keyed by its JSON property name.
        return new PackageVersion(
            id,
            root.getString("gameVersion"),
            PackageProfile.fromJson(root.getJSONObject("profile")),
            root.getString("forgeInstaller"),
            JsonUtilities.readObjectMap(root, "mods", JSONObject::getString),
            root.getString("extrapath")
        );
    }

    public String getId() {
        return id;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public PackageProfile getProfile() {
        return profile;
    }

    public String getForgeInstaller() {
        return forgeInstaller;
    }

    public Map<String, String> getMods() {
        return mods;
    }

    public String getExtrapath() {
        return extrapath;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setProfile(PackageProfile profile) {
        this.profile = profile;
    }

    public void setForgeInstaller(String forgeInstaller) {
        this.forgeInstaller = forgeInstaller;
    }

    public void setMods(Map<String, String> mods) {
        this.mods = mods;
    }

    public void setExtrapath(String extrapath) {
        this.extrapath = extrapath;
    }

    public PackageVersion(String id, String gameVersion, PackageProfile profile, String forgeInstaller, Map<String, String> mods, String extrapath) {
        this.id = id;
        this.gameVersion = gameVersion;
        this.profile = profile;
        this.forgeInstaller = forgeInstaller;
        this.mods = mods;
        this.extrapath = extrapath;
    }
}
