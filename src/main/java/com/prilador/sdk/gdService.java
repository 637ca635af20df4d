package com.prilador.sdk;

/**
 * DownloadService未运行时启动的后台下载，与DownloadService做同样的工作
 */
public class gdService extends DownloadService {
}
