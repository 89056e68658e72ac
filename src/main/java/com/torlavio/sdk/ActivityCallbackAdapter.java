/*
 * Base class for lifecycle hooks with empty bodies; MARSDK holds one instance, set through
 * setActivityCallback.
 */
package com.torlavio.sdk;

/**
 * Activity lifecycle callback; each method does nothing until overridden.
 */
public class ActivityCallbackAdapter {

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
