/*
 * Only malformed JSON throws; a missing "data" object becomes an empty one, so absent fields come
 * back as "". For example {"ret":0} yields ret "0", clickid "" and dstlink "".
 */
package com.prilador.sdk.parser;

import com.prilador.sdk.entity.GdtEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析点击ID接口的返回：{"ret":0,"data":{"clickid":"…","dstlink":"…"}}
 */
public class GdtParser {
    public GdtEntity parse(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        JSONObject data = obj.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        return new GdtEntity(obj.optString("ret"), data.optString("clickid"), data.optString("dstlink"));
    }
}
