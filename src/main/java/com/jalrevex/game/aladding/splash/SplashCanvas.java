/*
 * Shows a full-screen splash image on a black background and then hands control to the game. The
 * constructor decodes the image bytes held by the MIDlet using digits taken from the key string.
 * It then starts a thread that sleeps for the delay parsed from the second string, calls buildGame
 * and then startGame, and makes this canvas current. Any decode or startup failure, and a missing
 * image at paint time, ends the MIDlet.
 */
package com.jalrevex.game.aladding.splash;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable {

    private GameMIDlet midlet;
    /**
     * Reading the static strings array here works because static fields are initialized before any
     * instance. decodeSplashImage expects characters 0 to 2 of this key to be decimal digits.
     */
    private String key = strings[0];
    private int centerX;
    private int centerY;
    private Image splashImage;

    /**
     * Each entry is built at class load by passing a literal through scrambleChars and then
     * through unscrambleToString.
     */
    private final static String[] strings = {unscrambleToString(scrambleChars("I\th")), unscrambleToString(scrambleChars("L\nlZ"))};

    public SplashCanvas(GameMIDlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;

        this.centerX = getWidth() / 2;
        this.centerY = getHeight() / 2;

        splashImage = decodeSplashImage();

        // wait on a background thread, then start the game
        Thread thread = new Thread(this);
        thread.start();

        Display.getDisplay(this.midlet).setCurrent(this);
    }

    protected void paint(Graphics g) {
        g.setColor(0x00000000);
        g.fillRect(0, 0, getWidth(), getHeight());

        if (splashImage != null) {
            g.drawImage(splashImage, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
        } else {
            exitGame();
        }
    }

    private Image decodeSplashImage() {
        Image image = null;

        try {
            byte[] src = midlet.splashImageData;
            byte[] dest = new byte[src.length];

            // decode
            for (int i = 0; i < dest.length; i++) {
                byte temp = (byte) (src[i]);
                temp = (byte) ~temp;
                // Each byte is bitwise-inverted and then reduced by the digit at key position 1.
                // At every index whose remainder modulo the digit at position 0 equals the digit
                // at position 2, it gets 1 back. A non-digit character, or a zero divisor, throws
                // and is caught below.
                temp -= digitValue(key.charAt(1));

                if (i % digitValue(key.charAt(0)) == digitValue(key.charAt(2))) {
                    temp += 1;
                }

                dest[i] = temp;
            }

            image = Image.createImage(dest, 0, dest.length);
        } catch (Exception ex) {
            // On failure image stays null, so paint also calls exitGame.
            exitGame();
        }

        return image;
    }

    private int digitValue(char digit) {
        return Integer.parseInt(String.valueOf(digit));
    }

    private void exitGame() {
        midlet.notifyDestroyed();
    }

    public void run() {
        try {
            // The second string is read as a delay in milliseconds. A non-numeric value throws,
            // and the catch ends the MIDlet.
            Thread.sleep(Long.parseLong(strings[1]));
            midlet.buildGame();
            midlet.startGame();
        } catch (Exception e) {
            exitGame();
        }
    }

    private static char[] scrambleChars(String src) {
        char[] self = src.toCharArray();

        // Only a one-character input has its character XORed with 33; longer inputs come back
        // unchanged.
        if (self.length < 2) {
            self[0] = (char) (self[0] ^ 33);
        }

        return self;
    }

    private static String unscrambleToString(char[] src) {
        char[] self = src;

        for (int i = 0, len = self.length; i < len; i++) {
            int key = 0;

            // The XOR key cycles through five values by position, so index 5 uses the same key as
            // index 0. The passed array is changed in place.
            switch (i % 5) {
                case 0:
                    key = 0x007e;
                    break;
                case 1:
                    key = 0x003a;
                    break;
                case 2:
                    key = 0x005c;
                    break;
                case 3:
                    key = 0x006a;
                    break;
                default:
                    key = 0x0021;
                    break;
            }

            self[i] = (char) (self[i] ^ key);
        }

        return new String(self);
    }
}
