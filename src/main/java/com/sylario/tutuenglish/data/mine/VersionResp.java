/*
 * Response data for a version check: version name, APK download URL, a forceUpdate flag and an
 * update description, with a toString that prints all four.
 */
package com.sylario.tutuenglish.data.mine;

public class VersionResp {

    private String versionName;
    private String apkUrl;
    /**
     * Primitive int, so 0 when absent from the data.
     */
    private int    forceUpdate;
    private String updateDescribe;

    public String getApkUrl() { return apkUrl; }

    public int getForceUpdate() { return forceUpdate; }

    public String getUpdateDescribe() { return updateDescribe; }

    public String getVersionName() { return versionName; }

    public void setApkUrl(String apkUrl) { this.apkUrl = apkUrl; }

    public void setForceUpdate(int forceUpdate) { this.forceUpdate = forceUpdate; }

    public void setUpdateDescribe(String updateDescribe) { this.updateDescribe = updateDescribe; }

    public void setVersionName(String versionName) { this.versionName = versionName; }

    @Override
    public String toString() {
        // Null strings print as null inside quotes, e.g. apkUrl='null'.
        return "VersionResp{" +
                "versionName='" + versionName + '\'' +
                ", apkUrl='" + apkUrl + '\'' +
                ", forceUpdate=" + forceUpdate +
                ", updateDescribe='" + updateDescribe + '\'' +
                '}';
    }
}
