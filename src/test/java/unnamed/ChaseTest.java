package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChaseTest {

    // Level 2: the walker ahead turns on the hero, comes at him and hurts him; the pips follow.
    @Test
    public void anEnemyChasesAndHurtsTheHero() {
        Phone.start();
        Phone.toMainMenu();
        Phone.startLevel(1);
        Phone.frames(20);
        // enemies[3] is the first walker on the hero's floor.
        EnemyActor enemy = Phone.game.world.enemies[3];
        Hero hero = Phone.hero();
        // Walks right until the walker turns on the hero, state 10.
        Phone.walk(-4, () -> enemy.state == 10, 100);
        int from = enemy.posX;
        int energy = hero.energy;
        // Up to 40 frames, ending at the first lost point.
        for (int i = 0; i < 40 && hero.energy == energy; i++) {
            Phone.frames(1);
        }
        assertTrue(enemy.facingLeft);
        assertTrue(enemy.posX < from);
        // One hit costs exactly one point.
        assertEquals(energy - 1, hero.energy);
    }
}
