package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FallTest {

    private static void fallIntoThePit() {
        Phone.startLevel(0);
        Phone.pastTheTutorial();
        // Walks right until play ends.
        Phone.walk(-4, () -> GameCanvas.screenState != 7, 300);
        assertEquals(15, GameCanvas.screenState);
        // Below 16 rows of 24 px tiles plus 10, 394 px: fallen into the pit.
        assertTrue(Phone.hero().posY > 16 * 24 + 10);
        // The pit lies past x 1150.
        assertTrue(Phone.hero().posX > 1150);
        // Game-over menu, screen 8.
        Phone.until(8, 40);
    }

    // Level 1's pit ends the run; the game-over menu leads to the main menu, then out of the game.
    @Test
    public void fallingOffTheMapEndsTheRun() {
        Phone.start();
        Phone.toMainMenu();
        fallIntoThePit();
        // the cursor starts on the second entry
        Phone.press(-5);
        Phone.until(2, 2);

        fallIntoThePit();
        // Down to the third entry, which leads to screen 19.
        Phone.press(-2);
        Phone.press(-5);
        Phone.until(19, 2);
        assertTrue(GameCanvas.running);
        // running goes false within 12 frames, which also ends GameMIDlet's loop.
        Phone.frames(12);
        assertFalse(GameCanvas.running);
    }
}
