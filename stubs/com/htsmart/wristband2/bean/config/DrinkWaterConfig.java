/*
 * Stand-in for the HTSmart wristband SDK v2 (com.htsmart.wristband2, vendor AAR not served):
 * the band's drink-water reminder (window in minutes of the day, interval in minutes).
 */
package com.htsmart.wristband2.bean.config;

public class DrinkWaterConfig extends WindowConfig {
    private int interval;

    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    protected String moreFields() {
        return ", interval=" + interval;
    }
}
