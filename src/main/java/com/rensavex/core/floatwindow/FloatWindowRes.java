/*
 * Mutable container for six PNG images of the float window. They are the main icon and the small
 * left-edge and right-edge icons, each in a normal and a mark variant. Every field stays null
 * until its setter runs, so readers must handle a missing image. Arrays are stored and returned by
 * reference, not copied.
 */
package com.rensavex.core.floatwindow;

/**
 * 悬浮窗主图标及左右贴边图标的 PNG 数据
 */
public class FloatWindowRes {
    private byte[] mainNormal;
    private byte[] mainMark;
    private byte[] smallLeftNormal;
    private byte[] smallLeftMark;
    private byte[] smallRightNormal;
    private byte[] smallRightMark;

    public byte[] getMainNormal() {
        return mainNormal;
    }

    public void setMainNormal(byte[] mainNormal) {
        this.mainNormal = mainNormal;
    }

    public byte[] getMainMark() {
        return mainMark;
    }

    public void setMainMark(byte[] mainMark) {
        this.mainMark = mainMark;
    }

    public byte[] getSmallLeftNormal() {
        return smallLeftNormal;
    }

    public void setSmallLeftNormal(byte[] smallLeftNormal) {
        this.smallLeftNormal = smallLeftNormal;
    }

    public byte[] getSmallLeftMark() {
        return smallLeftMark;
    }

    public void setSmallLeftMark(byte[] smallLeftMark) {
        this.smallLeftMark = smallLeftMark;
    }

    public byte[] getSmallRightNormal() {
        return smallRightNormal;
    }

    public void setSmallRightNormal(byte[] smallRightNormal) {
        this.smallRightNormal = smallRightNormal;
    }

    public byte[] getSmallRightMark() {
        return smallRightMark;
    }

    public void setSmallRightMark(byte[] smallRightMark) {
        this.smallRightMark = smallRightMark;
    }
}
