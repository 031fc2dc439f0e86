/*
 * Shows a full-screen splash ad through the Xiaomi Mimo SDK, then closes itself. When the ad
 * appears, the current time is recorded in bhuser, then the activity waits two seconds and
 * finishes. A failed ad also waits two seconds before finishing, and an exception during setup
 * finishes at once.
 */
package com.ralrivia.administrator.kgbaohe;

import android.os.Bundle;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

import java.util.Date;

public class show_ad extends Basic {

    private IAdWorker adWorker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_ad);
        ViewGroup root_view = findViewById(R.id.show_ad_container);
        try {
            adWorker = AdWorkerFactory.getAdWorker(this, root_view, new MimoAdListener() {
                @Override
                public void onAdDismissed() {
                }

                @Override
                public void onStimulateSuccess() {
                }

                @Override
                public void onAdLoaded(int i) {
                }

                @Override
                public void onAdPresent() {
                    try {
                        // 记录本次广告展示的时间
                        database.execSQL("UPDATE bhuser SET endtime = "+ (new Date().getTime()));
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // finish() only runs after the 2000 ms sleep, even if the sleep is
                    // interrupted.
                    finish();
                }

                @Override
                public void onAdClick() {
                }

                @Override
                public void onAdFailed(String s) {
                    // 广告展示失败，延迟2秒后退出
                    try {Thread.sleep(2000);} catch (InterruptedException e) {e.printStackTrace();}
                    finish();
                }
            }, AdType.AD_SPLASH);//广告类型
            adWorker.loadAndShow("YOUR_SPLASH_AD_POSITION_ID");// 开屏广告的id
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        try{
            // super.onDestroy runs before recycle, and anything either call throws is discarded by
            // the empty catch.
            super.onDestroy();
            adWorker.recycle();
        }catch (Exception e){}
    }
}
