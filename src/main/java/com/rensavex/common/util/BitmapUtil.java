/*
 * Decodes an image from the app's assets and can rescale it, returning null on any failure.
 */
package com.rensavex.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapUtil {
    private static final String TAG = Logger.tag("BitmapUtil");
    private static final String ASSETS = "assets/";

    /**
     * 读取 assets 中的图片, 路径可带 "assets/" 前缀 (APK 中的路径)
     */
    public static Bitmap loadAssetBitmap(Context ctx, String path, float scale, boolean filter) {
        // AssetManager paths are relative to the assets folder, so the APK-style
        // "assets/img/a.png" becomes "img/a.png".
        String name = path.startsWith(ASSETS) ? path.substring(ASSETS.length()) : path;
        try (InputStream in = ctx.getAssets().open(name)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // A null decode, meaning the data is not a readable image, or a scale of exactly 1
            // returns without making a copy.
            if (bitmap == null || scale == 1f) {
                return bitmap;
            }
            // Sizes are rounded: a 101 by 40 image at scale 0.5 becomes 51 by 20, and filter turns
            // on bilinear filtering.
            return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), filter);
        } catch (Exception e) {
            Logger.error(TAG, "loadAssetBitmap: " + path, e);
            return null;
        }
    }
}
