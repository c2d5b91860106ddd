package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InGameMenuTest {

    // The left soft key in play opens the in-game menu: info, options, back to the game, out.
    @Test
    public void theInGameMenuLeadsBackToTheGameOrOut() {
        Phone.start();
        Phone.toMainMenu();
        Phone.startLevel(0);
        // Walks right long enough for the map to scroll.
        Phone.hold(-4, 15);
        Phone.frames(2);
        int scrollX = TileMap.scrollX;
        int x = Phone.hero().posX;
        assertTrue(scrollX > 0);
        Phone.press(-6);
        Phone.until(3, 1);
        Phone.frames(2);
        // The menu shows with scrollX at 0; going back must restore it.
        assertEquals(0, TileMap.scrollX);

        // Info and options each return to this menu, screen 3.
        Phone.choose(1, 5);
        Phone.press(-7);
        Phone.until(3, 1);
        Phone.choose(2, 4);
        Phone.press(-7);
        Phone.until(3, 1);
        // back to the game, and the menu opened again before a frame of play: it stays open
        Phone.press(-1);
        Phone.until(7, 20);
        assertEquals(scrollX, TileMap.scrollX);
        assertEquals(x, Phone.hero().posX);

        Phone.press(-6);
        Phone.until(3, 1);
        Phone.frames(2);
        assertEquals(3, GameCanvas.screenState);
        // Slot 3 opens screen 21, which leads to the main menu.
        Phone.choose(3, 21);
        Phone.until(2, 20);
    }
}
