/*
 * Parses a package manifest JSON into a suggested version id and a map of version ids to
 * PackageVersion objects. fromJson walks the "versions" object and hands each entry to
 * PackageVersion.fromJson, passing the entry's key as the version id. A missing "versions" or
 * "suggested" key makes the org.json getters throw.
 */
package it.belvavo.pixelmoninstaller.data;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PackageDescriptor {

    private String suggested;
    private Map<String, PackageVersion> versions;

    public PackageDescriptor(String suggested, Map<String, PackageVersion> versions) {
        this.suggested = suggested;
        this.versions = versions;
    }

    public String getSuggested() {
        return suggested;
    }

    public void setSuggested(String suggested) {
        this.suggested = suggested;
    }

    public Map<String, PackageVersion> getVersions() {
        return versions;
    }

    public void setVersions(Map<String, PackageVersion> versions) {
        this.versions = versions;
    }

    public static PackageDescriptor fromJson(JSONObject root) {
        JSONObject versionsJson = root.getJSONObject("versions");
        // LinkedHashMap keeps the entries in the order that keySet returns them.
        Map<String, PackageVersion> versions = new LinkedHashMap<>();
        for(String key : versionsJson.keySet()) {
            versions.put(key, PackageVersion.fromJson(key, versionsJson.getJSONObject(key)));
        }

        return new PackageDescriptor(root.getString("suggested"), versions);
    }
}
