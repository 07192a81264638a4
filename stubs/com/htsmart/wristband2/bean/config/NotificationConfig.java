/*
 * Stand-in for the HTSmart wristband SDK v2 (com.htsmart.wristband2, vendor AAR not served): a set
 * of numbered on/off flags of the band (NotificationConfig).
 */
package com.htsmart.wristband2.bean.config;

public class NotificationConfig extends FlagsConfig {
}
