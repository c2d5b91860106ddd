/*
 * On the main menu, GameCanvas.frame holds the hero's slot and hero[0] his x. The test walks him
 * between slots and checks that slots 0 to 3 open screens 22, 5, 4 and 6, each leading back to the
 * main menu on screen 2, and that slot 4 clears GameCanvas.running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest {

    // The hero walks between the platforms; a jump opens the slot's screen, the last one quits.
    @Test
    public void eachPlatformOpensItsScreen() {
        GameCanvas game = Phone.start();
        Phone.toMainMenu();
        Phone.press(-4);
        Phone.frames(8);
        assertEquals(1, GameCanvas.frame);
        // One step right moves x from 11 to 45 within eight frames.
        assertEquals(45, game.hero[0]);
        Phone.press(-3);
        Phone.frames(8);
        assertEquals(0, GameCanvas.frame);
        assertEquals(11, game.hero[0]);

        Phone.choose(0, 22);
        Phone.press(-7);
        Phone.until(2, 1);
        Phone.choose(1, 5);
        Phone.press(-7);
        Phone.until(2, 1);
        Phone.choose(2, 4);
        Phone.press(-7);
        Phone.until(2, 1);
        Phone.choose(3, 6);
        // The credits are left with fire, not the right soft key used for the other screens.
        Phone.press(-5);
        Phone.until(2, 1);

        Phone.choose(4, 2);
        // The flag is still set just after choosing slot 4 and clear 14 frames later.
        assertTrue(GameCanvas.running);
        Phone.frames(14);
        assertFalse(GameCanvas.running);
    }
}
