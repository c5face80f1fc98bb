/*
 * Downloads one file from a URL into a temporary file in the save folder and renames it to the
 * final name once the byte count matches the expected size. run() takes one of two paths: a single
 * attempt with no Range header when the NaviBee flag is set, or a resumable loop that requests the
 * rest of the file from the temp file's current length and retries after five-second pauses until
 * retryCount reaches six. getDownLoadEntity() builds each request, choosing a proxy through
 * checkNetInfo() and recording whether the server ignored the Range. kill() may be called from
 * another thread: it sets the volatile stop flag that both read loops check and shuts down the
 * current HttpClient. run() calls the listener's size and progress methods without null checks,
 * and it reads the listener and NaviBee flag when it starts.
 */
package com.ellaza.android.train.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ellaza.android.net.ConnectedReceiver;
import com.ellaza.android.train.Configs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * desc：下载线程
 */

public class SoftDownloadThread extends Thread {
    /**
     * Used only to reach the connectivity service in checkNetInfo().
     */
    private Context mContext;

    private String downUrl;
    private File savePath;
    private String fileName;
    private String tempName;

    private MyDownloadListener onDownloadListener;

    /**
     * Set by kill(); both read loops check it before each read, so a kill stops writing at the
     * next buffer.
     */
    private volatile Boolean killThread = false;
    /**
     * Set once the byte count matches; it ends the resume loop and breaks the single-attempt read
     * loop.
     */
    private volatile Boolean success = false;
    /**
     * Chooses the path taken in run() and is passed back to the listener's success and error
     * callbacks.
     */
    private boolean isNaviBeeDown = false;

    URLConnection httpConnection = null;
    private boolean doInBackground = false;

    // 重试次数
    private final int retry_times = 6;
    // 5秒重新连接一次
    private final int retry_delay_time = 5 * 1000;
    // 超时
    private final int timeout = 20 * 1000;

    /**
     * Replaced by every getDownLoadEntity() call; kill() and the finally blocks shut down its
     * connection manager, releasing the latest request's connection.
     */
    private HttpClient httpClient;// 请求
    /**
     * Bytes counted in the current resume attempt, including those already in the temp file; reset
     * at the start of each attempt.
     */
    long downLoadFileSize = 0;

    /**
     * Content-Length of the latest response, which is only the remaining bytes when the server
     * answers 206.
     */
    private long fileSize;

    // 服务器是否忽略了Range请求
    private boolean rangeIgnored = false;

    // 用于判断是否用GPRS上网
    private boolean isUseProxy = false;
    /**
     * Proxy host used on port 80 when checkNetInfo() finds a matching APN; only the ctwap match
     * overwrites it.
     */
    private String PROXY_IP = "10.0.0.172";

    /**
     * 构造函数
     * @param context 上下文
     * @param threadId 未使用
     * @param downUrl 下载url
     * @param savePath 本地保存地址
     * @param fileName 文件名
     * @param tempName 临时文件
     */
    public SoftDownloadThread(Context context, String threadId, String downUrl, File savePath, String fileName, String
            tempName) {
        mContext = context;
        this.downUrl = downUrl;
        this.savePath = savePath;
        this.fileName = fileName;
        this.tempName = tempName;
    }

    /**
     * Kill网络
     */
    public void kill() {
        // Resets progress and flags, shuts down the open connection so a read blocked in run() can
        // return, and clears the global Configs background flags.
        success = false;
        killThread = true;
        doInBackground = false;
        bytesum = 0;
        if (httpConnection != null) {
            httpConnection = null;
        }

        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }
        Configs.BACKGROUND_DOWNLOAD = false;
        Configs.BEE_BACKGROUND_DOWNLOAD = false;
    }

    /**
     * 设置监听
     * @param onDownloadListener 下载进度监听
     */
    public void setOnDownloadListener(SoftDownloadThread.MyDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
    }

    /**
     * 是否下载NaviBee
     */
    public boolean isNaviBeeDown() {
        return isNaviBeeDown;
    }

    /**
     * 是否下载NaviBee
     */
    public void setNaviBeeDown(boolean isNaviBeeDown) {
        this.isNaviBeeDown = isNaviBeeDown;
    }

    /**
     * 是否在后台
     */
    public boolean isDoInBackground() {
        return doInBackground;
    }

    /**
     * 进程是否在后台
     *
     * @param doInBackground
     */
    public void setDoInBackground(boolean doInBackground) {
        this.doInBackground = doInBackground;
    }

    /**
     * Byte count of the single-attempt path; kill() resets it to zero.
     */
    volatile int bytesum = 0;
    /**
     * Counts failed resume attempts across loop passes; once it reaches six without success the
     * thread reports an error and ends.
     */
    int retryCount = 0;


    public void run() {
        if (isNaviBeeDown) {// 下载NaviBee
            Configs.BEE_BACKGROUND_DOWNLOAD = false;
            File tempFile = new File(savePath + File.separator + tempName);
            File apkFile = new File(savePath + File.separator + fileName);

            // 删除不必要的Bee安装文件
            File[] files = savePath.listFiles();
            // Removes earlier files whose name contains "Bee" and ends with .bin before the
            // download writes the temp file from its start.
            if (files != null && files.length != 0) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().contains("Bee") && files[i].getName().endsWith(".bin")) {
                        files[i].delete();
                    }
                }
            }

            // 只下载一次，不重试
            boolean isGetStream = false;
            InputStream inStream = null;
            boolean isGetFos = false;
            FileOutputStream fos = null;
            try {
                HttpEntity httpEntity = getDownLoadEntity(false, 0);
                isGetStream = true;
                // A null entity means a status other than 200 or 206; a zero or unknown (-1)
                // length also fails, because completion is judged against this length.
                if (httpEntity == null || httpEntity.getContentLength() <= 0) {
                    if (onDownloadListener != null && !Configs.BEE_BACKGROUND_DOWNLOAD) {
                        onDownloadListener.onDownLoadError(isNaviBeeDown);
                    }
                    kill();
                    return;
                }
                fileSize = httpEntity.getContentLength();
                onDownloadListener.onDownloadFileSize(fileSize);
                inStream = httpEntity.getContent();
                fos = new FileOutputStream(tempFile);
                isGetFos = true;
                int byteread = 0;
                int a = 0;
                byte[] buffer = new byte[1204];
                while (!killThread) {
                    if (success) {
                        break;
                    }
                    byteread = inStream.read(buffer);
                    if (byteread != -1) {
                        bytesum += byteread;
                        fos.write(buffer, 0, byteread);
                        a++;
                        // Progress goes out every 15 reads, so the last partial batch is only
                        // reflected by the success callback.
                        if (a == 15) {
                            a = 0;
                            onDownloadListener.onDownloadProgress(bytesum);
                        }
                    } else {
                        break;
                    }
                }
                // 判断是否下载完成
                if (bytesum == fileSize) {
                    File apk = new File(savePath + File.separator + tempName);
                    if (apk.exists()) {
                        apk.renameTo(apkFile);
                    }
                    success = true;
                    onDownloadListener.onDownLoadSuccess(isNaviBeeDown);
                    doInBackground = false;
                } else if (!killThread) {
                    if (onDownloadListener != null && !Configs.BEE_BACKGROUND_DOWNLOAD) {
                        onDownloadListener.onDownLoadError(isNaviBeeDown);
                    }
                    kill();
                }
            } catch (Exception e) {
                if (onDownloadListener != null && !Configs.BEE_BACKGROUND_DOWNLOAD) {
                    if (!killThread) {
                        onDownloadListener.onDownLoadError(isNaviBeeDown);
                    }
                }
                kill();
                e.printStackTrace();
            } finally {
                try {
                    if (isGetStream && inStream != null) {
                        inStream.close();
                    }
                    if (isGetFos && fos != null) {
                        fos.flush();
                        fos.close();
                    }
                    if (httpClient != null) {
                        httpClient.getConnectionManager().shutdown();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 断点续传下载，失败后重试
            Configs.BACKGROUND_DOWNLOAD = false;
            do {
                // Reset each attempt because the offset already on disk is added back below.
                downLoadFileSize = 0;
                boolean isGetInput = false;
                InputStream is = null;
                RandomAccessFile randomFile = null;
                if (!savePath.exists()) {
                    savePath.mkdirs();
                }

                File tempFile = new File(savePath + File.separator + tempName);
                File apkFile = new File(savePath + File.separator + fileName);

                // 删除除临时文件外的其他.bin文件
                File[] files = savePath.listFiles();
                // Deletes every other .bin file in the folder (names compared case-insensitively),
                // keeping the partial temp file as the resume point, then removes any finished
                // file from an earlier run.
                if (files != null && files.length != 0) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].getName().endsWith(".bin")) {
                            if (!tempFile.getName().equalsIgnoreCase(files[i].getName())) {
                                files[i].delete();
                            }
                        }
                    }
                }
                if (apkFile.exists()) {
                    apkFile.delete();
                }

                // 断点下载的文件大小
                long downSize = 0;
                if (tempFile != null) {
                    // The temp file's current length is the Range start; a missing file gives 0,
                    // which requests the whole file.
                    downSize = tempFile.length();
                }
                try {
                    HttpEntity httpEntity = getDownLoadEntity(true, downSize);
                    // A failed request counts one attempt and, unless stopped, waits five seconds
                    // and re-enters the loop, skipping the count at the end.
                    if (httpEntity == null || httpEntity.getContentLength() <= 0) {
                        retryCount++;
                        if (retryCount >= 6 && !success && !killThread) {
                            if (onDownloadListener != null && !Configs.BACKGROUND_DOWNLOAD) {
                                onDownloadListener.onDownLoadError(isNaviBeeDown);
                            }
                            kill();
                            return;
                        }
                        if (!success && !killThread) {
                            Thread.sleep(retry_delay_time);
                            continue;
                        }
                    }
                    fileSize = httpEntity.getContentLength();
                    // A 200 reply to a Range request carries the whole file, so writing restarts
                    // at offset 0 and the old partial data is dropped.
                    if (rangeIgnored) {
                        downSize = 0;
                    }
                    is = httpEntity.getContent();
                    isGetInput = true;
                    int byteread = 0;
                    randomFile = new RandomAccessFile(tempFile, "rw");
                    // setLength cuts off any bytes past the offset so stale data cannot remain
                    // after the new content.
                    randomFile.setLength(downSize);
                    randomFile.seek(downSize);
                    byte[] buffer = new byte[1024];
                    int a = 0;
                    downLoadFileSize += downSize;
                    // Total size is bytes on disk plus remaining length; e.g. 300,000 on disk and
                    // a 206 of 700,000 reports 1,000,000.
                    onDownloadListener.onDownloadFileSize(downLoadFileSize + fileSize);
                    while (!killThread) {
                        byteread = is.read(buffer);
                        if (byteread != -1) {
                            a++;
                            randomFile.write(buffer, 0, byteread);
                            downLoadFileSize += byteread;
                            if (a == 15) {
                                a = 0;
                                onDownloadListener.onDownloadProgress(downLoadFileSize);
                            }
                        } else {
                            break;
                        }
                    }
                    // 判断是否下载完成
                    if (downLoadFileSize == fileSize + downSize) {
                        File apk = new File(savePath + File.separator + tempName);
                        if (apk.exists()) {
                            apk.renameTo(apkFile);
                        }
                        success = true;
                        onDownloadListener.onDownLoadSuccess(isNaviBeeDown);
                        doInBackground = false;
                        Configs.BACKGROUND_DOWNLOAD = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (isGetInput && is != null) {
                            is.close();
                        }
                        if (randomFile != null) {
                            randomFile.close();
                        }
                        if (httpClient != null) {
                            httpClient.getConnectionManager().shutdown();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // After the sixth failure the listener gets an error, unless a background download
                // is flagged, and the thread ends.
                retryCount++;
                if (retryCount >= 6 && !success && !killThread) {
                    if (onDownloadListener != null && !Configs.BACKGROUND_DOWNLOAD) {
                        onDownloadListener.onDownLoadError(isNaviBeeDown);
                    }
                    kill();
                    return;
                }

                // Waits five seconds before the next attempt; an interrupt just shortens the
                // pause.
                if (!success && !killThread) {
                    try {
                        Thread.sleep(retry_delay_time);
                    } catch (Exception e) {
                    }
                }
            } while (!success && !killThread);
        }
    }


    /**
     * Callbacks run on this download thread, since run() calls them directly.
     */
    public interface MyDownloadListener {
        public void onDownloadAboutFileSize();

        public void onDownloadFileSize(long nFileSize);

        public void onDownloadProgress(long nDownloadFileSize);

        public void onDownLoadSuccess(boolean isNaviBeeDown);

        public void onDownLoadError(boolean isNaviBeeDown);
    }

    /**
     * 检查网络类型
     */
    private void checkNetInfo() {
        // Reset first so moving from a WAP APN to Wi-Fi or another APN stops using the proxy.
        isUseProxy = false;
        ConnectedReceiver mConnectedReceiver = ConnectedReceiver.getInstance(mContext);
        ConnectivityManager mConnMgr = mConnectedReceiver.getConnectivityManager();
        NetworkInfo networkInfo = mConnMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            int net_type = networkInfo.getType();
            if (net_type == ConnectivityManager.TYPE_WIFI) {

            } else if (net_type == ConnectivityManager.TYPE_MOBILE) {
                String apn = networkInfo.getExtraInfo();
                if (apn != null) {
                    apn = apn.toLowerCase();
                    // Matching is by substring of the lowercased APN name from getExtraInfo().
                    if (apn.indexOf("cmwap") != -1) {

                        isUseProxy = true;
                    } else if (apn.indexOf("ctwap") != -1) {

                        isUseProxy = true;
                        PROXY_IP = "10.0.0.200";
                    } else if (apn.indexOf("3gwap") != -1) {

                        isUseProxy = true;
                    }
                }
            }
        }
    }

    /**
     * 得到下载实体
     *
     * @param isBreakPoint 是否断点续传
     * @param downSize 开始下载的位置
     */
    private HttpEntity getDownLoadEntity(boolean isBreakPoint, long downSize) throws Exception {
        // Runs before every request so the proxy choice follows the network active at that moment.
        checkNetInfo();
        httpClient = new DefaultHttpClient();
        HttpRequestBase httpRequest = new HttpGet(downUrl);
        if (isUseProxy) {
            HttpParams params = httpClient.getParams();
            ConnRouteParams.setDefaultProxy(params, new HttpHost(PROXY_IP, 80));
            httpRequest.setParams(params);
        }

        // The proxy sits in the client's own params, so replacing the request's params here keeps
        // it while adding 20-second connect and read timeouts.
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);
        httpRequest.setParams(httpParams);

        // 从指定位置开始下载：
        if (isBreakPoint) {
            // Open-ended range from the offset; e.g. downSize 300000 sends "bytes=300000-".
            httpRequest.setHeader("Range", "bytes=" + downSize + "-");

        }
        HttpResponse httpResponse = httpClient.execute(httpRequest);
        int statusCode = httpResponse.getStatusLine().getStatusCode();
        // Any status other than 200 or 206 yields null, which run() treats as a failed attempt.
        if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
            return null;
        }
        // A 200 reply to a ranged request means the server sent the whole body, so run() must
        // write from offset 0.
        rangeIgnored = isBreakPoint && statusCode == HttpStatus.SC_OK;
        return httpResponse.getEntity();
    }
}
