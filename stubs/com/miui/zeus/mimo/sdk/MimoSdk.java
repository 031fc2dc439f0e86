// 广告SDK的替身（stand-in）：真实的广告服务不在此重建，这里只让应用的代码能运行。
package com.miui.zeus.mimo.sdk;

import android.content.Context;

public class MimoSdk {
    /** 替身不连接任何广告服务，初始化什么也不做。 */
    public static void init(Context context, String appId, String appKey, String appToken) {
    }
}
