/*
 * Mutable snapshot of the float window: whether it is expanded, whether the main icon shows a
 * mark, and which menu item ids carry marks. toString prints all three.
 */
package com.rensavex.core.floatwindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮窗状态: 是否展开, 主图标红点, 有红点的菜单项 id
 */
public class FloatWindowStatus {
    private boolean expanded;
    private boolean showMainMark;
    private List<Integer> markItems = new ArrayList<>();

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isShowMainMark() {
        return showMainMark;
    }

    public void setShowMainMark(boolean showMainMark) {
        this.showMainMark = showMainMark;
    }

    public List<Integer> getMarkItems() {
        return markItems;
    }

    /**
     * The list is stored by reference and getMarkItems returns it directly, so edits on either
     * side are shared. Passing null replaces the default empty list with null.
     */
    public void setMarkItems(List<Integer> markItems) {
        this.markItems = markItems;
    }

    @Override
    public String toString() {
        return "FloatWindowStatus{expanded=" + expanded + ", showMainMark=" + showMainMark
                + ", markItems=" + markItems + '}';
    }
}
