package com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang;

import java.io.Serializable;

/**
 * One watch face of the server's catalogue: its preview picture, the dial file (bin) to push and
 * that file's MD5. The field names are the catalogue's JSON keys.
 */
public class DialEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String pic_url;
    private String bin_url;
    private String bin_md5;

    public DialEntity() {
    }

    public DialEntity(String id, String name, String pic_url, String bin_url, String bin_md5) {
        this.id = id;
        this.name = name;
        this.pic_url = pic_url;
        this.bin_url = bin_url;
        this.bin_md5 = bin_md5;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getBin_url() {
        return bin_url;
    }

    public String getBin_md5() {
        return bin_md5;
    }

    @Override
    public String toString() {
        return "DialEntity{id=" + id + ", name=" + name + ", pic_url=" + pic_url + ", bin_url=" + bin_url
                + ", bin_md5=" + bin_md5 + "}";
    }
}
