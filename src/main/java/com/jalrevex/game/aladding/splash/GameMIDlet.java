/*
 * Runs the MIDlet life cycle. The first startApp hands the MIDlet to SplashCanvas. buildGame
 * creates the GameCanvas, and startGame must come after it, since startGame shows that canvas and
 * starts a thread that runs run. run repaints once a frame for as long as GameCanvas.running stays
 * true. destroyApp clears that flag to end the loop, and the static quit reaches the MIDlet
 * through the instance recorded by the constructor, so quit needs a GameMIDlet to have been
 * constructed.
 */
package com.jalrevex.game.aladding.splash;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class GameMIDlet extends MIDlet implements Runnable {

    // milliseconds per frame of the game loop
    private static final int FRAME_PERIOD = 80;

    private static GameMIDlet instance;

    // the splash image, in the form SplashCanvas decodes
    public byte[] splashImageData = {
            115, -84, -82, -75, -16, -14, -30, -14, -4, -4, -4, -16, -77, -76, -72, -86,
            -4, -4, -3, 92, -4, -4, -4, -84, -12, -5, -4, -4, -4, -21, -67, 19,
            -102, -4, -4, -4, 103, -77, -72, -68, -88, -124, 34, 15, 43, -69, -16, -4,
            -4, -12, 56, 76, 105, 121, -40, 88, -37, -25, -23, 64, -75, 105, -45, -92,
            -87, -65, -126, -95, -48, -4, -48, 60, -6, -48, 61, -6, -48, 60, -6, -16,
            -92, 125, -9, -92, 124, -9, -92, 124, -8, -28, 76, -4, -15, 76, -4, -14,
            76, -4, -15, 76, -4, -7, -25, -100, -5, -26, -100, -5, -26, -99, -5, -10,
            -48, 60, -6, -48, 61, -6, -48, 60, -6, -16, -92, 125, -9, -92, 124, -9,
            -92, 124, -8, -92, 124, -5, -15, 76, -4, -14, 76, -4, -15, 76, -4, -7,
            -25, -100, -5, -26, -100, -5, -26, -99, -5, -10, 16, -6, -100, -5, -25, -100,
            -5, -26, -100, -5, -26, -99, 60, -6, -48, 60, -6, -48, 61, -6, -48, 60,
            124, -9, -92, 125, -9, -92, 124, -121, 39, -6, -63, -109, -103, -122, -41, 3,
            58, 43, -4, -4, -4, -4, -77, -73, -81, -72, 78, -70, -100, 122,
    };

    private GameCanvas canvas;
    /**
     * startApp can be called again after pauseApp, so this flag keeps the splash from being built
     * a second time.
     */
    private boolean started = false;

    public GameMIDlet() {
        instance = this;
    }

    protected void startApp() {
        if (!started) {
            started = true;
            new SplashCanvas(this);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Clearing the flag lets run finish its current frame and then leave its loop, which stops
        // the game thread.
        GameCanvas.running = false;
    }

    // builds the game
    public void buildGame() {
        canvas = new GameCanvas();
    }

    // shows the game and starts its loop
    public void startGame() {
        Display.getDisplay(this).setCurrent(canvas);
        // The loop gets its own thread, so startGame returns to its caller at once.
        new Thread(this).start();
    }

    // one repaint a frame, at a steady period, while the game runs
    public void run() {
        while (GameCanvas.running) {
            long start = System.currentTimeMillis();
            canvas.repaint();
            // serviceRepaints blocks until the pending paint has run, so the time measured below
            // includes the painting.
            canvas.serviceRepaints();
            // If a frame takes 30 ms, wait is 50 and the thread sleeps 50 ms. If it takes 90 ms,
            // wait is -10 and no sleep follows, so slow frames stretch the period instead of being
            // skipped.
            long wait = FRAME_PERIOD - (System.currentTimeMillis() - start);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
