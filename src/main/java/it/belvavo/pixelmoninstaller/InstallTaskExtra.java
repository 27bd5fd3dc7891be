/*
 * Downloads the archive at the version's extras URL into a temp folder supplied by the caller and
 * unzips it into the game folder, reporting progress through the given listener. The temp folder
 * belongs to the caller, and cleanup deletes all of it, including files the caller downloaded
 * there.
 */
package it.belvavo.pixelmoninstaller;

import it.belvavo.pixelmoninstaller.data.PackageVersion;
import it.belvavo.pixelmoninstaller.utils.DownloadUtilities;
import it.belvavo.pixelmoninstaller.utils.FileUtilities;
import it.belvavo.pixelmoninstaller.utils.IStatusListener;
import it.belvavo.pixelmoninstaller.utils.ZipUtilities;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;

public class InstallTaskExtra {
    private final PackageVersion version;
    private final Path gamePath;
    private final IStatusListener statusListener;
    /**
     * Passed in by the caller and not created here, so cleanup deletes whatever else that caller
     * put in it.
     */
    private Path tempDirectory;


    public InstallTaskExtra(PackageVersion version, Path gamePath, IStatusListener statusListener, Path tempDirectory) {
        this.version = version;
        this.gamePath = gamePath;
        this.statusListener = statusListener;
        this.tempDirectory = tempDirectory;
    }

    public void install() throws Exception {

        // Download the extras archive and unzip it into the game folder
        statusListener.setStatus("extras.download","Extras");
        Path extraPath = DownloadUtilities.downloadFileIntoDirectory(tempDirectory, new URL(version.getExtrapath()), statusListener);

        // Entries are extracted relative to the game folder, not the temp folder, so the archive's
        // paths decide where each file lands in the game.
        ZipUtilities.unzipRecursively(new FileInputStream(extraPath.toFile()),gamePath);
    }

    public void cleanup() throws IOException {

        if(tempDirectory != null)
            FileUtilities.deleteFolderRecursively(tempDirectory);

    }
}
