/*
 * The push SDK drives this callback: tokens, delivered and unread messages, notification display
 * and clicks, account bind results and tag results each arrive through a method.
 */
package com.yy.pushsvc;

import android.content.Context;

import java.util.Map;

import org.json.JSONArray;

/**
 * The app's receiver of everything YYPushMsgDispacher dispatches.
 */
public interface IMsgArriveCallback {
    void onTokenReceived(String tokenType, byte[] token, boolean needEncrypt, Context context);

    /**
     * PushManager takes the id from data's pushid entry and allows payload and data to be null.
     */
    void onPushMessageReceived(long msgID, byte[] payload, String channelType, Context context, Map<String, String> data);

    void onAppBindRes(int resCode, String account, Context context);

    void onAppUnbindRes(int resCode, String account, Context context);

    void onNotificationArrived(long msgID, byte[] payload, String channelType, Context context);

    void onNotificationClicked(long msgID, byte[] payload, String channelType, Context context);

    void onSetTagRes(int resCode, Context context);

    void onDelTagRes(int resCode, Context context);

    void onPushUnreadMsgReceived(Context context, String channelType, JSONArray unreadMsgData);

    void onPushMsgIntercept(long msgID, byte[] payload, String channelType, Context context);
}
