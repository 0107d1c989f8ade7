/*
 * Builds timestamped JPEG paths under FileUtil.SDPATH + "pic/", writes bitmaps there as JPEG at
 * quality 90, and measures files or folders in KB.
 */
package com.elredex.togetherws.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件缓存（目录在 FileUtil.SDPATH 下）
 */
public class FileCache {

    /**
     * 新的图片文件路径，目录已创建
     */
    public static File getNewPicPath(Context ctx) {
        File dir = FileUtil.createSDDir(FileUtil.SDPATH + "pic/");
        // Names differ only by millisecond time, so two calls in the same millisecond give the
        // same path.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * 以 JPEG 保存到指定文件并返回该文件
     */
    public static File saveBitmapToPath(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        // The same File comes back after an IOException too, so the return value does not show
        // whether anything was written.
        return file;
    }

    /**
     * 文件或目录大小，单位 KB
     */
    public static long getFolderSize(File file) {
        // Truncates to whole KB, e.g. 1500 bytes gives 1.
        return getSize(file) / 1024;
    }

    private static long getSize(File file) {
        if (file.isDirectory()) {
            long size = 0;
            File[] files = file.listFiles();
            // listFiles returns null for unreadable directories, which then count as 0.
            if (files != null) {
                for (File f : files) {
                    size += getSize(f);
                }
            }
            return size;
        }
        return file.length();
    }
}
