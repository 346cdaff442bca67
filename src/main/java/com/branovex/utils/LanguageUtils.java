package com.branovex.utils;

import android.support.annotation.NonNull;

import java.util.Locale;

public class LanguageUtils {

    private LanguageUtils() {
    }

    /**
     * Builds a Locale from a language tag such as "en", "pt-BR" or "pt_BR". Three-letter codes
     * ("deu") are kept as given; Locale resolves their display names itself.
     */
    @NonNull
    public static Locale fromString(@NonNull String language) {
        String[] parts = language.trim().split("[-_]");
        if (parts.length >= 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0]);
    }
}
