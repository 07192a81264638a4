package com.dorlebex.hitfitpro.common.event;

/**
 * Asks the sport screens to reload their data.
 */
public class RefreshEvent {

    private boolean refresh;

    public RefreshEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }
}
