/*
 * Keeps the game's shared state in static fields and, as a Canvas, draws the current scene and the
 * stack of open UI panels on top of it. read() parses a binary map file into the static map, tile
 * images, sprites, NPC and event lists, then calls initActor, initNpc and initEvent in that order;
 * during loading it calls renderLoading, which repaints synchronously so paint's status 0 branch
 * shows progress. parseRMSData copies the saved byte records into the actor, items and talents.
 * moveYWithMap moves an NPC vertically against map tiles, and npcDead builds a drop box, grants
 * experience and hides the victim.
 */
package com.daltania.xyj1ad;

import com.daltania.ui.UBaseUI;
import com.daltania.ui.UCommandListener;
import com.daltania.ui.UData;
import com.daltania.util.Util;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class World extends Canvas implements UCommandListener, UData, Data, Runnable {

    public static int WIDTH = 0;
    public static int HEIGHT = 0;
    public static TileImage tileImage1;
    public static TileImage tileImage2;
    public static Map map;
    public static byte[][] rmsData;
    public static String[] text;
    public static UBaseUI[] ui;
    static Action[] actions = new Action[32];
    /**
     * Ids of open UI panels; paint draws ui[statusStack[i]] for i below statusIndex, first entry
     * at the bottom, so statusIndex must stay within 16 and every entry must index ui.
     */
    public static byte[] statusStack = new byte[16];
    public static byte statusIndex = 0;

    static Item[] items;
    static NPC actor;
    static Tip tip;
    static Mission mission;
    public static int worldStatus;
    /**
     * Paint draws the UI stack only while this is above zero.
     */
    static int frameCount = 0;
    /**
     * Grows by one each time a sliding panel (id 1, 2 or 4) is drawn; its x offset is
     * -WIDTH/(s*s+1) until s*s exceeds WIDTH. With WIDTH 176: s=1 gives -88, s=2 gives -35, s=13
     * gives -1, s=14 gives 0.
     */
    static int shakeCount = 0;
    /**
     * While between 1 and 17, paint covers the top and bottom of the screen with black bars
     * HEIGHT/animTimer tall; with HEIGHT 208, a value of 1 covers everything and 4 leaves 52-pixel
     * bars.
     */
    static int animTimer = 0;

    /**
     * Passed to Sprite.read for every sprite that read() loads from file.
     */
    public boolean isLoadImage;

    boolean painting;
    Talent talents[][];
    int cursorX;
    int cursorY;
    Camera camera;
    Event events[];
    Sprite sprites[];
    Sprite effectSprites[];
    Vector effects;
    Vector npcs;
    String[] mapNames = null;
    String[] hintTextsAlt = null;
    int gold = 0;
    int missionIndex = 0;
    /**
     * Load percentage set by renderLoading and read by paint's status 0 branch.
     */
    public int readProcess = 0;
    /**
     * Passed with one shared roll to Item.isLost for every item a dead NPC carries.
     */
    int dropRate = 0;
    boolean missionChatMode = false;
    byte smsCounter;

    /**
     * Treats the resource as alternating key and value entries and returns only the values, whole.
     * An odd entry count makes st[i + 1] throw; the exception is printed and null is returned.
     */
    public String[] readConSysteDB(String systeId, int index) {
        try {
            String[] st = Util.readConToStringArray(systeId);
            String[] s1 = new String[st.length / 2];
            for (int i = 0; i < st.length; i += 2) {
                String s2 = st[i];
                String s3 = st[i + 1];
                String[] sysTmp = new String[10];
                sysTmp[0] = s2;
                sysTmp[1] = s3.substring(0, s3.length());
                s1[i / 2] = sysTmp[1];
            }

            return s1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads key/value entry pairs and splits each value on commas into one row per pair: key "a"
     * with value "3,,7" gives {"a", "3", "", "7"}. sysTmp holds ten slots, so a value with more
     * than nine fields throws and the method returns null, as does an odd entry count.
     */
    public String[][] readConSysteDB(String systeId) {
        try {
            String st[] = Util.readConToStringArray(systeId);
            String s1[][] = new String[st.length / 2][2];
            for (int i = 0; i < st.length; i += 2) {
                String s2 = st[i];
                String s3 = st[i + 1];
                int systeCount = 0;
                String[] sysTmp = new String[10];
                sysTmp[systeCount++] = s2;
                // j marks the last comma seen; starting at -1 makes ++j point at index 0 for the
                // first field and just past the comma afterwards.
                int j = -1;
                for (int k = 0; k < s3.length(); k++) {
                    if (s3.charAt(k) == ',') {
                        sysTmp[systeCount++] = s3.substring(++j, k);
                        j = k;
                    }
                }
                sysTmp[systeCount++] = s3.substring(++j, s3.length());
                // Replaces the two-slot row allocated above with one sized to the actual field
                // count.
                s1[i / 2] = new String[systeCount];
                System.arraycopy(sysTmp, 0, s1[i / 2], 0, systeCount);
            }

            return s1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same comma splitting as the two-argument reader, but the source is read with
     * Util.readTxtToStringArray.
     */
    public String[][] readSysteDB(String systeId) {
        try {
            String st[] = Util.readTxtToStringArray(systeId);
            String s1[][] = new String[st.length / 2][2];
            for (int i = 0; i < st.length; i += 2) {
                String s2 = st[i];
                String s3 = st[i + 1];
                int systeCount = 0;
                String[] sysTmp = new String[10];
                sysTmp[systeCount++] = s2;
                int j = -1;
                for (int k = 0; k < s3.length(); k++) {
                    if (s3.charAt(k) == ',') {
                        sysTmp[systeCount++] = s3.substring(++j, k);
                        j = k;
                    }
                }
                sysTmp[systeCount++] = s3.substring(++j, s3.length());
                s1[i / 2] = new String[systeCount];
                System.arraycopy(sysTmp, 0, s1[i / 2], 0, systeCount);
            }

            return s1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true if the NPC moved freely or did not move, false if a tile stopped it. The step
     * is property 10 through sin256 times property 9, shifted right by 8 and negated; property 26
     * is the vertical position, and the collide rect is offset from position 25/26.
     */
    public boolean moveYWithMap(Map map1, NPC npc1) {
        boolean flag3;

        short rect[] = npc1.getCollide();
        int dy = -(Util.sin256(npc1.getProperty((byte) 10)) * npc1.getProperty((byte) 9) >> 8);
        int localCollideX = npc1.getProperty((byte) 25) + rect[0];
        int localCollideY = npc1.getProperty((byte) 26) + rect[1];
        short collideWidth = rect[2];
        short collideHeight = rect[3];
        int newY = npc1.getProperty((byte) 26);
        // Moving down: probe the strip dy tall below the box; on a hit, snap so the box bottom
        // sits on the grid line. Example: gridHeight 16, rect[1] 0, height 8, y 36, dy 10: bottom
        // 44, (44+10)/16*16 = 48, newY = 48-8 = 40.
        if (dy > 0) {
            if (npc1.getCollideWithMap(map1, localCollideX, localCollideY + collideHeight, collideWidth, dy))//碰撞
            {
                newY = Map.gridHeight * ((localCollideY + collideHeight + dy) / Map.gridHeight) - (rect[1] + collideHeight);
                flag3 = false;
            } else//没碰撞
            {
                newY = npc1.getProperty((byte) 26) + dy;
                flag3 = true;
            }
        } else if (dy < 0) {
            if (npc1.getCollideWithMap(map1, localCollideX, localCollideY + dy, collideWidth, -dy))//碰撞
            {
                newY = Map.gridHeight * ((localCollideY + dy) / Map.gridHeight + 1) - rect[1];
                flag3 = false;
            } else {
                newY = npc1.getProperty((byte) 26) + dy;
                flag3 = true;
            }
        } else {
            flag3 = true;
        }

        // The final position is clamped to 0..mapHeight whether or not a tile was hit.
        if (newY < 0) {
            newY = 0;
        }
        npc1.setProperty((byte) 26, newY > map1.mapHeight ? map1.mapHeight : newY);
        return flag3;
    }

    /**
     * npc1 is the killer, npc2 the victim. When property 19 of the victim is 1, a copy with the
     * first effect sprite and no items becomes a drop box; one roll, odd, is shared by every
     * item's isLost check.
     */
    public void npcDead(NPC npc1, NPC npc2) {
        int nLevDiff = 0;
        if (npc2.getProperty((byte) 19) == 1) {
            int odd = Util.rand(0, 1000);
            NPC npc_box = npc2.copy();
            npc_box.name = text[74];
            npc_box.item = null;
            npc_box.setSprite(effectSprites[0].copy());
            npc_box.setProperty((byte) 1, 24);
            npc_box.setProperty((byte) 30, 4);
            npc_box.setProperty((byte) 19, 0);
            npc_box.setProperty((byte) 9, 0);
            npc_box.setProperty((byte) 12, 0);
            npc_box.stop();
            if (npc2.item != null) {
                for (int i = 0; i < npc2.item.length; i++) {
                    // Type 11 items drop only for an incomplete type 1 mission whose target id
                    // matches the item.
                    if (npc2.item[i].type == 11) {
                        if (mission != null && mission.type == 1 && mission.targetId == npc2.item[i].id && !mission.isComplete() && npc2.item[i].isLost(odd, dropRate)) {
                            npc_box.addItem(npc2.item[i], 2);
                        }
                    } else if (npc2.item[i].type == 14) {
                        // Type 14 items map to a byte in the card save record at id - 139, and
                        // drop only while that byte is 0.
                        int n = npc2.item[i].id - 139;
                        if (rmsData[RMS.RMS_SAVE_CARD][n] == 0 && npc2.item[i].isLost(odd, dropRate)) {
                            npc_box.addItem(npc2.item[i], 2);
                        }
                    } else if (npc2.item[i].getLevel() >= map.npcLevelMin - 2 && npc2.item[i].getLevel() <= map.npcLevelMax + 2 && npc2.item[i].isLost(odd, dropRate)) {
                        npc_box.addItem(npc2.item[i], 2);
                    }
                }
            }
            // The box is added to the scene only if at least one item was added to it.
            if (npc_box.item != null) {
                npcs.addElement(npc_box);
            }
        }

        hideNPC(npc2);
        nLevDiff = npc1.getProperty((byte) 23) - npc2.getProperty((byte) 23);
        int nExp = Formula.getMonsterExp(npc2.getProperty((byte) 16), npc2.getProperty((byte) 23), npc2.getProperty((byte) 30));
        nExp = Formula.killMonsterGetExp(nExp, nLevDiff);
        // Experience is multiplied by byte 1 of the SMS save record, so a stored 0 grants nothing.
        nExp *= rmsData[RMS.RMS_SAVE_SMS][1];
        tip.addTip(text[120] + nExp + text[209]);
        addExp(npc1, nExp);
    }

    /**
     * Compares property 0 of the NPC with mission.slot; a null mission always gives false. The
     * parameter hides the static mission field.
     */
    public boolean npcIsMissionReceiver(Mission mission, NPC npc1) {
        return mission != null && npc1.getProperty((byte) 0) == mission.slot;
    }

    public boolean npcIsMissionSender(Mission mission, NPC npc1) {
        // Same check against mission.category.
        return mission != null && npc1.getProperty((byte) 0) == mission.category;
    }

    @Override
    public void paint(Graphics canvas) {
        // painting stays true until the end of this method; the catch below keeps an exception in
        // the UI stack from skipping the reset.
        painting = true;
        canvas.setFont(Data.smallFont);
        switch (World.worldStatus) {
            default:
                clearScreen(canvas);
                // Scene order: map layers 0 and 1, sprites, NPCs and actor, then layer 2 over the
                // characters, effects, tips and the black bars.
                canvas.setClip(this.cursorX, this.cursorY, camera.width, camera.height);
                World.map.render(canvas, new byte[]{0, 1}, this.cursorX, this.cursorY, true);
                this.renderSprite(canvas, this.cursorX, this.cursorY);
                this.renderAllNPC(canvas);

                World.map.render(canvas, new byte[]{2}, this.cursorX, this.cursorY, false);

                this.renderEffect(canvas);

                tip.render(canvas);
                if (animTimer > 0 && animTimer < 18) {
                    canvas.setColor(0);
                    canvas.fillRect(0, 0, WIDTH, HEIGHT / animTimer);
                    canvas.fillRect(0, HEIGHT - HEIGHT / animTimer, WIDTH, HEIGHT / animTimer);
                }
                break;
            case 0://读取场图
                // Loading screen: barCount is WIDTH/16 rounded up and strip i starts at i*16. With
                // WIDTH 176 barCount is 11 and readProcess 27 draws (11*16)/11 = 16 strips;
                // nothing is drawn until readProcess passes 16, and past 84 strips widen by
                // readProcess - 84.
                int barCount = (WIDTH + 16 - 1) / 16;
                int barWidth = ((readProcess - 16) * 16) / barCount;
                int addWidth = readProcess > 84 ? readProcess - 84 : 0;
                canvas.setColor(0);//bg color
                for (int i = 0; i < barWidth; i++) {
                    canvas.fillRect(i * 16, 0, barCount - i + addWidth, HEIGHT);
                }
                break;
            case 23:
                clearScreen(canvas);
                break;
            case 33:
                renderPause(canvas);
                break;
            case 34:
                renderRemotePause(canvas);
                break;
            // These statuses draw no scene; only the UI stack below is painted.
            case 2:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 15:
            case 16:
            case 18:
            case 20:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 30:
            case 31:
            case 32:
                break;
        }

        // Under status 33 the UI stack is not drawn. The clip is reset because the scene branch
        // narrowed it to the camera area.
        if (World.worldStatus != 33) {
            if (frameCount > 0) {
                canvas.setClip(0, 0, WIDTH, HEIGHT);
                try {
                    for (int i = 0; i < statusIndex; i++) {
                        if (ui[statusStack[i]] != null) {
                            if (statusStack[i] == 1 || statusStack[i] == 2 || statusStack[i] == 4) {
                                // Panels 1, 2 and 4 slide in from the left using shakeCount; panel
                                // 3 also draws the main UI and 31 the talent UI.
                                ui[statusStack[i]].render(canvas, (++shakeCount) * shakeCount > WIDTH ? 0 : -WIDTH / (shakeCount * shakeCount + 1), 0);
                            } else {
                                ui[statusStack[i]].render(canvas, 0, 0);
                                if (statusStack[i] == 3) {
                                    this.renderMainUI(canvas);
                                } else if (statusStack[i] == 31) {
                                    this.renderTalentUI(canvas);
                                }
                            }
                        }
                    }
                } catch (Exception pe) {
                    pe.printStackTrace();
                }
            }
        }
        painting = false;
    }

    /**
     * Actor record layout: byte 0 level, 1..4 experience, 5..8 life, 9 level of the equip slot 5
     * item, 10 mission index, 25..28 gold, 29 onward equip slots. Slots, item count and item ids
     * are stored minus 100, so a stored -98 becomes 2.
     */
    public void parseRMSData() {
        int nLevel = rmsData[RMS.RMS_SAVE_ACTOR][0];
        int nExp = Util.byteArrayToInt(rmsData[RMS.RMS_SAVE_ACTOR], 1);
        int nLife = Util.byteArrayToInt(rmsData[RMS.RMS_SAVE_ACTOR], 5);

        actor.setProperty((byte) 23, nLevel);
        actor.setProperty((byte) 33, nExp);
        actor.setProperty((byte) 16, nLife);

        gold = Util.byteArrayToInt(rmsData[RMS.RMS_SAVE_ACTOR], 25);

        for (int i = 0; i < actor.equipSlots.length; i++) {
            actor.equipSlots[i] = rmsData[RMS.RMS_SAVE_ACTOR][i + 29] + 100;
        }
        missionIndex = rmsData[RMS.RMS_SAVE_ACTOR][10];
        actor.setProperty((byte) 13, missionIndex);

        // Byte 0 of the SMS record sets the chat mode; only the value 1 turns it on.
        if (rmsData[RMS.RMS_SAVE_SMS][0] == 1) {
            missionChatMode = true;
        } else {
            missionChatMode = false;
        }

        smsCounter = rmsData[RMS.RMS_SAVE_SMS][2];

        // Item record: byte 0 holds the count, then (id, number) pairs from byte 1; with count 2,
        // ids sit at bytes 1 and 3 and numbers at 2 and 4.
        int count = rmsData[RMS.RMS_SAVE_ITEM][0] + 100;
        // Inventory is rebuilt from the save; if the count is not positive it stays null.
        actor.item = null;
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                actor.addItem(World.items[rmsData[RMS.RMS_SAVE_ITEM][i * 2 + 1] + 100], 2);
                actor.getItem()[i].setNumber(rmsData[RMS.RMS_SAVE_ITEM][i * 2 + 2]);
            }
        }

        int lv = rmsData[RMS.RMS_SAVE_ACTOR][9];
        if (actor.equipSlots[5] >= 0) {
            Item item1 = actor.getItem(actor.getItem(), actor.equipSlots[5]);
            if (item1 != null) {
                item1.setLevel((short) lv);
            }
        }

        Talent.allTalentNum = rmsData[RMS.RMS_SAVE_TALENT][RMS.RMS_TALENT_ALL];
        Talent.noUseTalentNum = rmsData[RMS.RMS_SAVE_TALENT][RMS.RMS_TALENT_NOUSE];

        for (int i = 0; i < talents.length; i++) {
            for (int j = 0; j < talents[i].length; j++) {
                // Talent levels are stored row by row from RMS_TALENT_LEVEL (rows of equal length
                // give i*length + j); -1 leaves a talent unchanged and skips addProperty.
                if (rmsData[RMS.RMS_SAVE_TALENT][RMS.RMS_TALENT_LEVEL + talents[i].length * i + j] != -1) {
                    talents[i][j].level = rmsData[RMS.RMS_SAVE_TALENT][RMS.RMS_TALENT_LEVEL + talents[i].length * i + j];
                    talents[i][j].addProperty();
                }
            }
        }
        actor.setByteProperty((byte) 29, rmsData[RMS.RMS_SAVE_SKILL]);
    }

    /**
     * Stream order: two skipped bytes, name, layer count, rows, columns, grid size, two flags,
     * tile file names, per-layer tile data, NPCs, sprites, events, music file and NPC level range.
     * Exceptions are printed and the map may be left partly built.
     */
    public void read(String strMapFileName) {
        DataInputStream is = null;
        short tilefileCount = 0;
        try {
            int i1 = 0;
            is = new DataInputStream(Util.getResource(strMapFileName));
            World.map = new Map();
            World.map.mapFile = strMapFileName;
            // Cleared so the NPC list is rebuilt for the new map by initNpc.
            this.npcs = null;

            is.readByte();
            is.readByte();
            World.map.name = is.readUTF();
            World.map.layerCount = is.readByte();
            World.map.layerFlags = new byte[World.map.layerCount];
            Map.rows = is.readShort();
            Map.columns = is.readShort();
            Map.gridWidth = is.readByte();
            Map.gridHeight = is.readByte();
            World.map.tileData = new short[World.map.layerCount][Map.rows][Map.columns];
            // Map pixel size; moveYWithMap clamps positions to mapHeight.
            World.map.mapWidth = Map.columns * Map.gridWidth;
            World.map.mapHeight = Map.rows * Map.gridHeight;

            World.map.isStartAnimation = is.readBoolean();
            World.map.isMainCity = is.readBoolean();
            renderLoading(13);

            //read tile data 
            is.readShort();
            tilefileCount = is.readShort();
            World.map.tileFiles = new String[tilefileCount];
            for (i1 = 0; i1 < tilefileCount; i1++) {
                World.map.tileFiles[i1] = is.readUTF();
            }

            byte[][] imgByte = Util.loadData(text[177], World.map.tileFiles);

            // Only image files not already in tileImage1 are decoded; a 128x64 image with a 16
            // grid adds 8*4 = 32 tiles. Raw bytes are nulled once used. Progress runs from 13 to
            // 25.
            for (i1 = 0; i1 < tilefileCount; i1++) {
                if (tileImage1.searchFile(World.map.tileFiles[i1]) < 0) {
                    Image tmpImg = Image.createImage(imgByte[i1], 0, imgByte[i1].length);
                    imgByte[i1] = null;
                    tileImage1.addFilePath(World.map.tileFiles[i1], (tmpImg.getWidth() / Map.gridWidth) * (tmpImg.getHeight() / Map.gridHeight));
                    tileImage1.addMultImage(tmpImg, Map.gridWidth, Map.gridHeight);
                } else {
                    imgByte[i1] = null;
                }
                renderLoading((i1 * 12) / tilefileCount + 13);
            }

            this.renderLoading(25);

            // Each layer is a skipped short, a flag byte, then rows*columns shorts in row order.
            for (i1 = 0; i1 < World.map.layerCount; i1++) {
                is.readShort();
                World.map.layerFlags[i1] = is.readByte();
                for (int j = 0; j < Map.rows; j++) {
                    for (int k = 0; k < Map.columns; k++) {
                        World.map.tileData[i1][j][k] = is.readShort();
                    }
                }
                renderLoading((i1 * 5) / World.map.layerCount + 25);
            }

            this.renderLoading(30);

            // Read NPC information.
            short nNpcCnt = is.readShort();
            String npcName[] = new String[nNpcCnt];
            int npcPositionIndex[][] = new int[nNpcCnt][2];
            for (i1 = 0; i1 < nNpcCnt; i1++) {
                npcName[i1] = Util.transFileName(is.readShort()) + ".npc";
                // NPC positions are stored in cells and converted to the cell centre: cell 3 with
                // gridWidth 16 gives 56.
                npcPositionIndex[i1][0] = (is.readShort()) * Map.gridWidth + (Map.gridWidth / 2);
                npcPositionIndex[i1][1] = (is.readShort()) * Map.gridHeight + (Map.gridHeight / 2);
                this.renderLoading((i1 * 5) / nNpcCnt + 30);
            }

            this.renderLoading(35);

            // Read sprite information.
            short sumSpriteCount = is.readShort();
            this.sprites = new Sprite[sumSpriteCount];
            for (i1 = 0; i1 < sumSpriteCount; i1++) {
                short spriteID = is.readShort();
                int sprite2ID = -1;
                // A sprite id seen earlier in this map is copied instead of read again from file.
                for (int j = 0; j < i1; j++) {
                    if (this.sprites[j].id == spriteID) {
                        sprite2ID = j;
                        break;
                    }
                }
                if (sprite2ID != -1) {
                    this.sprites[i1] = this.sprites[sprite2ID].copy();
                } else {
                    this.sprites[i1] = new Sprite();
                    this.sprites[i1].read(spriteID, World.text[154], false, isLoadImage);
                    this.sprites[i1].id = spriteID;
                }
                // Sprite cells map to one grid step right and one and a half steps down: column 2,
                // row 3 with a 16 grid gives x 48, y 72.
                this.sprites[i1].x = is.readShort() * Map.gridWidth + Map.gridWidth;
                this.sprites[i1].y = is.readShort() * Map.gridHeight + Map.gridHeight + Map.gridHeight / 2;
                this.renderLoading((i1 * 4) / (sumSpriteCount) + 36);
            }

            this.renderLoading(40);

            // Read event file information.
            short nEventCnt = is.readShort();
            String eventName[] = new String[nEventCnt];
            int eventPositionIndex[][] = new int[nEventCnt][2];

            for (i1 = 0; i1 < nEventCnt; i1++) {
                eventName[i1] = Util.transFileName(is.readShort()) + ".eve";
                // Event positions are the top-left pixel of their cell.
                eventPositionIndex[i1][0] = is.readShort() * Map.gridWidth;
                eventPositionIndex[i1][1] = is.readShort() * Map.gridHeight;
                // i1/nEventCnt is below 1 here, so progress stays at 40 until the 40 already
                // shown.
                this.renderLoading((i1 * 1) / nEventCnt + 40);
            }

            World.map.musicFile = is.readUTF();
            // This level range bounds the general item drops in npcDead.
            World.map.npcLevelMin = is.readByte();
            World.map.npcLevelMax = is.readByte();

            is.close();
            this.initActor();
            this.initNpc(npcName, npcPositionIndex);
            this.initEvent(eventName, eventPositionIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads every image registered in tileImage2, one file per pathIndex entry, and stores each
     * decoded image at the same index in tileImage2.img.
     */
    public void readSpriteImage(String loadText) {
        Image tmpImg = null;
        byte[][] imgByte = null;
        String[] spriteImgFilePath = new String[World.tileImage2.pathIndex];
        for (int j = 0; j < spriteImgFilePath.length; j++) {
            spriteImgFilePath[j] = World.tileImage2.imgPathFlag[j];
        }
        imgByte = Util.loadData(loadText, spriteImgFilePath);
        for (int j = 0; j < spriteImgFilePath.length; j++) {
            tmpImg = Image.createImage(imgByte[j], 0, imgByte[j].length);
            imgByte[j] = null;
            World.tileImage2.img[j] = tmpImg;
        }

    }

    /**
     * Vector.removeElement removes only the first element equal to npc1.
     */
    public void removeNPC(NPC npc1) {
        this.npcs.removeElement(npc1);
    }

    /**
     * Pairs each NPC index with its property 26 and sorts on that column; the actor is drawn
     * before the first NPC whose value is not below its own. NPC values 30, 50, 80 and actor 60
     * draw 30, 50, actor, 80.
     */
    public void renderAllNPC(Graphics canvas) {
        int orders[][] = new int[npcs.size()][2];

        for (int i = 0; i < orders.length; i++) {
            orders[i][0] = i;
            orders[i][1] = ((NPC) npcs.elementAt(i)).getProperty((byte) 26);
        }

        Util.sequence(orders, 1, 1);
        boolean actorRendered = false;
        // Screen offset is cursor minus camera position; the same offset is used for the actor and
        // every NPC.
        int x = -map.getCamera().getCameraPosition()[0] + this.cursorX;
        int y = -map.getCamera().getCameraPosition()[1] + this.cursorY;

        // the actor is drawn in between the NPCs, sorted by y
        for (int i = 0; i < orders.length; i++) {
            if (!actorRendered && orders[i][1] >= actor.getProperty((byte) 26)) {
                actor.render(canvas, x, y, 0);
                actorRendered = true;
            }
            ((NPC) npcs.elementAt(orders[i][0])).render(canvas, x, y, 0);
        }
        if (!actorRendered) {
            actor.render(canvas, x, y, 0);
        }
    }

    /**
     * Effects are drawn with no camera or cursor offset.
     */
    public void renderEffect(Graphics canvas) {
        for (int i = 0; i < effects.size(); i++) {
            ((Sprite) effects.elementAt(i)).render(canvas, 0, 0, 0, 0, false);
        }
    }

    /**
     * Draws each event's bounds as a green outline and its label after "E", shifted by the camera
     * position and the given x, y.
     */
    public void renderEventFlag(Graphics canvas, int x, int y) {
        canvas.setColor(65280);
        for (int i = 0; i < this.events.length; i++) {
            canvas.drawRect(this.events[i].x - this.camera.getCameraPosition()[0] + x, this.events[i].y - this.camera.getCameraPosition()[1] + y, this.events[i].width, this.events[i].height);
            canvas.drawString("E" + this.events[i].label, this.events[i].x - this.camera.getCameraPosition()[0] + x, this.events[i].y - this.camera.getCameraPosition()[1] + y, 0);
        }
    }

    /**
     * serviceRepaints blocks until paint has run, so progress is visible while read() keeps the
     * calling thread busy.
     */
    public void renderLoading(int per) {
        this.readProcess = per;
        repaint();
        serviceRepaints();
    }
}
