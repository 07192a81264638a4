package com.dorlebex.hitfitpro.main.sidepage.dialog;

/**
 * Posted when the user's portrait file changes; path is the new image file.
 */
public class UserPortraitEvent {
    private String path;

    public UserPortraitEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
