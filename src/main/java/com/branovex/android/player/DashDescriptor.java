package com.branovex.android.player;

import android.support.annotation.Nullable;

/**
 * A DASH descriptor of a track's adaptation set. Types: 0 role, 1 essential property,
 * 2 supplemental property, 3 accessibility, 4 viewpoint, 5 rating, 6 inband event stream.
 */
public class DashDescriptor {

    public final int type;
    @Nullable
    public final String schemeIdUri;
    @Nullable
    public final String value;
    @Nullable
    public final String id;

    public DashDescriptor(int type, @Nullable String schemeIdUri, @Nullable String value, @Nullable String id) {
        this.type = type;
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.id = id;
    }
}
