/*
 * In options, left and right switch GameCanvas.musicOn, and the test checks the music player's
 * state, which Phone reads by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class OptionsTest {

    // Left and right switch the sound, and the music with it; the right soft key goes back.
    @Test
    public void theSoundSwitchStopsAndPlaysTheMusic() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        Phone.choose(2, 4);
        // Right turns the sound off, and the player drops to PREFETCHED, stopped but still loaded.
        // Left turns the sound back on, and the player reaches STARTED.
        Phone.press(-4);
        Phone.frames(1);
        assertFalse(GameCanvas.musicOn);
        assertEquals(Player.PREFETCHED, Phone.music());
        Phone.press(-3);
        Phone.frames(1);
        assertTrue(GameCanvas.musicOn);
        assertEquals(Player.STARTED, Phone.music());
        // The sound is left off before going back, so the music stays stopped on the main menu.
        Phone.press(-4);
        Phone.press(-7);
        Phone.until(2, 1);
        Phone.frames(1);
        assertEquals(Player.PREFETCHED, Phone.music());
    }
}
