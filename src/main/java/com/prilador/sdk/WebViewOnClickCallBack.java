/*
 * One callback for the host app that receives a list of click URL strings.
 */
package com.prilador.sdk;

import java.util.ArrayList;

/** 由使用SDK的应用实现 */
public interface WebViewOnClickCallBack {
    void onWebViewClick(ArrayList<String> clickUrls);
}
