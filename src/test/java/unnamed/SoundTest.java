/*
 * Drives one SoundManager over players 0 and 1. play only works while sounds are enabled and
 * nothing else is playing. setCurrent's sound starts on update. pause frees the playing player and
 * blocks play until update has counted 3000 ms.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The host's players play once: a second play of a sound reloads its player first. */
public class SoundTest {
    private static ResourceLoader loader;
    private SoundManager sounds;

    @BeforeClass
    public static void host() throws Exception {
        Host.startAndExit();
        loader = new ResourceLoader();
    }

    @Before
    public void load() {
        sounds = new SoundManager(loader);
        assertTrue(sounds.loadPlayer(0));
        assertTrue(sounds.loadPlayer(1));
    }

    @After
    public void release() {
        sounds.releaseAll();
    }

    private boolean playing(int index) throws Exception {
        return Host.state(sounds, index) == Player.STARTED;
    }

    @Test
    public void playsOneSoundAtATimeAndDropsWhatItCannotServe() throws Exception {
        // Still disabled, so nothing starts.
        sounds.play(0);
        assertFalse(playing(0));
        sounds.setEnabled(true);
        assertTrue(sounds.isEnabled());
        sounds.releasePlayer(1);
        assertEquals(-1, Host.state(sounds, 1));
        sounds.play(1);
        // An empty slot and an index past the table are ignored without error.
        sounds.play(2);
        sounds.play(0);
        assertTrue(playing(0));

        assertTrue(sounds.loadPlayer(1));
        sounds.play(1);
        // Sound 0 is still playing, so sound 1 is refused.
        assertFalse(playing(1));
        // The host's endOfMedia after the half-second sound frees the next play
        Thread.sleep(1000);
        sounds.play(1);
        assertTrue(playing(1));

        sounds.setEnabled(false);
        assertFalse(playing(1));
        sounds.releasePlayer(1);
        sounds.loadPlayer(1);
        sounds.play(1);
        // Disabled again, so a freshly loaded player still does not start.
        assertFalse(playing(1));
    }

    @Test
    public void startsTheSelectedSoundOnUpdateAndStopsItOnAChange() throws Exception {
        sounds.setEnabled(true);
        sounds.setCurrent(0);
        sounds.update(100);
        assertTrue(playing(0));
        sounds.setCurrent(1);
        // Selecting another sound stops the old one at once; the new one waits for update.
        assertFalse(playing(0));
        sounds.update(100);
        assertTrue(playing(1));
    }

    @Test
    public void pauseReleasesThePlayingSoundAndBlocksPlayUntilItsCooldownEnds() throws Exception {
        sounds.setEnabled(true);
        sounds.play(0);
        sounds.pause();
        // pause releases the player, leaving its slot empty.
        assertEquals(-1, Host.state(sounds, 0));
        sounds.play(1);
        assertFalse(playing(1));

        sounds.resume();
        // resume reloads the player as far as REALIZED without starting it.
        assertEquals(Player.REALIZED, Host.state(sounds, 0));
        sounds.update(2900);
        sounds.play(1);
        assertFalse(playing(1));
        // 2900 + 100 reaches the 3000 ms cooldown, so play now starts.
        sounds.update(100);
        sounds.play(1);
        assertTrue(playing(1));
    }
}
