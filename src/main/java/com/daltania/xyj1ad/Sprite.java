package com.daltania.xyj1ad;

import com.daltania.util.Util;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite instance holds only playback state. Frame, hitbox and action tables live in
 * World.actions[actionIndex], so several sprites can share one loaded Action.
 */
public class Sprite
{
  public int id; //精灵类索引
  int offsetX, offsetY;
  int actionIndex; //Action类索引
  int actionNo;  //动作次序号
  int frameIndex = 0; //动作帧数索引
  int frameTime = 0;  //动作时间
  /**
   * The queue is stored in pairs. Slot 0 of each pair holds the queued action number and slot 1
   * stays 0. An empty array means nothing is queued.
   */
  int[] subActions = new int[0];
  boolean repeats = false; //重复该精灵的动作
  boolean reverse = false;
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
       // The array grows by one pair per call, so queuing n actions costs O(n^2) copying in total.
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
    // An out-of-range action number is ignored silently. The current action, frame and timer are
    // then kept unchanged.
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
     return World.actions[actionIndex].actionName[actionNo];
  }

  /**
   * 返回当前帧的攻击位置与大小
   * @return short[4] x、y、w、h
   */
  public short[] getAttack()
  {
    // action[actionNo] stores (frame id, duration) pairs, so frameIndex*2 yields the frame id that
    // indexes attack/beAttack/collide.
    return getAttack(World.actions[actionIndex].action[actionNo][frameIndex * 2]);
  }
  /**
   * 返回指定帧的攻击位置与大小
   * @param first 帧索引
   * @return short[4] x、y、w、h
   */
  public short[] getAttack(int first)
  {
    return World.actions[actionIndex].attack[first];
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
   * @param first_in 帧索引
   * @return short[4] x、y、w、h
   */
  public short[] getBeAttack(int first_in)
  {
     return World.actions[actionIndex].beAttack[first_in];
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
   * @param first 帧索引
   * @return short[4] x、y、w、h
   */
  public short[] getCollide(int first)
  {
    return World.actions[actionIndex].collide[first];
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

    // step is the frame count of the current action, e.g. action length 8 gives 4 frames.
    int step = World.actions[actionIndex].action[actionNo].length / 2;
    // This wraps frameIndex back into range in case the action changed to a shorter one without
    // resetting the index.
    frameIndex %= step;
    // A frame is held until frameTime exceeds its stored duration, so a duration d shows the frame
    // for d+1 calls.
    if (frameTime < World.actions[actionIndex].action[actionNo][frameIndex * 2 + 1])
    {
       frameTime++;
    }
    else
    {
       frameIndex++;
       frameTime=0;
       if (repeats) frameIndex %= step;
       else if (frameIndex >= step)
       {
           // On a non-repeating finish the next queued action is popped from the front, one pair
           // at a time. Playback stops only when the queue is empty.
           if (subActions.length > 0)
           {
              actionNo=subActions[0];
              int[] _temp=new int[subActions.length - 2];
              System.arraycopy(subActions,2,_temp,0,_temp.length);
              subActions=new int[_temp.length];
              System.arraycopy(_temp,0,subActions,0,_temp.length);
           }
           else
           {
               playing = false;
           }
           frameIndex=0;
       }
    }

    // The return is false only on the call that ends a non-repeating action with no queue. The
    // next call sets playing true again.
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
      // If an Action already exists for this sprite id, it is reused without reading the file.
      // When it is the actor's own Action, the pending actor release list is dropped so its images
      // stay loaded.
      for(int l = 0; l < Action.index; l++)
        if(World.actions[l] != null && World.actions[l].spriteID == spriteName)
        {
           actionIndex = l;
           if (actionIndex == World.actor.sprite.actionIndex) World.tileImage2.pendingPaths = null;
           return true;
        }

      // This relies on the Action constructor advancing Action.index, since the new slot is read
      // back as Action.index - 1.
      World.actions[Action.index] = new Action(spriteName);
      actionIndex = Action.index - 1;

      in = new DataInputStream(Util.getResource(World.text[145]+Util.transFileName(spriteName)+World.text[150]));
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
         imgFiles[l] = pathName;

         int fileIndex = World.tileImage2.searchFile(pathName);
         // For non-actor sprites, any image also listed as an actor image pending release is
         // unlisted, so the shared image is not freed later.
         if(!isActor)
         {
            int searchIndex = Util.searchString(World.tileImage2.pendingPaths, pathName);
            if (searchIndex >= 0) World.tileImage2.pendingPaths[searchIndex] = null;
         }
         // newPath marks only the image files not yet registered. resultStr holds those files in
         // the same order, which is what the searchIndex cursor below relies on.
         if(fileIndex < 0) //尚未加载，需要从打包文件读取
         {
            pathFiles.addElement(pathName);
            newPath[l] = 1;
         }
      }

      String[] resultStr = new String[pathFiles.size()];

      for(int l = 0; l < pathFiles.size(); l++) resultStr[l] = (String)pathFiles.elementAt(l);

      // For an actor, its newly registered images become the release list, replacing any earlier
      // list.
      if (isActor)
        World.tileImage2.pendingPaths=resultStr;

      Image[] subImgs = new Image[resultStr.length];
      if(loadImage)
      {
        // The loop below assumes bin returns one entry per requested name, in the same order as
        // resultStr.
        byte bin[][] = Util.loadData("/Bin/sprimage.pak",resultStr);

        for(int l = 0; l < resultStr.length; l++)
          subImgs[l] = Image.createImage(bin[l],0,bin[l].length);
        for(int l = 0; l < resultStr.length; l++) bin[l] = null;
      }

      // The per-file block count is read even for files that are already loaded. Those blocks are
      // then skipped: 5 shorts each, so 10 bytes per block.
      short[][][] customMultImg = new short[byteNumber][][];
      int searchIndex = 0;
      for(int l = 0; l < byteNumber; l++)
      {
         short short0 = in.readShort();
         if(newPath[l] == 1) //需要新加入的图片文件
         {
           World.tileImage2.addFilePath(resultStr[searchIndex],short0);
           // When loadImage is false, the slot is registered with a null Image.
           World.tileImage2.addImage(!loadImage? null: subImgs[searchIndex]);
           customMultImg[l] = new short[short0][5];
           for(int j = 0; j < short0; j++)  //图块数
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
            in.skipBytes(short0 * 2 * 5);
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
       // Each frame packs 5 shorts per tile: image slot, x, y, transform mode, and tile index
       // within that image.
       World.actions[actionIndex].frame[l] = new short[mult_sprNum * 5];

       setAttack(l,in.readShort(),in.readShort(),in.readShort(),in.readShort());
       setBeAttack(l,in.readShort(),in.readShort(),in.readShort(),in.readShort());
       // The record order is attack, then beAttack, then collide. Each is 4 shorts, and the order
       // must match the file layout.
       setCollide(l,in.readShort(),in.readShort(),in.readShort(),in.readShort());

       for(int j = 0; j < mult_sprNum; j++) //该帧的图块
       {
          byte temp=in.readByte();
          // The tile's file index is resolved through its path to the current TileImage slot. A
          // missing file is stored as -1, which render skips.
          pathName=imgFiles[temp];

          int flag=-1;
          flag = World.tileImage2.searchFile(pathName);

          short frameTile=in.readShort();

          World.actions[actionIndex].frame[l][j * 5 + 0] = (short)flag;
          World.actions[actionIndex].frame[l][j * 5 + 1] = in.readShort();
          World.actions[actionIndex].frame[l][j * 5 + 2] = in.readShort();
          // The transform mode is stored as a byte in the file and widened into the short array.
          World.actions[actionIndex].frame[l][j * 5 + 3] = in.readByte();
          World.actions[actionIndex].frame[l][j * 5 + 4] = frameTile;
       }
      }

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
   * @param x_actor 附加到y坐标上的偏移
   * @param y_actor 未使用
   * @param first 未使用
   */
  public void render(Graphics graphics,int x,int y,int x_actor,int y_actor,boolean first)
  {
    short short0 = World.actions[actionIndex].action[actionNo][frameIndex * 2];

    int len = World.actions[actionIndex].frame[short0].length;

    int k = len;
    // Tiles are drawn from last to first, so the first tile listed ends up drawn on top.
    while(true)
    {
      if(k <= 0) break;
      World.tileImage2.render(graphics,
                                 World.actions[actionIndex].frame[short0][k - 5 + 0],
                                 World.actions[actionIndex].frame[short0][k - 1],
                                 x + offsetX + World.actions[actionIndex].frame[short0][k - 4 + 0],
                                 y + x_actor + offsetY + World.actions[actionIndex].frame[short0][k - 3 + 0],
                                 World.actions[actionIndex].frame[short0][k - 2 + 0]);
      k -= 5;
    }
  }
  /**
   * 设置攻击区域
   * @param short0 帧索引
   * @param color 左上角x坐标
   * @param flag 左上角y坐标
   * @param color22 宽度
   * @param flag22 高度
   */
  public void setAttack(int short0,short color,short flag,short color22,short flag22)
  {
    // A 1x1 size is the marker for "no box". The box is moved to -20000 so it never overlaps
    // anything on screen.
    if(color22 == 1 && flag22==1) //宽高均为1表示该帧无攻击区域
    {
      World.actions[actionIndex].attack[short0][0] = -20000;
      World.actions[actionIndex].attack[short0][1] = -20000;
      World.actions[actionIndex].attack[short0][2] = 1;
      World.actions[actionIndex].attack[short0][3] = 1;
    }
    else
    {
      World.actions[actionIndex].attack[short0][0] = color;
      World.actions[actionIndex].attack[short0][1] = flag;
      World.actions[actionIndex].attack[short0][2] = color22;
      World.actions[actionIndex].attack[short0][3] = flag22;
     }
  }
  /**
   * 设置受击区域
   * @param x_short 帧索引
   * @param color_x 左上角x坐标
   * @param str_op 左上角y坐标
   * @param color_high 宽度
   * @param high_small 高度
   */
  public void setBeAttack(int x_short,short color_x,short str_op,short color_high,short high_small)
  {
    // This uses the same 1x1 "no box" marker as setAttack.
    if(color_high == 1 && high_small==1) 
    {
      World.actions[actionIndex].beAttack[x_short][0] = -20000;
      World.actions[actionIndex].beAttack[x_short][1] = -20000;
      World.actions[actionIndex].beAttack[x_short][2] = 1;
      World.actions[actionIndex].beAttack[x_short][3] = 1;
    }
    else
    {
      World.actions[actionIndex].beAttack[x_short][0] = color_x;
      World.actions[actionIndex].beAttack[x_short][1] = str_op;
      World.actions[actionIndex].beAttack[x_short][2] = color_high;
      World.actions[actionIndex].beAttack[x_short][3] = high_small;

    }
  }
  /**
   * 设置碰撞区域
   * @param x_short 帧索引
   * @param c_x 左上角x坐标
   * @param c_y 左上角y坐标
   * @param x_high 宽度
   * @param x_low 高度
   */
  public void setCollide(int x_short,short c_x,short c_y,short x_high,short x_low)
  {
    World.actions[actionIndex].collide[x_short][0] = c_x;
    World.actions[actionIndex].collide[x_short][1] = c_y;
    World.actions[actionIndex].collide[x_short][2] = x_high;
    World.actions[actionIndex].collide[x_short][3] = x_low;
  }


  /**
   * 设置是否循环播放
   * @param repeats true-循环播放
   */
  public void setRepeats(boolean repeats)
  {
     this.repeats = repeats;
  }
}
