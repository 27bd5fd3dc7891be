/*
 * Streams a URL into a file in 8192-byte chunks and reports the fraction done to an optional
 * status listener. downloadFileIntoDirectory names the file after the URL's last path segment,
 * while downloadFile writes to a given path with no progress reports.
 */
package it.belvavo.pixelmoninstaller.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;

public final class DownloadUtilities {

    public static Path downloadFileIntoDirectory(Path directory, URL url, IStatusListener listener) throws IOException {
        // The name is the text after the last slash of the URL path, so any query string is left
        // out: a path of /mods/pixelmon.jar is saved as directory/pixelmon.jar.
        Path target = directory.resolve(url.getPath().substring(url.getPath().lastIndexOf('/') + 1));
        download(target, url, listener);
        return target;
    }

    public static void downloadFile(Path target, URL url) throws IOException {
        download(target, url, null);
    }

    private static void download(Path target, URL url, IStatusListener listener) throws IOException {
        URLConnection connection = url.openConnection();
        // The length is -1 when the server sends no size. The loop reports only for a positive
        // length, so progress then goes straight from 0 to the final 1. With a known size, 4096 of
        // 8192 bytes reports 0.5.
        long length = connection.getContentLengthLong();
        if(listener != null)
            listener.setProgress(0);

        try(InputStream in = connection.getInputStream(); OutputStream out = Files.newOutputStream(target)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int read;
            while((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if(listener != null && length > 0)
                    listener.setProgress((float) done / length);
            }
        }

        if(listener != null)
            listener.setProgress(1);
    }

    private DownloadUtilities() {}
}
