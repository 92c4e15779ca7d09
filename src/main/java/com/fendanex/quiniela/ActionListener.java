/*
 * Callback with a success path and a failure path carrying a message.
 */
package com.fendanex.quiniela;

public interface ActionListener<T> {
    void onSuccess(T obj);
    void onError(T obj, String message);
}
