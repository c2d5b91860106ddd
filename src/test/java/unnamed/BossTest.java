package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BossTest {

    // Level 5: the boss stomped until beaten ends the game: screen 15, completion 18, main menu.
    @Test
    public void beatingTheBossCompletesTheGame() {
        Phone.start();
        Phone.toMainMenu();
        // Index 4 is level 5; startLevel unlocks it first.
        Phone.startLevel(4);
        Hero hero = Phone.hero();
        // On this level, enemy 0 is the boss.
        EnemyActor boss = Phone.game.world.enemies[0];
        // At most 4000 frames, and it stops as soon as play leaves screen 7.
        for (int i = 0; i < 4000 && GameCanvas.screenState == 7; i++) {
            // A positive d means the boss's centre lies right of the hero's.
            int d = boss.posX + boss.width / 2 - (hero.posX + hero.width / 2);
            // Keys go in only while the hero stands, state 9.
            if (hero.state == 9) {
                if (boss.state == 17) {
                    // stunned: keep away from the charge that follows
                    if (Math.abs(d) < 90) {
                        Phone.press(d > 0 ? -3 : -4);
                    }
                } else if (boss.state == 13) {
                    // charging at the hero: jump
                    if (Math.abs(d) < 80 && (d > 0) == boss.facingLeft) {
                        Phone.press(-1);
                    }
                } else if (Math.abs(d) > 25 && Math.abs(d) < 65) {
                    // In jumping range: key 3 (51) leaps right onto the boss, key 1 (49) leaps
                    // left.
                    Phone.press(d > 0 ? 51 : 49);
                } else {
                    // walk up to it from afar, away from it when too close
                    boolean toward = Math.abs(d) >= 65;
                    // -4 walks right and -3 left; toward means the boss's side, otherwise away
                    // from it.
                    Phone.press((d > 0) == toward ? -4 : -3);
                }
            }
            Phone.frames(1);
        }
        assertEquals(15, GameCanvas.screenState);
        // The boss's entry in enemyData has run down to 0.
        assertEquals(0, Phone.game.world.enemyData[0][5]);
        assertEquals(5, Phone.game.world.stage);
        assertTrue(hero.energy > 0);
        // Screen 18 within 40 frames, then the main menu within 30.
        Phone.until(18, 40);
        Phone.until(2, 30);
    }
}
