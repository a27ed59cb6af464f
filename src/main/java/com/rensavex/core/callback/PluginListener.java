/*
 * Receives a plugin event with a version, success flag and data.
 */
package com.rensavex.core.callback;

public interface PluginListener {
    void onPluginEvent(String func, int currentVer, boolean result, String data);
}
