// 广告SDK的替身（stand-in）：广告位的接口，AdWorkerFactory 给出它的实现。
package com.miui.zeus.mimo.sdk.ad;

public interface IAdWorker {
    void loadAndShow(String positionId) throws Exception;

    void recycle() throws Exception;
}
