/*
 * Callback receiving a status key with format arguments, and a progress value.
 */
package it.belvavo.pixelmoninstaller.utils;

public interface IStatusListener {

    void setStatus(String key, String... args);
    void setProgress(float progress);
}
