/*
 * Stand-in for the MediaTek wearable SDK's NotificationData: one phone notification as the watch
 * shows it. Two entries are equal when package, tag and message id match (the same posted
 * notification).
 */
package com.mediatek.ctrl.notification;

import java.io.Serializable;
import java.util.Arrays;

public class NotificationData implements Serializable {
    private static final long serialVersionUID = 1L;

    private int msgId;
    private String packageName;
    private String tag;
    private String appID;
    private String[] textList;

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String[] getTextList() {
        return textList;
    }

    public void setTextList(String[] textList) {
        this.textList = textList;
    }

    /** Nothing reads the time, so it is not kept. */
    public void setWhen(long when) {
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NotificationData)) {
            return false;
        }
        NotificationData other = (NotificationData) o;
        return msgId == other.msgId && eq(packageName, other.packageName) && eq(tag, other.tag);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return msgId * 31 + (packageName == null ? 0 : packageName.hashCode());
    }

    @Override
    public String toString() {
        return "NotificationData{msgId=" + msgId + ", package=" + packageName + ", appID=" + appID
                + ", text=" + Arrays.toString(textList) + "}";
    }
}
