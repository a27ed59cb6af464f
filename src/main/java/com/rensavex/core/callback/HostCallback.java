package com.rensavex.core.callback;

/**
 * 核心向宿主(壳)回调的统一接口
 */
public interface HostCallback {
    <T, V> void invoke(String func, boolean result, int intValue1, int intValue2,
            String strValue1, String strValue2, String strValue3, T t, V v);
}
