package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProjectileTest {

    // Level 1: the projectile pass takes each projectile once, however many there are.
    @Test
    public void eachProjectileIsTakenOnce() {
        Phone.start();
        Phone.toMainMenu();
        Phone.startLevel(0);
        Phone.frames(10);
        Stage world = Phone.game.world;
        Hero hero = Phone.hero();
        int energy = hero.energy;

        // more projectiles than the level has enemies, none near the hero
        while (world.effects.size() <= world.enemies.length) {
            world.addEffect(hero.renderX + 150, hero.renderY - 100, 6, false, 0, 19, 5, 22, 0);
        }
        world.updateInteractions();
        // None is taken or lost.
        assertEquals(world.enemies.length + 1, world.effects.size());
        world.effects.removeAllElements();

        // one on the hero, who stands on a beaten enemy, and one further on
        EnemyActor enemy = world.enemies[0];
        // Enemy 0, beaten (state 7), placed under the hero.
        enemy.state = 7;
        enemy.posX = hero.renderX;
        enemy.posY = hero.renderY;
        // 2 px right and 10 px up: touching the hero.
        world.addEffect(hero.renderX + 2, hero.renderY - 10, 6, false, 0, 19, 5, 22, 0);
        world.addEffect(hero.renderX + 150, hero.renderY - 100, 6, false, 0, 19, 5, 22, 0);
        world.updateInteractions();
        // The touching one costs a point and is removed; the far one stays.
        assertEquals(energy - 1, hero.energy);
        assertEquals(1, world.effects.size());
    }
}
