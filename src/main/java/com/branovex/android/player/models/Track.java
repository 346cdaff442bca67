package com.branovex.android.player.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.player.DashDescriptor;
import com.branovex.utils.LanguageUtils;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.Util;

import java.util.Collections;
import java.util.List;

/**
 * Base of the track models. The original group and track indices locate the track in the
 * TrackGroupArray it was built from, -1 when it does not come from one.
 */
public abstract class Track {

    private int originalGroupIndex = -1;
    private int originalTrackIndex = -1;
    @Nullable
    private final Format format;
    @Nullable
    private String id;
    @Nullable
    private String name;
    @Nullable
    private String language;
    @Nullable
    private String mimeType;
    @NonNull
    private List<DashDescriptor> descriptors = Collections.emptyList();

    Track(@Nullable Format format) {
        this.format = format;
        if (format != null) {
            id = format.id;
            language = format.language;
            mimeType = format.sampleMimeType != null ? format.sampleMimeType : format.containerMimeType;
        }
    }

    @Nullable
    public Format getFormat() {
        return format;
    }

    public int getOriginalGroupIndex() {
        return originalGroupIndex;
    }

    public void setOriginalGroupIndex(int originalGroupIndex) {
        this.originalGroupIndex = originalGroupIndex;
    }

    public int getOriginalTrackIndex() {
        return originalTrackIndex;
    }

    public void setOriginalTrackIndex(int originalTrackIndex) {
        this.originalTrackIndex = originalTrackIndex;
    }

    @Nullable
    public String getId() {
        return id;
    }

    public void setId(@Nullable String id) {
        this.id = id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public String getLanguage() {
        return language;
    }

    public void setLanguage(@Nullable String language) {
        this.language = language;
    }

    @Nullable
    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(@Nullable String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * The text to show for the track: its name, else the display name of its language, else its
     * id. For example a track with language "de" and no name gives "Deutsch" on a German device.
     */
    @Nullable
    public String getLabel() {
        if (name != null && !name.isEmpty()) {
            return name;
        }
        if (language != null && !language.isEmpty() && !"und".equals(language)) {
            return LanguageUtils.fromString(language).getDisplayLanguage();
        }
        return id;
    }

    /**
     * The label, so that a list of tracks (an ArrayAdapter) shows what the SDK's dialogs show.
     */
    @Override
    public String toString() {
        return getLabel();
    }

    /**
     * The DASH descriptors of the track's adaptation set.
     */
    @NonNull
    public List<DashDescriptor> getDescriptors() {
        return descriptors;
    }

    public void setDescriptors(@NonNull List<DashDescriptor> descriptors) {
        this.descriptors = descriptors;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Track that = (Track) o;
        return originalGroupIndex == that.originalGroupIndex
                && originalTrackIndex == that.originalTrackIndex
                && Util.areEqual(id, that.id) && Util.areEqual(name, that.name)
                && Util.areEqual(language, that.language) && Util.areEqual(mimeType, that.mimeType);
    }

    @Override
    public int hashCode() {
        int result = 31 * originalGroupIndex + originalTrackIndex;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return 31 * result + (language != null ? language.hashCode() : 0);
    }
}
