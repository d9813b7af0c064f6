package com.renvivex.sdk.interfaces;

/**
 * Receives the result of an asynchronous SDK call (on the main thread).
 */
public interface Callback<T> {
    /**
     * Runs on the main thread, so it must not block.
     */
    void call(T data);
}
