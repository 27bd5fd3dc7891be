/*
 * Writes a version number string into a file, creating the file if it is absent. Exceptions are
 * printed rather than thrown, so callers never see a failure.
 */
package it.belvavo.pixelmoninstaller.utils;

import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

public final class InstallerUtilities {

    public static void setLocalVersionNumber(String number, Path packVersionFile) {
        try {
            if(!Files.exists(packVersionFile)) {
                Files.createFile(packVersionFile);
            }

            // FileWriter truncates any existing content, so the file ends up holding only the new
            // number.
            Writer writer = new FileWriter(packVersionFile.toFile());
            writer.write(number);
            writer.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private InstallerUtilities() {}
}
