/*
 * Abstract holder of one on-screen object's state, kept as public fields with no methods, so
 * subclasses and other code read and write the fields directly; posY is the foot position.
 */
package unnamed;

/**
 * 显示精灵的基本数据。
 */

public abstract class SpriteSlot {

    public byte   state;      // 当前状态
    public int   posX;    // 横坐标
    public int   posY;     // 纵坐标（脚底）
    public int   width;
    public int height;
    public byte offsetLeft;
    public byte offsetRight;
    public short energy;
    public short maxEnergy;
    public short speed;      // 移动速度。
    public boolean facingLeft;  // 是否朝左
    public byte status;      // 状态
    public int frame;       // 记录当前帧
    public byte[ ] path;
    public short offsetX;    // 偏移量
    public short offsetY;    // 偏移量  
    public byte flag;        // 各种标识

 
}
