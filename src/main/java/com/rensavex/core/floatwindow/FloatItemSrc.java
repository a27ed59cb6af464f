/*
 * Immutable value for one float-window menu item, fixed in the constructor. Only the id, name and
 * icon bytes have getters here.
 */
package com.rensavex.core.floatwindow;

/**
 * 悬浮窗菜单项. 资源 id 为 -1 时使用 icon 的 PNG 数据
 */
public class FloatItemSrc {
    private final int id;
    private final int iconResId;
    private final int markResId;
    private final int bgResId;
    private final String name;
    private final byte[] icon;

    public FloatItemSrc(int id, int iconResId, int markResId, int bgResId, String name,
            byte[] icon) {
        this.id = id;
        this.iconResId = iconResId;
        this.markResId = markResId;
        this.bgResId = bgResId;
        this.name = name;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the array itself, not a copy, so changes made by the caller show here too.
     */
    public byte[] getIcon() {
        return icon;
    }
}
