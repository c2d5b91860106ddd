/*
 * Boots the real GameMIDlet in headless MicroEmulator and polls GameCanvas.screenState every 50
 * ms, for up to a minute, until it reads 2, then checks that the player's frame rectangles were
 * loaded.
 */
package com.jalrevex.game.aladding.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.microemu.app.Headless;

import unnamed.GameCanvas;

public class GameMIDletTest {

    // The phone loads the real MIDlet: SplashCanvas, then the splash screens, then the main menu.
    @Test
    public void startReachesTheMainMenu() throws Exception {
        Headless.main(new String[]{"--usesystemclassloader", "--device",
                "org/microemu/device/large/device.xml", GameMIDlet.class.getName()});
        long end = System.currentTimeMillis() + 60000;
        // The loop ends either on screen 2 or at the deadline, and the assertion that follows
        // tells which.
        while (GameCanvas.screenState != 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(2, GameCanvas.screenState);
        assertNotNull(GameCanvas.instance.world.player.frameRects);
    }
}
