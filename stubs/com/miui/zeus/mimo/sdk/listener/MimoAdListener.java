// 广告SDK的替身（stand-in）：广告事件的监听接口，只含应用实现的回调。
package com.miui.zeus.mimo.sdk.listener;

public interface MimoAdListener {
    void onAdDismissed();

    void onStimulateSuccess();

    void onAdLoaded(int size);

    void onAdPresent();

    void onAdClick();

    void onAdFailed(String message);
}
