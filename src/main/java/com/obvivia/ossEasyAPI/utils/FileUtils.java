package com.obvivia.ossEasyAPI.utils;

import java.io.File;
import java.io.FileWriter;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;

/**
 * This class has been put together with ease of access to File API. It contains simple operations like getting a BOrd and returning the File API representation
 * {@link File}
 */

public class FileUtils {

    /**
     * Takes and returns the path from the provided ord URI
     * 
     * @param path the ord string
     * @return the file system path, or null if the ord is not a file ord
     */
    public static String getFilePath(String path) {
        // Each substring index is the prefix length: "file:^" is 6, "local:|file:^" is 13,
        // "local:|foxs:|file:^" is 19. For example, "file:^shared/a.txt" maps to the station home
        // plus "/shared/a.txt".
        if (path.startsWith("file:^")) {
            return Sys.getStationHome().toString() + "/" + path.substring(6);
        } else if (path.startsWith("local:|file:^")) {
            return Sys.getStationHome().toString() + "/" + path.substring(13);
        } else if (path.startsWith("local:|foxs:|file:^")) {
            return Sys.getStationHome().toString() + "/" + path.substring(19);
        } else if (path.startsWith("file:/")) {
            // These paths are not joined to the station home; only the scheme is dropped and the
            // leading "/" is kept, so the path stays absolute.
            return path.substring(5);
        } else if (path.startsWith("local:|file:/")) {
            return path.substring(12);
        } else {
            // Any other scheme or prefix gives null, which callers must check.
            return null;
        }
    }

    // ----------------------------------------------------------------
    // Methods for getting file path object from a BOrd
    // ----------------------------------------------------------------

    /**
     * Takes the path from the provided BOrd returns the path
     * 
     * @param ord the ord pointing to the file
     * @return the file system path, or null if the ord is not a file ord
     */
    public static String getFilePath(BOrd ord) {
        // Only the encoded string form is matched, so the ord must encode to one of the prefixes
        // above.
        return getFilePath(ord.encodeToString());
    }

    // ----------------------------------------------------------------
    // Methods for getting file object from a BOrd
    // ----------------------------------------------------------------

    /**
     * Takes the path from the ord string, converts to a {@link File}
     * 
     * @param path the ord string
     * @return a {@link File} for the path, or null if the ord is not a file ord
     */
    public static File getFile(String path) {
        String filePath = getFilePath(path);
        if (filePath != null) {
            return new File(filePath);
        } else {
            return null;
        }
    }

    /**
     * Converts a BOrd to a {@link File}
     * @param ord It is the path to the file
     * @return Returns a {@link File} instance that points to the file, or null if the ord is not a file ord
     */
    public static File getFile(BOrd ord) {
        return getFile(ord.encodeToString());
    }

    // ----------------------------------------------------------------
    // Write to file methods
    // ----------------------------------------------------------------

    /**
     * Writes string to a file, first argument being the path to the file
     * 
     * @param filePath the path to the file
     * @param contents the text to write
     * @return true if the file was written
     */
    public static boolean writeFile(final String filePath, final String contents) {
        // FileWriter replaces any existing contents. Any exception is printed and reported as
        // false rather than thrown.
        boolean writeSuccess = false;
        try (FileWriter outputWriter = new FileWriter(filePath)) {
            outputWriter.write(contents);
            writeSuccess = true;
        } catch (Exception writeException) {
            writeException.printStackTrace();
        }
        return writeSuccess;
    }
}
