/*
 * Stand-in for the MediaTek LE profiles (proximity / find-me): told when the link status changes.
 */
package com.mediatek.leprofiles;

public interface PxpFmStatusChangeListener {
    void onStatusChange();
}
