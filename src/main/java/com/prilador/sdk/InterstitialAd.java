/*
 * One process-wide static listener slot, null until assigned; each assignment replaces the
 * previous one.
 */
package com.prilador.sdk;

public class InterstitialAd {
    /** 插屏广告关闭监听 */
    public static InterstitialAdListener interstitialAdCloseListener;
}
