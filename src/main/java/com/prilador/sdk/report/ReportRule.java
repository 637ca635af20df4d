/*
 * Sends each URL in a list as a GET on a new thread per sendReportTrack call, ignoring response
 * bodies, so one failure is only logged. Builder keeps the caller's list itself rather than a
 * copy, so the list should not change while a send runs; sendTypeId only labels error log lines.
 */
package com.prilador.sdk.report;

import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.utils.SDKLog;

import java.util.ArrayList;

/**
 * 上报：在后台线程对每个地址发送GET请求，一个失败不影响其余
 */
public class ReportRule {
    private final ArrayList<String> arrayList;
    private final int sendTypeId;

    private ReportRule(Builder builder) {
        arrayList = builder.arrayList;
        sendTypeId = builder.sendTypeId;
    }

    public void sendReportTrack() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : arrayList) {
                    try {
                        HttpUtil.get(url);
                    } catch (Exception e) {
                        SDKLog.e("report " + sendTypeId + " erro " + url, e);
                    }
                }
            }
        }).start();
    }

    public static class Builder {
        /**
         * Defaults to an empty list, so building without arrayList(...) sends nothing.
         */
        private ArrayList<String> arrayList = new ArrayList<String>();
        private int sendTypeId;

        public Builder arrayList(ArrayList<String> arrayList) {
            this.arrayList = arrayList;
            return this;
        }

        public Builder sendTypeId(int sendTypeId) {
            this.sendTypeId = sendTypeId;
            return this;
        }

        public ReportRule build() {
            return new ReportRule(this);
        }
    }
}
