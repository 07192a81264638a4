/*
 * Stand-in for the HTSmart wristband SDK v2 (com.htsmart.wristband2, vendor AAR not served):
 * the band's automatic health measuring window (minutes of the day).
 */
package com.htsmart.wristband2.bean.config;

public class HealthyConfig extends WindowConfig {
}
