/*
 * Models one game character, hero or monster, whose stats sit in a table of int rows where element
 * 0 is the usual scalar value; the rest of the class holds a sprite, an AI, a bag of items and
 * eight equipment slots. read fills the table from a stream. initItem then builds the bag and the
 * equipment from rows 22 and 21 and calls updateEquiData, which rebuilds base stats from the level
 * and reapplies every equipped item. update runs once per tick: it handles the respawn countdown,
 * HP regeneration, the AI, the animation frame and the state in property 12, and falling motion.
 * An action code is direction (property 4) times 17 plus an action kind, and it is only accepted
 * when the sprite's action set in World.actions lists it.
 */
package com.daltania.xyj1ad;

import com.daltania.ui.UProgress;
import com.daltania.util.Util;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most rows of properties hold one value, but rows 21, 22 and 29 hold lists, so code that writes a
 * whole row must use setProperty(byte, int[]) or setByteProperty.
 */
public class NPC implements Data {

   String name;

   String description;

   Sprite sprite;

   AI ai;

   /**
    * Index of this character's AI template: read copies World.aiTemplates at this index, and setAI
    * looks up the same index in the array it is given.
    */
   short aiIndex;

   /**
    * Holds the set-bonus item only while updateEquiData applies it, and is null at all other times
    * in the shown code.
    */
   Item tempItem;

   public Item[] item;

   /**
    * Starting action code, computed in read as property 18 plus property 4 times 17, and applied
    * by loadSprite(boolean, boolean).
    */
   int actionIndex;

   /**
    * The default is 35 rows of one element each; read replaces it with the row count and row
    * lengths given by the stream.
    */
   int properties[][] = new int[35][1];

   /**
    * Eight item ids, one per slot, where -1 marks an empty slot; addEqui picks the slot from the
    * item type.
    */
   int[] equipSlots = new int[8];

   short state = 0;

   /**
    * While true, update applies vertical motion each tick and the AI is not updated.
    */
   boolean falling = false;

   /**
    * Set from property 5 in read and used to build the head image file name in setHeadImage; a
    * negative value means no head image.
    */
   public byte initHeadID = -1;

   /**
    * Index into World.tileImage1 for the loaded head image, or -1 when none is loaded.
    */
   public short imgHeadID = -1;

   /**
    * Ticks left for gradual HP recovery in update; a negative value means no recovery is running.
    */
   public int addBloodCount = -1;

   /**
    * HP still waiting to be added by the gradual recovery in update.
    */
   public int addBlood = 0;

   /**
    * Ticks left for gradual MP recovery in addMagic; a negative value means no recovery is
    * running.
    */
   public int addMagicCount = -1;

   public int addMagic = 0;

   /**
    * Indices into Tip.face that render cycles through, moving one entry every 5 frames; for
    * example frameCount 37 gives 37 / 5 = 7, and 7 % 7 = 0, so face 4 is drawn.
    */
   byte[] faceFramesIdle =
       new byte[]
       {
       4, 0, 1, 2, 3, 3, 3
   };

   byte[] faceFramesWalk =
       new byte[]
       {
       4, 0, 5, 5, 5
   };

   byte[] faceFramesFight =
       new byte[]
       {
       4, 0, 7, 7, 7
   };

   byte[] faceFramesHurt =
       new byte[]
       {
       4, 0, 8, 8, 8
   };

   byte[] faceFramesDead =
       new byte[]
       {
       11, 11, 12
   };

   /**
    * Every slot starts at -1 because scanEqui and updateEquiData read -1 as an empty slot.
    */
   public NPC() {
      for (int i = 0; i < equipSlots.length; i++) {
         equipSlots[i] = -1;
      }
   }

   /**
    * Linear search of the current sprite's action set for the exact code, so the direction is part
    * of the match: code 18 is direction 1 with kind 1.
    */
   public boolean actionIsFound(int number) {
      boolean bRet = false;
      for (byte i = 0; i < World.actions[sprite.actionIndex].actionName.length;
          i++) {
         if (World.actions[sprite.actionIndex].actionName[i] == number) {
            bRet = true;
            break;
         }
      }
      return bRet;
   }

   /**
    * The item must already be in the bag, because its type is looked up there by id; an unknown id
    * leaves type at -1 and no slot changes. Types 3 and 4 map crosswise to slots 3 and 2, types 6
    * to 8 share slot 5, and this order matches the xsubtype table in scanEqui. A new id overwrites
    * the slot without touching the bag.
    */
   public void addEqui(int id) {

      short type = -1;

      for (int i = 0; item != null && i < item.length; i++) {
         if (item[i].id == id) {
            type = item[i].type;
            break;
         }
      }
      switch (type) {

         case 1:
            {
               equipSlots[0] = id;
               break;
            }
         case 2:
            {
               equipSlots[1] = id;
               break;
            }
         case 3:
            {
               equipSlots[3] = id;
               break;
            }
         case 4:
            {
               equipSlots[2] = id;
               break;
            }
         case 5:
            {
               equipSlots[4] = id;
               break;
            }
         case 6:
         case 7:
         case 8:
            {
               equipSlots[5] = id;
               break;
            }
         case 9:
            {
               equipSlots[6] = id;
               break;
            }
         case 10:
            {
               equipSlots[7] = id;
               break;
            }
         default:
            {
               break;
            }
      }
   }

   /**
    * Stacks onto an existing entry with the same id, capping at its subType when subType > 0.
    * Otherwise the bag grows by one copied entry. showMessage 0 shows a tip, 1 shows a dialog, and
    * any other value is silent.
    */
   public void addItem(Item value, int showMessage) {
      // Works on a local reference and writes it back to item before every return.
      Item[] item2 = item;
      Item[] temp;
      int iRet = 0;
      if (item2 != null) {
         int iCount = 0;
         int i;
         for (i = 0; i < item2.length; i++) {
            // An existing entry with the same id is stacked onto, and the method returns without
            // adding an entry. For example, with subType 99, a stack of 95 plus 10 becomes 105, is
            // cut back to 99, and the capped message from texts 118 and 119 is shown.
            if (item2[i].id == value.id) {
               item2[i].number += value.number;
               if (item2[i].subType > 0 && item2[i].number > item2[i].subType) {
                  item2[i].number = item2[i].subType;
                  if (showMessage == 0) {
                     // The tip string carries a caret followed by the name length and a color from
                     // World.sItemColor chosen by quality, ahead of the name itself.
                     World.tip.addTip(World.text[118]
                                      + "^" + item2[i].name.length() +
                                      World.sItemColor[value.quality] +
                                      item2[i].name +
                                      World.text[119]);
                  }
                  else if (showMessage == 1) {
                     World.showMessage(World.text[118] +
                                       item2[i].name + World.text[119]);
                  }
               }
               else {
                  if (showMessage == 0) {
                     World.tip.addTip(World.text[120]
                                      + "^" + item2[i].name.length() +
                                      World.sItemColor[value.quality] +
                                      item2[i].name + "]" + "\u00d7" +
                                      value.number);
                  }
                  else if (showMessage == 1) {
                     World.showMessage(World.text[120] +
                                       item2[i].name + "]" + "\u00d7" +
                                       value.number);
                  }
               }
               this.item = item2;
               return;
            }
            else if (item2[i].type < 10 && item2[i].type > 0) {
               iCount++;
            }
         }
         // 检测是否到达了物品栏的上限;
         if (iCount >= 60) {
            // With 60 or more counted entries the new item is refused with text 121 and the bag is
            // left as it was; this check runs only after no stack matched, so stacking still works
            // at the limit.
            if (showMessage == 0) {
               World.tip.addTip(World.text[121]);
            }
            else if (showMessage == 1) {
               World.showMessage(World.text[121]);
            }
            this.item = item2;
            return;
         }
         // The bag grows by one through two array copies, and the new entry goes at index iRet,
         // the old length, which is 0 when the bag was null.
         iRet = item2.length;
         temp = new Item[iRet];
         System.arraycopy(item2, 0, temp, 0, iRet);
         item2 = new Item[iRet + 1];
         System.arraycopy(temp, 0, item2, 0, iRet);
      }
      else {
         // 表示包裹为空;
         item2 = new Item[1];
      }
      // The bag stores the object returned by Item.copy(value), not value itself.
      item2[iRet] = Item.copy(value);
      if (showMessage == 0) {
         World.tip.addTip(World.text[120] +
                          "^" + value.name.length() +
                          World.sItemColor[value.quality] + value.name + "]" +
                          "\u00d7" + value.number);
      }
      else if (showMessage == 1) {
         World.showMessage(World.text[120] +
                           value.name + "]" +
                           "\u00d7" + value.number);
      }
      item = item2;
   }

   /**
    * Each call moves at most one hundredth of max MP (property 3) from the addMagic pool into
    * current MP (property 32). With max MP 500 the step is 5: a pool of 12 with count 2 adds 5,
    * then 5, and when the count reaches 0 the remaining 2 is added at once. When max MP is below
    * 100 the step is 0, so nothing is added until the count runs out and the whole pool is added.
    */
   public void addMagic() {
      if (this.addMagicCount >= 0) {
         if (this.addMagic < getProperty((byte) 3) / 100) {
            setProperty((byte) 0x20, getProperty((byte) 0x20) + this.addMagic);
            this.addMagic = 0;
            this.addMagicCount = 0;
         }
         else {
            setProperty( (byte) 0x20,
                        getProperty( (byte) 0x20) +
                        getProperty( (byte) 0x3) / 100);
            this.addMagic -= (getProperty((byte) 3) / 100);
         }
         --this.addMagicCount;
         if (this.addMagicCount == 0) {
            if (this.addMagic != 0) {
               setProperty((byte) 0x20,
                           getProperty((byte) 0x20) + this.addMagic);
               this.addMagic = 0;
            }
         }
      }
      // Current MP (32) is capped at max MP (3), as HP is in update().
      if (getProperty((byte) 0x20) >= getProperty((byte) 3)) {
         setProperty((byte) 0x20, getProperty((byte) 3));
         this.addMagicCount = 0;
      }
   }

   /**
    * Rebuilds base stats from the level in property 23 so that updateEquiData can add item bonuses
    * again without stacking them on older bonuses.
    */
   public void clearEquiData() {
      int iLevel = getProperty((byte) 23);
      // 如果是英雄，不是怪物;
      if (getProperty((byte) 19) == 0) {
         // Hero branch (property 19 is 0): HP, MP, defence and AP come from the hero formulas for
         // the level.
         setProperty((byte) 2, Formula.getHeroHP(iLevel)); // HP+
         setProperty((byte) 3, Formula.getHeroMP(iLevel));
         setProperty((byte) 8, Formula.getHeroDef(iLevel)); // DEF*
         setProperty((byte) 5, Formula.getHeroAP(iLevel)); // AP+
         setProperty((byte) 6, 95); // HIT+
         setProperty((byte) 7, 5); // DHIT%
         setProperty((byte) 14, 0);
      }
      else {
         // Monster branch: stats come from the level and the class in property 17, max MP is 0 and
         // hit is 90 instead of the hero's 95.
         int iCls = getProperty((byte) 17); // 获取职业;
         setProperty((byte) 2, Formula.getMonsterHP(iLevel, iCls)); // HP+
         setProperty((byte) 3, 0);
         setProperty((byte) 8,
                     Formula.getDefance(Formula.getMonsterDefRate(iCls))); // DEF*
         setProperty((byte) 5, Formula.getMonsterAP(iLevel, iCls)); // AP+
         setProperty((byte) 6, 90); // HIT+
         setProperty((byte) 7, 5); // DHIT%
         setProperty((byte) 14, 0);
      }
   }

   public void completeCommand() {
   }

   /**
    * Builds a new NPC with its own rows, items, temp item and slots, and gives it a copy of the AI
    * whose owner is set to the new NPC. The sprite is not carried over, so loadSprite or setSprite
    * must run before the copy is updated or rendered.
    */
   public NPC copy() {
      NPC rt = new NPC();
      rt.name = this.name;
      rt.description = this.description;
      rt.aiIndex = this.aiIndex;
      if (this.ai != null) {
         rt.ai = this.ai.copy();
         rt.ai.setOwner(rt);
      }
      rt.properties = new int[this.properties.length][1];
      for (int i = 0; i < this.properties.length; i++) {
         rt.properties[i] = new int[this.properties[i].length];
         for (int j = 0; j < this.properties[i].length; j++) {
            rt.properties[i][j] = this.properties[i][j];
         }
      }
      if (this.item != null) {
         rt.item = new Item[this.item.length];
         for (int i = 0; i < this.item.length; i++) {
            rt.item[i] = Item.copy(this.item[i]);
         }
      }
      if (this.tempItem != null) {
         rt.tempItem = Item.copy(this.tempItem);
      }
      for (int i = 0; i < this.equipSlots.length; i++) {
         rt.equipSlots[i] = this.equipSlots[i];
      }
      rt.state = this.state;
      rt.actionIndex = this.actionIndex;
      rt.falling = this.falling;
      rt.initHeadID = this.initHeadID;
      rt.imgHeadID = this.imgHeadID;
      rt.addBloodCount = this.addBloodCount;
      rt.addBlood = this.addBlood;
      rt.addMagicCount = this.addMagicCount;
      rt.addMagic = this.addMagic;
      return (rt);
   }

   public String getAction() {
      // The action code modulo 17 removes the direction part, so World.actName is indexed by
      // action kind alone.
      return (World.actName[World.actions[sprite.actionIndex].actionName[sprite.actionNo] % 17]);
   }

   public short[] getAttack() {
      return (sprite.getAttack());
   }

   /**
    * Sprite boxes are relative to the character, so each box is shifted by its owner's position
    * (properties 25 and 26) and also raised by property 27 / 16, the same height shift render
    * uses.
    */
   public boolean getAttackWithSprite(NPC obj) {
      short attack[] = this.getAttack();
      short beAttack[] = obj.getBeAttack();
      // 判断攻击是否有效？
      return (Util.collideRect(attack[0] + getProperty((byte) 25),
                               attack[1] +
                               getProperty( (byte) 26) +
                               getProperty( (byte) 27) / 16,
                               attack[2], attack[3],
                               beAttack[0] +
                               obj.getProperty( (byte) 25),
                               beAttack[1] +
                               obj.getProperty( (byte) 26) +
                               obj.getProperty( (byte) 27) / 16,
                               beAttack[2], beAttack[3]));
   }

   public short[] getBeAttack() {
      return (sprite.getBeAttack());
   }

   public byte[] getByteProperties(byte flag) {
      // Each int is cast to byte, so values outside -128 to 127 wrap around.
      byte bRet[] = new byte[this.properties[flag].length];
      for (int i = 0; i < bRet.length; i++) {
         bRet[i] = (byte) this.properties[flag][i];
      }
      return (bRet);
   }

   public short[] getCollide() {
      return (sprite.getCollide());
   }

   public boolean getCollideWithMap(Map map, int x, int y, int width,
                                    int height) {
      // 如果是空的，就直接返回为假;
      if (map == null) {
         // With no map there is nothing to hit, so movement is never blocked.
         return (false);
      }
      // Converts the pixel rectangle into grid cells; the extra gridWidth - 1 rounds up partial
      // cells. With gridWidth 16, x 20 and width 10 the count is (4 + 10 + 15) / 16 = 1 column,
      // and with x 28 it is (12 + 10 + 15) / 16 = 2 columns.
      int iStartRow = y / Map.gridHeight;
      int iStartCol = x / Map.gridWidth;
      int iCols = (x % Map.gridWidth + width + Map.gridWidth - 1) /
          Map.gridWidth;
      int iRows = (y % Map.gridHeight + height + Map.gridHeight - 1) /
          Map.gridHeight;
      // Each loop stops at the first index outside the map, so a negative start row or column
      // checks no cells and returns false.
      for (int i = iStartRow; i < (iStartRow + iRows) && i < Map.rows && i >= 0; i++) {
         for (int j = iStartCol; j < (iStartCol + iCols) && j < Map.columns && j >= 0; j++) {
            if (map.getCollideWithBuildingLayer(i, j)) {
               return (true);
            }
         }
      }
      return (false);
   }

   /**
    * Same test as getAttackWithSprite, but it uses the collide box and leaves out the height term
    * from property 27 on both sides.
    */
   public boolean getCollideWithSprite(NPC obj) {
      short collide[] = this.getCollide();
      short beAttack[] = obj.getBeAttack();
      // 判断攻击是否有效？
      return (Util.collideRect(collide[0] + getProperty((byte) 25),
                               collide[1] +
                               getProperty( (byte) 26) ,
                               collide[2], collide[3],
                               beAttack[0] +
                               obj.getProperty( (byte) 25),
                               beAttack[1] +
                               obj.getProperty( (byte) 26),
                               beAttack[2], beAttack[3]));
   }

   public Image getHeadImage() {
      if (imgHeadID >= 0) {
         return (World.tileImage1.getImage(imgHeadID));
      }
      else {
         return (null);
      }
   }

   /**
    * Returns the first bag entry whose id equals the second argument, as the object itself and not
    * a copy.
    */
   public Item getItem(Item[] value, int type) {
      if (value != null) {
         for (int i = 0; i < value.length; i++) {
            if (value[i].id == type) {
               return (value[i]);
            }
         }
      }
      else {
         return (null);
      }
      return (null);
   }

   /**
    * Each buffer row is [template index, count]; the first row whose index matches gives an Item
    * built from World.items with that count.
    */
   public Item getItem(byte[][] itemBuffer, int index) {
      if (itemBuffer != null) {
         for (int i = 0; i < itemBuffer.length; i++) {
            if (itemBuffer[i][0] == index) {
               return (Item.copy(World.items[itemBuffer[i][0]],
                                 itemBuffer[i][1]));
            }
         }
      }
      else {
         return (null);
      }
      return (null);
   }

   public Item[] getItem() {
      return (item);
   }

   public int[] getProperties(byte index) {
      return (properties[index]);
   }

   public int getProperty(byte index) {
      return (properties[index][0]);
   }

   /**
    * Gives the sign of cos(angle) times speed (properties 10 and 9) as 1, -1 or 0.
    */
   public byte getXDirect() {
      return (Util.cos256(getProperty((byte) 10)) * getProperty((byte) 9) >
              0 ? (byte) 1 :
              (Util.cos256(getProperty((byte) 10)) *
               getProperty((byte) 9) < 0 ? (byte) -1 : (byte) 0));
   }

   public byte getYDirect() {
      // The sign is reversed compared with getXDirect: a positive sine times speed gives -1.
      return (Util.sin256(getProperty((byte) 10)) * getProperty((byte) 9) >
              0 ? (byte) -1 :
              (Util.sin256(getProperty((byte) 10)) *
               getProperty((byte) 9) < 0 ? (byte) 1 : (byte) 0));
   }

   public void initItem(Item[] temp) {
      // Row 22 is a flat list of pairs [template index, count]; each item is added with
      // showMessage 2, so no message is shown. A row of length 1 is skipped.
      if (this.properties[22].length > 1) { // 包裹中不止有钱;
         for (int i = 0; i < this.properties[22].length; i += 2) {
            Item item = Item.copy(temp[this.properties[22][i]]);
            item.number = (byte) this.properties[22][i + 1];
            addItem(item, 2);
         }
      }
      // Row 21 uses the same pair layout, but addEqui only finds items already in the bag, so an
      // equipped item has to appear in row 22 too.
      if (this.properties[21].length > 1) {
         // 表示有装备;
         for (int i = 0; i < this.properties[21].length; i += 2) {
            Item item = Item.copy(temp[this.properties[21][i]]);
            item.number = (byte) this.properties[21][i + 1];
            addEqui(item.id);
         }
      }
      // Stats are rebuilt before current HP and MP (31, 32) are filled to the new maximums (2, 3).
      updateEquiData();
      setProperty((byte) 31, getProperty((byte) 2));
      setProperty((byte) 32, getProperty((byte) 3));
      // Row 29 is set to a list of seven ones.
      setProperty((byte) 29, new int[]
                  {
                  1, 1, 1, 1, 1, 1, 1
      });
   }

   public void loadSprite(int spriteID, boolean readImage, boolean readAction) {
      sprite = new Sprite();
      sprite.id = spriteID;
      String fileName = World.text[148] + spriteID;
      fileName = fileName.substring(fileName.length() - 3);
      // Reads sprite data from the location in World.text[181], then loads the head image.
      sprite.read(spriteID, World.text[181], readImage, readAction);
      setHeadImage();
   }

   public void loadSprite(boolean readImage, boolean readAction) {
      // Property 34 gives the sprite id; the stored actionIndex is applied after loading because
      // setAction needs the sprite's action set.
      this.loadSprite(getProperty((byte) 34), readImage, readAction);
      this.setAction(this.actionIndex);
   }

   public void move(int angle, int speed) {
      // 判断常规状态是否可以移动？
      if (getProperty( (byte) 18) % 17 < 2) {
         // 进入走路状态
         setProperty((byte) 12, 1);
         // Movement starts only when the current action kind (property 18 % 17) is 0 or 1; other
         // actions are not interrupted. State 1 is the walking case in update.
         setProperty((byte) 9, speed); // 行走速度
         setProperty((byte) 10, angle);
         // The angle picks the direction in property 4. Angles 135 to 225 give 2 and angles
         // outside 45 to 315 give 3; 45 to 135 gives 0 and 225 to 315 gives 1, but only when
         // World.gameType is 0 and the walk codes 1 (0 * 17 + 1) and 18 (1 * 17 + 1) exist.
         if (angle >= 45 && angle <= 135) {

            if (World.gameType == 0) {
               if (actionIsFound(1)) {
                  setProperty((byte) 4, 0);
               }
            }
         } else if (angle > 135 && angle < 225) {
            setProperty((byte) 4, 2);
         } else if (angle >= 225 && angle <= 315) {

            if (World.gameType == 0) {
               if (actionIsFound(18)) {
                  setProperty((byte) 4, 1);
               }
            }

         } else {
            setProperty((byte) 4, 3);
         }
      }
   }

   public boolean read(DataInputStream is) {
      try {
         // The stream order is: AI index, name, description, row count as a byte, then for each
         // row a byte length followed by that many shorts.
         this.aiIndex = is.readShort();
         this.ai = World.aiTemplates[this.aiIndex].copy();
         this.name = is.readUTF();
         this.description = is.readUTF();
         byte iSize = is.readByte();
         properties = new int[iSize][1];
         for (int i = 0; i < iSize; i++) {
            byte iElem = is.readByte();
            properties[i] = new int[iElem];
            for (int j = 0; j < properties[i].length; j++) {
               properties[i][j] = is.readShort();
            }
         }
         // Property 5 is read here because clearEquiData later overwrites it with AP.
         this.initHeadID = (byte) this.getProperty((byte) 5);
         // Property 18 still holds the stored action kind at this point and is used before it is
         // reset below.
         this.actionIndex = this.getProperty((byte) 18) +
             this.getProperty((byte) 4) * 17;
         // Stored positions are grid cells and are turned into pixels here.
         this.setProperty((byte) 25,
                          this.getProperty( (byte) 25) * Map.gridWidth);
         this.setProperty((byte) 26,
                          this.getProperty( (byte) 26) * Map.gridHeight);
         // Setting 18 to -1 keeps the first setAction from being skipped by its check for an
         // action already running.
         this.setProperty((byte) 18, -1);
         return (true);
      }
      catch (Exception err) {
         err.printStackTrace();
      }
      // Any exception is printed and reported as false, and the object may then be left partly
      // filled.
      return (false);
   }

   public void removeItem(short kind, int total) {
      // Only the first entry with this id is reduced; a null bag or an unknown id leaves the bag
      // unchanged.
      Item[] temp = item;
      if (temp != null) {
         int iRemoveIndex = -1;
         for (int i = 0; i < temp.length; i++) {
            if (temp[i].id == kind) {
               // 表示确实存在此物品;
               iRemoveIndex = i;
               break;
            }
         }
         if (iRemoveIndex != -1) {
            // 如果移除物品后数目为0，就将包裹数组减1;
            temp[iRemoveIndex].number -= total;
            // An entry whose count drops to 0 or below is removed by joining the parts before and
            // after it. For example, removing all of B from [A, B, C] gives [A, C].
            if (temp[iRemoveIndex].number <= 0) {
               Item[] tmpBefore = new Item[iRemoveIndex];
               System.arraycopy(temp, 0, tmpBefore, 0, tmpBefore.length);
               Item[] tmpAfter = new Item[temp.length - iRemoveIndex - 1];
               System.arraycopy(temp, iRemoveIndex + 1, tmpAfter, 0,
                                tmpAfter.length);
               temp = new Item[temp.length - 1];
               System.arraycopy(tmpBefore, 0, temp, 0, tmpBefore.length);
               System.arraycopy(tmpAfter, 0, temp, iRemoveIndex,
                                tmpAfter.length);
            }
         }
      }
      item = temp;
   }

   public void render(Graphics g, int offsetX, int offsetY, int id) {
      // Nothing is drawn while state 12 is 15, the respawn wait in update.
      if (getProperty( (byte) 12) != 15) {
         // 渲染拟人图像
         sprite.render(g, offsetX + getProperty((byte) 25),
                       offsetY + getProperty((byte) 26),
                       getProperty((byte) 27) / 16, id, falling);
         // Icons are drawn 8 pixels left of centre and 16 pixels above the height given in
         // property 1.
         switch (this.getProperty( (byte) 12)) {
            case 0:
               { // 常规状态
                  // In state 0 a fixed icon is chosen from property 30; values not listed draw no
                  // icon.
                  switch (getProperty( (byte) 30)) {
                     case 2: // 交易中
                        g.drawImage(Tip.face[9],
                                    offsetX + getProperty( (byte) 25) - 8,
                                    (offsetY + getProperty( (byte) 26)) -
                                    getProperty( (byte) 1) - 16, 0);
                        break;
                     case 3: // 任务中
                        g.drawImage(Tip.face[5],
                                    offsetX + getProperty( (byte) 25) - 8,
                                    (offsetY + getProperty( (byte) 26)) -
                                    getProperty( (byte) 1) - 16, 0);
                        break;
                     case 5: // 知识交流状态
                        g.drawImage(Tip.face[13],
                                    offsetX + getProperty( (byte) 25) - 8,
                                    (offsetY + getProperty( (byte) 26)) -
                                    getProperty( (byte) 1) - 16, 0);
                        break;
                     case 6: // 需要战斗状态
                        g.drawImage(Tip.face[10],
                                    offsetX + getProperty( (byte) 25) - 8,
                                    (offsetY + getProperty( (byte) 26)) -
                                    getProperty( (byte) 1) - 16, 0);
                        break;
                  }
                  break;
               }
            case 2:
               {
                  // Animated icons step one frame every 5 game frames and wrap at the table
                  // length.
                  g.drawImage(Tip.face[faceFramesIdle[ (World.frameCount / 5) %
                              faceFramesIdle.length]],
                              offsetX + getProperty( (byte) 25) - 8,
                              (offsetY + getProperty( (byte) 26)) -
                              getProperty( (byte) 1) - 16, 0);
                  break;
               }
            case 6:
               {
                  g.drawImage(Tip.face[faceFramesWalk[ (World.frameCount / 5) %
                              faceFramesWalk.length]],
                              offsetX + getProperty( (byte) 25) - 8,
                              (offsetY + getProperty( (byte) 26)) -
                              getProperty( (byte) 1) - 16, 0);
                  break;
               }
            // State 7 shows one face when World.mission is complete and another when it is not,
            // and no face when there is no mission.
            case 7:
               { // 根据任务是否完成显示不同的表情
                  if (World.mission != null) {
                     if (World.mission.isComplete()) {
                        g.drawImage(Tip.face[faceFramesFight[ (World.frameCount /
                                           5) % faceFramesFight.length]],
                                    offsetX + getProperty( (byte) 25) - 8,
                                    (offsetY + getProperty( (byte) 26)) -
                                    getProperty( (byte) 1) - 16, 0);
                     }
                     else {
                        g.drawImage(Tip.face[faceFramesHurt[ (World.frameCount /
                                           5) % faceFramesHurt.length]],
                                    offsetX + getProperty( (byte) 25) - 8,
                                    (offsetY + getProperty( (byte) 26)) -
                                    getProperty( (byte) 1) - 16, 0);
                     }
                  }
                  break;
               }
            case 10:
               {
                  g.drawImage(Tip.face[faceFramesDead[ (World.frameCount / 5) %
                              faceFramesDead.length]],
                              offsetX + getProperty( (byte) 25) - 8,
                              (offsetY + getProperty( (byte) 26)) -
                              getProperty( (byte) 1) - 16, 0);
                  break;
               }
         }
         // The AI draws after the character, so what it draws appears on top.
         if (ai != null) {
            ai.render(g, offsetX, offsetY);
         }
      }
   }

   public void renderBlood(Graphics g, int offsetX, int offsetY) {

      // A new bar is made on every call; it is 32 by 6 pixels and is placed 16 pixels left of
      // centre, just above the head.
      UProgress temp = new UProgress("", 0, 0, 32, 6);

      temp.setTransparent(true);
      temp.setContentColor(0xff0000);
      temp.setBorderColor(0x777777);
      // The text is HP percent plus one: 50 of 200 gives 26. Max HP in property 2 must not be 0.
      temp.setContent(String.valueOf(getProperty((byte) 31) * 100 /
                                     getProperty((byte) 2)
                                     + 1));
      temp.render(g,
                  offsetX + getProperty( (byte) 25) - 16,
                  (offsetY + getProperty( (byte) 26)) -
                  getProperty( (byte) 1) -
                  6 - 2);
   }

   /**
    * Points the AI target at the current position and sets state and speed to 0; ai must not be
    * null.
    */
   public void resetNormalStatus() {
      ai.targetX = getProperty( (byte) 25);
      ai.targetY = getProperty( (byte) 26);
      setProperty((byte) 12, 0);
      setProperty((byte) 9, 0);
   }

   public boolean scanEqui() {
      // Gives the item type that each of the eight slots takes, in the same order as addEqui.
      int xsubtype[] =
          new int[]
          {
          1, 2, 4, 3, 5, 6, 9, 10};

      // Returns true as soon as any slot could be better filled. A slot can be better filled when
      // it is empty and the bag holds an item of its type at or below the level in property 23. It
      // can also be better filled when the bag holds such an item with a higher level than the
      // equipped one.
      if (item != null) {
         for (int i = 0; i < equipSlots.length; i++) {
            if (equipSlots[i] < 0) {
               for (int j = 0; j < item.length; j++) {
                  if (item[j].type == xsubtype[i] &&
                      item[j].level <= getProperty( (byte) 23)) { // 表示此道具可以使用;
                     return (true);
                  }
               }
            }
            else {
               // The equipped item's level is read from World.items using the slot id as the
               // index. The equipped item itself is also in the bag, but its level is not higher,
               // so it does not count.
               for (int j = 0; j < item.length; j++) {
                  if (item[j].type == xsubtype[i] &&
                      item[j].level <= getProperty( (byte) 23)
                      && item[j].level > World.items[equipSlots[i]].level) {
                     return (true);
                  }
               }
            }
         }
         return (false);
      }
      else {
         return (false);
      }
   }

   public boolean scanProperty(byte type, byte operate, short value) {
      boolean result = false;

      // Operators 0 to 5 compare, 6 adds and 7 subtracts; any other value returns false. For HP
      // and MP (31, 32) the value is a percent of the maximum: with max HP 400 and value 25,
      // operator 0 holds when HP is below 100.
      switch (operate) {
         case 0:
            { // 属性小于value值;
               if (type == 31) {
                  value = (short) (this.getProperty( (byte) 2) * value / 100);
               }
               else if (type == 32) {
                  value = (short) (this.getProperty( (byte) 3) * value / 100);
               }
               if (getProperty(type) < value) {
                  result = true;
               }
               break;
            }
         case 1:
            { // 属性小于等于value值;
               if (type == 31) {
                  value = (short) (this.getProperty( (byte) 2) * value / 100);
               }
               else if (type == 32) {
                  value = (short) (this.getProperty( (byte) 3) * value / 100);
               }
               if (getProperty(type) <= value) {
                  result = true;
               }
               break;
            }
         case 2:
            { // 属性等于value值;
               if (type == 31) {
                  value = (short) (this.getProperty( (byte) 2) * value / 100);
               }
               else if (type == 32) {
                  value = (short) (this.getProperty( (byte) 3) * value / 100);
               }
               else if (type == 34) {
                  this.setProperty(type, value);
               }
               if (getProperty(type) == value) {
                  result = true;
               }
               break;
            }
         case 3:
            { // 属性大于value值;
               if (type == 31) {
                  value = (short) (this.getProperty( (byte) 2) * value / 100);
               }
               else if (type == 32) {
                  value = (short) (this.getProperty( (byte) 3) * value / 100);
               }
               if (getProperty(type) > value) {
                  result = true;
               }
               break;
            }
         case 4:
            { // 属性大于等于value;
               if (type == 31) {
                  value = (short) (this.getProperty( (byte) 2) * value / 100);
               }
               else if (type == 32) {
                  value = (short) (this.getProperty( (byte) 3) * value / 100);
               }
               if (getProperty(type) >= value) {
                  result = true;
               }
               break;
            }
         case 5:
            { // 属性不等于value
               if (type == 31) {
                  value = (short) (this.getProperty( (byte) 2) * value / 100);
               }
               else if (type == 32) {
                  value = (short) (this.getProperty( (byte) 3) * value / 100);
               }
               if (getProperty(type) != value) {
                  result = true;
               }
               break;
            }
         case 6:
            { // 属性与value相加;
               if (type == 31) {
                  // Adding to full HP is refused with a tip and returns false; otherwise the gain
                  // is shown and HP is capped at max HP in property 2.
                  if (this.getProperty( (byte) 31) >= this.getProperty((byte)2)) { // 表示血量已满;
                     World.getInstance();
                     World.tip.addTip(World.text[122] +
                                      World.text[116]);
                     return (false);
                  }
                  else {
                     World.getInstance();
                     World.tip.addTip(World.text[69] + value);
                     this.setProperty(type, this.getProperty(type) + value);
                     if (this.getProperty( (byte) 31) >= this.getProperty((byte)2)) {
                        this.setProperty(type, this.getProperty((byte) 2));
                     }
                     result = true;
                  }
               }
               if (type == 32) {
                  if (this.getProperty( (byte) 32) >= this.getProperty((byte)3)) { // 表示法力已满;
                     World.getInstance();
                     World.tip.addTip(World.text[123] +
                                      World.text[116]);
                     return (false);
                  }
                  else {
                     this.setProperty(type, this.getProperty(type) + value);
                     World.getInstance();
                     World.tip.addTip(World.text[64] + value);
                     if (this.getProperty( (byte) 32) >= this.getProperty((byte)3)) {
                        this.setProperty(type, this.getProperty((byte) 3));
                     }
                     result = true;
                  }
               }
               // Every other property is added to without any limit.
               if (type != 32 &&
                   type != 31) {
                  this.setProperty(type, this.getProperty(type) + value);
                  result = true;
               }
               break;
            }
         case 7:
            {
               // Subtraction has no lower limit and always returns true.
               this.setProperty(type, this.getProperty(type) - value);
               result = true;
               break;
            }
      }
      return (result);
   }

   public boolean scanProperty(short[] filter) {
      // The filter is laid out as [type, operator, value].
      return  (scanProperty((byte) filter[0], (byte) filter[1], filter[2]));
   }

   public void setAI(AI[] value) {
      // Stores the element of the given array itself, whereas read stores the result of copy().
      ai = value[aiIndex];
   }

   /**
    * Returns false and changes nothing when the code is already running and still playing, or when
    * the action set does not list the code; a code of -1 therefore leaves the action unchanged.
    */
   public boolean setAction(int index) {
      // 检测当前的动作是不是也行？
      if (this.getProperty( (byte) 18) == index && sprite.playing) {
         return (false);
      }
      for (byte cmd = 0;
           World.actions[sprite.actionIndex] != null &&
           cmd < World.actions[sprite.actionIndex].actionName.length;
           cmd++) {
         // 如果可以执行此动作？
         if (World.actions[sprite.actionIndex].actionName[cmd] == index) {
            // 转向另一个动作！
            sprite.changeAction(cmd);
            setProperty((byte) 18, index);
            return (true);
         }
      }
      return (false);
   }

   public void setByteProperty(byte type, byte value[]) {
      // A null array leaves the row unchanged; otherwise the row is replaced with the bytes
      // widened to int.
      if (value != null) {
         properties[type] = new int[value.length];
         for (int i = 0; i < value.length; i++) {
            properties[type][i] = value[i];
         }
      }
   }

   public void setHeadImage() {
      // An image that is already registered is reused. Otherwise imgHeadID takes pathIndex as it
      // is before the new path is added, and the image and a frame covering its full size are
      // added after it.
      if (initHeadID >= 0) {
         String fName = World.text[182] + initHeadID +
             World.text[161];
         int index = World.tileImage1.searchFile(fName);
         if (index < 0) {
            imgHeadID = (short) World.tileImage1.pathIndex;
            World.tileImage1.addFilePath(fName, 1);
            Image tempImage = null;
            // 加载单一png图片数据;
            byte bytesBuffer[] = Util.loadData(World.text[183],
                new String[]
                {
                fName
            })[0];
            // The image is decoded from the first buffer returned for the file, and it is loaded
            // from the location in World.text[183].
            tempImage = Image.createImage(bytesBuffer, 0, bytesBuffer.length);
            World.tileImage1.addImage(tempImage); // 添加此头像图片;
            World.tileImage1.addImageData( (short) 0, (short) 0,
                                          (short) tempImage.getWidth(),
                                          (short) tempImage.getHeight());
         }
         else {
            imgHeadID = (short) index;
         }
      }
   }

   public void setProperty(byte index, int value) {
      properties[index][0] = value;
   }

   public void setProperty(byte index, int[] value) {
      // The row is replaced by a copy of the array, so later changes to the caller's array do not
      // reach the row.
      this.properties[index] = new int[value.length];
      System.arraycopy(value, 0, this.properties[index], 0, value.length);
   }

   public void setSprite(Sprite obj) {
      this.sprite = obj;
   }

   public void setSubAction(int number) {
      // There is no break, so every slot that matches the code adds a sub-animation.
      for (byte i = 0; i < World.actions[this.sprite.actionIndex].actionName.length;
          i++) {
         if (World.actions[this.sprite.actionIndex].actionName[i] == number) {
            this.sprite.addSubAnimation(i);
         }
      }
   }

   public void stop() {
      if (sprite != null) {
         sprite.clearSubAnimation();
      }
      // 通知其进入停止动作?
      setAction(getProperty( (byte) 4) * 17 + 0);
      // 同时通知精灵系统进行状态切换
      for (byte cmd = 0;
           World.actions[sprite.actionIndex] != null &&
           cmd < World.actions[sprite.actionIndex].actionName.length;
           cmd++) {
         // 停止运动，转向行动帧0
         if (World.actions[sprite.actionIndex].actionName[cmd] ==
             (getProperty( (byte) 4)) * 17 + 0) {
            // Forces the idle frame even when setAction above was skipped because that code was
            // already playing.
            sprite.changeAction(cmd);
            break;
         }
      }
      // 转向常规状态，将设置速度为不可移动的状态
      setProperty((byte) 12, 0);
      // Speed 0 with state 0 matches what update's case 0 expects.
      setProperty((byte) 9, 0);
   }

   public void update() {
      // iDir is read once, so every code built in this tick uses the direction at the start of the
      // tick.
      int iDir = getProperty((byte) 4);
      byte cmd;
      // 处理死翘翘状态
      if (getProperty( (byte) 12) == 15) {
         // 角色等待重生？
         setProperty((byte) 24, getProperty((byte) 24) - 1);
         // While state is 15 the idle frame is forced each tick and property 24 counts down. The
         // method returns while that count is 0 or more; after that, a character with an AI is
         // reset to normal and the tick goes on.
         cmd = (byte) (iDir * 17 + 0);
         for (byte i = 0; i < World.actions[sprite.actionIndex].actionName.length;
             i++) {
            // 处于行动动作帧0
            if (World.actions[sprite.actionIndex].actionName[i] == cmd) {
               sprite.changeAction(i);
               setProperty((byte) 18, cmd);
            }
         }
         if (getProperty( (byte) 24) >= 0) {
            return;
         }
         else if (ai != null) {
            resetNormalStatus(); // 恢复正常状态;
         }
      }

      // 如果有血量要加;
      if (this.addBloodCount >= 0) {
         if (this.addBlood < this.getProperty((byte)2) / 100) {
            this.setProperty((byte) 31,
                             this.getProperty( (byte) 31) + this.addBlood);
            this.addBlood = 0;
            addBloodCount = 0;
         }
         else {
            this.setProperty( (byte) 31,
                             this.getProperty( (byte) 31) + this.getProperty((byte)2) / 100);
            this.addBlood -= (this.getProperty((byte)2) / 100);
         }
         --addBloodCount;
         if (addBloodCount == 0) {
            if (addBlood != 0) {
               this.setProperty( (byte) 31,
                                this.getProperty( (byte) 31) + addBlood);
               this.addBlood = 0;
            }
         }
      }
      // Current HP is capped at max HP, which also ends any recovery that is running.
      if (this.getProperty( (byte) 31) >= this.getProperty((byte)2)) {
         this.setProperty( (byte) 31, this.getProperty((byte)2));
         this.addBloodCount = 0;
      }

      // 满足条件时更新AI
      if (!falling && getProperty( (byte) 31) > 0) {
         // The AI runs only when the character is not falling, has HP above 0, and the current
         // action kind is not 15.
         if (sprite.getAction() % 17 != 15) {
            if (ai != null) {
               ai.update(); // 自然更新;
            }
         }
      }
      // 更新当前动画到下一帧
      cmd = (byte) (this.sprite.getAction() % 17);
      // 当动作开始和结束时设置一些状态;
      if (sprite.nextFrame() == false) {
         // 由动作到结束动作状态
         if (cmd >= 11 && cmd <= 12) {
            // When an action has ended, the state is set by the kind that ended: kinds 4 to 9, 11,
            // 12 and 15 return to state 0, kinds 2 and 3 also stop, and kind 16 moves to state 5.
            this.setProperty( (byte) 12, 0);
         }
         else if (cmd >= 4 && cmd <= 9) {
            this.setProperty( (byte) 12, 0); // 常规状态
         }
         else if (cmd == 16) {
            this.setProperty( (byte) 12, 5);
            this.setProperty( (byte) 9, 0);
         }
         else if (cmd == 15) {
            this.setProperty( (byte) 12, 0);
         }
         else if (cmd == 2 || cmd == 3) {
            this.setProperty( (byte) 12, 0);
            this.setProperty( (byte) 9, 0);
         }
         // 判定HP数据是否已经为0，如果为0表示要死掉了；
         if (this.getProperty( (byte) 31) <= 0) {
            // With HP at 0 the character enters state 12 and plays kind 16; when that ends, state
            // 5 holds it still. The check against 12 and 5 keeps the death from starting again.
            if (getProperty( (byte) 12) != 12 &&
                getProperty( (byte) 12) != 5) {
               this.setProperty( (byte) 12, 12); // 准备死翘翘
               this.setAction(this.getProperty( (byte) 4) * 17 + 16);
               this.setProperty( (byte) 9, 0);
            }
         }
      }
      else {
         // While an action of kind 4 to 10 is playing, the state is 3 and property 18 tracks the
         // action playing.
         if (cmd >= 4 && cmd <= 10) {
            this.setProperty( (byte) 12, 3);
            this.setProperty( (byte) 18, this.sprite.getAction());
         }
      }
      // Each state picks the next code in cmd; -1 means no change, because setAction finds no such
      // code.
      switch (this.getProperty( (byte) 12)) { // 状态转换
         // 当死翘翘时候就后面的动作不能够表现，此动作连贯性比较强
         case 12:
            { // 准备死翘翘状态
               this.setProperty( (byte) 9, 0);
               cmd = -1;
               break;
            }
         case 5:
            {
               this.setProperty( (byte) 9, 0);
               cmd = -1;
               break;
            }
         case 13:
            { //上升状态
               // States 13 and 14 play kind 2 or 3 with speed 15 or -15.
               this.setAction(this.getProperty( (byte) 4) * 17 + 2);
               this.setProperty( (byte) 9, 15);
               cmd = -1;
               break;
            }
         case 14:
            { //下降状态
               this.setAction(this.getProperty( (byte) 4) * 17 + 3);
               this.setProperty( (byte) 9, -15);
               cmd = -1;
               break;
            }
         case 6:
            {
               // The walking states turn toward the AI target and choose kind 1 when speed is
               // above 0, and kind 0 otherwise.
               if (this.ai != null) {
                  this.setProperty( (byte) 10,
                                   Util.getAngle(this.ai.targetX,
                                                 this.ai.targetY,
                                                 this.getProperty( (byte) 25),
                                                 this.getProperty( (byte) 26)));
               }
               if (this.getProperty( (byte) 9) > 0) {
                  cmd = (byte) (iDir * 17 + 1);
               }
               else {
                  cmd = (byte) (iDir * 17 + 0); // 设置为常规状态
               }
               break;
            }
         case 1: // 行走状态的处理
            {
               if (this.ai != null) {
                  this.setProperty( (byte) 10,
                                   Util.getAngle(this.ai.targetX,
                                                 this.ai.targetY,
                                                 this.getProperty( (byte) 25),
                                                 this.getProperty( (byte) 26)));
               }
               if (this.getProperty( (byte) 9) > 0) {
                  cmd = (byte) (iDir * 17 + 1);
               }
               else {
                  cmd = (byte) (iDir * 17 + 0); // 设置为常规状态
               }
               break;
            }
         case 3:
         case 7:
         case 2:
            {
               if (this.ai != null) {
                  this.setProperty( (byte) 10,
                                   Util.getAngle(this.ai.targetX,
                                                 this.ai.targetY,
                                                 this.getProperty( (byte) 25),
                                                 this.getProperty( (byte) 26)));
               }
               if (this.getProperty( (byte) 9) > 0) {
                  cmd = (byte) (iDir * 17 + 1);
               }
               else {
                  cmd = (byte) (iDir * 17 + 0); // 设置为常规状态
               }
               break;
            }

         case 0: // 通常状态
            {
               if (this.ai != null) {
                  // State 0 clears the AI commands and stops movement.
                  this.ai.resetAICommand(); // 恢复AI的所有指令
               }
               this.setProperty( (byte) 9, 0);
               cmd = (byte) (iDir * 17 + 0); // 设置为常规状态
               break;
            }
         case 4:
            {
               cmd = -1;
               break;
            }
         default:
            {
               cmd = -1;
            }
      }
      // 如果可以设置下一步动作？
      if (getProperty( (byte) 18) % 17 < 2) {
         // The new code is applied only when the current action is idle or walk, or has finished,
         // so actions such as attacks play to the end.
         this.setAction(cmd);
      }
      else if (!sprite.playing) {
         this.setAction(cmd);
      }
      // 处理上升下降特殊状态
      if (falling) {
         // Property 15 loses 24 each tick and is kept at -512 or more. Kind 13 plays while it is
         // positive and kind 14 after that.
         this.setProperty( (byte) 15, this.getProperty( (byte) 15) - 24);
         if (this.getProperty( (byte) 15) > 0) {
            this.setAction(this.getProperty( (byte) 4) * 17 + 13);
         }
         else {
            this.setAction(this.getProperty( (byte) 4) * 17 + 14);
         }
         if (this.getProperty( (byte) 15) < -512) {
            this.setProperty( (byte) 15, -512);
         }
         // Property 27 changes only while it is 0 or below. Starting at 0 with property 15 at 48,
         // 27 goes -24, -24, 0 and then 48. At that point landing sets it back to 0, clears the
         // motion, plays kind 15 and ends falling.
         if (getProperty( (byte) 27) <= 0) {
            this.setProperty( (byte) 27,
                             getProperty( (byte) 27) -
                             this.getProperty( (byte) 15));
            if (getProperty( (byte) 27) > 0) {
               this.setProperty( (byte) 27, 0);
               this.setProperty( (byte) 15, 0);
               this.setProperty( (byte) 9, 0);
               this.setProperty( (byte) 12, 0);
               this.setAction(this.getProperty( (byte) 4) * 17 + 15);
               this.falling = false;
            }
         }
      }
   }

   public void updateEquiData() {
      clearEquiData(); // 首先清除角色数据，使其成为原始状态;
      // 再计算每一件物品对角色数据带来的加成;

      int count = 0;
      // lastType keeps the grade of the last slot counted, and count is the length of the run of
      // slots that share it.
      int lastType = -1;
      // 计算装备的类型与道具区分类型的个数;
      for (int i = 0; i < equipSlots.length; i++) {
         if (equipSlots[i] != -1) {
            for (int j = 0; item != null && j < item.length; j++) {
               // Applying each equipped item through useItemByID also calls addEqui again with the
               // same id, so the slots stay as they are.
               if (item[j].id == equipSlots[i]) {
                  // Slot 5 holds the types 6 to 8 and is left out of the set count. The count
                  // measures consecutive slots sharing a grade, the suit id, so another suit between
                  // resets it to 1.
                  if (i != 5) {
                     // 这里计算连续同类型装备的数目;
                     if (item[j].grade != lastType) {
                        count = 1;
                        lastType = item[j].grade;
                     } else {
                        count++;
                     }
                  }
                  // 计算此道具对角色属性加成;
                  this.useItemByID(item[j].id, false);
               }
            }
         }
      }
      // 同一类型的装备凑齐5件时，附加该类型道具的效果
      if (lastType != -1) {
         // A full set of 5 applies the bonus item whose index in World.items equals the grade.
         // The bonus is applied through tempItem and then discarded.
         if (count == 5) {
            // The bonus item is used with a count of 1.
            this.tempItem = Item.copy(World.items[lastType]);
            this.tempItem.setNumber(1);
            this.tempItem.use(this);
            this.tempItem = null;
         }
      }
      // Only heroes turn the summed double-hit value in property 7 into a rate through the
      // formula.
      if (getProperty( (byte) 19) == 0) {
         this.setProperty( (byte) 7,
                          Formula.getHeroDoubleHitRate(getProperty( (byte) 7))); // 双击率计算
      }
   }

   public int useItemByID(int id, boolean show) {
      int index = -1;
      int result = 0;
      // The bag must not be null here.
      for (int i = 0; i < item.length; i++) {
         if (item[i].id == id) {
            index = i;
            break;
         }
      }
      if (index != -1) {
         if (item[index].type > 0 && item[index].type < 9) { // 角色类型;
            // The level check reads property 23 of World.actor, not of this character, and types 6
            // to 8 skip the check.
            if ( (World.actor.getProperty( (byte) 23) >= item[index].level)
                || (item[index].type > 5)) {
               this.addEqui(item[index].id); // 装备此道具;
               String name = this.item[index].name;
               // The result is use() plus one, so a use() result of 0 or more shows text 112, and
               // a result below 0 shows text 113.
               result = this.item[index].use(this) + 1;
               if (show) {
                  World.showMessage( (result > 0 ? name + World.text[112] :
                                      name + World.text[113]));
               }

            }
            else {
               if (show) {
                  World.showMessage(World.text[114]);
               }
               return ( -1);
            }
         }
         else if (item[index].type >= 9 && item[index].type <= 10) { // 魔兽类型;
            // Types 9 and 10 are put in their slots and count as success without calling use().
            this.addEqui(item[index].id); // 装备此道具;
            String name = this.item[index].name;
            result = 1;
            if (show) {
               World.showMessage(name + World.text[112]);
            }
         }
         else {
            // Any other type, or type 0, gives -1; when show is true, text 117 is shown first.
            if (show) {
               World.showMessage(World.text[117]);
               return ( -1);
            }
            return ( -1);
         }

      }
      return (result);
   }

   public int usedItem(int id) {
      // Returns the result of use() for the first entry with this id; the count is not changed
      // here.
      for (int i = 0; item != null && i < item.length; i++) {
         if (item[i].id == id) {
            // An entry with a count of 0 or less gives -1, the same as an id that is not found.
            if (item[i].number > 0) { // 道具的数量大于0;
               return (item[i].use(this));
            }
            else {
               return ( -1); // 表示道具还不足1个，无法使用;
            }
         }
      }
      return ( -1);
   }

}
