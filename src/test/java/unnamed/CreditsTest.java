/*
 * Opens the credits from main menu slot 3 and follows the y of the first and last credit lines
 * through Phone.text, which paints a frame on every call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CreditsTest {

    // The credits scroll up two pixels a frame, start again once past the top; fire goes back.
    @Test
    public void theCreditsScrollAndStartAgain() {
        Phone.start();
        Phone.toMainMenu();
        Phone.choose(3, 6);
        int first = GameSprites.posY[Phone.text(GameTexts.credits[0])];
        // With the frame painted by Phone.text, nine more frames make ten frames since first was
        // read. At two pixels a frame, that is the 20-pixel rise.
        Phone.frames(9);
        assertEquals(first - 20, GameSprites.posY[Phone.text(GameTexts.credits[0])]);
        int last = GameTexts.credits.length - 1;
        int y = GameSprites.posY[Phone.text(GameTexts.credits[last])];
        int next = y;
        // Every call paints a frame, so next falls until the credits start again and it jumps
        // down. The loop stops at that first increase, leaving y as the last position before the
        // restart.
        for (int i = 0; i < 400 && next <= y; i++) {
            y = next;
            next = GameSprites.posY[Phone.text(GameTexts.credits[last])];
        }
        assertTrue(y < 0);
        // On restart the last line is placed at 320, below the screen, plus 20 pixels for each
        // line above it.
        assertEquals(320 + last * 20, next);
        Phone.press(-5);
        Phone.until(2, 1);
    }
}
