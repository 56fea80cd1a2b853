/*
 * Request data holding an app type and a version string, each null until its setter is called.
 */
package com.sylario.tutuenglish.data.mine;

public class VersionReq {

    private Integer appType;
    private String  version;

    public Integer getAppType() { return appType; }

    public String getVersion() { return version; }

    public void setAppType(Integer appType) { this.appType = appType; }

    public void setVersion(String version) { this.version = version; }
}
