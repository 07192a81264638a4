/*
 * Stand-in for the HTSmart wristband SDK v2 (com.htsmart.wristband2, vendor AAR not served):
 * the band's sedentary reminder (window in minutes of the day).
 */
package com.htsmart.wristband2.bean.config;

public class SedentaryConfig extends WindowConfig {
    private boolean notDisturbEnable;

    public void setNotDisturbEnable(boolean notDisturbEnable) {
        this.notDisturbEnable = notDisturbEnable;
    }

    @Override
    protected String moreFields() {
        return ", notDisturbEnable=" + notDisturbEnable;
    }
}
