/*
 * Holds the game's images and a fixed pool of draw entries. Images load lazily by index from
 * /images/<name>.png into imageCache, and map tiles load by group into mapTileImages. Each add
 * method culls off-screen items with isVisible, writes one entry into the parallel arrays at
 * nextId, and calls advanceHistory, which records that slot and moves nextId on. drawEntry later
 * renders a slot by its kind: 0 round rect, 1 rect, 2 arc, 3 line, 4 text, 5 image region.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 游戏的精灵管理类，负责管理游戏中所使用的图片以及精灵部件列表。
 * 精灵分为两种，图片精灵与图形精灵。
 * 
 * 图片精灵：需要使用图片资源时。
 * 
 * 图形精灵：可直接通过代码生成的图形。如纯色。
 * 
 */

public final class GameSprites {

    /**
     * Positions in this array are the image ids used by getImage, addImage and the image-region
     * methods. drawImageRegion sends ids of 200 and above to map tiles instead.
     */
    public static final String[] imageNames = {
            "interface", "loading", "monternet", "role", "", //0, 1, 2, 3, 4
            "enemy_0", "enemy_1", "enemy_2", "backdrop1", "backdrop2", //5, 6, 7, 8, 9
            "backdrop3", "menuword", "logo", "", "apple",//10, 11, 12, 13, 14
            "blade", "jar", "jewel", "hitEffect", "hit",//15, 16, 17, 18, 19
            "halo", "bigapple", "bigjewel", "number", "box",//20, 21, 22, 23, 24
            "light", "switch1", "switch2", "", "",//25, 26, 27, 28, 29
            "pillar", "blink", "wall1", "wall2", "tree",//30, 31, 32, 33, 34
            "roleshadow", "redjewel", "heart", "chicken", "hand",//35, 36, 37, 38, 39
            "menuBG", "wordBG", "menutop", "boss", "loading1", "",//40, 41, 42, 43, 44, 45
            "paper",//46
    };
    
 // 完成加载的image实例

    /** 存储加载完毕的image */
    private static Image[] imageCache = new Image[ imageNames.length ];

    /** 与 imageCache 同大小的备用数组 */
    private static Image[] spareImages = new Image[ imageNames.length ];

    /** 地图图片，按组存放 */
    private static Image[][] mapTileImages = new Image[5][ ];

    /**
     * Number of draw-entry slots, and the length of every per-entry array below. nextId wraps to 0
     * when it reaches this value, so the oldest slot is overwritten.
     */
    public static final int CACHE_SIZE = 400;
    /**
     * Slot that the next add method writes.
     */
    public static int nextId = 0;

 // 依次加入的精灵编号
    public static int[] history = new int[ CACHE_SIZE ];
    /**
     * Next free position in history. advanceHistory increments it without wrapping, so it must be
     * back below CACHE_SIZE before the 401st stored entry, or the write throws
     * ArrayIndexOutOfBoundsException.
     */
    public static short historyHead = 0;

 // ********************************** 最多 400 个精灵  **************************************

    public static short[] srcX = new short[ CACHE_SIZE ];
    public static short[] srcY = new short[ CACHE_SIZE ];
    public static short[] srcWidth = new short[ CACHE_SIZE ];
    public static short[] srcHeight = new short[ CACHE_SIZE ];
    public static short[] posX = new short[ CACHE_SIZE ];
    public static short[] posY = new short[ CACHE_SIZE ];
    /**
     * For kind 3, width and height hold the line's end point instead of a size.
     */
    public static short[] width = new short[ CACHE_SIZE ];
    public static short[] height = new short[ CACHE_SIZE ];
    /**
     * For kind 0, these two hold the corner arc width and height passed to the round-rect calls.
     * For kind 2, they hold the start angle and the arc angle.
     */
    public static short[] arcStart = new short[ CACHE_SIZE ];
    public static short[] arcAngle = new short[ CACHE_SIZE ];
    public static short[] zOrder = new short[ CACHE_SIZE ];
    public static short[] imageIndex = new short[ CACHE_SIZE ];

    public static int[] anchor = new int[ CACHE_SIZE ];

    public static byte[] transform = new byte[ CACHE_SIZE ];
    public static boolean[] filled = new boolean[ CACHE_SIZE ];

    public static int[] color = new int[ CACHE_SIZE ];

    public static String[] texts = new String[ CACHE_SIZE ];

    /**
     * Selects how drawEntry renders the slot; the image methods always store 5.
     */
    public static byte[] kind = new byte[ CACHE_SIZE ];

    
 // ********************************** 最多 400 个精灵  **************************************

    public static Image getImage( int index ) {

        // A failed load caches null, so the next call tries to load again. Meanwhile callers such
        // as addImage get null and throw when they call getWidth.
        if( imageCache[ index ] == null ) {
            imageCache[ index ] = loadImage( imageNames[ index ] );
        }
        return imageCache[ index ];

    }

    /**
     * Loads the image through getImage if needed and returns the cached entry.
     */
    public static Image ensureImage( int index, int id ){
        getImage( index );
        return imageCache[ index ];
    }

    public static Image getMapImage( int id1, int id2 ) {
        // The id is split into group id1 / 200 and slot id1 % 200; for example, 403 reads group 2,
        // slot 3. If loadMapImages has not loaded that group, the null group throws.
        return mapTileImages[ id1 / 200 ][ id1 % 200 ];
    }

    public static Image[ ] loadMapImages( String[ ] names, int id ) {

        // The group is replaced by a fresh array sized to names, so the earlier tiles in that
        // group are dropped. A tile that fails to load stays null. The method returns null; tiles
        // are reached through getMapImage.
        mapTileImages[id] = null;
        mapTileImages[id] = new Image[ names.length ];

        for( int i = 0; i < names.length; i++ ) {
            try {
                mapTileImages[id][ i ] = Image.createImage( "/images/map/" + names[ i ] + ".png" );
            } catch( IOException e ) {
                e.printStackTrace( );
            }
        }

        return null;
    }
    
    public static Image loadImage( String imgName ) {
        try {
            return Image.createImage( "/images/" + imgName + ".png" );
        } catch( Exception e ) {
            // Prints the name and returns null for any failure, whether the resource is missing or
            // cannot be decoded.
            System.out.println( "imgName:" + imgName );
            e.printStackTrace( );
        }
        return null;
    }

    public static void releaseImage( int index ) {
        imageCache[ index ] = null;
    }

    /**
     * Nulls every cached image whose index is not listed in ids. Duplicates in ids are harmless,
     * and an empty ids releases every image. A released image reloads on the next getImage call.
     */
    public static void releaseUnusedImages( int[ ] ids ) {
        boolean b;

        for( int i = 0; i < imageCache.length; i++ ) {
            b = true;
            for( int j = 0; j < ids.length; j++ ) {
                if( ids[ j ] == i ) {
                    b = false;
                    break;
                }
            }
            if( b ) {
                releaseImage( i );
            }
        }
    }

    public static void releaseUnusedMapImages( int[ ] ids ) {
        boolean b;

        // Applies the same rule to the five map groups: each group number missing from ids is
        // dropped.
        for( int i = 0; i < mapTileImages.length; i++ ) {
            b = true;
            for( int j = 0; j < ids.length; j++ ) {
                if( ids[ j ] == i ) {
                    b = false;
                    break;
                }
            }
            if( b ) {
                mapTileImages[ i ] = null;
            }
        }
    }

    /**
     * Text entries skip the visibility check, so they always take a slot.
     */
    public static void addText(byte kind, String s, int x, int y, int anchor, int textColor, int zOrder) {

        GameSprites.texts[ nextId ] = s;
        GameSprites.kind[ nextId ] = kind;
        GameSprites.posX[ nextId ] = (short)x;
        GameSprites.posY[ nextId ] = (short)y;
        GameSprites.anchor[ nextId ] = anchor;
        GameSprites.color[ nextId ] = textColor;
        GameSprites.zOrder[ nextId ] = (short)zOrder;
        
        advanceHistory();
    }

    public static void addShape( byte kind, int x, int y, int w, int h,
            int startAngle, int arcAngle, boolean filled, int anchor, int color, int zOrder) {

        // A culled item takes no slot, so nextId and history stay unchanged.
        if( !isVisible( x, y, w, h, anchor ) )
            return;

        GameSprites.kind[ nextId ] = kind;
        GameSprites.posX[ nextId ] = (short)x;
        GameSprites.posY[ nextId ] = (short)y;
        GameSprites.width[ nextId ] = (short)w;
        GameSprites.height[ nextId ] = (short)h;
        GameSprites.arcStart[ nextId ] = (short)startAngle;
        GameSprites.arcAngle[ nextId ] = (short)arcAngle;
        GameSprites.filled[ nextId ] = filled;
        GameSprites.anchor[ nextId ] = anchor;
        GameSprites.color[ nextId ] = color;
        GameSprites.zOrder[ nextId ] = (short)zOrder;

        advanceHistory();

    }

    /**
     * 普通矩形
     */
    public static void addRect( byte kind, int x, int y, int w, int h,
            boolean isFilled, int anchor, int color, int zOrder ) {

        if( !isVisible( x, y, w, h, anchor ) )
            return;

        GameSprites.kind[ nextId ] = kind;
        GameSprites.posX[ nextId ] = (short)x;
        GameSprites.posY[ nextId ] = (short)y;
        GameSprites.width[ nextId ] = (short)w;
        GameSprites.height[ nextId ] = (short)h;
        GameSprites.anchor[ nextId ] = anchor;
        GameSprites.color[ nextId ] = color;
        GameSprites.filled[ nextId ] = isFilled;
        GameSprites.zOrder[ nextId ] = (short)zOrder;

        advanceHistory();
        
    }

    public static void addImage( int imageIdx, int x, int y,
            int anchor, byte rotation, int zOrder ) {

        // The image is loaded before culling, and the whole image becomes the source region.
        if( !isVisible( x, y, getImage( imageIdx ).getWidth( ), getImage( imageIdx ).getHeight( ), anchor ) )
            return;

        GameSprites.imageIndex[ nextId ] = (short)imageIdx;
        GameSprites.posX[ nextId ] = (short)x;
        GameSprites.posY[ nextId ] = (short)y;
        GameSprites.srcX[ nextId ] = (short)0;
        GameSprites.srcY[ nextId ] = (short)0;
        GameSprites.srcWidth[ nextId ] = (short)getImage( imageIdx ).getWidth( );
        GameSprites.srcHeight[ nextId ] = (short)getImage( imageIdx ).getHeight( );
        GameSprites.anchor[ nextId ] = anchor;
        GameSprites.transform[ nextId ] = rotation;
        GameSprites.zOrder[ nextId ] = (short)zOrder;

        // Kind 5 makes drawEntry go through drawImageRegion with the stored source rectangle.
        GameSprites.kind[ nextId ] = 5;

        advanceHistory();
    }

    public static void addImageRegion( int imageIdx, int x, int y,
            int srcX, int srcY, int srcWidth, int srcHeight, int anchor, byte rotation, int zOrder ) {

        if( !isVisible( x, y, srcWidth, srcHeight, anchor ) )
            return;

        GameSprites.imageIndex[ nextId ] = (short)imageIdx;
        GameSprites.posX[ nextId ] = (short)x;
        GameSprites.posY[ nextId ] = (short)y;
        GameSprites.srcX[ nextId ] = (short)srcX;
        GameSprites.srcY[ nextId ] = (short)srcY;
        GameSprites.srcWidth[ nextId ] = (short)srcWidth;
        GameSprites.srcHeight[ nextId ] = (short)srcHeight;
        GameSprites.anchor[ nextId ] = anchor;
        GameSprites.transform[ nextId ] = rotation;
        GameSprites.zOrder[ nextId ] = (short)zOrder;

        GameSprites.kind[ nextId ] = 5;

        advanceHistory();
    }

    public static void addImageRegionFromBytes( int imageIdx, int x, int y,
            byte[ ] srcRegion, int anchor, byte rotation, int zOrder ) {

        // Bytes are signed, so region values above 127 wrap to negative. A negative srcX or srcY,
        // or a size of zero or less, makes drawImageRegion draw nothing.
        if( !isVisible( x, y, srcRegion[ 2 ], srcRegion[ 3 ], anchor ) )
            return;

        GameSprites.imageIndex[ nextId ] = (short)imageIdx;
        GameSprites.posX[ nextId ] = (short)x;
        GameSprites.posY[ nextId ] = (short)y;
        GameSprites.srcX[ nextId ] = (short)srcRegion[ 0 ];
        GameSprites.srcY[ nextId ] = (short)srcRegion[ 1 ];
        GameSprites.srcWidth[ nextId ] = (short)srcRegion[ 2 ];
        GameSprites.srcHeight[ nextId ] = (short)srcRegion[ 3 ];
        GameSprites.anchor[ nextId ] = anchor;
        GameSprites.transform[ nextId ] = rotation;
        GameSprites.zOrder[ nextId ] = (short)zOrder;

        GameSprites.kind[ nextId ] = 5;

        advanceHistory();
    }

    public static void addImageRegionFromShorts( int imageIdx, int x, int y,
            short[ ] srcRegion, int anchor, byte rotation, int zOrder ) {

        if( !isVisible( x, y, srcRegion[ 2 ], srcRegion[ 3 ], anchor ) )
            return;

        GameSprites.imageIndex[ nextId ] = (short)imageIdx;
        GameSprites.posX[ nextId ] = (short)x;
        GameSprites.posY[ nextId ] = (short)y;
        GameSprites.srcX[ nextId ] = srcRegion[ 0 ];
        GameSprites.srcY[ nextId ] = srcRegion[ 1 ];
        GameSprites.srcWidth[ nextId ] = srcRegion[ 2 ];
        GameSprites.srcHeight[ nextId ] = srcRegion[ 3 ];
        GameSprites.anchor[ nextId ] = anchor;
        GameSprites.transform[ nextId ] = rotation;
        GameSprites.zOrder[ nextId ] = (short)zOrder;

        GameSprites.kind[ nextId ] = 5;

        advanceHistory();
    }

    public static void addImageRegionFromInts( int imageIdx, int x, int y,
            int[ ] srcRegion, int anchor, byte rotation, int zOrder ) {

        // Same as the byte form, but the int values are cast to short, so they must fit in 16
        // bits.
        if( !isVisible( x, y, srcRegion[ 2 ], srcRegion[ 3 ], anchor ) )
            return;

        GameSprites.imageIndex[ nextId ] = (short)imageIdx;
        GameSprites.posX[ nextId ] = (short)x;
        GameSprites.posY[ nextId ] = (short)y;
        GameSprites.srcX[ nextId ] = (short)srcRegion[ 0 ];
        GameSprites.srcY[ nextId ] = (short)srcRegion[ 1 ];
        GameSprites.srcWidth[ nextId ] = (short)srcRegion[ 2 ];
        GameSprites.srcHeight[ nextId ] = (short)srcRegion[ 3 ];
        GameSprites.anchor[ nextId ] = anchor;
        GameSprites.transform[ nextId ] = rotation;
        GameSprites.zOrder[ nextId ] = (short)zOrder;

        GameSprites.kind[ nextId ] = 5;

        advanceHistory();
    }


    public static void drawImageRegion( Graphics g, int imgIdx, int x, int y,
            int srcX, int srcY, int srcW, int srcH, int anchor, int rotation ) {

        Image img;
        
        // Indexes of 200 and above select a map tile group through getMapImage; lower ones use the
        // lazily loaded image cache.
        if( imgIdx >= 200 ){
            img = GameSprites.getMapImage( imgIdx, 0 );
        }else{
            img = GameSprites.getImage( imgIdx );
        }
        
        if( !isVisible( x, y, srcW, srcH, anchor ) )
            return;

        // Rotation codes 1 to 3 map to Sprite transforms. Any other value keeps 0, which is
        // Sprite.TRANS_NONE.
        int flip = 0;

        switch( rotation ) {
        case 1:
            flip = Sprite.TRANS_MIRROR;
            break;
        case 2:
            flip = Sprite.TRANS_MIRROR_ROT180;
            break;
        case 3:
            flip = Sprite.TRANS_ROT180;
            break;
        }

        // Invalid regions are skipped, and a region that runs past the image edge is trimmed,
        // because drawRegion throws for an out-of-bounds source. For example, srcX 30 with srcW 20
        // on a 40-pixel-wide image draws 10 columns.
        if( srcW <= 0 || srcH <= 0 || srcX < 0 || srcY < 0) {
            return;
        }
        
        if( srcX + srcW > img.getWidth() ){
            srcW = img.getWidth() - srcX;
        }
        if( srcY + srcH > img.getHeight() ){
            srcH = img.getHeight() - srcY;
        }
        g.drawRegion( img, srcX, srcY, srcW, srcH, flip, x, y, anchor );

    }
    
    public static final boolean isVisible( int x, int y, int w, int h, int anchor ) {

        // Only two anchors are tested; any other anchor counts as visible. For TOP|LEFT, the box
        // at (x, y) is kept if it overlaps the 240 by 320 view shifted by TileMap's scroll offset.
        // With scroll 0, x = -60 and w = 50 give -60 > -50, which is false, so the box is culled.
        // For BOTTOM|LEFT, y is the bottom edge and must lie between 0 and 320 + h after
        // scrolling.
        switch( anchor ) {
        case Graphics.TOP | Graphics.LEFT:
            if( ( x - TileMap.scrollX ) > -w
                    && ( x - TileMap.scrollX ) < 240
                    && ( y - TileMap.scrollY ) > -h
                    && ( y - TileMap.scrollY ) < 320 )
                return true;
            break;
        case Graphics.BOTTOM | Graphics.LEFT:
            if( ( x - TileMap.scrollX ) > -w
                    && ( x - TileMap.scrollX ) < 240
                    && ( y - TileMap.scrollY ) > 0
                    && ( y - TileMap.scrollY ) < 320 + h )
                return true;
            break;
        default:
            return true;
        }

        return false;

    }

    public static boolean overlaps( int x1, int y1, int w1, int h1,
            int x2, int y2, int w2, int h2 ) {

        // Both y values are taken as bottom edges and turned into top edges. Edges that only touch
        // still count as overlap: x1 0, w1 10 and x2 10 give 10 <= 10, which is true.
        y1 -= h1; y2 -= h2;

        return x1 <= x2 + w2 && x2 <= x1 + w1 && y1 <= y2 + h2 && y2 <= y1 + h1;
    }

    public static void drawText( Graphics g, String s, int x, int y, int anchor, int color ) {

        // White text is drawn once. Other colors are drawn twice, first clipped to the 20-pixel
        // band starting at y and then to the band starting at y + 8. The clip is then reset to the
        // 240 by 320 view at the scroll offset, so any earlier clip is lost.
        if( color == 0xffffff ) {
            g.setColor( color );
            g.drawString( s, x, y, anchor );
        } else {
            g.setColor( color );
            g.setClip( TileMap.scrollX, y, 240, 20 );
            g.drawString( s, x, y, anchor );
            g.setClip( TileMap.scrollX, y + 8, 240, 20 );
            g.drawString( s, x, y, anchor );
            g.setClip( TileMap.scrollX, TileMap.scrollY, 240, 320 );
        }
    }

    private static void advanceHistory( ) {
        // The slot is recorded before nextId moves on, so history lists slot ids in the order they
        // were added.
        history[ historyHead++ ] = nextId;

        if( ++nextId == CACHE_SIZE ) {
            nextId = 0;
        }
    }

    public static void drawEntry( Graphics g, int offset ) {
        switch( kind[ offset ] ) {
        case 0: {
            int finalY = posY[ offset ];

            // Any anchor other than TOP|LEFT makes posY the bottom edge, so height is subtracted
            // to get the top edge for the Graphics call.
            if( anchor[ offset ] != ( Graphics.TOP | Graphics.LEFT ) ) {
                finalY = posY[ offset ] - height[ offset ];
            }

            g.setColor( color[ offset ] );
            if( filled[ offset ] ) {
                g.fillRoundRect( posX[ offset ], finalY,
                        width[ offset ], height[ offset ], arcStart[ offset ], arcAngle[ offset ] );
            } else {
                g.drawRoundRect( posX[ offset ], finalY,
                        width[ offset ], height[ offset ], arcStart[ offset ], arcAngle[ offset ] );
            }
        }
            break;
        case 1: {
            int finalY = posY[ offset ];

            if( anchor[ offset ] != ( Graphics.TOP | Graphics.LEFT ) ) {
                finalY = posY[ offset ] - height[ offset ];
            }

            g.setColor( color[ offset ] );
            if( filled[ offset ] ) {
                g.fillRect( posX[ offset ], finalY, width[ offset ], height[ offset ] );
            } else {
                g.drawRect( posX[ offset ], finalY, width[ offset ], height[ offset ] );
            }
        }
            break;
        case 2:
            int finalY = posY[ offset ];

            if( anchor[ offset ] != ( Graphics.TOP | Graphics.LEFT ) ) {
                finalY = posY[ offset ] - height[ offset ];
            }
            g.setColor( color[ offset ] );
            if( filled[ offset ] ) {
                g.fillArc( posX[ offset ], finalY,
                        width[ offset ], height[ offset ], arcStart[ offset ], arcAngle[ offset ] );
            } else {
                g.drawArc( posX[ offset ], finalY,
                        width[ offset ], height[ offset ], arcStart[ offset ], arcAngle[ offset ] );
            }

            break;
        case 3:
            g.setColor( color[ offset ] );
            // Draws a line from (posX, posY) to (width, height), which here are end coordinates.
            g.drawLine( posX[ offset ], posY[ offset ], width[ offset ], height[ offset ] );
            break;
        case 4: // text
            drawText( g, texts[ offset ], posX[ offset ], posY[ offset ], anchor[ offset ], color[ offset ] );
            break;
        case 5:// image region

            // This path repeats the culling check and trims the source region against the image.
            drawImageRegion( g, imageIndex[ offset ], posX[ offset ], posY[ offset ],
                    srcX[ offset ], srcY[ offset ], srcWidth[ offset ], srcHeight[ offset ],
                    anchor[ offset ], transform[ offset ] );

            break;
        }
    }

    // A static method to read a bit, x is the source number, offset is the bit
    // position to read
    public static boolean testBit( short x, byte offset ) {
        // Shifts the wanted bit down to position 0 and masks it. For x = 5 (binary 101), offset 2
        // gives true and offset 1 gives false.
        if( ( ( x >> offset ) & 0x01 ) == 1 ) {
            return true;
        } else {
            return false;
        }
    }
}
