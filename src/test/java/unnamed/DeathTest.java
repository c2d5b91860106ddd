package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeathTest {

    // Level 2: the hero stays by the walker until his energy is gone; continue brings him back.
    @Test
    public void atEnergyZeroTheGameOverMenuContinuesWithFullEnergy() {
        Phone.start();
        Phone.toMainMenu();
        Phone.startLevel(1);
        Phone.frames(20);
        // Same walker as in ChaseTest.
        EnemyActor enemy = Phone.game.world.enemies[3];
        Phone.walk(-4, () -> enemy.state == 10, 100);
        // The hero stands by the walker for up to 400 frames while hits drain his energy.
        for (int i = 0; i < 400 && GameCanvas.screenState == 7; i++) {
            Phone.frames(1);
        }
        assertEquals(0, Phone.hero().energy);
        assertEquals(15, GameCanvas.screenState);
        // Screen 8 is the game-over menu.
        Phone.until(8, 40);

        // the cursor starts on the second entry
        Phone.press(-1);
        Phone.press(-5);
        // Loading, screen 1, then play resumes on the same stage.
        Phone.until(1, 2);
        Phone.until(7, 200);
        assertEquals(1, Phone.game.world.stage);
        assertEquals(5, Phone.hero().energy);
        assertEquals(5, Phone.hero().maxEnergy);
        Phone.frames(20);
        assertEquals(196, Phone.hero().posY);
        int x = Phone.hero().posX;
        // Five held frames move him 40 px, 8 px a frame.
        Phone.hold(-4, 5);
        assertEquals(x + 40, Phone.hero().posX);
    }
}
