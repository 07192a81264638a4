package com.dorlebex.hitfitpro.share;

/**
 * Result of a Google Fit upload: true when the sport was stored in Google Fit.
 */
public interface GoogleFitCallback {
    void onResult(boolean googleFitOk);
}
