/*
 * Delivers one result of type T, as PermissionHelper does for permissions.
 */
package com.rensavex.core.callback;

public interface ResultCallback<T> {
    void onResult(T data);
}
