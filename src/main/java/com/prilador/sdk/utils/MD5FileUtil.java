/*
 * Streams a file through MD5 in 8 KB chunks, so large files are never loaded whole, and formats
 * the digest the same way as MD5.getMD5. The stream closes even if a read fails. Unlike getMD5,
 * errors such as a missing file propagate to the caller instead of giving "".
 */
package com.prilador.sdk.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5FileUtil {
    /**
     * 文件内容的MD5，32位小写十六进制
     */
    public static String getFileMD5String(String path) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(path);
        try {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                md.update(buffer, 0, length);
            }
        } finally {
            in.close();
        }
        return String.format("%032x", new BigInteger(1, md.digest()));
    }
}
