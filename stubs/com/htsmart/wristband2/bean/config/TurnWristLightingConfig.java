/*
 * Stand-in for the HTSmart wristband SDK v2 (com.htsmart.wristband2, vendor AAR not served):
 * lighting the screen on a turn of the wrist (window in minutes of the day).
 */
package com.htsmart.wristband2.bean.config;

public class TurnWristLightingConfig extends WindowConfig {
}
