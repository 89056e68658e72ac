/*
 * Drives T33LYAdSDK under Robolectric against MetaAdApi. The calls go either to the MetaAdApi
 * class on the test path, which logs each call and answers its callbacks at once, or to a Mockito
 * mock returned by a static mock of MetaAdApi.get. setUp resets the singletons and collects MARSDK
 * results as "code:msg" strings for the tests to compare. Banner tests step the main looper's
 * shadow clock, and where a refresh Timer thread is involved they also sleep in real time.
 */
package com.torlavio.sdk.gg.t33ly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.same;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.meta.android.mpg.cm.MetaAdApi;
import com.meta.android.mpg.cm.api.IAdCallback;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.SDKParams;
import com.torlavio.sdk.gg.control.MggControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class T33LYAdSDKTest {
    /**
     * MetaAdApi logs under this tag, and stubLogs counts lines under it.
     */
    private static final String STUB_TAG = "MetaAdApi-stub";

    private Activity activity;
    private T33LYAdSDK sdk;
    /**
     * Filled by the listener set in setUp, e.g. "100:1" for code 100 with message 1.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The singletons keep their state from test to test within one sandbox.
        for (Class<?> singleton : new Class<?>[] {T33LYAdSDK.class, MetaAdApi.class, MggControl.class}) {
            // Each class must declare a static field named instance; nulling it makes the next
            // getInstance or get build a fresh object.
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // MARSDK is not reset; init and setListener simply overwrite its Activity and listener for
        // each test.
        MARSDK.getInstance().init(activity);
        MARSDK.getInstance().setListener((code, msg) -> results.add(code + ":" + msg));
        sdk = T33LYAdSDK.getInstance();
    }

    @After
    public void tearDown() {
        // Hides any banner a test left shown.
        sdk.hideBanner();
    }

    /**
     * Reads the arguments in key, value pairs, so params("T33_APPKEY", "key") gives a one-entry
     * map; an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static SDKParams params(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new SDKParams(map);
    }

    private static SDKParams allParams() {
        return params("T33_APPKEY", "key", "T33_BANNER_ID", "1", "T33_VIDEO_ID", "2",
                "T33_INTER_ID", "3", "T33_INTER_VIDEO_ID", "4");
    }

    private static long stubLogs(String msg) {
        // Counts only exact message matches, over every line logged under the tag so far.
        return ShadowLog.getLogsForTag(STUB_TAG).stream().filter(log -> log.msg.equals(msg)).count();
    }

    @Test
    public void initSDKSetsFlags() {
        sdk.initSDK(allParams());

        assertTrue(sdk.getVideoFlag(activity));
        assertTrue(sdk.getIntersFlag(activity));
        assertTrue(sdk.getIntersVideoFlag(activity));
    }

    @Test
    public void rewardedVideoReportsReward() {
        sdk.initSDK(allParams());
        sdk.showVideo(activity);

        // MetaAdApi fires onAdShow, onAdReward and onAdClose synchronously, so the single result
        // is already recorded when showVideo returns.
        assertEquals(List.of("100:1"), results);
        assertEquals(1, stubLogs("showVideoAd id:2"));
    }

    @Test
    public void interstitialCloseReports101() {
        sdk.initSDK(allParams());
        sdk.showInters(activity);

        assertEquals(List.of("101:0"), results);
        assertEquals(1, stubLogs("showInterstitialAd id:3"));
    }

    @Test
    public void interstitialVideoCloseReports101() {
        sdk.initSDK(allParams());
        sdk.showIntersVideo(activity);

        assertEquals(List.of("101:0"), results);
        // The interstitial video goes through showVideoAd with id 4 and reports 101 on close; in
        // videoResultRules its failed show reports 100 instead.
        assertEquals(1, stubLogs("showVideoAd id:4"));
    }

    @Test
    public void bannerRefreshesAndHideStopsIt() throws Exception {
        // A 1-second refresh interval, set before initSDK and showBanner.
        MggControl.getInstance().setBannerUpdate(1);
        sdk.initSDK(allParams());
        sdk.showBanner(activity, 0);
        // The first show happens on the calling thread, before showBanner returns.
        assertEquals(1, stubLogs("showBannerAd id:1"));
        assertEquals(1, stubLogs("banner shown"));

        // The refresh runs on the Timer thread and posts the show to the main looper.
        for (int i = 0; i < 50 && stubLogs("banner shown") < 2; i++) {
            // Each pass sleeps so the Timer can fire, then idles the looper to run the posted
            // show; it gives up after 50 × 100 ms, about 5 s.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, stubLogs("banner shown"));

        sdk.hideBanner();
        // closeBannerAd logs "banner closed" only while a banner is shown. Of the two closes, one
        // came during the refresh before the second show, and one came from this hide.
        assertEquals(2, stubLogs("banner closed"));
        // The wait covers more than one 1-second interval, so an unchanged count of shown banners
        // means hideBanner stopped the refresh.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, stubLogs("banner shown"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dip2pxRoundsHalfUp() {
        // xhdpi density is 2.0: 10.25 × 2 = 20.5 becomes 21 while 10.2 × 2 = 20.4 becomes 20, so
        // the value is rounded half up, not truncated.
        assertEquals(21, sdk.dip2px(activity, 10.25f));
        assertEquals(20, sdk.dip2px(activity, 10.2f));
    }

    @Test
    public void missingAdIdsShowNothing() {
        MetaAdApi api = mock(MetaAdApi.class);
        try (MockedStatic<MetaAdApi> metaAdApi = mockStatic(MetaAdApi.class)) {
            metaAdApi.when(MetaAdApi::get).thenReturn(api);
            sdk.initSDK(params("T33_APPKEY", "key"));
            sdk.showVideo(activity);
            sdk.showInters(activity);
            sdk.showIntersVideo(activity);
            sdk.showBanner(activity, 0);

            // init receives the Activity's Application and the app key; its callback is matched by
            // any().
            verify(api).init(same(activity.getApplication()), eq("key"), any());
            // With no ad ids, init is the only call made to the mock, and each show is skipped
            // without reporting a result.
            verifyNoMoreInteractions(api);
        }
        assertEquals(List.of(), results);
    }

    @Test
    public void videoResultRules() {
        // No app key: the ad SDK is not initialised and every show fails.
        sdk.initSDK(params("T33_VIDEO_ID", "2", "T33_INTER_VIDEO_ID", "4"));
        assertFalse(sdk.getVideoFlag(activity));
        assertFalse(sdk.getIntersFlag(activity));
        assertFalse(sdk.getIntersVideoFlag(activity));
        sdk.showVideo(activity);
        assertEquals(List.of("100:0"), results);
        assertEquals("暂无广告", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A failed interstitial video also reports code 100, not 101.
        sdk.showIntersVideo(activity);
        assertEquals(List.of("100:0", "100:0"), results);
        assertEquals("暂无广告", ShadowToast.getTextOfLatestToast());

        // A skip after the reward still reports "1"; a skip without it reports "0".
        results.clear();
        MetaAdApi api = mock(MetaAdApi.class);
        ArgumentCaptor<IAdCallback.IVideoIAdCallback> video = ArgumentCaptor.forClass(IAdCallback.IVideoIAdCallback.class);
        try (MockedStatic<MetaAdApi> metaAdApi = mockStatic(MetaAdApi.class)) {
            metaAdApi.when(MetaAdApi::get).thenReturn(api);
            // The mock records the callback instead of answering, so the test fires the video
            // events itself after the static mock is closed.
            sdk.showVideo(activity);
            verify(api).showVideoAd(eq(2), video.capture());
        }
        video.getValue().onAdReward();
        video.getValue().onAdClickSkip();
        video.getValue().onAdClose();
        video.getValue().onAdClickSkip();
        video.getValue().onAdClose();
        // Two skip-and-close runs give two results: the first run had a reward and reports 1, and
        // the second had none and reports 0. The reward from the first run does not carry over.
        assertEquals(List.of("100:1", "100:0"), results);
    }

    @Test
    @Config(instrumentedPackages = "com.torlavio.sdk")
    public void bannerCloseRules() {
        MetaAdApi api = mock(MetaAdApi.class);
        ArgumentCaptor<IAdCallback> banner = ArgumentCaptor.forClass(IAdCallback.class);
        try (MockedStatic<MetaAdApi> metaAdApi = mockStatic(MetaAdApi.class)) {
            metaAdApi.when(MetaAdApi::get).thenReturn(api);
            sdk.initSDK(allParams());
            // Robolectric's clock starts near 0, inside the 60 s wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            sdk.showBanner(activity, 0);
            for (int closes = 1; closes <= 5; closes++) {
                // times(closes) counts every show so far: the first one, plus one more after each
                // close once the 61-second wait ends.
                verify(api, times(closes)).showBannerAd(eq(1), banner.capture());
                banner.getValue().onAdClose();
                // Within 60 s of the close nothing shows; after the wait the banner shows again,
                // until the fifth close.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
                sdk.showBanner(activity, 0);
                verify(api, times(closes)).showBannerAd(anyInt(), any());
                // 30 + 31 = 61 s passes the 60-second wait, so this show is the one counted at the
                // top of the next pass.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
                sdk.showBanner(activity, 0);
            }
            // The show attempted at the end of the fifth pass adds nothing, so the total stays at
            // five.
            verify(api, times(5)).showBannerAd(anyInt(), any());
        }
    }

    @Test
    @Config(instrumentedPackages = "com.torlavio.sdk")
    public void bannerRefreshResumesAfterCloseWait() throws Exception {
        MggControl.getInstance().setBannerUpdate(1);
        MetaAdApi api = mock(MetaAdApi.class);
        ArgumentCaptor<IAdCallback> banner = ArgumentCaptor.forClass(IAdCallback.class);
        try (MockedStatic<MetaAdApi> metaAdApi = mockStatic(MetaAdApi.class)) {
            metaAdApi.when(MetaAdApi::get).thenReturn(api);
            sdk.initSDK(allParams());
            // Moves the shadow clock past the starting wait, as in bannerCloseRules.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            sdk.showBanner(activity, 0);
            verify(api).showBannerAd(eq(1), banner.capture());
            banner.getValue().onAdClose();

            // A refresh tick inside the 60 s wait shows nothing, but the refresh goes on, so the
            // banner comes back once the wait is over.
            for (int i = 0; i < 50 && ShadowLog.getLogsForTag("MARSDK-233LY").stream()
                    .noneMatch(log -> log.msg.equals("banner close interval time not attain")); i++) {
                Thread.sleep(100);
            }
            // Moving 61 s past the close ends the wait, so a later tick may show the banner again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            // Polls for a second showBannerAd call, idling the looper each time so the posted show
            // can run.
            for (int i = 0; i < 50 && mockingDetails(api).getInvocations().stream()
                    .filter(call -> call.getMethod().getName().equals("showBannerAd")).count() < 2; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Two shows in all: the first one and a refresh after the wait, since the refused tick
            // made no call.
            verify(api, times(2)).showBannerAd(eq(1), any());
        }
    }
}
