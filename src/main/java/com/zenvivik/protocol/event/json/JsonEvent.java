/*
 * Carries one JSON text together with the package id it travels under; JsonEventProto splits this
 * text into 20-byte packages and rebuilds it, so the id and text here are what a transfer starts
 * and ends with.
 */
package com.zenvivik.protocol.event.json;

import com.zenvivik.protocol.base.BaseEvent;

public class JsonEvent extends BaseEvent {
    private int packageId;
    private String json;

    public JsonEvent(int packageId, String json) {
        this.packageId = packageId;
        this.json = json;
    }

    public int getPackageId() {
        return packageId;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return "JsonEvent{" +
                "packageId=" + packageId +
                ", json='" + json + '\'' +
                '}';
    }
}
