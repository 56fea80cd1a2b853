/*
 * Request data holding a version name and a device type that defaults to android.
 */
package com.sylario.tutuenglish.data.mine;

public class VersionUpdateReq {
    public VersionUpdateReq(String versionName) {
        this.versionName = versionName;
    }

    private String versionName;
    /**
     * Field initializers run before the constructor body, so every new instance starts with
     * android here until setDeviceType changes it.
     */
    private String deviceType = "android";

    public String getDeviceType() { return deviceType; }

    public String getVersionName() { return versionName; }

    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }

    public void setVersionName(String versionName) { this.versionName = versionName; }
}
