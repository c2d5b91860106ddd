/*
 * Walks the hero along level 2 to one walker, shoots it and then stomps it, choosing each move
 * from the distance between the two sprites' centres.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnemyTest {

    // distance from the hero's centre to the enemy's
    private static int distance(EnemyActor enemy) {
        // Positive when the enemy's centre lies to the right of the hero's.
        return enemy.posX + enemy.width / 2 - (Phone.hero().posX + Phone.hero().width / 2);
    }

    // Level 2: the first walker on the hero's floor is shot, then stomped.
    @Test
    public void anEnemyIsShotThenStomped() {
        Phone.start();
        Phone.toMainMenu();
        Phone.startLevel(1);
        Phone.frames(20);
        EnemyActor enemy = Phone.game.world.enemies[3];
        Hero hero = Phone.hero();
        Phone.walk(-4, () -> distance(enemy) <= 150, 100);
        Phone.settle();
        // The shot spends one gem and leaves the enemy in state 17.
        Phone.press(-5);
        Phone.frames(20);
        assertEquals(4, Stage.gems);
        assertEquals(17, enemy.state);

        for (int i = 0; i < 100 && enemy.state != 7; i++) {
            if (hero.state == 9) {
                // A press is given only while the hero stands in state 9. Farther than 70 px he
                // walks right, and within that key 51 jumps onto the enemy.
                Phone.press(distance(enemy) > 70 ? -4 : 51);
            }
            Phone.frames(1);
        }
        assertEquals(7, enemy.state);
    }

}
