// Stand-in for Youbora lib6 (not served by any registry): base adapter; its fire methods track the view (start, join, pause, buffer, seek, stop) and report each change once to the plugin.
package com.npaw.youbora.lib6.adapter;

import com.npaw.youbora.lib6.plugin.Plugin;

public class PlayerAdapter<PlayerT> {

    public enum AdPosition {
        UNKNOWN, PRE, MID, POST
    }

    protected PlayerT player;
    private Plugin plugin;
    private boolean started;
    private boolean joined;
    private boolean paused;
    private boolean buffering;
    private boolean seeking;

    public PlayerAdapter(PlayerT player) {
        this.player = player;
    }

    /** Set by Plugin.setAdapter / setAdsAdapter. */
    public void setPlugin(Plugin plugin) {
        this.plugin = plugin;
    }

    public PlayerT getPlayer() {
        return player;
    }

    /** Moves the listeners from the old player to the new one. */
    public void setPlayer(PlayerT player) {
        if (this.player != null) {
            unregisterListeners();
        }
        this.player = player;
        if (player != null) {
            registerListeners();
        }
    }

    public void registerListeners() {
    }

    public void unregisterListeners() {
    }

    //region values reported with the events; null means unknown
    public Long getBitrate() {
        return null;
    }

    public Long getThroughput() {
        return null;
    }

    public Double getDuration() {
        return null;
    }

    public Double getPlayhead() {
        return null;
    }

    public Double getPlayrate() {
        return 1.0;
    }

    public Double getFramesPerSecond() {
        return null;
    }

    public Integer getDroppedFrames() {
        return null;
    }

    public Boolean getIsLive() {
        return null;
    }

    public String getResource() {
        return null;
    }

    public String getRendition() {
        return null;
    }

    public String getVersion() {
        return null;
    }

    public String getPlayerName() {
        return null;
    }

    public String getPlayerVersion() {
        return null;
    }

    public AdPosition getPosition() {
        return AdPosition.UNKNOWN;
    }
    //endregion

    public void fireStart() {
        // Each fire method in this stub only flips its flags and hands a text line to the plugin;
        // no durations such as join or buffer time are measured.
        if (!started) {
            started = true;
            send("start", "resource=" + getResource() + " duration=" + getDuration() + " live=" + getIsLive()
                    + " position=" + getPosition());
        }
    }

    public void fireJoin() {
        if (started && !joined) {
            joined = true;
            send("join", "playhead=" + getPlayhead());
        }
    }

    public void firePause() {
        if (joined && !paused) {
            paused = true;
            send("pause", "playhead=" + getPlayhead());
        }
    }

    public void fireResume() {
        if (joined && paused) {
            paused = false;
            send("resume", "playhead=" + getPlayhead());
        }
    }

    public void fireBufferBegin() {
        if (joined && !buffering) {
            buffering = true;
            send("bufferBegin", "playhead=" + getPlayhead());
        }
    }

    public void fireBufferEnd() {
        if (buffering) {
            buffering = false;
            send("bufferEnd", "playhead=" + getPlayhead());
        }
    }

    public void fireSeekBegin() {
        if (joined && !seeking) {
            seeking = true;
            send("seekBegin", "playhead=" + getPlayhead());
        }
    }

    public void fireSeekEnd() {
        if (seeking) {
            seeking = false;
            send("seekEnd", "playhead=" + getPlayhead());
        }
    }

    public void fireError(String code, String message, String metadata) {
        send("error", "code=" + code + " msg=" + message + " metadata=" + metadata);
    }

    /** Ends the view; the next fireStart opens a new one. */
    public void fireStop() {
        if (started) {
            send("stop", "playhead=" + getPlayhead() + " bitrate=" + getBitrate() + " throughput=" + getThroughput()
                    + " rendition=" + getRendition() + " droppedFrames=" + getDroppedFrames());
            // After stop every flag is clear, so pause, buffer and seek events are ignored until
            // fireStart and fireJoin run again.
            started = joined = paused = buffering = seeking = false;
        }
    }

    private void send(String event, String params) {
        if (plugin != null) {
            plugin.send(event, params + " player=" + getPlayerName() + " " + getVersion());
        }
    }
}
