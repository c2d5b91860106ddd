/*
 * Starting level 1 plays the music. The right soft key enters screen 9, stopping both the music
 * and the tick count until a second press resumes them. After hideNotify and showNotify, the
 * screen stays at 9.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class PauseTest {

    // The right soft key pauses play and the music and resumes both; so do hiding and showing.
    @Test
    public void pauseStopsPlayAndMusicUntilResumed() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        Phone.startLevel(0);
        assertEquals(Player.STARTED, Phone.music());

        Phone.press(-7);
        assertEquals(9, GameCanvas.screenState);
        assertEquals(Player.PREFETCHED, Phone.music());
        // tickCount counts game ticks, so frames painted while paused must leave it unchanged.
        int ticks = GameCanvas.tickCount;
        Phone.frames(5);
        assertEquals(ticks, GameCanvas.tickCount);
        Phone.press(-7);
        assertEquals(Player.STARTED, Phone.music());
        // One frame after resuming adds exactly one tick.
        Phone.frames(1);
        assertEquals(ticks + 1, GameCanvas.tickCount);

        Phone.game.hideNotify();
        assertEquals(9, GameCanvas.screenState);
        Phone.game.showNotify();
        Phone.frames(3);
        // Three frames after showNotify add just one tick, while the screen still reads 9.
        assertEquals(ticks + 2, GameCanvas.tickCount);
        assertEquals(9, GameCanvas.screenState);
    }
}
