package unnamed;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.microemu.app.Headless;

import com.jalrevex.game.aladding.splash.GameMIDlet;

/**
 * Runs MicroEmulator headless with a MIDlet of the tests' own that starts nothing, then drives the
 * program's own GameCanvas frame by frame, as the game loop and a player do.
 */
public final class Phone {

    // GameMIDlet with no splash and no game loop, so that quit() ends it
    public static class QuietMIDlet extends GameMIDlet {
        protected void startApp() {
        }
    }

    /**
     * The canvas the tests drive; start() replaces it.
     */
    public static GameCanvas game;
    /**
     * Off-screen 240×320 target; the tests read sprite tables, not pixels.
     */
    private static Image screen;

    public static GameCanvas start() {
        // The emulator builds QuietMIDlet, which gives GameMIDlet.quit its instance.
        Headless.main(new String[]{"--usesystemclassloader", "--device",
                "org/microemu/device/large/device.xml", QuietMIDlet.class.getName()});
        screen = Image.createImage(240, 320);
        // Built here, not by the MIDlet; no thread runs it, so only frames() moves it on.
        game = new GameCanvas();
        return game;
    }

    public static Hero hero() {
        return game.world.player;
    }

    // one paint a frame, on a fresh Graphics: paint translates and doesn't undo it
    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            game.paint(screen.getGraphics());
        }
    }

    // paints until the screen is reached, at most max frames
    public static void until(int screenState, int max) {
        // Returns at once if the screen is already showing.
        for (int i = 0; i < max && GameCanvas.screenState != screenState; i++) {
            frames(1);
        }
        if (GameCanvas.screenState != screenState) {
            throw new AssertionError("screen " + screenState + " not reached, at " + GameCanvas.screenState);
        }
    }

    public static void press(int key) {
        // Down and up before the next frame; hold() keeps a key down across frames.
        game.keyPressed(key);
        game.keyReleased(key);
    }

    // holds a key down for the given frames
    public static void hold(int key, int count) {
        game.keyPressed(key);
        frames(count);
        game.keyReleased(key);
    }

    // walks with the key, pressing it again whenever the hero stands, until done
    public static void walk(int key, BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            if (hero().state == 9) {
                // Release, then press again, so a hero who has stopped gets a fresh press.
                game.keyReleased(key);
                game.keyPressed(key);
            }
            frames(1);
        }
        game.keyReleased(key);
        if (!done.getAsBoolean()) {
            throw new AssertionError("not reached walking, hero at " + hero().posX + ", " + hero().posY);
        }
    }

    // waits until the hero stands, no longer blinking
    public static void settle() {
        // At most 60 frames; blinkTimer 0 means not blinking.
        for (int i = 0; i < 60 && (hero().state != 9 || Hero.blinkTimer != 0); i++) {
            frames(1);
        }
    }

    // through the splash screens to the main menu
    public static void toMainMenu() {
        // Fire skips each splash screen; ten tries.
        for (int i = 0; i < 10 && GameCanvas.screenState != 2; i++) {
            press(-5);
            frames(1);
        }
        // Fails unless the main menu shows.
        until(2, 1);
    }

    // on the main menu: walks to the slot and jumps on it, then waits for the screen it opens
    public static void choose(int slot, int screenState) {
        // Starts from the current slot, GameCanvas.frame, and only steps right; a slot left of it
        // is never reached.
        for (int i = GameCanvas.frame; i < slot; i++) {
            press(-4);
            // One step takes 8 frames.
            frames(8);
        }
        press(-1);
        until(screenState, 20);
        // One more frame, so the new screen has drawn.
        frames(1);
    }

    // from the main menu into play on a level; levels past the first count as unlocked
    public static void startLevel(int level) {
        // Level select allows levels up to stage, so the chosen level counts as unlocked.
        game.world.stage = (byte) level;
        choose(0, 22);
        // One down for each level past the first.
        for (int i = 0; i < level; i++) {
            press(-2);
        }
        press(-5);
        until(7, 200);
    }

    // level 1: walks into the first tutorial zone and pages through its message
    public static void pastTheTutorial() {
        // Up to 60 frames to reach the message, screen 10.
        walk(-4, () -> GameCanvas.screenState == 10, 60);
        frames(8);
        // Four fire presses, 4 frames apart, page through the message.
        for (int i = 0; i < 4; i++) {
            press(-5);
            frames(4);
        }
        until(7, 10);
    }

    // paints a frame and returns the sprite of the text it drew, or -1
    public static int text(String text) {
        int from = GameSprites.nextId;
        frames(1);
        // Sprite ids form a ring of CACHE_SIZE; only the ids this frame added are scanned,
        // wrapping past the end.
        for (int id = from; id != GameSprites.nextId; id = (id + 1) % GameSprites.CACHE_SIZE) {
            // Kind 4 marks a text sprite.
            if (GameSprites.kind[id] == 4 && text.equals(GameSprites.texts[id])) {
                return id;
            }
        }
        return -1;
    }

    // the state of the music player, as MusicPlayer started or stopped it
    public static int music() throws Exception {
        // players is private, so it is read by reflection; entry 0 holds the music.
        Field players = MusicPlayer.class.getDeclaredField("players");
        players.setAccessible(true);
        return ((Player[]) players.get(null))[0].getState();
    }
}
