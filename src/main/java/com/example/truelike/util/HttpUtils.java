/*
 * Builds request URLs for two camera command interfaces and sends them with small blocking HTTP
 * helpers. One interface is reached through HTTP_URL with "custom=1&cmd=" queries, the other
 * through MSTAR_HOST with Config.cgi queries. Most URLs are static strings fixed at class
 * initialization; those needing a value either end in "par=" or "str=" for the caller to complete,
 * or are built by methods at call time. The mstar methods chain submitGetData into
 * mstarConvertValue2Json and read fields by the g_key names, so they depend on the camera's
 * line-per-key reply.
 */
package com.example.truelike.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    /** The camera's addresses, from the device.nvt.host and device.mstar.host settings. */
    public static final String NVT_HOST = System.getProperty("device.nvt.host", "192.168.1.254");
    public static final String MSTAR_HOST = System.getProperty("device.mstar.host", "192.72.1.1");
    /**
     * Concatenated once during class initialization, and every command URL below that starts with
     * HTTP_URL copies its value at that moment, so reassigning this field later does not redirect
     * them.
     */
    public static String HTTP_URL = "http://" + NVT_HOST + "/";
    /**
     * Built from NVT_HOST directly, not from HTTP_URL.
     */
    public static String RTSP_URL = "rtsp://" + NVT_HOST + "/xxxx.mov";
    private  static final String TAG = "HttpUtils";

    /**
     * Sends GetRecordStatus and prints the body, which is empty unless the camera answers with
     * status 200.
     */
    public static void main(String[] args) {
        String result = HttpUtils.submitGetData(GetRecordStatus);
        System.out.println("-------------------connected--------:" + result);
    }

    private static String Tag = "HttpUtils";

    /**
     * Each URL is the root path plus a query whose cmd number selects the command and whose par or
     * str value, where present, is its argument.
     */
    public static String Captrue = HTTP_URL + "?custom=1&cmd=1001";
    public static String RecordStart = HTTP_URL + "?custom=1&cmd=2001&par=1";

    public static String RecordStop = HTTP_URL + "?custom=1&cmd=2001&par=0";
    /**
     * AudioStart uses par=0 and AudioStop par=1, the reverse of the RecordStart/RecordStop pair;
     * setYinpingON and setYinpingOFF hold these same two URLs.
     */
    public static String AudioStart = HTTP_URL + "?custom=1&cmd=2007&par=0";
    public static String AudioStop = HTTP_URL + "?custom=1&cmd=2007&par=1";
    /**
     * Identical to getRecordTime.
     */
    public static String GetRecordStatus = HTTP_URL + "?custom=1&cmd=2016";
    public static String ChangeModeCaptrue = HTTP_URL + "?custom=1&cmd=3001&par=0";
    public static String ChangeModeRecord = HTTP_URL + "?custom=1&cmd=3001&par=1";
    public static String ChangeModeBackPlay = HTTP_URL + "?custom=1&cmd=3001&par=2";
    public static String PreviewStart = HTTP_URL + "?custom=1&cmd=2015&par=1";
    public static String PreviewStop = HTTP_URL + "?custom=1&cmd=2015&par=0";
    public static String FileList = HTTP_URL + "?custom=1&cmd=3015";
    /**
     * Unlike its neighbours this holds only the query, with no scheme, host or file name, so it
     * cannot be requested by itself.
     */
    public static String GetThumbnail = "?custom=1&cmd=4001";
    public static String GetVersion = HTTP_URL + "?custom=1&cmd=3012";
    public static String GetCurrentStatus = HTTP_URL + "?custom=1&cmd=3014";
    /**
     * URLs ending in "par=" or "str=" need their argument appended before sending; HttpGet rejects
     * a string that is not a valid URI, so the value must already be URL-safe.
     */
    public static String SetRecordSize = HTTP_URL + "?custom=1&cmd=2002&par=";
    public static String SetCaptureSize = HTTP_URL + "?custom=1&cmd=1002&par=";
    public static String SetCyclicRecord = HTTP_URL + "?custom=1&cmd=2003&par=";
    public static String SetLanguage = HTTP_URL + "?custom=1&cmd=3008&par=";
    public static String SetGSensor = HTTP_URL + "?custom=1&cmd=2011&par=";
    public static String Format = HTTP_URL + "?custom=1&cmd=3010&par=1";
    public static String SetDate = HTTP_URL + "?custom=1&cmd=3005&str=";
    public static String SetTime = HTTP_URL + "?custom=1&cmd=3006&str=";

    public static String getSDFiles = HTTP_URL + "?custom=1&cmd=3015";
    /**
     * FileNameXXX is a literal token that no method in this class replaces, so the camera file
     * path must be substituted before these URLs are requested.
     */
    public static String getVideoFilesImage = HTTP_URL + "FileNameXXX?custom=1&cmd=4001";
    public static String getImageFilesImage = HTTP_URL + "FileNameXXX?custom=1&cmd=4001"; // 获取缩略图
    /**
     * Here the token sits in the str argument instead of the path.
     */
    public static String deleteOneFile = HTTP_URL + "?custom=1&cmd=4003&str=FileNameXXX";
    public static String downLoadImageFile = HTTP_URL + "FileNameXXX"; // HTTP下载单个JPG文件
    public static String downLoadVideoFile = HTTP_URL + "FileNameXXX";

    public static String downLoadLockVideoFile = HTTP_URL + "FileNameXXX";
    public static String getRecordTime = HTTP_URL + "?custom=1&cmd=2016";
    public static String getBatteryLevel = HTTP_URL + "?custom=1&cmd=3019";
    public static String SetSSID = HTTP_URL + "?custom=1&cmd=3003&str=";
    public static String SetPassword = HTTP_URL + "?custom=1&cmd=3004&str=";
    public static String ReconnectWIFI = HTTP_URL + "?custom=1&cmd=3018";
    // get status
    public static String getStatus = HTTP_URL + "?custom=1&cmd=3014";
    // 设置移动检测
    public static String setMotionDetectionON = HTTP_URL + "?custom=1&cmd=2006&par=1";

    public static String setMotionDetectionOFF = HTTP_URL + "?custom=1&cmd=2006&par=0";

    // par=0 开始录音
    public static String setYinpingON = HTTP_URL + "?custom=1&cmd=2007&par=0";
    // par=1 关闭录音
    public static String setYinpingOFF = HTTP_URL + "?custom=1&cmd=2007&par=1";

    // par=1 开启时间水印
    public static String setShuiYingON = HTTP_URL + "?custom=1&cmd=2008&par=1";
    // par=0 关闭时间水印
    public static String setShuiYingOFF = HTTP_URL + "?custom=1&cmd=2008&par=0";
    // 恢复出厂设置
    public static String SetReset = HTTP_URL + "?custom=1&cmd=3011";
    // 关闭屏幕 par = 0
    public static String ShutUpScreen = HTTP_URL + "?custom=1&cmd=2015&par=0";
    // 开启屏幕 par = 1
    public static String StartUpScreen = HTTP_URL + "?custom=1&cmd=2015&par=1";
    // 关闭SSID
    public static String HiddenSSIDON = HTTP_URL + "?custom=1&cmd=3034&par=1";
    // 启动SSID
    public static String HiddenSSIDOFF = HTTP_URL + "?custom=1&cmd=3034&par=0";
    // 获取当前版本
    public static String getCurrVersion = HTTP_URL + "?custom=1&cmd=3012";
    // 设置TV-OUT
    public static String setTVType = HTTP_URL + "?custom=1&cmd=3009&par=";
    // 配置频率
    public static String setFrequency = HTTP_URL + "?custom=1&cmd=3037&par=";

    public static String setStopCar = HTTP_URL + "?custom=1&cmd=3038&par=";

    public static String setGesener = HTTP_URL + "?custom=1&cmd=2011&par=";
    //获取隐身车机器的状态
    public static String GetDeviceInvilible = HTTP_URL + "?custom=1&cmd=3039";
    //曝光调节
    public static String setExposure = HTTP_URL + "?custom=1&cmd=2005&par=";
    //宽动态开启设置
    public static String setWDRON = HTTP_URL + "?custom=1&cmd=2004&par=1";
    //宽动态关闭设置
    public static String setWDROFF = HTTP_URL + "?custom=1&cmd=2004&par=0";
    //剩余容量  getFreeCapacity
    public static String getFreeCapacity = HTTP_URL + "?custom=1&cmd=3017";
    //总容量
    public static String getTotalCapacity = HTTP_URL + "?custom=1&cmd=3028";
    //日期 同步设置
    public static String SynchronizeDate = HTTP_URL + "?custom=1&cmd=3005&str=";
    //时间 同步设置
    public static String SynchronizeTime = HTTP_URL + "?custom=1&cmd=3006&str=";
    //循环录像时间
    public static String clyceRecodTime = HTTP_URL + "?custom=1&cmd=2023";
    //视频尺寸
    public static String getVideoSize = HTTP_URL + "?custom=1&cmd=2021";
    //照片尺寸
    public static String getImageSize = HTTP_URL + "?custom=1&cmd=1006";
    //心跳包
    public static String HeartStack = HTTP_URL + "?custom=1&cmd=3036&par=0";
    //一键保存
    public static String oneKeyFile = HTTP_URL + "?custom=1&cmd=3041";
    //文件连接下载
    public static String fileConnectDownload = HTTP_URL + "?custom=1&cmd=8002";
    //获取当前录像状态
    public static String isOnRecord = HTTP_URL + "?custom=1&cmd=2024";
    // 查询外置卡是否插入
    public static String isExtsSDCard = HTTP_URL + "?custom=1&cmd=3020";

    // 发送远程关机命令
    public static String remote_shutdown = HTTP_URL + "?custom=1&cmd=9200";


    // Mstar 设备的接口，格式与上面的设备不同，但功能相似。

    public static int MstarFilePageSize = 50;
    // 获取版本号
    public static String MstarGetVersion = "http://" + MSTAR_HOST + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.FWversion";
    // 获取TF卡容量
    public static String MstarGetTFMemory = "http://" + MSTAR_HOST + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.SDFreeSpace";

    // 获取当前录像信息
    public static String MstarGetRecordState = "http://" + MSTAR_HOST + "/cgi-bin/Config.cgi?action=get&property=Camera.Record.Total";
    // 获取当前取流地址
    public static String MstarGetPlayUrl = "http://" + MSTAR_HOST + "/cgi-bin/Config.cgi?action=get&property=Camera.Preview.RTSP.av";
    // 拍照
    public static String MstarCapture = "http://" + MSTAR_HOST + "/cgi-bin/Config.cgi?action=set&property=Video&value=capture";
    // 录像
    public static String MstarRecord = "http://" + MSTAR_HOST + "/cgi-bin/Config.cgi?action=set&property=Video&value=record";

    // 格式化TF卡
    public static String MstarFormatSD = "http://" + MSTAR_HOST + "/cgi-bin/Config.cgi?action=set&property=SDFormat&value=Format";
    // 关机
    public static String MstarPoweroff = "http://" + MSTAR_HOST + "/cgi-bin/Config.cgi?action=set&property=PowerOff";

    // 开启夜视
    public static String MstarNightPower = "http://" + MSTAR_HOST + "/cgi-bin/Config.cgi?action=set&property=NightMode&value=ON";

    // 进入回放
    public static String MstarEnterPlayback = "http://" + MSTAR_HOST + "/cgi-bin/Config.cgi?action=set&property=Playback&value=enter";

    // 退出回放
    public static String MstarExitPlayback = "http://" + MSTAR_HOST + "/cgi-bin/Config.cgi?action=set&property=Playback&value=exit";

    // 获取电池电量
    public static String MstarGetBattery = "http://" + MSTAR_HOST + "/cgi-bin/Config.cgi?action=get&property=Camera.Battery.Level";

    // 重联wifi
    public static String MstarReconnectWiFi = "http://" + MSTAR_HOST + "/cgi-bin/Config.cgi?action=set&property=Net&value=reset";


    // 更换WiFi名称
    // 更换wifi密码
    // 同步系统时间（注意一下格式）
    public static String MstarChangeWiFiName(String WiFiNname){
        // Built at call time because the SSID varies; it is appended verbatim as the value
        // parameter.
        return "http://" + MSTAR_HOST + "/cgi-bin/Config.cgi?action=set&property=Net.WIFI_AP.SSID&value=" + WiFiNname;
    }
    /**
     * Same pattern as MstarChangeWiFiName, using the CryptoKey property.
     */
    public static String MstarChangeWiFiPassword(String Password){
        return "http://" + MSTAR_HOST + "/cgi-bin/Config.cgi?action=set&property=Net.WIFI_AP.CryptoKey&value=" + Password;
    }

    // 获取当前分辨率
    public static String MstarGetMovieSizeUrl = "http://" + MSTAR_HOST + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.VideoRes";


    /**
     * mstarGetMovieSize reads the setting back through a different property, Camera.Menu.VideoRes.
     */
    public static String MstarChangeMovieSize(String MovieSize){
        return "http://" + MSTAR_HOST + "/cgi-bin/Config.cgi?action=set&property=Videores&value=" + MovieSize;
    }

    /**
     * Formats the current local time in the default time zone as year, month, day, 24-hour hour,
     * minute and second separated by '$', so the URL should be built just before it is sent.
     */
    public static String MstarSyncSystemTime(){
        SimpleDateFormat df = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss");//设置日期格式
        String time = df.format(new Date());// new Date()为获取当前系统时间
        return "http://" + MSTAR_HOST + "/cgi-bin/Config.cgi?action=set&property=TimeSettings&value=" + time;
    }

    // 获取文件列表
    public static String MstarLoadFileUrl(String folder, int pageNo, String type){
        // folder becomes the action, type the property, count is MstarFilePageSize read at call
        // time, and from is pageNo; e.g. ("dir", 0, "DCIM") with a page size of 50 yields
        // "...action=dir&property=DCIM&format=all&count=50&from=0".
        return String.format("http://" + MSTAR_HOST + "/cgi-bin/Config.cgi?action=%s&property=%s&format=all&count=%d&from=%d", folder, type, MstarFilePageSize, pageNo);
    }

    /**
     * Every '/' becomes '$' before the path is used as the del property, e.g. "/SD/a.mp4" becomes
     * "$SD$a.mp4".
     */
    public static String MstarDeleteFileUrl(String fileName){
        fileName = fileName.replace("/","$");
        return "http://" + MSTAR_HOST + "/cgi-bin/Config.cgi?action=del&property=" + fileName;
    }


    /**
     * Returns the response text on status 200, or "" for other statuses and for any exception,
     * which is printed. The body bytes use the platform default charset; encode only travels as a
     * Charset header value. No read timeout is set.
     */
    public static String submitPostData(String strUrlPath, String params,
                                        String encode) {
        // Runs before the try, so a null params throws NullPointerException to the caller.
        byte[] data = params.getBytes();
        try {
            URL url = new URL(strUrlPath);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url
                    .openConnection();
            httpURLConnection.setConnectTimeout(5000);// 设置连接超时时间
            httpURLConnection.setDoInput(true);// 打开输入流，以便从服务器获取数据
            httpURLConnection.setDoOutput(true);// 打开输出流，以便向服务器提交数据
            httpURLConnection.setRequestMethod("POST");// 设置以Post方式提交数据
            httpURLConnection.setRequestProperty("Charset", encode);// 设置编码
            httpURLConnection.setUseCaches(false);// 设置是否使用缓存
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // The body must be written and its stream closed before getResponseCode, which then
            // blocks until the reply arrives.
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(data);
            outputStream.close();
            int response = httpURLConnection.getResponseCode();// 获得服务器的响应码
            System.out.println(response + "..");
            if (response == HttpURLConnection.HTTP_OK) {
                // 处理服务器的响应结果
                try (InputStream inptStream = httpURLConnection.getInputStream()) {
                    return dealResponseResult(inptStream);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the open response stream on status 200, which the caller then owns and must close,
     * and null for other statuses or exceptions. No timeout is set on the connection.
     */
    public static InputStream getInptStream(String strUrlPath) {
        try {
            URL url = new URL(strUrlPath);
            Log.i("DownLoadFile",  "URL_PATH:" + strUrlPath);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url
                    .openConnection();
            httpURLConnection.connect();
            int response = httpURLConnection.getResponseCode();// 获得服务器的响应码
            System.out.println(response + "..");
            if (response == HttpURLConnection.HTTP_OK) {
                // 处理服务器的响应结果
                return httpURLConnection.getInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the body as text on status 200 and "" otherwise, never null; exceptions other than
     * the two I/O types are dropped silently. A malformed URL makes the HttpGet constructor throw
     * IllegalArgumentException before the try.
     */
    public static String submitGetData(String strUrlPath) {
        String result = "";

        HttpGet get = new HttpGet(strUrlPath);
        HttpParams httpParameters  = get.getParams();
        // The raw parameter name used by HttpConnectionParams for the connect timeout; it bounds
        // connection setup only, not the wait for the reply.
        httpParameters.setParameter("http.connection.timeout", 3000);

        Log.i("HTTPUtils", "submitGetData URL:" + strUrlPath);
        try {
            // A new client is created on every call, so no connection is reused between requests.
            DefaultHttpClient httpClient = new DefaultHttpClient();

            HttpResponse response = httpClient.execute(get);
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                // 处理服务器的响应结果
                result = EntityUtils.toString(response.getEntity());
                Log.i("HTTPUtils", "result:" + result);
            }
            // Closes the client's connection, which also frees a body left unread.
            httpClient.getConnectionManager().shutdown();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Same GET as submitGetData with a 2000 ms connect timeout and no logging; exceptions other
     * than ClientProtocolException and IOException propagate to the caller.
     */
    public static String submitGetDataTimeOut(String strUrlPath) {

        String result = "";
        HttpGet get = new HttpGet(strUrlPath);
        HttpParams httpParameters = get.getParams();
        httpParameters.setParameter("http.connection.timeout", 2000);

        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();

            HttpResponse response = httpClient.execute(get);
            int code = response.getStatusLine().getStatusCode();
            //返回404也和连接不上一样
            if (code == HttpURLConnection.HTTP_OK) {
                // 处理服务器的响应结果
                result = EntityUtils.toString(response.getEntity());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * params is appended verbatim, so it must carry its own separator: ("base", "/a.jpg") targets
     * "base/a.jpg". The 6000 ms connect timeout is set on the client before the request is built,
     * so it applies here.
     */
    public static String submitDelData(String strUrlPath, String params) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        //设置连接超时
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 6000);
        // Outside the try, so a malformed URL throws IllegalArgumentException to the caller.
        HttpDelete delete = new HttpDelete(strUrlPath + params);

        try {
            //发送http delete请求
            HttpResponse response = httpClient.execute(delete);


            //如果返回的状态码为200，说明删除成功
            int code = response.getStatusLine().getStatusCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // 处理服务器的响应结果
                return EntityUtils.toString(response.getEntity());
            } else {
                System.out.println("连接失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Reads the stream to its end and decodes the bytes with the platform default charset. An
     * IOException stops the loop but the bytes already read are still returned, so the result is
     * never null.
     */
    public static String dealResponseResult(InputStream inputStream) {
        String resultData = null; // 存储处理结果
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            // Each read may fill fewer than 1024 bytes, so only the first len bytes of a chunk are
            // copied; -1 marks end of stream.
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }

    /**
     * Returns null on an IOException, which includes getInputStream failing for a 4xx or 5xx
     * reply; decodeStream also yields null when the bytes are not a decodable image.
     */
    public static Bitmap getbitmap(String imageUri) {
        // 显示网络上的图片
        Log.v(Tag, "getbitmap:" + imageUri);
        Bitmap myBitmap = null;
        try {
            URL myFileUrl = new URL(imageUri);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            myBitmap = BitmapFactory.decodeStream(is);
            is.close();
            Log.v(Tag, "image download finished." + imageUri);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return myBitmap;
    }


    //************************************************************************************
    //********************以下函数专门用于 Mstar 设备************************************


    // 获取版本信息，返回  String
    public static String  mstarGetDeviceVersion() throws JSONException {
        // 发送获取Version的命令

        String info = submitGetData(MstarGetVersion);
        // A failed request gives "" and therefore an empty object, so null means either no reply
        // or no version key.
        JSONObject jsonObject = mstarConvertValue2Json(info);
        if(jsonObject.has(g_key_FWVersion)) {
            return jsonObject.getString(g_key_FWVersion);
        }
        else {
            return null;
        }
    }


    // 获取当前视频录制时间
    public static int mstarGetRecordTime() throws JSONException {

        // 0 is returned both for a reported total of 0 and when result is not "ok".
        int recordState = 0;
        String info = submitGetData(MstarGetRecordState);
        JSONObject jsonObject = mstarConvertValue2Json(info);
        // 正常情况下，返回的录像信息时Total=\nresult=OK,如果录像异常的话，返回instead=XX
        String result = jsonObject.getString(g_key_result);
        // "ok" is what mstarConvertValue2Json stores for a bare "OK" line; a reply with no result
        // entry, such as the "" from a failed request, makes getString throw JSONException instead
        // of returning 0.
        if(result.equals("ok"))
        {
            // The value arrives as text; getInt turns "12" into 12 and throws JSONException for
            // non-numeric text.
            recordState = jsonObject.getInt("Camera.Record.Total");
        }

        return recordState;
    }

    // 返回获取的TF卡空间 返回byte
    public static long mstarFreeCapacity() throws JSONException {

        long freeSize = 0;
        String info = submitGetData(MstarGetTFMemory);
        JSONObject jsonObject = mstarConvertValue2Json(info);
        String result = jsonObject.getString(g_key_result);
        if(result.equals("ok"))
        {
            // 设备返回的单位为 M
            freeSize = jsonObject.getLong(g_key_FreeStorage);
            // Converts megabytes to bytes: 100 becomes 100 × 1048576 = 104857600; freeSize is a
            // long, so the product is computed in long arithmetic.
            freeSize *= 1024 * 1024;
        }
        return freeSize;

    }

    // 获取电池电量
    public static int mstarGetBattery() throws JSONException {
        // Same pattern as mstarGetRecordTime: 0 when result is not "ok", JSONException when the
        // result entry is missing or the level is not numeric.
        int batteryLevel = 0;
        String info = HttpUtils.submitGetData(MstarGetBattery);
        JSONObject jsonObject = mstarConvertValue2Json(info);
        String result = jsonObject.getString(g_key_result);
        if(result.equals("ok"))
        {
            batteryLevel = jsonObject.getInt("Camera.Battery.Level");
        }
        return batteryLevel;
    }
    // 获取当前预览的地址信息
    public static String mstarGetPlayAddress() throws JSONException {
        // The av4 address is the fallback, kept when the key is absent or the code lies outside 1
        // to 4; e.g. code 3 selects ".../liveRTSP/av2".
        String playAddr = "rtsp://" + MSTAR_HOST + "/liveRTSP/av4";
        String info = HttpUtils.submitGetData(MstarGetPlayUrl);
        JSONObject jsonObject = mstarConvertValue2Json(info);
        if(jsonObject.has(g_key_play_url)){
            int code = jsonObject.getInt(g_key_play_url);
            switch (code) {
                case 1:
                    playAddr = "rtsp://" + MSTAR_HOST + "/liveRTSP/av1";
                    break;
                case 2:
                    playAddr = "rtsp://" + MSTAR_HOST + "/liveRTSP/v1";
                    break;
                case 3:
                    playAddr = "rtsp://" + MSTAR_HOST + "/liveRTSP/av2";
                    break;
                case 4:
                    playAddr = "rtsp://" + MSTAR_HOST + "/liveRTSP/av4";
                    break;
            }
        }

        return playAddr;
    }


    public static String mstarGetMovieSize() throws JSONException {
        // Unlike the methods above, this never checks the result entry; null means the request
        // failed or the key is absent.
        String info = HttpUtils.submitGetData(MstarGetMovieSizeUrl);
        JSONObject jsonObject = mstarConvertValue2Json(info);
        if(jsonObject.has(g_key_movie_size)){
            return jsonObject.getString(g_key_movie_size);
        }
        else{
            return null;
        }
    }




    /**
     * Each newline-separated "key=value" line becomes a string entry; a line that is exactly "OK"
     * becomes result=ok. Lines that do not split into exactly two parts, such as empty lines, "a="
     * or "a=b=c", are dropped. "a=1\nOK" gives {"a":"1","result":"ok"}; "" gives an empty object.
     */
    public static JSONObject mstarConvertValue2Json(String input){
        // Parallel lists: both are appended together for each kept line, so index i in one matches
        // index i in the other.
        List<String> keylist=new ArrayList<>(0);
        List<String> valuelist=new ArrayList<>(0);

        String lines[] = input.split("\n");

        // Concatenating the array logs its type and identity hash, not the split lines.
        Log.d(Tag, input + " split to " + lines);
        String key, value;
        for (int i = 0; i < lines.length; i++) {
            String pair[] = lines[i].split("=");
            if (pair.length != 2) {
                // 特殊情况下，返回的结果不是参数?

                if (lines[i].equals("OK")) {
                    key = "result";
                    value = "ok";
                    keylist.add(key);
                    valuelist.add(value);
                }
                else {
                    //other value, ignore
                }
            }
            else {
                key = pair[0];
                value = pair[1];
                keylist.add(key);
                valuelist.add(value);
            }
        }

        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < keylist.size(); i++) {
            try
            {
                // A repeated key overwrites the earlier value, so the last occurrence wins.
                jsonObject.put(keylist.get(i), valuelist.get(i));
            }
            catch (Exception e) {}
        }

        return jsonObject;
    }

    /**
     * Keys under which the parsed replies store each property; they equal the property names in
     * the Mstar get URLs.
     */
    public static String g_key_FWVersion = "Camera.Menu.FWversion"; //Get fw version
    public static String g_key_FreeStorage = "Camera.Menu.SDFreeSpace"; //Get SD card free space
    public static String g_key_record_state = "Camera.Preview.MJPEG.status.record";  //Get record state
    public static String g_key_play_url = "Camera.Preview.RTSP.av"; // Get playback URL
    public static String g_key_work_mode = "Camera.Preview.MJPEG.status.mode"; // Get current work state

    public static String g_key_gsensor = "Camera.Menu.GSensor"; //Get gsensor state;


    public static String g_key_cycle_record = "Camera.Menu.LoopingVideo"; // Get set _ value of circular recording

    public static String g_key_movie_size = "Camera.Menu.VideoRes"; // Get video size

    public static String g_key_photo_size = "Camera.Menu.ImageRes"; // Get picture size

    public static String g_key_pipe_state = "Camera.Preview.Source.1.Camid"; // Get front camera state
    //value 0:Front camera 1:Rear camera

    public static String g_key_result = "result";




    /**
     * Returns false only when the reply carries a result value other than "ok"; when it has no
     * result entry, getString throws JSONException instead.
     */
    public static boolean mstarDeleteFile(String path) throws JSONException {
        String info = submitGetData(MstarDeleteFileUrl(path));
        JSONObject jsonObject = mstarConvertValue2Json(info);

        if(jsonObject.getString(g_key_result).equals("ok"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /*
     * 功    能：判断指定的URL是否可以正常请求
     * 参    数：@url：URL地址
     * 返    回：true：可用; false: 不可以
     */
    public static boolean isAccessOKForUrl(String url) {
        // True only when the body contains "<Function>"; the HTTP status is ignored. Any failure,
        // including the 500 ms connect timeout or an invalid URL rejected by the builder, is
        // printed and gives false.
        String reply = null;

        Log.i("HttpUtils", "access url: " + url);
        try {
            Request request = new Request.Builder().url(url).build();
            Log.d("HttpUtils", "will send request to url " + request.url());
            // A new client is built for every call, and only its connect timeout is shortened, so
            // a slow reply still waits for the library's default read timeout.
            Response response = new OkHttpClient().newBuilder().connectTimeout(500, TimeUnit.MILLISECONDS).build()
                    .newCall(request).execute();
            reply = response.body().string();

            Log.d("HttpUtils", "result: " + reply);

            if (reply != null &&  reply.contains("<Function>")) {
                //访问正常
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("HttpUtils", "nvt info json: " + reply);
        return false;
    }
} // end class
