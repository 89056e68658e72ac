/*
 * A lazily created shared holder for the banner refresh interval, which the tests set before
 * calling initSDK and showBanner.
 */
package com.torlavio.sdk.gg.control;

/**
 * Ad control settings.
 */
public class MggControl {
    private static MggControl instance;

    // 横幅刷新间隔（秒），0 表示使用默认值
    private int bannerUpdate = 0;

    private MggControl(){}

    public static MggControl getInstance(){
        if (instance == null){
            instance = new MggControl();
        }
        return instance;
    }

    public int getBannerUpdate() {
        return bannerUpdate;
    }

    public void setBannerUpdate(int bannerUpdate) {
        // Stored as given, with no range check.
        this.bannerUpdate = bannerUpdate;
    }
}
