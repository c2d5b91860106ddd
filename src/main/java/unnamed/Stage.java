/*
 * Runs one level of play. It owns the tile map, the hero and an enemy array built from a per-stage
 * table, plus an effects list of moving projectiles and a static sprites list of one-shot
 * animations, both holding raw int arrays. Loading is spread over repeated advanceLoad calls, and
 * its first step creates the effects list that update and render read, so that step must run
 * before them. Each update applies power upgrades, resolves stomps, shots, contact damage, zone
 * triggers and pickups, then advances map objects, enemies and the hero, follows the hero with the
 * camera, checks for the stage exit, and finally shakes and clamps the vertical scroll. Rendering
 * draws the map, hero and HUD, and draws enemies, sprites, effects and hero objects only in screen
 * state 7, while gems, power, stageClear, shakeTimer and sprites are static and so shared by every
 * instance.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Stage
{

    public GameCanvas core;
    public TileMap camera;
    public Hero player;
    /**
     * One actor per row of enemyData, in the same order, so enemies[i] and enemyData[i] describe
     * the same enemy; it is null when the stage index has no table.
     */
    public EnemyActor enemies[];
    /**
     * Scratch size of the last box tested; findHitIndex and checkPickups overwrite hitWidth and
     * hitHeight per type before each overlap test.
     */
    public int hitWidth;
    public int hitHeight;
    public int animFrame;
    public short enemyData[][];
    /**
     * Each element is an int[9] built by addEffect: x, y, type, direction (-1 or 1), speed, width,
     * height, a frame toggle and a counter. It is created at load step 1, and
     * checkEnemyCollisions, drawEffects and updateEffects read it without a null check.
     */
    public Vector effects;
    public byte stage;
    public static Random random = new Random();
    /**
     * Pickups cap it at 99, so the two digits drawn by drawCounter always suffice.
     */
    public static byte gems;
    /**
     * Spent in units of 50 by upgradeFromPower; render passes it to drawCounter as the right-hand
     * digit pair.
     */
    public static byte power;
    public static boolean stageClear = false;
    /**
     * Frames of vertical jitter left; findHitIndex sets it to 5 and updateCamera counts it down.
     */
    public static byte shakeTimer = 0;
    public int spareCount;
    /**
     * Step counter for advanceLoad; within this class only the constructor sets it to 0.
     */
    public int loadStep;
    /**
     * Each element is an int[5] from addSprite: x, y, step, kind (the startIndex argument) and a
     * mirror flag (the type argument). drawSprites advances and removes these elements.
     */
    public static Vector sprites = new Vector();
    public int bonusCount;
    /**
     * Each stage-0 zone trigger fires once. These flags are set true only in the constructor, so a
     * trigger does not fire again for this instance even if the stage is reloaded.
     */
    public boolean zone0Pending;
    public boolean zone1Pending;
    public boolean bonusFlag;

    public Stage()
    {
        spareCount = 0;
        loadStep = 0;
        bonusCount = 0;
        zone0Pending = true;
        zone1Pending = true;
        bonusFlag = true;
        // core is read from GameCanvas.instance once, here, and keeps whatever that field held at
        // construction.
        core = GameCanvas.instance;
        camera = new TileMap(240, 320);
        // The hero is constructed after core and camera are assigned, so anything it reads through
        // this stage finds them set.
        player = new Hero(this);
    }

    /**
     * Forwards a key release to the hero; setPlayerAction forwards presses the same way.
     */
    public void updatePlayer()
    {
        player.keyReleased();
    }

    public void setPlayerAction(int action)
    {
        player.keyPressed(action);
    }

    /**
     * Replaces enemies with a fresh set for stageIndex, handing each row to
     * EnemyActor.loadSettings. Rows of seven values carry a column 6 that checkPlayerAttacks uses
     * as the x to put an enemy back to for flags 1 and 2, and column 0 is the x used for flag-3
     * spawns. Stage 4 has one row, whose column 5 starts at 8 and is counted down by
     * checkEnemyStomps.
     */
    public void loadStage(int stageIndex)
    {
        // Clearing stageClear keeps a flag left from an earlier stage-4 run from ending the new
        // stage on its first progress check.
        stageClear = false;
        enemies = null;
        enemyData = (short[][])null;
        switch(stageIndex)
        {
        default:
            break;

        case 0: // '\0'
            enemyData = (new short[][] {
                new short[] {
                    337, 389, 0, 0, 250, 1
                }, new short[] {
                    746, 341, 0, 0, 250, 1
                }, new short[] {
                    1010, 220, 0, 0, 250, 1
                }, new short[] {
                    1897, 389, 0, 0, 250, 1
                }, new short[] {
                    1394, 340, 0, 0, 250, 1
                }, new short[] {
                    2042, 389, 1, 0, 250, 1, 2042
                }, new short[] {
                    2234, 244, 0, 0, 250, 1
                }
            });
            break;

        case 1: // '\001'
            enemyData = (new short[][] {
                new short[] {
                    2689, 174, 1, 0, 250, 1, 2689
                }, new short[] {
                    3219, 126, 1, 0, 250, 1, 3219
                }, new short[] {
                    698, 126, 1, 0, 250, 1, 1588
                }, new short[] {
                    280, 199, 0, 0, 250, 1
                }, new short[] {
                    539, 200, 0, 0, 250, 1
                }, new short[] {
                    1202, 199, 0, 0, 250, 1
                }, new short[] {
                    1087, 199, 0, 0, 250, 1
                }, new short[] {
                    1985, 199, 0, 0, 250, 1
                }, new short[] {
                    2929, 125, 0, 0, 250, 1
                }, new short[] {
                    3052, 149, 2, 0, 250, 1, 3052
                }
            });
            break;

        case 2: // '\002'
            enemyData = (new short[][] {
                new short[] {
                    243, 128, 1, 0, 250, 1, 243
                }, new short[] {
                    794, 175, 1, 0, 250, 1, 794
                }, new short[] {
                    1107, 175, 1, 0, 250, 1, 1107
                }, new short[] {
                    3361, 196, 1, 0, 250, 1, 3361
                }, new short[] {
                    394, 221, 2, 0, 250, 1, 394
                }, new short[] {
                    1432, 222, 2, 0, 250, 1, 1432
                }, new short[] {
                    2891, 174, 2, 0, 250, 1, 2891
                }, new short[] {
                    1702, 221, 0, 0, 250, 1
                }, new short[] {
                    1889, 221, 0, 0, 250, 1
                }, new short[] {
                    3120, 101, 0, 0, 250, 1
                }
            });
            break;

        case 3: // '\003'
            enemyData = (new short[][] {
                new short[] {
                    909, 104, 1, 0, 250, 1, 909
                }, new short[] {
                    1474, 151, 1, 0, 250, 1, 1474
                }, new short[] {
                    2044, 220, 0, 0, 250, 1, 2044
                }, new short[] {
                    2857, 220, 1, 0, 250, 1, 2857
                }, new short[] {
                    888, 273, 1, 0, 250, 1, 888
                }, new short[] {
                    1309, 268, 2, 0, 250, 1, 1309
                }, new short[] {
                    2654, 315, 2, 0, 250, 1, 2654
                }, new short[] {
                    3368, 222, 2, 0, 250, 1, 3388
                }, new short[] {
                    137, 317, 0, 0, 250, 1
                }, new short[] {
                    646, 318, 0, 0, 250, 1
                }, new short[] {
                    922, 317, 0, 0, 250, 1
                }, new short[] {
                    1934, 220, 0, 0, 250, 1
                }, new short[] {
                    2516, 316, 0, 0, 250, 1
                }
            });
            break;

        case 4: // '\004'
            enemyData = (new short[][] {
                new short[] {
                    376, 220, 3, 0, 250, 8
                }
            });
            break;
        }
        // Actors are created in row order, keeping enemies[i] paired with enemyData[i], which
        // checkPlayerAttacks and checkEnemyStomps index together.
        if(enemyData != null)
        {
            enemies = new EnemyActor[enemyData.length];
            for(int i = 0; i < enemyData.length; i++)
            {
                enemies[i] = new EnemyActor(this);
                enemies[i].loadSettings(enemyData[i]);
            }

            return;
        } else
        {
            // Only logs: enemies stays null, and each enemy loop here returns early on null.
            // checkEnemyCollisions returns before its effect and hazard-tile tests as well.
            System.out.println("Load Enemy Data Fail");
            return;
        }
    }

    /**
     * Called after the interaction checks in update, so hits are resolved against the enemy
     * positions from the previous frame.
     */
    public void updateEnemies()
    {
        if(enemies != null)
        {
            for(int idx = 0; idx < enemies.length; idx++)
                enemies[idx].tick();

            return;
        } else
        {
            return;
        }
    }

    /**
     * The Graphics argument is not passed on, because each actor's render takes no arguments.
     */
    public void drawEnemies(Graphics g)
    {
        if(enemies != null)
        {
            for(int idx = 0; idx < enemies.length; idx++)
                enemies[idx].render();

            return;
        } else
        {
            return;
        }
    }

    /**
     * The world is shifted by the scroll offset, and in stage 4 by a further 56 px upward. The HUD
     * and counters are given the same offset the translate subtracts (scrollY + 56 in stage 4), so
     * after that translation they land at the top-left corner of the screen.
     */
    public void render(Graphics g, boolean drawPlayer)
    {
        if(stage != 4)
            g.translate(-TileMap.scrollX, -TileMap.scrollY);
        else
            g.translate(-TileMap.scrollX, -TileMap.scrollY - 56);
        camera.render(g);
        if(drawPlayer)
            player.draw();
        drawHud(g, TileMap.scrollX, TileMap.scrollY + (stage == 4 ? 56 : 0), player.energy, player.maxEnergy);
        drawCounter(TileMap.scrollX, TileMap.scrollY + (stage == 4 ? 56 : 0), gems, power);
        // Enemies, sprites, effects and hero objects appear only in screen state 7. drawEffects
        // also moves the effects, so effects advance only while this branch runs.
        if(GameCanvas.screenState == 7)
        {
            drawEnemies(g);
            drawSprites(g);
            drawEffects();
            player.drawObjects();
        }
    }

    /**
     * Stages 0 to 3 end when the hero passes both an x and a y threshold; stage 1, for example,
     * needs posX >= 3326 and posY >= 60. stage is incremented before saveProgress, and any
     * exception from saving is swallowed so the switch to screen 15 still happens. Stage 4 ends
     * only when stageClear is set, and it does not save.
     */
    public void checkStageProgress()
    {
        switch(stage)
        {
        case 0: // '\0'
            if(player.posY >= 200 && player.posX >= 2318)
            {
                stage++;
                try
                {
                    core.saveProgress();
                }
                catch(Exception exception) { }
                GameCanvas.setScreen((byte)15);
            }
            break;

        case 1: // '\001'
            if(player.posY >= 60 && player.posX >= 3326)
            {
                stage++;
                try
                {
                    core.saveProgress();
                }
                catch(Exception exception1) { }
                GameCanvas.setScreen((byte)15);
            }
            break;

        case 2: // '\002'
            if(player.posY >= 80 && player.posX >= 3556)
            {
                stage++;
                try
                {
                    core.saveProgress();
                }
                catch(Exception exception2) { }
                GameCanvas.setScreen((byte)15);
            }
            break;

        case 3: // '\003'
            if(player.posY >= 290 && player.posX >= 3554)
            {
                stage++;
                try
                {
                    core.saveProgress();
                }
                catch(Exception exception3) { }
                GameCanvas.setScreen((byte)15);
            }
            break;

        case 4: // '\004'
            if(stageClear)
            {
                stage++;
                GameCanvas.setScreen((byte)15);
            }
            break;
        }
    }

    /**
     * The order matters. Upgrades and every collision check use last frame's positions; then map
     * objects, enemies and the hero move, and the camera follows the hero's horizontal centre. The
     * exit is tested at the new position, and updateCamera runs last so that shake and clamping
     * apply to the followed scroll.
     */
    public void update()
    {
        core.resetGameMenu();
        upgradeFromPower();
        updateInteractions();
        camera.updateObjects();
        updateEnemies();
        player.update();
        camera.followTarget(player, player.posX + player.width / 2, player.posY);
        checkStageProgress();
        updateCamera();
    }

    /**
     * Starts a fade by resetting the frame counter and setting screen state 10, with the mode
     * chosen by the caller; checkZoneTriggers passes 0 or 1.
     */
    public void setGameMode(int mode)
    {
        GameCanvas.frame = 0;
        GameCanvas.screenState = 10;
        GameCanvas.fadeMode = (byte)mode;
    }

    /**
     * The shake alternates on the parity of the remaining count: from 5 it goes to 4 (+2), 3 (-2),
     * 2 (+2), 1 (-2) and 0 (+2). The clamp follows, keeping scrollY between 0 and the map height
     * in pixels minus the view height; a map of 30 rows of 16 px with a 320 px view allows 0 to
     * 160.
     */
    public void updateCamera()
    {
        if(shakeTimer > 0)
        {
            shakeTimer--;
            TileMap.scrollY = shakeTimer % 2 != 0 ? (short)(TileMap.scrollY - 2) : (short)(TileMap.scrollY + 2);
        }
        TileMap.scrollY = (short)Math.max(TileMap.scrollY, 0);
        TileMap.scrollY = (short)Math.min(TileMap.scrollY, (camera.mapSize[1] * TileMap.tileHeight) - TileMap.viewHeight);
    }

    /**
     * Returns the index of the first row whose column 2 equals type and whose box (x and y in
     * columns 0 and 1, size set per type into hitWidth and hitHeight) meets the hero, or -1 for
     * null or no match. Types other than 8, 10, 7, 23 and 12 never match. Column 7 shifts the
     * hero's box down for types 8 and 7, and types 10 and 7 test only a 5 px tall strip of the
     * hero.
     */
    public int findHitIndex(int hitGroups[][], int type)
    {
        if(hitGroups == null)
            return -1;
        for(int index = 0; index < hitGroups.length; index++)
            if(type == hitGroups[index][2])
                switch(type)
                {
                case 8: // '\b'
                    hitWidth = 8;
                    hitHeight = 14;
                    if(GameSprites.overlaps(player.posX + (player.facingLeft ? player.offsetLeft : player.offsetRight), player.posY + hitGroups[index][7], player.width, player.height, hitGroups[index][0], hitGroups[index][1], hitWidth, hitHeight))
                        return index;
                    break;

                case 10: // '\n'
                    hitWidth = 72;
                    hitHeight = 16;
                    if(GameSprites.overlaps(player.posX + (player.facingLeft ? player.offsetLeft : player.offsetRight), player.posY, player.width - player.offsetRight - player.offsetLeft, 5, hitGroups[index][0], hitGroups[index][1], hitWidth, hitHeight))
                        return index;
                    break;

                case 7: // '\007'
                    hitWidth = 24;
                    hitHeight = 8;
                    if(GameSprites.overlaps(player.posX + (player.facingLeft ? player.offsetLeft : player.offsetRight), player.posY + hitGroups[index][7], player.width - player.offsetRight - player.offsetLeft, 5, hitGroups[index][0], hitGroups[index][1], hitWidth, hitHeight))
                        return index;
                    break;

                // Type 23 tests a box 6 px right of column 0. Types 23 and 12 both start a 5-frame
                // screen shake when they hit.
                case 23: // '\027'
                    hitWidth = 8;
                    hitHeight = 12;
                    if(GameSprites.overlaps(player.posX, player.posY, player.width, player.height, hitGroups[index][0] + 6, hitGroups[index][1], hitWidth, hitHeight))
                    {
                        shakeTimer = 5;
                        return index;
                    }
                    break;

                case 12: // '\f'
                    hitWidth = 8;
                    hitHeight = 12;
                    if(GameSprites.overlaps(player.posX, player.posY, player.width, player.height, hitGroups[index][0], hitGroups[index][1], hitWidth, hitHeight))
                    {
                        shakeTimer = 5;
                        return index;
                    }
                    break;
                }

        return -1;
    }

    /**
     * Damages the hero on contact with enemies in states 10, 9, 13 or 21, on hits from effects,
     * and on tile type 7 in stages 2 and 4. Every hit sets state 17 and a 20-frame blink and costs
     * one energy; because each test needs blinkTimer at 0, at most one hit lands per call. With
     * energy at 0 or below the method only sets state 7 directly, without calling setState.
     */
    private void checkEnemyCollisions()
    {
        if(enemies == null)
            return;
        if(player.energy > 0)
        {
            int numProjectiles = effects.size();
            for(int idx = 0; idx < enemies.length; idx++)
            {
                enemies[idx].setFrameBounds(enemies[idx].frame2);
                int playerCenter = player.renderX + player.width / 2;
                int enemyCenter = enemies[idx].posX + enemies[idx].width / 2;
                // Contact counts only when the hero is on the side the enemy faces, with 10 px of
                // slack. For a right-facing enemy with its centre at 100, any hero centre above 90
                // qualifies.
                if(enemies[idx].state == 10 || enemies[idx].state == 9 || enemies[idx].state == 13 || enemies[idx].state == 21)
                    if(player.state != 6 && player.state != 32 && player.state != 16 && player.state != 31 && player.state != 5 && player.state != 10 && Hero.blinkTimer == 0 && GameSprites.overlaps(player.renderX, player.renderY, player.width + (player.facingLeft ? (int)player.offsetLeft : -player.offsetLeft), player.height, enemies[idx].posX, enemies[idx].posY, enemies[idx].width, enemies[idx].height) && (!enemies[idx].facingLeft && playerCenter - enemyCenter > -10 || enemies[idx].facingLeft && enemyCenter - playerCenter > -10))
                    {
                        player.setState((byte)17);
                        Hero.blinkTimer = 20;
                        player.energy--;
                    }

            }

            // The effects vector is walked from the end so removeElementAt leaves the unvisited
            // lower indices unchanged. An effect's index names an enemy only where one exists, and
            // each effect is removed at most once.
            for(int arrowIdx = numProjectiles - 1; arrowIdx >= 0; arrowIdx--)
            {
                if(arrowIdx < enemies.length)
                    enemies[arrowIdx].setFrameBounds(enemies[arrowIdx].frame2);
                int playerCenter = player.renderX + player.width / 2;
                int enemyCenter = arrowIdx < enemies.length ? enemies[arrowIdx].posX + enemies[arrowIdx].width / 2 : 0;
                int arrow[] = (int[])effects.elementAt(arrowIdx);
                if(GameSprites.overlaps(player.renderX, player.renderY, player.width + (player.facingLeft ? (int)player.offsetLeft : -player.offsetLeft), player.height, arrow[0], arrow[1], arrow[5], arrow[6]) && Hero.blinkTimer == 0)
                {
                    effects.removeElementAt(arrowIdx);
                    player.setState((byte)17);
                    Hero.blinkTimer = 20;
                    player.energy--;
                } else
                if(arrowIdx < enemies.length && GameSprites.overlaps(player.renderX, player.renderY, player.width + (player.facingLeft ? (int)player.offsetLeft : -player.offsetLeft), player.height, enemies[arrowIdx].posX, enemies[arrowIdx].posY, enemies[arrowIdx].width, enemies[arrowIdx].height))
                    effects.removeElementAt(arrowIdx);
            }

            // The probe is half a width right of posX when facing left and half a width left of it
            // when facing right; with width 20 and posX 300 it samples x 310 or 290.
            int tileType = camera.tileIndexAt(player.facingLeft ? player.posX + player.width / 2 : player.posX - player.width / 2, player.posY);
            if(tileType == 7 && player.state != 19 && Hero.blinkTimer == 0 && (stage == 2 || stage == 4))
            {
                player.setState((byte)17);
                Hero.blinkTimer = 20;
                player.energy--;
            }
        } else
        {
            player.state = 7;
        }
    }

    /**
     * Resolves hero projectiles in player.objects against each enemy; each is an int[] with x and
     * y in columns 0 and 1 and width and height in columns 5 and 6. The objects are walked from
     * the end so a removal leaves the unvisited lower indices in place, and a removed projectile
     * cannot hit a later enemy in the same call.
     */
    private void checkPlayerAttacks()
    {
        if(enemies == null)
            return;
        for(int idx = 0; idx < enemies.length; idx++)
        {
            enemies[idx].setFrameBounds(enemies[idx].frame2);
            int playerCenter = player.renderX + player.width / 2;
            int enemyCenter = enemies[idx].posX + enemies[idx].width / 2;
            for(int r = player.objects.size() - 1; r >= 0; r--)
            {
                int projectile[] = (int[])player.objects.elementAt(r);
                // The enemy box keeps its width but moves by offsetLeft: right when the enemy
                // faces left, and left when it faces right.
                if(GameSprites.overlaps(projectile[0], projectile[1], projectile[5], projectile[6], enemies[idx].posX + (enemies[idx].facingLeft ? (int)enemies[idx].offsetLeft : -enemies[idx].offsetLeft), enemies[idx].posY, enemies[idx].width, enemies[idx].height))
                {
                    // States 7 and 17 take no regular hit. A second hit in state 17 turns it into
                    // state 7 instead.
                    if(enemies[idx].state != 7 && enemies[idx].state != 17)
                    {
                        player.objects.removeElementAt(r);
                        int enemyFlag = enemies[idx].flag;
                        // flag picks the reaction. 0: state 17 with a 16-frame countdown. 1: the
                        // same, plus a jump back to row column 6. 2: jump back and spawn two
                        // kind-1 sprites on either side. 3: spawn the same pair around the row's
                        // start x (column 0) without moving.
                        switch(enemyFlag)
                        {
                        case 0: // '\0'
                            enemies[idx].frame = 0;
                            enemies[idx].countdown = 16;
                            enemies[idx].state = 17;
                            break;

                        case 1: // '\001'
                            enemies[idx].frame = 0;
                            enemies[idx].posX = enemyData[idx][6];
                            enemies[idx].countdown = 16;
                            enemies[idx].state = 17;
                            break;

                        case 2: // '\002'
                            enemies[idx].frame = 0;
                            enemies[idx].posX = enemyData[idx][6];
                            enemies[idx].state = 11;
                            // The two kind-1 sprites mirror each other. With column 6 at 1000,
                            // width 20 and the enemy facing right, one starts mirrored at 1023 and
                            // drifts right by the right-offset table, and the other starts
                            // unmirrored at 1017 and drifts left.
                            addSprite(enemyData[idx][6] + (enemies[idx].facingLeft ? -3 : enemies[idx].width + 3), enemies[idx].posY - enemies[idx].height + 8, 1, enemies[idx].facingLeft ? 0 : 1);
                            addSprite(enemyData[idx][6] + (enemies[idx].facingLeft ? 3 : enemies[idx].width - 3), enemies[idx].posY - enemies[idx].height + 8, 1, enemies[idx].facingLeft ? 1 : 0);
                            break;

                        case 3: // '\003'
                            enemies[idx].frame = 0;
                            enemies[idx].state = 11;
                            addSprite(enemyData[idx][0] + (enemies[idx].facingLeft ? -3 : enemies[idx].width + 3), enemies[idx].posY - enemies[idx].height + 8, 1, enemies[idx].facingLeft ? 0 : 1);
                            addSprite(enemyData[idx][0] + (enemies[idx].facingLeft ? 3 : enemies[idx].width - 3), enemies[idx].posY - enemies[idx].height + 8, 1, enemies[idx].facingLeft ? 1 : 0);
                            break;
                        }
                    } else
                    if(enemies[idx].state == 17)
                    {
                        player.objects.removeElementAt(r);
                        enemies[idx].state = 7;
                    }
                }
            }

        }

    }

    /**
     * A stomp needs the hero in state 6, 32, 37 or 16, and a 10 px tall box at renderY (narrowed
     * by the side offsets) meeting a 10 px band starting at posY - height + 10 of the enemy. The
     * enemy must also be on the side the hero faces, with 10 px of slack. Enemies in state 7 or 13
     * cannot be stomped.
     */
    private void checkEnemyStomps()
    {
        if(enemies == null)
            return;
        for(int idx = 0; idx < enemies.length; idx++)
        {
            enemies[idx].setFrameBounds(enemies[idx].frame2);
            int playerCenter = player.renderX + player.width / 2;
            int enemyCenter = enemies[idx].posX + enemies[idx].width / 2;
            int playerHitX = player.renderX + (player.facingLeft ? player.offsetLeft : player.offsetRight);
            int playerHitW = player.width - player.offsetRight - player.offsetLeft;
            int playerHitY = player.renderY;
            int playerHitH = 10;
            if((player.state == 6 || player.state == 32 || player.state == 37 || player.state == 16) && enemies[idx].state != 7 && enemies[idx].state != 13 && GameSprites.overlaps(playerHitX, playerHitY, playerHitW, playerHitH, enemies[idx].posX, enemies[idx].posY - enemies[idx].height + 10, enemies[idx].width + (enemies[idx].facingLeft ? (int)enemies[idx].offsetLeft : -enemies[idx].offsetLeft), 10) && (!player.facingLeft && enemyCenter - playerCenter > -10 || player.facingLeft && playerCenter - enemyCenter > -10))
                switch(enemies[idx].flag)
                {
                case 0: // '\0'
                case 1: // '\001'
                case 2: // '\002'
                    enemies[idx].frame = 0;
                    enemies[idx].state = 7;
                    // Only a right-facing hero is moved, to 10 px past the enemy's x; a
                    // left-facing hero keeps its x. The hero then enters state 36, and a kind-0
                    // burst appears at the enemy's centre.
                    player.posX = player.facingLeft ? player.posX : enemies[idx].posX + 10;
                    player.setState((byte)36);
                    addSprite(enemies[idx].posX + enemies[idx].width / 2, enemies[idx].posY - enemies[idx].height / 2, 0, enemies[idx].facingLeft ? 1 : 0);
                    break;

                case 3: // '\003'
                    // A flag-3 enemy takes a stomp only when countdown is 0; the stomp sets it to
                    // 30, so the next stomp needs it back at 0. The stomp also raises stepSize by
                    // 1, lowers delayTicks by 2, and decrements column 5 of row 0 of enemyData
                    // rather than row idx.
                    if(enemies[idx].countdown == 0)
                    {
                        enemies[idx].frame = 0;
                        enemies[idx].countdown = 30;
                        enemyData[0][5]--;
                        enemies[idx].stepSize++;
                        enemies[idx].delayTicks -= 2;
                        enemies[idx].state = 17;
                        player.posX = player.facingLeft ? player.posX : enemies[idx].posX + 15;
                        player.setState((byte)36);
                        addSprite(enemies[idx].posX + enemies[idx].width / 2, enemies[idx].posY - enemies[idx].height / 2, 0, enemies[idx].facingLeft ? 1 : 0);
                    }
                    break;
                }
        }

    }

    /**
     * Stomps run before projectile hits and contact damage, so an enemy stomped this frame is
     * already in state 7 or 17, and neither state deals contact damage in checkEnemyCollisions.
     */
    public void updateInteractions()
    {
        checkEnemyStomps();
        checkPlayerAttacks();
        checkEnemyCollisions();
        checkZoneTriggers();
        checkPickups();
    }

    /**
     * Draws two two-digit numbers at the right of the HUD: val at viewWidth-57 and -47, and max at
     * -22 and -12. Each digit is an 8x13 cell of image 23 starting at x = digit*8; for val 47 the
     * cells start at 32 and 56. Values from 0 to 99 map to existing cells.
     */
    public void drawCounter(int baseX, int baseY, int val, int max)
    {
        byte numbers[][] = {
            new byte[] {
                0, 0, 8, 13
            }, new byte[] {
                8, 0, 8, 13
            }, new byte[] {
                16, 0, 8, 13
            }, new byte[] {
                24, 0, 8, 13
            }, new byte[] {
                32, 0, 8, 13
            }, new byte[] {
                40, 0, 8, 13
            }, new byte[] {
                48, 0, 8, 13
            }, new byte[] {
                56, 0, 8, 13
            }, new byte[] {
                64, 0, 8, 13
            }, new byte[] {
                72, 0, 8, 13
            }
        };
        byte numberPos[] = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9
        };
        byte valTens = (byte)(val / 10);
        byte valOnes = (byte)(val % 10);
        byte maxTens = (byte)(max / 10);
        byte maxOnes = (byte)(max % 10);
        GameSprites.addImageRegionFromBytes(23, (baseX + TileMap.viewWidth) - 57, baseY + 4, numbers[numberPos[valTens]], 20, (byte)0, 100);
        GameSprites.addImageRegionFromBytes(23, (baseX + TileMap.viewWidth) - 47, baseY + 4, numbers[numberPos[valOnes]], 20, (byte)0, 100);
        GameSprites.addImageRegionFromBytes(23, (baseX + TileMap.viewWidth) - 22, baseY + 4, numbers[numberPos[maxTens]], 20, (byte)0, 100);
        GameSprites.addImageRegionFromBytes(23, (baseX + TileMap.viewWidth) - 12, baseY + 4, numbers[numberPos[maxOnes]], 20, (byte)0, 100);
    }

    /**
     * Health is drawn in half units. Every 2 points make a full pip, placed 6 px apart from x+40,
     * and an odd remainder adds a half pip. For curHealth 5 and maxHealth 8 this gives full pips
     * at +40 and +46, a half pip at +52 (y+20), and four slot backgrounds from +40 to +58; current
     * pips pass 101 as the last argument where slots and the frame pass 100.
     */
    public final void drawHud(Graphics g, int baseX, int baseY, int curHealth, int maxHealth)
    {
        int hudScan[][] = new int[6][];
        hudScan[0] = (new int[] {
            0, 0, 95, 41
        });
        hudScan[1] = (new int[] {
            0, 41, 33, 10
        });
        hudScan[2] = (new int[] {
            40, 41, 5, 10
        });
        hudScan[3] = (new int[] {
            46, 41, 5, 10
        });
        hudScan[4] = (new int[] {
            40, 46, 5, 5
        });
        hudScan[5] = (new int[] {
            46, 46, 5, 5
        });
        GameSprites.addImageRegionFromInts(0, baseX, baseY, hudScan[0], 20, (byte)0, 100);
        GameSprites.addImageRegionFromInts(0, baseX, baseY + 41, hudScan[1], 20, (byte)0, 100);
        int hudXOff = 4;
        int curHP = curHealth / 2;
        int curHP2 = curHealth % 2;
        int maxHP = maxHealth / 2;
        int maxHP2 = maxHealth % 2;
        // Zeroing keeps negative health from drawing anything: with -3, curHealth % 2 is -1, which
        // would otherwise draw a half pip.
        if(curHealth <= 0)
        {
            curHP = 0;
            curHP2 = 0;
        }
        for(int idx = 0; idx < curHP; idx++)
            GameSprites.addImageRegionFromInts(0, baseX + hudXOff + 36 + (idx * 6), baseY + 15, hudScan[2], 20, (byte)0, 101);

        for(int idx = 0; idx < maxHP; idx++)
            GameSprites.addImageRegionFromInts(0, baseX + hudXOff + 36 + (idx * 6), baseY + 15, hudScan[3], 20, (byte)0, 100);

        if(curHP2 != 0)
            GameSprites.addImageRegionFromInts(0, baseX + hudXOff + 36 + (curHP * 6), baseY + 20, hudScan[4], 20, (byte)0, 101);
        if(maxHP2 != 0)
            GameSprites.addImageRegionFromInts(0, baseX + hudXOff + 36 + (maxHP * 6), baseY + 20, hudScan[5], 20, (byte)0, 100);
        // Icons 21 and 22 sit just left of the two digit pairs drawn by drawCounter.
        GameSprites.addImage(21, (baseX + TileMap.viewWidth) - 68, baseY + 5, 20, (byte)0, 100);
        GameSprites.addImage(22, (baseX + TileMap.viewWidth) - 35, baseY + 7, 20, (byte)0, 100);
    }

    /**
     * Each call turns at most 50 power into one point of maxEnergy (capped at 10) and a full
     * refill: power 53 becomes 3, and maxEnergy 6 becomes 7 with energy 7. Power of 100 or more
     * takes one call per 50. At the cap, the 50 still buys a refill.
     */
    public void upgradeFromPower()
    {
        if(power < 50)
        {
            return;
        } else
        {
            power -= 50;
            if(player.maxEnergy < 10)
                player.maxEnergy++;
            else
                player.maxEnergy = 10;
            player.energy = player.maxEnergy;
            return;
        }
    }

    /**
     * Spreads loading over 84 calls. Step 1 clears sprites, resets tickCount, makes a new effects
     * list and passes id lists to the image release calls; steps 24, 48 and 72 build enemies,
     * reset the hero and load the map, each followed by System.gc(). Step 84 returns true and
     * every other step returns false. Since only the constructor zeroes loadStep, calls past 84
     * keep returning false.
     */
    public boolean advanceLoad()
    {
        loadStep++;
        switch(loadStep)
        {
        default:
            break;

        case 1: // '\001'
            sprites.removeAllElements();
            GameCanvas.tickCount = 0;
            effects = null;
            effects = new Vector();
            GameSprites.releaseUnusedMapImages(new int[] {
                2
            });
            GameSprites.releaseUnusedImages(new int[] {
                0, 23, 14, 17, 21, 22, 31, 24, 20, 19, 
                18, 16, 15, 36, 37, 38, 1, 45, 46
            });
            break;

        case 24: // '\030'
            loadStage(stage);
            System.gc();
            break;

        case 48: // '0'
            player.reset(stage);
            System.gc();
            break;

        case 72: // 'H'
            camera.loadMap(stage);
            System.gc();
            break;

        case 84: // 'T'
            return true;
        }
        return false;
    }

    /**
     * Advances and draws each one-shot sprite once per call. Kinds 1 and 2 use image 14 over eight
     * steps, and kind 0 uses image 19 over three steps, the first with a zero-sized cell. Offsets
     * add into the stored x and y: a mirrored kind-1 sprite at (100, 50) goes to 103, then (104,
     * 53), then moves down 8 px per step, and is removed after its eighth step.
     */
    public static void drawSprites(Graphics g)
    {
        for(int idx = 0; idx < sprites.size(); idx++)
        {
            int flag = -1;
            byte posList[] = null;
            short frameList[][] = null;
            byte offsetYList[] = null;
            byte leftOffsetList[] = null;
            byte rightOffsetList[] = null;
            int spriteDat[] = (int[])sprites.elementAt(idx);
            switch(spriteDat[3])
            {
            case 2: // '\002'
                frameList = (new short[][] {
                    new short[] {
                        0, 0, 5, 5
                    }, new short[] {
                        5, 0, 4, 5
                    }
                });
                posList = (new byte[] {
                    0, 1, 1, 1, 1, 1, 1, 1
                });
                offsetYList = (new byte[] {
                    0, 0, 3, 8, 8, 8, 8, 8
                });
                leftOffsetList = (new byte[] {
                    0, -2, -1, 0, 0, 0, 0, 0
                });
                rightOffsetList = (new byte[] {
                    0, 3, 1, 0, 0, 0, 0, 0
                });
                flag = 14;
                break;

            case 1: // '\001'
                frameList = (new short[][] {
                    new short[] {
                        0, 0, 5, 5
                    }, new short[] {
                        5, 0, 4, 5
                    }
                });
                posList = (new byte[] {
                    0, 1, 1, 1, 1, 1, 1, 1
                });
                offsetYList = (new byte[] {
                    0, 0, 3, 8, 8, 8, 8, 8
                });
                leftOffsetList = (new byte[] {
                    0, -2, -1, 0, 0, 0, 0, 0
                });
                rightOffsetList = (new byte[] {
                    0, 3, 1, 0, 0, 0, 0, 0
                });
                flag = 14;
                break;

            case 0: // '\0'
                frameList = (new short[][] {
                    new short[4], new short[] {
                        0, 0, 11, 11
                    }, new short[] {
                        11, 0, 19, 19
                    }
                });
                posList = (new byte[] {
                    0, 1, 2
                });
                offsetYList = (new byte[] {
                    0, 0, 4
                });
                leftOffsetList = (new byte[] {
                    0, 0, -4
                });
                rightOffsetList = (new byte[] {
                    0, 0, -4
                });
                flag = 19;
                break;
            }
            // A negative x is clamped to 0 before this step's offset is added.
            if(spriteDat[0] <= 0)
                spriteDat[0] = 0;
            GameSprites.addImageRegionFromShorts(flag, spriteDat[0] += spriteDat[4] != 0 ? rightOffsetList[spriteDat[2]] : leftOffsetList[spriteDat[2]], spriteDat[1] += offsetYList[spriteDat[2]], frameList[posList[spriteDat[2]]], 36, spriteDat[4] != 0 ? (byte)1 : 0, 50);
            spriteDat[2]++;
            // The idx-- makes the element shifted into idx get processed in this same pass.
            if(spriteDat[2] >= posList.length)
            {
                sprites.removeElementAt(idx);
                idx--;
            }
        }

    }

    /**
     * The startIndex argument goes to slot 3 and chooses the animation kind in drawSprites. type
     * goes to slot 4, and any nonzero value mirrors the sprite and selects the right-offset table.
     * Every sprite starts at step 0.
     */
    public static void addSprite(int atX, int atY, int startIndex, int type)
    {
        sprites.addElement(new int[] {
            atX, atY, 0, startIndex, type
        });
    }

    /**
     * A true flipX is stored as -1 and false as 1. drawEffects mirrors only the value 1, and
     * updateEffects uses the same slot to choose which way type 15's speed changes.
     */
    public void addEffect(int startX, int startY, int type, boolean flipX, int speed, int width, int height, int startFrame, int startAnim)
    {
        effects.addElement(new int[] {
            startX, startY, type, flipX ? -1 : 1, speed, width, height, startFrame, startAnim
        });
    }

    /**
     * Effects are moved first, so each is drawn at its new position and ones removed this frame
     * are skipped; count is read after the move. Type 6 draws a fixed 19x5 cell of image 6. Type
     * 15 draws a cell from EnemyActor.flagTable chosen by animFrame, which cycles 0, 1, 2 across
     * every type-15 effect drawn.
     */
    public void drawEffects()
    {
        updateEffects();
        byte imgPos[][] = (byte[][])null;
        int count = effects.size();
        for(int idx = 0; idx < count; idx++)
        {
            int effDat[] = (int[])effects.elementAt(idx);
            switch(effDat[2])
            {
            case 6: // '\006'
                // animFrame also rises for type 6, but the type-15 branch reduces it modulo 3
                // before using it as an index, so the index stays in range 0 to 2.
                animFrame++;
                GameSprites.addImageRegion(6, effDat[0], effDat[1], 0, 48, 19, 5, 36, effDat[3] == 1 ? (byte)1 : 0, 29);
                break;

            case 15: // '\017'
                animFrame++;
                animFrame %= 3;
                GameSprites.addImageRegionFromBytes(15, effDat[0], effDat[1], EnemyActor.flagTable[animFrame], 36, effDat[3] == 1 ? (byte)1 : 0, 29);
                break;
            }
        }

    }

    /**
     * Walked from the end so removals leave unvisited indices in place. Type 6 moves at constant
     * speed, while type 15 changes speed by 1 per update (down when direction is 1, up otherwise):
     * with speed 3 and direction 1 it moves +3, +2, +1, 0, -1 and turns back. Type 15 is removed
     * when its counter reaches 23.
     */
    public void updateEffects()
    {
        for(int r = effects.size() - 1; r >= 0; r--)
        {
            int effDat[] = (int[])effects.elementAt(r);
            switch(effDat[2])
            {
            case 6: // '\006'
                effDat[0] += effDat[4];
                effDat[7]++;
                effDat[7] %= 2;
                break;

            case 15: // '\017'
                effDat[0] += effDat[4];
                effDat[8]++;
                if(effDat[3] == 1)
                    effDat[4]--;
                else
                    effDat[4]++;
                if(effDat[8] >= 23)
                {
                    effects.removeElementAt(r);
                    // continue skips the window and tile tests, which would otherwise call
                    // removeElementAt(r) again and drop an element that was already visited.
                    continue;
                }
                effDat[7]++;
                effDat[7] %= 2;
                break;
            }
            // The 240 matches the width passed to the TileMap constructor. An effect outside that
            // window from scrollX is dropped, and one inside a non-clear tile is replaced by a
            // kind-0 burst sprite.
            if(effDat[0] > TileMap.scrollX + 240 || effDat[0] < TileMap.scrollX)
                effects.removeElementAt(r);
            else if(!camera.isClearAt(effDat[0], effDat[1]))
            {
                addSprite(effDat[0], effDat[1], 0, 0);
                effects.removeElementAt(r);
            }
        }

    }

    /**
     * Map objects are rows of TileMap.objects with x, y, kind and state in columns 0 to 3; column
     * 4 is zeroed when an item is taken. Kinds missing from the size switch keep whatever hitWidth
     * and hitHeight the previous object or findHitIndex left. Two tests follow: a landing test and
     * a touch test.
     */
    public void checkPickups()
    {
        if(TileMap.objects == null)
            return;
        for(int idx = 0; idx < TileMap.objects.length; idx++)
        {
            int objX = TileMap.objects[idx][0];
            int objY = TileMap.objects[idx][1];
            byte interactType = (byte)TileMap.objects[idx][2];
            switch(interactType)
            {
            default:
                break;

            case 0: // '\0'
                hitWidth = 16;
                hitHeight = 23;
                break;

            case 3: // '\003'
                hitWidth = 23;
                hitHeight = 22;
                break;

            case 1: // '\001'
                hitWidth = 5;
                hitHeight = 5;
                break;

            case 2: // '\002'
                hitWidth = 9;
                hitHeight = 7;
                break;

            case 20: // '\024'
                hitWidth = 16;
                hitHeight = 16;
                break;

            case 22: // '\026'
                hitWidth = 16;
                hitHeight = 16;
                break;

            case 21: // '\025'
                hitWidth = 13;
                hitHeight = 11;
                break;

            case 18: // '\022'
            case 24: // '\030'
                hitWidth = 35;
                hitHeight = 24;
                break;
            }
            // Landing applies to kinds 0 and 3. In state 32, 6 or 16 and not blinking, a band of
            // the hero (from height/3, half its height tall) must meet the half of the object's
            // box above objY. An object in state 0 moves to state 1, the hero is placed on it and
            // enters state 36, and a burst appears; for kind 0 at (200, 300) the hero goes to
            // (208, 277) and the burst to (203, 282).
            if(GameSprites.overlaps(player.facingLeft ? player.posX + player.offsetLeft : player.posX + player.offsetRight, player.posY + player.height / 3, player.width - player.offsetLeft - player.offsetRight, player.height / 2, objX, objY - hitHeight / 2, hitWidth, hitHeight / 2) && (player.state == 32 || player.state == 6 || player.state == 16) && player.state != 7 && Hero.blinkTimer == 0)
                switch(interactType)
                {
                default:
                    break;

                case 0: // '\0'
                    switch(TileMap.objects[idx][3])
                    {
                    default:
                        break;

                    case 0: // '\0'
                        TileMap.objects[idx][3] = 1;
                        player.posX = objX + hitWidth / 2;
                        player.posY = objY - hitHeight;
                        addSprite((objX + hitWidth / 2) - 5, (objY - hitHeight) + 5, 0, 0);
                        player.setState((byte)36);
                        break;
                    }
                    break;

                case 3: // '\003'
                    switch(TileMap.objects[idx][3])
                    {
                    default:
                        break;

                    case 0: // '\0'
                        TileMap.objects[idx][3] = 1;
                        player.posX = objX + hitWidth / 2;
                        player.posY = objY - hitHeight;
                        addSprite((objX + hitWidth / 2) - 5, (objY - hitHeight) + 5, 0, 0);
                        player.setState((byte)36);
                        break;
                    }
                    break;
                }
            // The touch test uses the hero's full-height box, narrowed by its side offsets,
            // against the object's box starting at objY. A hero in state 7 or blinking takes
            // nothing.
            if(!GameSprites.overlaps(player.facingLeft ? player.posX + player.offsetLeft : player.posX + player.offsetRight, player.posY, player.width - player.offsetLeft - player.offsetRight, player.height, objX, objY, hitWidth, hitHeight) || player.state == 7 || Hero.blinkTimer != 0)
                continue;
            switch(interactType)
            {
            default:
                break;

            case 1: // '\001'
                switch(TileMap.objects[idx][3])
                {
                // A gem is taken only in state 3. It is then moved to (-50, -50) and set to state
                // 2.
                case 3: // '\003'
                    TileMap.objects[idx][4] = 0;
                    TileMap.objects[idx][0] = -50;
                    TileMap.objects[idx][1] = -50;
                    TileMap.objects[idx][3] = 2;
                    if(gems < 99)
                        gems++;
                    break;
                }
                break;

            case 2: // '\002'
                switch(TileMap.objects[idx][3])
                {
                case 0: // '\0'
                    TileMap.objects[idx][3] = 1;
                    TileMap.objects[idx][4] = 0;
                    power++;
                    break;
                }
                break;

            case 21: // '\025'
                switch(TileMap.objects[idx][3])
                {
                case 0: // '\0'
                    TileMap.objects[idx][3] = 1;
                    TileMap.objects[idx][4] = 0;
                    // Power rises by 10 with no cap here, and upgradeFromPower spends it on the
                    // next update. gems 85 becomes 95, while 90 or more becomes 99.
                    power += 10;
                    if(gems < 90)
                        gems += 10;
                    else
                        gems = 99;
                    break;
                }
                break;

            case 20: // '\024'
                switch(TileMap.objects[idx][3])
                {
                case 0: // '\0'
                    TileMap.objects[idx][3] = 1;
                    TileMap.objects[idx][4] = 0;
                    // Heals 2 but never past maxEnergy: energy 5 of 6 becomes 6.
                    if(player.maxEnergy - player.energy >= 2)
                        player.energy += 2;
                    else
                        player.energy = player.maxEnergy;
                    break;
                }
                break;

            case 22: // '\026'
                switch(TileMap.objects[idx][3])
                {
                case 0: // '\0'
                    TileMap.objects[idx][3] = 1;
                    TileMap.objects[idx][4] = 0;
                    // Raises maxEnergy by 1 up to 10 and refills; at 10 it only refills.
                    if(player.maxEnergy < 10)
                    {
                        player.maxEnergy++;
                        player.energy = player.maxEnergy;
                    } else
                    {
                        player.energy = player.maxEnergy;
                    }
                    break;
                }
                break;

            case 18: // '\022'
            case 24: // '\030'
                // Hazard kinds hurt unless the hero is in state 19, with a 16-frame blink instead
                // of the 20 used elsewhere. While the blink is nonzero, the pickup and damage
                // tests here do nothing.
                if(player.state != 19)
                {
                    player.setState((byte)17);
                    Hero.blinkTimer = 16;
                    player.energy--;
                }
                break;
            }
        }

    }

    /**
     * Only stage 0 has zones. Two 10x50 boxes at (180, 290) and (1251, 152) start fades with modes
     * 0 and 1, each once per instance.
     */
    public void checkZoneTriggers()
    {
        if(stage == 0)
        {
            if(GameSprites.overlaps(player.posX, player.posY, player.width, player.height, 180, 290, 10, 50) && zone0Pending)
            {
                zone0Pending = false;
                setGameMode(0);
            }
            if(GameSprites.overlaps(player.posX, player.posY, player.width, player.height, 1251, 152, 10, 50) && zone1Pending)
            {
                zone1Pending = false;
                setGameMode(1);
            }
        }
    }

}
