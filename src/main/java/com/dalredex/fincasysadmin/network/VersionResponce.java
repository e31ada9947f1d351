/*
 * Holds a status, a version name and a back banner, read only through getters; nothing in the
 * class sets them.
 */
package com.dalredex.fincasysadmin.network;

public class VersionResponce {
    private String status;
    private String version_name;
    private String back_banner;

    public String getStatus() {
        return status;
    }

    public String getVersion_name() {
        return version_name;
    }

    public String getBack_banner() {
        return back_banner;
    }
}
