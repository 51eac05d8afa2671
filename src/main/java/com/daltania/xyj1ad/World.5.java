/*
 * Holds the game's shared static state and drives it from one Canvas: the map, the actor, the item
 * table, the UI array indexed by status, the status stack and the saved RMS rows. Loading runs
 * through initTileImage, initNpcName, loadActor, initWorld (map and camera) and initNpc (map
 * NPCs). keyUpdate reads the static Key flags and dispatches on worldStatus, usually to
 * ui[worldStatus], after swapping the confirm codes 16 and 32 where a screen expects the other;
 * state 12 goes to inputUIKeyUpdate, which handles shop quantities. The move helpers turn an NPC's
 * direction (property 10) and speed (property 9) into a step and test the swept strip against map
 * grid cells or another NPC's collide box.
 */
package com.daltania.xyj1ad;

import com.daltania.ui.UBaseUI;
import com.daltania.ui.UButton;
import com.daltania.ui.UCommandListener;
import com.daltania.ui.UData;
import com.daltania.ui.UGrid;
import com.daltania.ui.UTextBox;
import com.daltania.ui.UTextField;
import com.daltania.util.Util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Array;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public class World extends Canvas
  implements UCommandListener, UData, Data, Runnable
{
  /**
   * Screen size; initWorld shrinks the camera view to a smaller map and centres the map using
   * these.
   */
  public static int WIDTH = 0;

  public static int HEIGHT = 0;
  public static TileImage tileImage1;
  public static TileImage tileImage2;
  /**
   * Created by initWorld for each map and aimed at the actor.
   */
  Camera camera;
  public static Map map;
  static NPC actor;

  public boolean isLoadImage;
  NPC talkingNpc;
  static Mission mission;

  static Item[] items;

  String[][] conSysteDb;
  Talent[][] talents;

  static String[][] chatTexts;

  static String[] npcNames;

  public static String[] text;

  public byte maxBag;

  public PlayMusic player;

  public static UBaseUI[] ui;

  static Action[] actions = new Action[32];

  public static int worldStatus;

  /**
   * One byte row per rmsId, written by the modifyRMSData overloads.
   */
  public static byte[][] rmsData;
  /**
   * keyUpdate state 33 returns to statusStack[statusIndex - 1]; holds at most 16 entries.
   */
  public static byte[] statusStack = new byte[16];
  public static byte statusIndex = 0;
  static byte chatIndex2 = 0;

  /**
   * Cached from actor property 9 by loadActor.
   */
  public static int actorSpeed = 0;

  String[] mapNames = null;
  String[] hintTextsAlt = null;
  /**
   * While true, state 3 passes no keys to actorKeyUpdate.
   */
  boolean actorLocked;
  int cursorX;
  int cursorY;
  Event[] events;
  Vector objectList;
  Vector npcs;
  // weapon currently shown as the level-up target
  Item levelUpWeapon;
  int counter = 0;
  // 0: buying from a shop, 1: selling to a shop
  byte tradeMode = -1;
  /**
   * Quantity in the number dialog, kept within 1..maxInputNumber after each key.
   */
  int inputNumber = 0;
  int maxInputNumber = 0;
  // buying price in percent of the item's price
  int priceRate = 100;

  /**
   * Parses one NPC per record named in npcDataName; npc1[i] supplies that record's x and y
   * (properties 25 and 26), and its level (property 23) is drawn at random from the map's NPC
   * level range. Records whose property 30 is 4 are added only when a type-6 mission is active and
   * one of their items carries the mission's target id, once per such item; all other records are
   * always added.
   */
  public void initNpc(String[] npcDataName, int[][] npc1) {
    try {
      npcs = new Vector();
      NPC npc = null;
      if (npcDataName.length > 0) {
        short tID = -1;
        if ((mission != null) && (mission.type == 6))
        {
          tID = mission.targetId;
        }
        // Records come back in the order of npcDataName, so npc1 must have at least as many rows.
        byte[][] rawdatas = Util.loadData(text[194], npcDataName);
        DataInputStream dis = null;
        ByteArrayInputStream bais = null;
        for (int i = 0; i < rawdatas.length; i++) {
          bais = new ByteArrayInputStream(rawdatas[i]);
          dis = new DataInputStream(bais);
          npc = new NPC();
          npc.read(dis);
          // Drops the raw buffer as soon as it is parsed to lower peak memory.
          rawdatas[i] = null;
          npc.setProperty((byte)25, npc1[i][0]);
          npc.setProperty((byte)26, npc1[i][1]);
          npc.initItem(items);
          npc.loadSprite(false, this.isLoadImage);
          npc.ai.setOwner(npc);
          npc.setProperty((byte)23, Util.rand(map.npcLevelMin, map.npcLevelMax));
          npc.updateEquiData();
          // Property 31 starts from the value of property 2 after equipment has been applied.
          npc.setProperty((byte)31, npc.getProperty((byte)2));

          if (npc.getProperty((byte)30) == 4) {
            if (tID >= 0)
              for (int j = 0; j < npc.item.length; j++)
                if (npc.item[j].id == tID)
                  npcs.addElement(npc);
          }
          else {
            npcs.addElement(npc);
          }
          // Progress runs from 41 up to just under 60; with 4 records, i = 3 gives 41 + 57 / 4 =
          // 55.
          renderLoading(41 + 19 * i / rawdatas.length);
        }
        dis.close();
        bais.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The resource begins with a short count, then that many NPC records; only each name is kept,
   * indexed by record order.
   */
  public void initNpcName() {
    try {
      DataInputStream dis = new DataInputStream(Util.getResource(text[160]));
      short len = dis.readShort();
      npcNames = new String[len];
      for (int i = 0; i < len; i++) {
        NPC npc = new NPC();
        npc.read(dis);
        npcNames[i] = npc.name;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void initTileImage() {
    // Frees memory before the two large tile sets are loaded.
    System.gc();
    Thread.yield();
    tileImage1 = new TileImage("map");
    tileImage1.gc();

    tileImage2 = new TileImage("spr");
    tileImage2.gc();
    initEffect();
  }

  /**
   * Fills the travel list with one button per map name; map i is open when actor level (property
   * 23) / 8 >= i. At level 17, 17 / 8 = 2, so maps 0 to 2 get their index as command, and the rest
   * get command "-1", a second colour and i * 8 plus text[201] appended to the label.
   */
  public void initTransUI() {
    UTextBox transText = (UTextBox)ui[29].getUIFromTitle("E0");
    transText.removeAllItem();
    String str = "";
    int fontCols = transText.propertyI[2];
    for (int i = 0; i < mapNames.length; i++) {
      str = mapNames[i];
      if (actor.getProperty((byte)23) / 8 < i) {
        str = new StringBuilder().append(str).append("[").append(i * 8).append(text[201]).toString();
      }
      UButton tb = new UButton(str, 0, 0, fontCols, 24);
      if (actor.getProperty((byte)23) / 8 >= i) {
        tb.setContentColor(16776960);
        tb.setCommand(new StringBuilder().append(i).append("").toString());
      }
      else {
        tb.setContentColor(7829367);
        tb.setCommand("-1");
      }
      transText.addItem(tb);
    }
  }

  /**
   * Reads the map, then sizes the camera view to the smaller of screen and map on each axis. With
   * WIDTH 240 and mapWidth 200, viewX becomes 200 and sx = (240 - 200) >> 1 = 20, since
   * subtraction binds tighter than the shift.
   */
  public void initWorld(String mapFileName) {
    int sx = 0; int sy = 0;
    System.gc();
    Thread.yield();
    read(mapFileName);
    int viewX = WIDTH;
    int viewY = HEIGHT;
    if (map.mapWidth < viewX) {
      viewX = map.mapWidth;
      sx = (WIDTH - map.mapWidth >> 1);
    }
    if (map.mapHeight < viewY) {
      viewY = map.mapHeight;
      sy = (HEIGHT - map.mapHeight >> 1);
    }

    this.camera = new Camera(viewX, viewY, map.mapWidth, map.mapHeight);
    // The map must hold the camera and the camera its target before update places the view.
    map.setCamera(this.camera);
    this.camera.setTarget(actor);
    this.camera.update();
    System.gc();
    setMapStartPostion(sx, sy);
  }

  /**
   * Quantity dialog in ui[12]: codes 1/512 and 2/32768 step by one, 4/2048 and 8/8192 by ten,
   * 16/32/4096 confirm a buy (tradeMode 0) or sale (tradeMode 1), 64 cancels. After any key the
   * value is clamped, so 3 minus 10 gives -7 and then 1; a maxInputNumber of 0 leaves it at 0.
   */
  public void inputUIKeyUpdate() {
    if (Key.isKeyPressed || Key.isKeyRepeated) {
      UTextField numberField = (UTextField)ui[12].getUIFromTitle("T0");
      if (numberField != null) {
        switch (Key.keyCode) {
        case 1:
        case 512:
          this.inputNumber--;
          break;
        case 2:
        case 32768:
          this.inputNumber++;
          break;
        case 4:
        case 2048:
          this.inputNumber -= 10;
          break;
        case 8:
        case 8192:
          this.inputNumber += 10;
          break;
        case 16:
        case 32:
        case 4096:
          if (this.tradeMode == 0) {
            UGrid grid = (UGrid)ui[6].getUIFromTitle("G0");
            new Item();
            // The selected shop cell's command string is the index into items.
            int itemIndex = Util.str2int(grid.cmd[grid.propertyB[12]]);
            Item item = Item.copy(items[itemIndex]);
            item.setNumber(this.inputNumber);
            // Unit cost is truncated before multiplying by count: price 55 at rate 90 gives 4950 /
            // 100 = 49, so 3 cost 147.
            actor.setProperty((byte)33, actor.getProperty((byte)33) - item.price * this.priceRate / 100 * this.inputNumber);
            returnPreviousStatus();
            actor.addItem(item, 1);
            setUIContent(ui[6], "L13",
              new StringBuilder().append(text[15]).append(actor.getProperty((byte)33)).toString(), -1);
          }
          else if (this.tradeMode == 1) {
            UGrid grid = (UGrid)ui[30].getUIFromTitle("G0");
            new Item();
            byte selected = grid.propertyB[12];
            String itemName = actor.getItem()[selected].name;
            // Sale pays a tenth of the price per unit, truncated: price 55 sells at 5, so 4 bring
            // 20.
            int income = actor.getItem()[selected].price / 10 * this.inputNumber;
            actor.setProperty((byte)33, actor.getProperty((byte)33) + income);
            short itemId = actor.getItem()[selected].id;
            // Collection missions (types 1 and 6) targeting this item are told the count left
            // after the sale, before the removal.
            if ((mission != null) && ((mission.type == 1) || (mission.type == 6)) && (itemId == mission.targetId)) {
              mission.update(mission.type, actor.getItem()[selected].count - this.inputNumber, "");
            }
            actor.removeItem(itemId, this.inputNumber);
            if (actor.getItem(actor.getItem(), itemId) == null) {
              // the stack is gone: clear the cells from the selection to the end
              for (int i = grid.propertyB[12]; i < grid.propertyB[11]; i++) {
                grid.setItem(i, "", "", null, null, 0);
              }
            }
            // Pulls the selection back one cell when it sits on or past the last filled cell,
            // keeping it inside the list.
            if ((grid.propertyB[12] >= grid.propertyB[11] - 1) && (grid.propertyB[12] > 0)) {
              grid.propertyB[12]--;
            }
            returnPreviousStatus();
            showMessage(new StringBuilder().append(text[54]).append(itemName).append(this.inputNumber).append(text[55])
              .append("\n").append(text[111]).append(income).toString());
            updateSaleUI(actor);
          }
          // Both trades persist at once; -1 is then clamped to 1 by the check below, resetting the
          // dialog.
          saveRMS();
          this.inputNumber = -1;
          break;
        case 64:
          returnPreviousStatus();
          break;
        default:
          break;
        }
        if (this.inputNumber <= 0) {
          this.inputNumber = 1;
        }
        if (this.inputNumber > this.maxInputNumber) {
          this.inputNumber = this.maxInputNumber;
        }
        numberField.setContent("" + this.inputNumber);
      }
      // Clearing the press flag makes a single press act only once; held keys still arrive through
      // isKeyRepeated.
      Key.isKeyPressed = false;
    }
  }

  /**
   * Slots whose item type is 14 don't count as used. The bag is full only when used slots reach
   * maxBag and no stack of the same id still has room; with maxBag 10, 10 used slots and a
   * matching stack at 3 of maxStack 5, the item still fits.
   */
  public boolean isBagFull(NPC npc, Item item) {
    boolean full = false;
    if (npc.getItem() != null) {
      int stackable = -1;
      int usedSlots = 0;
      for (int i = 0; i < npc.item.length; i++) {
        if (npc.item[i].type != 14) {
          usedSlots++;
          if ((npc.item[i].id == item.id) && (npc.item[i].count < item.maxStack)) {
            stackable = 0;
          }
        }
      }
      if ((usedSlots >= this.maxBag) && (stackable == -1)) {
        full = true;
      }
      return full;
    }
    return full;
  }

  /**
   * Layout is byte 0 = count - 100, then per item (id - 100, number). The pairs are read from
   * actor.getItem(); bagItems supplies only the count. Three items give 7 bytes with byte 0 = -97,
   * and id 105 is stored as 5. Values outside the byte range wrap.
   */
  public byte[] itemIntoByteArray(Item[] bagItems) {
    int length;
    byte[] data;
    if (bagItems != null) {
      length = bagItems.length;
      data = new byte[length * 2 + 1];
      for (int i = 0; i < length; i++) {
        data[i * 2 + 1] = (byte)(actor.getItem()[i].id - 100);
        data[i * 2 + 2] = (byte)actor.getItem()[i].getNumber();
      }
    }
    else {
      data = new byte[1];
      length = 0;
    }
    // the item count is stored shifted by -100
    length -= 100;
    data[0] = (byte)length;
    return data;
  }

  /**
   * If npc has property 30 equal to 1 and chat texts are loaded, a random row's entry 1 becomes
   * talkingNpc's dialog. Dispatch then uses talkingNpc's property 30: type 4 hands over its items,
   * leaves the world and resets actor property 12; types 1 to 3 and 5 to 8 open chat.
   */
  public void key5ToNPC(NPC npc) {
    if ((chatTexts != null) && (npc.getProperty((byte)30) == 1)) {
      chatIndex2 = (byte)Util.random(chatTexts.length);
      this.talkingNpc.dialog = chatTexts[chatIndex2][1];
    }
    switch (this.talkingNpc.getProperty((byte)30)) {
    case 1:
      tryToEnterChat(this.talkingNpc);
      break;
    case 2:
      tryToEnterChat(this.talkingNpc);
      break;
    case 3:
      tryToEnterChat(this.talkingNpc);
      break;
    case 4:
      showGetItemMessage(this.talkingNpc.item);
      removeNPC(this.talkingNpc);
      actor.setProperty((byte)12, 0);
      break;
    case 5:
      tryToEnterChat(this.talkingNpc);
      break;
    case 6:
      tryToEnterChat(this.talkingNpc);
      break;
    case 7:
      tryToEnterChat(this.talkingNpc);
      break;
    case 8:
      tryToEnterChat(this.talkingNpc);
      break;
    default:
      break;
    }
  }

  /**
   * Type 0 marks the count reached; type 1 gives the missing items, so target 10 with 4 held adds
   * 6 copies of items[targetId].
   */
  public void keyCompleteMission() {
    if (mission != null) {
      if (mission.type == 0) {
        mission.currentCount = mission.targetCount;
      }
      else if (mission.type == 1) {
        new Item();
        Item item = Item.copy(items[mission.targetId]);
        item.setNumber(mission.targetCount - mission.currentCount);
        actor.addItem(item, 1);
      }
    }
  }

  /**
   * One case per worldStatus. States 2, 11, 14 and 18 pass key 16 as 32; states 4, 5, 7, 19 and 32
   * pass 32 as 16; states 6 and 30 pass 16 and 4096 as 32.
   */
  public void keyUpdate() {
    switch (worldStatus) {
    case 1:
      if (Key.isKeyPressed || Key.isKeyRepeated) {
        ui[worldStatus].keyUpdate(Key.keyCode);
      }
      Key.isKeyPressed = false;
      break;
    case 2:
    case 11:
    case 14:
      if (Key.isKeyPressed || Key.isKeyRepeated) {
        if (Key.keyCode == 16) {
          ui[worldStatus].keyUpdate(32);
        }
        else {
          ui[worldStatus].keyUpdate(Key.keyCode);
        }
      }
      Key.isKeyPressed = false;
      break;
    case 3:
      // Map walking: movement needs an unlocked actor with property 31 above zero, and the key
      // flags are left for actorKeyUpdate.
      if (!this.actorLocked && actor.getProperty((byte)31) > 0) {
        actorKeyUpdate(Key.keyCode);
      }
      break;
    case 4:
      if (Key.isKeyPressed) {
        if (Key.keyCode == 32) {
          ui[worldStatus].keyUpdate(16);
        }
        else {
          ui[worldStatus].keyUpdate(Key.keyCode);
        }
        // Navigation and confirm keys change the chat page, so its content is rebuilt; keyCode is
        // then zeroed so the code isn't seen again.
        switch (Key.keyCode) {
        case 1:
        case 2:
        case 16:
        case 32:
        case 512:
        case 4096:
        case 32768:
          updateChatUI();
          break;
        default:
          break;
        }
      }
      Key.keyCode = 0;
      Key.isKeyPressed = false;
      break;
    case 5:
      if (Key.isKeyPressed || Key.isKeyRepeated) {
        if (Key.keyCode == 32) {
          ui[worldStatus].keyUpdate(16);
        }
        else {
          ui[worldStatus].keyUpdate(Key.keyCode);
        }
        if (ui[5] != null) {
          ui[5].keyUpdate(Key.keyCode);
        }
      }
      Key.isKeyPressed = false;
      break;
    case 6:
      if (Key.isKeyPressed || Key.isKeyRepeated) {
        if (Key.keyCode != 16 && Key.keyCode != 4096) {
          ui[worldStatus].keyUpdate(Key.keyCode);
        }
        else {
          ui[worldStatus].keyUpdate(32);
        }
        // The buy list shows the talking NPC's goods in ui[6]; state 30 below shows the actor's
        // bag in ui[30].
        updateBuyOrSaleItemInfo(this.talkingNpc, 6);
      }
      Key.isKeyPressed = false;
      break;
    case 7:
      if (Key.isKeyPressed || Key.isKeyRepeated) {
        if (Key.keyCode == 32) {
          ui[worldStatus].keyUpdate(16);
        }
        else {
          ui[worldStatus].keyUpdate(Key.keyCode);
        }
        switch (Key.keyCode) {
        case 1:
        case 2:
        case 4:
        case 8:
        case 512:
        case 2048:
        case 8192:
        case 32768:
          updateItemInfoUI(actor);
          break;
        // Codes 256 and 1024 rebuild the item data view rather than refresh only the info.
        case 256:
        case 1024:
          initItemDataUI(actor);
          break;
        default:
          break;
        }
      }
      Key.isKeyPressed = false;
      break;
    case 9:
    case 10:
    case 13:
    case 15:
    case 17:
    case 20:
    case 23:
    case 24:
    case 25:
    case 26:
    case 27:
    case 28:
    case 29:
    case 31:
      if ((Key.isKeyPressed || Key.isKeyRepeated) && ui[worldStatus] != null) {
        ui[worldStatus].keyUpdate(Key.keyCode);
      }
      Key.keyCode = 0;
      Key.isKeyPressed = false;
      break;
    case 12:
      inputUIKeyUpdate();
      break;
    case 16:
      if (Key.isKeyPressed || Key.isKeyRepeated) {
        ui[worldStatus].keyUpdate(Key.keyCode);
      }
      Key.isKeyPressed = false;
      break;
    case 18:
      if (Key.isKeyPressed || Key.isKeyRepeated) {
        if (Key.keyCode == 16) {
          ui[worldStatus].keyUpdate(32);
        }
        else {
          ui[worldStatus].keyUpdate(Key.keyCode);
        }
        switch (Key.keyCode) {
        case 4:
        case 2048:
          {
            // The equipped weapon is equipIds[5]. Left steps to items[id - 1] only while the shown
            // level exceeds the equipped level + 1, so with level 3 equipped the view stops at
            // level 4. Successive levels are expected at adjacent indices in items.
            Item weapon = actor.getItem(actor.getItem(), actor.equipIds[5]);
            if (this.levelUpWeapon != null && this.levelUpWeapon.getLevel() > weapon.getLevel() + 1) {
              this.levelUpWeapon = items[this.levelUpWeapon.id - 1];
              updateWeaponsLevelUpUI(weapon, this.levelUpWeapon);
            }
            break;
          }
        case 8:
        case 8192:
          {
            Item weapon = actor.getItem(actor.getItem(), actor.equipIds[5]);
            // Right steps up to level 10 at most; past that, text[56] is shown instead.
            if (this.levelUpWeapon != null && this.levelUpWeapon.getLevel() < 10) {
              this.levelUpWeapon = items[this.levelUpWeapon.id + 1];
              updateWeaponsLevelUpUI(weapon, this.levelUpWeapon);
              break;
            }
            showMessage(text[56]);
            break;
          }
        default:
          break;
        }
      }
      Key.isKeyPressed = false;
      break;
    case 19:
      if (Key.isKeyPressed || Key.isKeyRepeated) {
        if (Key.keyCode == 32) {
          ui[worldStatus].keyUpdate(16);
        }
        else {
          ui[worldStatus].keyUpdate(Key.keyCode);
        }
      }
      Key.isKeyPressed = false;
      break;
    case 30:
      if (Key.isKeyPressed || Key.isKeyRepeated) {
        if (Key.keyCode != 16 && Key.keyCode != 4096) {
          ui[worldStatus].keyUpdate(Key.keyCode);
        }
        else {
          ui[worldStatus].keyUpdate(32);
        }
        updateBuyOrSaleItemInfo(actor, 30);
      }
      Key.isKeyPressed = false;
      break;
    case 32:
      if (!Key.isKeyPressed && !Key.isKeyRepeated) {
        break;
      }
      if (Key.keyCode == 32) {
        ui[worldStatus].keyUpdate(16);
      }
      else {
        ui[worldStatus].keyUpdate(Key.keyCode);
      }
      Key.keyCode = 0;
      Key.isKeyPressed = false;
      break;
    case 33:
      if (Key.isKeyPressed) {
        // Any press goes back to the status on top of the stack without popping it, and restarts
        // track 0 when sound is on.
        worldStatus = statusStack[statusIndex - 1];
        if (this.player.soundOn) {
          this.player.startPlay(0);
        }
        Key.isKeyPressed = false;
      }
      break;
    default:
      break;
    }
  }

  public void loadActor() {
    // The actor comes from record "000.npc" in the same archive as map NPCs; property 34 is read
    // from the system table under key text[149].
    byte[][] actorData = Util.loadData(text[194], new String[] { "000.npc" });
    ByteArrayInputStream bais = new ByteArrayInputStream(actorData[0]);
    DataInputStream dis = new DataInputStream(bais);
    actor.read(dis);
    actor.initItem(items);
    actor.setProperty((byte)34, (short)Util.str2int(Util.getValueFromProp(this.conSysteDb, text[149])));
    actorSpeed = actor.getProperty((byte)9);
  }

  /**
   * Header gives grid width and height, stored in Talent.w and Talent.h; each cell then has a
   * marker byte, where -1 leaves the cell null and anything else is followed by that talent's
   * data.
   */
  public void loadTalent() {
    try {
      byte byte1 = 0; byte byte2 = 0;
      byte tempByte = 0;
      DataInputStream dis = new DataInputStream(Util.getResource(text[200]));
      byte1 = dis.readByte();
      byte2 = dis.readByte();
      Talent.w = byte1;
      Talent.h = byte2;
      this.talents = ((Talent[][])Array.newInstance(Talent.class, new int[] { byte1, byte2 }));
      for (int i = 0; i < byte1; i++) {
        for (int j = 0; j < byte2; j++) {
          tempByte = dis.readByte();
          if (tempByte != -1) {
            this.talents[i][j] = new Talent();
            this.talents[i][j].load(dis);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void modifyRMSData(int rmsId, int index, byte data) {
    // Throws ArrayIndexOutOfBoundsException if rmsId or index lies outside the rows.
    rmsData[rmsId][index] = data;
  }

  public void modifyRMSData(int rmsId, int index, byte[] data) {
    for (int i = 0; i < data.length; i++)
      rmsData[rmsId][(index + i)] = data[i];
  }

  public void modifyRMSData(int rmsId, int index, int[] data) {
    // Each int is truncated to its low 8 bits, so 300 is stored as 44.
    for (int i = 0; i < data.length; i++)
      rmsData[rmsId][(index + i)] = (byte)data[i];
  }

  /**
   * The step is cos256 of the direction times speed, shifted right 8 bits. Only the strip swept
   * ahead of me's collide box is tested: moving right it starts at the box's right edge with width
   * disX, moving left it starts disX before the left edge. A zero step never collides.
   */
  public boolean moveXCollideWithNPC(NPC me, NPC npc) {
    short[] collide0 = me.getCollide();
    int disX = Util.cos256(me.getProperty((byte)10)) * me
      .getProperty((byte)9) >> 8;
    int x0 = me.getProperty((byte)25) + collide0[0];
    int y0 = me.getProperty((byte)26) + collide0[1];
    short w0 = collide0[2];
    short h0 = collide0[3];
    short[] collide1 = npc.getCollide();
    int x1 = npc.getProperty((byte)25) + collide1[0];
    int y1 = npc.getProperty((byte)26) + collide1[1];
    short w1 = collide1[2];
    short h1 = collide1[3];
    if (disX > 0) {
      if (Util.collideRect(x0 + w0, y0, disX, h0, x1, y1, w1, h1)) {
        return true;
      }
    }
    else if (disX < 0) {
      if (Util.collideRect(x0 + disX, y0, -disX, h0, x1, y1, w1, h1)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A clear strip moves x by the full step; a blocked one snaps the box flush against the grid
   * line. With gridWidth 16, collide[0] 2, width 10 and x 19, a right step of 5 reaches 36, so x
   * becomes 2 * 16 - 12 = 20. With x 31 and a left step of 5, the box edge at 33 reaches 28, so x
   * becomes (1 + 1) * 16 - 2 = 30.
   */
  public boolean moveXWithMap(Map map, NPC me) {
    short[] collide = me.getCollide();
    int disX = Util.cos256(me.getProperty((byte)10)) * me
      .getProperty((byte)9) >> 8;
    int movePixel = 0; boolean canMove = false;
    int x0 = me.getProperty((byte)25) + collide[0];
    int y0 = me.getProperty((byte)26) + collide[1];
    short w0 = collide[2];
    short h0 = collide[3];
    movePixel = me.getProperty((byte)25);
    if (disX > 0) {
      if (!me.getCollideWithMap(map, x0 + w0, y0, disX, h0)) {
        movePixel = me.getProperty((byte)25) + disX;
        canMove = true;
      }
      else {
        movePixel = Map.gridWidth * ((x0 + w0 + disX) / Map.gridWidth) - (collide[0] + w0);
        canMove = false;
      }
    }
    else if (disX < 0) {
      if (!me.getCollideWithMap(map, x0 + disX, y0, -disX, h0)) {
        movePixel = me.getProperty((byte)25) + disX;
        canMove = true;
      }
      else {
        movePixel = Map.gridWidth * ((x0 + disX) / Map.gridWidth + 1) - collide[0];
        canMove = false;
      }
    }
    else {
      canMove = true;
    }
    // x is kept within 0..mapWidth whichever branch ran.
    if (movePixel < 0) {
      movePixel = 0;
    }
    me.setProperty((byte)25, movePixel > map.mapWidth ? map.mapWidth : movePixel);
    return canMove;
  }

  public boolean moveYCollideWithNPC(NPC me, NPC npc) {
    short[] collide0 = me.getCollide();
    // The unary minus applies to the whole shifted product, flipping sine's sign to screen y,
    // which grows downward.
    int disY = -(Util.sin256(me.getProperty((byte)10)) * me
      .getProperty((byte)9) >> 8);
    int x0 = me.getProperty((byte)25) + collide0[0];
    int y0 = me.getProperty((byte)26) + collide0[1];
    short w0 = collide0[2];
    short h0 = collide0[3];
    short[] collide1 = npc.getCollide();
    int x1 = npc.getProperty((byte)25) + collide1[0];
    int y1 = npc.getProperty((byte)26) + collide1[1];
    short w1 = collide1[2];
    short h1 = collide1[3];
    // As in the x test, only the strip above or below the box is checked, and a zero step returns
    // false.
    if (disY > 0) {
      if (Util.collideRect(x0, y0 + h0, w0, disY, x1, y1, w1, h1)) {
        return true;
      }
    }
    else if (disY < 0) {
      if (Util.collideRect(x0, y0 + disY, w0, -disY, x1, y1, w1, h1)) {
        return true;
      }
    }
    return false;
  }
}
