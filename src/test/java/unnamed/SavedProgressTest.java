package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SavedProgressTest {

    // Progress saved in the record store is what a new start of the game unlocks.
    @Test
    public void aNewStartReadsTheSavedStage() throws Exception {
        Phone.start();
        Phone.toMainMenu();
        Phone.game.world.stage = 3;
        // Writes stage 3 to the record store.
        Phone.game.saveProgress();

        // A fresh canvas stands for a new start and goes through the splash again.
        GameCanvas game = new GameCanvas();
        Phone.game = game;
        GameCanvas.setScreen((byte) -3);
        Phone.toMainMenu();
        // stage stays 0 until level select reads the save.
        assertEquals(0, game.world.stage);
        Phone.choose(0, 22);
        assertEquals(3, game.world.stage);
        for (int i = 0; i < 4; i++) {
            Phone.press(-2);
        }
        // Four downs stop at index 3, the saved stage.
        assertEquals(3, GameCanvas.frame);
    }
}
