/*
 * Walks level 1 into its first tutorial zone, pages through the message box and checks that play
 * resumes and that walking on does not open the box again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TutorialTest {

    // Level 1's first zone opens the message box; key presses page through it, then it closes.
    @Test
    public void theFirstZoneShowsItsMessageUntilPagedThrough() {
        Phone.start();
        Phone.toMainMenu();
        Phone.startLevel(0);
        Phone.walk(-4, () -> GameCanvas.screenState == 10, 60);
        Phone.frames(8);
        String[] lines = GameCanvas.messageLines;
        assertTrue(Phone.text(lines[0]) != -1);

        Phone.press(-5);
        assertTrue(Phone.text(lines[2]) != -1);
        assertEquals(-1, Phone.text(lines[0]));
        Phone.press(-5);
        Phone.frames(4);
        Phone.press(-5);
        assertTrue(Phone.text(lines[6]) != -1);
        Phone.press(-5);
        Phone.frames(4);
        // Four frames after the last press the box is still open, and it closes within ten more.
        assertEquals(10, GameCanvas.screenState);
        Phone.until(7, 10);
        Phone.frames(1);
        assertEquals(9, Phone.hero().state);

        int x = Phone.hero().posX;
        Phone.hold(-4, 10);
        // The hero covers more than 40 px in ten frames and the screen stays 7, so the zone does
        // not reopen the message.
        assertTrue(Phone.hero().posX > x + 40);
        assertEquals(7, GameCanvas.screenState);
    }
}
