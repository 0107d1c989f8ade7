package com.elredex.togetherws.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * 本地图片预览解码
 */
public class ImageLoader {

    private static final int REQUIRED_SIZE = 300;

    private Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public Bitmap decodeFile(File f) {
        return ImageUtils.decodeFile(f, REQUIRED_SIZE);
    }
}
