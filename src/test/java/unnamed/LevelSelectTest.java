/*
 * Sets the reached stage to 2 directly and checks the level select screen: the lit colour up to
 * level 3, down presses stopping at index 2, and play starting on the chosen level.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelSelectTest {

    /**
     * The RGB colour in which level select draws the text of a level that can be chosen.
     */
    private static final int LIT = 0x85CD45;

    // With stage 2 reached, levels 1 to 3 are lit and can be chosen, 4 and 5 not.
    @Test
    public void onlyLevelsUpToTheStageReachedCanBeChosen() {
        Phone.start();
        Phone.toMainMenu();
        Phone.game.world.stage = 2;
        Phone.choose(0, 22);
        assertEquals(LIT, GameSprites.color[Phone.text("3 уровень")]);
        assertEquals(0, GameSprites.color[Phone.text("4 уровень")]);
        // Four down presses from index 0 stop at 2, the stage reached.
        for (int i = 0; i < 4; i++) {
            Phone.press(-2);
        }
        assertEquals(2, GameCanvas.frame);
        Phone.press(-7);
        Phone.until(2, 1);

        Phone.choose(0, 22);
        for (int i = 0; i < 4; i++) {
            Phone.press(-2);
        }
        // Up moves from index 2 to 1, and the left soft key starts that level. world.stage then
        // holds 1, not the 2 set above.
        Phone.press(-1);
        Phone.press(-6);
        Phone.until(7, 200);
        assertEquals(1, Phone.game.world.stage);
        assertEquals(5, Phone.hero().maxEnergy);
    }
}
