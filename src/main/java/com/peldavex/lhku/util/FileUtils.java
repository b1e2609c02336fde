/*
 * File helpers for size formatting, reading a stream as UTF-8 text, recursive deletes and
 * recursive sizes. The delete and size methods catch exceptions themselves and report failure as
 * false or 0 instead of throwing. Only readStreamToString lets an IOException out.
 */
package com.peldavex.lhku.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.DecimalFormat;

/**
 * General file and IO utilities.
 *
 */
public class FileUtils {

    /**
     * Format a file size nicely using 1024-based units.
     */
    public static String formatFileSize(long bytes) {
        // Zero and negative sizes both return "0" with no unit; this also keeps log10 from
        // receiving 0 or a negative number.
        if (bytes <= 0) return "0";
        final String units[] = new String[]{"B", "kB", "MB", "GB", "TB"};
        // Counts the steps of 1024. For 1536, log10(1536)/log10(1024) ≈ 1.06, which truncates to
        // 1, so the unit is "kB" and 1536/1024 = 1.5 prints as "1.5kB".
        int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
        // Allows at most one decimal and groups thousands; 1000 bytes gives 0 steps and prints as
        // "1,000B".
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        String val = decimalFormat.format(bytes / Math.pow(1024, digitGroups));
        return val + units[digitGroups];
    }

    /**
     * Read the entire InputStream into a String
     */
    public static String readStreamToString(InputStream is) throws IOException {
        char[] buf = new char[1024];

        StringBuilder builder = new StringBuilder();
        // The reader is not closed here, so the caller still owns the stream and must close it.
        Reader reader = new InputStreamReader(is, "UTF-8");

        while (true) {
            int charsRead = reader.read(buf, 0, buf.length);
            // read returns -1 only at the end of the stream; a read of 0 chars appends nothing and
            // the loop goes on.
            if (charsRead < 0) {
                break;
            }
            builder.append(buf, 0, charsRead);
        }
        return builder.toString();
    }

    /**
     * Delete a file or a an entire directory and its contents
     *
     */
    public static boolean deleteRecursively(File file) {
        try {
            // Deletes children first because File.delete fails on a non-empty directory. The
            // results of delete are ignored, so true means only that nothing threw, not that the
            // files are gone.
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                // listFiles returns null when the path cannot be listed; then only the directory
                // itself is tried.
                if (children != null && children.length > 0) {
                    for (File child : children) {
                        deleteRecursively(child);
                    }
                }
            }
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean deletePath(String filePath) {
        try {
            File file = new File(filePath);
            // A missing path returns false without attempting any delete.
            if (!file.exists()) {
                return false;
            }
            if (file.isFile()) {
                return deleteFile(file);
            } else {
                return deleteRecursively(file);
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static long getPathSize(String filePath) {
        // A missing path and an exception both give 0, so a result of 0 cannot tell an empty file
        // from an absent one.
        try {
            File file = new File(filePath);
            if (file.exists()) {
                if (file.isDirectory()) {
                    return getFolderSize(file);
                } else {
                    return file.length();
                }
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean deleteFile(File file) {
        boolean success = false;
        try {
            if (file.isFile() && file.exists()) {
                success = file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public static long getFolderSize(File file) {
        // Sums the file lengths below the directory and recurses into subdirectories; directory
        // entries themselves add nothing. An exception partway through returns the sum counted so
        // far.
        long totalSize = 0;
        try {
            File fileList[] = file.listFiles();
            if (fileList != null && fileList.length > 0) {
                for (File child : fileList) {
                    if (child.exists()) {
                        if (child.isFile()) {
                            totalSize += child.length();
                        } else {
                            totalSize += getFolderSize(child);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalSize;
    }
}
