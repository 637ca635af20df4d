/*
 * Hashes the UTF-8 bytes of a string; "%032x" on a positive BigInteger keeps leading zeros, so
 * every result except the "" returned on error has 32 characters.
 */
package com.prilador.sdk.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5 {
    /**
     * 字符串的MD5，32位小写十六进制
     */
    public static String getMD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            SDKLog.e("getMD5 erro", e);
            return "";
        }
    }
}
