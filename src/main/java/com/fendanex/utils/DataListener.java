/*
 * Callback that receives a value of type T with its key and returns a boolean.
 */
package com.fendanex.utils;

public interface DataListener<T> {
    boolean onData(T data, String key);
}
