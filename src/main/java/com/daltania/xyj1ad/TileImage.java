/*
 * Keeps a fixed table of image slots, each holding one image, its file path and a list of
 * rectangular blocks cut from it, and draws single blocks. Callers open a slot with addFilePath,
 * then set its image with addImage and its blocks with addImageData or addMultImage, all writing
 * to the slot just opened. render draws a block by clipping to its rectangle, searchFile maps a
 * path back to its slot, and nullActorImage and gc release slots.
 */
package com.daltania.xyj1ad;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileImage
{
  public Image[] img;//每个图片文件对应的Image
  /**
   * Adding 128 back restores the value, so 0 to 255 round-trip: x 200 is stored as 72. Values
   * above 255 wrap.
   */
  public byte[][][] allImgData; //图片编号，以及每块图块的左上角坐标，宽度，高度（由short转为byte存储，减去了128）
  /**
   * After addFilePath this is the opened slot plus one, which addImage and addImageData rely on.
   */
  public short pathIndex = 0; //图片计数
  public short allDataIndex;  //每张图片的图块计数
  String[] pendingPaths;  //待释放的角色图片路径
  public boolean showFrame = false;
  public int imgCount = 64;  //图片槽数量
  public int count = 1280;
  public String[] imgPathFlag;  //图片文件的路径（数组）
  public TileImage(String imgPath)
  {
  }

  public void addFilePath(String filePath,int imgDataNum) //加入新图片文件路径：filePath
  {
    // Also runs after gc, which nulls the tables.
    if(imgPathFlag == null) //如果尚未初始化
    {
      imgPathFlag = new String[imgCount];  //初始化图片文件的路径
      img = new Image[imgCount];  //每个图片文件路径对应着一块Image图片
      allImgData = new byte[imgCount][][];  //每个图片文件路径，对应一张图片的多维数据信息
    }
    pathIndex=0;  //查找第一个空位，没有空位时使用第0个
    for (short i = 0; i < imgCount; i++) //在图片数量总数中检索
    {
        if (imgPathFlag[i] == null)
        {
          pathIndex = i;
          break;
        }
    }
    imgPathFlag[pathIndex] = filePath;
    // The slot holds exactly imgDataNum blocks, so callers must add no more than that.
    allImgData[pathIndex] = new byte[imgDataNum][5];
    pathIndex++;

    allDataIndex = 0;  //针对单张图片而言
  }

  public void addImage(Image image)   //设置当前图片
  {
    img[pathIndex - 1] = image;
  }

  public void addImageData(short x,short y,short width,short height) //在当前图片上加入某一区域（包括图片编号pathIndex-1,左上角坐标与宽度高度：(x,y,width,height)）
  {
    allImgData[pathIndex - 1][allDataIndex][0] = (byte)(pathIndex - 1);
    allImgData[pathIndex - 1][allDataIndex][1] = (byte)(x - 128);
    allImgData[pathIndex - 1][allDataIndex][2] = (byte)(y - 128);
    allImgData[pathIndex - 1][allDataIndex][3] = (byte)(width - 128);
    allImgData[pathIndex - 1][allDataIndex][4] = (byte)(height - 128);
    allDataIndex++;
  }

  public void addMultImage(Image image,int imageWidth,int imageHeight)  //将一张图片按imageWidth*imageHeight分割成图块，加入allImgData
  {
    addImage(image); //将整张图片放入img中
    int numW=image.getWidth();
    int numH=image.getHeight();

    // Blocks are cut row by row and partial edges are dropped: a 100x50 image in 32x32 blocks
    // yields three blocks along the top row. The slot must have been opened with at least that
    // many.
    for (int i = 0; i < numH / imageHeight; i++) //这两个for循环迭代求出左上角坐标，调用addImageData
      for (int l = 0; l < numW / imageWidth; l++) addImageData((short)(l * imageWidth),(short)(i * imageHeight),(short)imageWidth,(short)imageHeight);
  }

  public void gc()  //内存清除机制
  {
    // The next addFilePath reallocates all tables.
    img = null;
    imgPathFlag = null;
    allImgData = null;
    pathIndex = 0;
    allDataIndex = 0;
    pendingPaths = null;
    System.gc();
    Thread.yield();
  }

  public Image getImage(int no)  //取得img数组中的图片
  {
    // Indexes past the table return null.
    return no < img.length ? img[no] : null;
  }

  public void nullActorImage()
  {
     if(pendingPaths != null)
     {
       for(int i=0;i<pendingPaths.length;i++)
       {//释放掉这个类型的原来的图片
          if(pendingPaths[i] != null)
          {
            // Clearing path and image lets addFilePath reuse the slot; its block data stays until
            // then.
            int searchIndex = searchFile(pendingPaths[i]);
            if(searchIndex >= 0)
            {
              imgPathFlag[searchIndex] = null;
              img[searchIndex] = null;
            }
          }
       }
       pendingPaths = null;
     }
  }

  public void render(Graphics g,int pacId,int frameId,int x,int y,int mode) //渲染图片
  {
    // Blocks lying wholly left of or above the screen, or starting beyond the screen plus one map
    // grid cell, are skipped.
    if(pacId >= 0 && pacId < img.length && allImgData[pacId][frameId][3] + x + 128 >= 0 && x <= World.WIDTH+Map.gridWidth && allImgData[pacId][frameId][4] + y + 128 >= 0 && y <= World.HEIGHT+Map.gridHeight)
    { //完全在屏幕外的图片不渲染
      int x1=g.getClipX();
      int y1=g.getClipY();
      int w1=g.getClipWidth();
      int h1=g.getClipHeight();
      if(mode>0)//渲染翻转图片
      {
        // Modes are MIDP transform codes for drawRegion; codes above 3 rotate by 90 or 270 degrees
        // and swap the drawn width and height, so the clip swaps them too.
        if(mode>3)//宽高互换的旋转
          g.setClip(x,y,allImgData[pacId][frameId][4]+128,allImgData[pacId][frameId][3]+128);
        else//宽高不变
          g.setClip(x,y,allImgData[pacId][frameId][3]+128,allImgData[pacId][frameId][4]+128);
        g.drawRegion(img[pacId],allImgData[pacId][frameId][1]+128,allImgData[pacId][frameId][2]+128,allImgData[pacId][frameId][3]+128,allImgData[pacId][frameId][4]+128,mode,x,y, Graphics.TOP | Graphics.LEFT);
      }
      else//渲染原始图片
      {
        // Without a transform the whole image is drawn shifted by the block's origin, and the clip
        // at (x,y) leaves only the block visible.
        g.setClip(x,y,allImgData[pacId][frameId][3]+128,allImgData[pacId][frameId][4]+128);
        g.drawImage(img[pacId],x-(allImgData[pacId][frameId][1]+128),y-(allImgData[pacId][frameId][2]+128),Graphics.TOP | Graphics.LEFT);
      }
      // Restoring the caller's clip keeps later drawing from being cut to this block.
      g.setClip(x1,y1,w1,h1);
      if(showFrame)
      {
        g.setColor(0xff00ff);
        // The debug outline uses the full image size, not the block size.
        g.drawRect(x,y,img[pacId].getWidth(),img[pacId].getHeight());
      }
    }
  }

  public int searchFile(String fileName)  //在图片文件路径中查找指定路径fileName
  {
    try
    {
      if(imgPathFlag != null)
      {
        for(int i = 0; i < imgPathFlag.length; i++)
          if(imgPathFlag[i] != null && imgPathFlag[i].equals(fileName))
            return i;
        return -1;
      }
      else
        return -1;
    }
    catch(Exception e)
    {
      e.printStackTrace();
      // Errors return 0, a valid slot index, while a missing path returns -1.
      return 0;
    }
  }

  public void setImage(int no,Image image)
  {
    img[no] = image;
  }
}
