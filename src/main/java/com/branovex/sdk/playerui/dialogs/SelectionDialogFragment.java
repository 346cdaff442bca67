package com.branovex.sdk.playerui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.player.IPlayerView;
import com.branovex.utils.Converter;

import java.util.ArrayList;
import java.util.List;

/**
 * A single-choice list of what the player offers, labelled by the converter, with the current
 * choice checked. Choosing an entry applies it to the player and closes the dialog. A
 * {@code null} entry (first in the list, when asked for) stands for "off" or "automatic".
 */
abstract class SelectionDialogFragment<T> extends DialogFragment {

    private static final String ARG_TITLE = "title";

    /**
     * Not kept across a re-creation of the fragment; a re-created dialog closes at once.
     */
    @Nullable
    private IPlayerView playerView;
    private Converter<T, String> converter;
    private boolean nullEntry;

    void init(@NonNull IPlayerView playerView, String title, boolean nullEntry, @NonNull Converter<T, String> converter) {
        this.playerView = playerView;
        this.nullEntry = nullEntry;
        this.converter = converter;
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        setArguments(args);
    }

    @NonNull
    abstract List<T> choices(@NonNull IPlayerView playerView);

    @Nullable
    abstract T current(@NonNull IPlayerView playerView);

    abstract void choose(@NonNull IPlayerView playerView, @Nullable T choice);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE));
        final IPlayerView view = playerView;
        if (view == null) {
            dismissAllowingStateLoss();
            return builder.create();
        }
        final List<T> entries = new ArrayList<>();
        if (nullEntry) {
            entries.add(null);
        }
        entries.addAll(choices(view));
        String[] labels = new String[entries.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = converter.convert(entries.get(i));
        }
        return builder.setSingleChoiceItems(labels, entries.indexOf(current(view)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                choose(view, entries.get(which));
                dismiss();
            }
        }).create();
    }
}
