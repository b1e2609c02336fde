// Stand-in for lib7z's Un7Zip (native 7-Zip): extracts an asset archive with commons-compress SevenZFile.
package com.hzy.lib7z;

import android.content.Context;
import android.util.Log;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Un7Zip {
    /**
     * Extracts every entry of the 7z archive assetName from the assets into outDir. Returns false
     * when the archive cannot be read or written out.
     */
    public static boolean extractAssets(Context context, String assetName, String outDir) {
        try {
            byte[] archive = readAsset(context, assetName);
            SevenZFile sevenZFile = SevenZFile.builder()
                    .setSeekableByteChannel(new SeekableInMemoryByteChannel(archive))
                    .get();
            try {
                byte[] buffer = new byte[8192];
                SevenZArchiveEntry entry;
                while ((entry = sevenZFile.getNextEntry()) != null) {
                    File file = new File(outDir, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        int count;
                        while ((count = sevenZFile.read(buffer)) > 0) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        out.close();
                    }
                }
            } finally {
                sevenZFile.close();
            }
            return true;
        } catch (IOException e) {
            Log.e("Un7Zip", "extract " + assetName + " failed", e);
            return false;
        }
    }

    private static byte[] readAsset(Context context, String assetName) throws IOException {
        InputStream in = context.getAssets().open(assetName);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
