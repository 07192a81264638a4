package com.dorlebex.hitfitpro.common.event;

import java.io.Serializable;

/**
 * A marquee (bubble) message for the home screen. It is also stored in preferences as an object,
 * so it stays serializable. Type -1 marks "sport sync finished", type 2 a sport message whose link
 * is the sport id.
 */
public class BubbleEvent implements Serializable {

    static final long serialVersionUID = 1L;

    private String msg;
    private int type;
    private int gpsSportType;
    private String link;

    public BubbleEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGpsSportType() {
        return gpsSportType;
    }

    public void setGpsSportType(int gpsSportType) {
        this.gpsSportType = gpsSportType;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
