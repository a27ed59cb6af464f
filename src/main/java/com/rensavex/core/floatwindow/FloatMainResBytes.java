/*
 * Wraps one icon's PNG bytes, held and returned without copying.
 */
package com.rensavex.core.floatwindow;

/**
 * 悬浮窗图标的 PNG 数据
 */
public class FloatMainResBytes {
    private final byte[] bytes;

    public FloatMainResBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
