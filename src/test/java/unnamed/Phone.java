package unnamed;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import com.jalrevex.game.aladding.splash.GameMIDlet;

/**
 * Runs MicroEmulator headless with a MIDlet of the tests' own that starts nothing, then drives the
 * program's own GameCanvas frame by frame, as the game loop and a player do.
 */
public final class Phone {

    public static class QuietMIDlet extends GameMIDlet {
        protected void startApp() {
        }
    }

    public static GameCanvas game;
    private static Image screen;

    public static GameCanvas start() {
        Headless.main(new String[]{"--usesystemclassloader", "--device",
                "org/microemu/device/large/device.xml", QuietMIDlet.class.getName()});
        screen = Image.createImage(240, 320);
        game = new GameCanvas();
        return game;
    }

    // one paint a frame, on a fresh Graphics: paint translates and doesn't undo it
    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            game.paint(screen.getGraphics());
        }
    }

    // paints until the screen is reached, at most max frames; returns the frames it took
    public static int until(int screenState, int max) {
        for (int i = 0; i < max; i++) {
            if (GameCanvas.screenState == screenState) {
                return i;
            }
            frames(1);
        }
        throw new AssertionError("screen " + screenState + " not reached, at " + GameCanvas.screenState);
    }

    public static void press(int key) {
        game.keyPressed(key);
        game.keyReleased(key);
    }

    // holds a key down for the given frames
    public static void hold(int key, int count) {
        game.keyPressed(key);
        frames(count);
        game.keyReleased(key);
    }

    // through the splash screens to the main menu
    public static void toMainMenu() {
        while (GameCanvas.screenState != 2) {
            press(-5);
            frames(1);
        }
    }
}
