/*
 * Wires a Robolectric Activity into MARSDK and prints every ad result, then initialises T33LYAdSDK
 * with an app key and all four ad ids. It prints the three ready flags and shows each ad type
 * once. It asserts nothing, so its value is the console output.
 */
package com.torlavio.sdk.example;

import android.app.Activity;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.SDKParams;
import com.torlavio.sdk.gg.t33ly.T33LYAdSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/**
 * The game's part: run alone with `mvn -q test -Dtest=T33LYExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class T33LYExample {

    @Test
    public void run() {
        // Sends Android Log output, including MetaAdApi's log lines, to standard output.
        ShadowLog.stream = System.out;
        // setup() moves the Activity through create, start and resume, so it is a live Activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MARSDK.getInstance().init(activity);
        // The listener is set before the shows so that results reported during them are printed.
        MARSDK.getInstance().setListener((code, msg) -> System.out.println("result " + code + " " + msg));

        SDKParams params = new SDKParams(Map.of("T33_APPKEY", "demo-key", "T33_BANNER_ID", "1",
                "T33_VIDEO_ID", "2", "T33_INTER_ID", "3", "T33_INTER_VIDEO_ID", "4"));
        T33LYAdSDK sdk = T33LYAdSDK.getInstance();
        sdk.initSDK(params);
        System.out.println("video " + sdk.getVideoFlag(activity) + ", inters " + sdk.getIntersFlag(activity)
                + ", inters video " + sdk.getIntersVideoFlag(activity));

        sdk.showVideo(activity);
        sdk.showInters(activity);
        sdk.showIntersVideo(activity);
        sdk.showBanner(activity, 0);
        // The banner is hidden at the end so that no banner is left shown after the run.
        sdk.hideBanner();
    }
}
