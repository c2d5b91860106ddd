/*
 * Runs one enemy of four variants, chosen by flag when loadSettings reads its spawn settings,
 * through a tick-driven state machine and draws it as layered image regions. loadSettings must run
 * before tick or render: it sets flag, position and energy, requests the flag's image and builds
 * the shared region table that the drawing methods index. Each tick refreshes pose bounds with
 * setFrameBounds, advances the per-state tables that move posX and posY and pick frame2, then
 * hands control to one per-flag decision method (chaseClose, chaseFar, chaseWide or updateAi),
 * which switches state through setState. render turns non-positive energy into state 7 and draws
 * frame2 through the flag's drawOverlay method. The Stage reference, countdown and region tables
 * are static and shared by every instance.
 */
package unnamed;

/**
 * One enemy actor with four variants chosen by flag (0 to 3) at load time. The field state is the
 * current behaviour state, and frame indexes into that state's per-tick tables. tick advances the
 * state and render draws it, so both must agree on which states exist for each flag.
 */
public final class EnemyActor extends SpriteSlot {
    /**
     * Shared by every instance. tick reads player and enemyData through it, tryStep reads camera,
     * and the flag 1 and flag 2 attacks call addEffect on it.
     */
    public static Stage game;
    /**
     * Pose number for the current tick. tick writes it from the active state's poses table,
     * setFrameBounds turns it into width and height, and render passes it to the drawOverlay
     * method. For flags 0, 1 and 3 in state 17 it holds countdown % 2 and also picks the
     * iconOffsets row.
     */
    public int frame2;
    /**
     * Static, so one countdown serves all actors, and every loadSettings call resets it to 0. Each
     * tick in state 17 lowers it by one. Flags 0 and 1 return to state 9 when it reaches 0, and
     * flag 3 fires its object and shake event at 15 and lets updateAi leave state 17 at 0.
     */
    public static int countdown;
    public static byte[][] frameSetA = new byte[12][];
    public static byte[][] frameSetB = new byte[12][];
    /**
     * Indexed first by flag, then by region number. loadSettings fills each flag's row once with
     * four-value region descriptors, and the first value of every five-value part group in the
     * drawOverlay methods selects an entry from that row. There are twelve flag slots, but this
     * class only fills 0 to 3.
     */
    public static short[][][] frameIndexTable = new short[12][][];
    public static byte[][] frameSetC = new byte[12][];
    public static byte[][] flagTable;
    /**
     * Two four-byte rows. render picks row frame2 for the icon it draws above the actor in state
     * 17.
     */
    public static byte[][] iconOffsets;
    /**
     * Extra per-tick distance added in the facing direction to flag 3's moves in states 13 and 21.
     */
    public static byte stepSize = 2;
    /**
     * Ticks of cooldown given to flag 3 when its state 10 attack ends. With 16, the next attack
     * can start no earlier than 16 ticks later, because tick lowers cooldown by one per call and
     * updateAi needs it at 0.
     */
    public static byte delayTicks = 16;
    /**
     * Lowered by one at the start of each tick until it reaches 0. Only flag 3's attack end sets
     * it, and apart from that decrement only updateAi's state 21 check reads it.
     */
    public byte cooldown = 0;
    /**
     * Set by flag 3 on every tick it spends in state 17, and cleared when state 13 reaches an
     * arena edge. updateAi moves from 17 to 13 only when this is set and countdown has reached 0.
     */
    public boolean triggered = false;
    public int lifeCounter = 0;

    public EnemyActor(Stage game) {
        // Only the first actor built stores its stage. Later constructions keep the existing one,
        // even when they are passed a different stage.
        if (EnemyActor.game == null) {
            EnemyActor.game = game;
        }
    }

    /**
     * Sets this pose's width (used for centre x and the right-edge probe) and height (used
     * for head-level checks and icon placement). Flags 0 and 2 also set offsetRight and
     * offsetLeft. A pose number not listed leaves the previous values in place, so stale bounds
     * carry over.
     */
    public void setFrameBounds(int frame) {
        // A flag outside 0 to 3 matches no case and changes nothing.
        switch (this.flag) {
            case 0:
                switch (frame) {
                    case 0:
                        this.width = 22;
                        this.height = 34;
                        this.offsetRight = 2;
                        this.offsetLeft = 2;
                        break;
                    case 1:
                        this.width = 36;
                        this.height = 35;
                        this.offsetRight = 8;
                        this.offsetLeft = 10;
                        break;
                    case 2:
                        this.width = 39;
                        this.height = 34;
                        this.offsetRight = 8;
                        this.offsetLeft = 13;
                        break;
                    case 3:
                        this.width = 31;
                        this.height = 36;
                        this.offsetRight = 8;
                        this.offsetLeft = 5;
                        break;
                    case 4:
                        this.width = 33;
                        this.height = 35;
                        this.offsetRight = 8;
                        this.offsetLeft = 7;
                        break;
                    case 5:
                        this.width = 36;
                        this.height = 34;
                        this.offsetRight = 8;
                        this.offsetLeft = 10;
                        break;
                    case 6:
                        this.width = 32;
                        this.height = 36;
                        this.offsetRight = 8;
                        this.offsetLeft = 6;
                        break;
                    // Poses 7 and 8 are the ones flag 0's state 7 sequence shows. Unlike the other
                    // poses here, they set both side offsets to zero.
                    case 7:
                        this.width = 41;
                        this.height = 29;
                        this.offsetRight = 0;
                        this.offsetLeft = 0;
                        break;
                    case 8:
                        this.width = 39;
                        this.height = 28;
                        this.offsetRight = 0;
                        this.offsetLeft = 0;
                        break;
                    // Pose 9 is what flag 0 shows in state 17, and what tick forces while
                    // Hero.blinkTimer is above 0.
                    case 9:
                        this.width = 22;
                        this.height = 35;
                        this.offsetRight = 2;
                        this.offsetLeft = 2;
                        break;
                }
                break;
            // Flag 1 sets only width and height, so offsetRight and offsetLeft keep whatever
            // values were set last.
            case 1:
                switch (frame) {
                    case 0:
                        this.width = 22;
                        this.height = 24;
                        break;
                    case 1:
                        this.width = 27;
                        this.height = 27;
                        break;
                    case 2:
                        this.width = 39;
                        this.height = 27;
                        break;
                    case 3:
                        this.width = 31;
                        this.height = 27;
                        break;
                    case 4:
                        this.width = 32;
                        this.height = 27;
                        break;
                    case 5:
                        this.width = 32;
                        this.height = 27;
                        break;
                    case 6:
                        this.width = 32;
                        this.height = 27;
                        break;
                    case 7:
                        this.width = 27;
                        this.height = 30;
                        break;
                    case 8:
                        this.width = 27;
                        this.height = 30;
                        break;
                    case 9:
                        this.width = 30;
                        this.height = 31;
                        break;
                }
                break;
            // Only poses 0 to 5 are listed for flag 2, while flag 2's tick tables also use poses 6
            // to 12, and those poses keep the bounds set last.
            case 2:
                switch (frame) {
                    case 0:
                        this.width = 18;
                        this.height = 45;
                        this.offsetRight = 0;
                        this.offsetLeft = 0;
                        break;
                    case 1:
                        this.width = 22;
                        this.height = 44;
                        this.offsetRight = 0;
                        this.offsetLeft = 0;
                        break;
                    case 2:
                        this.width = 21;
                        this.height = 44;
                        this.offsetRight = 0;
                        this.offsetLeft = 6;
                        break;
                    case 3:
                        this.width = 21;
                        this.height = 44;
                        this.offsetRight = 0;
                        this.offsetLeft = 0;
                        break;
                    case 4:
                        this.width = 42;
                        this.height = 38;
                        this.offsetRight = 0;
                        this.offsetLeft = 0;
                        break;
                    case 5:
                        this.width = 52;
                        this.height = 36;
                        this.offsetRight = 24;
                        this.offsetLeft = 0;
                        break;
                }
                break;
            // Flag 3's poses 0 to 12 line up one-to-one with the cases of drawOverlayD.
            case 3:
                switch (frame) {
                    case 0:
                        this.width = 27;
                        this.height = 34;
                        break;
                    case 1:
                        this.width = 27;
                        this.height = 35;
                        break;
                    case 2:
                        this.width = 27;
                        this.height = 35;
                        break;
                    case 3:
                        this.width = 27;
                        this.height = 34;
                        break;
                    case 4:
                        this.width = 28;
                        this.height = 37;
                        break;
                    case 5:
                        this.width = 39;
                        this.height = 35;
                        break;
                    case 6:
                        this.width = 31;
                        this.height = 32;
                        break;
                    case 7:
                        this.width = 27;
                        this.height = 36;
                        break;
                    case 8:
                        this.width = 38;
                        this.height = 40;
                        break;
                    case 9:
                        this.width = 30;
                        this.height = 38;
                        break;
                    case 10:
                        this.width = 41;
                        this.height = 32;
                        break;
                    case 11:
                        this.width = 49;
                        this.height = 30;
                        break;
                    case 12:
                        this.width = 35;
                        this.height = 27;
                        break;
                }
                break;
        }
    }

    // Parts come in groups of five: region index, x offset when facingLeft, y offset,
    // x offset otherwise, mirror flag.
    private void drawOverlayA(int x, int y, int pose, boolean facingLeft) {
        // pose must be 0 to 9, which are flag 0's poses. Any other value leaves parts null, and
        // the loop below then throws a NullPointerException on parts.length.
        byte[] parts = null;
        switch (pose) {
            case 0:
                parts = new byte[]{1, 0, -10, 0, 0, 25, 2, -30, 13, 0, 11, 2, 0, 3, 0};
                break;
            case 1:
                parts = new byte[]{2, 8, -12, 10, 0, 14, 0, -14, 28, 0, 24, 6, -30, 20, 0, 20, 16, -4, 12, 0,
                        15, 24, -5, 5, 0, 10, 30, 0, 0, 0};
                break;
            case 2:
                parts = new byte[]{2, 8, -11, 13, 0, 14, 0, -13, 31, 0, 24, 6, -29, 23, 0, 8, 15, 0, 16, 0,
                        13, 23, -7, 0, 0, 26, 25, -15, 9, 0};
                break;
            case 3:
                parts = new byte[]{2, 8, -13, 5, 0, 14, 0, -15, 23, 0, 24, 6, -31, 15, 0, 5, 18, 0, 0, 0,
                        28, 24, -16, 2, 0};
                break;
            case 4:
                parts = new byte[]{2, 8, -12, 7, 0, 14, 0, -14, 25, 0, 24, 6, -30, 17, 0, 19, 17, -4, 4, 0,
                        18, 27, 0, 0, 0, 29, 24, -15, 4, 0};
                break;
            case 5:
                parts = new byte[]{2, 8, -11, 10, 0, 14, 0, -13, 28, 0, 24, 6, -29, 20, 0, 12, 17, -6, 0, 0,
                        23, 16, 0, 12, 0};
                break;
            case 6:
                parts = new byte[]{2, 8, -13, 6, 0, 14, 0, -15, 24, 0, 24, 6, -31, 16, 0, 4, 19, 0, 0, 0,
                        30, 24, -16, 2, 0};
                break;
            case 7:
                parts = new byte[]{3, 9, -12, 13, 0, 17, 0, -17, 32, 0, 21, 26, -19, 0, 0, 7, 13, 0, 8, 0};
                break;
            case 8:
                parts = new byte[]{6, 8, -9, 8, 0, 16, 31, -12, 0, 0, 22, 6, -19, 24, 0, 9, 0, 0, 11, 0};
                break;
            case 9:
                parts = new byte[]{0, 0, 0, 11, 0, 0, 11, 0, 0, 1, 27, 8, -30, 11, 0, 27, 11, -30, 8, 1};
                break;
            default:
                break;
        }

        // One draw per group, from image 5 with flag 0's table. Facing left uses the group's
        // second value as the x offset and its fifth as the mirror flag. Facing right uses the
        // fourth value and inverts the flag. Example: pose 0's first group {1, 0, -10, 0, 0} at x
        // 200, y 150 draws region 1 at (200, 140), with mirror 0 facing left or mirror 1 facing
        // right. The last argument is 40 in state 7 and 22 otherwise.
        for (int i = 0; i < parts.length; i += 5) {
            GameSprites.addImageRegionFromShorts(5, x + parts[i + (facingLeft ? 1 : 3)],
                    y + parts[i + 2],
                    frameIndexTable[this.flag][parts[i]], 36,
                    facingLeft ? (byte) (parts[i + 4]) : (parts[i + 4] == 1) ? (byte) 0 : (byte) 1,
                    this.state == 7 ? 40 : 22);
        }

    }

    /**
     * Uses the same five-value group layout as drawOverlayA to draw flag 1's regions from image 6
     * for poses 0 to 9. Any other pose leaves parts null, and the loop throws.
     */
    private void drawOverlayB(int x, int y, int pose, boolean facingLeft) {
        byte[] parts = null;
        switch (pose) {
            case 0:
                parts = new byte[]{0, 0, 0, 0, 0, 18, 12, -21, 5, 0};
                break;
            case 1:
                parts = new byte[]{6, 9, -10, 4, 0, 11, 9, 0, 0, 0, 1, 0, -4, 18, 0, 20, 18, -21, 5, 0,
                        19, 14, -21, 9, 0};
                break;
            case 2:
                parts = new byte[]{1, 12, -4, 18, 0, 21, 0, -13, 20, 0, 7, 19, -10, 4, 0, 18, 29, -21, 5, 0,
                        11, 21, 0, 0, 0};
                break;
            case 3:
                parts = new byte[]{8, 15, -10, 0, 0, 2, 0, -4, 16, 0, 18, 21, -21, 5, 0, 11, 13, 0, 0, 0};
                break;
            case 4:
                parts = new byte[]{10, 9, -10, 9, 0, 18, 17, -21, 10, 0, 11, 9, 0, 5, 0, 12, 23, -5, 0, 0,
                        3, 0, -4, 23, 0};
                break;
            case 5:
                parts = new byte[]{10, 9, -10, 9, 0, 18, 17, -21, 10, 0, 11, 9, 0, 5, 0, 12, 23, -5, 0, 0,
                        4, 0, -4, 21, 0};
                break;
            case 6:
                parts = new byte[]{10, 9, -10, 9, 0, 18, 17, -21, 10, 0, 11, 9, 0, 5, 0, 12, 23, -5, 0, 0,
                        1, 0, -4, 23, 0};
                break;
            case 7:
                parts = new byte[]{9, 12, -10, 2, 0, 11, 4, 0, 5, 0, 14, 21, -1, 0, 0, 13, 0, -6, 17, 0,
                        15, 14, -21, 6, 0};
                break;
            case 8:
                parts = new byte[]{9, 12, -10, 2, 0, 11, 4, 0, 5, 0, 14, 21, -1, 0, 0, 13, 0, -6, 17, 0,
                        15, 14, -21, 6, 1};
                break;
            case 9:
                parts = new byte[]{5, 2, 0, 5, 0, 17, 0, -25, 24, 0, 16, 23, -24, 0, 0, 18, 14, -25, 11, 0};
                break;
            default:
                break;
        }

        // Unlike drawOverlayA, this loop never reads the fifth value of a group: the mirror
        // argument is 0 when facing left and 1 otherwise. Example: pose 0's group {18, 12, -21, 5,
        // 0} at x 100 draws region 18 at x 112 facing left or x 105 facing right, 21 above y.
        for (int i = 0; i < parts.length; i += 5) {
            GameSprites.addImageRegionFromShorts(6, x + parts[i + (facingLeft ? 1 : 3)],
                    y + parts[i + 2],
                    frameIndexTable[this.flag][parts[i]], 36, facingLeft ? (byte) 0 : (byte) 1,
                    this.state == 7 ? 40 : 22);
        }

    }

    /**
     * Draws flag 2's poses 0 to 12 from image 7 with the same group layout. Region numbers run up
     * to 42, the last entry of flag 2's 43-entry table. Any other pose leaves parts null, and the
     * loop throws.
     */
    private void drawOverlayC(int x, int y, int pose, boolean facingLeft) {
        byte[] parts = null;
        switch (pose) {
            case 0:
                parts = new byte[]{0, 7, -25, 9, 0, 1, 10, -15, 6, 0, 24, 1, -17, 14, 0, 28, 18, -23, 0, 0,
                        5, 7, 0, 2, 0, 34, 0, -21, 19, 0, 35, 13, -29, 2, 0};
                break;
            case 1:
                parts = new byte[]{0, 6, -25, 9, 0, 1, 9, -15, 6, 0, 24, 0, -17, 14, 0, 28, 17, -23, 0, 0,
                        5, 6, 0, 2, 0, 35, 12, -29, 2, 0};
                break;
            case 2:
                parts = new byte[]{0, 7, -25, 9, 0, 1, 10, -15, 6, 0, 24, 1, -17, 14, 0, 28, 18, -23, 0, 0,
                        5, 7, 0, 2, 0, 34, 0, -21, 19, 0};
                break;
            case 3:
                parts = new byte[]{0, 6, -25, 9, 0, 1, 9, -15, 6, 0, 24, 0, -17, 14, 0, 28, 17, -23, 0, 0,
                        5, 6, 0, 2, 0};
                break;
            case 4:
                parts = new byte[]{0, 9, -25, 5, 0, 6, 0, -17, 6, 0, 25, 16, -24, 0, 0, 10, 2, -6, 9, 0,
                        33, 0, 0, 15, 0, 32, 9, 0, 7, 0, 36, 2, -26, 13, 0, 37, 6, -36, 5, 0};
                break;
            case 5:
                parts = new byte[]{0, 10, -19, 19, 0, 4, 16, -11, 5, 0, 17, 5, -10, 21, 0, 16, 15, 0, 11, 0,
                        20, 26, 0, 0, 0, 39, 0, -9, 32, 0, 40, 1, -27, 16, 0};
                break;
            case 6:
                parts = new byte[]{0, 5, -19, 19, 0, 4, 11, -11, 5, 0, 17, 0, -10, 21, 0, 16, 10, 0, 11, 0,
                        20, 21, 0, 0, 0};
                break;
            case 7:
                parts = new byte[]{0, 12, -26, 8, 0, 7, 3, -21, 9, 0, 9, 19, -24, 1, 0, 14, 10, -9, 10, 0,
                        11, 0, -5, 18, 0, 21, 12, 0, 10, 0, 34, 23, -32, 0, 0};
                break;
            case 8:
                parts = new byte[]{0, 9, -20, 19, 0, 13, 13, -15, 10, 0, 22, 0, -17, 23, 0, 12, 11, -4, 10, 0,
                        27, 26, 0, 4, 0, 30, 12, 0, 17, 0, 42, 0, -13, 8, 0, 41, 23, -20, 0, 0};
                break;
            case 9:
                parts = new byte[]{0, 9, -20, 15, 0, 13, 13, -15, 6, 0, 22, 0, -17, 19, 0, 12, 11, -4, 6, 0,
                        27, 26, 0, 0, 0, 30, 12, 0, 13, 0};
                break;
            case 10:
                parts = new byte[]{0, 9, -26, 3, 0, 8, 10, -17, 2, 0, 31, 3, -18, 10, 0, 10, 7, -6, 2, 0,
                        33, 5, 0, 8, 0, 32, 14, 0, 0, 0, 38, 0, -24, 11, 0};
                break;
            case 11:
                parts = new byte[]{19, 0, -18, 9, 0, 23, 17, -18, 0, 0, 3, 7, 0, 8, 0, 15, 18, 0, 2, 0};
                break;
            case 12:
                parts = new byte[]{2, 9, 0, 11, 0, 26, 19, -14, 0, 0, 29, 4, -18, 21, 0, 18, 0, -5, 21, 0};
                break;
            default:
                break;
        }

        // As in drawOverlayB, mirroring follows facing alone, and the last argument changes from
        // 22 to 40 while in state 7.
        for (int i = 0; i < parts.length; i += 5) {
            GameSprites.addImageRegionFromShorts(7, x + parts[i + (facingLeft ? 1 : 3)],
                    y + parts[i + 2],
                    frameIndexTable[this.flag][parts[i]], 36, facingLeft ? (byte) 0 : (byte) 1,
                    this.state == 7 ? 40 : 22);
        }

    }

    /**
     * Draws flag 3's poses 0 to 12 from image 43. Poses 6 and 12 are a single group each. Any
     * other pose leaves parts null, and the loop throws.
     */
    private void drawOverlayD(int x, int y, int pose, boolean facingLeft) {
        byte[] parts = null;
        switch (pose) {
            case 0:
                parts = new byte[]{3, 0, -11, 0, 0, 12, 4, 0, 0, 0};
                break;
            case 1:
                parts = new byte[]{3, 0, -12, 0, 0, 15, 7, 0, 1, 0};
                break;
            case 2:
                parts = new byte[]{3, 0, -12, 0, 0, 14, 2, 0, 3, 0};
                break;
            case 3:
                parts = new byte[]{3, 0, -11, 0, 0, 11, 2, 0, 1, 0};
                break;
            case 4:
                parts = new byte[]{5, 3, -14, 0, 0, 10, 0, 0, 6, 0};
                break;
            case 5:
                parts = new byte[]{1, 8, 0, 0, 0, 16, 0, -2, 18, 0};
                break;
            case 6:
                parts = new byte[]{1, 0, 0, 0, 0};
                break;
            case 7:
                parts = new byte[]{8, 0, -13, 0, 0, 13, 4, 0, 0, 0};
                break;
            case 8:
                parts = new byte[]{17, 0, -28, 15, 0, 6, 13, 0, 0, 0, 19, 1, -9, 24, 0};
                break;
            case 9:
                parts = new byte[]{9, 2, -18, 0, 0, 4, 0, 0, 2, 0};
                break;
            case 10:
                parts = new byte[]{0, 10, 0, 0, 0, 21, 0, -2, 31, 0};
                break;
            case 11:
                parts = new byte[]{2, 3, 0, 21, 0, 18, 25, -15, 0, 0, 20, 0, -20, 33, 0};
                break;
            case 12:
                parts = new byte[]{7, 0, 0, 0, 0};
                break;
            default:
                break;
        }

        // Example: pose 6's one group {1, 0, 0, 0, 0} places region 1 exactly at (x, y) in either
        // facing; only the mirror argument changes.
        for (int i = 0; i < parts.length; i += 5) {
            GameSprites.addImageRegionFromShorts(43, x + parts[i + (facingLeft ? 1 : 3)],
                    y + parts[i + 2],
                    frameIndexTable[this.flag][parts[i]], 36, facingLeft ? (byte) 0 : (byte) 1,
                    this.state == 7 ? 40 : 22);
        }
    }

    /**
     * settings holds x, y, flag, facing (0 means facing left), offsetY and a value copied into
     * both maxEnergy and energy. The actor starts in state 9. flag must be 0 to 3: any other value
     * leaves image and table unset, and render then draws nothing.
     */
    public void loadSettings(short[] settings) {
        // settings must hold at least six values, since indexes 0 to 5 are read.
        this.posX = settings[0];
        this.posY = settings[1];
        this.flag = (byte) settings[2];
        if (settings[3] == 0) {
            this.facingLeft = true;
        } else {
            this.facingLeft = false;
        }

        this.offsetY = settings[4];
        this.maxEnergy = settings[5];
        this.state = 9;
        // offsetX keeps the spawn x as a short. It is set once here, and no code in this class
        // changes it.
        this.offsetX = (short) this.posX;
        // countdown is shared, so loading any actor also clears a countdown that another actor may
        // be running.
        countdown = 0;
        flagTable = new byte[][]{{0, 0, 19, 7}, {19, 0, 22, 6}, {42, 0, 15, 7}};
        // Both static tables are replaced with new arrays on every load, so actors loaded earlier
        // read the new arrays too.
        iconOffsets = new byte[][]{{0, 0, 22, 11}, {0, 11, 22, 10}};
        // Each case loads the image number that its drawOverlay method draws from (5, 6, 7 or 43),
        // then seeds energy and sets status and speed.
        switch (this.flag) {
            case 0:
                // getImage and then ensureImage are called on every load, whether or not the table
                // below already exists.
                GameSprites.getImage(5);
                GameSprites.ensureImage(5, 1);
                // Only the first actor of each flag builds its region table. Later loads of the
                // same flag reuse that table, so a change to these numbers affects every actor of
                // that flag.
                if (frameIndexTable[this.flag] == null) {
                    frameIndexTable[this.flag] = new short[31][];
                    frameIndexTable[this.flag][0] = new short[]{0, 0, 11, 30};
                    frameIndexTable[this.flag][1] = new short[]{11, 0, 22, 20};
                    frameIndexTable[this.flag][2] = new short[]{33, 0, 18, 18};
                    frameIndexTable[this.flag][3] = new short[]{51, 0, 19, 15};
                    frameIndexTable[this.flag][4] = new short[]{70, 0, 13, 16};
                    frameIndexTable[this.flag][5] = new short[]{83, 0, 13, 16};
                    frameIndexTable[this.flag][6] = new short[]{11, 20, 23, 10};
                    frameIndexTable[this.flag][7] = new short[]{34, 18, 20, 12};
                    frameIndexTable[this.flag][8] = new short[]{54, 16, 8, 14};
                    frameIndexTable[this.flag][9] = new short[]{62, 17, 28, 9};
                    frameIndexTable[this.flag][10] = new short[]{90, 17, 6, 11};
                    frameIndexTable[this.flag][11] = new short[]{0, 30, 17, 10};
                    frameIndexTable[this.flag][12] = new short[]{18, 30, 19, 10};
                    frameIndexTable[this.flag][13] = new short[]{38, 31, 16, 8};
                    frameIndexTable[this.flag][14] = new short[]{54, 31, 8, 13};
                    frameIndexTable[this.flag][15] = new short[]{63, 27, 7, 14};
                    frameIndexTable[this.flag][16] = new short[]{71, 27, 8, 13};
                    frameIndexTable[this.flag][17] = new short[]{80, 27, 9, 10};
                    frameIndexTable[this.flag][18] = new short[]{90, 29, 6, 11};
                    frameIndexTable[this.flag][19] = new short[]{0, 40, 12, 11};
                    frameIndexTable[this.flag][20] = new short[]{13, 40, 8, 11};
                    frameIndexTable[this.flag][21] = new short[]{22, 41, 15, 10};
                    frameIndexTable[this.flag][22] = new short[]{38, 42, 9, 9};
                    frameIndexTable[this.flag][23] = new short[]{62, 45, 8, 6};
                    frameIndexTable[this.flag][24] = new short[]{71, 46, 10, 5};
                    frameIndexTable[this.flag][25] = new short[]{82, 47, 7, 4};
                    frameIndexTable[this.flag][26] = new short[]{91, 47, 5, 4};
                    frameIndexTable[this.flag][27] = new short[]{74, 40, 3, 5};
                    frameIndexTable[this.flag][28] = new short[]{78, 42, 5, 3};
                    frameIndexTable[this.flag][29] = new short[]{84, 41, 5, 4};
                    frameIndexTable[this.flag][30] = new short[]{90, 41, 6, 4};
                }

                // energy is seeded only inside the four flag cases. For any other flag it keeps
                // its previous value, and that value decides whether render enters state 7.
                this.energy = this.maxEnergy;
                this.status = 4;
                this.speed = 1;
                break;
            case 1:
                GameSprites.getImage(6);
                GameSprites.ensureImage(6, 1);
                if (frameIndexTable[this.flag] == null) {
                    frameIndexTable[this.flag] = new short[22][];
                    frameIndexTable[this.flag][0] = new short[]{0, 0, 22, 21};
                    frameIndexTable[this.flag][1] = new short[]{22, 0, 9, 23};
                    frameIndexTable[this.flag][2] = new short[]{31, 0, 15, 23};
                    frameIndexTable[this.flag][3] = new short[]{46, 0, 9, 23};
                    frameIndexTable[this.flag][4] = new short[]{55, 0, 11, 23};
                    frameIndexTable[this.flag][5] = new short[]{0, 23, 23, 25};
                    frameIndexTable[this.flag][6] = new short[]{23, 23, 14, 11};
                    frameIndexTable[this.flag][7] = new short[]{37, 23, 16, 11};
                    frameIndexTable[this.flag][8] = new short[]{54, 23, 16, 11};
                    frameIndexTable[this.flag][9] = new short[]{23, 34, 13, 14};
                    frameIndexTable[this.flag][10] = new short[]{37, 35, 14, 11};
                    frameIndexTable[this.flag][11] = new short[]{52, 35, 18, 10};
                    frameIndexTable[this.flag][12] = new short[]{61, 45, 9, 11};
                    frameIndexTable[this.flag][13] = new short[]{51, 45, 10, 11};
                    frameIndexTable[this.flag][14] = new short[]{44, 47, 6, 9};
                    frameIndexTable[this.flag][15] = new short[]{36, 47, 7, 9};
                    frameIndexTable[this.flag][16] = new short[]{27, 49, 7, 7};
                    frameIndexTable[this.flag][17] = new short[]{20, 48, 6, 4};
                    frameIndexTable[this.flag][18] = new short[]{20, 53, 5, 3};
                    frameIndexTable[this.flag][19] = new short[]{66, 0, 4, 5};
                    frameIndexTable[this.flag][20] = new short[]{66, 20, 4, 3};
                    frameIndexTable[this.flag][21] = new short[]{0, 48, 19, 5};
                }

                this.energy = this.maxEnergy;
                this.status = 4;
                this.speed = 1;
                break;
            case 2:
                GameSprites.getImage(7);
                GameSprites.ensureImage(7, 1);
                if (frameIndexTable[this.flag] == null) {
                    frameIndexTable[this.flag] = new short[43][];
                    frameIndexTable[this.flag][0] = new short[]{0, 0, 8, 8};
                    frameIndexTable[this.flag][1] = new short[]{0, 8, 8, 12};
                    frameIndexTable[this.flag][2] = new short[]{8, 0, 10, 23};
                    frameIndexTable[this.flag][3] = new short[]{18, 0, 11, 18};
                    frameIndexTable[this.flag][4] = new short[]{29, 0, 16, 16};
                    frameIndexTable[this.flag][5] = new short[]{45, 0, 15, 15};
                    frameIndexTable[this.flag][6] = new short[]{61, 0, 16, 9};
                    frameIndexTable[this.flag][7] = new short[]{61, 9, 16, 7};
                    frameIndexTable[this.flag][8] = new short[]{0, 20, 8, 10};
                    frameIndexTable[this.flag][9] = new short[]{9, 23, 8, 8};
                    frameIndexTable[this.flag][10] = new short[]{18, 19, 11, 11};
                    frameIndexTable[this.flag][11] = new short[]{29, 17, 10, 13};
                    frameIndexTable[this.flag][12] = new short[]{40, 16, 15, 11};
                    frameIndexTable[this.flag][13] = new short[]{56, 16, 13, 12};
                    frameIndexTable[this.flag][14] = new short[]{69, 17, 8, 12};
                    frameIndexTable[this.flag][15] = new short[]{0, 30, 6, 12};
                    frameIndexTable[this.flag][16] = new short[]{7, 31, 11, 11};
                    frameIndexTable[this.flag][17] = new short[]{18, 31, 11, 10};
                    frameIndexTable[this.flag][18] = new short[]{29, 30, 9, 9};
                    frameIndexTable[this.flag][19] = new short[]{40, 28, 17, 6};
                    frameIndexTable[this.flag][20] = new short[]{58, 29, 11, 9};
                    frameIndexTable[this.flag][21] = new short[]{70, 30, 6, 9};
                    frameIndexTable[this.flag][22] = new short[]{39, 35, 13, 8};
                    frameIndexTable[this.flag][23] = new short[]{53, 37, 9, 6};
                    frameIndexTable[this.flag][24] = new short[]{63, 39, 9, 8};
                    frameIndexTable[this.flag][25] = new short[]{34, 42, 6, 13};
                    frameIndexTable[this.flag][26] = new short[]{40, 44, 11, 9};
                    frameIndexTable[this.flag][27] = new short[]{52, 43, 6, 9};
                    frameIndexTable[this.flag][28] = new short[]{51, 53, 6, 8};
                    frameIndexTable[this.flag][29] = new short[]{29, 57, 5, 9};
                    frameIndexTable[this.flag][30] = new short[]{47, 65, 7, 4};
                    frameIndexTable[this.flag][31] = new short[]{55, 63, 7, 6};
                    frameIndexTable[this.flag][32] = new short[]{63, 63, 6, 6};
                    frameIndexTable[this.flag][33] = new short[]{70, 63, 7, 6};
                    frameIndexTable[this.flag][34] = new short[]{58, 45, 5, 14};
                    frameIndexTable[this.flag][35] = new short[]{63, 47, 9, 13};
                    frameIndexTable[this.flag][36] = new short[]{34, 55, 7, 8};
                    frameIndexTable[this.flag][37] = new short[]{34, 64, 11, 5};
                    frameIndexTable[this.flag][38] = new short[]{42, 54, 9, 11};
                    frameIndexTable[this.flag][39] = new short[]{72, 39, 5, 18};
                    frameIndexTable[this.flag][40] = new short[]{0, 42, 20, 15};
                    frameIndexTable[this.flag][41] = new short[]{21, 39, 13, 18};
                    frameIndexTable[this.flag][42] = new short[]{0, 58, 28, 7};
                }

                this.energy = this.maxEnergy;
                this.status = 4;
                // Flags 2 and 3 get speed 5, and flags 0 and 1 get speed 1. status is 4 for every
                // flag except 3, which gets 6.
                this.speed = 5;
                break;
            case 3:
                // Flag 3 draws from the boss image that drawOverlayD reads, with its own region
                // table, stored under index 3.
                GameSprites.getImage(43);
                GameSprites.ensureImage(43, 1);
                if (frameIndexTable[this.flag] == null) {
                    frameIndexTable[this.flag] = new short[22][];
                    frameIndexTable[this.flag][0] = new short[]{0, 0, 31, 32};
                    frameIndexTable[this.flag][1] = new short[]{31, 0, 31, 32};
                    frameIndexTable[this.flag][2] = new short[]{64, 0, 25, 20};
                    frameIndexTable[this.flag][3] = new short[]{90, 0, 27, 23};
                    frameIndexTable[this.flag][4] = new short[]{63, 21, 28, 18};
                    frameIndexTable[this.flag][5] = new short[]{92, 24, 25, 23};
                    frameIndexTable[this.flag][6] = new short[]{0, 33, 25, 28};
                    frameIndexTable[this.flag][7] = new short[]{26, 33, 35, 27};
                    frameIndexTable[this.flag][8] = new short[]{63, 40, 27, 23};
                    frameIndexTable[this.flag][9] = new short[]{0, 62, 28, 20};
                    frameIndexTable[this.flag][10] = new short[]{0, 83, 22, 14};
                    frameIndexTable[this.flag][11] = new short[]{28, 61, 24, 11};
                    frameIndexTable[this.flag][12] = new short[]{28, 73, 23, 11};
                    frameIndexTable[this.flag][13] = new short[]{27, 85, 23, 13};
                    frameIndexTable[this.flag][14] = new short[]{53, 64, 22, 12};
                    frameIndexTable[this.flag][15] = new short[]{76, 64, 19, 12};
                    frameIndexTable[this.flag][16] = new short[]{96, 48, 21, 33};
                    frameIndexTable[this.flag][17] = new short[]{52, 77, 23, 12};
                    frameIndexTable[this.flag][18] = new short[]{51, 89, 24, 9};
                    frameIndexTable[this.flag][19] = new short[]{76, 78, 13, 19};
                    frameIndexTable[this.flag][20] = new short[]{90, 86, 16, 10};
                    frameIndexTable[this.flag][21] = new short[]{107, 81, 10, 17};
                }

                this.energy = this.maxEnergy;
                this.status = 6;
                this.speed = 5;
                break;
            default:
                break;
        }

    }

    /**
     * Always restarts frame at 0, so the new state's tables begin from their first entry. The
     * places in tick that write state directly skip this reset.
     */
    public void setState(byte newState) {
        this.frame = 0;
        this.state = newState;
    }

    /**
     * Moves sprite by offset when the ground ahead allows it, or otherwise reverses its facing by
     * flipping facingLeft. A negative offset probes at the left edge (posX + offset). A positive
     * one probes near the right edge (posX + offset + width - 5). Example: posX 200, width
     * 34, offset 3 probes x = 232. An open spot at posY, or a blocked spot at head height
     * (posY - height), both turn the sprite instead of moving it.
     */
    public void tryStep(SpriteSlot sprite, int offset, int height) {
        // Pose bounds are refreshed first so that width and height, used in both probes, match
        // the pose being shown now.
        this.setFrameBounds(this.frame2);
        // Example: facing left with offset -3 at posX 100, both probes use x 97. Facing right with
        // offset 0, which flag 0's state 10 table gives on frames 1 and 4, still probes the right
        // edge at posX + width - 5. The sprite can therefore turn even on a tick that would not
        // move it.
        if (game.camera.isOpenAt(sprite.posX + offset + (offset < 0 ? 0 : sprite.width - 5),
                sprite.posY)) {
            sprite.facingLeft = !sprite.facingLeft;
        } else if (game.camera.isClearAt(sprite.posX + offset + (offset < 0 ? 0 : sprite.width - 5),
                sprite.posY - sprite.height)) {
            sprite.posX += offset;
        } else {
            sprite.facingLeft = !sprite.facingLeft;
        }
    }

    /**
     * Flag 2 chase logic. Centres are posX + width / 2. State 9 engages (state 10) when the
     * hero is within 25 vertically and 90 horizontally, facing toward the hero. State 10 is
     * re-judged only on ticks where frame is a multiple of 28. With the 29-entry attack table that
     * means frames 0 and 28.
     */
    public void chaseWide(SpriteSlot sprite, SpriteSlot hero) {
        // Only flag 2's tick calls this, after it has advanced frame, so frame here is already the
        // next table index.
        int centerX = sprite.posX + sprite.width / 2;
        int heroCenterX = hero.posX + hero.width / 2;

        switch (sprite.state) {
            // After an engagement the case falls through to break, so case 10 is not judged on the
            // same call.
            case 9:
                if (Math.abs(hero.posY - sprite.posY) <= 25 && Math.abs(heroCenterX - centerX) <= 90) {
                    this.setState((byte) 10);
                    if (centerX > heroCenterX) {
                        // facingLeft true means facing and moving left. tick adds stepLeft values
                        // when it is set, so the enemy faces left when the hero's centre is to its
                        // left.
                        this.facingLeft = true;
                    } else {
                        this.facingLeft = false;
                    }
                }
            case 8:
            default:
                break;
            // Leaving needs more than 30 vertically or more than 90 horizontally, against 25 and
            // 90 to engage. Example: centres 200 and 230 give a gap of 30, which is over the dead
            // band of 20, so on a gated frame the enemy faces right. At a gap of 95 it drops to
            // state 9, and state 9 does not re-engage until the gap is back within 90.
            case 10:
                if (Math.abs(hero.posY - sprite.posY) > 30 && this.frame % 28 == 0) {
                    this.setState((byte) 9);
                } else {
                    if (heroCenterX - centerX > 20 && this.frame % 28 == 0) {
                        this.facingLeft = false;
                        if (heroCenterX - centerX > 90 && this.frame % 28 == 0) {
                            this.setState((byte) 9);
                        }
                    }

                    if (centerX - heroCenterX > 20 && this.frame % 28 == 0) {
                        this.facingLeft = true;
                        if (centerX - heroCenterX > 90 && this.frame % 28 == 0) {
                            this.setState((byte) 9);
                        }
                    }
                }
        }

    }

    /**
     * Flag 1's version of chaseWide: it engages within 25 vertically and 100 horizontally, and
     * re-judges state 10 only when frame is a multiple of 19. tick calls it after advancing frame
     * through the 20-entry attack table, so that gate opens at frames 0 and 19.
     */
    public void chaseFar(SpriteSlot sprite, SpriteSlot hero) {
        int centerX = sprite.posX + sprite.width / 2;
        int heroCenterX = hero.posX + hero.width / 2;

        switch (sprite.state) {
            // Engaging turns the enemy toward the hero's centre. When the two centres are equal,
            // the enemy faces right.
            case 9:
                if (Math.abs(hero.posY - sprite.posY) <= 25 && Math.abs(heroCenterX - centerX) <= 100) {
                    this.setState((byte) 10);
                    if (centerX > heroCenterX) {
                        this.facingLeft = true;
                    } else {
                        this.facingLeft = false;
                    }
                }
            case 8:
            default:
                break;
            case 10:
                // Example: a hero 40 to the right on a frame that is a multiple of 19 turns the
                // enemy right. At 110 to the right the enemy also returns to state 9, and setState
                // starts that state at frame 0.
                if (Math.abs(hero.posY - sprite.posY) > 30 && this.frame % 19 == 0) {
                    this.setState((byte) 9);
                } else {
                    if (heroCenterX - centerX > 20 && this.frame % 19 == 0) {
                        this.facingLeft = false;
                        if (heroCenterX - centerX > 100 && this.frame % 19 == 0) {
                            this.setState((byte) 9);
                        }
                    }

                    if (centerX - heroCenterX > 20 && this.frame % 19 == 0) {
                        this.facingLeft = true;
                        if (centerX - heroCenterX > 100 && this.frame % 19 == 0) {
                            this.setState((byte) 9);
                        }
                    }
                }
        }

    }

    /**
     * Flag 0's version, with no frame gate: it engages within 25 vertically and 80 horizontally,
     * and judges state 10 on every tick, with a dead band of 25 and a drop-out beyond 85. Because
     * the leave distance is larger than the engage distance, a hero 81 to 85 away keeps an engaged
     * enemy engaged but does not engage an idle one.
     */
    public void chaseClose(SpriteSlot sprite, SpriteSlot hero) {
        int centerX = sprite.posX + sprite.width / 2;
        int heroCenterX = hero.posX + hero.width / 2;

        switch (sprite.state) {
            case 9:
                if (Math.abs(hero.posY - sprite.posY) <= 25 && Math.abs(heroCenterX - centerX) <= 80) {
                    this.setState((byte) 10);
                    if (centerX > heroCenterX) {
                        this.facingLeft = true;
                    } else {
                        this.facingLeft = false;
                    }
                }
            case 8:
            default:
                break;
            // Example: a hero 30 to the left and within 30 vertically turns the enemy left at
            // once. At 90 to the left it returns to state 9 on that same tick.
            case 10:
                if (Math.abs(hero.posY - sprite.posY) > 30) {
                    this.setState((byte) 9);
                } else {
                    if (heroCenterX - centerX > 25) {
                        this.facingLeft = false;
                        if (heroCenterX - centerX > 85) {
                            this.setState((byte) 9);
                        }
                    }

                    if (centerX - heroCenterX > 25) {
                        this.facingLeft = true;
                        if (centerX - heroCenterX > 85) {
                            this.setState((byte) 9);
                        }
                    }
                }
        }

    }

    /**
     * Flag 3's decision step, which tick calls after the state tables have moved the actor and
     * advanced frame. It turns the actor back at x 120 and 525, follows the hero in states 21 and
     * 10, and starts an attack (state 10) from state 21. It also runs the 17 to 13 to 21 sequence
     * that countdown and triggered drive.
     */
    public void updateAi(SpriteSlot sprite, SpriteSlot hero) {
        int centerX = sprite.posX + sprite.width / 2;
        int centerY = sprite.posY + sprite.height;
        int heroCenterX = hero.posX + hero.width / 2;
        int heroCenterY = hero.posY + hero.height;

        switch (sprite.state) {
            // State 9 only passes through here: this call replaces it with the walking state 21.
            case 9:
                this.setState((byte) 21);
                break;
            // After tick's advance, frame here is 1 to 8, because tick moves to state 21 when the
            // table wraps. So only frame 8 passes the multiple-of-8 turn gate below.
            case 10:
                if (sprite.posX <= 120) {
                    this.facingLeft = false;
                }

                if (sprite.posX >= 525) {
                    this.facingLeft = true;
                }

                if (Math.abs(hero.posY - sprite.posY) <= 10) {
                    if (heroCenterX - centerX > 20 && this.frame % 8 == 0) {
                        this.facingLeft = false;
                    }

                    if (centerX - heroCenterX > 20 && this.frame % 8 == 0) {
                        this.facingLeft = true;
                    }

                    // The attack gives way to walking (state 21) once the hero is 75 or more ahead
                    // in the facing direction. Example: facing left at centre 300 with the hero's
                    // centre at 220 gives 80, which ends the attack.
                    if (this.facingLeft && centerX - heroCenterX >= 75) {
                        this.setState((byte) 21);
                    }

                    if (!this.facingLeft && heroCenterX - centerX >= 75) {
                        this.setState((byte) 21);
                    }
                } else if (this.frame == 0) {
                    this.setState((byte) 9);
                }
                break;
            // State 13 ends only at an arena edge: reaching x 120 or less, or 525 or more, clears
            // triggered, turns away from that edge and starts walking. Example: moving left 31 per
            // three-tick cycle from x 300, posX is 145 after five cycles and 114 on the last tick
            // of the sixth.
            case 13:
                if (sprite.posX <= 120) {
                    this.facingLeft = false;
                    this.triggered = false;
                    this.setState((byte) 21);
                }

                if (sprite.posX >= 525) {
                    this.facingLeft = true;
                    this.triggered = false;
                    this.setState((byte) 21);
                }
                break;
            // tick lowers countdown before this check, so an actor entering state 17 with
            // countdown 20 leaves it after 20 ticks, turned toward the hero's centre. When the
            // centres are equal it faces left here.
            case 17:
                if (countdown == 0 && this.triggered) {
                    if (heroCenterX > centerX) {
                        this.facingLeft = false;
                    } else {
                        this.facingLeft = true;
                    }

                    this.setState((byte) 13);
                }
                break;
            // The walk turns toward the hero on every tick, but only within 10 vertically and
            // beyond a 20-pixel dead band; state 10's turn is gated, this one is not.
            case 21:
                if (sprite.posX <= 120) {
                    this.facingLeft = false;
                }

                if (sprite.posX >= 525) {
                    this.facingLeft = true;
                }

                if (Math.abs(hero.posY - sprite.posY) <= 10) {
                    if (heroCenterX - centerX > 20) {
                        this.facingLeft = false;
                    }

                    if (centerX - heroCenterX > 20) {
                        this.facingLeft = true;
                    }
                } else if (this.frame == 0) {
                    this.setState((byte) 9);
                }

                // An attack needs the hero within 20 vertically, at most 70 ahead in the facing
                // direction (a distance of 0 counts), frame 0 and no cooldown. Example: facing
                // right at centre 200, with the hero's centre at 260 at the same height, on the
                // first walk frame and with cooldown 0, the actor starts state 10.
                if (Math.abs(hero.posY - sprite.posY) <= 20
                        && (this.facingLeft && centerX - heroCenterX <= 70 && centerX - heroCenterX >= 0
                                || !this.facingLeft && heroCenterX - centerX <= 70 && heroCenterX - centerX >= 0)
                        && this.frame == 0 && this.cooldown == 0) {
                    this.setState((byte) 10);
                }
                break;
            default:
                break;
        }

    }

    /**
     * The order matters. Bounds come from the previous tick's frame2, the state branch then moves
     * the actor and sets frame2, and the per-flag decision method runs last, so it sees the moved
     * position and the advanced frame.
     */
    public void tick() {
        this.setFrameBounds(this.frame2);
        // cooldown is lowered before updateAi reads it, so a cooldown of 1 at the start of a tick
        // allows an attack on that same tick.
        if (this.cooldown > 0) {
            --this.cooldown;
        }

        // Branches that assign frame2 overwrite this on the same tick, so the forced pose 9 shows
        // only in states whose branch leaves frame2 alone.
        if (Hero.blinkTimer > 0) {
            this.frame2 = 9;
        }

        switch (this.flag) {
            case 0:
                switch (this.state) {
                    // Flag 0's state 7 sequence moves by fixed tables. Facing right, posX gains 0,
                    // 0, 8, 8, 2, 7, 6, 8 (39 in all), and posY changes by 0, 0, -30, -13, -9, 10,
                    // 17, 35 (net +10).
                    case 7: {
                        byte[] poses = new byte[]{7, 7, 8, 8, 8, 8, 8, 8};
                        this.frame2 = poses[this.frame];
                        int[] stepRight = new int[]{0, 0, 8, 8, 2, 7, 6, 8};
                        byte[] stepLeft = new byte[]{0, 0, -6, -8, -2, -7, -6, -8};
                        byte[] stepY = new byte[]{0, 0, -30, -13, -9, 10, 17, 35};
                        if (this.facingLeft) {
                            this.posX += stepLeft[this.frame];
                        } else {
                            this.posX += stepRight[this.frame];
                        }

                        this.posY += stepY[this.frame];
                        ++this.frame;
                        // After the eighth entry, frame is held at 7, so from then on each tick
                        // repeats the last step with pose 8: 8 sideways (-8 facing left) and +35
                        // to posY.
                        if (this.frame >= poses.length) {
                            this.frame = 7;
                        }
                        break;
                    }
                    case 8:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 18:
                    case 19:
                    case 20:
                    // For flag 0, states not handled here leave position, frame and frame2
                    // unchanged.
                    default:
                        break;
                    case 9:
                        this.frame2 = 0;
                        break;
                    // Each step goes through tryStep, which may turn the actor instead of moving
                    // it. Facing left, the cycle is six steps of -3 (-18 in all). Facing right, it
                    // is 3, 0, 11, 1, 0, 7 (22 per six ticks).
                    case 10: {
                        byte[] poses = new byte[]{1, 2, 3, 4, 5, 6};
                        this.frame2 = poses[this.frame];
                        byte[] stepRight = new byte[]{3, 0, 11, 1, 0, 7};
                        byte[] stepLeft = new byte[]{-3, -3, -3, -3, -3, -3};
                        if (this.facingLeft) {
                            this.tryStep(this, stepLeft[this.frame], 10);
                        } else {
                            this.tryStep(this, stepRight[this.frame], 10);
                        }

                        ++this.frame;
                        if (this.frame >= poses.length) {
                            this.frame = 0;
                        }
                        break;
                    }
                    // Pose and icon both alternate with the parity of countdown. When countdown
                    // reaches 0, the state is set back to 9 directly, without resetting frame, and
                    // state 9 does not read frame.
                    case 17:
                        --countdown;
                        this.frame2 = countdown % 2;
                        if (countdown == 0) {
                            this.state = 9;
                        }
                }

                // Called on every tick whatever the state, but chaseClose only acts in states 9
                // and 10, so states 7 and 17 run undisturbed.
                this.chaseClose(this, game.player);
                break;
            case 1:
                switch (this.state) {
                    // Uses the same movement tables as flag 0's state 7, including the hold at
                    // frame 7 after the eighth tick, but shows pose 9 on every tick.
                    case 7: {
                        byte[] poses = new byte[]{9, 9, 9, 9, 9, 9, 9, 9};
                        this.frame2 = poses[this.frame];
                        int[] stepRight = new int[]{0, 0, 8, 8, 2, 7, 6, 8};
                        byte[] stepLeft = new byte[]{0, 0, -6, -8, -2, -7, -6, -8};
                        byte[] stepY = new byte[]{0, 0, -30, -13, -9, 10, 17, 35};
                        if (this.facingLeft) {
                            this.posX += stepLeft[this.frame];
                        } else {
                            this.posX += stepRight[this.frame];
                        }

                        this.posY += stepY[this.frame];
                        ++this.frame;
                        if (this.frame >= poses.length) {
                            this.frame = 7;
                        }
                        break;
                    }
                    case 8:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 18:
                    case 19:
                    case 20:
                    default:
                        break;
                    case 9:
                        this.frame2 = 0;
                        break;
                    // The horizontal steps cancel over one 20-tick cycle. Facing left, +5, -5,
                    // -12, +8, 0, +4 sums to 0, and facing right, +5 then -5 also sums to 0, so
                    // the attack ends where it started.
                    case 10: {
                        byte[] poses = new byte[]{0, 1, 2, 3, 3, 4, 5, 4, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6};
                        this.frame2 = poses[this.frame];
                        byte[] stepLeft = new byte[]{5, -5, -12, 8, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                        byte[] stepRight = new byte[]{5, 0, 0, 0, 0, -5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                        if (this.facingLeft) {
                            this.posX += stepLeft[this.frame];
                        } else {
                            this.posX += stepRight[this.frame];
                        }

                        // The projectile spawns on frame 5, 13 above posY. It starts at the left
                        // edge when facing left, or at half width otherwise, with x velocity -8 or
                        // +8.
                        if (this.frame == 5) {
                            game.addEffect(this.posX + (this.facingLeft ? 0 : this.width / 2),
                                    this.posY + -13, 6,
                                    this.facingLeft, this.facingLeft ? -8 : 8,
                                    19, 5,
                                    22, 0);
                        }

                        ++this.frame;
                        if (this.frame >= poses.length) {
                            this.frame = 0;
                        }
                        break;
                    }
                    // Works as for flag 0, but render also uses the same countdown parity to
                    // choose pose 7 or 8.
                    case 17:
                        --countdown;
                        this.frame2 = countdown % 2;
                        if (countdown == 0) {
                            this.state = 9;
                        }
                }

                // chaseFar gates its state 10 decisions on frame % 19, which matches the points
                // where this 20-entry cycle starts and ends.
                this.chaseFar(this, game.player);
                break;
            case 2:
                switch (this.state) {
                    // Flag 2 shows pose 11 for two ticks and then pose 12, with the same movement
                    // and frame-7 hold as flag 0.
                    case 7: {
                        byte[] poses = new byte[]{11, 11, 12, 12, 12, 12, 12, 12};
                        this.frame2 = poses[this.frame];
                        int[] stepRight = new int[]{0, 0, 8, 8, 2, 7, 6, 8};
                        byte[] stepLeft = new byte[]{0, 0, -6, -8, -2, -7, -6, -8};
                        byte[] stepY = new byte[]{0, 0, -30, -13, -9, 10, 17, 35};
                        if (this.facingLeft) {
                            this.posX += stepLeft[this.frame];
                        } else {
                            this.posX += stepRight[this.frame];
                        }

                        this.posY += stepY[this.frame];
                        ++this.frame;
                        if (this.frame >= poses.length) {
                            this.frame = 7;
                        }
                        break;
                    }
                    case 8:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    default:
                        break;
                    case 9:
                        this.frame2 = 0;
                        break;
                    // Over the 29-frame cycle the steps net to zero in both facings. Facing right:
                    // -5, 7, -2, -10, 8, 4, -2. Facing left: 7, -22, 5, 11, 5, -16, 11, -1. So the
                    // enemy ends each attack where it began.
                    case 10: {
                        byte[] stepRight = new byte[]{-5, 0, 7, 0, -2, -10, 0, 8, 4, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                        byte[] stepLeft = new byte[]{7, 0, -22, 5, 11, 5, 0, -16, 0, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                0, 0, 0, 0, -1, 0, 0, 0, 0, 0};
                        if (this.facingLeft) {
                            this.posX += stepLeft[this.frame];
                        } else {
                            this.posX += stepRight[this.frame];
                        }

                        byte[] poses = new byte[]{4, 4, 5, 6, 1, 7, 7, 8, 9, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2,
                                2, 2, 2};
                        this.frame2 = poses[this.frame];
                        // Two shots per flag-2 attack, on frames 2 and 7, both 23 above posY
                        // with x velocity ±10.
                        if (this.frame == 2) {
                            game.addEffect(this.posX + (this.facingLeft ? 0 : this.width / 2),
                                    this.posY + -23, 15,
                                    this.facingLeft, this.facingLeft ? -10 : 10, 19, 7,
                                    22, 0);
                        }

                        if (this.frame == 7) {
                            game.addEffect(this.posX + (this.facingLeft ? 0 : this.width / 2),
                                    this.posY + -23, 15,
                                    this.facingLeft, this.facingLeft ? -10 : 10, 19, 7,
                                    22, 0);
                        }

                        ++this.frame;
                        if (this.frame >= poses.length) {
                            this.frame = 0;
                        }
                        break;
                    }
                    // State 11 holds pose 10 for five ticks without moving, because both step
                    // tables hold only zeros. It then returns to state 9 with frame 0.
                    case 11: {
                        byte[] poses = new byte[]{10, 10, 10, 10, 10};
                        this.frame2 = poses[this.frame];
                        byte[] stepX = new byte[5];
                        byte[] stepY = new byte[5];
                        if (this.facingLeft) {
                            this.posX += stepX[this.frame];
                        }

                        this.posY += stepY[this.frame];
                        ++this.frame;
                        if (this.frame >= poses.length) {
                            this.frame = 0;
                            this.state = 9;
                        }
                    }
                }

                // chaseWide runs after this branch, so its frame % 28 gate sees the advanced
                // frame.
                this.chaseWide(this, game.player);
                break;
            case 3:
                // The clamp happens before this tick's move, so a step can carry posX past either
                // bound until the next tick pulls it back to 119 or 524.
                if (this.posX < 120) {
                    this.posX = 119;
                }

                if (this.posX > 525) {
                    this.posX = 524;
                }

                // This write repeats on every tick while the value is zero but leaves frame alone,
                // so the state 7 sequence keeps advancing. The frame carried over from an earlier
                // state stays in range, because flag 3's other tables are all shorter than 13
                // entries.
                if (game.enemyData[0][5] == 0) {
                    this.state = 7;
                }

                switch (this.state) {
                    // Facing right, posX gains 79 over the 13 entries, and facing left it loses
                    // 77. posY changes by a net 185, with each of the last six ticks adding 35.
                    case 7: {
                        byte[] poses = new byte[]{11, 11, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12};
                        this.frame2 = poses[this.frame];
                        int[] stepRight = new int[]{0, 0, 8, 8, 2, 7, 6, 8, 8, 8, 8, 8, 8};
                        byte[] stepLeft = new byte[]{0, 0, -6, -8, -2, -7, -6, -8, -8, -8, -8, -8, -8};
                        byte[] stepY = new byte[]{0, 0, -30, -13, -9, 10, 17, 35, 35, 35, 35, 35, 35};
                        if (this.facingLeft) {
                            this.posX += stepLeft[this.frame];
                        } else {
                            this.posX += stepRight[this.frame];
                        }

                        this.posY += stepY[this.frame];
                        ++this.frame;
                        // At the end, stageClear is set and frame restarts at 0, so the sequence
                        // repeats and sets the flag again every 13 ticks for as long as the state
                        // stays 7.
                        if (this.frame >= poses.length) {
                            Stage.stageClear = true;
                            this.frame = 0;
                        }
                        break;
                    }
                    case 8:
                    case 12:
                    case 14:
                    case 15:
                    case 16:
                    case 18:
                    case 19:
                    case 20:
                    default:
                        break;
                    case 9:
                        this.frame2 = 0;
                        break;
                    // Facing right, the nine steps add 54 (5 up to 10, then 9, 0, 0). Facing left,
                    // they subtract 73, including the -20 on frame 6.
                    case 10: {
                        byte[] poses = new byte[]{4, 4, 4, 4, 4, 4, 5, 5, 6};
                        byte[] stepRight = new byte[]{5, 6, 7, 8, 9, 10, 9, 0, 0, 0};
                        this.frame2 = poses[this.frame];
                        byte[] stepLeft = new byte[]{-5, -6, -7, -8, -9, -10, -20, 0, -8};
                        if (this.facingLeft) {
                            this.posX += stepLeft[this.frame];
                        } else {
                            this.posX += stepRight[this.frame];
                        }

                        ++this.frame;
                        // The attack ends here, not in updateAi: cooldown is set to delayTicks,
                        // and the actor starts walking (state 21) from frame 0.
                        if (this.frame >= poses.length) {
                            this.cooldown = delayTicks;
                            this.frame = 0;
                            this.state = 21;
                        }
                        break;
                    }
                    // The same five-tick still hold as flag 2's state 11, but with pose 7.
                    case 11: {
                        byte[] poses = new byte[]{7, 7, 7, 7, 7};
                        this.frame2 = poses[this.frame];
                        byte[] stepX = new byte[5];
                        byte[] stepY = new byte[5];
                        if (this.facingLeft) {
                            this.posX += stepX[this.frame];
                        }

                        this.posY += stepY[this.frame];
                        ++this.frame;
                        if (this.frame >= poses.length) {
                            this.frame = 0;
                            this.state = 9;
                        }
                        break;
                    }
                    // Each move adds stepSize plus 8 in the facing direction. With stepSize 2,
                    // facing left the three ticks move -5, -1, -25 (31 per cycle), and facing
                    // right 9, 13, 8 (30 per cycle). The cycle repeats until updateAi sees an
                    // arena edge.
                    case 13: {
                        byte[] poses = new byte[]{8, 9, 10};
                        byte[] stepRight = new byte[]{-1, 3, -2};
                        this.frame2 = poses[this.frame];
                        byte[] stepLeft = new byte[]{5, 9, -15};
                        if (this.facingLeft) {
                            this.posX += stepLeft[this.frame] - stepSize - 8;
                        } else {
                            this.posX += stepRight[this.frame] + stepSize + 8;
                        }

                        ++this.frame;
                        if (this.frame >= poses.length) {
                            this.frame = 0;
                        }
                        break;
                    }
                    // triggered is set on every tick here, and that lets updateAi leave state 17
                    // once countdown reaches 0.
                    case 17:
                        --countdown;
                        this.triggered = true;
                        // Runs on the tick countdown drops to 15. Every TileMap object whose third
                        // value is 24 has its fourth value set to 0, and Stage.shakeTimer is set
                        // to 15.
                        if (countdown == 15) {
                            for (int i = 0; i < TileMap.objects.length; ++i) {
                                if (TileMap.objects[i][2] == 24) {
                                    TileMap.objects[i][3] = 0;
                                }
                            }

                            Stage.shakeTimer = 15;
                        }

                        // frame2 alternates between 0 and 1 as countdown falls. render draws pose
                        // 11 regardless and uses frame2 only for the icon row and bounds.
                        this.frame2 = countdown % 2;
                        break;
                    // The walk cycle moves by stepSize plus a small sway: facing left -1, -3, -2,
                    // -2 (8 per four ticks), and facing right 1, 3, 2, 2.
                    case 21: {
                        byte[] poses = new byte[]{0, 1, 2, 3};
                        this.frame2 = poses[this.frame];
                        int[] stepRight = new int[]{-1, 1, 0, 0};
                        byte[] stepLeft = new byte[]{1, -1, 0, 0};
                        byte[] stepY = new byte[4];
                        if (this.facingLeft) {
                            this.posX += stepLeft[this.frame] - stepSize;
                        } else {
                            this.posX += stepRight[this.frame] + stepSize;
                        }

                        this.posY += stepY[this.frame];
                        ++this.frame;
                        if (this.frame >= poses.length) {
                            this.frame = 0;
                        }
                    }
                }

                // updateAi runs after the state branch, so in state 21 its frame == 0 tests see
                // the frame after wrapping, which happens once every four ticks.
                this.updateAi(this, game.player);
                break;
            default:
                break;
        }

    }

    /**
     * Bounds are refreshed from frame2 first, so the icon placed at posY - height sits on top
     * of the pose being drawn.
     */
    public void render() {
        this.setFrameBounds(this.frame2);
        // Entering state 7 happens at most once. The frame is reset only when the state is not
        // already 7, so the death sequence keeps its progress across later render calls.
        // loadSettings seeds energy from settings[5], so a non-positive value there starts the
        // actor in this state.
        if (this.energy <= 0 && this.state != 7) {
            this.frame = 0;
            this.state = 7;
        }

        // Each flag draws only in its listed states, which fall through to break. Any other state
        // draws nothing on that call.
        switch (this.flag) {
            case 0:
                switch (this.state) {
                    // States 7, 9, 10 and 21 draw the pose in frame2 as tick left it.
                    case 7:
                    case 9:
                    case 10:
                    case 21:
                        this.drawOverlayA(this.posX, this.posY, this.frame2, this.facingLeft);
                    case 8:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 18:
                    case 19:
                    case 20:
                    default:
                        break;
                    case 17:
                        // State 17 shows the fixed pose 9 with the icon above it. The icon is
                        // placed at posX regardless of facing.
                        this.drawOverlayA(this.posX, this.posY, 9, this.facingLeft);
                        // Bounds came from frame2 (0 or 1), not from pose 9, so the icon sits 34
                        // or 35 above posY.
                        GameSprites.addImageRegionFromBytes(20, this.posX,
                                this.posY - this.height,
                                iconOffsets[this.frame2],
                                36, (byte) 0, 102);
                }
                break;
            case 1:
                switch (this.state) {
                    case 7:
                    case 9:
                    case 10:
                    case 21:
                        this.drawOverlayB(this.posX, this.posY, this.frame2, this.facingLeft);
                    case 8:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 18:
                    case 19:
                    case 20:
                    default:
                        break;
                    // Flag 1's state 17 picks pose 7 or 8 from the countdown parity. The icon's y
                    // uses the bounds of pose 0 or 1, so it sits 24 or 27 above posY; at posY 200
                    // that is y 176 or 173.
                    case 17:
                        this.drawOverlayB(this.posX, this.posY,
                                this.frame2 == 0 ? 7 : 8, this.facingLeft);
                        GameSprites.addImageRegionFromBytes(20, this.posX,
                                this.posY - this.height,
                                iconOffsets[this.frame2],
                                36, (byte) 0, 22);
                }
                break;
            case 2:
                // Flag 2 draws nothing in state 17, but it does draw state 11.
                switch (this.state) {
                    case 7:
                    case 9:
                    case 10:
                    case 11:
                    case 21:
                        this.drawOverlayC(this.posX, this.posY, this.frame2, this.facingLeft);
                    case 8:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    default:
                        break;
                }
                break;
            case 3:
                // Flag 3 also draws state 13, its edge-to-edge move.
                switch (this.state) {
                    case 7:
                    case 9:
                    case 10:
                    case 11:
                    case 13:
                    case 21:
                        this.drawOverlayD(this.posX, this.posY, this.frame2, this.facingLeft);
                    case 8:
                    case 12:
                    case 14:
                    case 15:
                    case 16:
                    case 18:
                    case 19:
                    case 20:
                    default:
                        break;
                    // State 17 draws the fixed pose 11, while the icon's x shifts with facing:
                    // posX + 10 facing left and posX + 20 otherwise. Its y uses the height of pose
                    // 0 or 1 from setFrameBounds, 34 or 35, so at posY 200 the icon sits at y 166
                    // or 165.
                    case 17:
                        this.drawOverlayD(this.posX, this.posY, 11, this.facingLeft);
                        GameSprites.addImageRegionFromBytes(20, this.facingLeft ? this.posX + 10 :
                                        this.posX + 20,
                                this.posY - this.height, iconOffsets[this.frame2],
                                36, (byte) 0, 30);
                }
                break;
            default:
                break;
        }

    }
}
