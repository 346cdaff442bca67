// Stand-in for Google Cast for the support library (not served by any registry): a text, audio or video track of a MediaInfo.
package com.google.android.gms.cast;

import org.json.JSONObject;

public class MediaTrack {

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;

    private final long id;
    private final int type;
    private String name;
    private String language;
    private String contentType;
    private String contentId;
    private JSONObject customData;

    private MediaTrack(long id, int type) {
        this.id = id;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentId() {
        return contentId;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    /**
     * Unlike the Cast library, this builder has no setSubtype, so a text track carries no subtitle
     * or caption subtype.
     */
    public static class Builder {

        private final MediaTrack track;

        public Builder(long id, int type) {
            track = new MediaTrack(id, type);
        }

        public Builder setName(String name) {
            track.name = name;
            return this;
        }

        public Builder setLanguage(String language) {
            track.language = language;
            return this;
        }

        public Builder setContentType(String contentType) {
            track.contentType = contentType;
            return this;
        }

        public Builder setContentId(String contentId) {
            track.contentId = contentId;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            track.customData = customData;
            return this;
        }

        public MediaTrack build() {
            return track;
        }
    }
}
