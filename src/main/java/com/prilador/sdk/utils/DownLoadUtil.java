/*
 * Downloads a file from a URL into the directory at DownloadService.DL_PATH. It streams the data
 * to a ".tmp" name and renames it to the final name only after an optional MD5 check. downloadAd
 * first rejects names that resolve outside that directory via isInsideDownloadDir, then returns
 * early when the final file already exists. Otherwise its finally block closes the streams,
 * verifies the temporary file and publishes it.
 */
package com.prilador.sdk.utils;

import com.prilador.sdk.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownLoadUtil{

    public static boolean downloadAd(String filename, String vMD5, String url){

        // Checked before any I/O so that a name like "../x" cannot create or rename files outside
        // the download directory.
        if(!isInsideDownloadDir(filename)){
            SDKLog.e("DownLoadUtil","invalid filename:"+filename);
            return false;
        }

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        boolean flag = false;
        try {
            SDKLog.e("DownLoadUtil","filename:"+filename+"  vMD5:"+vMD5+"  url:"+url);
            // An existing final file counts as success without a hash check; the returned true
            // stands because the finally block does not return.
            if(new File(DownloadService.DL_PATH + filename).exists()){
                return true;
            }

            URLConnection urlConnection = new URL(url).openConnection();
            urlConnection.setConnectTimeout(20 * 1000);
            urlConnection.setReadTimeout(30 * 1000);
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            if(inputStream == null){
                throw new RuntimeException("stream is null");
            }
            if(!new File(DownloadService.DL_PATH).exists()){
                new File(DownloadService.DL_PATH).mkdirs();
            }
            // Writing to a ".tmp" name keeps a partial download from appearing under the final
            // name.
            fileOutputStream = new FileOutputStream(DownloadService.DL_PATH + filename + ".tmp");

            byte buffer[] = new byte[1024];
            int byteRead = 0;
            while((byteRead = inputStream.read(buffer)) != -1){
                fileOutputStream.write(buffer, 0, byteRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while connecting or copying discards the partial file, so the finally
            // block finds nothing to rename and flag stays false.
            File f = new File(DownloadService.DL_PATH + filename + ".tmp");
            SDKLog.e("DownLoadUtil", "tmpFile:" + f);
            //如果此文件存在就删除
            if(f.exists()){
                SDKLog.e("DownLoadUtil", "delete-tmpFile:"+f);
                f.delete();
            }
            if(inputStream!=null){
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if(fileOutputStream!=null){
                try {
                    fileOutputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }finally{
            if(inputStream!=null){
                try {
                    inputStream.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if(fileOutputStream!=null){
                try {
                    fileOutputStream.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            File f = new File(DownloadService.DL_PATH + filename + ".tmp");
            if (f.exists()) {
                try {
                    SDKLog.e("DownLoadUtil", "f-Vmd5:" + MD5FileUtil.getFileMD5String(f.getPath()));
                    // A null or empty expected hash skips verification and keeps whatever was
                    // downloaded.
                    if (vMD5 != null && !vMD5.isEmpty()) {
                        if (!vMD5.equals(MD5FileUtil.getFileMD5String(f.getPath()))) {
                            //MD5不匹配则删除
                            f.delete();
                        }

                    }
                } catch (Exception e) {
                    // If hashing itself fails, the file is treated as unverified and removed.
                    e.printStackTrace();
                    f.delete();
                }
                if (f.exists()) {
                    //md5匹配成功后改名
                    flag = f.renameTo(new File(DownloadService.DL_PATH + filename));
                    SDKLog.e("DownLoadUtil", "视频缓存是否成功1:" + flag);
                }
            }
        }
        SDKLog.e("DownLoadUtil","视频缓存是否成功2-flag:"+flag);

        return flag;
    }

    private static boolean isInsideDownloadDir(String filename){
        try {
            // Canonical paths resolve "..", "." and symbolic links before the paths are compared.
            String base = new File(DownloadService.DL_PATH).getCanonicalPath();
            String target = new File(DownloadService.DL_PATH + filename).getCanonicalPath();
            // Appending the separator stops a sibling such as "/dl2/a" from passing as inside
            // "/dl". The length test rejects a name that resolves to the directory itself, such as
            // ".".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

}
