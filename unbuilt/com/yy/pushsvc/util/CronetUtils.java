/*
 * Fetches pending push messages over HTTP or HTTPS with a Cronet engine set up for HTTP/2 and
 * QUIC, from a test or production host chosen once when the singleton is first created. init must
 * run before getOutlineMsg, since it builds the engine and stores the context that status
 * reporting reads. Each fetch builds the pullMsg URL, reports Request and then Success, Failed or
 * Exception through PushReporter, and hands the body or error to a Callback. The connection and
 * stream are held in fields and closed in the finally block.
 */
package com.yy.pushsvc.util;

import android.content.Context;
import android.util.Log;

import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.simplify.AppPushInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.urlconnection.CronetHttpURLConnection;
import org.json.JSONObject;

/**
 * Cronet HTTPS
 * Quic Hit
 * Http2
 */
public class CronetUtils {
    private static final String TAG = "CronetUtils";

    private ExperimentalCronetEngine mCronetEngine;
    private Context mContext;
    private CronetHttpURLConnection mCronetHttpUrlConnection;
    private InputStream ins;
    private static String HOSTNAME_TEST = "push-link-test.example";
    private static String HOSTNAME_PRODUCT = "push-link.example";
    private final String hostName;

    /**
     * Created by the first getsInstance call, so the test flag passed to later calls has no
     * effect.
     */
    private static CronetUtils sInstance;

    private CronetUtils(boolean test) {
        hostName = test ? HOSTNAME_TEST : HOSTNAME_PRODUCT;
    }

    public synchronized static CronetUtils getsInstance(boolean test) {
        if (sInstance == null) {
            sInstance = new CronetUtils(test);
        }
        return sInstance;
    }

    /**
     * The engine is built only on the first call; later calls just replace the stored context.
     */
    public synchronized void init(Context context) {
        this.mContext = context;
        if (mCronetEngine == null) {
            final ExperimentalCronetEngine.Builder myBuilder = new ExperimentalCronetEngine.Builder(context);
            // Store 100K of HTTP response data in memory.
            myBuilder.enableHttpCache(1,
                    100 * 1024).enableHttp2(true).enableQuic(true);
            // Hints that the host serves QUIC on port 80, so the first request can try QUIC
            // without first discovering support.
            myBuilder.addQuicHint(hostName, 80, 80);
            JSONObject quicParms = null, experimentOptions = null;
            try {
                // These options sit under the "QUIC" key of the experimental options and restrict
                // QUIC to hostName through host_whitelist.
                quicParms = new JSONObject()
                        .put("connection_options", "PACE,IW10,FOO,DEADBEEF")
                        .put("host_whitelist", hostName)
                        .put("max_server_configs_stored_in_properties", 2)
                        .put("delay_tcp_race", true)
                        .put("max_number_of_lossy_connections", 10)
                        .put("packet_loss_threshold", 0.5)
                        .put("idle_connection_timeout_seconds", 300)
                        .put("close_sessions_on_ip_change", false)
                        .put("migrate_sessions_on_network_change", false)
                        .put("migrate_sessions_early", false)
                        .put("race_cert_verification", true);
                experimentOptions = new JSONObject().put("QUIC", quicParms);
            } catch (Throwable e) {
                PushLog.inst().log("quicParams exception:" + Log.getStackTraceString(e));
            }
            myBuilder.setExperimentalOptions(experimentOptions.toString());
            mCronetEngine = myBuilder.build();
        }
    }

    public void getOutlineMsg(boolean isHttps, String params, Callback callback) throws IOException {
        try {
            // A null callback is swapped for a no-op one, so every later path can call it without
            // checks.
            if (callback == null) callback = new Callback() {
                @Override
                public void onSuccess(int code, String result) {

                }

                @Override
                public void onFailed(int code, String result) {

                }
            };
            String[] type = {"http", "https"};
            String requestUrl = new StringBuffer(isHttps?type[1] : type[0])
                    .append("://").append(hostName).append("/push/pullMsg?").append(params).toString();
            PushLog.inst().log("getOutlineMsg url:" + requestUrl);
            reportFetchStatusToHiido("Request");
            mCronetHttpUrlConnection = new CronetHttpURLConnection(new URL(requestUrl), mCronetEngine);
            mCronetHttpUrlConnection.setConnectTimeout(5000);
            mCronetHttpUrlConnection.setRequestProperty("Content-Type", "application/json");
            mCronetHttpUrlConnection.addRequestProperty("Connection", "Keep-Alive");
            mCronetHttpUrlConnection.setRequestProperty("User-Agent", "HttpUrlConnection/Android");
            mCronetHttpUrlConnection.connect();
            int code = mCronetHttpUrlConnection.getResponseCode();
            // Any status other than 200 counts as failure, and the status and response message go
            // to onFailed.
            if (code != HttpURLConnection.HTTP_OK) {
                PushLog.inst().log("getOutlineMsg onRequest Failed");
                reportFetchStatusToHiido("Failed");
                callback.onFailed(code, mCronetHttpUrlConnection.getResponseMessage());
            } else {
                PushLog.inst().log("getOutlineMsg onRequest Success");
                reportFetchStatusToHiido("Success");
                ins = mCronetHttpUrlConnection.getInputStream();
                callback.onSuccess(code, StringUtil.inStream2String(ins));
            }

        } catch (Throwable e) {
            PushLog.inst().log("getOutlineMsg exception!" + Log.getStackTraceString(e));
            reportFetchStatusToHiido("Exception");
            callback.onFailed(-1, e.toString());
        } finally {
            // Closing the stream can throw IOException, which is why the method declares it.
            if (ins != null) ins.close();
            if (mCronetHttpUrlConnection != null) mCronetHttpUrlConnection.disconnect();
        }
    }

    private void reportFetchStatusToHiido(final String status) {
        try {
            // Appending "" turns the key into a string whatever its type.
            String uid = AppPushInfo.getYYKey(mContext) + "";
            // An anonymous HashMap subclass filled in its initializer, carrying the status under
            // "FetchOutlineMsgStatus".
            HashMap<String, String> hashMap = new HashMap<String, String>() {{
                put("FetchOutlineMsgStatus", status);
            }};
            PushReporter.getInstance().reportFetchOutlieMsgEventToHiido("fetchOutlineMsgStatus", uid, hashMap);
        } catch (Throwable t) {
            PushLog.inst().log("CronetUtils.reportFetchStatusToHiido " + status + " " + Log.getStackTraceString(t));
        }
    }

    /**
     * code is the HTTP status, or -1 when the request threw.
     */
    public interface Callback {
        void onSuccess(int code, String result);

        void onFailed(int code, String result);
    }
}
