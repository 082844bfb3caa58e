/*
 * Plays sound resources through one MMAPI player per slot, loaded on demand by loadPlayer and
 * freed by releasePlayer. Only one sound plays at a time: play refuses while playingIndex is set,
 * and playerUpdate clears it when playback ends. update counts down the cooldown and restarts the
 * selected slot whenever it has stopped, which makes that sound loop. pause releases the playing
 * player and starts a cooldown; resume reloads it.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements PlayerListener {
    private static final String[] mimeTypes = {"audio/amr", "audio/mpeg", "audio/vnd.qcelp", "audio/midi", "audio/x-wav"};
    private ResourceLoader loader;
    private boolean enabled;
    /**
     * Counts down by the amount passed to update; pause and resume set it to 3000, and play
     * refuses to start anything while it is positive.
     */
    private int cooldown;
    private Player[] players;
    /**
     * Slot of the player last started by play, or -1; it is cleared on stop, end of media or a
     * failed start, and any other value makes play refuse.
     */
    private int playingIndex;
    /**
     * Slot that was playing when pause ran, reloaded by resume; nothing here resets it to -1, so
     * each later resume reloads it again.
     */
    private int resumeIndex;
    /**
     * Slot that update keeps restarting whenever its player is not started, or -1 for none.
     */
    private int selectedIndex;

    public SoundManager(ResourceLoader loader) {
        this.loader = loader;
        this.enabled = false;
        this.cooldown = 0;
        // One slot per sound resource; slot i uses SoundIds.resourceIds[i] and
        // SoundIds.mimeTypeIndices[i].
        this.players = new Player[SoundIds.resourceIds.length];
        this.playingIndex = -1;
        this.resumeIndex = -1;
        this.selectedIndex = -1;
    }

    public final synchronized void playerUpdate(Player player, String event, Object eventData) {
        // Each of these events means playback ended, which lets play start another sound; other
        // events leave the index unchanged.
        if (event.equals(PlayerListener.END_OF_MEDIA) || event.equals(PlayerListener.STOPPED) || event.equals("stoppedAtTime")) {
            this.playingIndex = -1;
        }

    }

    public final boolean loadPlayer(int index) {
        // Status 1 means the index is out of range and 2 means the slot is already loaded; only 0
        // goes on to create a player.
        byte status = 0;
        if (index >= 0 && index < this.players.length) {
            if (this.players[index] != null) {
                status = 2;
            }
        } else {
            status = 1;
        }

        // Out-of-range or already loaded players count as success
        if (status != 0) {
            return true;
        } else {
            try {
                int resourceId = SoundIds.resourceIds[index];
                int mimeIndex = SoundIds.mimeTypeIndices[index];
                // The mimeTypeIndices entry must lie in 0 to 4; a larger one throws, is caught,
                // and the call returns false.
                String mimeType = mimeTypes[mimeIndex];
                InputStream stream = this.loader.openStream(resourceId);
                this.players[index] = Manager.createPlayer(stream, mimeType);
                // Registering this listener lets playerUpdate clear playingIndex when the sound
                // ends.
                this.players[index].addPlayerListener(this);
                this.players[index].prefetch();
                this.players[index].realize();
                GameCanvas.flush();
                return true;
            } catch (Exception e) {
                // The player is closed, the slot left empty and false returned, so a later call
                // will try loading again.
                if (this.players[index] != null) {
                    this.players[index].close();
                }
                this.players[index] = null;
                return false;
            }
        }
    }

    public final void releasePlayer(int index) {
        if (this.players != null) {
            if (index >= 0 && index < this.players.length && this.players[index] != null) {
                // Stopping first clears playingIndex if this slot was playing, before the player
                // is closed and the slot emptied for loadPlayer to refill.
                this.stopPlayer(index);
                if (this.players[index] != null) {
                    this.players[index].deallocate();
                    this.players[index].removePlayerListener(this);
                    this.players[index].close();
                    this.players[index] = null;
                    GameCanvas.flush();
                }
            }

        }
    }

    public final void releaseAll() {
        for (int i = 0; i < this.players.length; ++i) {
            this.releasePlayer(i);
        }

    }

    public final synchronized void play(int index) {
        // Bits: 1 cooldown active, 4 index out of range, 8 slot not loaded, 16 another sound
        // playing. Any set bit cancels the call; during cooldown with an unloaded slot, for
        // example, blocked is 9.
        byte blocked = 0;
        if (this.cooldown > 0) {
            blocked = 1;
        }

        if (!this.enabled) {
            return;
        }

        if (index >= 0 && index < this.players.length) {
            if (this.players[index] == null) {
                blocked |= 8;
            }
        } else {
            blocked |= 4;
        }

        if (this.playingIndex != -1) {
            blocked |= 16;
        }

        if (blocked != 0) {
            return;
        }

        try {
            // Set before start; if start throws, the catch puts it back to -1 so later calls are
            // not blocked.
            this.playingIndex = index;
            VolumeControl volume;
            if ((volume = (VolumeControl) this.players[index].getControl("VolumeControl")) != null) {
                volume.setLevel(100);
            }

            this.players[index].start();
        } catch (Throwable e) {
            this.playingIndex = -1;
        }

    }

    public final synchronized void setCurrent(int index) {
        // Switching to another slot stops the old sound only if it is started; selecting the same
        // slot again keeps it playing.
        if (index != this.selectedIndex) {
            this.stopSelected();
        }

        this.selectedIndex = index;
    }

    public final synchronized void stopSelected() {
        if (this.selectedIndex != -1 && this.isStarted(this.selectedIndex)) {
            this.stopPlayer(this.selectedIndex);
            this.selectedIndex = -1;
        }

    }

    private synchronized void stopPlayer(int index) {
        if (index >= 0 && index < this.players.length && this.players[index] != null) {
            try {
                // Errors from stop are ignored so that playingIndex is still cleared below.
                this.players[index].stop();
            } catch (Throwable e) {
            }

            if (index == this.playingIndex) {
                this.playingIndex = -1;
            }

        }
    }

    public final void update(int t) {
        if (this.cooldown > 0) {
            // With cooldown at 3000 and t of 1000, three calls bring it to 0, after which play may
            // start sounds again.
            this.cooldown -= t;
        }

        // Restart the selected player from the beginning once it has stopped
        if (enabled
                && this.selectedIndex != -1
                && !this.isStarted(this.selectedIndex)) {
            try {
                // A negative media time is clamped to zero by the player, rewinding it. If play is
                // then blocked, the next update tries again.
                this.players[this.selectedIndex].setMediaTime(-1L);
            } catch (Throwable e) {
            }

            this.play(this.selectedIndex);
        }

    }

    public final synchronized void pause() {
        if (this.playingIndex != -1) {
            // The player is released, not just stopped, so it must be reloaded by resume before it
            // can play again.
            this.resumeIndex = this.playingIndex;
            this.releasePlayer(this.playingIndex);
        }
        this.stopAll();

        this.cooldown = 3000;
    }

    public final synchronized void resume() {
        if (this.resumeIndex != -1) {
            // Only reloads; nothing starts here, so the sound plays again only through update or a
            // later play call.
            this.loadPlayer(this.resumeIndex);
        }

        this.cooldown = 3000;
    }

    public final synchronized void stopAll() {
        for (int i = 0; i < this.players.length; ++i) {
            this.stopPlayer(i);
        }

        // Cleared even when no slot matched, so play is not left blocked after a full stop.
        this.playingIndex = -1;
    }

    // True when the player exists and is in the STARTED state
    private boolean isStarted(int index) {
        if (index >= 0 && index < this.players.length && this.players[index] != null) {
            return this.players[index].getState() == Player.STARTED;
        } else {
            return false;
        }
    }

    public final void setEnabled(boolean enable) {
        // Disabling stops every player first; enabling starts nothing, and play, including
        // update's restarts, does nothing while disabled.
        if (!enable) {
            this.stopAll();
        }

        this.enabled = enable;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

}
