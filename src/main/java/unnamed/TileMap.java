/*
 * Keeps one scrolling level in memory: a column-major grid of tile bytes and per-image flag words
 * read from a resource file, a hand-placed table of animated objects, and a scroll position shared
 * by all instances. loadMap reads a map's tile file, requests the images its objects use, and
 * installs that map's objects table and starting scroll. updateObjects advances each object row
 * one step per call. render queues the background, the visible tiles and the objects through
 * GameSprites. followTarget eases the scroll toward a point and clamps it to the map, and the tile
 * queries test one flag bit of the image under a pixel.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Level data that differs per map lives in instance fields. The view size, tile size, scroll
 * position, objects table and facing are static, so a new TileMap, or a loadMap call on any
 * instance, changes them for every other instance as well.
 */
public final class TileMap {
	/**
	 * Visible area in pixels, set here only by the constructor. drawTiles and drawRepeatingLayer
	 * divide it by a tile or image width to count columns. followTarget subtracts it from the
	 * map's pixel size to get the largest allowed scroll.
	 */
	public static int viewWidth;
	public static int viewHeight;
	/**
	 * Tile size in pixels, read as signed bytes by loadLevel, so each is at most 127. Every
	 * pixel-to-tile conversion divides by these, so a map file holding 0 here makes drawTiles and
	 * tileAt divide by zero.
	 */
	public static byte tileWidth;
	public static byte tileHeight;
	/**
	 * Map size in tiles: [0] is the column count and [1] the row count, each 0 to 255 via
	 * toUnsigned. Tiles are stored column by column, so tile (col, row) sits at tiles[col *
	 * mapSize[1] + row].
	 */
	public int[] mapSize = new int[2];
	/**
	 * One flag word per image entry of the map file, indexed by the low six bits of a tile byte.
	 * isTriggerAt, isPassable, isOpenAt and isClearAt test bits 3, 10, 11 and 12 of it.
	 */
	public short[] imageFlags;
	/**
	 * Image names from the map file, in the same order as imageFlags. loadMap hands them to
	 * GameSprites.loadMapImages after loadLevel has filled them.
	 */
	public String[] imageNames;
	/**
	 * Pixel position of the view's top-left corner in map coordinates. loadMap sets a starting
	 * value per map, followTarget eases and clamps it, and the draw methods read it to choose what
	 * to queue.
	 */
	public static int scrollX;
	public static int scrollY;
	/**
	 * Row of the type 0 object whose scripted move has reached step 12, or -1 when there is none.
	 * Type 1 rows copy its position when they start. loadMap and the end of that move reset it to
	 * -1.
	 */
	public int activeIndex = -1;
	/**
	 * One byte per tile, column-major. Bits 0 to 5 pick the image entry and bits 6 and 7 the
	 * variant. The byte value -1 marks an empty tile, and the field is null between releaseTiles
	 * and the end of loadLevel.
	 */
	public byte[] tiles;
	/**
	 * Object rows of the current map, laid out as the comment in loadMap describes. updateObjects
	 * and drawObjects both change them in place. Type 1 rows have only seven entries, so index 7
	 * must never be read for them.
	 */
	public static int[][] objects;
	/**
	 * Frame table used by type 11 rows in updateObjects. It keeps the last table chosen, so a type
	 * 11 row whose state is neither 0 nor 1 reads whatever table an earlier row left here.
	 */
	public byte[] frames;
	public static int levelIndex = 0;
	public int worldId = 0;
	/**
	 * Map id stored as a byte by loadMap. paintBackground and followTarget switch on it to pick
	 * the backdrop image and the camera offsets.
	 */
	public byte mapId;
	/**
	 * How far right of scrollX and below scrollY the followed point should sit. followTarget sets
	 * both from mapId on every call before it uses them.
	 */
	public int camDiffH;
	public int camDiffV;
        /**
         * Set to 0 or 1 by isTriggerAt whenever it finds a trigger tile. It keeps its last value
         * otherwise, including for trigger tiles with variant 2 or 3.
         */
        public static int facing;
	public int defaultViewWidth = 176;
	public int defaultViewHeight = 208;

	/**
	 * Dropping the array lets the old map's tiles be reclaimed before loadLevel allocates the next
	 * one; System.gc only asks the VM to collect. While tiles is null, render skips drawTiles, and
	 * isOpenAt and isClearAt return true.
	 */
	public void releaseTiles() {
		tiles = null;
		System.gc();
	}
	
	
	/**
	 * Because the view size and scroll are static, constructing a TileMap resets them for every
	 * instance. mapSize, tiles and objects stay unset until loadMap runs.
	 */
	public TileMap(int viewWidth, int viewHeight) {
		TileMap.viewWidth = viewWidth;
		TileMap.viewHeight = viewHeight;
                setScroll(0, 0);
	}

	/**
	 * Writes the shared scroll with no clamping; only followTarget keeps the scroll inside the
	 * map.
	 */
	public static void setScroll(int x, int y) {
		scrollX = x;
                scrollY = y;
	}

        
	/**
	 * Switches the level to mapId, in a set order. activeIndex is cleared so the new table's type
	 * 1 rows do not snap to a stale row, and the old tiles are released. loadLevel then fills
	 * imageNames before loadMapImages reads them. Only after that are the objects table and start
	 * scroll replaced. An id other than 0 to 4 runs only the first steps, leaving tiles null and
	 * the previous objects table in place.
	 */
	public void loadMap(int mapId) {
                // The cast keeps the low eight bits, so an argument of 256 is stored as 0 and
                // loads map 0.
                this.mapId = (byte)mapId;
                activeIndex = -1;
                releaseTiles();

		switch (this.mapId) {
                    case 0:
                        loadLevel("/map0.dat");
                        // Must come after loadLevel, because loadLevel is what fills imageNames
                        // for this map.
                        GameSprites.loadMapImages(imageNames, 1);
                        // Images 34, 32, 33 and 35 are the ones drawObjects uses for object types
                        // 15, 13, 14 and 17, and all four types appear in this map's table.
                        GameSprites.getImage(34);
                        GameSprites.getImage(32);
                        GameSprites.getImage(33);
                        GameSprites.getImage(35);
                        // each row: x, y, type, state, step, frame, extra, speed
                        objects = new int[][] { 
                                new int[]{175, 316, 17, 0, 0, 0, 0, 0},
                                new int[]{212, 355, 2, 0, 0, 0, 0, 0},
                                new int[]{212, 336, 2, 0, 0, 0, 0, 0},
                                new int[]{237, 283, 2, 0, 0, 0, 0, 0},
                                new int[]{261, 235, 2, 0, 0, 0, 0, 0},
                                new int[]{284, 222, 2, 0, 0, 0, 0, 0},
                                new int[]{309, 235, 2, 0, 0, 0, 0, 0},
                                new int[]{321, 269, 2, 0, 0, 0, 0, 0},
                                new int[]{332, 305, 2, 0, 0, 0, 0, 0},
                                new int[]{340, 341, 2, 0, 0, 0, 0, 0},
                                new int[]{560, 172, 2, 0, 0, 0, 0, 0},
                                new int[]{585, 172, 2, 0, 0, 0, 0, 0},
                                new int[]{573, 188, 2, 0, 0, 0, 0, 0},
                                new int[]{572, 303, 2, 0, 0, 0, 0, 0},
                                new int[]{548, 303, 2, 0, 0, 0, 0, 0},
                                new int[]{500, 316, 2, 0, 0, 0, 0, 0},
                                new int[]{716, 269, 2, 0, 0, 0, 0, 0},
                                new int[]{788, 245, 2, 0, 0, 0, 0, 0},
                                new int[]{751, 207, 2, 0, 0, 0, 0, 0},
                                new int[]{861, 268, 2, 0, 0, 0, 0, 0},
                                new int[]{896, 210, 2, 0, 0, 0, 0, 0},
                                new int[]{932, 245, 2, 0, 0, 0, 0, 0},
                                new int[]{944, 293, 2, 0, 0, 0, 0, 0},
                                new int[]{980, 294, 2, 0, 0, 0, 0, 0},
                                new int[]{987, 166, 2, 0, 0, 0, 0, 0},
                                new int[]{966, 174, 2, 0, 0, 0, 0, 0},
                                new int[]{1009, 174, 2, 0, 0, 0, 0, 0},
                                new int[]{1124, 149, 2, 0, 0, 0, 0, 0},
                                new int[]{1522, 276, 2, 0, 0, 0, 0, 0},
                                new int[]{1544, 256, 2, 0, 0, 0, 0, 0},
                                new int[]{1567, 276, 2, 0, 0, 0, 0, 0},
                                new int[]{1796, 342, 2, 0, 0, 0, 0, 0},
                                new int[]{1907, 306, 2, 0, 0, 0, 0, 0},
                                new int[]{1941, 342, 2, 0, 0, 0, 0, 0},
                                new int[]{1973, 307, 2, 0, 0, 0, 0, 0},
                                new int[]{2040, 315, 2, 0, 0, 0, 0, 0},
                                new int[]{1688, 232, 2, 0, 0, 0, 0, 0},
                                new int[]{1713, 232, 2, 0, 0, 0, 0, 0},
                                new int[]{1700, 246, 2, 0, 0, 0, 0, 0},
                                new int[]{1701, 219, 2, 0, 0, 0, 0, 0},
                                new int[]{1153, 94, 2, 0, 0, 0, 0, 0},
                                new int[]{1178, 80, 2, 0, 0, 0, 0, 0},
                                new int[]{1207, 86, 2, 0, 0, 0, 0, 0},
                                new int[]{1335, 197, 2, 0, 0, 0, 0, 0},
                                new int[]{1356, 244, 2, 0, 0, 0, 0, 0},
                                new int[]{1378, 294, 2, 0, 0, 0, 0, 0},
                                new int[]{1829, 294, 2, 0, 0, 0, 0, 0},
                                new int[]{2120, 184, 2, 0, 0, 0, 0, 0},
                                new int[]{507, 389, 0, 0, 0, 0, 0, 0},
                                new int[]{773, 342, 0, 0, 0, 0, 0, 0},
                                new int[]{2117, 388, 0, 0, 0, 0, 0, 0},
                                new int[]{1781, 389, 0, 0, 0, 0, 0, 0},
                                new int[]{976, 341, 0, 0, 0, 0, 0, 0},
                                new int[]{205, 390, 0, 0, 0, 0, 0, 0},
                                new int[]{565, 225, 3, 0, 0, 0, 21, 0},
                                new int[]{2053, 224, 3, 0, 0, 0, 22, 0},
                                new int[]{224, 254, 9, 0, 0, 0, 0, 0},
                                new int[]{488, 278, 9, 0, 0, 0, 0, 0},
                                new int[]{704, 230, 9, 0, 0, 0, 0, 0},
                                new int[]{776, 206, 9, 0, 0, 0, 0, 0},
                                new int[]{848, 230, 9, 0, 0, 0, 0, 0},
                                new int[]{920, 206, 9, 0, 0, 0, 0, 0},
                                new int[]{1784, 302, 9, 0, 0, 0, 0, 0},
                                new int[]{1856, 326, 9, 0, 0, 0, 0, 0},
                                new int[]{1928, 302, 9, 0, 0, 0, 0, 0},
                                new int[]{2000, 326, 9, 0, 0, 0, 0, 0},
                                new int[]{1112, 110, 9, 0, 0, 0, 0, 0},
                                new int[]{224, 254, 12, 0, 0, 0, 0, 0},
                                new int[]{488, 278, 12, 0, 0, 0, 0, 0},
                                new int[]{704, 230, 12, 0, 0, 0, 0, 0},
                                new int[]{776, 206, 12, 0, 0, 0, 0, 0},
                                new int[]{848, 230, 12, 0, 0, 0, 0, 0},
                                new int[]{920, 206, 12, 0, 0, 0, 0, 0},
                                new int[]{1784, 302, 12, 0, 0, 0, 0, 0},
                                new int[]{1856, 326, 12, 0, 0, 0, 0, 0},
                                new int[]{1928, 302, 12, 0, 0, 0, 0, 0},
                                new int[]{2000, 326, 12, 0, 0, 0, 0, 0},
                                new int[]{1112, 110, 12, 0, 0, 0, 0, 0},
                                new int[]{49, 396, 13, 0, 0, 0, 0, 0},
                                new int[]{127, 395, 13, 0, 0, 0, 0, 0},
                                new int[]{623, 349, 13, 0, 0, 0, 0, 0},
                                new int[]{782, 349, 13, 0, 0, 0, 0, 0},
                                new int[]{1681, 398, 13, 0, 0, 0, 0, 0},
                                new int[]{1801, 396, 13, 0, 0, 0, 0, 0},
                                new int[]{1921, 397, 13, 0, 0, 0, 0, 0},
                                new int[]{2041, 397, 13, 0, 0, 0, 0, 0},
                                new int[]{220, 396, 14, 0, 0, 0, 0, 0},
                                new int[]{370, 396, 14, 0, 0, 0, 0, 0},
                                new int[]{410, 397, 14, 0, 0, 0, 0, 0},
                                new int[]{453, 397, 14, 0, 0, 0, 0, 0},
                                new int[]{495, 397, 14, 0, 0, 0, 0, 0},
                                new int[]{577, 348, 14, 0, 0, 0, 0, 0},
                                new int[]{713, 348, 14, 0, 0, 0, 0, 0},
                                new int[]{850, 299, 14, 0, 0, 0, 0, 0},
                                new int[]{883, 300, 14, 0, 0, 0, 0, 0},
                                new int[]{1027, 228, 14, 0, 0, 0, 0, 0},
                                new int[]{1092, 228, 14, 0, 0, 0, 0, 0},
                                new int[]{1059, 228, 14, 0, 0, 0, 0, 0},
                                new int[]{1211, 179, 14, 0, 0, 0, 0, 0},
                                new int[]{1242, 179, 14, 0, 0, 0, 0, 0},
                                new int[]{1417, 347, 14, 0, 0, 0, 0, 0},
                                new int[]{1465, 348, 14, 0, 0, 0, 0, 0},
                                new int[]{1513, 348, 14, 0, 0, 0, 0, 0},
                                new int[]{1562, 348, 14, 0, 0, 0, 0, 0},
                                new int[]{1634, 396, 14, 0, 0, 0, 0, 0},
                                new int[]{1754, 396, 14, 0, 0, 0, 0, 0},
                                new int[]{1873, 396, 14, 0, 0, 0, 0, 0},
                                new int[]{1993, 396, 14, 0, 0, 0, 0, 0},
                                new int[]{2114, 396, 14, 0, 0, 0, 0, 0},
                                new int[]{2185, 251, 14, 0, 0, 0, 0, 0},
                                new int[]{2233, 252, 14, 0, 0, 0, 0, 0},
                                new int[]{2282, 252, 14, 0, 0, 0, 0, 0},
                                new int[]{2330, 252, 14, 0, 0, 0, 0, 0},
                                new int[]{35, 437, 15, 0, 0, 0, 0, 0},
                                new int[]{564, 432, 15, 0, 0, 0, 0, 0},
                                new int[]{1005, 433, 15, 0, 0, 0, 0, 0},
                                new int[]{1125, 503, 15, 0, 0, 0, 0, 0},
                                new int[]{1240, 433, 15, 0, 0, 0, 0, 0},
                                new int[]{1563, 432, 15, 0, 0, 0, 0, 0},
                                new int[]{1814, 434, 15, 0, 0, 0, 0, 0},
                                new int[]{2235, 432, 15, 0, 0, 0, 0, 0},
                                new int[]{-100, -100, 21, 0, 0, 0, 0, 0},
                                new int[]{-100, -100, 22, 0, 0, 0, 0, 0},
                                new int[]{-100, -100, 20, 0, 0, 0, 0, 0},
                                new int[]{-50, -50, 1, 2, 0, 0, 1},
                                new int[]{-50, -50, 1, 2, 0, 0, 2},
                                new int[]{-50, -50, 1, 2, 0, 0, 3}
                        };

                        // Start scroll for map 0. followTarget later moves it and clamps it to the
                        // map.
                        scrollX = 0;
                        scrollY = 112;

			break;
                    case 1:
                        loadLevel("/map1.dat");
                        GameSprites.loadMapImages(imageNames, 1);
                        // Images 26 to 30 are the ones drawObjects uses for types 18 and 19, types
                        // 10 and 11, type 7, type 8 and type 4, all present in this map's table.
                        GameSprites.getImage(26); 
                        GameSprites.getImage(27);
                        GameSprites.getImage(28);
                        GameSprites.getImage(29);
                        GameSprites.getImage(30);
                        // Every table ends with the same six rows in the same order: types 21, 22
                        // and 20 parked off-screen, then three type 1 rows in state 2 with extra
                        // 1, 2 and 3. The code finds these rows by their distance from the end,
                        // not by search. A type 0 row at step 12 wakes the last three, and a type
                        // 3 row with extra 20, 21 or 22 moves the row at length - 4, - 6 or - 5.
                        // Any row appended after them shifts those positions.
                        objects = new int[][]{
                            new int[]{291, 197, 0, 0, 0, 0, 0, 0},
                            new int[]{792, 175, 0, 0, 0, 0, 0, 0},
                            new int[]{1978, 198, 0, 0, 0, 0, 0, 0},
                            new int[]{2676, 173, 0, 0, 0, 0, 0, 0},
                            new int[]{1111, 198, 3, 0, 0, 0, 20, 0},
                            new int[]{2090, 151, 3, 0, 0, 0, 22, 0},
                            new int[]{105, 101, 2, 0, 0, 0, 0, 0},
                            new int[]{127, 101, 2, 0, 0, 0, 0, 0},
                            new int[]{164, 110, 2, 0, 0, 0, 0, 0},
                            new int[]{189, 149, 2, 0, 0, 0, 0, 0},
                            new int[]{309, 149, 2, 0, 0, 0, 0, 0},
                            new int[]{319, 162, 2, 0, 0, 0, 0, 0},
                            new int[]{549, 156, 2, 0, 0, 0, 0, 0},
                            new int[]{539, 124, 2, 0, 0, 0, 0, 0},
                            new int[]{525, 79, 2, 0, 0, 0, 0, 0},
                            new int[]{501, 31, 2, 0, 0, 0, 0, 0},
                            new int[]{747, 125, 2, 0, 0, 0, 0, 0},
                            new int[]{730, 99, 2, 0, 0, 0, 0, 0},
                            new int[]{932, 173, 2, 0, 0, 0, 0, 0},
                            new int[]{924, 149, 2, 0, 0, 0, 0, 0},
                            new int[]{914, 125, 2, 0, 0, 0, 0, 0},
                            new int[]{1089, 29, 2, 0, 0, 0, 0, 0},
                            new int[]{1089, 53, 2, 0, 0, 0, 0, 0},
                            new int[]{1184, 125, 2, 0, 0, 0, 0, 0},
                            new int[]{1172, 77, 2, 0, 0, 0, 0, 0},
                            new int[]{1179, 101, 2, 0, 0, 0, 0, 0},
                            new int[]{1088, 137, 2, 0, 0, 0, 0, 0},
                            new int[]{1105, 137, 2, 0, 0, 0, 0, 0},
                            new int[]{1097, 151, 2, 0, 0, 0, 0, 0},
                            new int[]{1387, 54, 2, 0, 0, 0, 0, 0},
                            new int[]{1412, 54, 2, 0, 0, 0, 0, 0},
                            new int[]{1533, 102, 2, 0, 0, 0, 0, 0},
                            new int[]{1541, 139, 2, 0, 0, 0, 0, 0},
                            new int[]{1629, 126, 2, 0, 0, 0, 0, 0},
                            new int[]{1630, 149, 2, 0, 0, 0, 0, 0},
                            new int[]{1947, 102, 2, 0, 0, 0, 0, 0},
                            new int[]{1955, 135, 2, 0, 0, 0, 0, 0},
                            new int[]{2084, 104, 2, 0, 0, 0, 0, 0},
                            new int[]{2109, 104, 2, 0, 0, 0, 0, 0},
                            new int[]{2278, 150, 2, 0, 0, 0, 0, 0},
                            new int[]{2300, 159, 2, 0, 0, 0, 0, 0},
                            new int[]{2650, 143, 2, 0, 0, 0, 0, 0},
                            new int[]{2630, 109, 2, 0, 0, 0, 0, 0},
                            new int[]{2604, 71, 2, 0, 0, 0, 0, 0},
                            new int[]{2924, 82, 2, 0, 0, 0, 0, 0},
                            new int[]{2949, 90, 2, 0, 0, 0, 0, 0},
                            new int[]{3225, 92, 2, 0, 0, 0, 0, 0},
                            new int[]{3248, 92, 2, 0, 0, 0, 0, 0},
                            new int[]{3061, 112, 2, 0, 0, 0, 0, 0},
                            new int[]{3081, 112, 2, 0, 0, 0, 0, 0},
                            new int[]{196, 240, 4, 0, 0, 0, 0, 0},
                            new int[]{444, 240, 4, 0, 0, 0, 0, 0},
                            new int[]{762, 240, 4, 0, 0, 0, 0, 0},
                            new int[]{1108, 240, 4, 0, 0, 0, 0, 0},
                            new int[]{1479, 240, 4, 0, 0, 0, 0, 0},
                            new int[]{1892, 240, 4, 0, 0, 0, 0, 0},
                            new int[]{2464, 240, 4, 0, 0, 0, 0, 0},
                            new int[]{2838, 240, 4, 0, 0, 0, 0, 0},
                            new int[]{3181, 240, 4, 0, 0, 0, 0, 0},
                            new int[]{360, 136, 7, 0, 0, 0, 0, 3},
                            new int[]{600, 184, 7, 0, 0, 0, 0, 2},
                            new int[]{1464, 180, 7, 0, 0, 0, 0, 3},
                            new int[]{1728, 183, 7, 0, 0, 0, 0, 4},
                            new int[]{415, 52, 8, 0, 0, 0, 0, -2},
                            new int[]{991, 163, 8, 0, 0, 0, 0, -2},
                            new int[]{1327, 166, 8, 0, 0, 0, 0, -2},
                            new int[]{1783, 140, 8, 0, 0, 0, 0, -2},
                            new int[]{2383, 232, 8, 0, 0, 0, 0, -2},
                            new int[]{1376, 10, 11, 0, 0, 0, 0, 0},
                            new int[]{1430, 10, 11, 0, 0, 0, 0, 0},
                            new int[]{1360, 106, 10, 0, 0, 0, 0, 0},
                            new int[]{1832, 10, 11, 0, 0, 0, 0, 0},
                            new int[]{1886, 10, 11, 0, 0, 0, 0, 0},
                            new int[]{1816, 106, 10, 0, 0, 0, 0, 0},
                            new int[]{168, -4, 19, 0, 0, 0, 0, 0},
                            new int[]{832, -19, 19, 0, 0, 0, 0, 0},
                            new int[]{2064, -19, 19, 0, 0, 0, 0, 0},
                            new int[]{2136, -19, 19, 0, 0, 0, 0, 0},
                            new int[]{3024, -19, 19, 0, 0, 0, 0, 0},
                            new int[]{152, -4, 18, 0, 0, 0, 0, 0},
                            new int[]{816, -19, 18, 0, 0, 0, 0, 0},
                            new int[]{2048, -19, 18, 0, 0, 0, 0, 0},
                            new int[]{2120, -19, 18, 0, 0, 0, 0, 0},
                            new int[]{3008, -19, 18, 0, 0, 0, 0, 0},
                            new int[]{-100, -100, 21, 0, 0, 0, 0, 0},
                            new int[]{-100, -100, 22, 0, 0, 0, 0, 0},
                            new int[]{-100, -100, 20, 0, 0, 0, 0, 0},
                            new int[]{-100, -100, 1, 2, 0, 0, 1},
                            new int[]{-100, -100, 1, 2, 0, 0, 2},
                            new int[]{-100, -100, 1, 2, 0, 0, 3}
                        };
                        // A negative start is accepted here. drawTiles skips negative tile
                        // indexes, and followTarget clamps scrollY to 0 or more except while the
                        // player state is 38.
                        scrollX = 0;
                        scrollY = -80;
                        break;
                    case 2:
                        // Images 26 and 39 are the ones drawObjects uses for types 18 and 19 and
                        // for type 23.
                        loadLevel("/map2.dat");
                        GameSprites.loadMapImages(imageNames, 1);
                        GameSprites.getImage(26);
                        GameSprites.getImage(39);
                        // Types 5 and 6 share positions row for row. Type 5 draws a static pair,
                        // and type 6 draws an animated piece 4 pixels right of and 9 pixels above
                        // the same point. Types 18 and 19 again come in pairs about 16 pixels
                        // apart.
                        objects = new int[][]{
                            new int[]{376, 222, 0, 0, 0, 0, 0, 0},
                            new int[]{1423, 222, 0, 0, 0, 0, 0, 0},
                            new int[]{2832, 175, 3, 0, 0, 0, 22, 0},
                            new int[]{1792, 10, 11, 0, 0, 0, 0, 0},
                            new int[]{1846, 10, 11, 0, 0, 0, 0, 0},
                            new int[]{1776, 106, 10, 0, 0, 0, 0, 0},
                            new int[]{176, -23, 18, 0, 0, 0, 0, 0},
                            new int[]{535, -41, 18, 0, 0, 0, 0, 0},
                            new int[]{835, -41, 18, 0, 0, 0, 0, 0},
                            new int[]{1135, -41, 18, 0, 0, 0, 0, 0},
                            new int[]{2095, -17, 18, 0, 0, 0, 0, 0},
                            new int[]{2467, 0, 18, 0, 0, 0, 0, 0},
                            new int[]{2600, -27, 18, 0, 0, 0, 0, 0},
                            new int[]{2336, -27, 18, 0, 0, 0, 0, 0},
                            new int[]{3319, -17, 18, 0, 0, 0, 0, 0},
                            new int[]{593, 70, 5, 0, 0, 0, 0, 0},
                            new int[]{784, 70, 5, 0, 0, 0, 0, 0},
                            new int[]{905, 71, 5, 0, 0, 0, 0, 0},
                            new int[]{1097, 71, 5, 0, 0, 0, 0, 0},
                            new int[]{1505, 71, 5, 0, 0, 0, 0, 0},
                            new int[]{2321, 70, 5, 0, 0, 0, 0, 0},
                            new int[]{2633, 71, 5, 0, 0, 0, 0, 0},
                            new int[]{3557, 71, 5, 0, 0, 0, 0, 0},
                            new int[]{593, 70, 6, 0, 0, 0, 0, 0},
                            new int[]{784, 70, 6, 0, 0, 0, 0, 0},
                            new int[]{905, 71, 6, 0, 0, 0, 0, 0},
                            new int[]{1097, 71, 6, 0, 0, 0, 0, 0},
                            new int[]{1505, 71, 6, 0, 0, 0, 0, 0},
                            new int[]{2321, 70, 6, 0, 0, 0, 0, 0},
                            new int[]{2633, 71, 6, 0, 0, 0, 0, 0},
                            new int[]{3557, 71, 6, 0, 0, 0, 0, 0},
                            new int[]{192, -23, 19, 0, 0, 0, 0, 0},
                            new int[]{551, -41, 19, 0, 0, 0, 0, 0},
                            new int[]{851, -41, 19, 0, 0, 0, 0, 0},
                            new int[]{1151, -41, 19, 0, 0, 0, 0, 0},
                            new int[]{2111, -17, 19, 0, 0, 0, 0, 0},
                            new int[]{2483, 0, 19, 0, 0, 0, 0, 0},
                            new int[]{2616, -27, 19, 0, 0, 0, 0, 0},
                            new int[]{2351, -27, 19, 0, 0, 0, 0, 0},
                            new int[]{3335, -17, 19, 0, 0, 0, 0, 0},
                            new int[]{662, 121, 23, 0, 0, 0, 0, 0},
                            new int[]{974, 121, 23, 0, 0, 0, 0, 0},
                            new int[]{1526, 169, 23, 0, 0, 0, 0, 0},
                            new int[]{1695, 97, 23, 0, 0, 0, 0, 0},
                            new int[]{2175, 96, 23, 0, 0, 0, 0, 0},
                            new int[]{2391, 169, 23, 0, 0, 0, 0, 0},
                            new int[]{2247, 121, 23, 0, 0, 0, 0, 0},
                            new int[]{2475, 145, 23, 0, 0, 0, 0, 0},
                            new int[]{2559, 168, 23, 0, 0, 0, 0, 0},
                            new int[]{2655, 168, 23, 0, 0, 0, 0, 0},
                            new int[]{2727, 144, 23, 0, 0, 0, 0, 0},
                            new int[]{2799, 120, 23, 0, 0, 0, 0, 0},
                            new int[]{3446, 145, 23, 0, 0, 0, 0, 0},
                            new int[]{129, 144, 2, 0, 0, 0, 0, 0},
                            new int[]{153, 144, 2, 0, 0, 0, 0, 0},
                            new int[]{276, 125, 2, 0, 0, 0, 0, 0},
                            new int[]{285, 160, 2, 0, 0, 0, 0, 0},
                            new int[]{403, 180, 2, 0, 0, 0, 0, 0},
                            new int[]{419, 194, 2, 0, 0, 0, 0, 0},
                            new int[]{477, 151, 2, 0, 0, 0, 0, 0},
                            new int[]{452, 173, 2, 0, 0, 0, 0, 0},
                            new int[]{641, 139, 2, 0, 0, 0, 0, 0},
                            new int[]{777, 148, 2, 0, 0, 0, 0, 0},
                            new int[]{765, 113, 2, 0, 0, 0, 0, 0},
                            new int[]{948, 134, 2, 0, 0, 0, 0, 0},
                            new int[]{1091, 145, 2, 0, 0, 0, 0, 0},
                            new int[]{1075, 108, 2, 0, 0, 0, 0, 0},
                            new int[]{1245, 135, 2, 0, 0, 0, 0, 0},
                            new int[]{1293, 163, 2, 0, 0, 0, 0, 0},
                            new int[]{1454, 178, 2, 0, 0, 0, 0, 0},
                            new int[]{1468, 193, 2, 0, 0, 0, 0, 0},
                            new int[]{1498, 179, 2, 0, 0, 0, 0, 0},
                            new int[]{1675, 102, 2, 0, 0, 0, 0, 0},
                            new int[]{1757, 80, 2, 0, 0, 0, 0, 0},
                            new int[]{1805, 69, 2, 0, 0, 0, 0, 0},
                            new int[]{1917, 172, 2, 0, 0, 0, 0, 0},
                            new int[]{1940, 172, 2, 0, 0, 0, 0, 0},
                            new int[]{2049, 126, 2, 0, 0, 0, 0, 0},
                            new int[]{2024, 151, 2, 0, 0, 0, 0, 0},
                            new int[]{2072, 103, 2, 0, 0, 0, 0, 0},
                            new int[]{2373, 173, 2, 0, 0, 0, 0, 0},
                            new int[]{2195, 133, 2, 0, 0, 0, 0, 0},
                            new int[]{2270, 159, 2, 0, 0, 0, 0, 0},
                            new int[]{2494, 177, 2, 0, 0, 0, 0, 0},
                            new int[]{2589, 197, 2, 0, 0, 0, 0, 0},
                            new int[]{2895, 130, 2, 0, 0, 0, 0, 0},
                            new int[]{2923, 146, 2, 0, 0, 0, 0, 0},
                            new int[]{3127, 55, 2, 0, 0, 0, 0, 0},
                            new int[]{3151, 67, 2, 0, 0, 0, 0, 0},
                            new int[]{3368, 159, 2, 0, 0, 0, 0, 0},
                            new int[]{3513, 110, 2, 0, 0, 0, 0, 0},
                            new int[]{745, 98, 2, 0, 0, 0, 0, 0},
                            new int[]{1617, 106, 2, 0, 0, 0, 0, 0},
                            new int[]{1625, 138, 2, 0, 0, 0, 0, 0},
                            new int[]{1632, 175, 2, 0, 0, 0, 0, 0},
                            new int[]{2675, 196, 2, 0, 0, 0, 0, 0},
                            new int[]{2746, 174, 2, 0, 0, 0, 0, 0},
                            new int[]{3398, 177, 2, 0, 0, 0, 0, 0},
                            new int[]{3538, 93, 2, 0, 0, 0, 0, 0},
                            new int[]{-100, -100, 21, 0, 0, 0, 0, 0},
                            new int[]{-100, -100, 22, 0, 0, 0, 0, 0},
                            new int[]{-100, -100, 20, 0, 0, 0, 0, 0},
                            new int[]{-50, -50, 1, 2, 0, 0, 1},
                            new int[]{-50, -50, 1, 2, 0, 0, 2},
                            new int[]{-50, -50, 1, 2, 0, 0, 3}
                        };
                        scrollX = 0;
                        scrollY = -56;
                        break;
                    case 3:
                        // Map 3 requests the same images as map 0 except 35, which only type 17
                        // rows use, and its table has no type 17 row.
                        loadLevel("/map3.dat");
                        GameSprites.loadMapImages(imageNames, 1);
                        GameSprites.getImage(34);
                        GameSprites.getImage(32);
                        GameSprites.getImage(33);
                        objects = new int[][] {
                            new int[]{104, 206, 12, 0, 0, 0, 0, 0},
                            new int[]{296, 158, 12, 0, 0, 0, 0, 0},
                            new int[]{368, 134, 12, 0, 0, 0, 0, 0},
                            new int[]{440, 110, 12, 0, 0, 0, 0, 0},
                            new int[]{464, 182, 12, 0, 0, 0, 0, 0},
                            new int[]{560, 206, 12, 0, 0, 0, 0, 0},
                            new int[]{656, 230, 12, 0, 0, 0, 0, 0},
                            new int[]{800, 134, 12, 0, 0, 0, 0, 0},
                            new int[]{1040, 158, 12, 0, 0, 0, 0, 0},
                            new int[]{1208, 206, 12, 0, 0, 0, 0, 0},
                            new int[]{1544, 254, 12, 0, 0, 0, 0, 0},
                            new int[]{1616, 278, 12, 0, 0, 0, 0, 0},
                            new int[]{1688, 254, 12, 0, 0, 0, 0, 0},
                            new int[]{1736, 302, 12, 0, 0, 0, 0, 0},
                            new int[]{1784, 254, 12, 0, 0, 0, 0, 0},
                            new int[]{2120, 182, 12, 0, 0, 0, 0, 0},
                            new int[]{2168, 206, 12, 0, 0, 0, 0, 0},
                            new int[]{2216, 230, 12, 0, 0, 0, 0, 0},
                            new int[]{2264, 254, 12, 0, 0, 0, 0, 0},
                            new int[]{2240, 182, 12, 0, 0, 0, 0, 0},
                            new int[]{2288, 158, 12, 0, 0, 0, 0, 0},
                            new int[]{2336, 134, 12, 0, 0, 0, 0, 0},
                            new int[]{2816, 182, 12, 0, 0, 0, 0, 0},
                            new int[]{2744, 158, 12, 0, 0, 0, 0, 0},
                            new int[]{2744, 110, 12, 0, 0, 0, 0, 0},
                            new int[]{2816, 134, 12, 0, 0, 0, 0, 0},
                            new int[]{2816, 86, 12, 0, 0, 0, 0, 0},
                            new int[]{3272, 206, 12, 0, 0, 0, 0, 0},
                            new int[]{3488, 158, 12, 0, 0, 0, 0, 0},
                            new int[]{203, 248, 0, 0, 0, 0, 0, 0},
                            new int[]{771, 319, 0, 0, 0, 0, 0, 0},
                            new int[]{1946, 223, 0, 0, 0, 0, 0, 0},
                            new int[]{2520, 248, 3, 0, 0, 0, 22, 0},
                            new int[]{2289, 320, 3, 0, 0, 0, 21, 0},
                            new int[]{1449, 271, 3, 0, 0, 0, 20, 0},
                            new int[]{3575, 103, 3, 0, 0, 0, 22, 0},
                            new int[]{152, 380, 15, 0, 0, 0, 0, 0},
                            new int[]{425, 460, 15, 0, 0, 0, 0, 0},
                            new int[]{668, 419, 15, 0, 0, 0, 0, 0},
                            new int[]{1059, 369, 15, 0, 0, 0, 0, 0},
                            new int[]{1436, 486, 15, 0, 0, 0, 0, 0},
                            new int[]{1953, 408, 15, 0, 0, 0, 0, 0},
                            new int[]{2297, 402, 15, 0, 0, 0, 0, 0},
                            new int[]{2584, 363, 15, 0, 0, 0, 0, 0},
                            new int[]{3009, 362, 15, 0, 0, 0, 0, 0},
                            new int[]{48, 324, 13, 0, 0, 0, 0, 0},
                            new int[]{643, 325, 13, 0, 0, 0, 0, 0},
                            new int[]{777, 324, 13, 0, 0, 0, 0, 0},
                            new int[]{1274, 276, 13, 0, 0, 0, 0, 0},
                            new int[]{1849, 228, 13, 0, 0, 0, 0, 0},
                            new int[]{2414, 109, 13, 0, 0, 0, 0, 0},
                            new int[]{2617, 324, 13, 0, 0, 0, 0, 0},
                            new int[]{2912, 85, 13, 0, 0, 0, 0, 0},
                            new int[]{3362, 229, 13, 0, 0, 0, 0, 0},
                            new int[]{3490, 326, 13, 0, 0, 0, 0, 0},
                            new int[]{143, 325, 14, 0, 0, 0, 0, 0},
                            new int[]{241, 323, 14, 0, 0, 0, 0, 0},
                            new int[]{598, 324, 14, 0, 0, 0, 0, 0},
                            new int[]{855, 324, 14, 0, 0, 0, 0, 0},
                            new int[]{950, 324, 14, 0, 0, 0, 0, 0},
                            new int[]{1434, 276, 14, 0, 0, 0, 0, 0},
                            new int[]{1939, 228, 14, 0, 0, 0, 0, 0},
                            new int[]{2060, 227, 14, 0, 0, 0, 0, 0},
                            new int[]{2566, 324, 14, 0, 0, 0, 0, 0},
                            new int[]{2749, 276, 14, 0, 0, 0, 0, 0},
                            new int[]{3146, 324, 14, 0, 0, 0, 0, 0},
                            new int[]{3471, 324, 14, 0, 0, 0, 0, 0},
                            new int[]{180, 160, 2, 0, 0, 0, 0, 0},
                            new int[]{158, 184, 2, 0, 0, 0, 0, 0},
                            new int[]{137, 200, 2, 0, 0, 0, 0, 0},
                            new int[]{338, 134, 2, 0, 0, 0, 0, 0},
                            new int[]{411, 111, 2, 0, 0, 0, 0, 0},
                            new int[]{449, 142, 2, 0, 0, 0, 0, 0},
                            new int[]{519, 144, 2, 0, 0, 0, 0, 0},
                            new int[]{552, 171, 2, 0, 0, 0, 0, 0},
                            new int[]{572, 242, 2, 0, 0, 0, 0, 0},
                            new int[]{668, 267, 2, 0, 0, 0, 0, 0},
                            new int[]{748, 214, 2, 0, 0, 0, 0, 0},
                            new int[]{756, 248, 2, 0, 0, 0, 0, 0},
                            new int[]{947, 280, 2, 0, 0, 0, 0, 0},
                            new int[]{968, 280, 2, 0, 0, 0, 0, 0},
                            new int[]{852, 231, 2, 0, 0, 0, 0, 0},
                            new int[]{812, 172, 2, 0, 0, 0, 0, 0},
                            new int[]{837, 172, 2, 0, 0, 0, 0, 0},
                            new int[]{932, 71, 2, 0, 0, 0, 0, 0},
                            new int[]{945, 86, 2, 0, 0, 0, 0, 0},
                            new int[]{1006, 77, 2, 0, 0, 0, 0, 0},
                            new int[]{1019, 117, 2, 0, 0, 0, 0, 0},
                            new int[]{1117, 111, 2, 0, 0, 0, 0, 0},
                            new int[]{1133, 111, 2, 0, 0, 0, 0, 0},
                            new int[]{1207, 174, 2, 0, 0, 0, 0, 0},
                            new int[]{1201, 133, 2, 0, 0, 0, 0, 0},
                            new int[]{1193, 103, 2, 0, 0, 0, 0, 0},
                            new int[]{1308, 232, 2, 0, 0, 0, 0, 0},
                            new int[]{1301, 191, 2, 0, 0, 0, 0, 0},
                            new int[]{1557, 125, 2, 0, 0, 0, 0, 0},
                            new int[]{1568, 151, 2, 0, 0, 0, 0, 0},
                            new int[]{1681, 219, 2, 0, 0, 0, 0, 0},
                            new int[]{1672, 175, 2, 0, 0, 0, 0, 0},
                            new int[]{1749, 228, 2, 0, 0, 0, 0, 0},
                            new int[]{1731, 233, 2, 0, 0, 0, 0, 0},
                            new int[]{1874, 180, 2, 0, 0, 0, 0, 0},
                            new int[]{1905, 180, 2, 0, 0, 0, 0, 0},
                            new int[]{1934, 180, 2, 0, 0, 0, 0, 0},
                            new int[]{2406, 83, 2, 0, 0, 0, 0, 0},
                            new int[]{2384, 95, 2, 0, 0, 0, 0, 0},
                            new int[]{2277, 292, 2, 0, 0, 0, 0, 0},
                            new int[]{2302, 292, 2, 0, 0, 0, 0, 0},
                            new int[]{2503, 280, 2, 0, 0, 0, 0, 0},
                            new int[]{2527, 280, 2, 0, 0, 0, 0, 0},
                            new int[]{2757, 236, 2, 0, 0, 0, 0, 0},
                            new int[]{2781, 236, 2, 0, 0, 0, 0, 0},
                            new int[]{2876, 53, 2, 0, 0, 0, 0, 0},
                            new int[]{2857, 59, 2, 0, 0, 0, 0, 0},
                            new int[]{3321, 171, 2, 0, 0, 0, 0, 0},
                            new int[]{3355, 159, 2, 0, 0, 0, 0, 0},
                            new int[]{3478, 269, 2, 0, 0, 0, 0, 0},
                            new int[]{3501, 269, 2, 0, 0, 0, 0, 0},
                            new int[]{-100, -100, 21, 0, 0, 0, 0, 0},
                            new int[]{-100, -100, 22, 0, 0, 0, 0, 0},
                            new int[]{-100, -100, 20, 0, 0, 0, 0, 0},
                            new int[]{-50, -50, 1, 2, 0, 0, 1},
                            new int[]{-50, -50, 1, 2, 0, 0, 2},
                            new int[]{-50, -50, 1, 2, 0, 0, 3}
                        };
                        scrollX = 0;
                        scrollY = 40;
			break;
                    case 4:
                        loadLevel("/map4.dat");
                        // Only this case sets these two EnemyActor values, so moving to another
                        // map afterwards leaves them at 2 and 16.
                        EnemyActor.stepSize = 2;
                        EnemyActor.delayTicks = 16;
                        // Image 39 is what drawObjects uses for the type 23 rows in the table
                        // below.
                        GameSprites.getImage(39);
                        // The type 24 rows start in state 1, which updateObjects leaves untouched.
                        // They only fall once their state becomes 0, and each fall cycle ends back
                        // in state 1.
                        objects = new int[][]{
                            new int[]{685, 174, 3, 0, 0, 0, 22, 0},
                            new int[]{254, 119, 23, 0, 0, 0, 0, 0},
                            new int[]{399, 119, 23, 0, 0, 0, 0, 0},
                            new int[]{519, 119, 23, 0, 0, 0, 0, 0},
                            new int[]{326, 144, 23, 0, 0, 0, 0, 0},
                            new int[]{222, -13, 24, 1, 0, 0, 0, 0},
                            new int[]{271, -13, 24, 1, 0, 0, 0, 0},
                            new int[]{367, -13, 24, 1, 0, 0, 0, 0},
                            new int[]{415, -13, 24, 1, 0, 0, 0, 0},
                            new int[]{487, -13, 24, 1, 0, 0, 0, 0},
                            new int[]{151, -13, 24, 1, 0, 0, 0, 0},
                            new int[]{187, -89, 24, 1, 0, 0, 0, 0},
                            new int[]{451, -89, 24, 1, 0, 0, 0, 0},
                            new int[]{319, -13, 24, 1, 0, 0, 0, 0},
                            new int[]{-100, -100, 21, 0, 0, 0, 0, 0},
                            new int[]{-100, -100, 22, 0, 0, 0, 0, 0},
                            new int[]{-100, -100, 20, 0, 0, 0, 0, 0},
                            new int[]{-50, -50, 1, 2, 0, 0, 1},
                            new int[]{-50, -50, 1, 2, 0, 0, 2},
                            new int[]{-50, -50, 1, 2, 0, 0, 3}
                        };
                        // Queued after the table rather than right after loadLevel as in the other
                        // cases. It still comes after loadLevel, which is the order imageNames
                        // needs.
                        GameSprites.loadMapImages(imageNames, 1);
                        scrollX = 0;
                        scrollY = 0;
                        break;
		}
	}

        /**
         * Clears the area under the view and queues the map's backdrop strip; render calls it
         * before the tiles and the objects.
         */
        public void paintBackground(Graphics g) {
            g.setColor(0);
            // The fill is placed at the scroll position, so it sits in map coordinates, and it is
            // a fixed 240 by 320 pixels whatever viewWidth and viewHeight hold.
            g.fillRect(scrollX, scrollY, 240, 320);
            // Maps 0 and 3 share backdrop image 8, maps 2 and 4 share image 10, and map 1 uses
            // image 9; any other id gets only the black fill. Each strip is placed at the current
            // scrollY and shifted by 80 percent of scrollX.
            switch(mapId) {
                case 0:
                    drawRepeatingLayer(8, scrollY, 80, 0);
                    break;
                case 1:
                    drawRepeatingLayer(9, scrollY, 80, 0);
                    break;
                case 2:
                    drawRepeatingLayer(10, scrollY, 80, 0);
                    break;
                case 3:
                    drawRepeatingLayer(8, scrollY, 80, 0);
                    break;
                case 4:
                    drawRepeatingLayer(10, scrollY, 80, 0);
                    break;
            }
        }

	/**
	 * Queues every non-empty tile in the visible window plus a margin, walking the column-major
	 * array one column at a time.
	 */
	public void drawTiles() {
		// Flat index of the tile under the view's top-left corner. With 24-pixel tiles, 10 rows,
		// scrollX 50 and scrollY 30, it is 2 * 10 + 1 = 21: column 2, row 1, drawn at pixel (48,
		// 24).
		int startIndex = (scrollX / tileWidth) * mapSize[1] + (scrollY / tileHeight);
		// Two extra columns and rows cover tiles cut by the view's edges. A 176-pixel view with
		// 24-pixel tiles gives 7 + 2 = 9 columns.
		int width = viewWidth / tileWidth + 2;
		int height = viewHeight / tileHeight + 2;
		for (int x = 0; x < width; x++) {
			// Each pass covers height consecutive indexes from the column's first visible row.
			// Near the map's bottom those indexes run on into the top rows of the next column,
			// which are queued at that column's own position, because both pixel coordinates are
			// rebuilt from the index.
			for (int y = startIndex + (x * mapSize[1]); y < startIndex + (x * mapSize[1])
					+ height; y++) {
				// Indexes before the start or past the end of the array, which the margins and
				// negative scroll values can produce, are skipped along with empty (-1) tiles.
				if (y < tiles.length && y >= 0 && tiles[y] != -1) {
					// tile images are registered from id 200 on
					GameSprites.addImageRegion(200 + getTileIndex(tiles[y]), (y / mapSize[1]) * tileWidth, (y % mapSize[1])
							* tileHeight, 0, 0, tileWidth, tileHeight, 20, (byte)TileMap.
									getTileVariant(tiles[y]), 20);
				}
			}
		}
	}

	/**
	 * Queues one frame: the background, then the tiles only once a map has been loaded, then the
	 * objects. It does not call updateObjects, so objects animate only when that is called
	 * separately. The exceptions are the steps drawObjects itself takes for types 3, 7 and 8.
	 */
	public void render(Graphics g) {
            paintBackground(g);
            if (tiles != null) {
                drawTiles();
            }
            renderObjects();
	}

	/**
	 * Queues only the objects; render calls it last.
	 */
	public void renderObjects() {
            drawObjects();
	}

	/**
	 * Moves the shared scroll toward the point (x, y) by at most 12 pixels per axis per call, and
	 * keeps it inside the map. Horizontal movement happens only while Hero.stepped is set.
	 * Vertical movement happens on every call unless the player state is 38.
	 */
	public void followTarget(Hero player, int x, int y) {
            
            // Maps 0 to 3 keep the point 75 pixels from the left edge, maps 4 and 5 keep it 101
            // pixels away, and all use 160 pixels from the top. Any other id keeps the offsets
            // from the previous call, or 0 before the first call.
            switch (mapId) {
                case 0:
                case 1:
                case 2:
                case 3:
                    camDiffH = 75;
                    camDiffV = 160;
                    break;
                case 4:
                case 5:
                    camDiffH = 101;
                    camDiffV = 160;
                    break;
            }
            // In state 38 the scroll does not follow at all. scrollY is only pulled up so that it
            // does not pass the bottom limit, and scrollX keeps its value.
            if (Hero.game.player.state == 38) {
                scrollY = (short)Math.min(scrollY, mapSize[1] * tileHeight - viewHeight);
                return;
            }
            // While Hero.stepped is false, scrollX keeps its current value and is not clamped
            // either.
            if (Hero.stepped) {
                // Easing example: x 300, scrollX 100 and camDiffH 75 give a gap of 125, so scrollX
                // steps to 112. With x 180 the gap is 5, so scrollX jumps straight to 105.
                if (Math.abs((x - scrollX - camDiffH)) > 12) {
                    if (x - scrollX - camDiffH >= 12)
                            scrollX += 12;
                    else
                            scrollX -= 12;
                } else
                    scrollX = (short)(x - camDiffH);
                // Clamped to 0 first and to the right limit last, so on a map narrower than the
                // view the last clamp wins and scrollX goes negative. The short casts cannot wrap:
                // the widest map is 255 tiles of at most 127 pixels, 32385, which fits in a short.
                scrollX = (short)Math.max(scrollX, 0);
                scrollX = (short)Math.min(scrollX, mapSize[0] * tileWidth - viewWidth);
            }
            // Vertical easing follows the same rule with camDiffV: a gap of 12 or less snaps, and
            // anything larger moves 12 pixels.
            if (Math.abs((y - scrollY - camDiffV)) > 12) {
                if (y - scrollY - camDiffV >= 12)
                        scrollY += 12;
                else
                        scrollY -= 12;
            } else
                scrollY = (short)(y - camDiffV);
            // Same clamp order as for x. With 20 rows of 24 pixels and a 208-pixel view, the
            // largest scrollY is 480 - 208 = 272.
            scrollY = (short)Math.max(scrollY, 0);
            scrollY = (short)Math.min(scrollY, mapSize[1] * tileHeight - viewHeight);
        
	}

	/**
	 * Returns true for an empty or out-of-range tile, or when bit 10 of the tile's image flags is
	 * set. Unlike isOpenAt and isClearAt it has no null check, so tiles must be loaded before it
	 * is called.
	 */
	public boolean isPassable(int x, int y) {
		if (tileAt(x, y) != -1
				&& !GameSprites.testBit(imageFlags[getTileIndex(tileAt(x, y))], (byte) 10))
			return false;
		return true;
	}
	
	/**
	 * Returns false for empty or out-of-range tiles and for images without flag bit 3. For a
	 * trigger tile it also records a direction in facing before returning true. tiles must be
	 * loaded.
	 */
	public boolean isTriggerAt(int x, int y) {
		if (tileAt(x, y) == -1
                        || !GameSprites.testBit(imageFlags[getTileIndex(tileAt(x, y))],
                        (byte) 3)) {
			return false;
		} else {
                    // facing is the variant flipped when the frame is 1. Variant 0 with frame 5
                    // gives 0, variant 0 with frame 1 gives 1, and variant 1 with frame 5 gives 1.
                    // Variants 2 and 3 match no branch and leave facing unchanged.
                    if (getTileVariant(tileAt(x,y)) == 1 && getTileFrame(tileAt(x,y)) != 1) {
                        facing = 1;
                    } else if (getTileVariant(tileAt(x,y)) == 0 && getTileFrame(tileAt(x,y)) == 1) {
                        facing = 1;
                    } else if (getTileVariant(tileAt(x,y)) == 0 && getTileFrame(tileAt(x,y)) != 1) {
                        facing = 0;
                    } else if (getTileVariant(tileAt(x,y)) == 1 && getTileFrame(tileAt(x,y)) == 1) {
                        facing = 0;
                    }

                    return true;
		}
	}

	/**
	 * Same test as isPassable with flag bit 11, plus an early true while no tiles are loaded.
	 */
	public final boolean isOpenAt(int x, int y) {
		if (tiles == null)
			return true;
		if (tileAt(x, y) != -1
				&& !GameSprites.testBit(imageFlags[getTileIndex(tileAt(x, y))], (byte) 11))
			return false;
		return true;
	}
	
	/**
	 * Same test with flag bit 12; a map with no tiles loaded also counts as clear.
	 */
	public boolean isClearAt(int x, int y) {
		if (tiles == null)
			return true;
		if (tileAt(x, y) != -1
				&& !GameSprites.testBit(imageFlags[getTileIndex(tileAt(x, y))], (byte) 12))
			return false;
		return true;
	}
	
	/**
	 * Turns a pixel point into the tile byte under it, or -1 when the flat index falls outside the
	 * array. Callers treat -1 the same as an empty tile.
	 */
	private byte tileAt(int x, int y) {
		// With 24-pixel tiles and 10 rows, point (60, 100) is column 2, row 4, index 24. Integer
		// division truncates toward zero, so x from -23 to -1 also lands in column 0.
		int tileIndex = (x / tileWidth) * mapSize[1] + (y / tileHeight);
		if (tileIndex >= 0 && tileIndex < tiles.length) {
			return tiles[tileIndex];
		}
		return -1;
	}

	/**
	 * Bits 6 and 7 of the tile byte. A byte such as 0x85 arrives sign-extended as -123; the shift
	 * gives -2 and the mask gives 2, so the variant is still 2.
	 */
	public static int getTileVariant(int tileId) {
		return (tileId >> 6) & 3;
	}

	/**
	 * Low six bits, 0 to 63: the imageFlags and imageNames entry for the tile. For the byte 0x85
	 * above this is 5.
	 */
	public static int getTileIndex(int tileId) {
		return tileId & 63;
	}

	/**
	 * Maps a signed byte to 0 to 255, so a size byte read as -56 becomes 200.
	 */
	public static int toUnsigned(byte value) {
		int n = value;
		if (value < 0)
			n += 256;
		return n;
	}

	/**
	 * Queues copies of image imageLayer side by side at height y so that the strip spans the view,
	 * shifted by factor percent of scrollX. over is passed to GameSprites unchanged.
	 */
	public static void drawRepeatingLayer(int imageLayer, int y, int factor, int over) {
            int width = GameSprites.getImage(imageLayer).getWidth();
            int height = GameSprites.getImage(imageLayer).getHeight();
		int mapWidth = viewWidth / width + 2;
		// Left edge of the strip. factor * 10 / 1000 is factor / 100, so with scrollX 7 and factor
		// 80 this is 5600 / 1000 = 5. The multiplication runs first, so even small scrolls move
		// the strip.
		int offset = scrollX * factor * 10/1000;
		// Advances the start by whole image widths until it is less than one width left of
		// scrollX, so for scrollX 0 or more the first copy covers the view's left edge. With width
		// 100 and scrollX 1000, the start goes 800, 900, 1000.
		while(scrollX - offset >= width) {
			offset += width;
		}
		// Draws viewWidth / width + 2 copies: one extra for the part of the first copy left of the
		// view and one for rounding. A 100-pixel image on a 176-pixel view gives 3 copies.
		for (int i = 0; i < mapWidth; i++) {
			GameSprites.addImageRegion(imageLayer, offset + (width * i), y, 0, 0, width, height, 20, (byte)0, over);
		}
	}

	/**
	 * Returns the same low six bits as getTileIndex; isTriggerAt and tileIndexAt use it as the
	 * frame value.
	 */
	public static int getTileFrame(int tileId) {
		return tileId & 63;
	}
        
	/**
	 * Low six bits of the tile under the point. An empty or out-of-range point gives -1 & 63 = 63.
	 */
	public int tileIndexAt(int x, int y) {
		return getTileFrame(tileAt(x, y));
	}

	/**
	 * Reads a map resource laid out as follows: column count and row count as unsigned bytes, tile
	 * width and height as signed bytes, then columns * rows tile bytes in column-major order. A
	 * big-endian short image count follows, then for each image a length byte, that many name
	 * bytes and a short of flags.
	 */
	public void loadLevel(String name) {
		// Nulling these first means a failed read leaves no tile grid or flags from the previous
		// map behind. imageNames is not cleared here and is only replaced once the image count has
		// been read.
		tiles = null;
		imageFlags = null;
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream(name));
		try {
			mapSize[0] = toUnsigned(in.readByte()); // map width
			mapSize[1] = toUnsigned(in.readByte()); // map height
			tileWidth = in.readByte();
			tileHeight = in.readByte();

			// At most 255 * 255 = 65025 bytes. readFully throws an EOFException if the file holds
			// fewer tile bytes than that.
			tiles = new byte[mapSize[0] * mapSize[1]];
			in.readFully(tiles);

			// The image count sizes both arrays, so flag entry i always belongs to name i.
			short imageCount = in.readShort();
			imageNames = new String[imageCount];
			imageFlags = new short[imageCount];
			for (int i = 0; i < imageCount; i++) {
				// The length is a signed byte, so names are at most 127 bytes long, and the bytes
				// are decoded with the platform's default character set.
				byte[] nameBuffer = new byte[in.readByte()];
				in.readFully(nameBuffer);
				imageNames[i] = new String(nameBuffer);
				imageFlags[i] = in.readShort();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed on every path, and an error from close itself is ignored.
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

        /**
         * Advances every object row one step of its type's animation. It changes position ([0],
         * [1]), state [3], step [4], frame [5] and, for type 10, speed [7] in place. Types without
         * a case here, and states without a case inside a type, are left unchanged. Many types are
         * scripted as tables indexed by step, so step must stay inside the table for the current
         * state.
         */
        public void updateObjects() {
            if (objects == null) {
                return;
            }
            for (int i = 0; i < objects.length; i++) {
                // Dispatch on type [2]. Row order matters only where one row reads or writes
                // another, as type 0 rows do with activeIndex and the tail type 1 rows.
                switch (objects[i][2]) {
                    case 0:
                        // Type 0: state 0 holds frame 0, state 2 holds frame 2, and state 1 plays
                        // a 15-step scripted move.
                        switch(objects[i][3]) {
                            case 0:
                                objects[i][5] = 0;
                                break;
                            case 1: {
                                // Step n shows frames[n] and moves by (dx[n], dy[n]). Both move
                                // tables sum to zero, so the row ends where it started, having
                                // risen 66 pixels at its highest point after step 6.
                                byte[] frames = new byte[] { 0, 0, 2, 3, 0, 3, 2, 1, 0, 1, 2, 3, 2, 2, 2 };
                                objects[i][5] = frames[objects[i][4]];
                                byte[] dx = new byte[] { 0, 0, -2, -1, 3, -2, -2, 4, 3, -3, 0, 1, -1, 0, 0 };
                                byte[] dy = new byte[] { 0, 0, -27, -18, -12, -7, -2, 18, 14, 16, 18, 0, 0, 0, 0 };
                                objects[i][0] += dx[objects[i][4]];
                                objects[i][1] += dy[objects[i][4]];
                                // After step 14 the row rests in state 2, and activeIndex is freed
                                // for the next type 0 row.
                                if (++objects[i][4] >= frames.length) {
                                    objects[i][3] = 2;
                                    activeIndex = -1;
                                }
                                // Step 12 comes three steps before the end. The first row to reach
                                // it claims activeIndex, and the three tail rows switch from state
                                // 2 to 0. Because they sit later in the table, they start moving
                                // in this same call.
                                if (objects[i][4] == 12) {
                                    if (activeIndex == -1)
                                        activeIndex = i;
                                    // release the last three objects
                                    objects[objects.length - 1][3] = 0;
                                    objects[objects.length - 2][3] = 0;
                                    objects[objects.length - 3][3] = 0;
                                }
                                break;
                            }
                            case 2:
                                objects[i][5] = 2;
                                break;
                        }
                        break;
                    case 1:
                        // Type 1: state 0 follows an 8-step path chosen by extra [6], and states 2
                        // and 3 hold step and frame at 0.
                        switch (objects[i][3]) {
                            case 0: {
                                final int pathLength = 8;
                                objects[i][5] = 0;
                                byte[] dx = new byte[1];
                                byte[] dy = new byte[1];
                                // Only extra values 1, 2 and 3 pick a full 8-entry path, and the
                                // tail rows use exactly these. Any other value leaves one-entry
                                // arrays that only step 0 can index.
                                switch (objects[i][6]) {
                                    case 1:
                                        dx = new byte[] { -16, -7, -10, -6, -5, -6, -6, 0 };
                                        dy = new byte[] { 0, -3, 0, 5, -1, 0, 1, 0 };
                                        break;
                                    case 2:
                                        dx = new byte[] { -16, -2, -5, -5, -4, -2, -5, 0 };
                                        dy = new byte[] { 0, -2, 1, 3, -3, 3, 0, 0 };
                                        break;
                                    case 3:
                                        dx = new byte[] { -14, -2, -2, -3, -3, 0, -4, 0 };
                                        dy = new byte[] { 2, 0, -2, -1, 3, 0, 0, 0 };
                                        break;
                                }
                                // start from the active object's position
                                if (objects[i][4] == 0 && activeIndex != -1) {
                                    objects[i][0] = objects[activeIndex][0] + 6;
                                    objects[i][1] = objects[activeIndex][1] - 3;
                                }
                                // Over the whole path, extra 1, 2 and 3 move the row 56, 39 and 28
                                // pixels left, and each moves it 2 pixels down.
                                objects[i][0] += dx[objects[i][4]];
                                objects[i][1] += dy[objects[i][4]];
                                // After 8 steps the row is parked in state 3, where drawObjects
                                // keeps drawing it at the end point. Setting step to 8 has no
                                // lasting effect, because state 3 resets it to 0 on the next call.
                                if (++objects[i][4] >= pathLength) {
                                    objects[i][4] = 8;
                                    objects[i][3] = 3;
                                }
                                break;
                            }
                            // State 2 is the tail rows' waiting state. Step is held at 0 here so
                            // the path starts from its first entry once state 0 is set.
                            case 2:
                                objects[i][4] = 0;
                                objects[i][5] = 0;
                                break;
                            case 3:
                                objects[i][4] = 0;
                                objects[i][5] = 0;
                                break;
                        }
                        break;
                    case 2:
                        // Type 2: state 0 cycles frames 0 to 3 forever. State 1 plays frames 0, 1,
                        // 2 twice and then moves to state 2, which neither this method nor
                        // drawObjects handles, so the row is no longer drawn.
                        switch (objects[i][3]) {
                            case 0: {
                                byte[] frames = new byte[] { 0, 1, 2, 3 };
                                objects[i][5] = frames[objects[i][4]];
                                if (++objects[i][4] >= frames.length)
                                    objects[i][4] = 0;
                                break;
                            }
                            case 1: {
                                byte[] frames = new byte[] { 0, 1, 2, 0, 1, 2 };
                                objects[i][5] = frames[objects[i][4]];
                                if (++objects[i][4] >= frames.length) {
                                    objects[i][3] = 2;
                                    objects[i][4] = 0;
                                }
                                break;
                            }
                        }
                        break;
                    // Type 6 cycles frames 1, 2, 3 whatever its state. drawObjects uses them as
                    // indexes into hazardSrcs, so entry 0 is never used for type 6.
                    case 6: {
                        byte[] frames = new byte[] { 1, 2, 3 };
                        objects[i][5] = frames[objects[i][4]];
                        if (++objects[i][4] >= frames.length)
                            objects[i][4] = 0;
                        break;
                    }
                    // Type 9 wobbles through nine steps whose moves sum to zero on both axes, so
                    // every ninth call puts the row back at its start point. Frame follows step,
                    // matching the nine rockSrcs entries.
                    case 9: {
                        byte[] frames = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
                        objects[i][5] = frames[objects[i][4]];
                        byte[] dx = new byte[] { 0, 5, -5, 0, -1, 0, 0, 1, 0 };
                        byte[] dy = new byte[] { 0, 0, -5, 5, 0, 1, 0, 0, -1 };
                        objects[i][0] += dx[objects[i][4]];
                        objects[i][1] += dy[objects[i][4]];
                        if (++objects[i][4] >= frames.length)
                            objects[i][4] = 0;
                        break;
                    }
                    // Type 10 slides along x through 18 steps whose moves sum to zero. It reaches
                    // 26 pixels to one side and 10 to the other before returning. State 1 plays
                    // the same moves mirrored; other states do not move but still advance the step
                    // and record [7].
                    case 10: {
                        byte[] dx = new byte[] { 8, 0, 8, 0, 10, 0, 0, -10, 0, -8, 0, -8, 0, -10, 0, 0, 10, 0 };
                        switch (objects[i][3]) {
                            case 0:
                                objects[i][0] += dx[objects[i][4]];
                                break;
                            case 1:
                                objects[i][0] += -dx[objects[i][4]];
                                break;
                        }
                        // [7] receives the table value, with the same sign in state 0 and state 1.
                        objects[i][7] = dx[objects[i][4]];
                        if (++objects[i][4] >= dx.length)
                            objects[i][4] = 0;
                        break;
                    }
                    // Type 11 picks its 18-step frame table from the state into the frames field.
                    // The two tables are the same sequence with frames 1 and 2 swapped for 3 and
                    // 4.
                    case 11:
                        switch (objects[i][3]) {
                            case 0:
                                frames = new byte[] { 0, 0, 1, 1, 2, 2, 2, 1, 1, 0, 0, 3, 3, 4, 4, 4, 3, 3 };
                                break;
                            case 1:
                                frames = new byte[] { 0, 0, 3, 3, 4, 4, 4, 3, 3, 0, 0, 1, 1, 2, 2, 2, 1, 1 };
                                break;
                        }
                        // The frame goes to drawHazard as its direction. 0 hangs straight, 1 and 2
                        // step right with each segment down, and 3 and 4 step left.
                        objects[i][5] = frames[objects[i][4]];
                        if (++objects[i][4] >= frames.length)
                            objects[i][4] = 0;
                        break;
                    // Type 17 plays a 27-step scripted move in state 1 or a 23-step one in state
                    // 2, then returns to state 0 with step 0. State 0 itself neither moves nor is
                    // drawn.
                    case 17:
                        switch (objects[i][3]) {
                            case 1: {
                                byte[] frames = new byte[] { 0, 1, 1, 2, 10, 11, 12, 13, 12, 11, 10, 9, 8, 8, 9, 10, 11, 12, 13, 14, 14, 15, 16, 17, 15, 16, 17 };
                                objects[i][5] = frames[objects[i][4]];
                                byte[] dx = new byte[] { 0, 10, 10, 10, -7, 21, 3, 3, -3, -3, -21, -10, 3, 0, -3, 10, 21, 3, 3, 0, 0, 20, 3, 3, 3, 3, 3 };
                                byte[] dy = new byte[] { 0, -17, -10, -7, 6, 9, -9, -15, 15, 9, -9, -24, -11, 0, 11, 24, 9, -9, -15, -11, 0, -20, -4, -4, -4, -4, -4 };
                                // The state 1 script does not bring the row back: after all 27
                                // steps it ends 85 pixels right of and 94 pixels above where it
                                // started.
                                objects[i][0] += dx[objects[i][4]];
                                objects[i][1] += dy[objects[i][4]];
                                if (++objects[i][4] >= frames.length) {
                                    objects[i][4] = 0;
                                    objects[i][3] = 0;
                                }
                                break;
                            }
                            case 2: {
                                byte[] frames = new byte[] { 0, 1, 1, 2, 3, 4, 5, 6, 7, 6, 7, 6, 7, 6, 7, 6, 7, 6, 7, 6, 7, 6, 7 };
                                objects[i][5] = frames[objects[i][4]];
                                byte[] dx = new byte[] { 0, 10, 10, 10, 6, 6, 6, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 };
                                byte[] dy = new byte[] { 0, -17, -10, -7, -5, 5, 10, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 };
                                // The state 2 script ends 96 pixels right of and 40 pixels below
                                // its start, with frames 6 and 7 alternating over the last steps.
                                objects[i][0] += dx[objects[i][4]];
                                objects[i][1] += dy[objects[i][4]];
                                if (++objects[i][4] >= frames.length) {
                                    objects[i][4] = 0;
                                    objects[i][3] = 0;
                                }
                                break;
                            }
                        }
                        break;
                    // Type 18 drops 24 pixels on each of steps 1 to 7, pauses, then climbs 24
                    // pixels on every other step, seven times. That is 168 down and 168 up, so
                    // every 26 calls it is back where it began.
                    case 18: {
                        byte[] dy = new byte[] { 0, 24, 24, 24, 24, 24, 24, 24, 0, 0, 0, -24, 0, -24, 0, -24, 0, -24, 0, -24, 0, -24, 0, -24, 0, 0 };
                        objects[i][1] += dy[objects[i][4]];
                        if (++objects[i][4] >= dy.length)
                            objects[i][4] = 0;
                        break;
                    }
                    // Type 19 ramps its frame from 0 to 7, holds it, and ramps back down over 26
                    // steps. drawObjects passes the frame to drawPlatform as a segment count, so
                    // frame 0 draws nothing.
                    case 19: {
                        byte[] frames = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 7, 7, 7, 6, 6, 5, 5, 4, 4, 3, 3, 2, 2, 1, 1, 0, 0, 0 };
                        objects[i][5] = frames[objects[i][4]];
                        if (++objects[i][4] >= frames.length)
                            objects[i][4] = 0;
                        break;
                    }
                    // Types 20, 21 and 22 share one state 1 rule: play frames 0, 1, 2 twice and
                    // then move to state 2, where drawObjects draws nothing for them.
                    case 20:
                        switch (objects[i][3]) {
                            case 1: {
                                byte[] frames = new byte[] { 0, 1, 2, 0, 1, 2 };
                                objects[i][5] = frames[objects[i][4]];
                                if (++objects[i][4] >= frames.length) {
                                    objects[i][3] = 2;
                                    objects[i][4] = 0;
                                }
                                break;
                            }
                        }
                        break;
                    // Type 21 also loops frames 0 to 3 in state 0, one per platformSrcs entry.
                    case 21:
                        switch (objects[i][3]) {
                            case 0: {
                                byte[] frames = new byte[] { 0, 1, 2, 3 };
                                objects[i][5] = frames[objects[i][4]];
                                if (++objects[i][4] >= frames.length)
                                    objects[i][4] = 0;
                                break;
                            }
                            case 1: {
                                byte[] frames = new byte[] { 0, 1, 2, 0, 1, 2 };
                                objects[i][5] = frames[objects[i][4]];
                                if (++objects[i][4] >= frames.length) {
                                    objects[i][3] = 2;
                                    objects[i][4] = 0;
                                }
                                break;
                            }
                        }
                        break;
                    case 22:
                        switch (objects[i][3]) {
                            case 1: {
                                byte[] frames = new byte[] { 0, 1, 2, 0, 1, 2 };
                                objects[i][5] = frames[objects[i][4]];
                                if (++objects[i][4] >= frames.length) {
                                    objects[i][3] = 2;
                                    objects[i][4] = 0;
                                }
                                break;
                            }
                        }
                        break;
                    // Type 24 in state 0 falls 24 pixels on each of ten steps, waits five steps,
                    // then jumps back up and rests in state 1.
                    case 24:
                        switch (objects[i][3]) {
                            case 0: {
                                byte[] dy = new byte[] { 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 0, 0, 0, 0, 0 };
                                objects[i][1] += dy[objects[i][4]];
                                if (++objects[i][4] >= dy.length) {
                                    objects[i][4] = 0;
                                    // Undoes the ten 24-pixel drops, 10 * 24 = 240, so the row
                                    // starts its next fall from its original y.
                                    objects[i][1] = objects[i][1] - 240;
                                    objects[i][3] = 1;
                                }
                                break;
                            }
                        }
                        break;
                }
            }
        }

	/**
	 * Queues a column of length segments from image 26, each 24 pixels below the last, starting at
	 * (x, y). Lengths 1 to 7 are handled. Any other value, including the frame 0 that type 19 rows
	 * pass, queues nothing.
	 */
	public void drawPlatform(int x, int y, int length) {
            byte[][] srcs = new byte[2][];
            srcs[0] = new byte[] { 0, 3, 3, 24 };
            srcs[1] = new byte[] { 3, 0, 18, 27 };
            switch (length) {
                case 1:
                    GameSprites.addImageRegionFromBytes(26, x, y, srcs[0], 36, (byte) 0, 40); break;
                case 2:
                    for (int i = 0; i < 2; i++)
                        GameSprites.addImageRegionFromBytes(26, x, y + 24 * i, srcs[0], 36, (byte) 0, 40); break;
                case 3:
                    for (int i = 0; i < 3; i++)
                        GameSprites.addImageRegionFromBytes(26, x, y + 24 * i, srcs[0], 36, (byte) 0, 40); break;
                case 4:
                    for (int i = 0; i < 4; i++)
                        GameSprites.addImageRegionFromBytes(26, x, y + 24 * i, srcs[0], 36, (byte) 0, 40); break;
                case 5:
                    for (int i = 0; i < 5; i++)
                        GameSprites.addImageRegionFromBytes(26, x, y + 24 * i, srcs[0], 36, (byte) 0, 40); break;
                case 6:
                    for (int i = 0; i < 6; i++)
                        GameSprites.addImageRegionFromBytes(26, x, y + 24 * i, srcs[0], 36, (byte) 0, 40); break;
                case 7: for (int i = 0; i < 7; i++)
                    GameSprites.addImageRegionFromBytes(26, x, y + 24 * i, srcs[0], 36, (byte) 0, 40); break;
            }
        }

	/**
	 * Queues a hanging line of thin segments from image 27 whose shape depends on dir, which is
	 * the frame type 11 rows cycle through. Values outside 0 to 4 queue nothing.
	 */
	public void drawHazard(int x, int y, int dir) {
            byte[][] srcs = new byte[3][];
            srcs[0] = new byte[] {0, 0, 72, 16};
            srcs[1] = new byte[] {72, 0, 2, 10};
            srcs[2] = new byte[] {74, 0, 2, 20};
            // dir 0 stacks five 20-pixel pieces straight down. dir 1 and dir 3 shift each piece 2
            // pixels right or left of the one above, so dir 1 at (100, 50) places pieces at x 100,
            // 102, 104, 106, 108 and y 50 to 130.
            switch (dir) {
                case 0: 
                    for (int i = 0; i < 5; i++)
                        GameSprites.addImageRegionFromBytes(27, x, y + i*20, srcs[2], 36, (byte) 0, 40); break;
                case 1: 
                    for (int i = 0; i < 5; i++)
                        GameSprites.addImageRegionFromBytes(27, x + i*2, y + i*20, srcs[2], 36, (byte) 0, 40); break;
                case 2:
                    // dir 2 and dir 4 use ten shorter 10-pixel pieces starting 10 pixels above y,
                    // again shifting 2 pixels right or left per piece, for a finer slant over
                    // about the same height.
                    for (int i = 0; i < 10; i++) {
                        int off = i % 2 + 1;
                        GameSprites.addImageRegionFromBytes(27, x + i*2, y - 10 + i*10, srcs[1], 36, (byte) 0, 40);
                    }
                    break;
                case 3:
                    for (int i = 0; i < 5; i++)
                        GameSprites.addImageRegionFromBytes(27, x - i*2, y + i*20, srcs[2], 36, (byte) 0, 40); break;
                case 4: 
                    for (int i = 0; i < 10; i++) {
                        int off = i % 2 + 1;
                        GameSprites.addImageRegionFromBytes(27, x - i*2, y - 10 + i*10, srcs[1], 36, (byte) 0, 40);
                    }
                    break;
            }
        }

	/**
	 * Queues every object row with GameSprites according to its type [2] and state [3], using the
	 * source rectangles built below. Types 3, 7 and 8 also change their rows here, so those
	 * advance once per draw call rather than per updateObjects call. Types and states without a
	 * case queue nothing.
	 */
	public void drawObjects() {
            if (objects == null) {
                return;
            }
            // source rectangles: x, y, width, height
            byte[][] platformSrcs = new byte[4][];
            platformSrcs[0] = new byte[] { 0, 0, 13, 11 };
            platformSrcs[1] = new byte[] { 13, 0, 13, 11 };
            platformSrcs[2] = new byte[] { 26, 0, 13, 11 };
            platformSrcs[3] = new byte[] { 39, 0, 13, 11 };
            byte[][] hazardSrcs = new byte[4][];
            hazardSrcs[0] = new byte[] { 0, 0, 8, 22 };
            hazardSrcs[1] = new byte[] { 8, 0, 8, 8 };
            hazardSrcs[2] = new byte[] { 8, 8, 8, 8 };
            hazardSrcs[3] = new byte[] { 8, 16, 8, 8 };
            byte[][] tunnelSrcs = new byte[2][];
            tunnelSrcs[0] = new byte[] { 0, 3, 3, 24 };
            tunnelSrcs[1] = new byte[] { 3, 0, 18, 27 };
            // ringSrcs has 18 entries because type 17's scripts use frames up to 17. The other
            // tables likewise cover the frame ranges updateObjects produces for the types that
            // index them.
            byte[][] ringSrcs = new byte[18][];
            ringSrcs[0] = new byte[] { 0, 0, 17, 35 };
            ringSrcs[1] = new byte[] { 18, 0, 20, 36 };
            ringSrcs[2] = new byte[] { 39, 0, 25, 35 };
            ringSrcs[3] = new byte[] { 65, 0, 24, 35 };
            ringSrcs[4] = new byte[] { 90, 0, 24, 35 };
            ringSrcs[5] = new byte[] { 0, 96, 21, 40 };
            ringSrcs[6] = new byte[] { 0, 36, 22, 60 };
            ringSrcs[7] = new byte[] { 23, 36, 22, 60 };
            ringSrcs[8] = new byte[] { 22, 97, 38, 16 };
            ringSrcs[9] = new byte[] { 61, 103, 41, 15 };
            ringSrcs[10] = new byte[] { 46, 36, 31, 39 };
            ringSrcs[11] = new byte[] { 78, 36, 12, 48 };
            ringSrcs[12] = new byte[] { 91, 36, 25, 39 };
            ringSrcs[13] = new byte[] { 22, 114, 39, 22 };
            ringSrcs[14] = new byte[] { 62, 120, 39, 16 };
            ringSrcs[15] = new byte[] { 51, 76, 19, 20 };
            ringSrcs[16] = new byte[] { 71, 85, 20, 16 };
            ringSrcs[17] = new byte[] { 92, 80, 22, 20 };
            // Byte rectangles cap every value at 127, so waterfallSrcs[1] starts at x 127, the
            // largest a byte holds. coinSrcs and the two tables after it use shorts.
            byte[][] waterfallSrcs = new byte[2][];
            waterfallSrcs[0] = new byte[] { 0, 0, 127, 117 };
            waterfallSrcs[1] = new byte[] { 127, 0, 16, 120 };
            byte[][] fluidConfigs = new byte[3][];
            fluidConfigs[0] = new byte[] { 0, 0, 24, 24 };
            fluidConfigs[1] = new byte[] { 24, 0, 21, 24 };
            fluidConfigs[2] = new byte[] { 45, 0, 16, 24 };
            short[][] coinSrcs = new short[4][];
            coinSrcs[0] = new short[] { 0, 0, 16, 23 };
            coinSrcs[1] = new short[] { 16, 0, 21, 21 };
            coinSrcs[2] = new short[] { 37, 0, 23, 15 };
            coinSrcs[3] = new short[] { 60, 0, 20, 20 };
            short[][] coinEffectSrcs = new short[4][];
            coinEffectSrcs[0] = new short[] { 0, 0, 9, 7 };
            coinEffectSrcs[1] = new short[] { 9, 0, 9, 7 };
            coinEffectSrcs[2] = new short[] { 18, 0, 9, 7 };
            coinEffectSrcs[3] = new short[] { 27, 0, 9, 7 };
            short[][] ringArrowSrcs = new short[3][];
            ringArrowSrcs[0] = new short[] { 0, 0, 23, 23 };
            ringArrowSrcs[1] = new short[] { 23, 0, 23, 23 };
            ringArrowSrcs[2] = new short[] { 46, 0, 23, 23 };
            byte[][] elevatorSrcs = new byte[2][];
            elevatorSrcs[0] = new byte[] { 0, 0, 5, 5 };
            elevatorSrcs[1] = new byte[] { 5, 0, 4, 5 };
            byte[][] gearSrcs = new byte[3][];
            gearSrcs[0] = new byte[] { 0, 0, 23, 22 };
            gearSrcs[1] = new byte[] { 0, 22, 23, 17 };
            gearSrcs[2] = new byte[] { 23, 9, 14, 21 };
            byte[][] rockSrcs = new byte[9][];
            rockSrcs[0] = new byte[] { 0, 0, 11, 6 };
            rockSrcs[1] = new byte[] { 11, 0, 6, 6 };
            rockSrcs[2] = new byte[] { 17, 0, 11, 1 };
            rockSrcs[3] = new byte[] { 28, 0, 6, 6 };
            rockSrcs[4] = new byte[] { 34, 0, 12, 7 };
            rockSrcs[5] = new byte[] { 0, 7, 12, 8 };
            rockSrcs[6] = new byte[] { 12, 7, 13, 8 };
            rockSrcs[7] = new byte[] { 25, 7, 12, 8 };
            rockSrcs[8] = new byte[] { 37, 7, 12, 7 };
            byte[][] speedSrcs = new byte[3][];
            speedSrcs[0] = new byte[] { 0, 0, 72, 16 };
            speedSrcs[1] = new byte[] { 72, 0, 2, 10 };
            speedSrcs[2] = new byte[] { 74, 0, 2, 20 };

            // Rows are queued in table order, so the six tail rows are always queued after the
            // map's own objects.
            for(int i = 0; i < objects.length; i++) {
                switch (objects[i][2]) {
                    case 0:
                        switch(objects[i][3]) {
                            case 0:
                                GameSprites.addImageRegionFromShorts(16, objects[i][0], objects[i][1], coinSrcs[0], 36, (byte) 0, 25);
                                break;
                            case 1: {
                                int shade;
                                // Only state 1 passes a worldId-dependent value: 2 for world 4, 1
                                // for worlds 5 to 7, and 0 for any other world.
                                if (worldId == 4) {
                                    shade = 2;
                                } else if (worldId != 5 && worldId != 6 && worldId != 7) {
                                    shade = 0;
                                } else {
                                    shade = 1;
                                }
                                GameSprites.addImageRegionFromShorts(16, objects[i][0], objects[i][1], coinSrcs[objects[i][5]], 36, (byte) shade, 25);
                                break;
                            }
                            case 2:
                                GameSprites.addImageRegionFromShorts(16, objects[i][0], objects[i][1], coinSrcs[objects[i][5]], 36, (byte) 0, 25);
                                break;
                        }
                        break;
                    // Type 1 rows are drawn while moving (state 0) and once parked (state 3). In
                    // state 2, their waiting state, they stay hidden even though they are in the
                    // table.
                    case 1:
                        switch (objects[i][3]) {
                            case 0:
                            case 3: 
                                GameSprites.addImageRegionFromBytes(14, objects[i][0], objects[i][1], elevatorSrcs[objects[i][5]], 36, (byte) 0, 22);
                                break;
                        }
                        break;
                    // Type 2 uses two images: image 17 for the looping state 0 and image 18 for
                    // the three-frame state 1.
                    case 2:
                        switch (objects[i][3]) {
                            case 0:
                                GameSprites.addImageRegionFromShorts(17, objects[i][0], objects[i][1], coinEffectSrcs[objects[i][5]], 36, (byte) 0, 25);
                                break;
                            case 1:
                                GameSprites.addImageRegionFromShorts(18, objects[i][0], objects[i][1], ringArrowSrcs[objects[i][5]], 36, (byte) 0, 25);
                                break;
                        }
                        break;
                    // Type 3 is driven here rather than in updateObjects. State 0 is static, state
                    // 1 blinks and then hands over to a tail row, and state 2 draws nothing.
                    case 3:
                        switch (objects[i][3]) {
                            case 0:
                                GameSprites.addImageRegionFromBytes(24, objects[i][0], objects[i][1], gearSrcs[0], 36, (byte) 0, 25);
                                break;
                            case 1:
                                // The step advances once per draw. Entering state 1 with step 0,
                                // the two pieces appear on steps 2, 4, 6, 8 and 10, and the switch
                                // to state 2 happens at step 11.
                                objects[i][4]++;
                                // blink on every second frame
                                if (objects[i][4] % 2 == 0) {
                                    GameSprites.addImageRegionFromBytes(24, objects[i][0], objects[i][1], gearSrcs[1], 36, (byte) 0, 25);
                                    GameSprites.addImageRegionFromBytes(24, objects[i][0] + 23, objects[i][1] - 10, gearSrcs[2], 36, (byte) 0, 25);
                                }
                                if (objects[i][4] > 10) {
                                    objects[i][3] = 2;
                                    // move the matching object from the end of the list here
                                    switch (objects[i][6]) {
                                        case 20:
                                            objects[objects.length - 4][0] = objects[i][0] + 4;
                                            objects[objects.length - 4][1] = objects[i][1];
                                            break;
                                        case 21:
                                            objects[objects.length - 6][0] = objects[i][0] + 4;
                                            objects[objects.length - 6][1] = objects[i][1];
                                            break;
                                        case 22:
                                            objects[objects.length - 5][0] = objects[i][0] + 4;
                                            objects[objects.length - 5][1] = objects[i][1];
                                            break;
                                    }
                                }
                                break;
                        }
                        break;
                    // Type 4 queues a column rising from y: eight 24-pixel rows of two pieces,
                    // then two cap rows at 192 and 216 pixels up. Each left piece pairs with a
                    // piece at x + 24 that passes 1 instead of 0.
                    case 4:
                        for (int iy = 0; iy < 8; iy++) {
                            GameSprites.addImageRegionFromBytes(30, objects[i][0] + 8, objects[i][1] - iy * 24, fluidConfigs[2], 36, (byte) 0, 40);
                            GameSprites.addImageRegionFromBytes(30, objects[i][0] + 24, objects[i][1] - iy * 24, fluidConfigs[2], 36, (byte) 1, 40);
                        }
                        GameSprites.addImageRegionFromBytes(30, objects[i][0] + 3, objects[i][1] - 192, fluidConfigs[1], 36, (byte) 0, 40);
                        GameSprites.addImageRegionFromBytes(30, objects[i][0] + 24, objects[i][1] - 192, fluidConfigs[1], 36, (byte) 1, 40);
                        GameSprites.addImageRegionFromBytes(30, objects[i][0], objects[i][1] - 216, fluidConfigs[0], 36, (byte) 0, 40);
                        GameSprites.addImageRegionFromBytes(30, objects[i][0] + 24, objects[i][1] - 216, fluidConfigs[0], 36, (byte) 1, 40);
                        break;
                    case 5:
                        GameSprites.addImageRegionFromBytes(25, objects[i][0], objects[i][1], hazardSrcs[0], 36, (byte) 0, 38);
                        GameSprites.addImageRegionFromBytes(25, objects[i][0] + 8, objects[i][1], hazardSrcs[0], 36, (byte) 1, 38);
                        break;
                    case 6:
                        GameSprites.addImageRegionFromBytes(25, objects[i][0] + 4, objects[i][1] - 9, hazardSrcs[objects[i][5]], 36, (byte) 0, 38);
                        break;
                    // Type 7 moves down by its speed [7] on every draw and wraps to y 0 once y
                    // reaches mapSize[1] * 24 + 10. With 10 rows and speed 3 it wraps when y
                    // reaches 250.
                    case 7:
                        objects[i][1] += objects[i][7];
                        if (objects[i][1] >= mapSize[1] * 24 + 10)
                            objects[i][1] = 0;
                        GameSprites.addImage(28, objects[i][0], objects[i][1], 36, (byte) 0, 25);
                        break;
                    // Type 8 is the upward counterpart: its speed is negative in every table, and
                    // once y drops below 0 it reappears at the same mapSize[1] * 24 + 10 limit.
                    case 8:
                        objects[i][1] += objects[i][7];
                        if (objects[i][1] < 0)
                            objects[i][1] = mapSize[1] * 24 + 10;
                        GameSprites.addImage(29, objects[i][0], objects[i][1], 36, (byte) 0, 25);
                        break;
                    // Type 9 is drawn 2 pixels left of and 3 pixels below its row position, with
                    // frame [5] selecting one of the nine rockSrcs rectangles.
                    case 9:
                        GameSprites.addImageRegionFromBytes(31, objects[i][0] - 2, objects[i][1] + 3, rockSrcs[objects[i][5]], 36, (byte) 0, 25);
                        break;
                    // Type 10 always draws rectangle 0 of image 27; its sliding comes only from
                    // updateObjects changing x.
                    case 10:
                        GameSprites.addImageRegionFromBytes(27, objects[i][0], objects[i][1], speedSrcs[0], 36, (byte) 0, 38);
                        break;
                    case 11:
                        drawHazard(objects[i][0], objects[i][1], objects[i][5]);
                        break;
                    // Types 13 and 14 are the single images 32 and 33, queued 3 pixels below the
                    // row's y.
                    case 13:
                        GameSprites.addImage(32, objects[i][0], objects[i][1] + 3, 36, (byte) 0, 38);
                        break;
                    case 14:
                        GameSprites.addImage(33, objects[i][0], objects[i][1] + 3, 36, (byte) 0, 38);
                        break;
                    // Type 15 queues a 127 by 117 block 120 pixels above y, and a 16 by 120 strip
                    // 53 pixels right of x at y.
                    case 15:
                        GameSprites.addImageRegionFromBytes(34, objects[i][0], objects[i][1] - 120, waterfallSrcs[0], 36, (byte) 0, 39);
                        GameSprites.addImageRegionFromBytes(34, objects[i][0] + 53, objects[i][1], waterfallSrcs[1], 36, (byte) 0, 39);
                        break;
                    // Type 17 is visible only while a script runs (states 1 and 2), and its frame
                    // indexes ringSrcs.
                    case 17:
                        switch (objects[i][3]) {
                            case 1:
                            case 2:
                                GameSprites.addImageRegionFromBytes(35, objects[i][0], objects[i][1], ringSrcs[objects[i][5]], 36, (byte) 0, 35);
                                break;
                        }
                        break;
                    // Type 18 draws the same rectangle twice, 17 pixels apart, with the second
                    // passing 1 instead of 0. Type 24 draws the same pair.
                    case 18:
                        GameSprites.addImageRegionFromBytes(26, objects[i][0], objects[i][1], tunnelSrcs[1], 36, (byte) 0, 38);
                        GameSprites.addImageRegionFromBytes(26, objects[i][0] + 17, objects[i][1], tunnelSrcs[1], 36, (byte) 1, 38);
                        break;
                    // Type 19's frame becomes the segment count passed to drawPlatform.
                    case 19:
                        drawPlatform(objects[i][0], objects[i][1], objects[i][5]);
                        break;
                    // Types 20, 21 and 22 each show their own image in state 0 and the shared
                    // ringArrowSrcs frames in state 1. In state 1, type 20 passes 30 as its last
                    // argument where types 21 and 22 pass 35.
                    case 20:
                        switch (objects[i][3]) {
                            case 0: 
                                GameSprites.addImage(38, objects[i][0], objects[i][1], 36, (byte) 0, 35);
                                break;
                            case 1:
                                GameSprites.addImageRegionFromShorts(18, objects[i][0], objects[i][1], ringArrowSrcs[objects[i][5]], 36, (byte) 0, 30);
                                break;
                        }
                        break;
                    case 21:
                        switch (objects[i][3]) {
                            case 0:
                                GameSprites.addImageRegionFromBytes(36, objects[i][0], objects[i][1], platformSrcs[objects[i][5]], 36, (byte) 0, 35);
                                break;
                            case 1:
                                GameSprites.addImageRegionFromShorts(18, objects[i][0], objects[i][1], ringArrowSrcs[objects[i][5]], 36, (byte) 0, 35);
                                break;
                        }
                        break;
                    case 22:
                        switch (objects[i][3]) {
                            case 0:
                                GameSprites.addImage(37, objects[i][0], objects[i][1], 36, (byte) 0, 35);
                                break;
                            case 1:
                                GameSprites.addImageRegionFromShorts(18, objects[i][0], objects[i][1], ringArrowSrcs[objects[i][5]], 36, (byte) 0, 35);
                                break;
                        }
                        break;
                    // Type 23 is the single static image 39, the image maps 2 and 4 request in
                    // loadMap.
                    case 23:
                        GameSprites.addImage(39, objects[i][0], objects[i][1], 36, (byte) 0, 29);
                        break;
                    case 24: {
                        // Steps 10 to 14 are the pause after the fall, and skipping even steps
                        // there makes the row blink. Steps 0 to 9 draw on every call, as do state
                        // 1 rows, whose step stays at 0.
                        int frame = objects[i][4] % 2;
                        // blink once the drop has finished
                        if (objects[i][4] >= 10 && (frame == 0 
                                || objects[i][4] < 10)) 
                            break;
                        // Same two-rectangle pair as type 18.
                        GameSprites.addImageRegionFromBytes(26, objects[i][0], objects[i][1], tunnelSrcs[1], 36, (byte) 0, 38);
                        GameSprites.addImageRegionFromBytes(26, objects[i][0] + 17, objects[i][1], tunnelSrcs[1], 36, (byte) 1, 38);
                        break;
                    }
                }
            }
	}
}
