/*
 * Serializable holder for the content of a received push message, marked with EventMarker. It
 * carries a nested Report, and both classes have toString methods that read out their fields.
 */
package com.teltator.cod.push;

import java.io.Serializable;

import annotation.EventMarker;

/**
 * 消息推送后的消息内容
 */
@EventMarker
public class NotifyInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable as long as the field
     * set stays compatible.
     */
    private static final long serialVersionUID = -4841596281548157467L;
    /**
     * Only title and content have defaults; every other reference field starts as null.
     */
    public String title = "FlashDog";// 默认标题
    public String content = "";// 默认内容
    public String link;// 链接
    public String pushId;// 推送ID
    public String icon;// 图标
    public int type;// 推送类型
    public int notificationId; // 通知ID
    public boolean pushFromThird;
    public Report report;
    public String url;

    @EventMarker
    public static class Report implements Serializable {
        public int pushType;//推送类型
        public String bizReport;
        @Override
        public String toString() {
            // Null fields are printed as the text "null", and the outer toString embeds this
            // output for its report field.
            return "Report{" +
                    "pushType=" + pushType +
                    ", bizReport='" + bizReport + '\'' +
                    '}';
        }
    }
    @Override
    public String toString() {
        return "NotifyInfo{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", link='" + link + '\'' +
                ", pushId='" + pushId + '\'' +
                ", icon='" + icon + '\'' +
                ", type=" + type +
                ", pushFromThird=" + pushFromThird +
                ", report=" + report +
                ", url=" + url +
                '}';
    }
}
