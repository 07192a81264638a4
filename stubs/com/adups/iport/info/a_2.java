/*
 * Stand-in for the Adups FOTA SDK (com.adups.iport, an obfuscated vendor jar that is not served;
 * its class and member names are the obfuscated ones the app calls): the device parameters reported to the update server (mid, version, oem, model, token,
 * platform, device type).
 */
package com.adups.iport.info;

public class a_2 {
    private static final a_2 instance = new a_2();
    private String mid;
    private String version;
    private String oem;
    private String model;
    private String token;
    private String platform;
    private String deviceType;

    public static a_2 a() {
        return instance;
    }

    public void a(String mid) {
        this.mid = mid;
    }

    public void a(String mid, String version, String oem, String model, String token, String platform, String deviceType) {
        this.mid = mid;
        this.version = version;
        this.oem = oem;
        this.model = model;
        this.token = token;
        this.platform = platform;
        this.deviceType = deviceType;
    }

    @Override
    public String toString() {
        return "MobileParamsInfo{mid=" + mid + ", version=" + version + ", oem=" + oem + ", model=" + model
                + ", platform=" + platform + ", deviceType=" + deviceType + "}";
    }
}
