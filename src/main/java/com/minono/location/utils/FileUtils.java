/*
 * Writes a bitmap to the given file as PNG and returns the file's absolute path, or null if
 * writing fails.
 */
package com.minono.location.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * 把图片保存为 PNG，返回文件路径；写入失败时返回 null
     */
    public static String saveBitmap(File file, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
