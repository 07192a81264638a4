package com.dorlebex.hitfitpro.main.sidepage.personalizedial.bean;

import com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang.DialEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One kind (banner) of a hot-list group: its name, banner picture and the dials of that kind
 * (handed to the dial screens as the extra "WATCH_FACE_KIND").
 */
public class DialItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String pic_url;
    private ArrayList<DialEntity> watchList = new ArrayList<>();

    public DialItem() {
    }

    public DialItem(String name, String pic_url, ArrayList<DialEntity> watchList) {
        this.name = name;
        this.pic_url = pic_url;
        this.watchList = watchList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public ArrayList<DialEntity> getWatchList() {
        return watchList;
    }

    public void setWatchList(ArrayList<DialEntity> watchList) {
        this.watchList = watchList;
    }
}
