/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): file helpers.
 */
package com.installshield.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {

    /** Copies the resource into a new temporary file that keeps its name at the end; answers the file's path. */
    public static String createTempFile(URL resource, String name) throws IOException {
        File file = File.createTempFile("wizard", "_" + name);
        file.deleteOnExit();
        try (InputStream in = resource.openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file.getPath();
    }
}
