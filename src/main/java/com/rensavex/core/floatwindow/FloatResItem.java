package com.rensavex.core.floatwindow;

/**
 * 悬浮窗素材分发项: id 0-5 为图标 (FloatMainResBytes), 9 为菜单项 (FloatItemSrc), 10 为状态
 * (FloatWindowStatus)
 */
public class FloatResItem {
    private final int id;
    private final Object data;

    public FloatResItem(int id, Object data) {
        this.id = id;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public Object getData() {
        return data;
    }
}
