/*
 * Runs the game's screens as a state machine on a full-screen MIDP canvas. The byte screenState
 * picks what paint draws and how keyPressed reacts, and setScreen moves between screens while
 * zeroing the shared counter frame. Depending on the screen, frame is a tick counter, a menu
 * cursor or a page index. Most drawing is queued as GameSprites entries, then sorted by depth and
 * drawn at the end of paint. In the two menus, the hero sprite walks between platform slots and
 * jumps, and the jump's end triggers the slot picked by frame; gameplay states hand off to Stage,
 * and progress is one stage byte in a record store.
 */
package unnamed;

import com.jalrevex.game.aladding.splash.GameMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Implementing GameTexts gives unqualified access to its members; credits and manual supply the
 * credits and info screens.
 */
public final class GameCanvas extends Canvas implements GameTexts {
    public static byte gameMode = 0;
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    public static final Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
            Font.SIZE_MEDIUM);
    public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
            Font.SIZE_LARGE);
    /**
     * Starts at -3, the first splash. The splash chain -3, -2, -1, 20 then goes through 17 and 0
     * to the main menu 2, and each splash advances on a key press or by itself after a few paints.
     */
    public static byte screenState = -3;
    public static byte prevScreenState = -2;
    /**
     * Zeroed by setScreen. Splash, promo, exit and level-complete screens count paints with it.
     * The menus use it as the selected slot or row, and the info and tutorial screens use it as
     * the page number.
     */
    public static int frame = 0;
    public static int zeroCounter = 0;
    /**
     * Read by drawCheckpoint: the checkpoint screen moves on to gameplay only while this is true.
     */
    public static boolean running = true;
    /**
     * Counts paints in the gameplay states 7, 10 and 11.
     */
    public static int tickCount = 0;
    /**
     * Set when a key arrives in state 0 after frame has reached 20.
     */
    public static boolean exitRequested = false;
    public static boolean paused = false;
    public static boolean musicOn = true;
    public Stage world;
    public static GameCanvas instance;
    public MusicPlayer soundPlayer = new MusicPlayer();
    /**
     * Scroll position saved when the left soft key opens the in-game menu from gameplay. The
     * menu's first slot writes it back so the game resumes where it was.
     */
    public int savedX = 0;
    public int savedY = 0;
    // frame regions of the trampoline image (11)
    public short[][] bodysprite = {
            {0, 0, 11, 48}, {11, 0, 11, 48}, {22, 0, 11, 48}, {33, 0, 11, 48},
            {44, 0, 11, 48}, {55, 0, 11, 48}, {66, 0, 11, 48}};
    public boolean isLeft = false;
    public boolean isRight = false;
    // hero state: 0-1 position, 4 sprite frame, 5 animation step, 6 move right, 7 move left, 8 jump
    public int[] hero = {11, 160, 11, 160, 0, 0, 0, 0, 0};
    /**
     * Passed to the player sprite routine as the mirror flag. It also picks which x offsets the
     * jump uses.
     */
    public boolean heroFacingLeft = false;
    /**
     * True from jump step 5 until the menu action fires. While it is set, the platforms in the
     * selected column bounce each paint.
     */
    public boolean mainMenuBouncing = false;
    public boolean gameMenuBouncing = false;
    // platforms of the in-game menu: x, y, menu slot, bounce step
    public short[][] gameMenuPlatforms = {
            {24, 92, 0, 0}, {58, 92, 1, 0}, {92, 92, 2, 0}, {126, 92, 3, 0},
            {32, 72, 0, 0}, {66, 72, 1, 0}, {100, 72, 2, 0}, {134, 72, 3, 0}};
    // platforms of the main menu: x, y, menu slot, bounce step
    public short[][] mainMenuPlatforms = {
            {8, 92, 0, 0}, {42, 92, 1, 0}, {76, 92, 2, 0}, {110, 92, 3, 0}, {144, 92, 4, 0},
            {16, 72, 0, 0}, {50, 72, 1, 0}, {84, 72, 2, 0}, {118, 72, 3, 0}, {152, 72, 4, 0}};
    /**
     * Labels up to index world.stage are drawn in the highlight colour, and later ones are drawn
     * in black.
     */
    private static final String[] levelLabels = {"1 уровень", "2 уровень", "3 уровень",
            "4 уровень", "5 уровень"};
    public int wheelAngle = 0;
    public int wheelParity = 0;
    /**
     * Step counter for the tutorial panel in drawTransition. It runs up to the step count while
     * the panel opens or closes. keyPressed zeroes it when closing begins, and drawTransition
     * zeroes it once closing ends.
     */
    public static int fadeStep = 0;
    /**
     * Picks the tutorial text, 0 or 1, and where object 0 is placed when the panel closes.
     */
    public static byte fadeMode;
    public static String[] messageLines;
    /**
     * Set by keyPressed in state 10 on the last page. It switches drawTransition from opening or
     * showing the panel to shrinking it.
     */
    public static boolean fadingOut = false;
    public static boolean textPending = true;
    public static int maxHits = 7;
    /**
     * Page total of the info or tutorial text last drawn. keyPressed uses it to bound paging in
     * states 5 and 10.
     */
    private int pageCount;
    /**
     * 0 means sound on and 1 means off; it also indexes the on/off label in drawOptions.
     */
    public int soundChoice;
    /**
     * True between keyPressed and keyReleased.
     */
    public static boolean keyHeld;
    /**
     * Set by showNotify. The next gameplay paint then sets screenState to 9 directly, and state 9
     * clears it.
     */
    public boolean resumeFlag;
    /**
     * Opened afresh for each save or load and closed again afterwards.
     */
    public RecordStore recordStore;

    /**
     * Builds the game world and publishes this canvas through the static instance field.
     */
    public GameCanvas() {
        soundChoice = 0;
        resumeFlag = false;
        setFullScreenMode(true);
        instance = this;
        world = new Stage();
    }

    /**
     * Keeps the screen being left in prevScreenState. Options, info, credits and level select
     * return there with their back keys. Zeroing frame makes each screen start its counter or
     * cursor at 0.
     */
    public static void setScreen(byte screen) {
        frame = 0;
        prevScreenState = screenState;
        screenState = screen;
    }

    /**
     * Queues images 42 and 40 at the scroll origin, anchored top-left (20 = TOP|LEFT). Image 42
     * has depth 3, so it is drawn after image 40 at depth 0.
     */
    private void drawHeader() {
        GameSprites.addImage(42, TileMap.scrollX, TileMap.scrollY, 20, (byte) 0, 3);
        GameSprites.addImage(40, TileMap.scrollX, TileMap.scrollY, 20, (byte) 0, 0);
    }

    /**
     * Queues image 46 twice, the second copy 120 px further right with its byte argument set to 1
     * instead of 0.
     */
    private void drawPanelButtons() {
        GameSprites.addImage(46, TileMap.scrollX, TileMap.scrollY, 20, (byte) 0, 0);
        GameSprites.addImage(46, TileMap.scrollX + 120, TileMap.scrollY, 20, (byte) 1, 0);
    }

    /**
     * Shows the promo text over the panel buttons, then quits the MIDlet.
     */
    private void drawPromo(Graphics g) {
        g.setFont(smallFont);
        drawPanelButtons();
        String[] promoText = new String[]{
                "БОЛЬШЕ НА GAMES.EXAMPLE"
        };
        g.setFont(smallFont);
        for (int i = 0; i < promoText.length; i++) {
            GameSprites.addText((byte) 4, promoText[i], 120, 60 + i * 20, Graphics.TOP | Graphics.HCENTER, 0x290947, 1);
        }
        // frame counts paints from 0, so the quit happens on the 11th paint, when frame becomes
        // 11.
        if (++frame > 10)
            GameMIDlet.quit();
    }

    /**
     * Advances whichever menu animation is active by one step per paint. hero[5] is the step index
     * shared by all three tracks: walk right (hero[6]), walk left (hero[7]) and jump (hero[8]). A
     * finished walk or jump clears all three flags and the step, which is what lets keyPressed
     * accept the next move.
     */
    private void updateHero() {
        // The eight right-walk x offsets add up to 34 px, the spacing of the platform slots (8,
        // 42, 76 and so on), so one walk carries the hero exactly one slot.
        if (hero[6] == 1) {
            byte nextFrame[] = {0, 1, 2, 3, 4, 5, 6, 0};
            byte offsetXF[] = {0, 4, 6, 4, 6, 5, 4, 5};
            byte offsetY[] = {0, 0, -1, 1, 0, -1, 1, 0};
            hero[4] = nextFrame[hero[5]];

            // The walk is bounded per menu: x 150 on the main menu and 132 on the in-game menu.
            // Once x reaches the bound it is pinned there instead of advancing.
            if (screenState == 2) {
                if (hero[0] < 150) hero[0] += offsetXF[hero[5]]; //+x
                else hero[0] = 150;
            }
            if (screenState == 3) {
                if (hero[0] < 132) hero[0] += offsetXF[hero[5]]; //+x
                else hero[0] = 132;
            }
            // The y offsets add up to 0 over the eight steps, so a walk ends at the height it
            // started.
            hero[1] += offsetY[hero[5]];//+y
            // The step index reaching 8 ends the walk and zeroes every track flag.
            if (++hero[5] >= nextFrame.length) {
                hero[6] = 0;
                hero[7] = 0;
                hero[8] = 0;
                hero[5] = 0;
            }

        }
        // The left-walk offsets add up to -34 px, undoing one right walk. The floor is x 10 on the
        // main menu and 27 on the in-game menu.
        if (hero[7] == 1) {
            byte nextFrame[] = {0, 1, 2, 3, 4, 5, 6, 0};
            byte offsetXB[] = {0, -5, -4, -5, -6, -6, -4, -4};
            byte offsetY[] = {0, 0, -1, 1, 0, -1, 1, 0};
            hero[4] = nextFrame[hero[5]];

            if (screenState == 2) {
                if (hero[0] > 10) hero[0] += offsetXB[hero[5]];//-x
                else hero[0] = 10;
            }
            if (screenState == 3) {
                if (hero[0] > 27) hero[0] += offsetXB[hero[5]];//-x
                else hero[0] = 27;
            }
            hero[1] += offsetY[hero[5]];//+y
            if (++hero[5] >= nextFrame.length) {
                hero[6] = 0;
                hero[7] = 0;
                hero[8] = 0;
                hero[5] = 0;
            }
        }
        // Jump of 13 steps using sprite frames 7, 8 and then 17, with the vertical arc taken from
        // offsetY.
        if (hero[8] == 1) {
            byte nextFrame[] = {7, 7, 8, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17};
            byte offsetX[] = {0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            byte offsetX2[] = {2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            byte offsetY[] = {-10, -7, -8, 0, 2, 3, 4, 5, 6, -3, 4, -2, 1, 0};
            hero[4] = nextFrame[hero[5]];
            // Facing left adds 2 px on each of the first three steps. Facing right adds 1 px on
            // step 1 only.
            if (heroFacingLeft) {
                hero[0] += offsetX2[hero[5]];//+x
            } else {
                hero[0] += offsetX[hero[5]];//+x
            }
            hero[1] += offsetY[hero[5]];//+y
            // The menu action fires when the step index reaches 12, one step before the counters
            // are cleared at 13. Here frame is the slot the hero stands on.
            if (++hero[5] >= nextFrame.length - 1) {
                if (screenState == 2) {
                    mainMenuBouncing = false;
                    // Main menu slots: 0 level select, 1 info, 2 options, 3 credits, 4 quit.
                    switch (frame) {
                        case 0://level select
                            setScreen((byte) 22);
                            break;
                        case 1:
                            setScreen((byte) 5);
                            frame = 0;
                            break;
                        case 2:
                            setScreen((byte) 4);
                            frame = 0;
                            break;
                        case 3:
                            setScreen((byte) 6);
                            break;
                        case 4:
                            GameMIDlet.quit();
                            break;
                    }
                }
                if (screenState == 3) {
                    gameMenuBouncing = false;

                    // In-game menu slots: 0 resume, 1 info, 2 options, 3 exit to the main menu.
                    switch (frame) {
                        case 0://back to the game
                            // Restores the scroll saved when the menu opened, and resets the menu
                            // so it starts fresh next time.
                            TileMap.scrollX = savedX;
                            TileMap.scrollY = savedY;
                            setScreen((byte) 7);
                            resetGameMenu();
                            break;
                        case 1:
                            setScreen((byte) 5);
                            frame = 0;
                            break;
                        case 2:
                            setScreen((byte) 4);
                            frame = 0;
                            break;
                        case 3:
                            setScreen((byte) 21);
                            break;
                    }
                }
            }
            // Step 13 closes the jump and clears every track flag so keys are accepted again.
            if (hero[5] >= nextFrame.length) {
                hero[6] = 0;
                hero[7] = 0;
                hero[8] = 0;
                hero[5] = 0;
            }
            // Bouncing starts when the step index reaches 5, around the top of the jump.
            if (hero[5] == 5 && screenState == 2)
                mainMenuBouncing = true;
            if (hero[5] == 5 && screenState == 3)
                gameMenuBouncing = true;
        }
    }

    /**
     * Puts the hero back at x 27 above the first in-game slot, facing right. It returns both
     * platform rows to y 92 and y 72 and zeroes their bounce steps, undoing any earlier walk or
     * bounce.
     */
    public void resetGameMenu() {
        hero = new int[]{27, 160, 11, 160, 0, 0, 0, 0, 0};
        heroFacingLeft = false;
        gameMenuBouncing = false;
        for (int i = 0; i < 4; i++) {
            gameMenuPlatforms[i][1] = 92;
            gameMenuPlatforms[i][3] = 0;
        }

        for (int i = 4; i < 8; i++) {
            gameMenuPlatforms[i][1] = 72;
            gameMenuPlatforms[i][3] = 0;
        }
    }

    /**
     * Same reset for the main menu, with the hero at x 11 and five slots per row.
     */
    public void resetMainMenu() {
        hero = new int[]{11, 160, 11, 160, 0, 0, 0, 0, 0};
        heroFacingLeft = false;
        mainMenuBouncing = false;
        for (int i = 0; i < 5; i++) {
            mainMenuPlatforms[i][1] = 92;
            mainMenuPlatforms[i][3] = 0;
        }

        for (int i = 5; i < 10; i++) {
            mainMenuPlatforms[i][1] = 72;
            mainMenuPlatforms[i][3] = 0;
        }
    }

    /**
     * Moves the platform and the trampoline of the selected slot (index 2 equals frame) by the
     * next offset of a 9-step bounce pattern.
     */
    private void bounceMainMenuPlatforms() {
        byte offsetJ[] = {2, 3, 4, 5, 6, -3, 4, -2, 1};

        for (int i = 0; i < mainMenuPlatforms.length; i++) {
            if (frame == mainMenuPlatforms[i][2]) {
                mainMenuPlatforms[i][1] += offsetJ[mainMenuPlatforms[i][3]];
                // The bounce step wraps to 0 after the ninth offset. The offsets add up to +20, so
                // the resets put y back afterwards.
                if (++mainMenuPlatforms[i][3] >= offsetJ.length) mainMenuPlatforms[i][3] = 0;
            }
        }
    }

    private void bounceGameMenuPlatforms() {
        byte offsetW[] = {2, 3, 4, 5, 6, -3, 4, -2, 1};

        for (int i = 0; i < gameMenuPlatforms.length; i++) {
            if (frame == gameMenuPlatforms[i][2]) {
                gameMenuPlatforms[i][1] += offsetW[gameMenuPlatforms[i][3]];
                if (++gameMenuPlatforms[i][3] >= offsetW.length) gameMenuPlatforms[i][3] = 0;
            }
        }
    }

    /**
     * Draws the hero through the player's sprite routine, shifted right by the same 30 px as the
     * platforms.
     */
    private void drawHeroSprite() {
        world.player.spawnSprites(hero[0] + 30, hero[1], hero[4], heroFacingLeft, 5);
    }

    /**
     * The main menu paint: white background, header, one animation step, hero sprite, then both
     * platform rows.
     */
    private void drawMainMenu(Graphics g) {
        fillScreen(g, 0xffffff);//bg

        drawHeader();
        // The hero moves before anything is queued, so the action fired by a finished jump takes
        // effect in this same paint.
        updateHero();

        drawHeroSprite();
        int ox = TileMap.scrollX;
        int oy = TileMap.scrollY;

        // The platforms move only after a jump reaches step 5, and updateHero clears
        // that flag again when the action fires.
        if (mainMenuBouncing) bounceMainMenuPlatforms();
        // Music is started or stopped on every paint to match musicOn.
        if (musicOn) MusicPlayer.play(0);
        else MusicPlayer.stopAll();
        // Bottom row: image 41 for each of the five slots, anchored bottom-left at the slot's
        // current, possibly bounced, y.
        GameSprites.addImage(41, ox + mainMenuPlatforms[0][0] + 30, oy + mainMenuPlatforms[0][1], Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 1);
        GameSprites.addImage(41, ox + mainMenuPlatforms[1][0] + 30, oy + mainMenuPlatforms[1][1], Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 1);
        GameSprites.addImage(41, ox + mainMenuPlatforms[2][0] + 30, oy + mainMenuPlatforms[2][1], Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 1);
        GameSprites.addImage(41, ox + mainMenuPlatforms[3][0] + 30, oy + mainMenuPlatforms[3][1], Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 1);
        GameSprites.addImage(41, ox + mainMenuPlatforms[4][0] + 30, oy + mainMenuPlatforms[4][1], Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 1);
        //trampolines
        GameSprites.addImageRegionFromShorts(11, ox + mainMenuPlatforms[5][0] + 30, oy + mainMenuPlatforms[5][1], bodysprite[mainMenuPlatforms[5][2]], Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 1);
        GameSprites.addImageRegionFromShorts(11, ox + mainMenuPlatforms[6][0] + 30, oy + mainMenuPlatforms[6][1], bodysprite[mainMenuPlatforms[6][2]], Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 1);
        GameSprites.addImageRegionFromShorts(11, ox + mainMenuPlatforms[7][0] + 30, oy + mainMenuPlatforms[7][1], bodysprite[mainMenuPlatforms[7][2]], Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 1);
        GameSprites.addImageRegionFromShorts(11, ox + mainMenuPlatforms[8][0] + 30, oy + mainMenuPlatforms[8][1], bodysprite[mainMenuPlatforms[8][2]], Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 1);
        GameSprites.addImageRegionFromShorts(11, ox + mainMenuPlatforms[9][0] + 30, oy + mainMenuPlatforms[9][1], bodysprite[mainMenuPlatforms[9][2]], Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 1);
    }

    /**
     * The in-game menu paint. It works like drawMainMenu with four slots, no music handling and no
     * action on entry.
     */
    private void drawGameMenu(Graphics g, int ox, int oy) {
        // The scroll is set before baseX and baseY are read, so the menu draws relative to the
        // scroll set here, not the game's scroll (which keyPressed saved).
        TileMap.setScroll(0, 0);
        fillScreen(g, 0xffffff);//bg

        drawHeader();
        updateHero();

        drawHeroSprite();
        int baseX = TileMap.scrollX;
        int baseY = TileMap.scrollY;

        if (gameMenuBouncing) bounceGameMenuPlatforms();
        GameSprites.addImage(41, baseX + gameMenuPlatforms[0][0] + 30, baseY + gameMenuPlatforms[0][1], Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 1);
        GameSprites.addImage(41, baseX + gameMenuPlatforms[1][0] + 30, baseY + gameMenuPlatforms[1][1], Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 1);
        GameSprites.addImage(41, baseX + gameMenuPlatforms[2][0] + 30, baseY + gameMenuPlatforms[2][1], Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 1);
        GameSprites.addImage(41, baseX + gameMenuPlatforms[3][0] + 30, baseY + gameMenuPlatforms[3][1], Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 1);

        // The trampolines here use fixed frames 5, 1, 2 and 6 from bodysprite. The main menu
        // instead picks the frame by slot number.
        GameSprites.addImageRegionFromShorts(11, baseX + gameMenuPlatforms[4][0] + 30, baseY + gameMenuPlatforms[4][1], bodysprite[5], Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 1);
        GameSprites.addImageRegionFromShorts(11, baseX + gameMenuPlatforms[5][0] + 30, baseY + gameMenuPlatforms[5][1], bodysprite[1], Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 1);
        GameSprites.addImageRegionFromShorts(11, baseX + gameMenuPlatforms[6][0] + 30, baseY + gameMenuPlatforms[6][1], bodysprite[2], Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 1);
        GameSprites.addImageRegionFromShorts(11, baseX + gameMenuPlatforms[7][0] + 30, baseY + gameMenuPlatforms[7][1], bodysprite[6], Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 1);
    }

    /**
     * Fills a fixed 240×320 area in the current, possibly translated, coordinate space.
     */
    public void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Level picker: lists the five levels and moves a cursor image with frame.
     */
    private void drawLevelSelect(Graphics g) {
        // Resetting the main menu on every paint means going back shows it in its starting layout.
        resetMainMenu();
        fillScreen(g, 0x000000);//bg
        drawPanelButtons();
        g.setFont(smallFont);
        GameSprites.addText((byte) 4, "Выбери уровень", 120, 45 + TileMap.scrollY, Graphics.TOP | Graphics.HCENTER, 0, 1);
        for (int i = 0; i < levelLabels.length; i++) {
            // Levels up to the stage reached, as read back by loadProgress before the menu jump,
            // are drawn in the highlight colour.
            if (i <= world.stage) {
                GameSprites.addText((byte) 4, levelLabels[i], 120, 95 + i * 30, Graphics.TOP | Graphics.HCENTER, 0x85CD45, 1);
            } else {
                GameSprites.addText((byte) 4, levelLabels[i], 120, 95 + i * 30, Graphics.TOP | Graphics.HCENTER, 0, 1);
            }
        }
        // The cursor moves 30 px per row, the same spacing as the labels. keyPressed keeps frame
        // within 0 to world.stage.
        GameSprites.addImage(45, 150, 70 + 30 * frame, 20, (byte) 0, 111);
    }

    /**
     * Slides the completion text down 5 px per paint. On the 26th paint it goes to the main menu,
     * so the text stops at y 125 and never reaches the 160 limit.
     */
    private void updateLevelComplete() {
        if (++frame > 25) setScreen((byte) 2);
        else GameSprites.addText((byte) 4, "ПРОЙДЕНО!", 120, Math.min(frame * 5, 160), Graphics.TOP | Graphics.HCENTER, 0x123456, 0);
    }

    /**
     * State 0 lasts a single paint: it queues the header and moves on to the main menu.
     */
    private void resetToTitle() {
        drawHeader();
        setScreen((byte) 2);
    }

    /**
     * Reached from state 17, the step after the last splash. The next paint runs state 0 and then
     * shows the main menu.
     */
    public void returnToStart(Graphics g) {
        setScreen((byte) 0);
    }

    /**
     * Shows one splash image, chosen by its screen number, centred on white.
     */
    private void drawFadeImage(Graphics g, int scr) {
        Image img = null;
        switch (scr) {
            case -3:
                img = GameSprites.getImage(2);
                break;
            case -2:
                img = GameSprites.getImage(4);
                break;
            case -1:
                img = GameSprites.getImage(13);
                break;
            case 20:
                img = GameSprites.getImage(12);
                break;
        }
        // frame starts at 0, so the image shows on paints 1 to 7. On the 8th paint a KEY_NUM0
        // press is simulated, which moves the splash chain on exactly as a real key would.
        if (++frame < 8) {
            fillScreen(g, 0xffffff);
            g.drawImage(img, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
        } else keyPressed(KEY_NUM0);
    }

    /**
     * Draws the current screen, then flushes the sprite queue. Most screens only queue entries, so
     * nothing they add appears until drawSprites runs at the end.
     */
    public void paint(Graphics g) {
        g.setFont(largeFont);
        switch (screenState) {
            //splash images
            case -3:
                this.drawFadeImage(g, -3);
                break;
            case -2:
                this.drawFadeImage(g, -2);
                break;
            case -1:
                this.drawFadeImage(g, -1);
                break;
            case 0:
                this.resetToTitle();
                break;
            //loading wheel
            case 1:
                fillScreen(g, 0);
                this.drawWheelPanel(g);
                break;
            //main menu
            case 2:
                // The graphics origin is shifted by the scroll offset so that world coordinates
                // such as TileMap.scrollX plus the platform x land on screen.
                g.translate(-TileMap.scrollX, -TileMap.scrollY);
                fillScreen(g, 0);
                this.drawMainMenu(g);
                break;
            //in-game menu
            case 3:
                g.translate(-TileMap.scrollX, -TileMap.scrollY);
                drawGameMenu(g, 0, 0);
                break;
            case 4:
                g.translate(-TileMap.scrollX, -TileMap.scrollY);
                fillScreen(g, 0);
                this.drawOptions(g);
                break;
            case 5:
                // No shift here; drawInfoMenu applies the scroll translation itself.
                g.translate(0, 0);
                fillScreen(g, 0);
                this.drawInfoMenu(g);
                break;
            case 6:
                fillScreen(g, 0);
                this.drawCredits(g);
                break;
            //game
            case 7:
                // The world is advanced before it is rendered, so the frame shows the state after
                // this tick.
                world.update();
                world.render(g, true);
                tickCount++;
                // After showNotify sets resumeFlag, one gameplay frame is drawn and then the pause
                // screen 9 returns. The game stays stopped until the right soft key is pressed
                // there.
                if (resumeFlag) screenState = 9;
                break;
            case 8:
                fillScreen(g, 0);
                this.drawPauseMenu(g);
                break;
            //after minimizing
            case 9:
                // The pause screen draws only a line of text, with no fill, so it sits over the
                // last frame drawn.
                g.setColor(0xffffff);
                g.drawString("Перевёл Example", 120, 160, Graphics.TOP | Graphics.HCENTER);
                resumeFlag = false;
                break;
            //tutorial text
            case 10:
                world.render(g, true);
                // Tutorial panel 60 px tall, opened and closed in 6 steps, drawn over the rendered
                // world.
                drawTransition(g, TileMap.scrollX, TileMap.scrollY, 60, 6);
                tickCount++;
                break;
            case 11:
                world.render(g, false);
                tickCount++;
                break;
            case 14:
                world.render(g, false);
                drawIntroSlide(g);
                break;
            case 15:
                drawIntroFlash(g);
                break;
            case 16:
                drawCheckpoint(g);
                break;
            case 17:
                returnToStart(g);
                break;
            case 18:
                fillScreen(g, 0);
                updateLevelComplete();
                break;
            case 19:
                fillScreen(g, 0);
                drawPromo(g);
                break;
            case 20:
                this.drawFadeImage(g, 20);
                break;
            case 21:
                fillScreen(g, 0);
                drawExitToMenu(g);
                break;
            case 22:
                drawLevelSelect(g);
                break;
        }
        // Every branch above falls through to this flush, which also empties the queue for the
        // next paint.
        this.drawSprites(g);
    }

    /**
     * Runs the player's update and holds the checkpoint screen until play resumes.
     */
    private void drawCheckpoint(Graphics g) {
        world.player.update();
        // For stages 0 to 4 the scroll x goes back to 0 and invincibility ends. For any other
        // stage the screen keeps rendering without moving on.
        switch (world.stage) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                TileMap.setScroll(0, TileMap.scrollY);
                world.player.invincible = false;
                // While running is set, play resumes with the hero alive and the player put into
                // state 9.
                if (running) {
                    setScreen((byte) 7);
                    Hero.dead = false;
                    world.player.setState((byte) 9);
                }
                break;
        }
        world.render(g, true);
    }

    /**
     * Menu for state 8, which drawIntroFlash enters when the player has no energy left. Its three
     * rows match the slots keyPressed handles: 0 retry the stage, 1 main menu, 2 quit through the
     * promo.
     */
    private void drawPauseMenu(Graphics g) {
        TileMap.setScroll(0, 0);
        fillScreen(g, 0x000000);//bg
        g.setFont(smallFont);
        resetMainMenu();
        drawPanelButtons();
        // The cursor sits at 95 + 30·frame, one row step above each label at 120, 150 and 180.
        GameSprites.addImage(45, 153, 95 + 30 * frame, 20, (byte) 0, 111);
        GameSprites.addText((byte) 4, "Продолжить", 120, 120, 17, 0x290947, 1);
        GameSprites.addText((byte) 4, "Выйти в меню", 120, 150, 17, 0x290947, 1);
        GameSprites.addText((byte) 4, "Выйти из игры", 120, 180, 17, 0x290947, 1);
    }

    /**
     * Loading screen, animated from world.loadStep and polled each paint until loading finishes.
     */
    private void drawWheelPanel(Graphics g) {
        // wheelAngle runs 0 to 11 and wheelParity alternates, so the dots and the two slices below
        // change every step.
        wheelAngle = (world.loadStep % 12);
        wheelParity = world.loadStep % 2;
        // Even steps draw six 1-px dots at y 135 to 145. Odd steps draw five dots at y 136 to 144,
        // which makes the column appear to move.
        if (wheelParity == 0) {
            for (int i = 0; i < 12; i += 2) {
                GameSprites.addImageRegion(1, 120, 135 + i, 20, 52, 1, 1, 20, (byte) 0, 160);
            }
        }
        if (wheelParity == 1) {
            for (int i = 0; i < 10; i += 2) {
                GameSprites.addImageRegion(1, 120, 136 + i, 20, 52, 1, 1, 20, (byte) 0, 160);
            }
        }
        GameSprites.addImage(44, 89, 195, 20, (byte) 0, 150);
        GameSprites.addImageRegion(1, 91, 110, 0, 0, 57, 51, 20, (byte) 0, 150);
        // Two slices of image 1 whose heights always add up to 11: 11 − angle and angle. For
        // example, angle 3 gives a top slice 8 px tall from source y 54 and a bottom slice 3 px
        // tall from source y 59.
        GameSprites.addImageRegion(1, 111, 148 + wheelAngle - 25, 19, 51 + wheelAngle, 19, 11 - wheelAngle, 20, (byte) 0, 180);
        GameSprites.addImageRegion(1, 111, 171 - wheelAngle - 25, 0, 62 - wheelAngle, 19, wheelAngle, 20, (byte) 0, 180);
        // When advanceLoad reports done, the intro slide starts and loadStep is rewound for the
        // next load.
        if (world.advanceLoad()) {
            setScreen((byte) 14);
            world.loadStep = 0;
        }
    }

    /**
     * Tutorial panel over the world. It grows in steps, shows paged text while fadingOut is false,
     * then shrinks and returns to gameplay.
     */
    private void drawTransition(Graphics g, int x, int y, int size, int step) {
        // Height added per step, with any remainder dropped. For size 60 and step 6 it is 10 px.
        int stepHeight = (size - size % step) / step;
        g.setFont(smallFont);
        if (!fadingOut) {
            // Opening: on step f the panel is f·10 px tall and its top sits at y + 320 − (60 +
            // 10f)/2. Step 1 gives 10 px at y + 285, and step 5 gives 50 px at y + 265.
            if (++fadeStep < step) {
                drawFrame(g, x, y + 320 - (size + fadeStep * stepHeight) / 2, 239, fadeStep * stepHeight);
            } else {
                // Fully open: the 60 px panel is drawn at y + 260 on this paint and every later
                // one, with the text for fadeMode.
                drawFrame(g, x, y + 320 - size, 239, size);
                switch (fadeMode) {
                    case 0:
                        textPending = false;
                        messageLines = new String[]{
                            "Нажмите 3, чтобы прыгнуть",
                            "и ухватиться за выступ.",
                            "Подождите, пока герой",
                            "раскачается, нажмите и",
                            "удерживайте 6/вправо",
                            "для прыжка дальше.",
                            "Момент прыжка влияет",
                            "на дальность полёта.",
                            "Контроль:"
                        };
                        break;

                    case 1:
                        textPending = false;
                        messageLines = new String[]{
                            "Затяжной прыжок.",
                            "Нажите два раза 2/вверх",
                            "чтобы раскрыть парашют.",
                            "и плавно приземлиться.",
                            "Контроль:"
                        };
                        break;
                }
                // Two lines per page, rounded up: 9 lines make 5 pages and 5 lines make 3.
                int lineStep = 2;
                pageCount = (messageLines.length - 1) / lineStep + 1;
                // Brings an out-of-range frame back into 0 to pageCount − 1.
                if (frame >= pageCount || frame < 0) {
                    frame = (frame + pageCount) % pageCount;
                }
                int first = frame * lineStep;
                g.setFont(smallFont);
                // The loop stops early on a last page holding a single line.
                for (int line = 0; line < lineStep && first + line < messageLines.length; ++line) {
                    GameSprites.addText((byte) 4, messageLines[first + line], TileMap.scrollX + 120, TileMap.scrollY + 320 - 55 + line * 30, Graphics.TOP | Graphics.HCENTER, 0xffffff, 111);
                }
            }
        } else if (++fadeStep < step) {
            // Closing: the panel shrinks by 10 px per step while its top moves down by 5 px per
            // step. Step 1 gives 50 px at y + 265.
            drawFrame(g, x, y + 320 - size + fadeStep * stepHeight / 2, 239, (step - fadeStep) * stepHeight);
        } else {
            // Closing is done: play resumes, and object 0 of the map is set to fixed coordinates
            // and value chosen by fadeMode.
            setScreen((byte) 7);
            switch (fadeMode) {
                case 0:
                    TileMap.objects[0][0] = 175;
                    TileMap.objects[0][1] = 316;
                    TileMap.objects[0][3] = 1;
                    break;
                case 1:
                    TileMap.objects[0][0] = 1255;
                    TileMap.objects[0][1] = 172;
                    TileMap.objects[0][3] = 2;
                    break;
            }
            // The player goes to state 9 and the fade variables are cleared, so the next tutorial
            // starts with its opening.
            world.player.setState((byte) 9);
            fadingOut = false;
            fadeStep = 0;
        }
    }

    /**
     * Two black bars grow inward from the left and right edges, 4 px per paint, and then the next
     * screen is picked.
     */
    private void drawIntroFlash(Graphics g) {
        TileMap.setScroll(0, 0);
        // Over frames 0 to 31 each bar grows to 124 px, so the two overlap at the middle before
        // the switch.
        if (frame < 32) {
            int startX = frame * 4;
            GameSprites.addRect((byte) 1, 0, 0, startX, 320, true, Graphics.TOP | Graphics.LEFT, 0x000000, 200);
            GameSprites.addRect((byte) 1, 240 - startX, 0, startX, 320, true, Graphics.TOP | Graphics.LEFT, 0x000000, 200);
        } else {
            // Stage 5 goes to the level-complete screen. Other stages reload with energy left, or
            // open the state-8 menu with none.
            if (world.stage != 5)
                if (world.player.energy > 0)
                    setScreen((byte) 1);
                else
                    setScreen((byte) 8);
            else setScreen((byte) 18);
        }
        frame++;
    }

    /**
     * Opposite of drawIntroFlash: two bars open from the middle over the rendered world. Frame 0
     * gives 124-px bars and frame 31 gives 0-px bars.
     */
    private void drawIntroSlide(Graphics g) {
        if (frame < 32) {
            GameSprites.addRect((byte) 1, TileMap.scrollX, TileMap.scrollY, 120 - (frame - 1) * 4, 320, true, Graphics.TOP | Graphics.LEFT, 0x000000, 200);
            GameSprites.addRect((byte) 1, TileMap.scrollX + 120 + (frame - 1) * 4, TileMap.scrollY, 120 - (frame - 1) * 4, 320, true, Graphics.TOP | Graphics.LEFT, 0x000000, 201);

        } else {
            // After the reveal comes the checkpoint screen. The in-game menu is reset so it starts
            // in its default layout.
            setScreen((byte) 16);
            resetGameMenu();
        }
        frame++;
    }

    /**
     * Scrolls the credits lines upward 2 px per paint from the bottom edge, 20 px apart.
     */
    private void drawCredits(Graphics g) {
        resetMainMenu();
        fillScreen(g, 0x000000);//bg
        drawPanelButtons();
        g.setFont(smallFont);
        for (int i = 0; i < GameTexts.credits.length; i++) {
            GameSprites.addText((byte) 4, GameTexts.credits[i], TileMap.scrollX + 120, TileMap.scrollY + 320 - frame * 2 + i * 20, Graphics.TOP | Graphics.HCENTER, 0x290947, 50);
        }
        // Wraps once the last line is 40 px above the top. With 10 lines the limit is (320 +
        // 200)/2 + 10 = 270, so frame goes back to 0 on the 271st paint.
        if (++frame > (320 + GameTexts.credits.length * 20) / 2 + 10) frame = 0;
        // Anchor 40 is BOTTOM|RIGHT, which pins the label to the bottom-right corner.
        GameSprites.addText((byte) 4, "Назад", 235, 315, 40, 0xffffff, 111);
    }

    /**
     * Paged manual text, seven lines per page, with arrows for the pages before and after.
     */
    private void drawInfoMenu(Graphics g) {
        // The menu the screen was opened from is reset, so returning to it shows the starting
        // layout.
        if (prevScreenState == 2) this.resetMainMenu();
        if (prevScreenState == 3) this.resetGameMenu();

        int linesPerPage = 7;
        g.translate(-TileMap.scrollX, -TileMap.scrollY);
        // For example, 15 manual lines make (14/7) + 1 = 3 pages.
        pageCount = (GameTexts.manual.length - 1) / linesPerPage + 1;
        if (frame >= pageCount || frame < 0) {
            frame = (frame + pageCount) % pageCount;
        }
        int startIndex = frame * linesPerPage;
        drawPanelButtons();
        g.setFont(smallFont);
        GameSprites.addText((byte) 4, "ИНФО", TileMap.scrollX + 120 + 1, 15 + TileMap.scrollY, 17, 0xF8A632, 111);
        for (int i = 0; i < linesPerPage && startIndex + i < GameTexts.manual.length; ++i) {
            GameSprites.addText((byte) 4, GameTexts.manual[startIndex + i], TileMap.scrollX + 120, 52 + i * 30 + TileMap.scrollY, 17, 0x290947, 111);
        }
        // "<<" is anchored top-right (24) 1 px left of centre, and ">>" is anchored top-left (20)
        // 1 px right of it. Each shows only when a page lies in its direction.
        if (frame != 0)
            GameSprites.addText((byte) 4, "<<", TileMap.scrollX + 120 - 1, TileMap.scrollY + 262, 24, 0x290947, 111);
        if (frame != pageCount - 1)
            GameSprites.addText((byte) 4, ">>", TileMap.scrollX + 120 + 1, TileMap.scrollY + 262, 20, 0x290947, 111);

        GameSprites.addText((byte) 4, "Назад", 235, 315, 40, 0xffffff, 111);
    }


    /**
     * Options screen with one entry, sound, whose value comes from soundChoice.
     */
    private void drawOptions(Graphics g) {
        fillScreen(g, 0);
        g.setFont(smallFont);
        drawPanelButtons();
        if (prevScreenState == 2) this.resetMainMenu();
        if (prevScreenState == 3) this.resetGameMenu();
        GameSprites.addText((byte) 4, "ОПЦИИ", 121 + TileMap.scrollX, 35 + TileMap.scrollY, 17, 0xF8A632, 1);
        String[] optionNames = new String[]{
                "Звук"
        };
        String[] soundStatus = new String[]{
                "есть", "нет"
        };
        for (int i = 0; i < optionNames.length; i++) {
            GameSprites.addText((byte) 4, optionNames[i], 110 + TileMap.scrollX, 90 + 30 * i + TileMap.scrollY, Graphics.TOP | Graphics.HCENTER, 0x290947, 1);
            // soundChoice must be 0 or 1 to index soundStatus; keyPressed only ever toggles it
            // between those values.
            GameSprites.addText((byte) 4, soundStatus[soundChoice], 150 + TileMap.scrollX, 90 + 30 * i + TileMap.scrollY, Graphics.TOP | Graphics.HCENTER, 0x290947, 1);
        }
        GameSprites.addText((byte) 4, "Назад", 235, 315, 40, 0xffffff, 111);
        // Applies the current setting on every paint, so a toggle is heard on the next paint.
        if (musicOn) MusicPlayer.play(0);
        else MusicPlayer.stopAll();
    }

    // key codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left soft key, -7 right soft key
    public void keyPressed(int button) {
        // Handles keys by screen. Each screen's branch decides whether a key changes frame, starts
        // an animation or calls setScreen.
        keyHeld = true;
        switch (screenState) {
            case -3:
                setScreen((byte) -2);
                break;
            case -2:
                GameSprites.releaseImage(4);
                setScreen((byte) -1);
                break;
            case -1:
                GameSprites.releaseImage(13);
                setScreen((byte) 20);
                break;
            case 0:
                if (frame < 20) break;
                exitRequested = true;
                frame = 0;
                break;

            case 2:
                // Menu keys are ignored while a walk or jump is in progress, because step index
                // hero[5] is non-zero until it ends.
                if (hero[5] == 0) {
                    switch (button) {
                        case -4:
                            isRight = true;
                            heroFacingLeft = false;
                            hero[6] = 1;
                            // The cursor stops at slot 4. The walk animation still starts, and the
                            // x bound in updateHero keeps the hero from passing the last slot.
                            if (frame < 4) frame++;
                            else {
                                isRight = false;
                                heroFacingLeft = false;
                                frame = 4;
                            }
                            break;
                        case -3:
                            isLeft = true;
                            heroFacingLeft = true;
                            hero[7] = 1;
                            if (frame > 0) frame--;
                            else {
                                isLeft = false;
                                heroFacingLeft = true;
                                frame = 0;
                            }
                            break;
                        case -1:
                            // The saved stage is read before the jump so the level select it may
                            // open can highlight the levels reached.
                            if (hero[5] == 0) {
                                loadProgress();
                                hero[8] = 1;
                            }
                            break;
                    }
                }
                break;

            case 3:
                if (hero[5] == 0) {
                    switch (button) {
                        case -4:
                            isRight = true;
                            heroFacingLeft = false;
                            hero[6] = 1;
                            // The in-game menu has four slots, so the cursor stops at 3.
                            if (frame < 3) frame++;
                            else {
                                isRight = false;
                                heroFacingLeft = false;
                                frame = 3;
                            }
                            break;
                        case -3:
                            isLeft = true;
                            heroFacingLeft = true;
                            hero[7] = 1;
                            if (frame > 0) frame--;
                            else {
                                isLeft = false;
                                heroFacingLeft = true;
                                frame = 0;
                            }
                            break;

                        case -1:
                            hero[8] = 1;
                            break;

                        default:
                            break;
                    }
                }

                break;

            case 4:
                switch (button) {
                    case -4:
                    case -3:
                        // Left and right both toggle the sound, and musicOn follows at once.
                        // drawOptions then plays or stops the music on the next paint.
                        soundChoice = soundChoice == 0 ? 1 : 0;
                        if (soundChoice == 1) musicOn = false;
                        else musicOn = true;
                        break;

                    case -11:
                    // Either back key returns to the screen the options were opened from.
                    case -7:
                        if (soundChoice == 1) musicOn = false;
                        else musicOn = true;
                        setScreen(prevScreenState);
                        break;

                    default:
                        break;
                }
                break;

            case 5:
                switch (button) {
                    case -7:
                        frame = 0;
                        setScreen(prevScreenState);
                        break;

                    case -3:
                        if (frame > 0)
                            frame--;
                        break;

                    // Page moves are bounded by the pageCount the last info paint computed.
                    case -4:
                        if (frame < pageCount - 1)
                            frame++;
                        break;
                }
                break;

            case 6:
                switch (button) {
                    case -11:
                    case -7:
                    case -6:
                    case -5:
                        // Any of these four keys leaves the credits.
                        setScreen(prevScreenState);
                        break;
                }
                break;

            case 7:
                // Every key reaches the world first. The two soft keys then also pause the game or
                // open the in-game menu.
                world.setPlayerAction(button);
                switch (button) {
                    case -7:
                        setScreen((byte) 9);
                        if (musicOn) MusicPlayer.stopAll();
                        break;

                    case -6:
                        // The scroll is saved before leaving, because the in-game menu resets it
                        // and the menu's resume slot restores it.
                        savedX = TileMap.scrollX;
                        savedY = TileMap.scrollY;
                        setScreen((byte) 3);
                        break;
                }
                break;

            case 8:
                switch (button) {
                    case -6:
                    case -5:
                        // Select on the state-8 menu: 0 reloads the stage, 1 opens the main menu,
                        // 2 shows the promo and closes all music.
                        switch (frame) {
                            case 0:
                                setScreen((byte) 1);
                                break;
                            case 1:
                                setScreen((byte) 2);
                                break;
                            case 2:
                                setScreen((byte) 19);
                                MusicPlayer.closeAll();
                                break;
                        }
                        break;
                    case -2:
                        // Up and down wrap the cursor within 0 to 2.
                        if (frame + 1 >= 3) frame = 0;
                        else frame++;
                        break;
                    case -1:
                        if ((frame - 1) <= -1) frame = 2;
                        else frame--;
                        break;
                }
                break;

            case 9:
                switch (button) {
                    case -7:
                        setScreen((byte) 7);
                        if (musicOn) MusicPlayer.play(0);
                        break;
                    default:
                        break;
                }
                break;

            case 10:
                // Each key turns one page. When frame reaches the last page index, closing starts
                // and both frame and fadeStep are zeroed.
                if (frame <= pageCount - 1) frame++;
                if (frame >= pageCount - 1) {
                    fadingOut = true;
                    fadeStep = frame = 0;
                }
                break;

            case 20:
                // Last splash: its image is released and the player's resources are loaded before
                // the menus appear.
                GameSprites.releaseImage(12);
                world.player.loadResources();
                setScreen((byte) 17);
                break;

            case 22:
                switch (button) {
                    case -7:
                        frame = 0;
                        setScreen(prevScreenState);
                        break;
                    case -6:
                    case -5:
                        GameSprites.releaseImage(12);
                        // The starting energy grows with the level: 4, 5, 6, 8 and 10 for levels 0
                        // to 4. The stage number is set before the loading screen starts.
                        switch (frame) {
                            case 0:
                                world.stage = 0;
                                world.player.maxEnergy = 4;
                                setScreen((byte) 1);
                                break;
                            case 1:
                                world.stage = 1;
                                world.player.maxEnergy = 5;
                                setScreen((byte) 1);
                                break;
                            case 2:
                                world.stage = 2;
                                world.player.maxEnergy = 6;
                                setScreen((byte) 1);
                                break;
                            case 3:
                                world.stage = 3;
                                world.player.maxEnergy = 8;
                                setScreen((byte) 1);
                                break;
                            case 4:
                                world.stage = 4;
                                world.player.maxEnergy = 10;
                                setScreen((byte) 1);
                                break;
                        }
                        break;
                    case -2:
                        // Down cannot pass the highest stage reached, so locked levels cannot be
                        // chosen.
                        if (frame < world.stage)
                            frame++;
                        else frame = world.stage;
                        break;

                    case -1:
                        if (frame > 0)
                            frame--;
                        else frame = 0;
                        break;

                    default:
                        break;
                }
                break;
        }
    }

    /**
     * During gameplay a key release lets the world update the player.
     */
    public void keyReleased(int button) {
        keyHeld = false;
        if (screenState == 7)
            world.updatePlayer();
    }

    /**
     * Shows the exit message for 11 paints, then returns to the main menu, reset to its starting
     * layout.
     */
    private void drawExitToMenu(Graphics g) {
        g.setFont(smallFont);
        resetMainMenu();
        drawPanelButtons();
        GameSprites.addText((byte) 4, "ВЫХОД В МЕНЮ", 120, 160, Graphics.TOP | Graphics.HCENTER, 0xffffff, 1);
        resetMainMenu();
        if (++frame > 10) setScreen((byte) 2);
    }

    /**
     * Draws a panel as three shapes, each inset 1 px further and one depth higher (100 to 102).
     * The innermost is filled.
     */
    public void drawFrame(Graphics g, int x, int y, int width, int height) {
        GameSprites.addShape((byte) 0, x, y, width, height, 3, 3, false, Graphics.TOP | Graphics.LEFT, 0xffffff, 100);
        GameSprites.addShape((byte) 0, x + 1, y + 1, width - 2, height - 2, 3, 3, false, Graphics.TOP | Graphics.LEFT, 0x8A8A8A, 101);
        GameSprites.addShape((byte) 0, x + 2, y + 2, width - 3, height - 3, 3, 3, true, Graphics.TOP | Graphics.LEFT, 0x124F70, 102);
    }

    /**
     * Draws the queued entries in depth order. Setting historyHead to 0 empties the queue, so
     * entries from one paint are never drawn again.
     */
    private void drawSprites(Graphics g) {
        sortSprites();
        for (int i = 0; i < GameSprites.historyHead; i++) {
            GameSprites.drawEntry(g, GameSprites.history[i]);
        }
        GameSprites.historyHead = 0;
    }

    // insertion sort of the queued entries by depth
    private void sortSprites() {
        // history holds entry indices and zOrder holds each entry's depth. Sorting ascending draws
        // higher depths later, so they land on top.
        int line;
        for (int i = 1; i < GameSprites.historyHead; ) {
            // Only an entry shallower than the one before it is moved, so entries of equal depth
            // keep their queue order. For example, depths 5, 1, 3 become 1, 3, 5.
            if (GameSprites.zOrder[GameSprites.history[i]] < GameSprites.zOrder[GameSprites.history[i - 1]]) {
                line = GameSprites.history[i];
                int j = i - 1;
                while (true) {
                    GameSprites.history[j + 1] = GameSprites.history[j];
                    // Shifts larger entries right until the front of the array or an entry no
                    // deeper than the one being placed.
                    if (--j < 0 || GameSprites.zOrder[line] >= GameSprites.zOrder[GameSprites.history[j]]) break;
                }
                GameSprites.history[j + 1] = line;
            }
            i = i + 1;
        }
    }

    /**
     * Called when the canvas is shown again. Coming back from the pause screen, gameplay is set
     * with resumeFlag, which makes paint return to the pause screen after one frame.
     */
    public void showNotify() {

        if (screenState == 9) {
            setScreen((byte) 7);
            resumeFlag = true;
            this.repaint();
        }
    }

    /**
     * Called when the canvas is hidden. Gameplay switches to the pause screen, so play does not
     * run unseen.
     */
    public void hideNotify() {

        if (screenState == 7) {
            setScreen((byte) 9);
            this.repaint();
        }
    }

    /**
     * Deleting a store that does not exist throws, and the exception is printed and ignored here.
     */
    public void deleteSaveData() {
        try {
            RecordStore.deleteRecordStore("Aladdin");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The create flag makes the store if it is missing. If opening fails, recordStore keeps its
     * earlier value.
     */
    private void openSaveData() {
        try {
            this.recordStore = RecordStore.openRecordStore("Aladdin", true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the stage as the store's only record. The store is deleted first, so the new record
     * is the first in a fresh store and gets ID 1, the record loadProgress reads.
     */
    public void saveProgress() throws Exception {
        try {
            deleteSaveData();
            openSaveData();

            ByteArrayOutputStream bais = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bais);

            // writeByte keeps only the low 8 bits of the stage.
            dos.writeByte(world.stage);
            byte buf[] = bais.toByteArray();
            bais.close();
            dos.close();

            // Errors from here on are swallowed, so a failed save leaves no trace and the method
            // does not throw.
            recordStore.addRecord(buf, 0, buf.length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Reads the stage byte from record 1. It returns false on a missing store or record, and then
     * closes the store it opened.
     */
    public boolean loadProgress() {
        // Called from the main menu when a jump starts. On success it overwrites world.stage with
        // the saved value.
        openSaveData();
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream dis = new DataInputStream(bais);
            world.stage = dis.readByte();
            bais.close();
            dis.close();
            recordStore.closeRecordStore();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
            return false;
        }
    }
}
