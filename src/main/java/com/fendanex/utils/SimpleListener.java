package com.fendanex.utils;

/**
 * Outcome of an operation with no result value: onSuccess, or onError with the message to show.
 */
public interface SimpleListener {
    void onSuccess();

    void onError(String error);
}
