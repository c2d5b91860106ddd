package unnamed;

/**
 * 显示精灵的基本数据。
 */

public abstract class SpriteSlot {

    public byte   type;       // 精灵类型
    public int   imageId;    // 精灵对应的图片下标。
    public int   anchor;     // 精灵的显示方式
    public int   delay;
    public int duration;
    public byte color;
    public byte layer;
    public short originX;
    public short originY;
    public short speed;      // 移动速度。
    public boolean visible;  // 是否可见
    public byte state;       // 状态
    public int frame;       // 记录当前帧
    public byte[ ] path;
    public short offsetX;    // 偏移量
    public short offsetY;    // 偏移量  
    public byte flag;        // 各种标识

 
}
