/*
 * Gson model of a stream's audio languages. The "audio_tracks" array maps to AudioTrack objects,
 * whose snake_case keys are bound by SerializedName; is_active is the only field with a setter.
 */
package ru.dalviza.sotalcloud.Menu.Assets;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Audio languages of a stream whose link answers with JSON ("data" of that answer).
 */
public class MovieLanguages
{
    /**
     * Stays the empty list when the answer has no "audio_tracks" key, because Gson keeps
     * initialised fields it finds no value for.
     */
    @SerializedName("audio_tracks")
    private List<AudioTrack> audioTracks = new ArrayList<>();

    public List<AudioTrack> getAudioTracks()
    {
        // Returns the held list itself, so changes through it change this object.
        return audioTracks;
    }

    public static class AudioTrack
    {
        private int index;
        private String lang;
        @SerializedName("lang_original")
        private String langOriginal;
        @SerializedName("is_active")
        private boolean isActive;

        public int getIndex()
        {
            return index;
        }

        public String getLang()
        {
            return lang;
        }

        public String getLangOriginal()
        {
            return langOriginal;
        }

        public boolean getIsActive()
        {
            return isActive;
        }

        public void setIsActive(boolean isActive)
        {
            this.isActive = isActive;
        }
    }
}
