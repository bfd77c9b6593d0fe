/*
 * Plain holder for one release record read from Firestore. Its constants name the collection and
 * field keys that UpdateHelper reads, and its setters are filled in by UpdateHelper; UpdateDialog
 * then reads the change log from it.
 */
package com.seltaLix.stdachievements.UpdateManager;

import java.util.Date;

public class VersionDetails {
    /**
     * Firestore collection and field names; they must match the stored version documents exactly.
     */
    public static final String VERSION_KEY_COLLECTION = "app_version";
    public static final String VERSION_KEY_VERSION_CODE = "version_code";
    public static final String VERSION_KEY_VERSION_NAME = "version";
    public static final String VERSION_KEY_CHANGELOG = "change_log";
    public static final String VERSION_KEY_RELEASED_DATE = "released_date";
    public static final String VERSION_KEY_VERSION_IS_PLAYSTORE_UPDATE = "is_playstore_update";
    private String versionName;
    private String versionReleasedDate;
    private String versionChangeLog;
    /**
     * Kept as a long to hold Firestore's integer value; UpdateHelper compares it against the
     * installed int version code.
     */
    private long versionCode;
    private String versionUrl;
    private boolean isPlaystoreUpdate;

    public void setPlaystoreUpdate(boolean playstoreUpdate) {
        isPlaystoreUpdate = playstoreUpdate;
    }
    public boolean isPlaystoreUpdate() {
        return isPlaystoreUpdate;
    }


    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }
    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
    public String getVersionName() {
        return versionName;
    }

    /**
     * The date is kept only as Date.toString() text, whose form depends on the device's default
     * time zone; a null date throws here.
     */
    public void setVersionReleasedDate(Date releasedDate) {
        this.versionReleasedDate = releasedDate.toString();
    }
    public String getVersionReleasedDate() {
        return versionReleasedDate;
    }

    public void setVersionChangeLog(String changeLog) {
        this.versionChangeLog = changeLog;
    }
    public String getVersionChangeLog() {
        return versionChangeLog;
    }

    public String getVersionUrl() {
        return versionUrl;
    }
    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }
}
