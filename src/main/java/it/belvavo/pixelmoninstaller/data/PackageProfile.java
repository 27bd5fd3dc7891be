/*
 * Holds one launch profile of a package: its id, display name, release time and launch arguments,
 * built from a JSON object by fromJson. Only the name can change after construction, and
 * InstallTaskTest uses this to rename the profile before installing.
 */
package it.belvavo.pixelmoninstaller.data;

import it.belvavo.pixelmoninstaller.utils.JsonUtilities;

import java.time.Instant;

import org.json.JSONObject;

public class PackageProfile {

    private String id;
    private String name;
    private Instant releaseTime;
    private String[] args;

    /**
     * Reads id and name with getString, which throws a JSONException when a key is missing. The
     * release time and the argument array are parsed by JsonUtilities.
     */
    public static PackageProfile fromJson(JSONObject root) {
        return new PackageProfile(
            root.getString("id"),
            root.getString("name"),
            JsonUtilities.readInstant(root, "releaseTime"),
            JsonUtilities.readStringArray(root, "args")
        );
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Instant getReleaseTime() {
        return releaseTime;
    }

    public String[] getArgs() {
        return args;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PackageProfile(String id, String name, Instant releaseTime, String[] args) {
        this.id = id;
        this.name = name;
        this.releaseTime = releaseTime;
        this.args = args;
    }
}
