/*
 * Loads classpath resources through this class's getResource, so a path without a leading slash is
 * relative to this class's package. A missing resource fails fast with NullPointerException
 * instead of returning null. The properties and copy helpers both build on
 * requireResourceAsStream.
 */
package it.belvavo.pixelmoninstaller.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Objects;
import java.util.Properties;

public final class ResourcesUtilities {

    public static URL requireResource(String path) {
        return Objects.requireNonNull(ResourcesUtilities.class.getResource(path));
    }

    public static InputStream requireResourceAsStream(String path) {
        return Objects.requireNonNull(ResourcesUtilities.class.getResourceAsStream(path));
    }

    /**
     * Reads the file as UTF-8 rather than the ISO-8859-1 that Properties.load(InputStream)
     * assumes. I/O errors are wrapped in IllegalStateException.
     */
    public static Properties requireProperties(String path) {
        Properties properties = new Properties();
        try(InputStream inputStream = requireResourceAsStream(path)) {
            try(InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return properties;
    }

    public static void copyFromJar(Path target, String resourcePath) throws IOException {
        try(InputStream inputStream = ResourcesUtilities.requireResourceAsStream(resourcePath)) {
            // REPLACE_EXISTING overwrites any file already at target.
            Files.copy(inputStream, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private ResourcesUtilities() {}
}
