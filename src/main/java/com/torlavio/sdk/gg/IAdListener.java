/*
 * A single callback through which MARSDK.onResult delivers each code and message.
 */
package com.torlavio.sdk.gg;

/**
 * Implemented by the game to receive ad results.
 */
public interface IAdListener {
    void onResult(int code, String msg);
}
