/*
 * Resolves resources by name at run time against the context's package, so layouts, views and
 * strings are found by their names.
 */
package com.rensavex.common.util;

import android.content.Context;

/**
 * 按名称查找资源
 */
public class ResourceUtil {

    public static int getId(Context ctx, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static String getString(Context ctx, String name) {
        int id = getId(ctx, name, "string");
        // A missing string name yields null instead of throwing.
        return id == 0 ? null : ctx.getString(id);
    }

    public static int getLayoutId(Context ctx, String name) {
        return getId(ctx, name, "layout");
    }

    public static int getViewId(Context ctx, String name) {
        return getId(ctx, name, "id");
    }
}
