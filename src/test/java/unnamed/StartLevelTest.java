/*
 * Presses fire on level select with stage 0 and records each screen passed through on the way into
 * play. It then checks level 1's 100-column map and the hero standing on floor 316.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StartLevelTest {

    // Main menu slot 0, then fire on level select: loading wheel, intro bars, checkpoint, play.
    @Test
    public void fireOnLevelSelectStartsTheLevel() {
        Phone.start();
        Phone.toMainMenu();
        Phone.choose(0, 22);
        Phone.press(-5);
        List<Integer> screens = new ArrayList<Integer>();
        for (int i = 0; i < 200 && GameCanvas.screenState != 7; i++) {
            // A state is added only when it differs from the last one recorded, so a screen held
            // for many frames counts once.
            if (screens.isEmpty() || screens.get(screens.size() - 1) != GameCanvas.screenState) {
                screens.add((int) GameCanvas.screenState);
            }
            Phone.frames(1);
        }
        // The loop stops before recording screen 7, so it is added here.
        screens.add((int) GameCanvas.screenState);
        assertEquals(Arrays.asList(1, 14, 16, 7), screens);
        assertEquals(0, Phone.game.world.stage);
        assertEquals(100, Phone.game.world.camera.mapSize[0]);
        Phone.frames(10);
        assertEquals(316, Phone.hero().posY);
        assertEquals(9, Phone.hero().state);
    }
}
