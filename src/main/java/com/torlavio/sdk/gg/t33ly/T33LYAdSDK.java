/*
 * Shows banner, interstitial, interstitial-video and rewarded-video ads through MetaAdApi from one
 * shared instance, and reports results back through MARSDK.onResult. initSDK reads the ad IDs and
 * app key from SDKParams and starts the library. Each show method posts its request to the main
 * thread and passes a callback object shared by every request of that type. Banner display, hiding
 * and refresh share the timer and isShow_SystemBanner fields. Rewarded-video results go through
 * callBackPlayVideo, which reads the isReward and hasOnAdReward fields that the callbacks set.
 */
package com.torlavio.sdk.gg.t33ly;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.torlavio.sdk.ActivityCallbackAdapter;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.SDKParams;
import com.torlavio.sdk.gg.IAdListener;
import com.torlavio.sdk.gg.control.MggControl;
import com.meta.android.mpg.cm.MetaAdApi;
import com.meta.android.mpg.cm.api.IAdCallback;
import com.meta.android.mpg.cm.api.InitCallback;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Created on the first getInstance call; all ad state lives on that one object, so each listener
 * and callback sees the same fields.
 */
public class T33LYAdSDK {
    private static String TAG = "MARSDK-233LY";
    private static T33LYAdSDK instance;

    //界面上所有需要用的回调
    private IAdListener allListener;
    /**
     * Set only by the init callbacks and returned by every flag getter; it stays false when the
     * app key is empty, because init is then never started.
     */
    private boolean isInitSuccess=false;
    private boolean isReward = false;  //当视频 真的 获取了 onAdReward() 为true
    /**
     * Set together with isReward in onAdReward, but skip does not clear it and callBackPlayVideo
     * clears it only when it reports "1", so a reward already earned survives a later skip.
     */
    private boolean hasOnAdReward = false;

    /**
     * Non-null means a refresh is scheduled; updateBanner uses that to avoid a second timer, and
     * hideBanner cancels it and sets it back to null.
     */
    private Timer timer;
    /**
     * Counts banner closes and is never reset here; once it reaches 5, showBanner refuses, so
     * banner refresh stops for good.
     */
    private int bannerCloseTimes = 0;

    /**
     * True from the moment a banner is requested until its show fails or hideBanner runs, which
     * keeps a second show from starting.
     */
    private boolean isShow_SystemBanner = false;

    //配置
    private String t33AppKey;

    /**
     * An ID left at 0 means that ad type is not configured; each show method returns early on 0.
     */
    private int videoAdID;
    private int intersAdID;
    private int intersVideoAdID;
    private int bannerAdID;
    /**
     * Stays 0 until the first banner close.
     */
    private long sysBannerCloseTime;


    private T33LYAdSDK(){}

    public static T33LYAdSDK getInstance(){
        if (instance == null){
            instance = new T33LYAdSDK();
        }
        return instance;
    }

    /**
     * A missing key gives "" or 0, so that ad type or init is skipped. Any exception is printed
     * and swallowed, which leaves the fields read so far as they are.
     */
    public void initSDK(final SDKParams params) {
        try {
            t33AppKey = params.contains("T33_APPKEY") ? params.getString("T33_APPKEY") : "";
            bannerAdID = params.contains("T33_BANNER_ID") ? params.getInt("T33_BANNER_ID") : 0;
            videoAdID = params.contains("T33_VIDEO_ID") ? params.getInt("T33_VIDEO_ID") : 0;
            intersAdID = params.contains("T33_INTER_ID") ? params.getInt("T33_INTER_ID") : 0;
            intersVideoAdID = params.contains("T33_INTER_VIDEO_ID") ? params.getInt("T33_INTER_VIDEO_ID") : 0;

            //sdk初始化
            if(!TextUtils.isEmpty(t33AppKey)){

                // The result arrives asynchronously, so the flag getters return false until
                // onInitSuccess has run.
                MetaAdApi.get().init(MARSDK.getInstance().getApplication(), t33AppKey,new InitCallback() {
                    @Override
                    public void onInitSuccess() {
                        Log.d(TAG, "233LY onInitSuccess");
                        isInitSuccess=true;
                    }

                    @Override
                    public void onInitFailed(int code, String msg) {
                        Log.e(TAG, "233LY onInitFailed. code:" + code + " msg:" + msg);
                        isInitSuccess=false;
                    }
                });
            }
            // 设置活动Activity生命周期回调

            MARSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter(){

                // The lifecycle handlers are registered but do nothing.
                @Override
                public void onPause() {
                }

                @Override
                public void onResume() {
                }

                @Override
                public void onDestroy() {
                    super.onDestroy();

                }
            });

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    //设置界面
    public void setListener(IAdListener listener){
        this.allListener = listener;
    }

    /**
     * Checks run in a fixed order: null context, banner already showing, close cap, wait after a
     * close, then a 0 ID. Only the wait check starts a refresh timer before returning.
     */
    public void showBanner(Activity context,int pos) {
        if(null==context){
            Log.e(TAG, "banner context is null.");
            return;
        }
        if(isShow_SystemBanner){
            Log.e(TAG, "banner is showing... return");
            return;
        }


        if(bannerCloseTimes>=5) {
            Log.e(TAG, "233LY banner close times reach the upper limit 5. can't show again");
            // 当横幅广告关闭次数达到5次后，将不再展示
            return;
        }

        // This blocks a new banner for 60 s after a close. For example, a close at t and a call at
        // t+30 s returns, while a call at t+60 s passes. sysBannerCloseTime starts at 0, so the
        // first call always passes. The refresh timer keeps running, so a refresh tick inside the
        // wait tries again on the next tick.
        if((System.currentTimeMillis()-sysBannerCloseTime)<60000L){
            Log.e(TAG, "banner close interval time not attain");
            // Starts a refresh timer if none is running, so a later tick retries once the wait has
            // passed.
            updateBanner();
            return;
        }

        if(bannerAdID==0){
            Log.e(TAG, "bannerAdID is 0.");
            return;
        }
        Log.d(TAG, "233LY showBanner==================");
        // Set before the show is posted, so a second call made before the main thread runs returns
        // at the showing check.
        isShow_SystemBanner = true;

        MARSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                MetaAdApi.get().showBannerAd(bannerAdID, new IAdCallback() {
                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "banner onAdShow");
                    }

                    @Override
                    public void onAdShowFailed(int code, String msg) {
                        Log.d(TAG, "banner onAdShowFailed. code:"+code+" msg:"+msg);
                        // Clearing the flag lets the next refresh tick try again, because the
                        // timer started at the end of showBanner keeps running.
                        isShow_SystemBanner = false;
                    }

                    @Override
                    public void onAdClick() {
                        Log.d(TAG, "banner onAdClick");
                    }
                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "banner onAdClose");
                        // The count and time feed the cap and wait checks in showBanner.
                        // hideBanner cancels the old timer, and updateBanner then starts a fresh
                        // one, so the retry comes one interval after the close.
                        bannerCloseTimes++;
                        sysBannerCloseTime = System.currentTimeMillis();
                        hideBanner();
                        updateBanner();
                    }
                });
            }
        });

        // Does nothing if a timer already exists.
        updateBanner();
    }

    /**
     * The timer is cancelled first so no pending refresh fires after the hide; closeBannerAd is
     * called only when a banner is marked as showing.
     */
    public void hideBanner() {
        if(timer!=null){
            timer.cancel();// 退出计时器
            timer = null;
        }
        if(isShow_SystemBanner){
            Log.d(TAG, "233LY hideBanner==================");
            MetaAdApi.get().closeBannerAd();
            isShow_SystemBanner = false;
        }
    }

    /**
     * Each tick runs on the Timer's own thread. hideBanner cancels the very timer running the
     * task, so each timer fires at most once, and showBanner then schedules the next one through
     * updateBanner. When showBanner returns at the cap or at a 0 ID, no new timer is made and the
     * refresh chain ends.
     */
    private void updateBanner(){
        if(timer!=null){
            return;
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "233LY updateBanner==================");

                hideBanner();
                showBanner(MARSDK.getInstance().getContext(),0);

            }
        };

        //开启计时器
        long updateInterval = 60*1000;
        if(MggControl.getInstance().getBannerUpdate()>0){
            // For example, a value of 30 gives 30000 ms; a value of 0 or less keeps the 60000 ms
            // default.
            updateInterval = MggControl.getInstance().getBannerUpdate()*1000;
        }
        // The first run comes one full interval after scheduling, not at once.
        timer.scheduleAtFixedRate(task, updateInterval, updateInterval);
    }

    /**
     * 展现插屏广告
     */
    public void showInters(final Activity context) {
        try {
            // A 0 ID or a null context returns silently, and nothing is reported to MARSDK.
            if(intersAdID==0){
                return;
            }
            if(null==context){
                return;
            }

            MARSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    MetaAdApi.get().showInterstitialAd(intersAdID, intersAdCallback);

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shared by every interstitial show. Only a close reports back, as code 101 with "0"; a failed
     * show reports nothing.
     */
    IAdCallback intersAdCallback = new IAdCallback(){

        @Override
        public void onAdShow() {
            Log.e(TAG, " 233 inters ad show");
        }

        @Override
        public void onAdShowFailed(int code, String msg) {
            Log.e(TAG, " 233 inters ad show fail");

        }

        @Override
        public void onAdClick() {
            Log.e(TAG, " 233 inters ad onclik");

        }
        @Override
        public void onAdClose() {
            Log.e(TAG, " 233 inters ad onclose");
            MARSDK.getInstance().onResult(101, "0");
        }
    };

    /**
     * 插屏
     */
    public boolean getIntersFlag(Activity activity) {
        // Reflects init state only; the activity and the configured IDs are not consulted.
        return isInitSuccess;
    }

    /**
     * 广告类型：视频插屏
     */
    public boolean getIntersVideoFlag(Activity activity) {
        return isInitSuccess;
    }
    public void showIntersVideo(final Activity context) {
        Log.d(TAG, "233 show Inters VideoAd called.");

        try {
            if(intersVideoAdID==0){
                return;
            }
            if(null==context){
                return;
            }

            MARSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    MetaAdApi.get().showVideoAd(intersVideoAdID, intersVideoAdCallback);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * A failed show goes through callBackPlayVideo and so reports code 100, while a close reports
     * code 101 with "0"; click, skip and reward are only logged.
     */
    IAdCallback.IVideoIAdCallback intersVideoAdCallback = new IAdCallback.IVideoIAdCallback() {
        @Override
        public void onAdShow() {
            Log.e(TAG, " 233 intersVideo onVideoShow");

        }

        @Override
        public void onAdShowFailed(int code, String msg) {
            isReward = false;
            callBackPlayVideo(isReward);
            Log.e(TAG, " 233  reward onVideoShowFail"+ msg);
            //弹提示
            try {
                MARSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toast is posted to the main thread because the callback may run
                        // elsewhere.
                        Toast.makeText(MARSDK.getInstance().getContext(), "暂无广告", Toast.LENGTH_SHORT).show();
                    }
                });
            }catch (NullPointerException e){

            }


        }

        @Override
        public void onAdClick() {
            Log.e(TAG, " 233 intersVideo onVideoClick");

        }

        @Override
        public void onAdClose(Boolean flag) {



        }

        @Override
        public void onAdClose() {
            Log.e(TAG, " 233 intersVideo  onVideoClose");

            MARSDK.getInstance().onResult(101, "0");
        }

        @Override
        public void onAdClickSkip() {
            Log.e(TAG, " 233 intersVideo  onVideoShowSkip");

        }

        @Override
        public void onAdReward() {
            Log.e(TAG, " 233 intersVideo  onVideoReward");

        }
    };


    /**
     * 广告类型：激励视频调用接口
     */

    public void showVideo(final Activity context) {
        Log.d(TAG, "233 showRewardVideoAd called.");
        try {
            if(videoAdID==0){
                return;
            }


            if(null==context){
                return;
            }

            MARSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    //激励视频
                    MetaAdApi.get().showVideoAd(videoAdID, videoAdCallback);

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * For a normal view, onAdReward sets both reward flags and onAdClose reports through
     * callBackPlayVideo. Reward, then skip, then close still reports "1", because skip clears only
     * isReward.
     */
    IAdCallback.IVideoIAdCallback videoAdCallback = new IAdCallback.IVideoIAdCallback() {

        @Override
        public void onAdShow() {
            Log.e(TAG, " 233 reward onVideoShow");

        }

        @Override
        public void onAdShowFailed(int code, String msg) {
            isReward = false;
            // Reports through code 100; the result is "0" unless hasOnAdReward is still set.
            callBackPlayVideo(isReward);
            Log.e(TAG, " 233  reward onVideoShowFail"+code+"=="+msg);
            //弹提示
            try {
                MARSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MARSDK.getInstance().getContext(), "暂无广告", Toast.LENGTH_SHORT).show();
                    }
                });
            }catch (Exception e){

            }


        }

        @Override
        public void onAdClick() {
            Log.e(TAG, " 233 reward onVideoClick");

        }

        @Override
        public void onAdClose(Boolean flag) {

        }

        @Override
        public void onAdClose() {
            // Passes the current isReward; callBackPlayVideo also checks hasOnAdReward.
            callBackPlayVideo(isReward);

            Log.e(TAG, " 233 reward  onVideoClose");
        }

        @Override
        public void onAdClickSkip() {
            isReward = false;
            Log.e(TAG, " 233 reward  onVideoShowSkip");
        }
        @Override
        public void onAdReward() {
            isReward = true;
            hasOnAdReward = true;
            Log.e(TAG, " 233 reward  onVideoReward");
        }
    };

    /**
     * 广告类型：激励视频
     */
    public boolean getVideoFlag(Activity activity) {
        return isInitSuccess;
    }
    /**
     * 图片插屏广告
     */
    public boolean getNativeIntersFlag() {
        // Native interstitials are always reported as unavailable, and showNativeInters does
        // nothing.
        return false;
    }
    public void showNativeInters() {

    }

    /*********************************************************************************************************************************************************
     *											以下为广告回调
     ********************************************************************************************************************************************************/

    /**
     * 播放激励视频回调
     */
    public void callBackPlayVideo(boolean rewarded) {

        // Resets isReward and, when reporting "1", also clears hasOnAdReward, so the next video
        // starts clean. For example, a reward then a close sends 100 with "1"; a close with no
        // reward sends 100 with "0".
        Log.d(TAG, "showVideoFlag ================= ");
        isReward = false;
        String result = "0";
        if(rewarded||hasOnAdReward){
            result = "1";
            hasOnAdReward = false;
        }
        MARSDK.getInstance().onResult(100, result);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public  int dip2px(Context context, float dpValue) {
        // 获取当前手机的像素密度（1个dp对应几个px）
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest. For example, 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dpValue * scale + 0.5f); // 四舍五入取整
    }
}
