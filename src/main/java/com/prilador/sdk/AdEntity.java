/*
 * Mutable data holder for one ad, with public fields and no logic. Each URL list starts as an
 * empty ArrayList, so code can add to it or iterate it without a null check unless the list is
 * replaced. Ints default to 0 and strings to null until something fills them.
 */
package com.prilador.sdk;

import java.util.ArrayList;

/**
 * 广告数据
 */
public class AdEntity {
    /** 点击类型，1：先请求点击ID */
    public int clktype;
    /** 点击动作，2：下载或落地页，3：打开应用，4：系统浏览 */
    public int act;
    public int dtimes;
    public int st;
    public int btnid;
    public int btnsz;
    public int noxy;
    public int iaction;
    public int sin;
    public int rpt;
    /** 落地页或下载地址 */
    public String lpg;
    public String pkg;
    public String dplink;
    public String ad_type;
    public String md5;
    public String appname;
    public String appicon;
    public ArrayList<String> kt = new ArrayList<String>();
    public ArrayList<String> cname = new ArrayList<String>();
    public ArrayList<String> downsucc = new ArrayList<String>();
    public ArrayList<String> installsucc = new ArrayList<String>();
    public ArrayList<String> appactive = new ArrayList<String>();
    public ArrayList<String> lpgclick = new ArrayList<String>();
    public ArrayList<String> lpgclose = new ArrayList<String>();
}
