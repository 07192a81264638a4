package com.dorlebex.hitfitpro.main.sidepage.personalizedial.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One group of the server's hot watch-face list (stored as a List of these under the preference
 * "WATCH_FACE_HOT_LIST"): its name and its kinds (the banners).
 */
public class DialGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private ArrayList<DialItem> bannerEntityList = new ArrayList<>();

    public DialGroup() {
    }

    public DialGroup(String name, ArrayList<DialItem> bannerEntityList) {
        this.name = name;
        this.bannerEntityList = bannerEntityList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<DialItem> getBannerEntityList() {
        return bannerEntityList;
    }

    public void setBannerEntityList(ArrayList<DialItem> bannerEntityList) {
        this.bannerEntityList = bannerEntityList;
    }
}
