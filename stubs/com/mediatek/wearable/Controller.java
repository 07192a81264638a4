/*
 * Stand-in for the MediaTek wearable SDK (com.mediatek.wearable.Controller): one command channel
 * to the watch. send() hands a frame to the link kept by WearableManager (no radio: the frame
 * goes to the band side that a run attaches with WearableManager.setBand), and frames coming
 * from the band whose first word is one of this controller's receiver tags reach onReceive().
 */
package com.mediatek.wearable;

import java.util.HashSet;

public class Controller {
    private final String tag;
    private final HashSet<String> receiverTags = new HashSet<String>();

    public Controller(String tag, int cmdType) {
        this.tag = tag;
        receiverTags.add(tag);
    }

    public String getControllerTag() {
        return tag;
    }

    public HashSet<String> getReceiverTags() {
        return receiverTags;
    }

    public void setReceiverTags(HashSet<String> tags) {
        receiverTags.clear();
        receiverTags.addAll(tags);
    }

    /**
     * Sends cmd (the frame header) followed by data over the link. Nothing is sent while no
     * watch is connected.
     */
    public void send(String cmd, byte[] data, boolean response, boolean progress, int priority) {
        WearableManager.getInstance().transmit(this, cmd, data);
    }

    /** A whole frame from the band, header included. */
    public void onReceive(byte[] data) {
    }

    public void onConnectionStateChange(int state) {
    }
}
