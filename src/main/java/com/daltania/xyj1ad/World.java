/*
 * Central game canvas that keeps the shared game state in static fields and drives screen flow
 * through a stack of UI status codes. The main constructor sizes the screen, loads the text table
 * and the save data, then pushes status 23. Every dialog helper (messages, confirms, item rewards,
 * buy and sell) goes through enterNextStatus, which loads that screen's layout on first use with
 * initUI and pushes its code onto statusStack. The setUI* helpers find a child control by title,
 * change it, refresh it, and return false when the title is absent. Saved data sits in rmsData:
 * loadRMS fills it or seeds defaults, and saveRMS patches one record at a time.
 */
package com.daltania.xyj1ad;

import com.daltania.ui.UBaseUI;
import com.daltania.ui.UButton;
import com.daltania.ui.UCommandListener;
import com.daltania.ui.UData;
import com.daltania.ui.UForm;
import com.daltania.ui.UGrid;
import com.daltania.ui.UHelpBox;
import com.daltania.ui.UManager;
import com.daltania.util.Util;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Static members such as ui, actor, tip, text and rmsData are shared by every method, and instance
 * points at the World constructed last.
 */
public class World extends Canvas implements UCommandListener, UData, Data, Runnable {
    static String currentCommand;
    static Vector chatLines;
    public static final byte GAME_ACT = 1;
    public static final byte GAME_RPG = 0;
    public static final byte MAXLEVEL = 40;
    static String[][] chatTexts;
    static String[][] buyOptions;
    static World instance;
    static Item[] items;
    static AI[] aiTemplates;
    static String[] npcNames;
    public static Map map;
    static NPC actor;
    static Tip tip;
    public static RMS rms;
    public static byte[][] rmsData;
    public static String[] text;//文本
    public static TileImage tileImage1;
    public static TileImage tileImage2;
    public static UBaseUI[] ui;
    static Mission[] missions;
    static short[] missionIds;
    public static int worldStatus;
    static Mission mission;
    public static String[] actName = null;
    public static String[] propertyName = null;
    public static String[] expression = null;
    public static int WIDTH = 0;
    public static int HEIGHT = 0;
    public static byte gameType = 0;
    static byte actionCapacity = 32;
    /**
     * Sized to match actionCapacity (32).
     */
    static Action[] actions = new Action[32];
    static byte actionCount = 0;
    /**
     * Filled by enterNextStatus; statusIndex is the next free slot, so at most 16 statuses can be
     * stacked.
     */
    public static byte[] statusStack = new byte[16];
    public static byte statusIndex = 0;
    public static int actorSpeed = 0;
    static int frameCount = 0;
    static int subStatus = 0;
    static int shakeCount = 0;
    static byte chatType = 0;
    static byte chatStep = 0;
    static int chatNpcId = 0;
    static int chatPlayerId = 0;
    static byte chatIndex = 0;
    /**
     * Parallel to itemColor: the same five colours as hex strings, indexed by an item's g field.
     */
    public static String[] sItemColor = {
            "ffffff", "009933", "0000ff", "cc00cc", "ff0000"
    };
    /**
     * Integer forms of sItemColor, e.g. 39219 is 0x009933 and 255 is 0x0000ff; showGetItemMessage
     * picks the label colour with itemColor[item.g].
     */
    public static int[] itemColor = {
            0xffffff, 39219, 255, 0xcc00cc, 0xff0000
    };
    /**
     * The default for other widths; the constructor swaps it for widths 800, 854 and 320, and
     * initUI reads uiPath + "/ui.pak".
     */
    public static String uiPath = "/ui480";
    public static int uiOffX = 0;
    String chatText;
    Item selectedItem;
    String[][] conSysteDb;
    Talent[][] talents;
    Image logoImage;
    int cursorX;
    int cursorY;
    Camera camera;
    Event[] events;
    Sprite[] sprites;
    Sprite[] effectSprites;
    Vector effects;
    Vector npcs;
    NPC talkingNpc;
    boolean actorLocked;
    public boolean isSms = false;
    private long lastFrameTime = 0L;
    private long frameElapsed = 0L;
    private long frameInterval = 60L;
    private boolean stopped = false;
    String[] mapNames = null;
    String[] hintTextsAlt = null;
    int attackState = 0;
    int gold = 0;
    int missionIndex = 0;
    public byte mapIndex = 0;
    public int readProcess = 0;
    public int readDataProcess = 0;
    byte tradeMode = -1;
    byte menuIndex = 0;
    int maxTradeCount = 0;
    int tradeCount = 0;
    int cycleLimit = 20;
    int cycleCounter = 0;
    int reserved = 0;
    int priceRate = 100;
    public boolean bPause = false;
    boolean missionChatMode = false;
    public long returnMainCityTime = -1L;
    int waitCounter = 0;
    int pendingCost = 0;
    String headNpcName = "";
    String targetNpcName = "";
    final String homePosition;
    String returnPosition;
    String missionTitle;
    String nextMapId;
    public String[] itemkind;
    String baseWidth;
    String baseHeight;
    byte smsCounter;
    byte smsThreshold;
    byte smsType;
    private boolean soundEnabled;
    int iconBase;
    public boolean isLoadImage;
    public byte maxBag;
    public int adbarHeight;
    int dialogPointer;
    String itemInfo;
    boolean painting;
    XYJ1 gameApp;
    public PlayMusic player;

    /**
     * Only sets field defaults and registers instance; it does not size the screen or load text,
     * UI or save data. getInstance uses it when no World exists yet.
     */
    public World() {
        homePosition = "003&10,17";
        returnPosition = "003&10,17";
        missionTitle = "";
        nextMapId = "";
        itemkind = null;
        baseWidth = "160";
        baseHeight = "103384";
        smsCounter = 0;
        smsThreshold = 0;
        smsType = -2;
        soundEnabled = true;
        iconBase = 122;
        isLoadImage = false;
        maxBag = 60;
        adbarHeight = 48;
        dialogPointer = 0;
        itemInfo = "";
        painting = false;
        instance = this;
    }

    /**
     * Order matters here: the screen size must be known before UManager.setScreen, text must be
     * loaded before screens that read it, and instance must be set before loadRMS and
     * enterNextStatus, because initUI loads layouts through UManager.getInstance(instance).
     */
    public World(XYJ1 app) {
        homePosition = "003&10,17";
        returnPosition = "003&10,17";
        missionTitle = "";
        nextMapId = "";
        itemkind = null;
        baseWidth = "160";
        baseHeight = "103384";
        smsCounter = 0;
        smsThreshold = 0;
        smsType = -2;
        soundEnabled = true;
        iconBase = 122;
        isLoadImage = false;
        maxBag = 60;
        adbarHeight = 48;
        dialogPointer = 0;
        itemInfo = "";
        painting = false;
        // pick the UI set and ad bar height by screen width
        if ((WIDTH = getWidth()) == 800)
        {
            uiPath = "/ui800";
            adbarHeight = 72;
        }
        else if (WIDTH == 854)
        {
            uiPath = "/ui854";
            adbarHeight = 72;
        }
        else if (WIDTH == 320)
        {
            uiPath = "/ui320";
            adbarHeight = 32;
        }
        HEIGHT = getHeight();
        // The ad bar is taken off the usable height; for example, a 320-wide, 480-high screen
        // leaves HEIGHT at 448.
        HEIGHT -= adbarHeight;

        gameApp = app;
        tileImage1 = new TileImage("map");
        tileImage2 = new TileImage("spr");
        worldStatus = 0;
        text = readConSysteDB("/text.con", (int) 0);

        UManager.getInstance(this).setImageReader(new WorldImageReader(this));
        UManager.getInstance(this).setScreen(WIDTH, HEIGHT);
        UManager.getInstance(this).setMIDlet(gameApp);
        // Thirty-five slots, one per entry of the file-name table in initUI, indexed by status
        // code.
        ui = new UBaseUI[35];

        player = new PlayMusic();
        instance = this;
        loadRMS();
        // Status 23 maps to "/soundtip.uid" in initUI's table, so that screen is the first one
        // pushed.
        enterNextStatus(23);
    }

    // property 23 is the level, 16 the experience
    private boolean addExp(NPC role, int value) {
        // The level rises while exp is strictly greater than the requirement and the level is
        // below MAXLEVEL. Each step subtracts the requirement, recomputes it for the new level and
        // grants one talent point. Example: requirement 100, stored 30, value 180 gives exp 210,
        // so the level goes up once and exp becomes 110; the loop repeats only if 110 exceeds the
        // next level's requirement.
        boolean up = false;
        long neededExp = Formula.getHeroUpLvExp(role.getProperty((byte) 23));
        long exp = value + role.getProperty((byte) 16);
        if (role.getProperty((byte) 23) < MAXLEVEL) {
            role.setProperty((byte) 16, (int) exp);
        } else {
            role.setProperty((byte) 16, 1);
        }
        while (exp > neededExp && role.getProperty((byte) 23) < MAXLEVEL) {
            role.setProperty((byte) 23, role.getProperty((byte) 23) + 1);
            exp -= neededExp;
            role.setProperty((byte) 16, (int) exp);
            neededExp = Formula.getHeroUpLvExp(role.getProperty((byte) 23));
            Talent.allTalentNum++;
            Talent.noUseTalentNum++;
            tip.addTip(text[71] + role.getProperty((byte) 23) + text[72]);
            // Screen position is the role's world position (properties 25, 26) minus the camera
            // position, plus the cursor offset, starting half of property 1 above the role. The
            // tip moves 48 pixels upward.
            tip.addTip(text[73] + role.getProperty((byte) 23), 0xff00ff, 3,
                    -(camera.getCameraPosition())[0] + cursorX + role.getProperty((byte) 25),
                    -(camera.getCameraPosition())[1] + cursorY + role.getProperty((byte) 26) - role.getProperty((byte) 1) / 2,
                    -(camera.getCameraPosition())[0] + cursorX + role.getProperty((byte) 25),
                    -(camera.getCameraPosition())[1] + cursorY + role.getProperty((byte) 26) - role.getProperty((byte) 1) / 2 - 48, 0x000c);
            up = true;
        }
        // Equipment data is refreshed only after at least one level-up, and properties 2 and 3 are
        // then copied into 31 and 32.
        if (up == true) {
            role.updateEquiData();
            role.setProperty((byte) 31, role.getProperty((byte) 2));
            role.setProperty((byte) 32, role.getProperty((byte) 3));
        }
        return up;
    }

    private String[] readDialogTexts(byte[] data) {
        // The first byte plus 100 gives the entry count. Each entry is a length byte n followed by
        // 2n bytes that getDialogs decodes, so an entry with n = 3 uses 7 bytes. dialogPointer is
        // a field, so the caller sets the start and consecutive calls continue where the last one
        // stopped.
        String[] result = new String[data[dialogPointer++] + 100];
        for (int i = 0; i < result.length; i++) {
            result[i] = getDialogs(data, dialogPointer + 1, data[dialogPointer]);
            dialogPointer += 1 + 2 * data[dialogPointer];
        }
        return result;
    }

    private void showBuyDialog() {
        // Needs the talking NPC to have stock. The selected grid cell's command string holds the
        // index into items.
        if (talkingNpc.getItem() == null) {
            showMessage(text[26]);
            return;
        }
        Item item = new Item();
        UGrid g = (UGrid) ui[6].getUIFromTitle("G0");
        int itemIndex = Util.str2int(g.cmd[g.propertyB[12]]);
        item = Item.copy(items[itemIndex]);
        if (isBagFull(actor, item)) {
            showMessage(text[27]);
            return;
        }
        // Starts from the item's i field as the cap, then subtracts the count already carried, so
        // an item already at its cap is refused.
        tradeCount = item.i;
        if (actor.getItem() != null && actor.getItem(actor.getItem(), itemIndex) != null) {
            short id = actor.getItem(actor.getItem(), itemIndex).getID();
            tradeCount -= (actor.getItem(actor.getItem(), id)).d;
            if (tradeCount <= 0) {
                showMessage("已是最大数量！");
                return;
            }
        }
        // limit the count to what the silver (property 33) can pay for
        tradeCount = (tradeCount > actor.getProperty((byte) 33) / (item.h * priceRate / 100) ? actor.getProperty((byte) 33) / (item.h * priceRate / 100) : tradeCount);
        if (tradeCount <= 0) {
            showMessage(text[28]);
            return;
        }
        // Buying starts the input at 1, while selling starts it at the maximum.
        maxTradeCount = 1;
        if (tradeCount != 0) {
            enterNextStatus(12);
            setUIContent(ui[12], "T0", (maxTradeCount) + "", -1);
            setUIContent(ui[12], "L7", text[31] + tradeCount + "]", -1);
        } else {
            showMessage(text[32]);
        }
    }

    private void showSellDialog() {
        // The selected sell-grid cell's command is an index into the actor's items; if no item
        // matches it, nothing is shown.
        if (actor.getItem() == null) {
            showMessage(text[29]);
            return;
        }
        boolean isEquip = false;
        UGrid g = (UGrid) ui[30].getUIFromTitle("G0");
        int itemIndex = Util.str2int(g.cmd[g.propertyB[12]]);
        Item item = actor.getItem(actor.getItem(), itemIndex);
        if (item != null) {
            // An item whose c appears in actor.h is refused when only one is held. With a larger
            // stack, one copy is kept back, so a stack of 3 offers 2.
            for (int i = 0; i < actor.h.length && (actor.item != null); i++) {
                if (actor.h[i] == item.c) {
                    if (item.d > 1) {
                        isEquip = true;
                        continue;
                    }
                    showMessage(text[30]);
                    return;
                }
            }
            tradeCount = ((item.d) + ((isEquip == true) ? -1 : 0));
            maxTradeCount = tradeCount;
            if (tradeCount != 0) {
                enterNextStatus(12);
                setUIContent(ui[12], "T0", maxTradeCount + "", -1);
                setUIContent(ui[12], "L7", text[31] + tradeCount + "]", -1);
            } else {
                showMessage(text[32]);
            }
        }
    }

    public static void enterNextStatus(int nextState) {
        // Key state is cleared so the key press that opened the new screen is not seen again by
        // it.
        Key.keyCode = 0;
        Key.isKeyPressed = false;
        Key.isKeyRepeated = false;
        System.gc();
        // Layouts load on first use only and then stay cached in ui.
        if (ui[nextState] == null) {
            initUI(nextState);
        }
        // Entering the message box (1), the yes/no box (2) or the dialog screen (4) resets
        // subStatus.
        if (nextState == 1 || nextState == 2 || nextState == 4) {
            subStatus = 0;
        }
        statusStack[statusIndex++] = ((byte) nextState);
    }

    public static World getInstance() {
        if (instance == null) {
            instance = new World();
        }
        return instance;
    }

    public static void initUI(int uiType) {
        // Convenience wrapper that loads a single layout.
        initUI(new int[]{
            uiType
        });
    }

    public static void initUI(int[] uiType) {
        // Array position is the status code, e.g. 1 is the message box, 2 the yes/no box and 12
        // the count input used by trading.
        String[] fileNames = {
            "/loading.uid", "/messagebox.uid", "/yesnomsg.uid",
            "/main.uid", "/dialog.uid", "/selmission.uid",
            "/buygrid.uid", "/itemview.uid", "/auto.uid",
            "/gamemenu.uid", "/info.uid", "/mission.uid",
            "/input.uid", "/selbuysale.uid", "/dead.uid",
            "/soundset.uid", "/msgbuy.uid", "/sms.uid",
            "/wqsj.uid", "/selweapon.uid", "/help.uid",
            "/smstip.uid", "/loading.uid", "/soundtip.uid",
            "/cp.uid", "/cp.uid", "/splash.uid",
            "/mainmenu.uid", "/about.uid", "/seltrans.uid",
            "/salegrid.uid", "/tianfu.uid", "/selcard.uid",
            "/loading.uid", "/loading.uid"
        };
        if (ui == null) {
            ui = new UBaseUI[fileNames.length];
        }

        String[] temp = new String[uiType.length];
        for (int i = 0; i < uiType.length; i++) {
            temp[i] = fileNames[uiType[i]];
        }
        // All requested layouts come from one pack read, returned in the same order as uiType.
        byte[][] uiData = Util.loadData(uiPath + "/ui.pak", temp);
        for (int i = 0; i < uiType.length; i++) {
            // Raw bytes are dropped after parsing. The per-screen setup below runs even when the
            // layout was already loaded, so screen 3 gets a new Tip and screen 16 rereads its
            // options each time.
            if (ui[uiType[i]] == null) {
                ui[uiType[i]] = UManager.getInstance(instance).loadUI(
                        uiData[i]);
                uiData[i] = null;
            }
            if (uiType[i] == 16) {
                initMsgBuyUI();
                ((UForm) ui[uiType[i]]).setColumns(2);
            } else if (uiType[i] == 3) {
                // Screen 3's E0 control becomes the target of the shared Tip used by addExp and
                // others.
                ui[3].getUIFromTitle("E0").setIsUseTab(false);
                tip = new Tip(ui[3].getUIFromTitle("E0"));
                ((UForm) ui[uiType[i]]).setExecuteFocusCommand(false);
            } else if (uiType[i] == 31) {
                ((UForm) ui[uiType[i]]).setColumns(4);
            } else if (uiType[i] == 15) {
                ((UForm) ui[uiType[i]]).setColumns(2);
            } else if (uiType[i] == 9) {
                ((UForm) ui[uiType[i]]).setColumns(2);
            } else if (uiType[i] == 28) {
                setUIContent(ui[28], "H0",
                        "\n名称：西游记-情天大圣\n\n适合android1.6以及以上系统手机\n\nEmail:support@mail.example",
                        -1);
            } else if (uiType[i] == 20) {
                setUIContent(ui[20], "H0", text[68], -1);
            }
            // Refreshes the screen after the per-screen settings above.
            ui[uiType[i]].update();
        }
    }

    public static void initMsgBuyUI() {
        // Options come from the file named by text[142]. Row j labels button "B" + j with its
        // column 1 and gives it the command j, so a chosen button reports its row number.
        buyOptions = getInstance().readConSysteDB(text[142]);
        for (int j = 0; j < buyOptions.length; j++) {
            for (int k = 0; k < buyOptions[j].length; k++) {
                setUIContent(ui[16], "B" + j,
                        buyOptions[j][1], -1);
                setUICommand(ui[16], "B" + j, j
                        + "");
            }
        }
        (ui[16]).propertyB[11] = (byte) buyOptions.length;
    }

    public static void initRMS() {
        rmsData = new byte[RMS.RMS_SINGLENUM][];
        rms = new RMS("XYJ");
    }

    public static void loadRMS() {
        initRMS();
        // An actor record only one byte long means nothing has been saved yet.
        rmsData = rms.getRecord();
        // no saved actor yet: write the default records
        if (rmsData[RMS.RMS_SAVE_ACTOR].length == 1) {
            long y = System.currentTimeMillis();
            byte[][] newRmsData = new byte[7][];
            newRmsData[0] = new byte[] {
                -1, 0, 0, 0, 1, 0, 0, 0,
                1, 1, 0, -1, 0, 0, 50, 1,
                50, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, -101, -101, -101,
                -101, -101, -68, -101, -101
            };
            newRmsData[1] = new byte[] {
                1, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0
            };
            newRmsData[2] = new byte[] {
                1, 0, -1, 1, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0
            };
            newRmsData[3] = new byte[] {
                -99, -100, 1
            };
            newRmsData[4] = new byte[] {
                0, 1, 0
            };
            newRmsData[5] = new byte[] {
                1, 1, 1, 1, 1, 1, 1
            };
            newRmsData[6] = new byte[] {
                1, 1
            };
            // The current time is stored as a long in record 0 starting at byte 17, replacing the
            // zeros there.
            Util.longToByteArray(y, newRmsData[0], 17);

            rmsData = null;
            rmsData = new byte[newRmsData.length][];
            // Copies the seed records into a fresh rmsData array.
            for (int j = 0; j < newRmsData.length; j++) {
                rmsData[j] = new byte[newRmsData[j].length];
                for (int k = 0; k < newRmsData[j].length; k++) {
                    rmsData[j][k] = newRmsData[j][k];
                }
            }
            // The event record is replaced by 127 zero bytes before the whole set is written.
            rmsData[RMS.RMS_SAVE_EVENT] = new byte[127];
            for (int j = 0; j < 127; j++) {
                rmsData[RMS.RMS_SAVE_EVENT][j] = 0;
            }
            rms.modifyRecord(rmsData);
            return;
        }
    }

    public static void saveRMS(int recordId, int pos, byte[] data) {
        // Patches bytes pos to pos + data.length - 1 of the in-memory record; pos plus the data
        // length must fit inside the existing record.
        for (int m = 0; m < data.length; m++) {
            rmsData[recordId][pos + m] = data[m];
        }
        // Store records are numbered from 1, so array slot 0 is written as record 1.
        rms.modifyRecord(recordId + 1, rmsData[recordId]);
        return;
    }

    public static boolean setUIBGImage(UBaseUI ui, String title, Image img) {
        // Shows the control and resets its propertyB[12] even if the image is unchanged; it
        // updates only when the image differs. Returns false if no control has that title.
        boolean re = true;
        UBaseUI o = (UBaseUI) ui.getUIFromTitle(title);
        if (o != null) {
            o.setHide(false);
            o.propertyB[12] = 00;
            if ((o.getImage(0) == null) || !o.getImage(0).equals(img)) {
                o.setBGImage(img);
                o.update();
            }
        } else {
            re = false;
        }
        return re;
    }

    /**
     * Always updates, whether or not the command changed.
     */
    public static boolean setUICommand(UBaseUI ui, String title, String comand) {
        boolean re = true;
        UBaseUI o = (UBaseUI) ui.getUIFromTitle(title);
        if (o != null) {
            o.setCommand(comand);
            o.update();
        } else {
            re = false;
        }
        return re;
    }

    public static boolean setUIContent(UBaseUI ui, String title, String des,
            int color) {
        boolean re = true;
        UBaseUI o = (UBaseUI) ui.getUIFromTitle(title);
        if (o != null) {
            o.setHide(false);
            o.propertyB[12] = 00;
            // Content is replaced and redrawn only when it differs; a negative color keeps the
            // current colour, which is why callers pass -1.
            if ((o.getContent() == null) || !o.getContent().equals(des)) {
                if (color >= 0) {
                    o.setContentColor(color);
                }
                o.setContent(des);
                o.update();
            }
        } else {
            re = false;
        }
        return re;
    }

    public static boolean setUIHide(UBaseUI ui, String title, boolean hide) {
        boolean re = true;
        UBaseUI o = (UBaseUI) ui.getUIFromTitle(title);
        if (o != null) {
            o.setHide(hide);
            o.update();
        } else {
            re = false;
        }
        return re;
    }

    public static boolean setUISelectedBGImage(UBaseUI ui, String title,
            Image img) {
        // Unlike setUIBGImage, propertyB[12] is reset only when the selected image actually
        // changes.
        boolean re = true;
        UBaseUI o = (UBaseUI) ui.getUIFromTitle(title);
        if (o != null) {
            o.setHide(false);
            if ((o.getImage(1) == null) || !o.getImage(1).equals(img)) {
                o.propertyB[12] = 00;
                o.setSelectedBGImage(img);
                o.update();
            }
        } else {
            re = false;
        }
        return re;
    }

    public static void showConfirm(String str, String command) {
        enterNextStatus(2);
        worldStatus = 2;
        // Holds the command for the yes/no box until the answer is handled.
        currentCommand = command;
        setUIContent(ui[2], "H0", str, -1);
    }

    public static void showGetItemMessage(Item[] item) {
        // The message screen is pushed first. If it has no H0 box the method returns before any
        // item is granted.
        enterNextStatus(1);
        worldStatus = 1;
        UHelpBox box = (UHelpBox) ui[1].getUIFromTitle("H0");
        if (box == null) {
            return;
        }
        box.removeAllItem();
        box.propertyB[12] = 00;
        for (int i = 0; i < item.length; i++) {
            // Items with f equal to 14 are not put in the bag; they set a flag in the card record
            // at c minus 139, so c 141 sets slot 2. This changes memory only and is not saved
            // here.
            if (!(item[i].f == 14)) {
                actor.addItem(item[i], 2);
            } else {
                int lk = ((item[i].c) - 139);
                rmsData[RMS.RMS_SAVE_CARD][lk] = 1;
            }
            // Each row reads "count×name", coloured by grade g with icon e.
            UButton b = new UButton(item[i].d + "×" + item[i].n, 0,
                    0, box.propertyI[2], 20);
            b.setBorder(false);
            b.setTranspaert(true);
            b.setContentColor(itemColor[item[i].g]);
            b.setImageAlign(0);
            b.setContentHAlign(2);
            b.setBGImage(Tip.itemIcon[item[i].e]);
            b.setSelectedBGImage(Tip.itemIcon[item[i].e]);
            box.addItem(b);
        }
    }

    /**
     * Each row is a pair: an index into items and a count passed to Item.copy; the rest matches
     * the Item[] overload.
     */
    public static void showGetItemMessage(byte[][] item) {
        enterNextStatus(1);
        worldStatus = 1;
        UHelpBox box = (UHelpBox) ui[1].getUIFromTitle("H0");
        if (box == null) {
            return;
        }
        box.removeAllItem();
        box.propertyB[12] = 00;
        for (int i = 0; i < item.length; i++) {
            Item it = Item.copy(items[item[i][0]], item[i][1]);
            if (!(it.f == 14)) {
                actor.addItem(it, 2);
            } else {
                int lk = ((it.c) - 139);
                rmsData[RMS.RMS_SAVE_CARD][lk] = 1;
            }
            UButton b = new UButton(it.d + "×" + it.n, 0,
                    0, box.propertyI[2], 20);
            b.setBorder(false);
            b.setTranspaert(true);
            b.setContentColor(itemColor[it.g]);
            b.setImageAlign(0);
            b.setContentHAlign(2);
            b.setBGImage(Tip.itemIcon[it.e]);
            b.setSelectedBGImage(Tip.itemIcon[it.e]);
            box.addItem(b);
        }
    }

    public static void showMessage(String str) {
        // Passes -1 so the box keeps its current text colour.
        enterNextStatus(1);
        worldStatus = 1;
        setUIContent(ui[1], "H0", str, -1);
    }

    public static void showMessage(String str, int color) {
        enterNextStatus(1);
        worldStatus = 1;
        setUIContent(ui[1], "H0", str, color);
    }

    // stops the music, leaving the sound setting on
    @Override
    protected final void a() {
        // Skipped while worldStatus is 33.
        if ((worldStatus != 33) && (player != null) && player.soundOn) {
            player.stopPlayer(0x00);
            player.soundOn = true;
        }
    }

    @Override
    protected final void a(int keyCode) {
        // Forwards the raw key code to Key, whose flags enterNextStatus clears on each screen
        // change.
        Key.keyPressed(keyCode);
    }
}
