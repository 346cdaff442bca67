// Stand-in for Youbora lib6 (not served by any registry): the analytics options, kept in a Bundle.
package com.npaw.youbora.lib6.plugin;

import android.os.Bundle;

public class Options {

    private static final String ACCOUNT_CODE = "accountCode";
    private static final String USERNAME = "username";
    private static final String OFFLINE = "offline";
    private static final String CONTENT_IS_LIVE = "content.isLive";
    private static final String CONTENT_TITLE = "content.title";
    private static final String CONTENT_RESOURCE = "content.resource";
    private static final String CONTENT_DURATION = "content.duration";
    private static final String CONTENT_METADATA = "content.metadata";
    private static final String EXTRAPARAM_1 = "extraparam.1";

    private final Bundle values;

    public Options() {
        this(null);
    }

    public Options(Bundle bundle) {
        values = bundle != null ? new Bundle(bundle) : new Bundle();
    }

    public Bundle toBundle() {
        return new Bundle(values);
    }

    /**
     * Package-private in this stub, so code outside this package cannot read the account code,
     * unlike Youbora's public getter.
     */
    String getAccountCode() {
        return values.getString(ACCOUNT_CODE);
    }

    public void setAccountCode(String accountCode) {
        values.putString(ACCOUNT_CODE, accountCode);
    }

    public void setUsername(String username) {
        values.putString(USERNAME, username);
    }

    public boolean isOffline() {
        return values.getBoolean(OFFLINE);
    }

    public void setOffline(boolean offline) {
        values.putBoolean(OFFLINE, offline);
    }

    public void setContentIsLive(Boolean live) {
        values.putSerializable(CONTENT_IS_LIVE, live);
    }

    public void setContentTitle(String title) {
        values.putString(CONTENT_TITLE, title);
    }

    public String getContentResource() {
        return values.getString(CONTENT_RESOURCE);
    }

    public void setContentResource(String resource) {
        values.putString(CONTENT_RESOURCE, resource);
    }

    public Double getContentDuration() {
        return (Double) values.getSerializable(CONTENT_DURATION);
    }

    public void setContentDuration(Double duration) {
        values.putSerializable(CONTENT_DURATION, duration);
    }

    /** Never null: an empty Bundle when none was set. */
    public Bundle getContentMetadata() {
        Bundle metadata = values.getBundle(CONTENT_METADATA);
        return metadata != null ? metadata : new Bundle();
    }

    public void setContentMetadata(Bundle metadata) {
        values.putBundle(CONTENT_METADATA, metadata);
    }

    public void setExtraparam1(String value) {
        values.putString(EXTRAPARAM_1, value);
    }
}
