package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PickupTest {

    // Level 1: a pickup is taken where its box lies, and the gem count stops at 99.
    @Test
    public void pickupsAreTakenWhereTheyLie() {
        Phone.start();
        Phone.toMainMenu();
        Phone.startLevel(0);
        Phone.frames(10);
        Stage world = Phone.game.world;
        Hero hero = Phone.hero();

        // a 9x7 power pickup, touched 8 px right of its x
        int power = 0;
        // Finds the power pickup by where it lies, (500, 316).
        while (TileMap.objects[power][0] != 500 || TileMap.objects[power][1] != 316) {
            power++;
        }
        // Puts the hero's right edge, posX + offsetRight, at 508 = 500 + 8, inside the 9 px wide
        // box.
        hero.posX = 508 - hero.offsetRight;
        hero.posY = 316;
        int before = Stage.power;
        world.updateInteractions();
        // State 1 marks it taken.
        assertEquals(1, TileMap.objects[power][3]);
        assertEquals(before + 1, Stage.power);

        // a gem, taken with 99 gems held
        int[] gem = TileMap.objects[TileMap.objects.length - 1];
        // The last object, moved 2 px past the hero's right edge and made a gem.
        gem[0] = hero.posX + hero.offsetRight + 2;
        gem[1] = hero.posY;
        gem[3] = 3;
        Stage.gems = 99;
        world.updateInteractions();
        // Taken, state 2, but the count stays at 99.
        assertEquals(2, gem[3]);
        assertEquals(99, Stage.gems);
        Phone.frames(1);
    }
}
