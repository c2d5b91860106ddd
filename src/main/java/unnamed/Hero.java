/*
 * Runs the player figure one tick at a time as a state machine keyed by the inherited state byte.
 * keyPressed and keyReleased only request transitions through setState, which records nextState,
 * and update applies that request at its top. Each state's case then picks frameIndex, moves the
 * body through moveBy with per-frame dx/dy tables, and builds renderX and renderY, which draw
 * later turns into sprite pieces. moveBy checks moves against the tile map in game.camera and
 * against TileMap.objects rows, and may request landing, hanging or grabbing states itself.
 * addObject, updateObjects and drawObjects keep and step the projectile records in objects.
 */
package unnamed;

import java.util.Vector;

/**
 * Player character. Horizontal position is held in posX, and facingLeft selects the mirrored
 * direction (true negates the x steps). state is the current state, and several flags are static,
 * so they are shared by every instance.
 */
public final class Hero extends SpriteSlot {
   /**
    * Used as the horizontal step of states 0 and 1, negated for state 0, so each of those ticks
    * moves posX by 8 before collision.
    */
   public static byte fallSpeed = 8;
   /**
    * Assigned by every constructor call; being static, the stage passed to the most recently built
    * Hero is the one all instances use.
    */
   public static Stage game;
   /**
    * Cleared by moveBy whenever a horizontal probe blocks or the state suppresses scrolling, and
    * set only when a free horizontal step also moved TileMap.scrollX; the shooting states 10 and
    * 27 set it back to true as their animation ends.
    */
   public static boolean stepped = false;
   public static boolean debugMode = false;
   /**
    * Together with anchorY, -1 means no anchor; moveBy fills both once per state on a trigger
    * tile, snapped to the 24-pixel grid, and update puts both back to -1 on every state change.
    */
   public static int anchorX = -1;
   public static int anchorY = -1;
   /**
    * Latched from prevState the first time state 16 runs while it is -1; nothing in this class
    * sets it back to -1, so it keeps that first value.
    */
   public static int lastState = -1;
   /**
    * Holds int[9] projectile records built by addObject: x, y, kind, a direction sign of 1 or -1,
    * x speed, y speed, width, height and an animation counter.
    */
   public Vector objects = new Vector();
   /**
    * Rows are x, y, width and height on the sprite sheet; each five-short part in spawnSprites
    * names a row here by its first value.
    */
   public short[][] frameRects;
   /**
    * drawObjects passes row 0 for every projectile it draws; row 1 is not read in this class.
    */
   public byte[][] frameData;
   public int tileSize = 24;
   /**
    * Chooses the dx/dy tables state 35 uses: 0, 1 or 2 give the small, medium and large first
    * step. State 34 sets it just before requesting state 35.
    */
   public byte variant = -1;
   /**
    * Added to posY on every tick of state 34; taken from field 7 of a type-8 object on grab and
    * set to 0 for types 12 and 23.
    */
   public byte offsetY2 = 0;
   /**
    * Added to posX on every tick of state 19 without any collision check; copied from field 7 of a
    * type-16 object, or set to 0 when a ledge grab fires.
    */
   public byte pushX = 0;
   /**
    * The state that was current when setState was last called; land reads it to decide which state
    * follows a landing, and state 16 reads it to choose its drift.
    */
   public static byte prevState;
   /**
    * The state requested by the latest setState; update compares it with state to detect a
    * transition.
    */
   public static byte nextState;
   public short moveStep = 4;
   public short dashDistance = 12;
   /**
    * update zeroes renderX and renderY every tick, and each case then adds posX/posY and any
    * per-frame offset to them; draw hands them to spawnSprites.
    */
   public int renderX;
   public int renderY;
   public byte idleCounter;
   /**
    * Decremented once per update while positive; draw shows the hero only on even values.
    */
   public static byte blinkTimer;
   public boolean invincible;
   public static boolean dead = false;
   public static boolean attackQueued = false;
   public static boolean queuedLeftTurn = false;
   public static boolean queuedRightTurn = false;
   public static boolean attackPressed = false;
   /**
    * One value drives both the collision box through setHitbox and the piece list in spawnSprites,
    * and both switches have cases 0 through 42.
    */
   public byte frameIndex;

   /**
    * Only stores the stage; frameRects stays null until loadResources runs, and spawnSprites
    * indexes it.
    */
   public Hero(Stage stage) {
      game = stage;
   }

   /**
    * Builds the sprite tables and puts state at 9 directly, skipping setState, so nextState keeps
    * its old value. reset calls setState(9), which is what lets the first update keep state 9
    * rather than switch to a stale nextState.
    */
   public void loadResources() {
      // sprite sheet regions: x, y, width, height
      this.frameRects = new short[][]
      {
         new short[] {0, 0, 10, 22},
         new short[] {10, 0, 13, 20},
         new short[] {23, 0, 24, 15},
         new short[] {47, 0, 18, 15},
         new short[] {66, 0, 15, 16},
         new short[] {81, 0, 16, 16},
         new short[] {97, 0, 11, 16},
         new short[] {108, 0, 11, 16},
         new short[] {120, 0, 8, 16},
         new short[] {23, 15, 13, 14},
         new short[] {36, 15, 15, 14},
         new short[] {51, 15, 11, 14},
         new short[] {62, 16, 16, 13},
         new short[] {78, 16, 12, 13},
         new short[] {90, 16, 18, 13},
         new short[] {108, 16, 12, 13},
         new short[] {0, 22, 12, 17},
         new short[] {12, 21, 10, 7},
         new short[] {12, 29, 13, 11},
         new short[] {25, 29, 13, 11},
         new short[] {38, 29, 20, 11},
         new short[] {58, 29, 16, 11},
         new short[] {74, 29, 9, 11},
         new short[] {83, 29, 11, 11},
         new short[] {94, 29, 13, 11},
         new short[] {107, 29, 12, 12},
         new short[] {0, 39, 11, 15},
         new short[] {11, 40, 14, 13},
         new short[] {25, 40, 15, 10},
         new short[] {40, 40, 17, 10},
         new short[] {57, 40, 10, 10},
         new short[] {67, 40, 14, 10},
         new short[] {81, 40, 15, 9},
         new short[] {96, 40, 11, 9},
         new short[] {107, 41, 13, 9},
         new short[] {0, 54, 17, 9},
         new short[] {17, 53, 7, 9},
         new short[] {25, 50, 9, 12},
         new short[] {34, 50, 10, 12},
         new short[] {44, 50, 17, 7},
         new short[] {61, 50, 13, 7},
         new short[] {74, 50, 8, 7},
         new short[] {82, 49, 17, 8},
         new short[] {99, 50, 11, 8},
         new short[] {110, 50, 11, 8},
         new short[] {120, 16, 8, 6},
         new short[] {120, 22, 8, 6},
         new short[] {120, 28, 8, 5},
         new short[] {119, 33, 9, 5},
         new short[] {121, 38, 7, 5},
         new short[] {122, 43, 6, 8},
         new short[] {121, 52, 7, 6},
         new short[] {0, 63, 10, 14},
         new short[] {10, 64, 9, 13},
         new short[] {19, 62, 13, 12},
         new short[] {32, 62, 11, 12},
         new short[] {44, 57, 9, 12},
         new short[] {53, 57, 8, 12},
         new short[] {61, 57, 10, 11},
         new short[] {71, 57, 12, 11},
         new short[] {83, 57, 10, 11},
         new short[] {93, 58, 11, 10},
         new short[] {104, 58, 13, 10},
         new short[] {118, 58, 10, 10},
         new short[] {43, 69, 9, 12},
         new short[] {52, 69, 10, 9},
         new short[] {62, 68, 12, 8},
         new short[] {74, 68, 12, 8},
         new short[] {86, 68, 11, 8},
         new short[] {97, 68, 12, 8},
         new short[] {109, 68, 9, 8},
         new short[] {118, 68, 10, 8},
         new short[] {0, 78, 11, 7},
         new short[] {12, 78, 6, 7},
         new short[] {19, 75, 11, 7},
         new short[] {16, 82, 15, 5},
         new short[] {31, 74, 12, 11},
         new short[] {44, 81, 7, 5},
         new short[] {52, 78, 12, 7},
         new short[] {65, 77, 6, 7},
         new short[] {71, 76, 23, 6},
         new short[] {94, 76, 9, 6},
         new short[] {103, 76, 14, 6},
         new short[] {117, 76, 11, 6},
         new short[] {0, 85, 8, 9},
         new short[] {8, 86, 7, 8},
         new short[] {15, 88, 11, 6},
         new short[] {26, 88, 5, 6},
         new short[] {31, 85, 9, 8},
         new short[] {40, 85, 4, 8},
         new short[] {44, 86, 9, 6},
         new short[] {54, 86, 3, 6},
         new short[] {58, 86, 5, 6},
         new short[] {70, 83, 5, 5},
         new short[] {76, 82, 7, 7},
         new short[] {83, 82, 9, 7},
         new short[] {92, 82, 6, 7},
         new short[] {98, 82, 4, 7},
         new short[] {102, 82, 5, 7},
         new short[] {107, 82, 5, 7},
         new short[] {112, 82, 4, 7},
         new short[] {116, 82, 6, 7},
         new short[] {122, 82, 6, 7},
         new short[] {63, 88, 13, 4},
         new short[] {76, 89, 9, 4},
         new short[] {85, 89, 4, 4},
         new short[] {90, 89, 5, 4},
         new short[] {95, 89, 4, 4},
         new short[] {99, 89, 4, 4},
         new short[] {103, 89, 5, 5},
         new short[] {108, 89, 20, 5},
         new short[] {44, 93, 9, 3},
         new short[] {54, 93, 7, 3},
         new short[] {62, 93, 3, 3},
         new short[] {66, 94, 4, 2},
         new short[] {71, 93, 4, 3},
         new short[] {75, 93, 8, 4},
         new short[] {84, 93, 5, 4},
         new short[] {90, 93, 5, 4},
         new short[] {95, 93, 5, 4},
         new short[] {101, 94, 5, 3},
         new short[] {0, 94, 6, 10},
         new short[] {7, 94, 8, 10},
         new short[] {16, 94, 4, 10},
         new short[] {21, 94, 5, 9},
         new short[] {27, 94, 7, 9},
         new short[] {35, 94, 8, 8},
         new short[] {44, 97, 15, 6},
         new short[] {59, 97, 9, 6},
         new short[] {69, 97, 6, 6},
         new short[] {75, 97, 5, 6},
         new short[] {81, 97, 5, 6},
         new short[] {87, 97, 7, 6},
         new short[] {95, 97, 5, 6},
         new short[] {101, 97, 3, 6},
         new short[] {105, 97, 5, 6},
         new short[] {111, 95, 6, 6},
         new short[] {117, 95, 6, 6},
         new short[] {124, 94, 4, 13},
         new short[] {0, 104, 9, 8},
         new short[] {9, 104, 6, 8},
         new short[] {16, 104, 6, 8},
         new short[] {22, 104, 5, 8},
         new short[] {27, 103, 5, 8},
         new short[] {32, 103, 3, 8},
         new short[] {35, 103, 8, 7},
         new short[] {43, 103, 7, 7},
         new short[] {50, 103, 7, 7},
         new short[] {58, 103, 7, 7},
         new short[] {65, 103, 11, 7},
         new short[] {76, 103, 5, 7},
         new short[] {81, 103, 6, 7},
         new short[] {88, 103, 7, 7},
         new short[] {95, 103, 7, 7},
         new short[] {102, 103, 6, 7},
         new short[] {0, 112, 7, 5},
         new short[] {7, 112, 13, 5},
         new short[] {21, 112, 9, 5},
         new short[] {30, 112, 11, 5},
         new short[] {41, 111, 7, 5},
         new short[] {48, 111, 8, 5},
         new short[] {56, 111, 6, 5},
         new short[] {62, 111, 5, 5},
         new short[] {67, 111, 6, 5},
         new short[] {73, 111, 4, 5},
         new short[] {77, 111, 5, 5},
         new short[] {83, 111, 4, 5},
         new short[] {120, 101, 3, 8},
         new short[] {116, 101, 3, 9},
         new short[] {109, 103, 6, 6},
         new short[] {87, 111, 7, 6},
         new short[] {94, 110, 6, 7},
         new short[] {100, 110, 5, 7},
         new short[] {105, 112, 6, 5},
         new short[] {111, 112, 6, 5},
         new short[] {118, 112, 4, 5},
         new short[] {122, 109, 6, 4},
         new short[] {123, 113, 5, 4},
         new short[] {4, 21, 4, 1}
      };
      // Each row is four bytes handed to GameSprites.addImageRegionFromBytes by drawObjects.
      this.frameData = new byte[][]
      {
         new byte[] {0, 0, 5, 5},
         new byte[] {5, 0, 4, 5}
      };
      this.state = 9;
      // Each getImage result is discarded, so these calls matter only for what they do inside
      // GameSprites.
      GameSprites.getImage(0);
      GameSprites.getImage(23);
      GameSprites.getImage(14);
      GameSprites.getImage(17);
      GameSprites.getImage(21);
      GameSprites.getImage(22);
      GameSprites.getImage(31);
      GameSprites.getImage(24);
      GameSprites.getImage(20);
      GameSprites.getImage(19);
      GameSprites.getImage(18);
      GameSprites.getImage(16);
      GameSprites.getImage(15);
      GameSprites.getImage(36);
      GameSprites.getImage(37);
      GameSprites.getImage(38);
      GameSprites.getImage(1);
      GameSprites.getImage(45);
      GameSprites.getImage(46);
   }

   /**
    * Readies the hero for a level. It sets status 1 and clears invincible. It requests state 9
    * through setState, so the next update starts it at frame 0 with anchors cleared, and it stops
    * any blink. Levels 0 to 4 set a start position and Stage.gems. Any other level leaves the
    * position and the gem count as they were.
    */
   public void reset(int level) {
      super.status = 1;
      this.invincible = false;
      this.setState((byte)9);
      this.idleCounter = 0;
      blinkTimer = 0;
      this.moveStep = 4;
      switch(level) {
      // Level 0 starts a fresh run: power goes to 0, maxEnergy to 4 and both zone flags on the
      // stage are set, besides the usual position and gems.
      case 0:
         super.posX = 0;
         super.posY = 280;
         Stage.gems = 5;
         Stage.power = 0;
         this.maxEnergy = 4;
         game.zone0Pending = true;
         game.zone1Pending = true;
         break;
      case 1:
         super.posX = 0;
         super.posY = 96;
         Stage.gems = 5;
         break;
      case 2:
         super.posX = 0;
         super.posY = 120;
         Stage.gems = 5;
         break;
      case 3:
         super.posX = 0;
         super.posY = 100;
         Stage.gems = 5;
         break;
      case 4:
         super.posX = 0;
         super.posY = 124;
         // With 0 gems, every shooting branch in keyPressed is closed, since each of them requires
         // Stage.gems > 0.
         Stage.gems = 0;
         break;
      default:
         break;
      }

      // energy is copied from maxEnergy. maxEnergy is set only for level 0, so other levels reuse
      // whatever value it already had.
      this.energy = this.maxEnergy;
   }

   /**
    * Acts only in the airborne states 16, 6, 15, 33, 32 and 37 and picks the next state from
    * prevState: 0 or 1 resume that state, anything else gives 9. For example, in state 1 walking
    * off a ledge makes moveBy call setState(16) with prevState 1. Landing then restores state 1. A
    * jump runs 5 to 6 to 16, so prevState is 6 at landing and the result is 9.
    */
   public void land() {
      if(this.state == 16 || this.state == 6 || this.state == 15 || this.state == 33 || this.state == 32 || this.state == 37) {
         if(prevState == 0) {
            this.setState((byte)0);
         } else if(prevState == 1) {
            this.setState((byte)1);
         } else {
            this.setState((byte)9);
         }
      }

   }

   /**
    * Applies one tick of movement and settles collisions. It sets the box for frameIndex, pushes
    * posX out of tiles at both edges, and then handles dy. Falling checks object types 7, 10 and
    * 16 before the tile probes at the feet, and rising checks the ceiling. The dx step is probed
    * at the leading edge. After that, x is clamped on screen state 7, then the ledge objects and
    * trigger tiles that put the hero into states 34 or 19 are checked.
    */
   public void moveBy(int dx, int dy) {
      TileMap map = game.camera;
      // The box must match the frame being shown before any probe uses width or height.
      this.setHitbox(this.frameIndex);
      // If the left edge is already inside a solid tile, at the feet or near the head, x snaps to
      // the start of the next tile column. For example, if tileWidth were 24, posX 50 would
      // become 50 / 24 * 24 + 24 = 72.
      if(!map.isClearAt(((int)super.posX), super.posY - 5)) {
         super.posX = (short)(super.posX / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
      } else if(!map.isClearAt(((int)super.posX), super.posY - this.height + 2)) {
         super.posX = (short)(super.posX / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
      }

      // This is the same push-out for the right edge at posX + width, snapping so that the
      // right edge sits at the tile boundary.
      if(!map.isClearAt(((int)super.posX) + this.width, super.posY - 5)) {
         super.posX = (short)((super.posX + this.width) / TileMap.tileWidth * TileMap.tileWidth - this.width);
      } else if(!game.camera.isClearAt(((int)super.posX) + this.width, super.posY - this.height + 2)) {
         super.posX = (short)((super.posX + this.width) / TileMap.tileWidth * TileMap.tileWidth - this.width);
      }

      // All three object lookups run before any is used, and the first hit wins in the order type
      // 7, then 10, then 16; the tile probes apply only when none hit.
      if(dy > 0) {
         int groundIndex = game.findHitIndex(TileMap.objects, 7);
         int carrierIndex = game.findHitIndex(TileMap.objects, 10);
         int hangIndex = game.findHitIndex(TileMap.objects, 16);
         if(groundIndex != -1) {
            // A type-7 object sets the feet 8 pixels above its y field.
            super.posY = TileMap.objects[groundIndex][1] - 8;
            this.land();
         } else if(carrierIndex != -1) {
            int[] carrier = TileMap.objects[carrierIndex];
            // Field 7 of a type-10 object is added to posX on each falling tick that hits it, so
            // the hero is moved along with it while standing 16 pixels above its y.
            super.posX += carrier[7];
            super.posY = carrier[1] - 16;
            this.land();
         } else if(hangIndex != -1) {
            int[] hang = TileMap.objects[hangIndex];
            // posY is put height pixels below the object's y, the hero enters state 19, and pushX
            // takes the object's field 7, which state 19 then adds to posX each tick.
            super.posY = hang[1] + this.height;
            this.setState((byte)19);
            this.pushX = (byte)hang[7];
         } else if(!map.isOpenAt(super.posX + (this.facingLeft?this.offsetLeft:this.offsetRight), super.posY + dy)) {
            super.posY = (short)((super.posY + dy) / TileMap.tileHeight * TileMap.tileHeight + 4);
            this.land();
         } else if(!map.isOpenAt(super.posX + this.width - (this.facingLeft?this.offsetRight:this.offsetLeft), super.posY + dy)) {
            super.posY = (short)((super.posY + dy) / TileMap.tileHeight * TileMap.tileHeight + 4);
            this.land();
         } else {
            // A fall that meets nothing starts state 16, unless the hero is already in one of the
            // listed airborne states, which keep their own animation. 29 is in this list but not
            // in land's list.
            super.posY += dy;
            if(this.state != 16 && this.state != 6 && this.state != 29 && this.state != 15 && this.state != 33 && this.state != 32 && this.state != 37) {
               this.setState((byte)16);
            }
         }
      } else if(dy < 0) {
         // Only the point at half the width, height pixels above the next posY, is tested against
         // the ceiling.
         if(map.isPassable(super.posX + this.width / 2, super.posY + dy - this.height)) {
            super.posY += dy;
         } else {
            // A blocked rise snaps the head one pixel below the ceiling tile and starts a fall. If
            // tileHeight were 24, posY 100 with dy -17 and height 36 gives (100 - 17 - 36) = 47.
            // That gives 47 / 24 * 24 + 24 + 36 + 1 = 85, so the head sits at 49, just under the
            // boundary at 48.
            super.posY = (short)((super.posY + dy - this.height) / TileMap.tileHeight * TileMap.tileHeight + TileMap.tileHeight + this.height + 1);
            this.setState((byte)16);
         }
      }

      // leading edge of the hitbox in the direction of movement
      int probeX = dx + (this.facingLeft?0:this.width) + (this.facingLeft?(int)this.offsetLeft:-this.offsetLeft);
      // Two heights are probed, 5 pixels above the feet and at the top of the box, and the move is
      // blocked if either is not clear.
      if(!map.isClearAt(super.posX + probeX, super.posY - 5)) {
         stepped = false;
         if(this.facingLeft) {
            // Facing left, posX + offsetLeft lands on the right boundary of the blocking tile's
            // column.
            super.posX = (short)((super.posX + probeX) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth - this.offsetLeft);
         } else {
            // Facing right, posX + width - offsetLeft lands one pixel left of the blocking tile's
            // column.
            super.posX = (short)((super.posX + probeX) / TileMap.tileWidth * TileMap.tileWidth - this.width - 1 + this.offsetLeft);
         }
      } else if(!map.isClearAt(super.posX + probeX, super.posY - this.height)) {
         stepped = false;
         if(this.facingLeft) {
            super.posX = (short)((super.posX + probeX) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth - this.offsetLeft);
         } else {
            super.posX = (short)((super.posX + probeX) / TileMap.tileWidth * TileMap.tileWidth - this.width - 1 + this.offsetLeft);
         }
      } else {
         // The scroll follows the hero by the same dx except in states 10, 33, 15 and 27, which
         // move the hero without moving TileMap.scrollX.
         super.posX += dx;
         stepped = false;
         if(this.state != 10 && this.state != 33 && this.state != 15 && this.state != 27) {
            TileMap.scrollX += dx;
            stepped = true;
         }
      }

      // posX is kept between 0 and the map width minus 11 on screen state 7. With mapSize[0] of 20
      // columns, the upper limit is 20 * 24 - 11 = 469.
      if(GameCanvas.screenState == 7) {
         super.posX = (short)Math.max(0, super.posX);
         super.posX = (short)Math.min(super.posX, map.mapSize[0] * 24 - 11);
      }

      // In the airborne states 5, 31, 6, 32, 35 and 16, touching a type 8, 12 or 23 object
      // requests state 34 and snaps the hero to it. The checks run in that order and each hit
      // overwrites posX and posY, so when several match, the last one wins.
      if(this.state == 5 || this.state == 31 || this.state == 6 || this.state == 32 || this.state == 35 || this.state == 16) {
         int barIndex = game.findHitIndex(TileMap.objects, 8);
         if(barIndex != -1) {
            int[] bar = TileMap.objects[barIndex];
            this.setState((byte)34);
            // posX aligns with the object's x, 5 pixels further left when facing right, and posY
            // sits 40 below its y.
            super.posX = bar[0] + (this.facingLeft?0:-5);
            super.posY = bar[1] + 40;
            this.offsetY2 = (byte)bar[7];
         }

         int ropeIndex = game.findHitIndex(TileMap.objects, 12);
         if(ropeIndex != -1) {
            int[] rope = TileMap.objects[ropeIndex];
            this.setState((byte)34);
            super.posX = rope[0] + (this.facingLeft?0:-6);
            super.posY = rope[1] + 36;
            this.offsetY2 = 0;
         }

         int hookIndex = game.findHitIndex(TileMap.objects, 23);
         if(hookIndex != -1) {
            int[] hook = TileMap.objects[hookIndex];
            this.setState((byte)34);
            super.posX = hook[0] + 6 + (this.facingLeft?0:-6);
            super.posY = hook[1] + 36;
            this.offsetY2 = 0;
         }
      }

      // The trigger is probed 4 pixels beyond the leading edge, at the top of the box, in the same
      // airborne states as the grab checks.
      if((this.state == 5 || this.state == 31 || this.state == 6 || this.state == 32 || this.state == 35 || this.state == 16) && map.isTriggerAt(super.posX + (this.facingLeft?this.offsetLeft - 4:this.width - this.offsetLeft + 4), super.posY - this.height)) {
         // The anchor is computed only on the first trigger tick of a state, since update resets
         // it on each transition. Both values are rounded down to 24: a probe x of 53 gives 53 -
         // 53 % 24 = 48, and a top edge of 70 gives 70 - 22 = 48.
         if(anchorX == -1 && anchorY == -1) {
            anchorX = this.facingLeft?super.posX + this.offsetLeft - 4 - (super.posX + this.offsetLeft - 4) % 24:super.posX + this.width - this.offsetLeft + 4 - (super.posX + this.width - this.offsetLeft + 4) % 24;
            anchorY = super.posY - this.height - (super.posY - this.height) % 24;
         }

         // The tile index is always read at the left-side probe whatever the facing, and only the
         // first grab test below uses it, requiring tile 15.
         int tile = game.camera.tileIndexAt(super.posX + this.offsetLeft - 4, super.posY - this.height);
         // Each grab test checks whether a 1-by-1 probe point overlaps a 12-by-24 box below the
         // anchor, at anchorX + 12 for the left side or anchorX for the right. A hit shakes the
         // stage for 5 ticks and requests state 19 with pushX 0. Facing right with TileMap.facing
         // 1 has no test.
         if(this.facingLeft && TileMap.facing == 0 && tile == 15 && GameSprites.overlaps(anchorX + 12, anchorY + 24, 12, 24, super.posX + this.offsetLeft - 4, super.posY - this.height, 1, 1)) {
            Stage.shakeTimer = 5;
            this.setState((byte)19);
            this.pushX = 0;
         }

         if(!this.facingLeft && TileMap.facing == 0 && GameSprites.overlaps(anchorX, anchorY + 24, 12, 24, super.posX + this.width - this.offsetLeft + 4, super.posY - this.height, 1, 1)) {
            Stage.shakeTimer = 5;
            this.setState((byte)19);
            this.pushX = 0;
         }

         if(this.facingLeft && TileMap.facing == 1 && GameSprites.overlaps(anchorX + 12, anchorY + 24, 12, 24, super.posX + this.offsetLeft - 4, super.posY - this.height, 1, 1)) {
            Stage.shakeTimer = 5;
            this.setState((byte)19);
            this.pushX = 0;
         }

         // Whether or not a grab fired, the hero is pinned to the anchor for this tick: 20 pixels
         // right of it when facingLeft, otherwise 8 pixels left, and 52 pixels below it.
         super.posX = this.facingLeft?anchorX + 20:anchorX - 8;
         super.posY = anchorY + 52;
      }

   }

   /**
    * Draws the pose from the last update's renderX, renderY and frameIndex. Drawing is skipped on
    * odd blinkTimer ticks, and state 7 passes priority 40 where every other state passes 30.
    */
   public void draw() {
      switch(this.state) {
      default:
         // skip every other frame while blinking
         if(blinkTimer % 2 == 0) {
            this.spawnSprites(this.renderX, this.renderY, this.frameIndex, this.facingLeft, this.state == 7?40:30);
         }
         return;
      }
   }

   /**
    * Advances one tick. It sets the box for the current frame and applies any pending state
    * change. It then zeroes the render offset, cancels walking on screen state 7 and counts the
    * blink down. Death is checked before the current state's case runs.
    */
   public void update() {
      this.setHitbox(this.frameIndex);
      // This is where a pending setState takes effect. The reset has to happen before the state
      // switch below, so the new state starts at frame 0 with fresh anchors and no leftover
      // attackPressed. Inside the switch, state never changes, even if a case calls setState.
      if(nextState != this.state) {
         attackPressed = false;
         this.frame = 0;
         anchorX = anchorY = -1;
         this.state = nextState;
      }

      // Most cases build renderX and renderY with +=, so both must start from 0 each tick; cases
      // 10 and 27 assign renderX directly.
      this.renderX = 0;
      this.renderY = 0;
      // On screen state 7, walking is cancelled back to idle unless a key is held.
      if(GameCanvas.screenState == 7 && !GameCanvas.keyHeld && (this.state == 0 || this.state == 1)) {
         this.setState((byte)9);
      }

      if(blinkTimer > 0) {
         blinkTimer = (byte)(blinkTimer - 1);
      }

      // A hero is marked dead when energy drops to 0 or below, or when posY falls more than 10
      // pixels past the map bottom (mapSize[1] rows of 24). For example, with 10 rows the limit is
      // posY > 250. State 7 is excluded so the death animation is not restarted every tick.
      if(this.state != 7 && (this.energy <= 0 || super.posY > game.camera.mapSize[1] * 24 + 10)) {
         dead = true;
         this.energy = 0;
         this.setState((byte)7);
      }

      // In state 7, falling past the same limit switches the screen to 15. For example, with 10
      // rows a hero at posY 245 passes 250 on the next tick, since state 7 ends by adding 15 per
      // tick.
      if(this.state == 7 && super.posY > game.camera.mapSize[1] * 24 + 10) {
         dead = true;
         this.energy = 0;
         GameCanvas.setScreen((byte)15);
      }

      switch(this.state) {
      // Steps left by fallSpeed each tick while the 5-pixel downward push keeps ground contact or
      // starts a fall, cycling path frames 1 to 6 with small per-frame render nudges.
      case 0:
         this.path = new byte[] {1, 2, 3, 4, 5, 6};
         this.frameIndex = this.path[this.frame];
         this.moveBy(-fallSpeed, 5);
         this.renderX += super.posX;
         this.renderY += super.posY;
         this.renderX += new byte[] {0, -2, 0, -1, -4, 1}[this.frame];
         this.renderY += new byte[] {0, -1, 0, 0, -1, 0}[this.frame];
         ++this.frame;
         if(this.frame >= this.path.length) {
            this.frame = 0;
         }
         break;
      // Mirrors state 0 to the right: same path, positive fallSpeed, its own nudge tables.
      case 1:
         this.path = new byte[] {1, 2, 3, 4, 5, 6};
         this.frameIndex = this.path[this.frame];
         this.moveBy(fallSpeed, 5);
         this.renderX += super.posX;
         this.renderY += super.posY;
         this.renderX += new byte[] {0, -5, -2, 0, -3, -4}[this.frame];
         this.renderY += new byte[] {0, -1, 0, 0, -1, 1}[this.frame];
         ++this.frame;
         if(this.frame >= this.path.length) {
            this.frame = 0;
         }
         break;
      // A single held pose; the 5-pixel push still runs so the hero falls if the ground goes away.
      // A second down press from here gives 38, and up gives 9 if there is room above.
      case 4:
         this.frameIndex = 36;
         this.setHitbox(this.frameIndex);
         this.renderX += super.posX;
         this.renderY += super.posY;
         this.moveBy(0, 5);
         break;
      // Rises 17, 10 and 7 pixels over three ticks, 34 in all. The dx table is negated when
      // facingLeft, so the net step is -5 facing right and +5 facing left. At the end a queued
      // throw wins over a pressed attack, and with neither the state becomes 6.
      case 5:
         this.path = new byte[] {7, 7, 8};
         this.frameIndex = this.path[this.frame];
         byte[] jumpDx = new byte[] {-1, 0, -4};
         byte[] jumpDy = new byte[] {-17, -10, -7};
         if(this.facingLeft) {
            this.moveBy(-jumpDx[this.frame], jumpDy[this.frame]);
         } else {
            this.moveBy(jumpDx[this.frame], jumpDy[this.frame]);
         }

         this.renderX += super.posX;
         this.renderY += super.posY;
         ++this.frame;
         if(this.frame >= this.path.length) {
            if(attackQueued) {
               this.setState((byte)15);
            } else if(attackPressed) {
               this.setState((byte)37);
            } else {
               this.setState((byte)6);
            }
         }
         break;
      // Falls -5, 5, 10 and 16 over four ticks, so land can fire once dy is positive. A pressed
      // attack is checked before the end of the path and turns into 37, and the end leads to 16.
      case 6:
         this.path = new byte[] {9, 10, 11, 11};
         this.frameIndex = this.path[this.frame];
         byte[] landDx = new byte[] {2, 0, 3, 0};
         byte[] landDy = new byte[] {-5, 5, 10, 16};
         if(this.facingLeft) {
            this.moveBy(-landDx[this.frame], landDy[this.frame]);
         } else {
            this.moveBy(landDx[this.frame], landDy[this.frame]);
         }

         this.renderX += super.posX;
         this.renderY += super.posY;
         if(this.state == 6) {
            ++this.frame;
         }

         if(attackPressed) {
            this.setState((byte)37);
         } else if(this.frame >= this.path.length) {
            this.setState((byte)16);
         }
         break;
      // Moves posX and posY directly, so walls and floors are ignored. After the sixth tick frame
      // is held at 5, so the last step of dx 5 backward and 15 downward repeats until update sees
      // posY past the map bottom.
      case 7:
         this.path = new byte[] {41, 41, 41, 41, 41, 42};
         this.frameIndex = this.path[this.frame];
         byte[] deathDx = new byte[] {-3, -3, -3, -3, -3, -5};
         byte[] deathDy = new byte[] {-5, -5, -5, 8, 8, 15};
         if(this.facingLeft) {
            super.posX += -deathDx[this.frame];
         } else {
            super.posX += deathDx[this.frame];
         }

         super.posY += deathDy[this.frame];
         this.renderX += super.posX;
         this.renderY += super.posY;
         ++this.frame;
         if(this.frame >= this.path.length) {
            this.frame = 5;
         }
         break;
      // Holds pose 0 and pushes down 5 pixels each tick so ground loss turns into a fall.
      case 9:
         this.path = new byte[] {0, 0};
         this.frameIndex = this.path[this.frame];
         this.moveBy(0, 5);
         this.renderX += super.posX;
         this.renderY += super.posY;
         this.renderX += new byte[] {0, 0}[this.frame];
         ++this.frame;
         if(this.frame >= this.path.length) {
            this.frame = 0;
         }
         break;
      // Five ticks; on the fourth (frame 3) it spawns a projectile and spends a gem, then returns
      // to 9 and sets stepped back to true. The facing-left render offset of -10 on that frame is
      // the only shift.
      case 10:
         byte[] shootFrames = new byte[] {32, 32, 33, 34, 35};
         byte[] shootOffsetFlipped = new byte[] {0, 0, 0, -10, 0};
         byte[] shootOffset = new byte[] {0, 0, 0, 0, 0};
         this.frameIndex = shootFrames[this.frame];
         this.moveBy(0, 5);
         if(this.facingLeft) {
            this.renderX = super.posX + shootOffsetFlipped[this.frame];
         } else {
            this.renderX = super.posX + shootOffset[this.frame];
         }

         this.renderY += super.posY;
         stepped = false;
         if(this.frame == 3) {
            // The projectile starts at posX, or 15 pixels right when facing right, and 27 above
            // the feet, moving 12 pixels per step. The flip argument is !facingLeft, so object[3]
            // becomes 1 only when facing left.
            this.addObject(super.posX + (this.facingLeft?0:15), super.posY - 27, 14, !this.facingLeft, this.facingLeft?-12:12, 0, 5, 5, 22);
            // keyPressed only enters this state with Stage.gems > 0, so this decrement follows
            // that check.
            Stage.gems--;
         }

         ++this.frame;
         if(this.frame >= shootFrames.length) {
            this.setState((byte)9);
            stepped = true;
         }
         break;
      // Thrown during a jump after attackQueued: five ticks with the projectile at frame 2 moving
      // 18 per step, then a fall through state 16. attackQueued is cleared each tick so the next
      // throw needs a new press.
      case 15:
         this.path = new byte[] {32, 33, 34, 35, 11};
         this.frameIndex = this.path[this.frame];
         byte[] throwDx = new byte[] {3, -3, 4, 2, -1};
         byte[] throwDy = new byte[] {-3, 2, 5, 3, 19};
         if(this.facingLeft) {
            this.moveBy(-throwDx[this.frame], throwDy[this.frame]);
         } else {
            this.moveBy(throwDx[this.frame], throwDy[this.frame]);
         }

         this.renderX += super.posX;
         this.renderY += super.posY;
         if(this.state == 15) {
            if(this.frame == 2) {
               this.addObject(super.posX + (this.facingLeft?0:15), super.posY - 27, 14, !this.facingLeft, this.facingLeft?-18:18, 0, 5, 5, 22);
               Stage.gems--;
            }

            attackQueued = false;
            ++this.frame;
         }

         if(this.frame >= this.path.length) {
            this.setState((byte)16);
         }
         break;
      // Falls 10 pixels per tick with pose 11. It drifts 2 pixels forward unless prevState is 6,
      // so a fall after a jump goes straight down. An attack press turns the fall into 37.
      case 16:
         this.frameIndex = 11;
         if(lastState == -1) {
            lastState = prevState;
         }

         if(prevState == 6) {
            this.moveBy(0, 10);
         } else {
            this.moveBy(this.facingLeft?-2:2, 10);
         }

         this.renderX += super.posX;
         this.renderY += super.posY;
         if(attackPressed) {
            this.setState((byte)37);
         }
         break;
      // Three ticks of 6 pixels back against the facing, rising 4 then dropping 4, then a fall
      // through 16.
      case 17:
         this.path = new byte[] {41, 41, 41};
         this.frameIndex = this.path[this.frame];
         byte[] knockDx = new byte[] {-6, -6, -6};
         byte[] knockDy = new byte[] {0, -4, 4};
         if(this.facingLeft) {
            this.moveBy(-knockDx[this.frame], knockDy[this.frame]);
         } else {
            this.moveBy(knockDx[this.frame], knockDy[this.frame]);
         }

         this.renderX += super.posX;
         this.renderY += super.posY;
         ++this.frame;
         if(this.frame >= this.path.length) {
            this.frame = 0;
            this.setState((byte)16);
         }
         break;
      // Shows pose 17 and slides by pushX each tick without collision. Leaving takes a key: down
      // turns the hero around into 32, and up starts 25.
      case 19:
         this.frameIndex = 17;
         super.posX += this.pushX;
         this.renderX += super.posX;
         this.renderY += super.posY;
         break;
      // Six ticks of a climb driven directly by posX and posY, with no collision. On the first
      // tick, the height of pose 24 (29) and posY % 24 are taken off posY: from posY 100 that
      // gives 100 - 29 - 4 = 67. The last two ticks rise 10 each, then the state becomes 9.
      case 25:
         this.path = new byte[] {24, 24, 25, 25, 26, 26};
         this.frameIndex = this.path[this.frame];
         this.setHitbox(this.frameIndex);
         byte[] climbDx = new byte[] {-8, 0, 6, 0, 6, 0};
         byte[] climbDxFlipped = new byte[] {2, 0, -6, 0, -6, 0};
         byte[] climbDy = new byte[] {0, 0, 0, 0, -10, -10};
         if(this.frame == 0) {
            super.posY = super.posY - this.height - super.posY % 24;
         }

         if(this.facingLeft) {
            super.posX += climbDxFlipped[this.frame];
            super.posY += climbDy[this.frame];
         } else {
            super.posX += climbDx[this.frame];
            super.posY += climbDy[this.frame];
         }

         this.renderX += super.posX;
         this.renderY += super.posY;
         ++this.frame;
         if(this.frame >= this.path.length) {
            this.setState((byte)9);
         }
         break;
      case 26:
         this.frameIndex = 36;
         if(this.frame == 1) {
            this.facingLeft = !this.facingLeft;
            this.frameIndex = 37;
         }

         if(this.frame == 2) {
            this.setState((byte)5);
         }

         this.renderX += super.posX;
         this.renderY += super.posY;
         break;
      // Like state 10, but poses 37 to 40 are used and the shot leaves 15 pixels above the feet at
      // 18 per step. At the end it goes back to 4.
      case 27:
         byte[] crouchShootFrames = new byte[] {37, 37, 38, 39, 40};
         byte[] crouchOffsetFlipped = new byte[] {0, 0, 0, -10, 0};
         byte[] crouchOffset = new byte[] {0, 0, 0, 0, 0};
         this.frameIndex = crouchShootFrames[this.frame];
         this.moveBy(0, 5);
         if(this.facingLeft) {
            this.renderX = crouchOffsetFlipped[this.frame];
         } else {
            this.renderX = crouchOffset[this.frame];
         }

         this.renderX += super.posX;
         this.renderY += super.posY;
         stepped = false;
         if(this.frame == 3) {
            this.addObject(super.posX + (this.facingLeft?0:15), super.posY - 15, 14, !this.facingLeft, this.facingLeft?-18:18, 0, 5, 5, 22);
            Stage.gems--;
         }

         ++this.frame;
         if(this.frame >= crouchShootFrames.length) {
            this.setState((byte)4);
            stepped = true;
         }
         break;
      // The same rise and poses as state 5, but 10 pixels forward each tick, so 30 in the facing
      // direction. It ends in 33, 37 or 32 under the same priority as state 5.
      case 31:
         this.path = new byte[] {7, 7, 8};
         this.frameIndex = this.path[this.frame];
         byte[] dashDx = new byte[] {10, 10, 10};
         byte[] dashDy = new byte[] {-17, -10, -7};
         if(this.facingLeft) {
            this.moveBy(-dashDx[this.frame], dashDy[this.frame]);
         } else {
            this.moveBy(dashDx[this.frame], dashDy[this.frame]);
         }

         this.renderX += super.posX;
         this.renderY += super.posY;
         ++this.frame;
         if(this.frame >= this.path.length) {
            if(attackQueued) {
               this.setState((byte)33);
            } else if(attackPressed) {
               this.setState((byte)37);
            } else {
               this.setState((byte)32);
            }
         }
         break;
      // Falls like state 6 while moving 6 pixels forward on each of its four ticks.
      case 32:
         this.path = new byte[] {9, 10, 11, 11};
         this.frameIndex = this.path[this.frame];
         byte[] dashLandDx = new byte[] {6, 6, 6, 6};
         byte[] dashLandDy = new byte[] {-5, 5, 10, 16};
         if(this.facingLeft) {
            this.moveBy(-dashLandDx[this.frame], dashLandDy[this.frame]);
         } else {
            this.moveBy(dashLandDx[this.frame], dashLandDy[this.frame]);
         }

         this.renderX += super.posX;
         this.renderY += super.posY;
         if(this.state == 32) {
            ++this.frame;
         }

         if(attackPressed) {
            this.setState((byte)37);
         } else if(this.frame >= this.path.length) {
            this.setState((byte)16);
         }
         break;
      // Like state 15, but the forward step is a fixed 5 pixels per tick.
      case 33:
         this.path = new byte[] {32, 33, 34, 35, 11};
         this.frameIndex = this.path[this.frame];
         byte[] dashThrowDx = new byte[] {5, 5, 5, 5, 5};
         byte[] dashThrowDy = new byte[] {-3, 2, 5, 3, 19};
         if(this.facingLeft) {
            this.moveBy(-dashThrowDx[this.frame], dashThrowDy[this.frame]);
         } else {
            this.moveBy(dashThrowDx[this.frame], dashThrowDy[this.frame]);
         }

         this.renderX += super.posX;
         this.renderY += super.posY;
         if(this.state == 33) {
            if(this.frame == 2) {
               this.addObject(super.posX + (this.facingLeft?0:15), super.posY - 27, 14, !this.facingLeft, this.facingLeft?-18:18, 0, 5, 5, 22);
               Stage.gems--;
            }

            attackQueued = false;
            ++this.frame;
         }

         if(this.frame >= this.path.length) {
            this.setState((byte)16);
         }
         break;
      // Hangs from a grabbed object. The tables move only the render position, so posX stays where
      // the grab put it, and posY follows offsetY2. After the 17th entry, frame goes back to 3, so
      // the loop then runs over entries 3 to 16.
      case 34:
         this.path = new byte[] {16, 17, 18, 19, 18, 17, 16, 15, 14, 14, 15, 16, 17, 18, 19, 20, 20};
         this.frameIndex = this.path[this.frame];
         this.setHitbox(this.frameIndex);
         byte[] hangDx = new byte[] {-21, 0, 3, 6, 3, 0, -21, -31, -28, -28, -31, -21, 0, 3, 6, 6, 6};
         byte[] hangDxFlipped = new byte[] {2, 0, -16, -33, -16, 0, 2, 2, 2, 2, 2, 2, 0, -16, -33, -33, -33};
         byte[] hangDy = new byte[] {-9, 0, -9, -24, -9, 0, -9, -33, -44, -44, -33, -9, 0, -9, -24, -35, -35};
         if(this.facingLeft) {
            this.renderX += hangDxFlipped[this.frame];
            this.renderY += hangDy[this.frame];
         } else {
            this.renderX += hangDx[this.frame];
            this.renderY += hangDy[this.frame];
         }

         super.posY += this.offsetY2;
         this.renderX += super.posX;
         this.renderY += super.posY;
         ++this.frame;
         if(this.frame >= this.path.length) {
            this.frame = 3;
         }

         // keyPressed sets queuedLeftTurn when the pressed direction matches the facing and
         // queuedRightTurn when it is opposite. An opposite press turns the hero and swings with
         // variant 0.
         if(queuedRightTurn) {
            this.facingLeft = !this.facingLeft;
            this.variant = 0;
            this.setState((byte)35);
         } else if(queuedLeftTurn) {
            // A same-direction press picks the variant from the current pose. frameIndex 17 to 19
            // gives 1, because 18 / 17 = 1 and 18 / 20 = 0. 20 gives 2, and anything below 17
            // gives 0.
            if(this.frameIndex / 17 > 0 && this.frameIndex / 20 <= 0) {
               this.variant = 1;
            }

            if(this.frameIndex == 20) {
               this.variant = 2;
            }

            if(this.frameIndex / 17 == 0) {
               this.variant = 0;
            }

            this.setState((byte)35);
         }

         stepped = false;
         break;
      // Both queue flags are cleared on entry, so a press only counts once. The six ticks move
      // through moveBy with the tables for variant; variant 2 starts with 35 pixels forward and 40
      // up. When frame reaches 6 the state becomes 32.
      case 35:
         queuedLeftTurn = false;
         queuedRightTurn = false;
         byte[] swingDx = new byte[1];
         byte[] swingDy = new byte[1];
         this.path = new byte[] {21, 22, 23, 21, 22, 23};
         this.frameIndex = this.path[this.frame];
         this.setHitbox(this.frameIndex);
         switch(this.variant) {
         case 0:
            swingDx = new byte[] {0, 1, 0, 1, 0, 1};
            swingDy = new byte[] {-4, -4, -4, -4, -4, -4};
            break;
         case 1:
            swingDx = new byte[] {20, 3, 3, 3, 3, 3};
            swingDy = new byte[] {-20, -4, -4, -4, -4, -4};
            break;
         case 2:
            swingDx = new byte[] {35, 6, 6, 6, 6, 6};
            swingDy = new byte[] {-40, -8, -8, -8, -8, -8};
            break;
         default:
            break;
         }

         if(this.facingLeft) {
            this.moveBy(-swingDx[this.frame], swingDy[this.frame]);
         } else {
            this.moveBy(swingDx[this.frame], swingDy[this.frame]);
         }

         this.renderX += super.posX;
         this.renderY += super.posY;
         ++this.frame;
         if(this.frame == this.path.length) {
            this.setState((byte)32);
         }
         break;
      // The facing-left table is passed as is rather than negated, so each facing has its own five
      // dx values; the end leads to 32.
      case 36:
         this.path = new byte[] {27, 28, 29, 30, 31};
         this.frameIndex = this.path[this.frame];
         byte[] flipDx = new byte[] {-10, -10, 7, 4, 4};
         byte[] flipDxFlipped = new byte[] {-8, 6, -1, -13, -3};
         byte[] flipDy = new byte[] {0, 0, -1, -5, -5};
         if(this.facingLeft) {
            this.moveBy(flipDxFlipped[this.frame], flipDy[this.frame]);
         } else {
            this.moveBy(flipDx[this.frame], flipDy[this.frame]);
         }

         this.renderX += super.posX;
         this.renderY += super.posY;
         ++this.frame;
         if(this.frame >= this.path.length) {
            this.setState((byte)32);
         }
         break;
      // Loops poses 12 and 13, moving 3 forward and 4 down each tick. The case has no exit of its
      // own; land ends it on ground contact because 37 is in land's list.
      case 37:
         this.path = new byte[] {12, 13};
         this.frameIndex = this.path[this.frame];
         byte[] attackDx = new byte[] {3, 3};
         byte[] attackDy = new byte[] {4, 4};
         if(this.facingLeft) {
            this.moveBy(-attackDx[this.frame], attackDy[this.frame]);
         } else {
            this.moveBy(attackDx[this.frame], attackDy[this.frame]);
         }

         this.renderX += super.posX;
         this.renderY += super.posY;
         ++this.frame;
         if(this.frame >= this.path.length) {
            this.frame = 0;
         }
         break;
      // frame is incremented twice per tick, so the scroll test sees 1, 3 and so on up to 23. That
      // makes 12 ticks that move TileMap.scrollY by 5, 60 pixels in all. The pose stays 36, and
      // keyReleased returns the hero to 4.
      case 38:
         this.path = new byte[] {36, 36, 36, 36, 36, 36, 36, 36, 36, 36};
         this.frameIndex = this.path[this.frame % 10];
         ++this.frame;
         if(this.frame < 25) {
            TileMap.scrollY += 5;
         }

         this.renderX += super.posX;
         this.renderY += super.posY;
         ++this.frame;
         break;
      default:
         break;
      }

   }

   /**
    * Turns one key press into a state request or a queued flag, and does nothing once dead is set.
    * Each branch tests the current state, which setState does not change until the next update, so
    * one press can trigger at most one transition.
    */
   public void keyPressed(int keyCode) {
      if(!dead) {
         switch(keyCode) {
         // With gems left, this starts a standing shot from 9 or a low shot from 4. In 5 or 31 it
         // queues a throw for the end of the rise.
         case -5:
         case 53:
            if(this.state == 9 && Stage.gems > 0) {
               this.setState((byte)10);
            } else if(this.state == 4 && Stage.gems > 0) {
               this.setState((byte)27);
            } else if((this.state == 5 || this.state == 31) && Stage.gems > 0) {
               attackQueued = true;
            }
            break;
         // From 9 the hero faces right and starts state 1; in 4 it only faces right; in 34 it
         // queues a turn flag chosen by the current facing.
         case -4:
         case 54:
            if(this.state == 9) {
               this.facingLeft = false;
               this.setState((byte)1);
            } else if(this.state == 4) {
               this.facingLeft = false;
            } else if(this.state == 34) {
               if(!this.facingLeft) {
                  queuedLeftTurn = true;
               } else {
                  queuedRightTurn = true;
               }
            }
            break;
         case -3:
         case 52:
            if(this.state == 9) {
               this.facingLeft = true;
               this.setState((byte)0);
            } else if(this.state == 4) {
               this.facingLeft = true;
            } else if(this.state == 34) {
               if(this.facingLeft) {
                  queuedLeftTurn = true;
               } else {
                  queuedRightTurn = true;
               }
            }
            break;
         // From 9 this requests 4, from 34 it drops into 16, and from 19 it flips the facing and
         // starts 32.
         case -2:
         case 56:
            if(this.state == 9) {
               this.setState((byte)4);
            } else if(this.state == 34) {
               this.setState((byte)16);
            } else if(this.state == 19) {
               if(this.facingLeft) {
                  this.facingLeft = false;
                  this.setState((byte)32);
               } else {
                  this.facingLeft = true;
                  this.setState((byte)32);
               }
            }

            // state still holds the value from before this call, so the 9-to-4 request above does
            // not reach 38; only a press made while already in 4 does.
            if(this.state == 4) {
               this.setState((byte)38);
            }
            break;
         case -1:
         case 50:
            if(this.state == 9) {
               this.setState((byte)5);
            } else if(this.state == 4 && game.camera.isPassable(super.posX + (this.facingLeft?0:this.width), super.posY - this.height - 24)) {
               this.setState((byte)9);
            } else if(this.state == 19) {
               this.setState((byte)25);
            } else if(this.state == 5 || this.state == 31 || this.state == 16 || this.state == 35 || this.state == 6) {
               // The flag is read by the airborne cases and turned into 37, and update clears it
               // on the next state change.
               attackPressed = true;
            }
            break;
         // Starts the forward dash of state 31 from 9, facing left; the next case does the same
         // facing right.
         case 49:
            if(this.state == 9) {
               this.facingLeft = true;
               this.setState((byte)31);
            }
            break;
         case 51:
            if(this.state == 9) {
               this.facingLeft = false;
               this.setState((byte)31);
            }
            break;
         default:
            break;
         }

      }
   }

   /**
    * Ends held actions on any release, with no key code: walking goes to 9, states 23 and 38 go to
    * 4, and 20 and 29 go to 19. Re-requesting 37 only puts frame back to 0, because update sees no
    * change from nextState.
    */
   public void keyReleased() {
      if(this.state == 0 || this.state == 1) {
         this.setState((byte)9);
      } else if(this.state == 23) {
         this.setState((byte)4);
      } else if(this.state == 20 || this.state == 29) {
         this.setState((byte)19);
      } else if(this.state == 37) {
         this.setState((byte)37);
      } else if(this.state == 38) {
         this.setState((byte)4);
      }
   }

   /**
    * Sets the collision box for a frame. width acts as the box width from posX, height
    * extends upward from posY, and offsetRight and offsetLeft are insets from the edges. Only
    * offsetRight and offsetLeft are cleared first, so a frameId with no case keeps the previous
    * width and height.
    */
   public void setHitbox(int frameId) {
      this.offsetRight = 0;
      this.offsetLeft = 0;
      switch(frameId) {
      case 0:
         this.width = 17;
         this.height = 35;
         this.offsetRight = 5;
         this.offsetLeft = 1;
         break;
      case 1:
         this.width = 17;
         this.height = 36;
         this.offsetRight = 2;
         this.offsetLeft = 4;
         break;
      case 2:
         this.width = 24;
         this.height = 33;
         this.offsetRight = 7;
         this.offsetLeft = 6;
         break;
      case 3:
         this.width = 19;
         this.height = 35;
         this.offsetRight = 4;
         this.offsetLeft = 4;
         break;
      case 4:
         this.width = 18;
         this.height = 36;
         this.offsetRight = 2;
         this.offsetLeft = 5;
         break;
      case 5:
         this.width = 24;
         this.height = 33;
         this.offsetRight = 5;
         this.offsetLeft = 8;
         break;
      case 6:
         this.width = 20;
         this.height = 35;
         this.offsetRight = 6;
         this.offsetLeft = 3;
         break;
      case 7:
         this.width = 20;
         this.height = 36;
         this.offsetRight = 4;
         this.offsetLeft = 5;
         break;
      case 8:
         this.width = 25;
         this.height = 35;
         this.offsetRight = 9;
         this.offsetLeft = 5;
         break;
      case 9:
         this.width = 24;
         this.height = 35;
         this.offsetRight = 8;
         this.offsetLeft = 5;
         break;
      case 10:
         this.width = 24;
         this.height = 35;
         this.offsetRight = 8;
         this.offsetLeft = 5;
         break;
      case 11:
         this.width = 21;
         this.height = 40;
         this.offsetRight = 3;
         this.offsetLeft = 7;
         break;
      case 12:
         this.width = 22;
         this.height = 60;
         this.offsetRight = 6;
         this.offsetLeft = 5;
         break;
      case 13:
         this.width = 22;
         this.height = 60;
         this.offsetRight = 6;
         this.offsetLeft = 5;
         break;
      case 14:
         this.width = 38;
         this.height = 16;
         this.offsetRight = 14;
         this.offsetLeft = 13;
         break;
      case 15:
         this.width = 41;
         this.height = 15;
         this.offsetRight = 16;
         this.offsetLeft = 14;
         break;
      case 16:
         this.width = 31;
         this.height = 39;
         this.offsetRight = 13;
         this.offsetLeft = 7;
         break;
      case 17:
         this.width = 12;
         this.height = 48;
         this.offsetRight = 1;
         this.offsetLeft = 0;
         break;
      case 18:
         this.width = 25;
         this.height = 39;
         this.offsetRight = 7;
         this.offsetLeft = 7;
         break;
      case 19:
         this.width = 39;
         this.height = 24;
         this.offsetRight = 14;
         this.offsetLeft = 14;
         break;
      case 20:
         this.width = 39;
         this.height = 16;
         this.offsetRight = 16;
         this.offsetLeft = 12;
         break;
      case 21:
         this.width = 19;
         this.height = 20;
         this.offsetRight = 5;
         this.offsetLeft = 3;
         break;
      case 22:
         this.width = 20;
         this.height = 16;
         this.offsetRight = 6;
         this.offsetLeft = 3;
         break;
      case 23:
         this.width = 22;
         this.height = 20;
         this.offsetRight = 8;
         this.offsetLeft = 3;
         break;
      case 24:
         this.width = 21;
         this.height = 29;
         this.offsetRight = 6;
         this.offsetLeft = 4;
         break;
      case 25:
         this.width = 19;
         this.height = 31;
         this.offsetRight = 4;
         this.offsetLeft = 4;
         break;
      case 26:
         this.width = 22;
         this.height = 21;
         this.offsetRight = 4;
         this.offsetLeft = 7;
         break;
      case 27:
         this.width = 26;
         this.height = 28;
         this.offsetRight = 7;
         this.offsetLeft = 8;
         break;
      case 28:
         this.width = 22;
         this.height = 29;
         this.offsetRight = 8;
         this.offsetLeft = 3;
         break;
      case 29:
         this.width = 14;
         this.height = 42;
         this.offsetRight = 0;
         this.offsetLeft = 3;
         break;
      case 30:
         this.width = 28;
         this.height = 26;
         this.offsetRight = 5;
         this.offsetLeft = 12;
         break;
      case 31:
         this.width = 30;
         this.height = 20;
         this.offsetRight = 9;
         this.offsetLeft = 10;
         break;
      case 32:
         this.width = 20;
         this.height = 35;
         this.offsetRight = 7;
         this.offsetLeft = 2;
         break;
      case 33:
         this.width = 21;
         this.height = 37;
         this.offsetRight = 8;
         this.offsetLeft = 2;
         break;
      case 34:
         this.width = 30;
         this.height = 31;
         this.offsetRight = 7;
         this.offsetLeft = 12;
         break;
      case 35:
         this.width = 17;
         this.height = 31;
         this.offsetRight = 4;
         this.offsetLeft = 2;
         break;
      case 36:
         this.width = 17;
         this.height = 18;
         this.offsetRight = 3;
         this.offsetLeft = 3;
         break;
      case 37:
         this.width = 20;
         this.height = 18;
         this.offsetRight = 7;
         this.offsetLeft = 2;
         break;
      case 38:
         this.width = 17;
         this.height = 18;
         this.offsetRight = 4;
         this.offsetLeft = 2;
         break;
      case 39:
         this.width = 30;
         this.height = 18;
         this.offsetRight = 6;
         this.offsetLeft = 13;
         break;
      case 40:
         this.width = 18;
         this.height = 18;
         this.offsetRight = 6;
         this.offsetLeft = 1;
         break;
      case 41:
         this.width = 22;
         this.height = 39;
         this.offsetRight = 6;
         this.offsetLeft = 5;
         break;
      case 42:
         this.width = 18;
         this.height = 20;
         this.offsetRight = 3;
         this.offsetLeft = 4;
         break;
      default:
         break;
      }

   }

   /**
    * Draws one pose as several sheet pieces. Each part takes five shorts, and the x offset comes
    * from field 1, or field 3 when flipped. The transform in field 4 has its low bit flipped when
    * flip is set. In case 22, the first part {5, 4, 0, 0, 0} draws row 5 of frameRects at x + 4
    * unflipped. Flipped, it draws the same row at x + 0 with transform 1.
    */
   public void spawnSprites(int x, int y, int animId, boolean flip, int priority) {
      // each part: frame rect index, x offset, y offset, mirrored x offset, transform
      short[] parts = null;
      switch(animId) {
      case 0:
         parts = new short[] {17, 6, -28, 1, 0, 59, 5, -17, 0, 0, 29, 0, -7, 0, 0, 149, 5, 0, 1, 0};
         break;
      case 1:
         parts = new short[] {17, 6, -29, 1, 0, 69, 4, -21, 1, 0, 39, 0, -14, 0, 0, 43, 4, -6, 2, 0, 133, 2, 0, 10, 0};
         break;
      case 2:
         parts = new short[] {17, 12, -26, 2, 0, 1, 7, -7, 4, 0, 125, 0, -3, 17, 0, 152, 15, 0, 2, 0, 115, 20, -19, 0, 0, 177, 2, -16, 17, 0};
         break;
      case 3:
         parts = new short[] {17, 8, -28, 1, 0, 0, 6, -6, 3, 0, 121, 0, -12, 13, 0, 113, 16, -17, 0, 0, 136, 8, 0, 5, 0};
         break;
      case 4:
         parts = new short[] {17, 6, -29, 2, 0, 77, 7, -24, 4, 0, 75, 3, -19, 0, 0, 42, 0, -11, 1, 0, 48, 3, -6, 6, 0, 137, 0, 0, 12, 0};
         break;
      case 5:
         parts = new short[] {17, 10, -26, 4, 0, 61, 8, -16, 5, 0, 24, 8, -5, 3, 0, 122, 0, -2, 16, 0, 160, 16, 0, 0, 0, 107, 19, -17, 1, 0, 176, 2, -16, 16, 0};
         break;
      case 6:
         parts = new short[] {17, 10, -28, 0, 0, 68, 8, -20, 1, 0, 7, 7, -4, 2, 0, 147, 0, -11, 13, 0, 117, 9, 0, 6, 0};
         break;
      case 7:
         parts = new short[] {17, 7, -29, 3, 0, 63, 3, -19, 7, 0, 94, 13, -22, 0, 0, 42, 0, -11, 3, 0, 48, 3, -6, 8, 0, 137, 0, 0, 14, 0};
         break;
      case 8:
         parts = new short[] {17, 12, -28, 3, 0, 66, 13, -21, 0, 0, 96, 7, -23, 12, 0, 14, 6, -9, 1, 0, 47, 5, -4, 12, 0, 150, 0, 0, 20, 0, 135, 17, -3, 3, 0};
         break;
      case 9:
         parts = new short[] {17, 10, -26, 4, 0, 64, 8, -15, 7, 0, 24, 8, -5, 3, 0, 172, 3, -13, 16, 0, 122, 0, -2, 16, 0, 160, 16, 0, 0, 0, 95, 11, -28, 4, 0};
         break;
      case 10:
         parts = new short[] {17, 10, -28, 4, 0, 73, 12, -21, 6, 0, 86, 1, -26, 12, 0, 159, 5, -21, 12, 0, 105, 18, -28, 2, 0, 31, 7, -11, 3, 0, 45, 13, -5, 3, 0, 163, 18, 0, 0, 0, 132, 0, -10, 17, 0};
         break;
      case 11:
         parts = new short[] {17, 6, -29, 5, 0, 88, 0, -32, 12, 0, 110, 1, -27, 0, 0, 26, 2, -12, 8, 0, 46, 6, -6, 7, 0, 129, 10, 0, 5, 0};
         break;
      case 12:
         parts = new short[] {6, 0, -44, 11, 0, 6, 11, -44, 0, 1, 153, 15, -37, 0, 0, 154, 1, -37, 15, 0, 78, 5, -31, 5, 0, 57, 8, -19, 6, 0, 167, 5, -23, 14, 0, 11, 7, -5, 4, 0, 165, 13, 0, 4, 0};
         break;
      case 13:
         parts = new short[] {6, 0, -44, 11, 0, 6, 11, -44, 0, 1, 153, 0, -37, 15, 1, 154, 15, -37, 1, 1, 78, 5, -31, 5, 0, 57, 8, -19, 6, 0, 168, 5, -23, 14, 0, 11, 7, -5, 4, 0, 165, 13, 0, 4, 0};
         break;
      case 14:
         parts = new short[] {10, 8, -2, 15, 0, 126, 0, 0, 30, 0, 72, 23, -4, 4, 0, 103, 25, 0, 0, 0};
         break;
      case 15:
         parts = new short[] {56, 26, -2, 6, 0, 102, 35, -8, 0, 0, 20, 6, 0, 15, 0, 116, 0, -10, 33, 0};
         break;
      case 16:
         parts = new short[] {60, 18, -22, 3, 0, 92, 26, -33, 0, 0, 79, 18, -15, 7, 0, 16, 6, -5, 13, 0, 141, 0, 0, 25, 0};
         break;
      case 17:
         parts = new short[] {53, 0, -28, 3, 0, 97, 6, -41, 2, 0, 30, 1, -18, 1, 0, 36, 5, -9, 0, 0, 124, 4, 0, 3, 0};
         break;
      case 18:
         parts = new short[] {54, 0, -19, 12, 0, 89, 3, -31, 18, 0, 21, 5, -8, 4, 0, 139, 16, 0, 0, 0};
         break;
      case 19:
         parts = new short[] {55, 5, -8, 23, 0, 99, 0, -17, 34, 0, 138, 16, 0, 19, 0, 27, 20, -7, 5, 0, 118, 34, -9, 0, 0};
         break;
      case 20:
         parts = new short[] {62, 0, -3, 26, 0, 70, 13, -7, 17, 0, 175, 18, -2, 17, 0, 19, 22, -5, 4, 0, 155, 32, 0, 0, 0};
         break;
      case 21:
         parts = new short[] {9, 6, 0, 0, 0, 101, 0, -1, 13, 0, 128, 6, -14, 4, 0};
         break;
      case 22:
         parts = new short[] {5, 4, 0, 0, 0, 166, 0, -10, 16, 0};
         break;
      case 23:
         parts = new short[] {4, 7, -4, 0, 0, 146, 0, -8, 15, 0, 144, 4, 0, 15, 0};
         break;
      case 24:
         parts = new short[] {17, 8, -22, 3, 0, 83, 4, -19, 6, 0, 111, 12, -17, 0, 0, 21, 0, -8, 5, 0, 139, 11, 0, 1, 0};
         break;
      case 25:
         parts = new short[] {17, 9, -24, 0, 0, 18, 4, -15, 2, 0, 44, 0, -7, 8, 0, 148, 0, 0, 12, 0};
         break;
      case 26:
         parts = new short[] {17, 12, -14, 0, 0, 8, 11, -5, 3, 0, 38, 1, -5, 11, 0, 156, 0, 0, 9, 0};
         break;
      case 27:
         parts = new short[] {17, 10, -21, 6, 0, 74, 7, -16, 8, 0, 90, 17, -15, 0, 0, 22, 4, -5, 13, 0, 170, 1, -13, 18, 0, 123, 0, 0, 22, 0};
         break;
      case 28:
         parts = new short[] {158, 0, -24, 11, 0, 35, 5, -15, 0, 0, 58, 12, -4, 0, 0, 108, 16, 0, 2, 0};
         break;
      case 29:
         parts = new short[] {37, 4, -22, 1, 0, 140, 8, -34, 0, 0, 51, 3, -16, 4, 0, 71, 1, -8, 3, 0, 85, 0, 0, 7, 0};
         break;
      case 30:
         parts = new short[] {87, 0, 0, 23, 0, 52, 0, -6, 18, 0, 32, 7, -17, 6, 0, 145, 20, -13, 0, 0};
         break;
      case 31:
         parts = new short[] {2, 3, -5, 3, 0, 104, 0, -1, 21, 0, 157, 21, 0, 0, 0};
         break;
      case 32:
         parts = new short[] {17, 6, -28, 4, 0, 67, 8, -20, 0, 0, 112, 1, -24, 12, 0, 91, 0, -27, 17, 0, 28, 5, -10, 0, 0, 49, 4, -5, 9, 0, 164, 3, 0, 13, 0, 142, 14, -2, 1, 0};
         break;
      case 33:
         parts = new short[] {65, 9, -19, 2, 0, 84, 11, -28, 2, 0, 15, 9, -6, 0, 0, 171, 3, -14, 12, 0, 50, 3, -6, 12, 0, 134, 0, -2, 18, 0, 131, 16, 0, 0, 0};
         break;
      case 34:
         parts = new short[] {17, 11, -24, 9, 0, 80, 7, -21, 0, 0, 41, 7, -14, 15, 0, 33, 5, -5, 14, 0, 170, 0, -17, 23, 0, 143, 0, -4, 25, 0, 162, 11, 0, 14, 0};
         break;
      case 35:
         parts = new short[] {76, 5, -20, 0, 0, 34, 0, -12, 4, 0, 106, 12, -16, 0, 0, 25, 2, 0, 3, 0};
         break;
      case 36:
         parts = new short[] {17, 7, -15, 0, 0, 12, 0, 0, 1, 0, 82, 2, -11, 1, 0, 114, 3, -9, 10, 0};
         break;
      case 37:
         parts = new short[] {17, 6, -19, 4, 0, 67, 8, -11, 0, 0, 112, 1, -15, 12, 0, 91, 0, -18, 17, 0, 12, 4, 0, 0, 0};
         break;
      case 38:
         parts = new short[] {65, 6, -13, 1, 0, 84, 8, -22, 1, 0, 40, 4, -6, 0, 0, 174, 0, -10, 11, 0, 127, 1, 0, 1, 0};
         break;
      case 39:
         parts = new short[] {17, 11, -14, 9, 0, 80, 7, -11, 0, 0, 23, 6, 0, 13, 0, 170, 0, -7, 23, 0, 151, 0, 0, 24, 0};
         break;
      case 40:
         parts = new short[] {76, 6, -11, 0, 0, 106, 13, -7, 0, 0, 23, 6, 0, 1, 0, 173, 3, -7, 9, 0, 151, 0, 0, 12, 0};
         break;
      case 41:
         parts = new short[] {17, 7, -25, 5, 0, 81, 5, -19, 8, 0, 109, 17, -29, 0, 0, 93, 14, -24, 3, 0, 98, 5, -25, 12, 0, 100, 3, -32, 15, 0, 13, 6, -6, 4, 0, 169, 0, -13, 16, 0, 130, 8, 0, 9, 0, 119, 17, -5, 0, 0};
         break;
      case 42:
         parts = new short[] {3, 0, -5, 0, 0, 161, 5, 0, 7, 0, 120, 12, -2, 1, 0};
         break;
      default:
         break;
      }

      // Steps five shorts at a time, reading frameRects for the region and passing the same
      // priority to every piece.
      for(int index = 0; index < parts.length; index += 5) {
         GameSprites.addImageRegion(3, x + parts[index + (!flip?1:3)], y + parts[index + 2], this.frameRects[parts[index]][0], this.frameRects[parts[index]][1], this.frameRects[parts[index]][2], this.frameRects[parts[index]][3], 36, (byte)(flip?parts[index + 4] ^ 1:parts[index + 4]), priority);
      }

   }

   /**
    * The state change is deferred. Only frame is reset here; state switches to nextState at the top
    * of the next update(). prevState records the state at the moment of the call, so if setState
    * runs twice in one tick, the last call wins and prevState is the state that was current before
    * both calls.
    */
   public void setState(byte state) {
      this.frame = 0;
      prevState = this.state;
      nextState = state;
   }

   /**
    * Moves each kind-14 record one step. A record is dropped once its x leaves scrollX to scrollX
    * + 240. It is also dropped when the point 5 pixels right of it is not clear, after
    * Stage.addSprite is called there. The loop runs backward so removeElementAt does not shift an
    * element that is still to be visited.
    */
   public void updateObjects() {
      for(int index = this.objects.size() - 1; index >= 0; index--) {
         int[] object = (int[])this.objects.elementAt(index);
         switch(object[2]) {
         case 14:
            // projectiles leaving the visible area or hitting a wall are removed
            if(object[0] >= TileMap.scrollX && object[0] <= TileMap.scrollX + 240) {
               if(!game.camera.isClearAt(object[0] + 5, object[1])) {
                  Stage.addSprite(object[0], object[1], 0, 0);
                  this.objects.removeElementAt(index);
                  break;
               }

               // The animation counter cycles through 0 to 3; starting from 22 as addObject is
               // given it, the first step makes it 23 % 4 = 3.
               object[0] += object[4];
               object[1] += object[5];
               object[8]++;
               object[8] %= 4;
               break;
            }

            this.objects.removeElementAt(index);
            break;
         default:
            break;
         }
      }
   }

   /**
    * Calls updateObjects first, so each call both moves and draws the projectiles. The count is
    * read after that, so removed records are not drawn.
    */
   public void drawObjects() {
      this.updateObjects();
      byte[][] unusedRects = (byte[][])null;
      int count = this.objects.size();

      for(int index = 0; index < count; ++index) {
         int[] object = (int[])this.objects.elementAt(index);
         switch(object[2]) {
         case 14:
            // Transform 1 is used only when object[3] is 1, which addObject stores for a shot
            // fired facing left.
            GameSprites.addImageRegionFromBytes(14, object[0], object[1], this.frameData[0], 36, object[3] == 1?(byte)1:(byte)0, 29);
            break;
         default:
            break;
         }
      }

   }

   /**
    * Appends one record to objects; flip true stores -1 and false stores 1 in field 3. The other
    * values are stored unchanged.
    */
   public void addObject(int x, int y, int kind, boolean flip, int speedX, int speedY, int width, int height, int frame) {
      int[] object = new int[9];
      object[0] = x;
      object[1] = y;
      object[2] = kind;
      object[3] = flip?-1:1;
      object[4] = speedX;
      object[5] = speedY;
      object[6] = width;
      object[7] = height;
      object[8] = frame;
      this.objects.addElement(object);
   }
}
