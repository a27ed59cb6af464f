/*
 * Resolves the update package path under external storage once, when the class first loads.
 */
package com.rensavex.core.data.config;

import android.os.Environment;

import java.io.File;

public class Paths {
    /** 更新包下载位置 */
    public static final String UPDATE_FILE =
            new File(Environment.getExternalStorageDirectory(), "rensavex/update.apk").getPath();
}
