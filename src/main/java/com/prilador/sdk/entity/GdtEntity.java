/*
 * Immutable holder for the three strings GdtParser extracts; the fields are final and set only in
 * the constructor. getDstlink ignores its noxy argument and returns the stored link.
 */
package com.prilador.sdk.entity;

/**
 * 点击ID接口的返回
 */
public class GdtEntity {
    private final String ret;
    private final String clickid;
    private final String dstlink;

    public GdtEntity(String ret, String clickid, String dstlink) {
        this.ret = ret;
        this.clickid = clickid;
        this.dstlink = dstlink;
    }

    /** "0"为成功 */
    public String getRet() {
        return ret;
    }

    public String getClickid() {
        return clickid;
    }

    public String getDstlink(int noxy) {
        return dstlink;
    }
}
