/*
 * One lazily created shared object holds the Activity given to init, a lifecycle callback and the
 * game's IAdListener. Ad code reaches the Activity, its Application and its UI thread through it,
 * and reports results through onResult.
 */
package com.torlavio.sdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.torlavio.sdk.gg.IAdListener;

/**
 * The game's side of the SDK: it keeps the game's Activity, runs work on its UI thread and hands
 * each ad result on to the game's listener.
 */
public class MARSDK {
    private static String TAG = "MARSDK";
    private static MARSDK instance;

    private Activity context;
    private IAdListener listener;
    private ActivityCallbackAdapter activityCallback;

    private MARSDK(){}

    /**
     * Every caller gets the same object, so state set by init and setListener is seen everywhere.
     */
    public static MARSDK getInstance(){
        if (instance == null){
            instance = new MARSDK();
        }
        return instance;
    }

    /**
     * Must run first: getContext, getApplication and runOnMainThread use the stored Activity, and
     * the last two throw NullPointerException without it.
     */
    public void init(Activity context) {
        this.context = context;
    }

    public Activity getContext() {
        return context;
    }

    public Application getApplication() {
        return context.getApplication();
    }

    /**
     * Activity.runOnUiThread runs the task at once when called on the UI thread, and otherwise
     * posts it.
     */
    public void runOnMainThread(Runnable runnable) {
        context.runOnUiThread(runnable);
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        this.activityCallback = callback;
    }

    public void setListener(IAdListener listener) {
        this.listener = listener;
    }

    public void onResult(int code, String msg) {
        Log.d(TAG, "onResult. code:" + code + " msg:" + msg);
        // With no listener set, the result is only logged and then dropped.
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }
}
