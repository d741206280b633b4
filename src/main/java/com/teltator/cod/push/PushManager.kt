/*
 * Turns push messages, both live ones and the unread backlog, into NotifyInfo events on RxBus, and
 * logs every other push callback. Both message entry points pass through post, which parses the
 * payload, picks an id and marks whether the message came through another channel.
 */
package com.teltator.cod.push

import android.content.Context
import com.teltator.cod.basesdk.rxbus.RxBus
import com.teltator.cod.basesdk.utils.LogUtil
import com.yy.pushsvc.IMsgArriveCallback
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's push callback: each received message becomes a NotifyInfo posted on RxBus.
 * A JSON payload fills title, content, link, icon, url and type; any other payload is the content.
 */
class PushManager : IMsgArriveCallback {

    override fun onPushMessageReceived(msgID: Long, payload: ByteArray?, channelType: String?, context: Context?, data: Map<String, String>?) {
        // Kotlin's String(ByteArray) decodes as UTF-8; the pushid entry of data, when present,
        // becomes the id.
        post(msgID, payload?.let { String(it) }, channelType, data?.get("pushid"))
    }

    override fun onPushUnreadMsgReceived(context: Context?, channelType: String?, unreadMsgData: JSONArray?) {
        // A null backlog posts nothing, and entries that are not JSON objects are skipped.
        if (unreadMsgData == null) return
        for (i in 0 until unreadMsgData.length()) {
            val msg = unreadMsgData.optJSONObject(i) ?: continue
            // A missing payload gives "", which post turns into an empty content; a missing msgid
            // gives 0.
            post(msg.optLong("msgid"), msg.optString("payload"), channelType, msg.optString("pushid", null))
        }
    }

    private fun post(msgID: Long, payload: String?, channelType: String?, pushId: String?) {
        val info = NotifyInfo()
        // A null, empty or non-object payload makes JSONObject throw, so json is null and the raw
        // text becomes the content, e.g. "hello" gives content "hello".
        val json = try {
            JSONObject(payload ?: "")
        } catch (e: Exception) {
            null
        }
        if (json == null) {
            info.content = payload ?: ""
        } else {
            // A missing title or content keeps what NotifyInfo already holds.
            info.title = json.optString("title", info.title)
            info.content = json.optString("content", info.content)
            // A missing link, icon or url gives null.
            info.link = json.optString("link", null)
            info.icon = json.optString("icon", null)
            info.url = json.optString("url", null)
            // A missing or non-numeric type gives 0.
            info.type = json.optInt("type")
        }
        // Without a pushid the message id's decimal text is used, e.g. 42 gives "42".
        info.pushId = pushId ?: msgID.toString()
        // Only a non-null channel other than "yypush" counts as third-party, so a null channel
        // does not.
        info.pushFromThird = channelType != null && channelType != "yypush"
        LogUtil.info(TAG, "push message from $channelType: $info")
        // Reaches RxBus subscribers of NotifyInfo.
        RxBus.getInstance().post(info)
    }

    override fun onTokenReceived(tokenType: String?, token: ByteArray?, needEncrypt: Boolean, context: Context?) {
        // Only the token type is logged, not the token bytes.
        LogUtil.info(TAG, "token of $tokenType received")
    }

    override fun onAppBindRes(resCode: Int, account: String?, context: Context?) {
        LogUtil.info(TAG, "bind $account: $resCode")
    }

    override fun onAppUnbindRes(resCode: Int, account: String?, context: Context?) {
        LogUtil.info(TAG, "unbind $account: $resCode")
    }

    override fun onNotificationArrived(msgID: Long, payload: ByteArray?, channelType: String?, context: Context?) {
        LogUtil.info(TAG, "notification $msgID arrived")
    }

    override fun onNotificationClicked(msgID: Long, payload: ByteArray?, channelType: String?, context: Context?) {
        LogUtil.info(TAG, "notification $msgID clicked")
    }

    override fun onSetTagRes(resCode: Int, context: Context?) {
        LogUtil.info(TAG, "set tag: $resCode")
    }

    override fun onDelTagRes(resCode: Int, context: Context?) {
        LogUtil.info(TAG, "del tag: $resCode")
    }

    override fun onPushMsgIntercept(msgID: Long, payload: ByteArray?, channelType: String?, context: Context?) {
        LogUtil.info(TAG, "message $msgID shown by the push SDK")
    }

    companion object {
        private const val TAG = "PushManager"
    }
}
