package com.yy.pushsvc.util;

import com.yy.pushsvc.simplify.AppPushInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs to the push SDK's servers. Without useDomain the URL's host is replaced by AppPushInfo's test
 * host. A request that fails to connect comes back with status -1.
 */
public class PushHttpUtil {
    private static final int TIMEOUT_MS = 10000;

    public static class PushHttpResp {
        public int statusCode;
        public String result;

        public PushHttpResp(int statusCode, String result) {
            this.statusCode = statusCode;
            this.result = result;
        }

        @Override
        public String toString() {
            return "PushHttpResp{statusCode=" + statusCode + "}";
        }
    }

    public static PushHttpResp postHttp(String urlStr, String body, boolean useDomain) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            if (!useDomain) {
                url = new URL(url.getProtocol() + "://" + AppPushInfo.getPushTestEnvIp() + url.getFile());
            }
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String result = in == null ? "" : StringUtil.inStream2String(in);
            if (in != null) {
                in.close();
            }
            return new PushHttpResp(code, result);
        } catch (Exception e) {
            PushLog.inst().log("PushHttpUtil.postHttp " + urlStr + " failed: " + e);
            return new PushHttpResp(-1, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
