/*
 * Plays looping game music. The constructor creates, realizes and prefetches a Player for each
 * slot of the static players array from /mid/ resources. It must therefore run before the static
 * play, stop and close methods use those players. play stops every other player and starts the
 * requested one unless muted is nonzero.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * 游戏音乐播放类。
 * 
 */

public final class MusicPlayer {
    
    /**
     * 音乐文件名(及格式 为wav或mid)
     */
    public static String[ ] trackNames = new String[ ] {
        "Farewell2.mid", "attack1.mid", "attack2.wav"
    };
    
    /**
     * 相应音乐类型
     */
    public static String[ ] mimeTypes = new String[ ] { 
        "audio/midi", "audio/midi", "audio/x-wav" 
    };
    
    // 音乐播放器
    private static Player[ ] players = new Player[ trackNames.length - 2 ];
    
    // ****************************************

    public static int muted = 0;
    public static int currentTrack = 0;

    // ****************************************
    
    // 构造函数, 读取音乐文件, 创建Player实例, 设置为循环播放.
    public MusicPlayer( ) {
        
        InputStream stream;
        
        // players has trackNames.length - 2 entries, so only the first track name and MIME type
        // are used here. A failed createPlayer leaves that slot null, and later stop or close
        // calls on it throw NullPointerException.
        for( int i = 0; i < players.length; ++i )
        {
            stream = getClass().getResourceAsStream( "/mid/" + trackNames[ i ] );
            try
            {
                players[ i ] = Manager.createPlayer( stream, mimeTypes[ i ] );
                players[ i ].realize( );
                players[ i ].prefetch( );
                // A loop count of -1 repeats the track indefinitely. realize and prefetch run up
                // front, so start has less work left to do.
                players[ i ].setLoopCount( -1 );
            }
            catch( Exception e2 )
            {
                e2.printStackTrace( );
            }
            
        }
    }
    
    // 播放指定曲目, trackNum 范围: 0 ~ players.length - 1
    public static void play( int trackNum ) {
        
       // Any nonzero muted makes play do nothing, and errors while starting are ignored.
       if( muted == 0 ) {
            
            stopOthers( trackNum ); // 全部停, 单独放这个
          
            try {
                // Skipping start when the player is already STARTED keeps the current track
                // playing without a restart.
                if( players[ trackNum ].getState( ) != Player.STARTED )
                {
                    players[ trackNum ].start( );
                }
            } catch( MediaException e ) {
                
            } catch( Exception e ) {            
                
            }
            
        }
        
    }
   
    public static final void stopOthers( int trackNum ) {
        
        for( int i = 0; i < players.length; i++ ) {
            if( i != trackNum ) {
                try {
                    players[ i ].stop( );
                } catch( MediaException e ) {                   
                    
                }
            }
        }
        
    }
        
    public static final void stopAll( ) {
        for( int i = 0; i < players.length; i++ ) {
            try{
                players[ i ].stop( );
            }catch( MediaException e ) {                   
                
            }            
        }
    }
    
    public static final void closeAll( ) {            
       
        for( int i = 0; i < players.length; i++ ) {
            // A closed Player cannot be started again, so playing music after this needs a new
            // MusicPlayer instance to refill players.
            players[ i ].close( );            
        }
        
    }
    
}
