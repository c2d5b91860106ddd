/*
 * Walks level 1 to the pit edge, dash-jumps over it and walks on to the end. Then it checks that
 * the stage counter went to 1 and was saved, and that level 2 loads with a 142-column map and the
 * hero near its start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FinishLevelTest {

    // Level 1 walked to its end, over the pit: screen 15, the next stage saved, level 2 loaded.
    @Test
    public void passingTheEndSavesAndLoadsTheNextLevel() {
        Phone.start();
        Phone.toMainMenu();
        Phone.startLevel(0);
        Phone.pastTheTutorial();
        Phone.walk(-4, () -> Phone.hero().posX >= 1156, 200);
        Phone.settle();
        // From x 1156, key 51 clears the pit, and the hero lands at y 316, the floor height seen
        // in the other tests.
        Phone.press(51);
        Phone.frames(10);
        assertTrue(Phone.hero().posX > 1200);
        assertEquals(316, Phone.hero().posY);
        Phone.walk(-4, () -> GameCanvas.screenState != 7, 300);
        assertEquals(15, GameCanvas.screenState);
        assertEquals(1, Phone.game.world.stage);

        // The stage is zeroed first, so the 1 read back can only come from the saved record.
        Phone.game.world.stage = 0;
        assertTrue(Phone.game.loadProgress());
        assertEquals(1, Phone.game.world.stage);

        // The loading screen 1 comes first, then play on screen 7.
        Phone.until(1, 40);
        Phone.until(7, 200);
        assertEquals(142, Phone.game.world.camera.mapSize[0]);
        assertTrue(Phone.hero().posX < 50);
    }
}
