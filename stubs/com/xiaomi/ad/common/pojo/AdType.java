// 广告SDK的替身（stand-in）：广告类型，只含应用用到的开屏广告。
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_SPLASH
}
