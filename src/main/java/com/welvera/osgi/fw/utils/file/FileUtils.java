package com.welvera.osgi.fw.utils.file;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads and writes small text files given as a folder and a file name.
 */
public class FileUtils {

    /**
     * Replaces the content of the file with the text.
     */
    public void writeFile(String path, String file, String text) throws IOException {
        // Creates the file if needed and truncates it, and adds no line end.
        Files.write(Paths.get(path, file), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return the first line of the file, or null when it is empty
     */
    public String getFirstLine(String path, String file) throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(Paths.get(path, file), StandardCharsets.UTF_8)) {
            // Null for an empty file; the line end is dropped, so robot07\n reads as robot07. A
            // missing file raises an IOException.
            return reader.readLine();
        }
    }
}
