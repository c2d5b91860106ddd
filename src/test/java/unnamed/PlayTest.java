/*
 * Plays level 1 from its start through key presses and checks the hero's x, y, state, gem count
 * and shot objects after each move, along with the map scroll.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

    // Level 1 from its start: walk, jump, dash-jump, crouch and shoot, with the camera following.
    @Test
    public void theHeroMovesAsTheKeysSay() {
        Phone.start();
        Phone.toMainMenu();
        Phone.startLevel(0);
        Phone.frames(10);
        Hero hero = Phone.hero();

        // Holding right for 12 frames carries the hero past x 80 and scrolls the map. Once the key
        // is released he stands in state 9, and five more frames leave x unchanged.
        Phone.hold(-4, 12);
        Phone.frames(2);
        int x = hero.posX;
        assertTrue(x > 80);
        assertTrue(TileMap.scrollX > 0);
        assertEquals(9, hero.state);
        Phone.frames(5);
        assertEquals(x, hero.posX);

        Phone.press(-1);
        Phone.frames(3);
        // 316 is the floor y: three frames after up he is more than 20 px above it, and he is back
        // on it 20 frames later.
        assertTrue(hero.posY < 316 - 20);
        Phone.frames(20);
        assertEquals(316, hero.posY);

        x = hero.posX;
        // Key 49 dash-jumps left, covering more than 40 px and landing on the floor.
        Phone.press(49);
        Phone.frames(20);
        assertTrue(hero.posX < x - 40);
        assertEquals(316, hero.posY);

        Phone.press(-2);
        Phone.frames(2);
        // Down crouches the hero into state 4, and up stands him back in state 9.
        assertEquals(4, hero.state);
        Phone.press(-1);
        Phone.frames(2);
        assertEquals(9, hero.state);

        // Each shot spends one gem and adds one object to hero.objects: one shot leaves 4 gems and
        // four more leave 0. A further fire with no gems leaves him standing.
        Phone.press(-5);
        Phone.frames(5);
        assertEquals(4, Stage.gems);
        assertEquals(1, hero.objects.size());
        for (int i = 0; i < 4; i++) {
            // The hero is left to stand still before each shot.
            Phone.settle();
            Phone.press(-5);
            Phone.frames(5);
        }
        assertEquals(0, Stage.gems);
        Phone.press(-5);
        Phone.frames(2);
        assertEquals(9, hero.state);
    }
}
