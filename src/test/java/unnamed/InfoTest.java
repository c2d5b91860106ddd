/*
 * Opens the manual from main menu slot 1, where GameCanvas.frame holds the page index, and uses
 * Phone.text to check which manual lines and arrows each page draws.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InfoTest {

    // The manual in pages of 7 lines, turned with left and right, arrows only where they lead.
    @Test
    public void theManualTurnsPageByPage() {
        Phone.start();
        Phone.toMainMenu();
        Phone.choose(1, 5);
        assertTrue(Phone.text(GameTexts.manual[6]) != -1);
        assertEquals(-1, Phone.text(GameTexts.manual[7]));
        assertEquals(-1, Phone.text("<<"));
        assertTrue(Phone.text(">>") != -1);
        // Left on the first page leaves the page at 0.
        Phone.press(-3);
        assertEquals(0, GameCanvas.frame);

        Phone.press(-4);
        assertTrue(Phone.text(GameTexts.manual[7]) != -1);
        assertTrue(Phone.text("<<") != -1);
        assertTrue(Phone.text(">>") != -1);
        for (int i = 0; i < 10; i++) {
            Phone.press(-4);
        }
        assertEquals(8, GameCanvas.frame);
        assertTrue(Phone.text(GameTexts.manual[GameTexts.manual.length - 1]) != -1);
        assertEquals(-1, Phone.text(">>"));

        // The right soft key leads back to the main menu.
        Phone.press(-7);
        Phone.until(2, 1);
    }
}
