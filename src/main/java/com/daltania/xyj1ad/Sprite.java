/*
 * Plays frame animations for one on-screen object from shared Action tables in World.actions,
 * loading each table once per sprite id from a resource file. read parses that file, registers
 * each new image file and its blocks with World.tileImage2, and fills the Action's frame, hit-box
 * and action arrays; a later sprite with the same id reuses that Action by index. Callers step the
 * animation with nextFrame, which switches to the next queued sub-action when a non-repeating
 * action ends, and draw with render. The hit-box getters read the frame currently selected by
 * actionNo and frameIndex.
 */
package com.daltania.xyj1ad;

import com.daltania.util.Util;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
  public int id; //精灵类索引
  /**
   * Added to the draw position of every tile in render.
   */
  int offsetX, offsetY;
  /**
   * Index of this sprite's shared Action in World.actions, set by read; every getter and render
   * dereference through it, so read must succeed before they are called.
   */
  int actionIndex; //Action类索引
  int actionNo;  //动作次序号
  /**
   * frameIndex counts frame pairs in the current action (element 2*frameIndex is a frame id);
   * frameTime counts nextFrame calls spent on that frame.
   */
  int frameIndex = 0; //动作帧数索引
  int frameTime = 0;  //动作时间
  /**
   * Queue of follow-up action numbers, two ints per entry with only the even slot used; empty when
   * nothing is queued.
   */
  int[] subActions = new int[0];
  boolean repeats = false; //重复该精灵的动作
  boolean reverse = false;
  /**
   * Set by nextFrame and cleared when a non-repeating action ends with an empty queue.
   */
  boolean playing = false;

  /**
   * 添加子动画，当前动作播放完成后自动播放该动作
   * @param same 子动作索引
   */
  public void addSubAnimation(int same)
  {
    if(subActions.length == 0)
    {
       subActions = new int[2];
       subActions[0]=same;
    }
    else if(subActions[subActions.length - 2] != same)
    {
       // Appends only when the last queued action differs: queue {3,0} plus 5 becomes {3,0,5,0},
       // while adding 5 again leaves it unchanged. Growth copies into an array two longer.
       int[] data = new int[subActions.length];
       System.arraycopy(subActions,0,data,0,subActions.length);
       subActions = new int[data.length + 2];
       System.arraycopy(data,0,subActions,0,data.length);
       subActions[subActions.length - 2 + 0] = same;
    }
  }

  /**
   * 改变精灵动作
   * @param actionNO 动作编号
   */
  public void changeAction(int actionNO)
  {
    // Numbers at or past the Action's action count are ignored and the current action keeps
    // running; an accepted change restarts at frame 0 with a fresh clock.
    if(actionNO < World.actions[actionIndex].action.length)
    {
      actionNo = actionNO;
      frameIndex=0;
      frameTime=0;
    }
  }
  /**
   * 清空子动画并停止播放
   */
  public void clearSubAnimation()
  {
     // Also stops playback, so getIsPlaying reports false until nextFrame runs again.
     subActions = new int[0];
     playing=false;
     frameIndex=0;
     frameTime=0;
  }
  /**
   * 复制该精灵的状态
   * @return Sprite 新的精灵
   */
  public Sprite copy()
  {
     // The copy shares the Action by index but starts with an empty sub-animation queue, since
     // subActions is not carried over.
     Sprite s=new Sprite();
     s.id=this.id;
     s.offsetX=this.offsetX;
     s.offsetY=this.offsetY;
     s.actionIndex=this.actionIndex;
     s.actionNo=this.actionNo;
     s.frameIndex=this.frameIndex;
     s.frameTime=this.frameTime;
     s.repeats=this.repeats;
     s.reverse=this.reverse;
     s.playing=this.playing;
     return s;
  }
  /**
   * 返回当前动作的名字
   * @return byte 动作名
   */
  public byte getAction()
  {
     // actionName holds one byte per action, read from the sprite file alongside its frames.
     return World.actions[actionIndex].actionName[actionNo];
  }

  /**
   * 返回当前帧的攻击位置与大小
   * @return short[4] x、y、w、h
   */
  public short[] getAttack()
  {
    // Element 2*frameIndex of the current action is a frame id into the Action's per-frame tables;
    // the odd element after it is that frame's duration.
    return getAttack(World.actions[actionIndex].action[actionNo][frameIndex * 2]);
  }
  /**
   * 返回指定帧的攻击位置与大小
   * @param frame 帧索引
   * @return short[4] x、y、w、h
   */
  public short[] getAttack(int frame)
  {
    // Boxes are {x, y, width, height}; a frame without an attack box holds the -20000 placeholder
    // written by setAttack.
    return World.actions[actionIndex].attack[frame];
  }
  /**
   * 返回当前帧的受击位置与大小
   * @return short[4] x、y、w、h
   */
  public short[] getBeAttack()
  {
     return getBeAttack(World.actions[actionIndex].action[actionNo][frameIndex * 2]);
  }
  /**
   * 返回指定帧的受击位置与大小
   * @param frame 帧索引
   * @return short[4] x、y、w、h
   */
  public short[] getBeAttack(int frame)
  {
     return World.actions[actionIndex].beAttack[frame];
  }
  /**
   * 返回当前帧的碰撞位置与大小
   * @return short[4] x、y、w、h
   */
  public short[] getCollide()
  {
    return getCollide(World.actions[actionIndex].action[actionNo][frameIndex * 2]);
  }
  /**
   * 返回指定帧的碰撞位置与大小
   * @param frame 帧索引
   * @return short[4] x、y、w、h
   */
  public short[] getCollide(int frame)
  {
    // Collision boxes are stored as read, with no placeholder for absent boxes.
    return World.actions[actionIndex].collide[frame];
  }
  /**
   * 判断该精灵是否在播放动画
   * @return boolean 是否正在播放动画
   */
  public boolean getIsPlaying()
  {
    return this.playing;
  }
  /**
   * 切换到下一帧动画
   * @return boolean 是否仍在播放
   */
  public boolean nextFrame()
  {
    playing = true;

    // step is the current action's frame count; taking frameIndex modulo it keeps the index valid
    // after actionNo changed to a shorter action.
    int step = World.actions[actionIndex].action[actionNo].length / 2;
    frameIndex %= step;
    // A frame stays until frameTime reaches its duration, so a duration of 2 takes three calls: 0
    // to 1, 1 to 2, then the advance.
    if (frameTime < World.actions[actionIndex].action[actionNo][frameIndex * 2 + 1])
    {
       frameTime++;
    }
    else
    {
       frameIndex++;
       frameTime=0;
       // Repeating actions wrap to frame 0 and never end; non-repeating ones end once the index
       // runs past the last frame.
       if (repeats) frameIndex %= step;
       else if (frameIndex >= step)
       {
           if (subActions.length > 0)
           {
              // Takes the head of the queue as the new action and drops its two-int entry; playing
              // stays true so the next action plays on without a gap.
              actionNo=subActions[0];
              int[] rest=new int[subActions.length - 2];
              System.arraycopy(subActions,2,rest,0,rest.length);
              subActions=new int[rest.length];
              System.arraycopy(rest,0,subActions,0,rest.length);
           }
           else
           {
               playing = false;
           }
           frameIndex=0;
       }
    }

    return playing;
  }
  /**
   * 读取指定编号的精灵数据
   * @param spriteName 精灵编号
   * @param spriteType 未使用
   * @param isActor 是否为角色
   * @param loadImage 是否需要立即加载图片
   * @return boolean true-读取成功，false-读取错误
   */
  public boolean read(int spriteName, String spriteType, boolean isActor, boolean loadImage)
  {
    DataInputStream in = null;
    try
    {
      // The first Action already loaded for this sprite id is reused and no file is read.
      for(int l = 0; l < Action.index; l++)
        if(World.actions[l] != null && World.actions[l].spriteID == spriteName)
        {
           actionIndex = l;
           // When the match is the actor's own Action, the pending actor paths are dropped, so
           // nullActorImage will not free images this sprite draws with.
           if (actionIndex == World.actor.sprite.actionIndex) World.tileImage2.pendingPaths = null;
           return true;
        }

      World.actions[Action.index] = new Action(spriteName);
      actionIndex = Action.index - 1;

      in = new DataInputStream(Util.getResource(World.text[145]+Util.transFileName(spriteName)+World.text[150]));
      // File layout read below: image file count, file names, per-file block tables, frame table,
      // then action table.
      byte byteNumber = in.readByte();
      //文件路径名
      Vector pathFiles = new Vector();
      int[] newPath = new int[byteNumber];
      String[] imgFiles = new String[byteNumber];
      String pathName;

      //查找是否已加载该文件，若已加载，就不再从打包文件读取
      for(int l = 0; l < byteNumber; l++)
      {
         pathName = in.readUTF();
         // imgFiles keeps every name in file order, because frame records refer to files by this
         // position.
         imgFiles[l] = pathName;

         int fileIndex = World.tileImage2.searchFile(pathName);
         if(!isActor)
         {
            // Paths a non-actor sprite also needs are taken off the pending actor list, so
            // releasing actor images later keeps them.
            int searchIndex = Util.searchString(World.tileImage2.pendingPaths, pathName);
            if (searchIndex >= 0) World.tileImage2.pendingPaths[searchIndex] = null;
         }
         // Only names not yet in tileImage2 are flagged in newPath and collected for loading and
         // registration.
         if(fileIndex < 0) //尚未加载，需要从打包文件读取
         {
            pathFiles.addElement(pathName);
            newPath[l] = 1;
         }
      }

      String[] resultStr = new String[pathFiles.size()];

      for(int l = 0; l < pathFiles.size(); l++) resultStr[l] = (String)pathFiles.elementAt(l);

      // An actor's newly loaded files replace the pending list that nullActorImage later releases.
      if (isActor)
        World.tileImage2.pendingPaths=resultStr;

      Image[] subImgs = new Image[resultStr.length];
      if(loadImage)
      {
        // The code pairs bin[l] with resultStr[l], so subImgs follows the same order as resultStr.
        byte bin[][] = Util.loadData("/Bin/sprimage.pak",resultStr);

        for(int l = 0; l < resultStr.length; l++)
          subImgs[l] = Image.createImage(bin[l],0,bin[l].length);
        for(int l = 0; l < resultStr.length; l++) bin[l] = null;
      }

      short[][][] customMultImg = new short[byteNumber][][];
      // searchIndex walks resultStr in step with the newPath flags, since both keep file order:
      // flags {0,1,1} map file 1 to resultStr[0] and file 2 to resultStr[1].
      int searchIndex = 0;
      for(int l = 0; l < byteNumber; l++)
      {
         short blockCount = in.readShort();
         // Each block record is five shorts; the first is not passed on, the rest are x, y, width
         // and height. Order matters: addFilePath, then addImage, then addImageData, because
         // TileImage writes to the slot just opened.
         if(newPath[l] == 1) //需要新加入的图片文件
         {
           World.tileImage2.addFilePath(resultStr[searchIndex],blockCount);
           World.tileImage2.addImage(!loadImage? null: subImgs[searchIndex]);
           customMultImg[l] = new short[blockCount][5];
           for(int j = 0; j < blockCount; j++)  //图块数
           {
              customMultImg[l][j][0] = in.readShort();
              customMultImg[l][j][1] = in.readShort();
              customMultImg[l][j][2] = in.readShort();
              customMultImg[l][j][3] = in.readShort();
              customMultImg[l][j][4] = in.readShort();
              World.tileImage2.addImageData(customMultImg[l][j][1],customMultImg[l][j][2],customMultImg[l][j][3],customMultImg[l][j][4]);
           }
           searchIndex++; //指向resultStr中的下一个新文件
         }
         else
         {
            // Already registered files keep their existing blocks, so their records are skipped:
            // five two-byte shorts per block.
            in.skipBytes(blockCount * 2 * 5);
         }
      }

      System.gc();

      short frameNum = in.readShort();
      World.actions[actionIndex].frame = new short[frameNum][];
      World.actions[actionIndex].collide = new short[frameNum][4];
      World.actions[actionIndex].attack = new short[frameNum][4];
      World.actions[actionIndex].beAttack = new short[frameNum][4];
      for(int l = 0; l < frameNum; l++)  //帧
      {
       byte mult_sprNum = in.readByte();
       World.actions[actionIndex].frame[l] = new short[mult_sprNum * 5];

       // Per frame the three boxes come in the order attack, be-attacked, collide, four shorts
       // each.
       setAttack(l,in.readShort(),in.readShort(),in.readShort(),in.readShort());
       setBeAttack(l,in.readShort(),in.readShort(),in.readShort(),in.readShort());
       setCollide(l,in.readShort(),in.readShort(),in.readShort(),in.readShort());

       for(int j = 0; j < mult_sprNum; j++) //该帧的图块
       {
          // fileNo indexes imgFiles; the slot is looked up after registration, so each tile stores
          // where its file now lives in tileImage2.
          byte fileNo=in.readByte();
          pathName=imgFiles[fileNo];

          int fileIndex = World.tileImage2.searchFile(pathName);

          short frameTile=in.readShort();

          // The tile number precedes x and y in the file but is stored last; each tile becomes
          // {slot, x, y, mode, tile}, the layout render reads.
          World.actions[actionIndex].frame[l][j * 5 + 0] = (short)fileIndex;
          World.actions[actionIndex].frame[l][j * 5 + 1] = in.readShort();
          World.actions[actionIndex].frame[l][j * 5 + 2] = in.readShort();
          World.actions[actionIndex].frame[l][j * 5 + 3] = in.readByte();
          World.actions[actionIndex].frame[l][j * 5 + 4] = frameTile;
       }
      }

      // Per action: a frame count byte, a name byte, then for each frame a short frame id and a
      // byte duration.
      byte actionNum = in.readByte();
      World.actions[actionIndex].action = new short[actionNum][];
      World.actions[actionIndex].actionName = new byte[actionNum];
      for(int l = 0; l < actionNum; l++)
      {
        byte frameNUM = in.readByte();
        World.actions[actionIndex].actionName[l] = in.readByte();
        World.actions[actionIndex].action[l] = new short[frameNUM * 2];

        for(int j = 0; j < frameNUM; j++)
        {
           World.actions[actionIndex].action[l][j * 2 + 0] = in.readShort();
           World.actions[actionIndex].action[l][j * 2 + 1] = in.readByte();
        }
      }

      in.close();
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
      // A file that failed part way leaves no half-built Action for a later read of this id.
      if(in != null)
      {
        World.actions[actionIndex] = null;
        try { in.close(); } catch(Exception e) {}
      }
      return false;
    }

    return true;
  }

  /**
   * 渲染精灵的当前帧
   * @param graphics 画笔
   * @param x 绘制的x坐标
   * @param y 绘制的y坐标
   * @param dy 附加到y坐标上的偏移
   * @param id 未使用
   * @param falling 未使用
   */
  public void render(Graphics graphics,int x,int y,int dy,int id,boolean falling)
  {
    // Tiles are drawn from the last five-value group to the first, so the frame's first tile lands
    // on top.
    short frameId = World.actions[actionIndex].action[actionNo][frameIndex * 2];

    int k = World.actions[actionIndex].frame[frameId].length;
    while(true)
    {
      if(k <= 0) break;
      // Position adds the sprite offset and the tile's own x and y; dy shifts only the vertical
      // position.
      World.tileImage2.render(graphics,
                                 World.actions[actionIndex].frame[frameId][k - 5 + 0],
                                 World.actions[actionIndex].frame[frameId][k - 1],
                                 x + offsetX + World.actions[actionIndex].frame[frameId][k - 4 + 0],
                                 y + dy + offsetY + World.actions[actionIndex].frame[frameId][k - 3 + 0],
                                 World.actions[actionIndex].frame[frameId][k - 2 + 0]);
      k -= 5;
    }
  }
  /**
   * 设置攻击区域
   * @param frame 帧索引
   * @param x 左上角x坐标
   * @param y 左上角y坐标
   * @param width 宽度
   * @param height 高度
   */
  public void setAttack(int frame,short x,short y,short width,short height)
  {
    if(width == 1 && height==1) //宽高均为1表示该帧无攻击区域
    {
      // The box is parked at -20000,-20000 with size 1 rather than zeroed.
      World.actions[actionIndex].attack[frame][0] = -20000;
      World.actions[actionIndex].attack[frame][1] = -20000;
      World.actions[actionIndex].attack[frame][2] = 1;
      World.actions[actionIndex].attack[frame][3] = 1;
    }
    else
    {
      World.actions[actionIndex].attack[frame][0] = x;
      World.actions[actionIndex].attack[frame][1] = y;
      World.actions[actionIndex].attack[frame][2] = width;
      World.actions[actionIndex].attack[frame][3] = height;
     }
  }
  /**
   * 设置受击区域
   * @param frame 帧索引
   * @param x 左上角x坐标
   * @param y 左上角y坐标
   * @param width 宽度
   * @param height 高度
   */
  public void setBeAttack(int frame,short x,short y,short width,short height)
  {
    // Same 1-by-1 convention as setAttack: such a box is moved to -20000,-20000.
    if(width == 1 && height==1) 
    {
      World.actions[actionIndex].beAttack[frame][0] = -20000;
      World.actions[actionIndex].beAttack[frame][1] = -20000;
      World.actions[actionIndex].beAttack[frame][2] = 1;
      World.actions[actionIndex].beAttack[frame][3] = 1;
    }
    else
    {
      World.actions[actionIndex].beAttack[frame][0] = x;
      World.actions[actionIndex].beAttack[frame][1] = y;
      World.actions[actionIndex].beAttack[frame][2] = width;
      World.actions[actionIndex].beAttack[frame][3] = height;

    }
  }
  /**
   * 设置碰撞区域
   * @param frame 帧索引
   * @param x 左上角x坐标
   * @param y 左上角y坐标
   * @param width 宽度
   * @param height 高度
   */
  public void setCollide(int frame,short x,short y,short width,short height)
  {
    // Unlike the other two boxes, collision boxes are kept verbatim, including 1-by-1 ones.
    World.actions[actionIndex].collide[frame][0] = x;
    World.actions[actionIndex].collide[frame][1] = y;
    World.actions[actionIndex].collide[frame][2] = width;
    World.actions[actionIndex].collide[frame][3] = height;
  }


  /**
   * 设置是否循环播放
   * @param repeats true-循环播放
   */
  public void setRepeats(boolean repeats)
  {
     // nextFrame reads this at each frame advance, so a change mid-action takes effect at the next
     // frame boundary.
     this.repeats = repeats;
  }
}
