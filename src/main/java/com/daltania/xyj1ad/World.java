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
import com.daltania.ui.UProgress;
import com.daltania.ui.UTextBox;
import com.daltania.ui.UTextField;
import com.daltania.util.Util;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Array;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static members such as ui, actor, tip, text and rmsData are shared by every method, and instance
 * points at the World constructed last.
 */
public class World extends Canvas implements UCommandListener, UData, Data, Runnable {
    static String currentCommand;
    /**
     * Chat lines for updateChatUI: entries at even indices are shown with chatNpcId's name and
     * head, and entries at odd indices with chatPlayerId's.
     */
    static Vector chatLines;
    public static final byte GAME_ACT = 1;
    public static final byte GAME_RPG = 0;
    public static final byte MAXLEVEL = 40;
    static String[][] chatTexts;
    static String[][] buyOptions;
    static World instance;
    /**
     * Prototype items picked by fixed index (26 to 30, 129); each is passed through Item.copy
     * before the actor gets it, so the prototypes are not handed out directly.
     */
    static Item[] items;
    static AI[] aiTemplates;
    static String[] npcNames;
    // 地图
    public static Map map;
    //自定义角色
    static NPC actor;
    // 操作提示
    static Tip tip;
    public static RMS rms;
    /**
     * One byte array per save section, indexed by the RMS.RMS_SAVE_* constants; edits stay in
     * memory until rms.modifyRecord writes them. The modifyRMSData overloads write the rows,
     * updateMainUI replaces the RMS_SAVE_SKILL row on every call, and updateMsgBuyUI reads byte 1
     * of the RMS_SAVE_SMS row.
     */
    public static byte[][] rmsData;
    public static String[] text;//文本
    public static TileImage tileImage1;
    public static TileImage tileImage2;
    /**
     * Indexed by worldStatus; each entry is cast to UForm, and null means that status has no form
     * to receive touches.
     */
    public static UBaseUI[] ui;
    // 剧本列表
    static Mission[] missions;
    /**
     * Null until the first addMission, then it grows by exactly one id per call.
     */
    static short[] missionIds;
    /**
     * Selects the branch of execute that handles a command; the values match the numbers passed to
     * enterNextStatus.
     * Status 3 takes map input, statuses 3 and 8 are paused to 33 when hidden, 7 refreshes item
     * info after touches, and key 32 enters 9.
     * A value of 33 makes the loop call keyUpdate instead of update.
     */
    public static int worldStatus;
    // 当前执行的任务
    static Mission mission;
    public static String[] actName = null;
    public static String[] propertyName = null;
    public static String[] expression = null;
    /**
     * Screen size; initWorld shrinks the camera view to a smaller map and centres the map using
     * these.
     */
    public static int WIDTH = 0;
    /**
     * Screen height used by the touch handlers; the bottom 36 pixels are never treated as map
     * input.
     */
    public static int HEIGHT = 0;
    public static byte gameType = 0;
    static byte actionCapacity = 32;
    /**
     * Action pool sized by actionCapacity; gc and tryToTransSprite reallocate it at that size and
     * reset Action.index to 0, so the capacity and the counter must stay in step with it.
     * Sized from actionCapacity when the class loads, so changing actionCapacity later does not
     * resize this array.
     * Indexed by a sprite's actionIndex to read frame counts for skill background effects.
     */
    static Action[] actions = new Action[actionCapacity];
    static byte actionCount = 0;
    /**
     * Ids of open UI panels; paint draws ui[statusStack[i]] for i below statusIndex, first entry
     * at the bottom, so statusIndex must stay within 16 and every entry must index ui.
     * Filled by enterNextStatus; statusIndex is the next free slot, so at most 16 statuses can be
     * stacked, and gc replaces both. update() refreshes the same entries, and keyUpdate state 33
     * returns to statusStack[statusIndex - 1].
     */
    public static byte[] statusStack = new byte[16];
    /**
     * Index that returnPreviousStatus steps back by one, never below 0.
     */
    public static byte statusIndex = 0;
    /**
     * Cached from actor property 9 by loadActor.
     */
    public static int actorSpeed = 0;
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
    // 对话框模式
    static byte chatType = 0;
    static byte chatStep = 0;
    // 正在和谁对话
    static int chatNpcId = 0;
    static int chatPlayerId = 0;
    static byte chatIndex = 0;
    /**
     * Parallel to itemColor: the same five colours as hex strings, indexed by an item's quality.
     */
    public static String[] sItemColor = {
            "ffffff", "009933", "0000ff", "cc00cc", "ff0000"
    };
    /**
     * Integer forms of sItemColor, e.g. 39219 is 0x009933 and 255 is 0x0000ff; showGetItemMessage
     * and initActorInfoData pick the label colour with itemColor[item.quality], so a quality
     * outside 0 to 4 throws an index exception.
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
    // weapon currently shown as the level-up target
    Item selectedItem;
    /** 当前游戏的联系系统表，用来记录默认地图等信息 */
    String[][] conSystemDb;
    /**
     * Grid read as talents[n / Talent.h][n % Talent.h] for n from 1, so cell [0][0] is
     * never visited; null cells hold no talent.
     */
    Talent[][] talents;
    Image logoImage;
    int cursorX;
    int cursorY;
    /**
     * Created by initWorld for each map and aimed at the actor.
     */
    //地图摄影机
    Camera camera;
    //活动记录
    Event[] events;
    Sprite[] sprites;
    Sprite[] effectSprites;
    Vector effects;
    // 非玩家角色
    Vector npcs;
    /**
     * Must be non-null whenever the actor's property 12 is 2, because the confirm branch reads it
     * without a check.
     */
    // 正在和自己对话的NPC
    NPC talkingNpc;
    /**
     * While true, state 3 passes no keys to actorKeyUpdate and both collision methods do nothing;
     * tryToEndAnimation clears it.
     */
    //是否对自定义角色加锁
    boolean actorLocked;
    public boolean isSms = false;
    // 游戏主循环使用的变量
    private long lastFrameTime = 0L;
    private long frameElapsed = 0L;
    /**
     * Target frame length in milliseconds; the loop sleeps whatever part of it the frame did not
     * use, but never less than 10 ms.
     */
    private long frameInterval = 60L;
    private boolean stopped = false;
    String[] mapNames = null;
    String[] hintTextsAlt = null;
    /**
     * Counts down by one on each updateMainUI call while talkingNpc is set; the target's name,
     * level and bar show only while it is still zero or above.
     */
    int attackState = 0;
    int gold = 0;
    /**
     * Index of the next mission to offer. It is compared with Mission.missionId, used to index
     * missions, and raised to mission.minLevel when a mission is handed in.
     */
    int missionIndex = 0;
    public byte mapIndex = 0;
    /**
     * Load percentage set by renderLoading and read by paint's status 0 branch.
     */
    public int readProcess = 0;
    public int readDataProcess = 0;
    /**
     * 0 means buying and 1 means selling; status 12 reads it to decide which trade to finish, and
     * -1 means neither is set.
     * Trade mode 0 shows the full price and no count; any other value shows the count and a tenth
     * of the price, so a price of 250 is shown as 25.
     */
    byte tradeMode = -1;
    byte menuIndex = 0;
    int maxTradeCount = 0;
    /**
     * Quantity in the number dialog, kept within 1..maxTradeCount after each key.
     */
    int tradeCount = 0;
    /**
     * Running frames counted against this limit: on the 21st frame the counters and actor.state
     * are reset to 0.
     */
    int cycleLimit = 20;
    int cycleCounter = 0;
    int reserved = 0;
    /**
     * Percentage applied to item prices when buying, so 100 charges the listed price.
     */
    int priceRate = 100;
    public boolean bPause = false;
    boolean missionChatMode = false;
    /**
     * -1 means no return to the main city is pending; status 2 stores the current time here, and
     * status 14 acts only while it is still -1.
     * Reset to -1 whenever a mission is handed in.
     */
    public long returnMainCityTime = -1L;
    int waitCounter = 0;
    /**
     * Status 18 checks this against property 33 before offering the confirm, and the text[37]
     * confirm in status 2 subtracts it from property 33.
     * pendingCost is recomputed by updateWeaponsLevelUpUI as the summed upgrade price, and is 0
     * when no target item is chosen.
     */
    //待花费的金额
    int pendingCost = 0;
    String headNpcName = "";
    String targetNpcName = "";
    final String homePosition;
    String returnPosition;
    //用于显示当前剧本起始人物名
    String missionTitle;
    String nextMapId;
    public String[] itemkind;
    String baseWidth;
    String baseHeight;
    /**
     * smsCounter is saved as byte 2 of the SMS section, so progress toward smsThreshold survives a
     * restart.
     */
    byte smsCounter;
    byte smsThreshold;
    byte smsType;
    private boolean soundEnabled;
    int iconBase;
    /**
     * Passed to Sprite.read for every sprite that read() loads from file.
     * When true, tryToModifyWorld skips reloading the sprite images.
     */
    public boolean isLoadImage;
    public byte maxBag;
    public int adbarHeight;
    /** 读取对话数据时的当前位置 */
    int dialogPointer;
    String itemInfo;
    /**
     * While true, the loop skips update and repaint for that frame but still sleeps.
     */
    boolean painting;
    XYJ1 gameApp;
    public PlayMusic player;
    int itemOption = 0;
    static byte chatIndex2 = 0;
    Vector objectList;
    int counter = 0;
    /**
     * While between 1 and 17, paint covers the top and bottom of the screen with black bars
     * HEIGHT/animTimer tall; with HEIGHT 208, a value of 1 covers everything and 4 leaves 52-pixel
     * bars.
     */
    static int animTimer = 0;
    /**
     * Passed with one shared roll to Item.isLost for every item a dead NPC carries.
     */
    int dropRate = 0;
    static Item[] itemTable;
    String[] lines = null;
    int offset = 0;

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
        text = readConSystemDB("/text.con", 0);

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
        // Starts from the item's stack cap (subType), then subtracts the count already carried, so
        // an item already at its cap is refused.
        tradeCount = item.subType;
        if (actor.getItem() != null && actor.getItem(actor.getItem(), itemIndex) != null) {
            short id = actor.getItem(actor.getItem(), itemIndex).getID();
            tradeCount -= (actor.getItem(actor.getItem(), id)).number;
            if (tradeCount <= 0) {
                showMessage("已是最大数量！");
                return;
            }
        }
        // limit the count to what the silver (property 33) can pay for
        tradeCount = (tradeCount > actor.getProperty((byte) 33) / (item.price * priceRate / 100) ? actor.getProperty((byte) 33) / (item.price * priceRate / 100) : tradeCount);
        if (tradeCount <= 0) {
            showMessage(text[28]);
            return;
        }
        // Buying starts the input at 1, while selling starts it at the maximum.
        maxTradeCount = tradeCount;
        tradeCount = 1;
        if (maxTradeCount != 0) {
            enterNextStatus(12);
            setUIContent(ui[12], "T0", (tradeCount) + "", -1);
            setUIContent(ui[12], "L7", text[31] + maxTradeCount + "]", -1);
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
            // An item whose id appears in actor.equipSlots is refused when only one is held. With a larger
            // stack, one copy is kept back, so a stack of 3 offers 2.
            for (int i = 0; i < actor.equipSlots.length && (actor.item != null); i++) {
                if (actor.equipSlots[i] == item.id) {
                    if (item.number > 1) {
                        isEquip = true;
                        continue;
                    }
                    showMessage(text[30]);
                    return;
                }
            }
            tradeCount = ((item.number) + ((isEquip == true) ? -1 : 0));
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
        // shakeCount.
        if (nextState == 1 || nextState == 2 || nextState == 4) {
            shakeCount = 0;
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
        buyOptions = getInstance().readConSystemDB(text[142]);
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
        boolean found = true;
        UBaseUI control = ui.getUIFromTitle(title);
        if (control != null) {
            control.setHide(false);
            control.propertyB[12] = 0;
            if ((control.getImage(0) == null) || !control.getImage(0).equals(img)) {
                control.setBGImage(img);
                control.update();
            }
        } else {
            found = false;
        }
        return found;
    }

    /**
     * Always updates, whether or not the command changed.
     */
    public static boolean setUICommand(UBaseUI ui, String title, String command) {
        boolean found = true;
        UBaseUI control = ui.getUIFromTitle(title);
        if (control != null) {
            control.setCommand(command);
            control.update();
        } else {
            found = false;
        }
        return found;
    }

    public static boolean setUIContent(UBaseUI ui, String title, String des,
            int color) {
        boolean found = true;
        UBaseUI control = ui.getUIFromTitle(title);
        if (control != null) {
            control.setHide(false);
            control.propertyB[12] = 0;
            // Content is replaced and redrawn only when it differs; a negative color keeps the
            // current colour, which is why callers pass -1.
            if ((control.getContent() == null) || !control.getContent().equals(des)) {
                if (color >= 0) {
                    control.setContentColor(color);
                }
                control.setContent(des);
                control.update();
            }
        } else {
            found = false;
        }
        return found;
    }

    public static boolean setUIHide(UBaseUI ui, String title, boolean hide) {
        boolean found = true;
        UBaseUI control = ui.getUIFromTitle(title);
        if (control != null) {
            control.setHide(hide);
            control.update();
        } else {
            found = false;
        }
        return found;
    }

    public static boolean setUISelectedBGImage(UBaseUI ui, String title,
            Image img) {
        // Unlike setUIBGImage, propertyB[12] is reset only when the selected image actually
        // changes.
        boolean found = true;
        UBaseUI control = ui.getUIFromTitle(title);
        if (control != null) {
            control.setHide(false);
            if ((control.getImage(1) == null) || !control.getImage(1).equals(img)) {
                control.propertyB[12] = 0;
                control.setSelectedBGImage(img);
                control.update();
            }
        } else {
            found = false;
        }
        return found;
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
        box.propertyB[12] = 0;
        for (int i = 0; i < item.length; i++) {
            // Items of type 14 are not put in the bag; they set a flag in the card record
            // at id minus 139, so id 141 sets slot 2. This changes memory only and is not saved
            // here.
            if (!(item[i].type == 14)) {
                actor.addItem(item[i], 2);
            } else {
                int cardSlot = item[i].id - 139;
                rmsData[RMS.RMS_SAVE_CARD][cardSlot] = 1;
            }
            // Each row reads "count×name", coloured by quality with its icon.
            UButton b = new UButton(item[i].number + "×" + item[i].name, 0,
                    0, box.propertyI[2], 20);
            b.setBorder(false);
            b.setTransparent(true);
            b.setContentColor(itemColor[item[i].quality]);
            b.setImageAlign(0);
            b.setContentHAlign(2);
            b.setBGImage(Tip.itemIcon[item[i].iconId]);
            b.setSelectedBGImage(Tip.itemIcon[item[i].iconId]);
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
        box.propertyB[12] = 0;
        for (int i = 0; i < item.length; i++) {
            Item it = Item.copy(items[item[i][0]], item[i][1]);
            if (!(it.type == 14)) {
                actor.addItem(it, 2);
            } else {
                int cardSlot = it.id - 139;
                rmsData[RMS.RMS_SAVE_CARD][cardSlot] = 1;
            }
            UButton b = new UButton(it.number + "×" + it.name, 0,
                    0, box.propertyI[2], 20);
            b.setBorder(false);
            b.setTransparent(true);
            b.setContentColor(itemColor[it.quality]);
            b.setImageAlign(0);
            b.setContentHAlign(2);
            b.setBGImage(Tip.itemIcon[it.iconId]);
            b.setSelectedBGImage(Tip.itemIcon[it.iconId]);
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
    protected final void surfaceLost() {
        // Skipped while worldStatus is 33.
        if ((worldStatus != 33) && (player != null) && player.soundOn) {
            player.stopPlayer(0x00);
            player.soundOn = true;
        }
    }

    @Override
    protected final void keyPressed(int keyCode) {
        // Forwards the raw key code to Key, whose flags enterNextStatus clears on each screen
        // change.
        Key.keyPressed(keyCode);
    }

    /*
     * Turns touch and key input into actions for the player's character, or passes it to the on-screen
     * form of the current world status. A touch released in status 3, above the bottom 36 pixels,
     * becomes pointer code 1005 and goes through actorKeyUpdate. Every other touch goes to the UForm
     * in ui[worldStatus]. actorKeyUpdate maps codes to movement angles, talking, attacks, skills paid
     * for from MP, and quick item slots. Each handled press clears Key.isKeyPressed, so one press acts
     * only once. The static actor, map, mission, tip, text and ui are shared by every handler.
     */

	@Override
	protected final void pointerReleased(int x, int y) {
		// A tap is ignored as confirm while a key code is active; a non-repeating key code is
		// cleared instead.
		if(worldStatus == 3){
			if (y < HEIGHT - 36) {
				if (Key.keyCode == 0) {
					if (Key.pointerCode == 0) {
						// Only when no key and no earlier pointer code is active does the tap
						// become confirm 1005, which talks or attacks.
						Key.pointerCode = 1005;
						Key.isKeyPressed = true;
						actorKeyUpdate(Key.pointerCode);
					}
				} else if (!Key.isKeyRepeated) {
						Key.keyCode = 0;
				}
		        // Cleared so the next drag starts a new track instead of extending this one.
		        Key.resetTrackPosBuffer();			
			}
		}		
		Key.isKeyPressed = true;
		if (ui[worldStatus] != null) {
			((UForm) ui[worldStatus]).pointerReleased(x, y);
		}
        //判断世界状态
        if(worldStatus == 7){
            // The item info panel is rebuilt after every touch in status 7, so it shows whatever
            // the form just changed.
            updateItemInfoUI(actor);
        }
	}
	


	public void actorKeyUpdate(int keyCode) {

		// Read once per call; skills cost 20, 40, 75 or 100 percent of it with integer division,
		// e.g. maxMp 150 costs 150*20/100 = 30.
		int maxMp = Formula.getHeroMP(actor.getProperty((byte) 23));
		
		// key and pointer codes mapped to movement angles and actions
		switch (keyCode) {
			// Single codes give the four axis angles; combined codes give diagonals, e.g. 9 = 1|8
			// lies between 90 and 0 and moves at 45, and 10 = 2|8 moves at 315.
			case 1:
			case 512:
			case 1001:
				actor.move(90, Formula.getMoveSpeed(actorSpeed)); break;
			case 4:
			case 2048:
				actor.move(180, Formula.getMoveSpeed(actorSpeed));  break;
			case 8:
			case 1004:
			case 8192:
                actor.move(0, Formula.getMoveSpeed(actorSpeed));  break;
			case 2:
			case 1002:
			case 32768:
				actor.move(270, Formula.getMoveSpeed(actorSpeed)); break;
			case 9:
			case 520:
			case 8193:
			case 8704:
				actor.move(45, Formula.getMoveSpeed(actorSpeed));    break;
			case 10:
			case 8194:
			case 32776:
			case 40960:
				actor.move(315, Formula.getMoveSpeed(actorSpeed));    break;
			case 5:
			case 516:
			case 2049:
			case 2560:
				actor.move(135, Formula.getMoveSpeed(actorSpeed));    break;
			case 6:
			case 2050:
			case 32772:
			case 34816:
				actor.move(225, Formula.getMoveSpeed(actorSpeed));    break;
			
            // confirm: talk to the NPC in front, otherwise attack
			case 16:
			case 1005:
			case 4096:
				// While talking, confirm never attacks: the break at the end of this block skips
				// the attack code whatever the NPC's property 12 is.
				if(actor.getProperty((byte) 12) == 2) {
					if(talkingNpc.getProperty((byte) 12) == 7){
						// A type-3 mission in progress also passes, and each confirm adds one to
						// its progress.
						if(mission!=null && (mission.isComplete()||(mission.isExecute() && mission.type == 3) )){
							if(mission.type == 3)
							{
								mission.currentCount++;
								updateMainUI();
							}
							// Only the text before the first '&' is shown, e.g. a hint of "A&B"
							// sets the description to "A".
							if(mission.hint.indexOf("&")>=0) {
								talkingNpc.description = mission.hint.substring(0, mission.hint.indexOf("&"));
							}else{
								talkingNpc.description = mission.hint;
							}
							tryToEnterChat(talkingNpc);
							Key.isKeyPressed = false;
						}else if(Key.isKeyPressed){
							key5ToNPC(talkingNpc);
							showMessage(text[57]);
							Key.isKeyPressed = false;
						}
					}else if(talkingNpc.getProperty((byte) 12) == 6){
						if(Key.isKeyPressed){
							// A new mission is queried only when none is active; otherwise the NPC
							// names the current mission.
							if(mission == null){
								tryToQueryAndAddMission(talkingNpc);
							}else{
								key5ToNPC(talkingNpc);
								showMessage(text[58] + mission.title + text[59]);
							}
							Key.isKeyPressed = false;
						}
					}else{
						if(Key.isKeyPressed){
							key5ToNPC(talkingNpc);
						}	
					}
					Key.isKeyPressed = false;
					break;
				}
				if(Key.isKeyPressed){
					// Property 18 mod 17 is the action slot within a block of 17 per property-4
					// value, e.g. property 4 = 2 and slot 4 gives action 38. Slots below 4 start
					// action 4; slots 4 and 5 chain to sub-actions 5 and 6.
					if(actor.getProperty((byte) 18)%17 < 4) {
						actor.setProperty((byte) 9, 0);
						actor.setProperty((byte) 12, 3);
						actor.setAction(17*actor.getProperty((byte) 4) + 4);
					}
					else if(actor.getProperty((byte) 18)%17 == 4){
						actor.setProperty((byte) 9, 0);
						actor.setSubAction(17*actor.getProperty((byte) 4) + 5);
					}
					else if(actor.getProperty((byte) 18)%17 == 5){
						actor.setProperty((byte) 9, 0);
						actor.setSubAction(17*actor.getProperty((byte) 4) + 6);
					}		

					// Both are reset so that a held confirm does not attack again on the next
					// update.
					Key.keyCode = 0;
					Key.isKeyPressed = false;
				}
				break;
			case 32:
				if(Key.isKeyPressed)
				{
                    enterNextStatus(9);
					// The screen image is captured right after switching to status 9.
					map.createScreenImage(2, 2);
					Key.isKeyPressed = false;
				}
				break;
            case 64:
                if(Key.isKeyPressed)
                {
                	//暂停声音
                	player.stopPlayer(0);
                	showMessage(text[75]);
                }
                break;
            case 128:
				if(Key.isKeyPressed)
                {
                    updateCurMissionUI(mission);
                    Key.isKeyPressed = false;
                }
				break;
			case 256:
			if(Key.isKeyPressed)
			{
				// Flags 3 to 6 of property 29 unlock the skills on actions 7 to 10. MP is taken
				// from property 32 only if setAction accepts the skill. In the main city, skills
				// neither run nor show the low-MP tip text[60].
				if(actor.getProperties((byte) 29)[3] == 1)
				{
						if(actor.getProperty((byte) 32)>=maxMp*20/100 && (!map.isMainCity))
						{
							if(actor.getProperty((byte) 18)%17 < 4){
								if(actor.setAction(17*actor.getProperty((byte) 4) + 7))
								{
									actor.setProperty((byte) 32 ,actor.getProperty((byte) 32)-maxMp*20/100);
									// Property 10 is 0 when property 4 is 3 and 180 for any other
									// value.
									if(actor.getProperty((byte) 4) == 3){
										actor.setProperty((byte) 10, 0);
									}
									else{
										actor.setProperty((byte) 10, 180);
									}
									actor.setProperty((byte) 9, 0);
								}
							}

						}
						else if(!map.isMainCity){
							tip.addTip(text[60]);
						}
				}
				else
				{
					tip.addTip(Util.transStr(text[215],0xff0000)+text[203]);
				}
				Key.keyCode = 0;
				Key.isKeyPressed = false;
			}
			break;
			case 1024:
			if(Key.isKeyPressed)
			{
				if(actor.getProperties((byte) 29)[4] == 1)
				{
						if(actor.getProperty((byte) 32)>=maxMp*40/100 && (!map.isMainCity))
						{
							if(actor.getProperty((byte) 18)%17 < 4){
								if(actor.setAction(17*actor.getProperty((byte) 4) + 8))
								{
									actor.setProperty((byte) 32 ,actor.getProperty((byte) 32)-maxMp*40/100);
									if(actor.getProperty((byte) 4) == 3){
										actor.setProperty((byte) 10, 0);
									}
									else{
										actor.setProperty((byte) 10, 180);
									}
									actor.setProperty((byte) 9, 0);
								}
							}

						}
						else if(!map.isMainCity){
							tip.addTip(text[60]);
						}
				}
				else
				{
					tip.addTip(Util.transStr(text[205],0xff0000)+text[203]);
				}
				Key.keyCode = 0;
				Key.isKeyPressed = false;
			}
			break;
			case 16384:
			if(Key.isKeyPressed)
			{
				if(actor.getProperties((byte) 29)[5] == 1)
				{
						if(actor.getProperty((byte) 32)>=maxMp*75/100 && (!map.isMainCity))
						{
							if(actor.getProperty((byte) 18)%17 < 4){
								if(actor.setAction(17*actor.getProperty((byte) 4) + 9))
								{
									actor.setProperty((byte) 32 ,actor.getProperty((byte) 32)-maxMp*75/100);
									if(actor.getProperty((byte) 4) == 3){
										actor.setProperty((byte) 10, 0);
									}
									else{
										actor.setProperty((byte) 10, 180);
									}
									actor.setProperty((byte) 9, 0);
									// The background colour effect lasts as many frames as the
									// skill action that just started.
									map.renderBGColor(new int[]{0xffffff,0xffffff,0xff0000,0xff0000},actions[actor.sprite.actionIndex].getActionFrameCount(actor.sprite.actionNo));
								}
							}

						}
						else if(!map.isMainCity){
							tip.addTip(text[60]);
						}
				}
				else
				{
					tip.addTip(Util.transStr(text [206],0xff0000)	+ text[203]);
				}
				Key.keyCode = 0;
				Key.isKeyPressed = false;
			}
			break;
			case 65536:
			if(Key.isKeyPressed)
			{
				if(actor.getProperties((byte) 29)[6] == 1)
				{
						if(actor.getProperty((byte) 32)>=maxMp*100/100 && (!map.isMainCity))
						{
							if(actor.getProperty((byte) 18)%17 < 4){
								if(actor.setAction(17*actor.getProperty((byte) 4) + 10))
								{
									actor.setProperty((byte) 32 ,actor.getProperty((byte) 32)-maxMp*100/100);
									if(actor.getProperty((byte) 4) == 3){
										actor.setProperty((byte) 10, 0);
									}
									else{
										actor.setProperty((byte) 10, 180);
									}
									actor.setProperty((byte) 9, 0);
									map.renderBGColor(new int[]{0x000000,0xff0000,0xff0000},actions[actor.sprite.actionIndex].getActionFrameCount(actor.sprite.actionNo));
								}
							}

						}
						else if(!map.isMainCity){
							tip.addTip(text[60]);
						}
				}
				else
				{
					tip.addTip(Util.transStr(text[207],0xff0000) + text[203]);
				}
				Key.keyCode = 0;
				Key.isKeyPressed = false;
			}
			break;
			case 131072:
			if(Key.isKeyPressed)
			{
				// Uses the item in equip slot 7 (slot 6 for 262144); -1 means the slot is empty
				// and only a tip is shown.
				if(actor.equipSlots[7] != -1)
				{
						actor.usedItem(actor.equipSlots[7]);
				}else{
					tip.addTip(text[208]);
				}
			    Key.isKeyPressed = false;
			}
			break;
			case 262144:
			if(Key.isKeyPressed)
			{
				if(actor.equipSlots[6] != -1)
				{
						actor.usedItem(actor.equipSlots[6]);
				}else{
					tip.addTip(text[208]);
				}
			    Key.isKeyPressed = false;
			}
			break;
			default:
				// A locked actor ignores unmapped codes; otherwise an actor in action slot 1 is
				// stopped.
				if(actorLocked)  //被锁定中
					break;
					if(actor.getProperty((byte) 18)%17==1){
						actor.stop();
					}
				
		}
	}
	

	/**
	 * Makes a new array one longer and appends the id at the end, e.g. [3,5] plus 8 gives [3,5,8];
	 * duplicate ids are kept.
	 */
	public void addMission(Mission mission){
		if(missionIds == null){
			missionIds = new short[1];
			missionIds[0] = mission.missionId;
		}else{
			short[] temp = new short[missionIds.length];
			System.arraycopy(missionIds, 0, temp, 0, missionIds.length);
			missionIds = new short[missionIds.length + 1];
			System.arraycopy(temp, 0, missionIds, 0, temp.length);
			missionIds[temp.length] = mission.missionId;
		}
	}


	
	@Override
	protected final void hideNotify(){
		//注:如果当前状态为地图,则暂停之;
		if(worldStatus == 3 || worldStatus == 8){
			// Status 33 pauses map play, and the key state is cleared so no press carries over.
			worldStatus = 33; //pause the game
			Key.keyCode = 0;
			Key.isKeyPressed = false;			
		}
        if(player.soundOn){
            player.stopPlayer(0);
            // soundOn is set back to true after stopping, so the sound setting stays on while
            // playback is halted.
            player.soundOn = true;
        }
	}
	
	@Override
	protected final void keyReleased(int code)
	{
		Key.keyReleased(code);
	}
	
	@Override
	protected final void pointerDragged(int x, int y) {
		if(worldStatus == 3){
			// Drags above the bottom strip are buffered as a track for map movement.
			if(y < HEIGHT - 36)
				Key.bufferTrackPos(x, y);
		}
		if(ui[worldStatus]!=null){
			((UForm)ui[worldStatus]).pointerDragged(x, y);
		}
		if(worldStatus == 7){
			updateItemInfoUI(actor);
		}		
	}

	@Override
	protected final void showNotify() {
	}


	/**
	 * Returns true as soon as any NPC's sprite uses the given actionIndex; an empty npcs vector
	 * gives false.
	 */
	public boolean checkActionShare(int actionIndex){
		boolean shared = false;
		for (int i=0;i<npcs.size();i++) {
			if(((NPC)npcs.elementAt(i)).sprite.actionIndex == actionIndex){
				shared = true;
				break;
			}
		}
		return shared;
	}

	
	public void clearScreen(Graphics g){
		// Fills the whole canvas with black (colour 0).
		g.setColor(0);
		g.fillRect(0,0,getWidth(),getHeight());		
	}

    /*
     * Drives the game screen as a state machine: the static worldStatus picks which branch of execute
     * handles each UI command string, and enterNextStatus and returnPreviousStatus move between
     * screens such as dialogs, shops, menus and settings. Shared static state (actor, map, mission,
     * items, ui, text, rmsData) is read and changed by every branch, so one command can change
     * the player, the current mission, the saved data and the visible panel together. A confirm dialog
     * stores a command in currentCommand, and a later status-2 answer acts on it. After any handled
     * command, execute clears the Key press state. executeEvent finds an event by id and runs it.
     */
	
	/*
	 * Handles a UI command according to the current world status,
	 * then clears the pending key state.
	 */ 
	public synchronized void execute(String command) {
		switch (worldStatus) {
			case 1:
				// Commands ending in "R" close the dialog; the music restarts only if panel H0
				// still shows text[75], the message that status 3 shows after stopping the music.
				if (command.endsWith("R")) {
					if (ui[1].getUIFromTitle("H0").getContent().indexOf(text[75]) >= 0) {
						this.player.startPlay(0);
					}
					returnPreviousStatus();
				}
				break;
			case 2:
				if (command.endsWith("R")) {
					player.startPlay(0);
					// An "R" answer to these confirms still moves the actor back; giving up a
					// mission resets its progress and drops it.
					if(currentCommand.equals(text[38]))
					{
						this.tryToBackActor();
					}
					else if(currentCommand.equals(text[39]))//---放弃任务，重置
					{
						mission.currentCount=0;
						mission=null;
						currentCommand="";
					}
					else if(currentCommand.equals(text[40]))
					{						
						this.tryToBackActor();
					}
					else if(currentCommand.equals(text[41]))
					{
						this.tryToBackActor();
					}
					else if(currentCommand.equals("更多游戏"))
					{
						gameApp.exit();
					}
					
					returnPreviousStatus();
				} else {
					// The other answer carries out whatever currentCommand names, as set by the
					// confirm that opened this dialog.
					if(currentCommand.equals(text[42]))
					{
						this.returnPreviousStatus();//---退出上一次确认
						mission.currentCount=0;
						// Relies on returnPosition already holding a map id followed by '&'; the
						// text before '&' is compared with the current map id.
						boolean isMainCity=map.getMapFileID().equals(returnPosition.substring(0,returnPosition.indexOf('&')));
						mission=null;
						setUIContent(ui[3],"L12","",-1);
						returnPreviousStatus();
						currentCommand="";
						// The return timer starts only when neither the current map is a main city
						// nor the stored return map matches it; status index 3 gets one more step
						// back first.
						if(!map.isMainCity && !isMainCity)
						{
							if(statusIndex == 3)
							{
								this.returnPreviousStatus();
							}
							returnMainCityTime=System.currentTimeMillis();
						}
					}
					else if(currentCommand.equals(text[37]))
					{
						this.returnPreviousStatus();//---退出上一次确认
						// Pays the cost taken from status 18 before swapping weapons, so the old
						// weapon in equip slot 5 is removed before the new id is stored and added.
						actor.setProperty((byte) 33,actor.getProperty((byte) 33)-pendingCost);
						//---装备武器
						Item item=selectedItem;
						actor.removeItem((short)actor.equipSlots[5],1);
						actor.equipSlots[5]=item.id;
						actor.addItem(item,2);
						this.tryToWeaponsLevelUp();
						actor.useItemByID(item.id,true);
						this.saveRMS();
						
					}
					else if(currentCommand.equals(text[38]))//---传送
					{
						this.tryToBackActor();
						// Saves the spot to come back to as "mapId&column,row"; for example
						// property 25 of 96 with a gridWidth of 16 gives column 6.
						returnPosition=map.getMapFileID()+"&"+(actor.getProperty((byte) 25)/ Map.gridWidth)+","+(actor.getProperty((byte) 26)/ Map.gridHeight);
						this.tryToTransSprite(mission.getTargetMap(),actor);
					}
					else if(currentCommand.equals(text[39]))//---接取任务
					{
						this.returnPreviousStatus();//---退出上一次确认
						// Property 13 records the accepted mission id before start runs; a prompt
						// containing '&' also starts an animation.
						actor.setProperty((byte) 13, mission.missionId);
						mission.start();
						
						if (mission.prompt.indexOf("&") >= 0) 
							this.tryToStartAnimation(mission.prompt);
					}
					else if(currentCommand.equals(text[40]))
					{
						this.tryToTransSprite(returnPreviousMap(), actor);
					}
					else if(currentCommand.equals(text[41]))
					{
						this.tryToTransSprite(nextMapId, actor);
					}
					else if(currentCommand.equals(text[126]))
					{
						player.delPlayer(0);
						initGame(true);
					}
					else if(currentCommand.equals("更多游戏"))
					{
						gameApp.exit();
					}
					else if(currentCommand.equals("buy"))
					{
						this.returnPreviousStatus();//---退出上一次确认
						showBuyDialog();
					}
					else if(currentCommand.equals("sale"))
					{
						this.returnPreviousStatus();//---退出上一次确认
						showSellDialog();
					}
				}
				break;

			case 3:
				// In the main world view, "L" opens the menu (status 9), "R" stops the music and
				// shows text[75], and the digit, '*' and '#' keys send one bit flag each to the
				// actor.
				if (command.endsWith("L")) {
					enterNextStatus(9);
				} else if (command.endsWith("R")) {
					this.player.stopPlayer(0);
					showMessage(text[75]);
				} else if (command.endsWith("1")) {
					actorKeyUpdate(256);
				} else if (command.endsWith("3")) {
					actorKeyUpdate(1024);
				} else if (command.endsWith("5")) {
					actorKeyUpdate(4096);
				} else if (command.endsWith("7")) {
					actorKeyUpdate(16384);
				} else if (command.endsWith("9")) {
					actorKeyUpdate(65536);
				}else if (command.endsWith("0")) {
					actorKeyUpdate(128);
				}else if (command.endsWith("*")) {
					actorKeyUpdate(262144);
				}else if (command.endsWith("#")) {
					actorKeyUpdate(131072);
				}
				break;
			
			case 4://---状态对话框
				// Closing the chat tries to start a mission, then completes a running type-3
				// mission if the NPC spoken to has property 0 equal to its target, then tries to
				// end missions, and finally clears the chat lines.
				if (command.endsWith("R")) {
					returnPreviousStatus();
					tryToStartMission();
					if (mission != null && mission.type == 3 && mission.isExecute()) {
						if (talkingNpc != null && talkingNpc.getProperty((byte) 0) == mission.targetId) {
							mission.complete();
						}
					}
					tryToEndMission();
					chatLines=new Vector();
				} else {
					// Any other command scrolls panel 4 and redraws the chat text.
					ui[4].keyUpdate(2);
					updateChatUI();
				}
				break;

			case 5:
				if (command.indexOf(text[39]) >= 0) {
					Mission temp = missions[missionIndex];
					// Refuses the mission unless its id equals the selected index, or its id is
					// lower and it is hidden; for example index 4 with a hidden mission id 2
					// passes, while id 2 not hidden is refused.
					if (temp.missionId != missionIndex && (temp.missionId >= missionIndex || !temp.hidden)) 
					{
						showMessage(text[43]);
						break;
					}
					// In mission chat mode the mission is taken at once and recorded in property
					// 13; otherwise a mission that is not free opens status 17 instead.
					if (missionChatMode) 
					{
						returnPreviousStatus();
						mission = temp;
						actor.setProperty((byte) 13, mission.missionId);
						tryToEnterChat(temp);
					}
					else
					{
					if (temp.isFree()) {
						returnPreviousStatus();
						mission = temp;
						tryToEnterChat(temp);
					} 
					else
					{
					enterNextStatus(17);
					setUIContent(ui[17], "H0", text[66],-1);
					}
					}
				} else {
					// Leaving the list talks to the NPC again only when mission ids are loaded.
					if (missionIds == null) 
					{
						returnPreviousStatus();
					}
					else
					{
						returnPreviousStatus();
						key5ToNPC(talkingNpc);
					}
				}
				break;

			case 6:
				if (command.endsWith("R")) {
					// The panel is rebuilt with maxBag before leaving so the next shop visit
					// starts from a fresh layout.
					initBuyOrSaleUI((UForm) ui[6], maxBag);
					returnPreviousStatus();
				} else {
					showBuyDialog();
				}
				break;
			case 7:
				if (command.endsWith("R")) {
					returnPreviousStatus();
				} else {
					// -1 from str2int counts as no selection and is ignored.
					int option = Util.str2int(command);
					if (option != -1) {
						// Items of type 12 are used up and move the actor to the main city at
						// once; other items return a result where above 0 rebuilds the item list,
						// 0 only refreshes the item info, and below 0 changes nothing.
						if (items[option].type == 12) //---回城石直接传送
						{
							this.returnPreviousStatus();
							actor.usedItem(option);
							tryToTransActorToMainCity();
						}
						else
						{
							int result = actor.useItemByID(option, true);
							if (result > 0) {
								initItemDataUI(actor);
							} 
							else if (result == 0)
							{
								updateItemInfoUI(actor);
							} 
						}
					}
				}
				break;
			case 9:
				if (command.equals(text[46])) {
					initActorInfoData();
				} else if (command.equals(text[47])) {
					updateCurMissionUI(mission);
				} else if (command.equals(text[48])) {
					enterNextStatus(7);
					initItemDataUI(actor);
				} else if (command.equals(text[49])) {
					enterNextStatus(15);
					updateSystemSetUI();
				} else if (command.equals(text[50])) {
					player.defplayer(0);
					gc();
					enterNextStatus(27);
				} else if (command.equals(text[51])) {
					enterNextStatus(20);
				} else if (command.indexOf("R") >= 0) {
					returnPreviousStatus();
				}else if(command.equals(text[187]))
				{
					enterNextStatus(31);
				}
				else if(command.equals(text[188]))
				{
					enterNextStatus(32);
					initCardUI();
				}
				break;
			case 10:
				if (command.endsWith("R")) {
					returnPreviousStatus();
				} else {
					// The command string is parsed as the equipment index to apply, then the actor
					// panel is redrawn.
					actor.addEqui(Util.str2int(command));
					updateActorInfoUI();
				}
				break;
			case 11:
				if (command.endsWith("R")) {
					returnPreviousStatus();
				} else if (mission != null) {
					showConfirm(text[45], text[42]);
				}
				break;
			case 12://---需要调整次数家买卖
				if (command.endsWith("R")) {
					returnPreviousStatus();
				} else {
					// Reads the typed count from field T0; a non-numeric entry reads as -1.
					tradeCount = Util.str2int(ui[12].getUIFromTitle("T0").getContent());
					// A typed count below 1, or none, is refused as the dialogs refuse a count of 0.
					if (tradeCount <= 0) {
						showMessage(text[32]);
						return;
					}
					if (tradeMode == 0) {
						// Returning here skips the key reset at the end of execute and leaves the
						// count dialog open.
						if (tradeCount > maxTradeCount) {
							showMessage(text[28]+"最大购买数"+ maxTradeCount+  "个！");
							return;
						}
    					UGrid grid = (UGrid) ui[6].getUIFromTitle("G0");
    					new Item();
    					int option = Util.str2int(grid.cmd[grid.propertyB[12]]);
    					Item item = Item.copy(items[option]);
						item.setNumber(tradeCount);
						// Cost is price*priceRate/100*count with integer division done first;
						// price 15 at rate 90 for 3 items gives 1350/100 = 13, then 39.
						actor.setProperty((byte) 33,(actor.getProperty((byte) 33)-item.price*priceRate/100*tradeCount));
						returnPreviousStatus();
						actor.addItem(item,1);
						setUIContent(ui[6],"L13",text[15]+actor.getProperty((byte) 33),-1);
					} else if (tradeMode == 1) {
						if (tradeCount > maxTradeCount) {
							showMessage("最大卖出数" + maxTradeCount + "个！");
							return;
						}
						UGrid grid = (UGrid) ui[30].getUIFromTitle("G0");
						new Item();
						byte option = grid.propertyB[12];
						String itemname=actor.getItem()[option].name;
						// Selling pays a tenth of the price per item, rounded down first; price 25
						// for 3 items gives 2*3 = 6.
						int money=actor.getItem()[option].price / 10 * tradeCount;
						actor.setProperty((byte) 33,(actor.getProperty((byte) 33)+ money));
						short itemID = actor.getItem()[option].id;
						// A collect-type mission (type 1 or 6) whose target is this item gets the
						// count left after the sale.
						if (mission != null && (mission.type == 1 || mission.type == 6) && itemID == mission.targetId) {
							mission.update(mission.type, actor.getItem()[option].number - tradeCount,"");
						}
						actor.removeItem(itemID, tradeCount);
						// 如果包内没有该物品,则移出该栏
						if (actor.getItem(actor.getItem(), itemID) == null) {
							for (int z = grid.propertyB[12]; z < grid.propertyB[11]; z++) {
								grid.setItem(z, "", "", 
										null, null, 0);
							}
						}
						// Moves the selection back one when it sits at or beyond propertyB[11]-1,
						// as long as it is above 0.
						if (grid.propertyB[12] >= grid.propertyB[11] - 1 && grid.propertyB[12] > 0) {
							grid.propertyB[12]--;
						}
						returnPreviousStatus();
						showMessage(text[54] + itemname+ tradeCount + text[55]
						                                                                    +"\n"+ text[111] + money);
						updateSaleUI(actor);
					}
					saveRMS();
					// Resets the count after saving so an old value is not reused.
					tradeCount = -1;
				}
				break;
			case 13:
				if (command.equals(text[13])) {
					tradeMode = 0;
					enterNextStatus(6);
					updateBuyUI(this.talkingNpc);
				} else if (command.equals(text[14])) {
					tradeMode = 1;
					enterNextStatus(30);
					updateSaleUI(actor);
				} else if (command.endsWith("R")) {
					returnPreviousStatus();
				}
				break;
			case 14:
				returnPreviousStatus();
				if (returnMainCityTime == -1L) {
					actor.setProperty((byte) 31, actor.getProperty((byte) 2));
					actor.setProperty((byte) 12, 0);
					// Property 31 is reset from property 2, property 12 is cleared, and the action
					// is property 4 times 17; property 4 of 2 gives action 34.
					actor.setAction(actor.getProperty((byte) 4) * 17 + 0);
					tryToTransActorToMainCity();
				}
				break;
			case 15:
				if (command.endsWith("R")) {
					saveSound();
					returnPreviousStatus();
					break;
				} else if (command.equals(text[133])) {// 音乐加大
					// Music and effect levels move in steps of 10; a level of 0 or less disables
					// that channel, and for music it also stops playback.
					int level = player.getLevel(0)+10;
					player.setLevel(0, level);
					if(level <= 0) {
						player.setCanPlay(0, false);
						player.stopPlayer(0);
					}else {
						player.setCanPlay(0, true);
						player.startPlay(0);
						player.soundOn = true;
					}
				} else if (command.equals(text[132])) {// 音乐减小
					int level = player.getLevel(0)-10;
					player.setLevel(0, level);
					if(level <= 0) {
						player.setCanPlay(0, false);
						player.stopPlayer(0);
					} else {
						player.setCanPlay(0, true);
						player.startPlay(0);
						player.soundOn = true;
					}
				} else if (command.equals(text[137])) {// 音效加大
					int level = player.getLevel(1) + 10;
					player.setLevel(1, level);
					if(level <= 0) {
						player.setCanPlay(1, false);
					}else {
						player.setCanPlay(1, true);
						player.startPlay(1);
					}
				} else if (command.equals(text[136])) {// 音效减小
					int level = player.getLevel(1) -10;
					player.setLevel(1, level);
					if(level <= 0) {
						player.setCanPlay(1, false);
					}else {
						player.setCanPlay(1, true);
						player.startPlay(1);
					}
				} else if (command.equals(text[138])) {
					// Only the flag changes here; saveSound stores it when the screen closes with
					// "R".
					this.soundEnabled = true;
				} else if (command.equals(text[139])) {
					this.soundEnabled = false;
				}
				updateSystemSetUI();
				break;
			case 16:
				if (command.endsWith("R")) {
					buyOptions = null;
					returnPreviousStatus();
					player.startPlay(0);
				} else  {
					// The selected row index must fall within buyOptions; columns 3 and 4 of that
					// row are parsed as bytes and passed to smsSend.
					byte index = ui[16].propertyB[12];
					if(index>=0 && index<buyOptions.length)
					{
						byte itemOptions=(byte)Util.str2int(buyOptions[index][3]);
						byte itemNum=(byte)Util.str2int(buyOptions[index][4]);
					switch (index) {
						case 0 : {
							// Option 0 is refused once byte 1 of the SMS record reaches 64, and
							// options 1 and 2 once property 23 reaches 40; these breaks leave only
							// the inner switch.
							if (rmsData[RMS.RMS_SAVE_SMS][1] >= 64) {
								showMessage(text[52]);
								break;
							}
							this.smsSend(index, itemOptions, itemNum);
						}
							break;
						case 1 :
						case 2 : {
							if (actor.getProperty((byte) 23) >= 40) {
								showMessage(text[53]);
								break;
							}
							this.smsSend(index, itemOptions, itemNum);
						}
							break;
						case 3 :						
						case 4 :						
						case 5 :
							this.smsSend(index, itemOptions, itemNum);
						break;
					}
				}
					// Cleared here as well as at the end of execute, so the option is not
					// triggered again.
					Key.keyCode=0;
				}		
				break;
			case 17:
				if (command.endsWith("R")) {
					returnPreviousStatus();
				} else {
					// Two steps back close both this dialog and the screen that opened it before
					// sending.
					returnPreviousStatus();
					returnPreviousStatus();
					smsSend((byte) 6, (byte) 2, (byte) 2);
				}
				break;
			case 18:
				if (command.endsWith("R")) {
					setUIBGImage(ui[18], "L11", null);
					setUIBGImage(ui[18], "L12", null);
					selectedItem=null;
					returnPreviousStatus();
				} 
				else if(pendingCost==0)
				{
					showMessage(text[34]);
				}
				else if(actor.getProperty((byte) 33)>=pendingCost)
				{
					showConfirm(text[35]+pendingCost+text[36],text[37]);
				}
				else
				{
					showMessage(text[28]);
				}
				break;
			case 19:
				if (command.endsWith("R")) {
					returnPreviousStatus();
				} else if (command.equals(text[33])) {
					enterNextStatus(18);
					tryToWeaponsLevelUp();
				} else if (command.equals(text[14])) {
					tradeMode = 1;
					enterNextStatus(30);
					updateSaleUI(actor);
				}
				break;
			case 20:
				if (command.endsWith("R")) {
					returnPreviousStatus();
				}
				break;
			case 23:
				{
					if (command.endsWith("R")) {
						player.setCanPlay(false);
					} else if (command.endsWith("L")) {
						player.setCanPlay(true);
						player.setLevel(0, 50);
						player.setLevel(1, 50);
					}
					byte musicLevel;
					// A one-record rmsData means no actor record has been saved, so music uses a
					// default level of 50; otherwise bytes 14, 15 and 16 give the music level, the
					// sound flag and the effect level.
					if (rmsData.length == 1) {
						musicLevel = 50;
					} else {
						musicLevel = rmsData[RMS.RMS_SAVE_ACTOR][14];
						byte effectLevel = rmsData[RMS.RMS_SAVE_ACTOR][16];
						player.setLevel(1, effectLevel);
						soundEnabled = rmsData[RMS.RMS_SAVE_ACTOR][15] != 0;
					}
					player.loadMusic(text[179], musicLevel, 0);
					saveSound();
					player.startPlay(0);
					frameCount = 0;
					returnPreviousStatus();
					enterNextStatus(26);
					// Set directly as well as through enterNextStatus so the status is 26 even
					// after the step back just before.
					worldStatus = 26;
					break;
				}
			case 26:
				returnPreviousStatus();
				enterNextStatus(27);
				break;
			case 27:
				if (command.equals(text[126])) {
					showConfirm(text[202], text[126]);
				} else if (command.equals(text[127])) {
					player.delPlayer(0);
					initGame(false);
				} else if (command.equals(text[49])) {
					enterNextStatus(15);
					updateSystemSetUI();
				} else if (command.equals(text[51])) {
					enterNextStatus(20);
				} else if (command.equals(text[128])) {
					enterNextStatus(28);
				} else if (command.equals(text[129])) {
					gameApp.exit();
				}
				break;
			case 28:
				if (command.endsWith("R")) {
					returnPreviousStatus();
				}
				break;
			case 29:
				{
					if (command.endsWith("R")) {
						returnPreviousStatus();
						break;
					}
					// Commands may carry a "label:" prefix; only the text after the first ':' is
					// parsed as an index into hintTextsAlt.
					int index = command.indexOf(':');
					if (index >= 0) {
						command = command.substring(index + 1);
					}
					int option = Util.str2int(command);
					if (option >= 0) {
						tryToTransSprite(this.hintTextsAlt[option], actor);
					} else {
						showMessage(text[203]);
					}
					break;
				}
			case 30:
				if (command.endsWith("R")) {
					initBuyOrSaleUI((UForm) ui[30], maxBag);
					returnPreviousStatus();
				} else {
					showSellDialog();
				}
				break;
			case 31://---技能加点画面
				{
				if(command.endsWith("R"))
				{
					this.saveRMS();//---储存变更
					returnPreviousStatus();
					break;
				}
				// The option is one more than the parsed value, then split into row and column;
				// with a Talent.h of 4, command "5" gives option 6, row 1, column 2.
				int option=1+Util.str2int(command);
				byte result=talents[option/Talent.h][option%Talent.h].addTalent(talents);
				// Result 1 needs no message, 2 and -2 each show their own message, and any other
				// value shows the talent's unmet condition.
				if(result==1)
				{
				}
				else if(result==2)
				{
					showMessage(talents[option/Talent.h][option%Talent.h].name+text[189]);
				}
				else if(result==-2)
				{
					showMessage("没有可用的天赋点,加点失败！");
				}
				else
				{					
					showMessage(talents[option/Talent.h][option%Talent.h].getConditionString(talents)+text[191]);
				}
				break;
				}
			case 32:
				{
				if(command.endsWith("R"))
				{
					returnPreviousStatus();
					break;
				}
 				// Card items can be used only outside a main city.
 				if(map.isMainCity)
 				{
 					showMessage("非战斗场景，使用失败！");
 					break;
 				}
				int index = command.indexOf(':');
				if (index >= 0) {
					command = command.substring(index + 1);
				}
 				int option = Util.str2int(command);
				if(option!=-1)
				{
					String itemname=items[option].name;
					int result = items[option].use(actor);
					// Any result of 0 or more counts as success, and -1 or lower as failure.
					if (result+1>0) {// 表示使用成功
						showMessage(itemname+text[112]);
					} else {
						showMessage(itemname+text[113]);
					}
 				}
				else
				{
 					showMessage(text[204]);
				}
				break;
				}
			default:
				break;
		}
		// Runs after every status except when status 12 returns early, so one key press is not
		// handled twice.
		Key.isKeyPressed = false;
		Key.isKeyRepeated = false;
		Key.keyCode = 0;
	}
	
	/**
	 * Runs the first event whose id equals key and stops searching; if no event matches, nothing
	 * happens. Every entry of events must be non-null.
	 */
	public void executeEvent(int key) {
		for (int j = 0; j < this.events.length; j++) {
			if(this.events[j].id==key)
			{
				executeEvent(this.events[j]);
				break;
			}
		}
	}

    /*
     * Holds the game's shared state, mostly in static fields (map, actor, item and AI tables,
     * missions, RMS buffers, the UI array), and drives loading and map events. initGame must run
     * first: it clears old scene data through gc, reloads the RMS records, reads the configuration
     * tables and the dialog string blocks in a fixed order, and then loads items, AI, tiles, the
     * actor, the map, the UI, missions and talents, with renderLoading reporting progress. During
     * play, executeEvent sends each map event to chat, animation, map transfer, camera or mission
     * handling by its type. The current status is the top of a small byte stack read by
     * getWorldStatus. The init*UI methods fill forms in ui from the actor's and the world's data.
     */

	/** 执行一个地图事件 */
	public void executeEvent(Event e) {
		switch (e.kind) {
		case 1:
			tryToEnterChat(e);
			break;
		case 2:
			tryToStartAnimation(e.extra);
			break;
		case 3:
			tryToEndAnimation();
			break;
		case 4:
			// Moves the actor to the map that returnPreviousMap gives.
			tryToTransSprite(this.returnPreviousMap(), actor);
			break;
		case 6:
			tryToEnterChat(e);
			break;
		case 7:
			player.defplayer(0);
			// Key state and scene buffers are cleared before entering status 27, so no held key
			// carries over.
			Key.key = 0;
			Key.keyCode = 0;
			Key.isKeyPressed = Key.isKeyRepeated = false;
			this.gc();
			this.enterNextStatus(27);
			break;
		case 8:
			tryToTransSprite(e.extra, actor);
			// Event id 72 also stores the destination map in the RMS buffer and saves it.
			if (e.id == 72) {
				saveMapInRMSArray(e.extra);
				saveRMS();
			}
			break;
		case 9:
			// The parameter is an NPC tag, compared with property 0. The actor is checked first,
			// then the first matching NPC. If nothing matches, the camera keeps its target, but
			// the map is still redrawn.
			int index = Util.str2int(e.extra);
			if (index == actor.getProperty((byte) 0)) {
				camera.setTarget(actor);
			} else {
				for (int i = 0; i < npcs.size(); i++) {
					NPC npc = (NPC) npcs.elementAt(i);
					if (npc.getProperty((byte) 0) == index) {
						camera.setTarget(npc);
						break;
					}
				}
			}
			map.resetFirstDraw();
			map.update();
			break;
		case 10: // 系统点种判断任务是否已经完成
			if (mission != null) {
				if (mission.isComplete()) {
					// waitCounter makes the message and the push-back happen once; it is set to 1
					// here and never reset in this method.
					if (waitCounter == 0) {
						showMessage(text[103]);
						waitCounter = 1;
						this.tryToBackActor();
					}
				} else {
					// A target map containing "-1" is handled like having no mission. Any other
					// incomplete mission shows the give-up-or-continue confirm every time the
					// event runs.
					if (mission.targetMap.indexOf("-1") != -1) {
						if (waitCounter == 0) {
							showMessage(text[105]);
							this.tryToBackActor();
							waitCounter = 1;
						}
					} else {
						// 放弃或者继续任务的事件处理
						showConfirm(text[104], text[38]);
					}
				}
			} else {
				if (waitCounter == 0) {
					showMessage(text[105]);
					this.tryToBackActor();
					waitCounter = 1;
				}
			}
			break;
		case 11:
			tryToTransSprite(e.extra, actor);
			break;
		default:
			break;
		}
		// Every event is deactivated after handling, unknown types included, so it cannot fire
		// again until something sets active back.
		e.active = false;
	}

	/** 游戏主逻辑循环清空缓冲区 */
	public void gc() {
		camera = null;
		map = null;
		events = null;
		sprites = null;
		npcs = null;
		tip = null;
		// UI slots 0 to 2 survive; the scene-specific forms from 3 upward are dropped.
		for (int i = 3; i < ui.length; i++)
			ui[i] = null;
		actor = null;
		actions = null;
		talkingNpc = null;
		// tileImage1 and tileImage2 must already exist, or this throws.
		tileImage1.gc();
		tileImage2.gc();
		missions = null;
		missionIds = null;
		mission = null;
		worldStatus = 0;
		statusStack = new byte[16];
		statusIndex = 0;
		actions = new Action[actionCapacity];
		Action.index = 0;
	}

	/** 以双字节（高位在前）读取指定数目的字符 */
	public String getDialogs(byte[] data, int pointer, int number) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < number; i++) {
			// Each char is two bytes, high byte first. The low byte is masked to stop sign
			// extension, and the cast to char drops the high bits of a sign-extended first byte.
			// For example 0x4E,0x2D gives 0x4E2D. The caller must make sure number*2 bytes follow
			// pointer.
			sb.append((char) ((data[pointer + (i << 1)] << 8) | (data[pointer
					+ (i << 1) + 1] & 0xff)));
		}
		return sb.toString();
	}

	/** 获取指定物品的属性 */
	public int[] getItemProperty(Item item) {
		int property[] = new int[6];
		// Property codes 2, 3, 5, 8, 7 and 14 go to slots 0 to 5 in that order, each taking the
		// value in column 2. A null item gives six zeros, and a repeated code overwrites the
		// earlier value.
		for (int i = 0; item != null && i < item.properties.length; i++) {
			switch (item.properties[i][0]) {
			case 2:
				property[0] = item.properties[i][2];
				break;
			case 3:
				property[1] = item.properties[i][2];
				break;
			case 5:
				property[2] = item.properties[i][2];
				break;
			case 7:
				property[4] = item.properties[i][2];
				break;
			case 8:
				property[3] = item.properties[i][2];
				break;
			case 14:
				property[5] = item.properties[i][2];
				break;
			}
		}
		return property;
	}

	/** 获取指定编号TAG的NPC */
	public NPC getNPC(int tag) {
		// Tags are matched against property 0, the actor first. Returns null when nothing matches.
		// actor and npcs must be loaded.
		if (tag == actor.getProperty((byte) 0)) {
			return actor;
		}
		for (int i = 0; i < npcs.size(); i++) {
			NPC npc = (NPC) npcs.elementAt(i);
			if (npc.getProperty((byte) 0) == tag)
				return npc;
		}
		return null;
	}

	/** 读取当前游戏的运行状态 */
	public byte getWorldStatus() {
		// Returns the top entry, at statusIndex-1, or entry 0 while the stack is empty.
		return statusIndex == 0 ? statusStack[0] : statusStack[statusIndex - 1];
	}

	/** 隐藏指定NPC */
	public void hideNPC(NPC npc) {
		// Increments gold and stops the NPC. It then copies property 2 into 31, sets 12 and 24 to
		// fixed values and puts 25/26 back at the AI start point, so npc.ai must be non-null. It
		// finally posts a tip and reports the NPC's tag to the active mission under kind 0.
		gold++;
		npc.stop();
		npc.setProperty((byte) 12, 15);
		npc.setProperty((byte) 31, npc.getProperty((byte) 2));
		npc.setProperty((byte) 24, 1000);
		npc.setProperty((byte) 25, npc.ai.startX);
		npc.setProperty((byte) 26, npc.ai.startY);
		tip.addTip(Util.transStr(npc.name, 16711680) + text[195]);
		if (mission != null) {
			mission.update((byte) 0, npc.getProperty((byte) 0), "");
		}
	}

	/** 初始化AI对象列表 */
	public void initAI() {
		try {
			// The resource holds a short count followed by that many AI records. On a read error
			// the stack trace is printed and aiTemplates may stay partly filled.
			DataInputStream in = new DataInputStream(Util.getResource(text[184]));
			short num = in.readShort();
			aiTemplates = new AI[num];
			for (int i = 0; i < num; i++) {
				aiTemplates[i] = new AI();
				aiTemplates[i].read(in);
			}
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 初始化角色，由于玩法不同需分别进行处理 */
	public void initActor() {
		// The main city uses sprite 0 and gameType 0; any other map uses the sprite from property
		// 34, which initGame sets to 1, and gameType 1. The actor ends with no AI attached.
		if (map.isMainCity) {
			actor.loadSprite(0, true, isLoadImage);
			gameType = 0;
		} else {
			actor.loadSprite(actor.getProperty((byte) 34), true, isLoadImage);
			gameType = 1;
		}
		actor.ai = null;
	}

	public void initActorInfoData() {
		// Pushes status 10 and refreshes the actor info form. It then builds six lines that
		// default to the captions itemkind[1..6]. Each carried item whose id sits in an equip slot
		// replaces the line for its kind, with kinds 6 to 8 sharing the sixth line.
		this.enterNextStatus(10);
		updateActorInfoUI();
		String minAttack = itemkind[1], minLife = itemkind[2],
				minMana = itemkind[3];
		String maxAttack = itemkind[4], maxLife = itemkind[5], maxMana = itemkind[6];
		String helmet, guard;
		for (int i = 0; actor.item != null && i < actor.item.length; i++) {
			for (int j = 0; j < actor.equipSlots.length; j++) {
				if (actor.equipSlots[j] == actor.item[i].id) {
					switch (actor.item[i].kind) {
					case 1:
						minAttack = itemkind[actor.item[i].kind] + ":"
								+ Util.transStr(actor.item[i].name,
										itemColor[actor.item[i].quality]);
						break;
					case 2:
						minLife = itemkind[actor.item[i].kind] + ":"
								+ Util.transStr(actor.item[i].name,
										itemColor[actor.item[i].quality]);
						break;
					case 3:
						minMana = itemkind[actor.item[i].kind] + ":"
								+ Util.transStr(actor.item[i].name,
										itemColor[actor.item[i].quality]);
						break;
					case 4:
						maxAttack = itemkind[actor.item[i].kind] + ":"
								+ Util.transStr(actor.item[i].name,
										itemColor[actor.item[i].quality]);
						break;
					case 5:
						maxLife = itemkind[actor.item[i].kind] + ":"
								+ Util.transStr(actor.item[i].name,
										itemColor[actor.item[i].quality]);
						break;
					case 6:
					case 7:
					case 8:
						maxMana = itemkind[actor.item[i].kind] + ":"
								+ Util.transStr(actor.item[i].name,
										itemColor[actor.item[i].quality]);
						break;
					case 9:
						helmet = itemkind[actor.item[i].kind] + ":"
								+ Util.transStr(actor.item[i].name,
										itemColor[actor.item[i].quality]);
						break;
					case 10:
						guard = itemkind[actor.item[i].kind] + ":"
								+ Util.transStr(actor.item[i].name,
										itemColor[actor.item[i].quality]);
						break;
					}
					// Stops scanning slots once the item has matched one.
					break;
				}
			}
		}
		setUIContent(ui[10], "L13", minAttack + "\n" + minLife
				+ "\n" + minMana + "\n" + maxAttack + "\n" + maxLife + "\n"
				+ maxMana, -1);
	}

	/** 初始化商店或者仓库，初始化指定的界面 */
	public void initBuyOrSaleUI(UForm form, int type) {
		// Resets the selection index and blanks cells up to bgImg.length rounded down to a
		// multiple of ten, so 37 images clear 30 cells.
		form.propertyB[12] = 0;
		UGrid grid = (UGrid) form.getUIFromTitle("G0");
		if (grid != null) {
			for (int i = 0; i < grid.bgImg.length / 10 * 10; i++) {
				grid.setItem(i, "", "", null, null, 0);
			}
		}
	}

	public void initCardUI() {
		// Rebuilds the card list from every item of kind 14.
		UTextBox t = (UTextBox) ui[32].getUIFromTitle("E0");

		t.removeAllItem();
		for (int i = 0; i < items.length; i++) {
			Item item = items[i];
			if (item.kind != 14) {
				continue;
			}
			UButton button;
			int index = item.id - 139; // 名片从编号139开始，各储存在RMS_SAVE_CARD对应数组的一位中
			// Card id 139 maps to index 0. A stored 1 means collected: the button shows the name
			// and carries the id as its command. Otherwise it shows a placeholder with an empty
			// command.
			if (rmsData[RMS.RMS_SAVE_CARD][index] == 1) {
				button = new UButton(item.name, 0, 0, t.propertyI[2], 24);
				button.setCommand(item.id + "");
			} else {
				button = new UButton("\uff1f\uff1f\uff1f", 0, 0, t.propertyI[2], 24);
				button.setCommand("");
			}
			button.setBorder(false);
			button.setImageAlign(0);
			button.setContentHAlign(2);
			button.setBGImage(Tip.itemIcon[120]);
			button.setSelectedBGImage(Tip.itemIcon[121]);
			button.setContentColor(10027008);
			t.addItem(button);
		}
	}

	public void initEffect() {
		// Three sprite ids are looked up in conSystemDb under the keys text[151] to text[153]; the
		// effects list always starts empty.
		int index[] = new int[] {
				Util.str2int(Util.getValueFromProp(conSystemDb, text[151])),
				Util.str2int(Util.getValueFromProp(conSystemDb, text[152])),
				Util.str2int(Util.getValueFromProp(conSystemDb, text[153])) };
		effectSprites = new Sprite[index.length];
		for (int i = 0; i < effectSprites.length; i++) {
			effectSprites[i] = new Sprite();
			effectSprites[i].read(index[i], text[154], false, isLoadImage);
		}
		effects = new Vector();
	}

	/** 初始化地图事件 */
	public void initEvent(String idStrs[], int eventPoints[][]) {
		try {
			DataInputStream in = null;
			// With no ids, events stays as it was, which is null after gc.
			if (idStrs.length > 0) {
				events = new Event[idStrs.length];
				byte[][] bytes = Util.loadData(text[199], idStrs);
				ByteArrayInputStream is = null;
				for (int i = 0; i < bytes.length; i++) {
					is = new ByteArrayInputStream(bytes[i]);
					in = new DataInputStream(is);
					events[i] = new Event();
					events[i].read(in);
					// eventPoints[i] gives the grid cell of event i, and its area is one grid cell
					// in size.
					events[i].setArea(eventPoints[i][0], eventPoints[i][1],
							Map.gridWidth, Map.gridHeight);
					if (events[i].id == 88) {
						events[i].description = "\u6b22\u8fce\u6765\u5230\u897f\u6e38\u7684\u4e16\u754c\uff0c\u6e38\u620f\u4e2d\u89e6\u6478\u5c4f\u4e0a\u6ed1\u52a8\u63a7\u5236\u4eba\u7269\u884c\u8d70\uff0c\u70b9\u51fb\u5c4f\u5e55\u63a7\u5236\u4eba\u7269\u653b\u51fb\uff0c\u89e6\u6478\u5c4f\u5e55\u4e0a\u7684\u56fe\u6807\u8fdb\u884c\u64cd\u4f5c\u3002";
					}
					// Progress runs from 60 up to 80; five events report 60, 64, 68, 72 and 76.
					renderLoading(60 + i * 20 / bytes.length);
				}
				in.close();
				is.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 直接开始游戏 记录读档游戏记录过程
	 */
	public void initGame(boolean newGame) {
		this.gc();
		UManager.gc();
		initUI(0);
		enterNextStatus(0);
		worldStatus = 0;
		renderLoading(1);
		actorLocked = false;
		// 将SMS中获取的基准值，存储在游戏缓冲区。
		byte[] smsStr = { rmsData[RMS.RMS_SAVE_SMS][0],
				rmsData[RMS.RMS_SAVE_SMS][2] };

		if (newGame) {

			// A new game writes a one-byte actor record and resets missionIndex before loadRMS
			// reads the records back.
			rms.modifyRecord(RMS.RMS_SAVE_ACTOR + 1, new byte[1]);
			this.missionIndex = 0;
		}
		loadRMS();

		// 将SMS传递的基准值复盖重新赋值给游戏缓冲区中的基准值。
		rmsData[RMS.RMS_SAVE_SMS][0] = smsStr[0];
		rmsData[RMS.RMS_SAVE_SMS][2] = smsStr[1];

		UManager.gc(); // 释放内存空间

		update();
		actor = new NPC();
		actor.setProperty((byte) 34, 1);
		conSystemDb = readConSystemDB(text[140]);
		chatTexts = readConSystemDB(text[141]);
		// 聊天信息与其它相关信息
		byte[] result = Util.getFileByteArray(text[143]);
		// readDialogTexts advances dialogPointer, so the first block is read and dropped. The read
		// order must match the layout of the file.
		dialogPointer = 0;
		readDialogTexts(result);
		actName = readDialogTexts(result);
		propertyName = readDialogTexts(result);
		mapNames = readDialogTexts(result);
		hintTextsAlt = readDialogTexts(result);
		expression = readDialogTexts(result);
		itemkind = readDialogTexts(result);
		// 特定的初始化数据
		gameType = (byte) Util.str2int(Util.getValueFromProp(conSystemDb,
				text[144]));

		initItem();

		initAI();
		initNpcName();
		renderLoading(10);
		initTileImage();
		renderLoading(12);
		// 处理玩家数据，判断是新玩游戏还是读取RMS数据
		loadActor();
		// Actor byte 11 at zero or above is the saved map. Its id is the last three characters of
		// text[148] plus that index. Bytes 12 and 13 are grid cells, scaled to pixels.
		if (rmsData[RMS.RMS_SAVE_ACTOR][11] >= 0) {
			String mapIndex = text[148]
					+ rmsData[RMS.RMS_SAVE_ACTOR][11];
			mapIndex = mapIndex.substring(mapIndex.length() - 3);
			this.initWorld(text[145] + mapIndex + text[146]);
			actor.setProperty((byte) 25, rmsData[RMS.RMS_SAVE_ACTOR][12]
					* Map.gridWidth);
			actor.setProperty((byte) 26, rmsData[RMS.RMS_SAVE_ACTOR][13]
					* Map.gridHeight);
		} else {
			// Without a saved map, the start map comes from conSystemDb under the key text[147].
			String mapIndex = Util.getValueFromProp(conSystemDb,
					text[147]);
			this.initWorld(text[145] + mapIndex + text[146]);
		}
		System.gc();
		renderLoading(81);
		initUI(1);
		initUI(2);
		// Collects the UI indices 3 to ui.length-1, each stored at slot i-3.
		int[] indexs = new int[ui.length - 3];
		for (int i = 3; i < ui.length; i++) {
			indexs[i - 2 - 1] = i;
		}
		initUI(indexs);
		renderLoading(82);

		System.gc();
		// 加载任务数据
		initMission();

		// 加载天赋信息
		this.loadTalent();
		renderLoading(90);
		// Saved state is applied only when actor byte 0 is not -1.
		if (rmsData[RMS.RMS_SAVE_ACTOR][0] != -1) {
			parseRMSData();
		}
		renderLoading(91);
		tryToModifyWorld();
		// Properties 31 and 32 start as copies of 2 and 3 once the saved data is in place.
		actor.setProperty((byte) 31, actor.getProperty((byte) 2));
		actor.setProperty((byte) 32, actor.getProperty((byte) 3));
		if (!isSms) {
			missionChatMode = true;
		}
	}

	/** 初始化物品数组 */
	public void initItem() {
		try {
			DataInputStream in = new DataInputStream(Util
					.getResource(text[158]));
			short quantity = in.readShort();
			items = new Item[quantity];
			for (int i = 0; i < quantity; i++) {
				items[i] = new Item();
				items[i].read(in);
				if (i % 20 == 0) {
					// Reports every 20 items, from 1 up to 10; with 200 items, i=100 reports
					// 1+900/200=5.
					renderLoading(1 + i * 9 / quantity);
				}
			}
			in.close();
		} catch (Exception ex) {
		}
	}

	public void initItemDataUI(NPC n) {
		n.updateEquiData();
		UForm form = (UForm) ui[7];
		UGrid grid = (UGrid) form.getUIFromTitle("G0");
		byte oldIndex = grid.propertyB[12];
		grid.removeAllItem();
		// The grid gets maxBag/10 rows of 10 cells.
		grid.setContent(this.maxBag / 10 + ",10,0");
		if (n.item != null) {
			int index = 0;
			for (int i = 0; i < n.item.length; i++) {
				int equipColor;
				boolean equipped = false;
				for (int j = 0; j < actor.equipSlots.length && actor.item != null; j++) {
					// An item counts as equipped when its id is in the actor's equip slots,
					// whichever NPC is shown.
					if (actor.equipSlots[j] == n.item[i].id) {
						// 如果是装备物品，则不同
						equipped = true;
						break;
					}
				}
				// 背包物品都是已经实例化的
				grid.addItem(n.item[i].id + "", "", null, null,
						equipped ? 65280 : -1);
				if (n.item[i].iconId >= 0) {
					equipColor = equipped ? 65280 : 4876141;
					grid.setItem(index, n.item[i].id + "", "",
							Tip.itemIcon[n.item[i].iconId],
							Tip.itemIcon[n.item[i].iconId], equipColor);
				} else {
					System.out.println("item icon index too large.");
				}

				index++;
			}
			// Restores the previous selection, clamped to the last valid index in propertyB[11].
			grid.propertyB[12] = (byte) (oldIndex < grid.propertyB[11] ? oldIndex
					: grid.propertyB[11] - 1);
			updateItemInfoUI(actor);
		} else {
			setUIContent(form, "L12", "", -1);
		}
	}

	public void initMission() {
		try {
			DataInputStream in = new DataInputStream(Util
					.getResource(text[155]));
			short num = in.readShort();
			missions = new Mission[num];
			for (int i = 0; i < num; i++) {
				missions[i] = new Mission();
				missions[i].read(in);
				if (i % 5 == 0)
					renderLoading(82 + i * 8 / num);
			}
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void initMissionUI() {
		UTextBox b = (UTextBox) ui[5].getUIFromTitle("H0");
		b.removeAllItem();
		for (int i = 0; missionIds != null && i < missionIds.length; i++) {
			Mission m = missions[missionIds[i]];
			setUIContent(ui[5], "L7", m.title, -1);
			setUIContent(ui[5], "H0",
					m.description, -1);
			for (int j = 0; j < npcs.size(); j++) {
				// 获取NPC数据
				NPC n = (NPC) npcs.elementAt(j);
				// The NPC whose tag equals m.category supplies the head image and name, and the
				// NPC matching m.slot supplies the target name.
				if (n.getProperty((byte) 0) == m.category) {
					headNpcName = n.name;
					UBaseUI base = ui[5]
							.getUIFromTitle("L9"); // 显示任务NPC人物头像
					// Resizes L9 to the head image while keeping its right and bottom edges: x
					// 100, width 40 and a 30-wide image give x 110, width 30.
					base.propertyI[0] = base.propertyI[0]
							+ base.propertyI[2]
							- (n.getHeadImage() == null ? 0 : n.getHeadImage()
									.getWidth());
					base.propertyI[2] = n.getHeadImage() == null ? 0 : n
							.getHeadImage().getWidth();
					base.propertyI[1] = base.propertyI[1]
							+ base.propertyI[3]
							- (n.getHeadImage() == null ? 0 : n.getHeadImage()
									.getHeight());
					base.propertyI[3] = n.getHeadImage() == null ? 0 : n
							.getHeadImage().getHeight();
					setUIBGImage(ui[5],
							"L9", n.getHeadImage());

				} else if (n.getProperty((byte) 0) == m.slot) {
					targetNpcName = n.name;
				}
			}
		}
	}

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

  /**
   * Parses one NPC per record named in npcDataName; npcPositions[i] supplies that record's x and y
   * (properties 25 and 26), and its level (property 23) is drawn at random from the map's NPC
   * level range. Records whose property 30 is 4 are added only when a type-6 mission is active and
   * one of their items carries the mission's target id, once per such item; all other records are
   * always added.
   */
  public void initNpc(String[] npcDataName, int[][] npcPositions) {
    try {
      npcs = new Vector();
      NPC npc = null;
      if (npcDataName.length > 0) {
        short targetId = -1;
        if ((mission != null) && (mission.type == 6))
        {
          targetId = mission.targetId;
        }
        // Records come back in the order of npcDataName, so npcPositions must have at least as many
        // rows.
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
          npc.setProperty((byte)25, npcPositions[i][0]);
          npc.setProperty((byte)26, npcPositions[i][1]);
          npc.initItem(items);
          npc.loadSprite(false, this.isLoadImage);
          npc.ai.setOwner(npc);
          npc.setProperty((byte)23, Util.rand(map.npcLevelMin, map.npcLevelMax));
          npc.updateEquiData();
          // Property 31 starts from the value of property 2 after equipment has been applied.
          npc.setProperty((byte)31, npc.getProperty((byte)2));

          if (npc.getProperty((byte)30) == 4) {
            if (targetId >= 0)
              for (int j = 0; j < npc.item.length; j++)
                if (npc.item[j].id == targetId)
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
    DataInputStream dis = null;
    try {
      dis = new DataInputStream(Util.getResource(text[160]));
      short len = dis.readShort();
      npcNames = new String[len];
      for (int i = 0; i < len; i++) {
        NPC npc = new NPC();
        npc.read(dis);
        npcNames[i] = npc.name;
      }
      dis.close();
    } catch (Exception e) {
      e.printStackTrace();
      try { if (dis != null) dis.close(); } catch (Exception e1) {}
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
    setMapStartPosition(sx, sy);
  }

  /**
   * Quantity dialog in ui[12]: codes 1/512 and 2/32768 step by one, 4/2048 and 8/8192 by ten,
   * 16/32/4096 confirm a buy (tradeMode 0) or sale (tradeMode 1), 64 cancels. After any key the
   * value is clamped, so 3 minus 10 gives -7 and then 1; a maxTradeCount of 0 leaves it at 0.
   */
  public void inputUIKeyUpdate() {
    if (Key.isKeyPressed || Key.isKeyRepeated) {
      UTextField numberField = (UTextField)ui[12].getUIFromTitle("T0");
      if (numberField != null) {
        switch (Key.keyCode) {
        case 1:
        case 512:
          this.tradeCount--;
          break;
        case 2:
        case 32768:
          this.tradeCount++;
          break;
        case 4:
        case 2048:
          this.tradeCount -= 10;
          break;
        case 8:
        case 8192:
          this.tradeCount += 10;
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
            item.setNumber(this.tradeCount);
            // Unit cost is truncated before multiplying by count: price 55 at rate 90 gives 4950 /
            // 100 = 49, so 3 cost 147.
            actor.setProperty((byte)33, actor.getProperty((byte)33) - item.price * this.priceRate / 100 * this.tradeCount);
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
            int income = actor.getItem()[selected].price / 10 * this.tradeCount;
            actor.setProperty((byte)33, actor.getProperty((byte)33) + income);
            short itemId = actor.getItem()[selected].id;
            // Collection missions (types 1 and 6) targeting this item are told the count left
            // after the sale, before the removal.
            if ((mission != null) && ((mission.type == 1) || (mission.type == 6)) && (itemId == mission.targetId)) {
              mission.update(mission.type, actor.getItem()[selected].number - this.tradeCount, "");
            }
            actor.removeItem(itemId, this.tradeCount);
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
            showMessage(new StringBuilder().append(text[54]).append(itemName).append(this.tradeCount).append(text[55])
              .append("\n").append(text[111]).append(income).toString());
            updateSaleUI(actor);
          }
          // Both trades persist at once; -1 is then clamped to 1 by the check below, resetting the
          // dialog.
          saveRMS();
          this.tradeCount = -1;
          break;
        case 64:
          returnPreviousStatus();
          break;
        default:
          break;
        }
        if (this.tradeCount <= 0) {
          this.tradeCount = 1;
        }
        if (this.tradeCount > this.maxTradeCount) {
          this.tradeCount = this.maxTradeCount;
        }
        numberField.setContent("" + this.tradeCount);
      }
      // Clearing the press flag makes a single press act only once; held keys still arrive through
      // isKeyRepeated.
      Key.isKeyPressed = false;
    }
  }

  /**
   * Slots whose item type is 14 don't count as used. The bag is full only when used slots reach
   * maxBag and no stack of the same id still has room; with maxBag 10, 10 used slots and a
   * matching stack at 3 of subType 5, the item still fits.
   */
  public boolean isBagFull(NPC npc, Item item) {
    boolean full = false;
    if (npc.getItem() != null) {
      int stackable = -1;
      int usedSlots = 0;
      for (int i = 0; i < npc.item.length; i++) {
        if (npc.item[i].type != 14) {
          usedSlots++;
          if ((npc.item[i].id == item.id) && (npc.item[i].number < item.subType)) {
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
      this.talkingNpc.description = chatTexts[chatIndex2][1];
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
            // The equipped weapon is equipSlots[5]. Left steps to items[id - 1] only while the shown
            // level exceeds the equipped level + 1, so with level 3 equipped the view stops at
            // level 4. Successive levels are expected at adjacent indices in items.
            Item weapon = actor.getItem(actor.getItem(), actor.equipSlots[5]);
            if (this.selectedItem != null && this.selectedItem.getLevel() > weapon.getLevel() + 1) {
              this.selectedItem = items[this.selectedItem.id - 1];
              updateWeaponsLevelUpUI(weapon, this.selectedItem);
            }
            break;
          }
        case 8:
        case 8192:
          {
            Item weapon = actor.getItem(actor.getItem(), actor.equipSlots[5]);
            // Right steps up to level 10 at most; past that, text[56] is shown instead.
            if (this.selectedItem != null && this.selectedItem.getLevel() < 10) {
              this.selectedItem = items[this.selectedItem.id + 1];
              updateWeaponsLevelUpUI(weapon, this.selectedItem);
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
    actor.setProperty((byte)34, (short)Util.str2int(Util.getValueFromProp(this.conSystemDb, text[149])));
    actorSpeed = actor.getProperty((byte)9);
  }

  /**
   * Header gives grid width and height, stored in Talent.w and Talent.h; each cell then has a
   * marker byte, where -1 leaves the cell null and anything else is followed by that talent's
   * data.
   */
  public void loadTalent() {
    DataInputStream dis = null;
    try {
      byte width = 0; byte height = 0;
      byte marker = 0;
      dis = new DataInputStream(Util.getResource(text[200]));
      width = dis.readByte();
      height = dis.readByte();
      Talent.w = width;
      Talent.h = height;
      this.talents = ((Talent[][])Array.newInstance(Talent.class, new int[] { width, height }));
      for (int i = 0; i < width; i++) {
        for (int j = 0; j < height; j++) {
          marker = dis.readByte();
          if (marker != -1) {
            this.talents[i][j] = new Talent();
            this.talents[i][j].load(dis);
          }
        }
      }
      dis.close();
    } catch (Exception e) {
      e.printStackTrace();
      try { if (dis != null) dis.close(); } catch (Exception e1) {}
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

    /*
     * Keeps the game's shared state in static fields and, as a Canvas, draws the current scene and the
     * stack of open UI panels on top of it. read() parses a binary map file into the static map, tile
     * images, sprites, NPC and event lists, then calls initActor, initNpc and initEvent in that order;
     * during loading it calls renderLoading, which repaints synchronously so paint's status 0 branch
     * shows progress. parseRMSData copies the saved byte records into the actor, items and talents.
     * moveYWithMap moves an NPC vertically against map tiles, and npcDead builds a drop box, grants
     * experience and hides the victim.
     */

    /**
     * Treats the resource as alternating key and value entries and returns only the values, whole.
     * An odd entry count makes st[i + 1] throw; the exception is printed and null is returned.
     */
    public String[] readConSystemDB(String path, int index) {
        try {
            String[] st = Util.readConToStringArray(path);
            String[] values = new String[st.length / 2];
            for (int i = 0; i < st.length; i += 2) {
                String key = st[i];
                String value = st[i + 1];
                String[] fields = new String[10];
                fields[0] = key;
                fields[1] = value.substring(0, value.length());
                values[i / 2] = fields[1];
            }

            return values;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads key/value entry pairs and splits each value on commas into one row per pair: key "a"
     * with value "3,,7" gives {"a", "3", "", "7"}. fields holds ten slots, so a value with more
     * than nine fields throws and the method returns null, as does an odd entry count.
     */
    public String[][] readConSystemDB(String path) {
        try {
            String st[] = Util.readConToStringArray(path);
            String rows[][] = new String[st.length / 2][2];
            for (int i = 0; i < st.length; i += 2) {
                String key = st[i];
                String value = st[i + 1];
                int fieldCount = 0;
                String[] fields = new String[10];
                fields[fieldCount++] = key;
                // j marks the last comma seen; starting at -1 makes ++j point at index 0 for the
                // first field and just past the comma afterwards.
                int j = -1;
                for (int k = 0; k < value.length(); k++) {
                    if (value.charAt(k) == ',') {
                        fields[fieldCount++] = value.substring(++j, k);
                        j = k;
                    }
                }
                fields[fieldCount++] = value.substring(++j, value.length());
                // Replaces the two-slot row allocated above with one sized to the actual field
                // count.
                rows[i / 2] = new String[fieldCount];
                System.arraycopy(fields, 0, rows[i / 2], 0, fieldCount);
            }

            return rows;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same comma splitting as the one-argument readConSystemDB, but the source is read with
     * Util.readTxtToStringArray.
     */
    public String[][] readSystemDB(String path) {
        try {
            String st[] = Util.readTxtToStringArray(path);
            String rows[][] = new String[st.length / 2][2];
            for (int i = 0; i < st.length; i += 2) {
                String key = st[i];
                String value = st[i + 1];
                int fieldCount = 0;
                String[] fields = new String[10];
                fields[fieldCount++] = key;
                int j = -1;
                for (int k = 0; k < value.length(); k++) {
                    if (value.charAt(k) == ',') {
                        fields[fieldCount++] = value.substring(++j, k);
                        j = k;
                    }
                }
                fields[fieldCount++] = value.substring(++j, value.length());
                rows[i / 2] = new String[fieldCount];
                System.arraycopy(fields, 0, rows[i / 2], 0, fieldCount);
            }

            return rows;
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
    public boolean moveYWithMap(Map map, NPC me) {
        boolean canMove;

        short rect[] = me.getCollide();
        int dy = -(Util.sin256(me.getProperty((byte) 10)) * me.getProperty((byte) 9) >> 8);
        int localCollideX = me.getProperty((byte) 25) + rect[0];
        int localCollideY = me.getProperty((byte) 26) + rect[1];
        short collideWidth = rect[2];
        short collideHeight = rect[3];
        int newY = me.getProperty((byte) 26);
        // Moving down: probe the strip dy tall below the box; on a hit, snap so the box bottom
        // sits on the grid line. Example: gridHeight 16, rect[1] 0, height 8, y 36, dy 10: bottom
        // 44, (44+10)/16*16 = 48, newY = 48-8 = 40.
        if (dy > 0) {
            if (me.getCollideWithMap(map, localCollideX, localCollideY + collideHeight, collideWidth, dy))//碰撞
            {
                newY = Map.gridHeight * ((localCollideY + collideHeight + dy) / Map.gridHeight) - (rect[1] + collideHeight);
                canMove = false;
            } else//没碰撞
            {
                newY = me.getProperty((byte) 26) + dy;
                canMove = true;
            }
        } else if (dy < 0) {
            if (me.getCollideWithMap(map, localCollideX, localCollideY + dy, collideWidth, -dy))//碰撞
            {
                newY = Map.gridHeight * ((localCollideY + dy) / Map.gridHeight + 1) - rect[1];
                canMove = false;
            } else {
                newY = me.getProperty((byte) 26) + dy;
                canMove = true;
            }
        } else {
            canMove = true;
        }

        // The final position is clamped to 0..mapHeight whether or not a tile was hit.
        if (newY < 0) {
            newY = 0;
        }
        me.setProperty((byte) 26, newY > map.mapHeight ? map.mapHeight : newY);
        return canMove;
    }

    /**
     * When property 19 of the victim is 1, a copy with the
     * first effect sprite and no items becomes a drop box; one roll, odd, is shared by every
     * item's isLost check.
     */
    public void npcDead(NPC killer, NPC victim) {
        int nLevDiff = 0;
        if (victim.getProperty((byte) 19) == 1) {
            int odd = Util.rand(0, 1000);
            NPC box = victim.copy();
            box.name = text[74];
            box.item = null;
            box.setSprite(effectSprites[0].copy());
            box.setProperty((byte) 1, 24);
            box.setProperty((byte) 30, 4);
            box.setProperty((byte) 19, 0);
            box.setProperty((byte) 9, 0);
            box.setProperty((byte) 12, 0);
            box.stop();
            if (victim.item != null) {
                for (int i = 0; i < victim.item.length; i++) {
                    // Type 11 items drop only for an incomplete type 1 mission whose target id
                    // matches the item.
                    if (victim.item[i].type == 11) {
                        if (mission != null && mission.type == 1 && mission.targetId == victim.item[i].id && !mission.isComplete() && victim.item[i].isLost(odd, dropRate)) {
                            box.addItem(victim.item[i], 2);
                        }
                    } else if (victim.item[i].type == 14) {
                        // Type 14 items map to a byte in the card save record at id - 139, and
                        // drop only while that byte is 0.
                        int cardSlot = victim.item[i].id - 139;
                        if (rmsData[RMS.RMS_SAVE_CARD][cardSlot] == 0 && victim.item[i].isLost(odd, dropRate)) {
                            box.addItem(victim.item[i], 2);
                        }
                    } else if (victim.item[i].getLevel() >= map.npcLevelMin - 2 && victim.item[i].getLevel() <= map.npcLevelMax + 2 && victim.item[i].isLost(odd, dropRate)) {
                        box.addItem(victim.item[i], 2);
                    }
                }
            }
            // The box is added to the scene only if at least one item was added to it.
            if (box.item != null) {
                npcs.addElement(box);
            }
        }

        hideNPC(victim);
        nLevDiff = killer.getProperty((byte) 23) - victim.getProperty((byte) 23);
        int nExp = Formula.getMonsterExp(victim.getProperty((byte) 16), victim.getProperty((byte) 23), victim.getProperty((byte) 30));
        nExp = Formula.killMonsterGetExp(nExp, nLevDiff);
        // Experience is multiplied by byte 1 of the SMS save record, so a stored 0 grants nothing.
        nExp *= rmsData[RMS.RMS_SAVE_SMS][1];
        tip.addTip(text[120] + nExp + text[209]);
        addExp(killer, nExp);
    }

    /**
     * Compares property 0 of the NPC with mission.slot; a null mission always gives false. The
     * parameter hides the static mission field.
     */
    public boolean npcIsMissionReceiver(Mission mission, NPC npc) {
        return mission != null && npc.getProperty((byte) 0) == mission.slot;
    }

    public boolean npcIsMissionSender(Mission mission, NPC npc) {
        // Same check against mission.category.
        return mission != null && npc.getProperty((byte) 0) == mission.category;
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
                canvas.setClip(this.cursorX, this.cursorY, camera.viewWidth, camera.viewHeight);
                // the menu (status 9) shrinks the map buffer to 2x2; it is rebuilt on return
                World.map.resetBufImageSize();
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
            int i = 0;
            is = new DataInputStream(Util.getResource(strMapFileName));
            World.map = new Map();
            World.map.mapFile = strMapFileName;
            // Cleared so the NPC list is rebuilt for the new map by initNpc.
            this.npcs = null;

            is.readByte();
            is.readByte();
            World.map.name = is.readUTF();
            World.map.layerCount = is.readByte();
            World.map.layerTypes = new byte[World.map.layerCount];
            Map.rows = is.readShort();
            Map.columns = is.readShort();
            Map.gridWidth = is.readByte();
            Map.gridHeight = is.readByte();
            World.map.tiles = new short[World.map.layerCount][Map.rows][Map.columns];
            // Map pixel size; moveYWithMap clamps positions to mapHeight.
            World.map.mapWidth = Map.columns * Map.gridWidth;
            World.map.mapHeight = Map.rows * Map.gridHeight;

            World.map.isStartAnimation = is.readBoolean();
            World.map.isMainCity = is.readBoolean();
            renderLoading(13);

            //read tile data 
            is.readShort();
            tilefileCount = is.readShort();
            World.map.layerNames = new String[tilefileCount];
            for (i = 0; i < tilefileCount; i++) {
                World.map.layerNames[i] = is.readUTF();
            }

            byte[][] imgByte = Util.loadData(text[177], World.map.layerNames);

            // Only image files not already in tileImage1 are decoded; a 128x64 image with a 16
            // grid adds 8*4 = 32 tiles. Raw bytes are nulled once used. Progress runs from 13 to
            // 25.
            for (i = 0; i < tilefileCount; i++) {
                if (tileImage1.searchFile(World.map.layerNames[i]) < 0) {
                    Image tmpImg = Image.createImage(imgByte[i], 0, imgByte[i].length);
                    imgByte[i] = null;
                    tileImage1.addFilePath(World.map.layerNames[i], (tmpImg.getWidth() / Map.gridWidth) * (tmpImg.getHeight() / Map.gridHeight));
                    tileImage1.addMultImage(tmpImg, Map.gridWidth, Map.gridHeight);
                } else {
                    imgByte[i] = null;
                }
                renderLoading((i * 12) / tilefileCount + 13);
            }

            this.renderLoading(25);

            // Each layer is a skipped short, a flag byte, then rows*columns shorts in row order.
            for (i = 0; i < World.map.layerCount; i++) {
                is.readShort();
                World.map.layerTypes[i] = is.readByte();
                for (int j = 0; j < Map.rows; j++) {
                    for (int k = 0; k < Map.columns; k++) {
                        World.map.tiles[i][j][k] = is.readShort();
                    }
                }
                renderLoading((i * 5) / World.map.layerCount + 25);
            }

            this.renderLoading(30);

            // Read NPC information.
            short nNpcCnt = is.readShort();
            String npcName[] = new String[nNpcCnt];
            int npcPositionIndex[][] = new int[nNpcCnt][2];
            for (i = 0; i < nNpcCnt; i++) {
                npcName[i] = Util.transFileName(is.readShort()) + ".npc";
                // NPC positions are stored in cells and converted to the cell centre: cell 3 with
                // gridWidth 16 gives 56.
                npcPositionIndex[i][0] = (is.readShort()) * Map.gridWidth + (Map.gridWidth / 2);
                npcPositionIndex[i][1] = (is.readShort()) * Map.gridHeight + (Map.gridHeight / 2);
                this.renderLoading((i * 5) / nNpcCnt + 30);
            }

            this.renderLoading(35);

            // Read sprite information.
            short sumSpriteCount = is.readShort();
            this.sprites = new Sprite[sumSpriteCount];
            for (i = 0; i < sumSpriteCount; i++) {
                short spriteID = is.readShort();
                int sprite2ID = -1;
                // A sprite id seen earlier in this map is copied instead of read again from file.
                for (int j = 0; j < i; j++) {
                    if (this.sprites[j].id == spriteID) {
                        sprite2ID = j;
                        break;
                    }
                }
                if (sprite2ID != -1) {
                    this.sprites[i] = this.sprites[sprite2ID].copy();
                } else {
                    this.sprites[i] = new Sprite();
                    this.sprites[i].read(spriteID, World.text[154], false, isLoadImage);
                    this.sprites[i].id = spriteID;
                }
                // Sprite cells map to one grid step right and one and a half steps down: column 2,
                // row 3 with a 16 grid gives x 48, y 72.
                this.sprites[i].offsetX = is.readShort() * Map.gridWidth + Map.gridWidth;
                this.sprites[i].offsetY = is.readShort() * Map.gridHeight + Map.gridHeight + Map.gridHeight / 2;
                this.renderLoading((i * 4) / (sumSpriteCount) + 36);
            }

            this.renderLoading(40);

            // Read event file information.
            short nEventCnt = is.readShort();
            String eventName[] = new String[nEventCnt];
            int eventPositionIndex[][] = new int[nEventCnt][2];

            for (i = 0; i < nEventCnt; i++) {
                eventName[i] = Util.transFileName(is.readShort()) + ".eve";
                // Event positions are the top-left pixel of their cell.
                eventPositionIndex[i][0] = is.readShort() * Map.gridWidth;
                eventPositionIndex[i][1] = is.readShort() * Map.gridHeight;
                // i/nEventCnt is below 1 here, so progress stays at 40 until the 40 already
                // shown.
                this.renderLoading((i * 1) / nEventCnt + 40);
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
     * Vector.removeElement removes only the first element equal to npc.
     */
    public void removeNPC(NPC npc) {
        this.npcs.removeElement(npc);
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
            canvas.drawRect(this.events[i].areaLeft - this.camera.getCameraPosition()[0] + x, this.events[i].areaTop - this.camera.getCameraPosition()[1] + y, this.events[i].areaRight, this.events[i].areaBottom);
            canvas.drawString("E" + this.events[i].id, this.events[i].areaLeft - this.camera.getCameraPosition()[0] + x, this.events[i].areaTop - this.camera.getCameraPosition()[1] + y, 0);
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

    /*
     * World is the game canvas. A background thread started by start() runs a paced loop that updates
     * the game, repaints and sleeps until stop() sets its flag. Most shared state is static (items,
     * rms, rmsData, text, ui, map, actor, tip), so other classes and these methods read and change the
     * same objects. Save helpers edit the in-memory rmsData sections and then push them to the record
     * store through rms.modifyRecord. SMS rewards are granted from sendUpdate once enough sends
     * succeed, and tryToAttackWithEnemy resolves a single hit between two NPCs.
     */

	/**
	 * Draws the counts of the items in equip slots 6 and 7 at the "L13" element of ui[3], the
	 * second shifted right by propertyI[2]; a slot of -1 or an item lookup of null draws nothing.
	 */
	public void renderMainUI(Graphics g) {
		UBaseUI baseUI = ui[3].getUIFromTitle("L13");
		if (actor.equipSlots[6] != -1 && actor.getItem(actor.getItem(), actor.equipSlots[6]) != null) {
			tip.drawNumber(g, "" + actor.getItem(actor.getItem(), actor.equipSlots[6]).number, baseUI.propertyI[0], baseUI.propertyI[1], 0);
		}
		if (actor.equipSlots[7] != -1 && actor.getItem(actor.getItem(), actor.equipSlots[7]) != null) {
			tip.drawNumber(g, "" + actor.getItem(actor.getItem(), actor.equipSlots[7]).number, baseUI.propertyI[0] + baseUI.propertyI[2], baseUI.propertyI[1], 0);
		}
	}

	public void renderPause(Graphics g) {
		clearScreen(g);
		g.setColor(0x0000ff);
		g.drawString(text[75], getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawString(text[210], getWidth() - 2, getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);

	}

	public void renderRemotePause(Graphics g) {
		clearScreen(g);
		g.setColor(0xff0000);
		g.drawString("请在横屏模式运行游戏", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
	}

	/**
	 * Each sprite is drawn shifted by the negated camera position, half a grid cell, and the
	 * caller's dx, dy.
	 */
	public void renderSprite(Graphics g, int dx, int dy) {
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].render(g, -camera.getCameraPosition()[0] - Map.gridWidth / 2 + dx, -camera.getCameraPosition()[1] - Map.gridHeight / 2
					+ dy, 0, 0, false);
		}
	}

	/**
	 * Outlines one grid cell per sprite and labels it "S" plus its index, with the same camera
	 * shift as renderSprite but a full cell height upward.
	 */
	public void renderSpriteFlag(Graphics g, int dx, int dy) {
		g.setColor(0xff00ff);
		for (int i = 0; i < sprites.length; i++) {
			g.drawRect(sprites[i].offsetX - camera.getCameraPosition()[0] - Map.gridWidth / 2 + dx, sprites[i].offsetY - camera.getCameraPosition()[1]
					- Map.gridHeight + dy, Map.gridWidth, Map.gridHeight);
			g.drawString("S" + i, sprites[i].offsetX - camera.getCameraPosition()[0] - Map.gridWidth / 2 + dx, sprites[i].offsetY - camera.getCameraPosition()[1]
					- Map.gridHeight + dy, 0);
		}
	}

	/**
	 * Talent n sits at row n / columns and column n % columns and is labelled through UI element
	 * "B" + (n - 1); with 4 columns, n = 5 reads talents[1][1] into "B4". The unused-point count
	 * is then centred in "L20".
	 */
	public void renderTalentUI(Graphics g) {
		for (int n = 1; n < (Talent.h * Talent.w); n++) {
			if (talents[n / Talent.h][n % Talent.h] != null) {
				UBaseUI talentUI = ui[31].getUIFromTitle("B" + (n - 1));
				tip.drawNumber(g, talents[n / Talent.h][n % Talent.h].level + "/" + talents[n / Talent.h][n % Talent.h].maxLevel, talentUI.propertyI[0]
						+ talentUI.propertyI[2], talentUI.propertyI[1] + talentUI.propertyI[3], 0);
			}
		}
		UBaseUI talentUI = ui[31].getUIFromTitle("L20");
		tip.drawNumber(g, "" + Talent.noUseTalentNum, talentUI.propertyI[0] + talentUI.propertyI[2] / 2, talentUI.propertyI[1] + talentUI.propertyI[3]
				/ 2, 0);

	}

	/**
	 * Zeroes each talent and calls addProperty so its effect is reapplied at level 0; both point
	 * counters are then reset from actor property 23, making every point unused again.
	 */
	public void resetTalent() {
		for (int n = 1; n < Talent.h * Talent.w; n++) {
			if (talents[n / Talent.h][n % Talent.h] != null) {
				talents[n / Talent.h][n % Talent.h].level = 0;
				talents[n / Talent.h][n % Talent.h].addProperty();
			}
		}
		Talent.allTalentNum = (byte) actor.getProperty((byte) 23);
		Talent.noUseTalentNum = (byte) actor.getProperty((byte) 23);

		// Byte property 29 goes back to a fixed starting pattern, the same array
		// tryToAttackWithEnemy reads as hero skill levels.
		actor.setByteProperty((byte) 29, new byte[] { 1, 1, 1, 0, 0, 0, 0 });
	}

	public String returnPreviousMap() {
		String str = "003&10,17";
		return str;
	}

	public void returnPreviousStatus() {
		// Clamping keeps statusIndex at 0 when there is no earlier status to return to.
		if (--statusIndex < 0) {
			statusIndex = 0;
		}
	}

	@Override
	public void run() {
		try {
			while (!stopped) {
				// Catching inside the loop keeps one failing frame from ending the thread; a frame
				// that throws skips its sleep and the loop goes on.
				try {
					lastFrameTime = System.currentTimeMillis();

					// 更新游戏状态
					if (!painting) {
						if (worldStatus != 33) {
							update();
						} else {
							keyUpdate();
						}
						repaint();
						// serviceRepaints blocks until the paint is done, so frameElapsed covers
						// both update and painting.
						serviceRepaints();
					}

					frameElapsed = System.currentTimeMillis() - lastFrameTime;

					// 计算剩余帧时间，最少休眠10ms
					long deepInterval = frameInterval - frameElapsed;
					if (deepInterval < 10) {
						deepInterval = 10;
					}

					Thread.sleep(deepInterval);
				} catch (Throwable t) {
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void saveItemInRMS(Item[] item) {
		saveRMS(RMS.RMS_SAVE_ITEM, 0, itemIntoByteArray(item));
	}

	public void saveMapInRMSArray(String str) {
		// Parses the three characters right after the last '/' as an int, so "a/003x" stores 3;
		// the string needs at least three characters after that slash or substring throws.
		String temp = str.substring(str.lastIndexOf('/') + 1, str.lastIndexOf('/') + 1 + 3);
		modifyRMSData(RMS.RMS_SAVE_ACTOR, 11, (byte) Util.str2int(temp));
		// Actor properties 25 and 26 are divided by the grid size, so bytes 12 and 13 hold cell
		// coordinates rather than pixels.
		modifyRMSData(RMS.RMS_SAVE_ACTOR, 12, (byte) (actor.getProperty((byte) 25) / Map.gridWidth));
		modifyRMSData(RMS.RMS_SAVE_ACTOR, 13, (byte) (actor.getProperty((byte) 26) / Map.gridHeight));
	}

	/**
	 * Fills the actor section (byte 0 from property 23, ints at offsets 1, 5 and 25, equip bytes
	 * from 29) and the SMS, skill, item and talent sections, then writes all of rmsData at once.
	 * Any exception is printed and the success tip is not shown.
	 */
	public void saveRMS() {
		try {
			// 等级
			modifyRMSData(RMS.RMS_SAVE_ACTOR, 0, (byte) actor.getProperty((byte) 23));
			// 金钱
			Util.intToByteArray(actor.getProperty((byte) 33), rmsData[RMS.RMS_SAVE_ACTOR], 1);
			Util.intToByteArray(actor.getProperty((byte) 16), rmsData[RMS.RMS_SAVE_ACTOR], 5);
			// 装备
			for (int i = 0; i < actor.equipSlots.length; i++) {
				// Slot values are stored minus 100 to fit a byte: slot 105 becomes 5, an empty
				// slot of -1 becomes -101.
				modifyRMSData(RMS.RMS_SAVE_ACTOR, 29 + i, (byte) (actor.equipSlots[i] - 100));
			}
			Item item = actor.getItem(actor.getItem(), actor.equipSlots[5]);
			modifyRMSData(RMS.RMS_SAVE_ACTOR, 9, (byte) (item != null ? item.getLevel() : 1));

			// 任务索引
			modifyRMSData(RMS.RMS_SAVE_ACTOR, 10, (byte) missionIndex);
			// 声音设置
			modifyRMSData(RMS.RMS_SAVE_ACTOR, 14, (byte) player.getLevel(0));
			modifyRMSData(RMS.RMS_SAVE_ACTOR, 15, soundEnabled ? (byte) 1 : (byte) 0);
			modifyRMSData(RMS.RMS_SAVE_ACTOR, 16, (byte) player.getLevel(1));

			Util.intToByteArray(gold, rmsData[RMS.RMS_SAVE_ACTOR], 25);
			modifyRMSData(RMS.RMS_SAVE_SMS, 0, missionChatMode ? (byte) 1 : (byte) 0);
			modifyRMSData(RMS.RMS_SAVE_SMS, 2, smsCounter);

			// Skill and item sections are replaced by new arrays rather than edited in place.
			rmsData[RMS.RMS_SAVE_SKILL] = actor.getByteProperties((byte) 29);
			rmsData[RMS.RMS_SAVE_ITEM] = itemIntoByteArray(actor.getItem());
			if (talents != null) {
				talentToByteArray(talents);
			}
			rms.modifyRecord(rmsData);
			tip.addTip(text[106]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveSound() {
		modifyRMSData(RMS.RMS_SAVE_ACTOR, 14, (byte) player.getLevel(0));
		modifyRMSData(RMS.RMS_SAVE_ACTOR, 15, soundEnabled ? (byte) 1 : (byte) 0);
		modifyRMSData(RMS.RMS_SAVE_ACTOR, 16, (byte) player.getLevel(1));
		// Writes only the actor section. Its record id is curSave * RMS_SAVENUM + RMS_SAVE_ACTOR +
		// 1, the + 1 because record store ids start at 1.
		rms.modifyRecord(RMS.curSave * RMS.RMS_SAVENUM + RMS.RMS_SAVE_ACTOR + 1, rmsData[RMS.RMS_SAVE_ACTOR]);
	}

	/**
	 * Sends one SMS of a purchase; the SMS service's answer (the sent intent's result code) goes
	 * to sendUpdate, and below smsThreshold the next message of the purchase follows.
	 */
	public synchronized void send(final String p, final String m) {
		String action = gameApp.getPackageName() + ".SMS_SENT";
		gameApp.registerReceiver(new android.content.BroadcastReceiver() {
			public void onReceive(android.content.Context c, android.content.Intent i) {
				c.unregisterReceiver(this);
				boolean sent = getResultCode() == android.app.Activity.RESULT_OK;
				sendUpdate(sent);
				if (sent && smsCounter > 0 && smsCounter < smsThreshold) {
					send(p, m);
				}
			}
		}, new android.content.IntentFilter(action), android.content.Context.RECEIVER_NOT_EXPORTED);
		android.telephony.SmsManager.getDefault().sendTextMessage(p, null, m, android.app.PendingIntent.getBroadcast(gameApp, 0,
				new android.content.Intent(action).setPackage(gameApp.getPackageName()), android.app.PendingIntent.FLAG_IMMUTABLE), null);
	}

	/**
	 * Each successful send raises smsCounter. Below smsThreshold only the progress is saved; at
	 * the threshold the status is popped, the counter reset and the reward for smsType granted.
	 * With a threshold of 2, the first success saves a count of 1 and the second grants the
	 * reward.
	 */
	public void sendUpdate(boolean isSendSucess) {
		if (isSendSucess) {
			smsCounter++;
			updateSMSTipUI();
			if (smsCounter >= smsThreshold) {
				returnPreviousStatus();
				switch (smsType) {
				case -3:
					smsCounter = 0;
					showMessage("发送成功！");
					break;
				case 0:
					smsCounter = 0;
					smsExpToDouble();
					break;
				case 1:
					smsCounter = 0;
					smsLevelUp3();
					break;
				case 2:
					smsCounter = 0;
					smsLevelUpToMax();
					break;
				case 3:
					smsCounter = 0;
					smsResetTalent();
					break;
				case 4:
					smsCounter = 0;
					smsBuyGold(50000);
					break;
				case 5:
					smsCounter = 0;
					smsBuyGold(150000);
					break;
				case 6:
					smsCounter = 0;
					smsActive();
					break;
				case 7:
					smsCounter = 0;
					returnPreviousStatus();
					Item item = Item.copy(items[129]);
					item.number = 5;
					item.number = 5;
					actor.addItem(item, 0);
					smsBuyLife(10);
					break;
				// An unknown smsType leaves smsCounter at its value, so later successes will reach
				// this switch again.
				default:
					break;
				}
			} else {
				saveRMS();
			}
		} else {
			// A failed send pops the status and shows text[0] without touching the counter.
			returnPreviousStatus();
			showMessage(text[0]);
		}
	}

	public void setMapStartPosition(int x, int y) {
		cursorX = x;
		cursorY = y;
	}

	public void setVibrate(int seconds) {
		// Vibration depends on soundEnabled, and the app is asked for 10 whatever the argument
		// holds.
		if (soundEnabled) {
			gameApp.setVibrate(10);
		}
	}

	public void smsActive() {
		missionChatMode = true;
		// The flag is set in both the field and its save byte, so the saveRMS at the end writes it
		// consistently.
		rmsData[RMS.RMS_SAVE_SMS][0] = 1;
		actor.addItem(Item.copy(items[26]), 2);
		actor.addItem(Item.copy(items[27]), 2);
		actor.addItem(Item.copy(items[28]), 2);
		actor.addItem(Item.copy(items[29]), 2);
		actor.addItem(Item.copy(items[30]), 2);
		actor.setProperty((byte) 33, actor.getProperty((byte) 33) + 10000);
		showMessage(text[1]);
		saveRMS();
	}

	public void smsBuyGold(int i) {
		// The amount is added to actor property 33 and saved before the message is shown.
		actor.setProperty((byte) 33, actor.getProperty((byte) 33) + i);
		saveRMS();
		showMessage(i + text[5]);
	}

	public void smsBuyLife(int smsBson) {
		// updateEquiData runs first so properties 2 and 3 are current before 31 and 32 are
		// refilled from them.
		actor.updateEquiData();
		actor.setProperty((byte) 31, actor.getProperty((byte) 2));
		actor.setProperty((byte) 32, actor.getProperty((byte) 3));
		actor.setProperty((byte) 12, 0);
		// Actions come in groups of 17 per value of property 4: with property 4 = 2 and smsBson =
		// 10, the final action is 44.
		actor.setAction(actor.getProperty((byte) 4) * 17 + 0);
		if (actor.getProperty((byte) 4) == 3) {
			actor.setProperty((byte) 10, 0);
		} else {
			actor.setProperty((byte) 10, 180);
		}
		actor.setAction(actor.getProperty((byte) 4) * 17 + smsBson);
		// A fake key press with code 0 is queued for the key handling to consume.
		Key.isKeyPressed = true;
		Key.keyCode = 0;
	}

	public void smsExpToDouble() {
		// The compound assignment narrows back to byte, so 64 doubles to -128.
		rmsData[RMS.RMS_SAVE_SMS][1] *= 2;
		saveRMS();
		showMessage(text[4]);
	}

	/**
	 * Adds 3 to property 23 with a cap of 40, and talent points grow only by the real gain: from
	 * 39 the level stops at 40 and both counters get 1.
	 */
	public void smsLevelUp3() {
		int lvl = actor.getProperty((byte) 23);
		actor.setProperty((byte) 23, lvl + 3);
		if (actor.getProperty((byte) 23) > 40) {
			actor.setProperty((byte) 23, 40);
		}
		actor.updateEquiData();
		actor.setProperty((byte) 31, actor.getProperty((byte) 2));
		actor.setProperty((byte) 32, actor.getProperty((byte) 3));

		Talent.allTalentNum += (actor.getProperty((byte) 23) - lvl);
		Talent.noUseTalentNum += (actor.getProperty((byte) 23) - lvl);

		saveRMS();
		showMessage(text[192]);
	}

	public void smsLevelUpToMax() {
		int lvl = actor.getProperty((byte) 23);
		actor.setProperty((byte) 23, 40);
		actor.updateEquiData();
		actor.setProperty((byte) 31, actor.getProperty((byte) 2));
		actor.setProperty((byte) 32, actor.getProperty((byte) 3));

		// From level 40 the gain is 0, so the counters do not change.
		Talent.allTalentNum += (40 - lvl);
		Talent.noUseTalentNum += (40 - lvl);

		saveRMS();
		showMessage(text[3]);
	}

	public void smsResetTalent() {
		resetTalent();
		saveRMS();
		showMessage(text[193]);
	}

	/**
	 * Row smsType of the shop options (text[142]) names the purchase SMS: its number in column 5
	 * and its text in column 6. smsXiaoBao messages make up the purchase (smsThreshold); the tip
	 * screen 21 shows the progress until sendUpdate ends it.
	 */
	public void smsSend(byte smsType, byte smsXiaoBao, byte smsIndex) {
		String[] option = readConSystemDB(text[142])[smsType];
		this.smsType = smsType;
		smsThreshold = smsXiaoBao;
		enterNextStatus(21);
		updateSMSTipUI();
		send(option[5], option[6]);
	}

	public void start() {
		// Every call starts a new loop thread; stop only sets the flag, so the loop ends after its
		// current frame.
		Thread t = new Thread(this);
		t.start();
	}

	public void stop() {
		stopped = true;
	}

	public void talentToByteArray(Talent[][] talent) {
		rmsData[RMS.RMS_SAVE_TALENT][RMS.RMS_TALENT_ALL] = Talent.allTalentNum;
		rmsData[RMS.RMS_SAVE_TALENT][RMS.RMS_TALENT_NOUSE] = Talent.noUseTalentNum;
		for (int i = 0; i < talent.length; i++) {
			for (int j = 0; j < talent[i].length; j++) {
				if (talent[i][j] != null) {
					// Level of cell [i][j] is stored at RMS_TALENT_LEVEL + row length * i + j, and
					// -1 marks an empty cell; with rows of 4, [2][1] goes to RMS_TALENT_LEVEL + 9.
					rmsData[RMS.RMS_SAVE_TALENT][RMS.RMS_TALENT_LEVEL + talent[i].length * i + j] = talent[i][j].level;
				} else {
					rmsData[RMS.RMS_SAVE_TALENT][RMS.RMS_TALENT_LEVEL + talent[i].length * i + j] = -1;
				}
			}
		}
	}

	public void tryToAttackWithEnemy(NPC attacker, NPC beAttacker) {

		// Nothing happens unless the two NPCs differ in property 19 and the attacker's sprite
		// reaches the target.
		if ((attacker.getProperty((byte) 19) != beAttacker.getProperty((byte) 19))) {
			if (attacker.getAttackWithSprite(beAttacker)) {
				if (beAttacker.getProperty((byte) 19) == 1) {
					attackState = 6;
					talkingNpc = beAttacker;
				}
				beAttacker.setProperty((byte) 12, 3);
				// Action index within its group minus 4: property 18 = 26 gives 26 % 17 - 4 = 5,
				// hero skill 0.
				int skillIndex = (attacker.getProperty((byte) 18) % 17) - 4;
				// Targets in actions 11 or 12 of their group, with property 31 at or below 0, or
				// still falling take no damage.
				if ((beAttacker.getProperty((byte) 18) % 17 < 11 || beAttacker.getProperty((byte) 18) % 17 > 12)
						&& beAttacker.getProperty((byte) 31) > 0 && !beAttacker.falling) {
					attacker.updateEquiData();
					beAttacker.updateEquiData();
					int levelDiff = attacker.getProperty((byte) 23) - beAttacker.getProperty((byte) 23);
					int damage = Formula.getDamage(attacker.getProperty((byte) 5), Formula.getDefRate(beAttacker.getProperty((byte) 8)), levelDiff);
					int critical = 0;
					if (skillIndex >= 5 && skillIndex <= 7) {
						damage = Formula.getHeroSkillDamage(skillIndex - 5, damage, attacker.getProperties((byte) 29)[skillIndex - 5]);
					}

					// 命中判定
					if (Util.abs(Util.random(100)) <= Formula.getHitRate(attacker.getProperty((byte) 6), levelDiff)) {
						// Reached when the random roll is at most the hit rate from attacker
						// property 6 and the level gap.
						beAttacker.sprite.clearSubAnimation();
						// 暴击
						if (Util.abs(Util.random(100)) <= attacker.getProperty((byte) 7)) {
							// A critical doubles the damage, passes it through Formula.getDDD when
							// the target's property 19 is 0, and flashes the background white and
							// shakes the view.
							critical = 1;
							damage = 2 * damage;
							if (beAttacker.getProperty((byte) 19) == 0) {
								damage = Formula.getDDD(damage);
							}
							map.renderBGColor(new int[] { 0xffffff }, 1);
							map.camera.setShakeON();
						}
						if (beAttacker.getProperty((byte) 19) == 0) {
							beAttacker.state = 0;
						} else {
							// Hits on a target with property 19 not 0 count up attacker.state;
							// every tenth hit adds 2% of property 3 to property 32 with property 3
							// as cap, so 500 gives +10.
							attacker.state++;
							tip.addTip(actor.state + "", 0xff0000, 2, cursorX + map.camera.viewWidth - 24, cursorY + 40, cursorX + map.camera.viewWidth - 24, cursorY + 40, 8);
							if (attacker.state % 10 == 0) {
								actor.setProperty((byte) 32, actor.getProperty((byte) 32) + actor.getProperty((byte) 3) * 2 / 100);
								if (actor.getProperty((byte) 32) > actor.getProperty((byte) 3)) {
									actor.setProperty((byte) 32, actor.getProperty((byte) 3));
								}
							}
							attacker.addBlood = (short) Formula.getHpFromDamage(damage);
							// Percentage of property 2: addBlood 30 against 600 gives 5.
							attacker.addBloodCount = (short) (attacker.addBlood * 100 / attacker.getProperty((byte) 2));
						}
						cycleCounter = 0;
						beAttacker.setProperty((byte) 31, beAttacker.getProperty((byte) 31) - damage);
						tip.addTip("" + damage, 0x0000ff, critical,
								-camera.getCameraPosition()[0] + cursorX + beAttacker.getProperty((byte) 25),
								-camera.getCameraPosition()[1] + cursorY + beAttacker.getProperty((byte) 26),
								-camera.getCameraPosition()[0] + cursorX + beAttacker.getProperty((byte) 25),
								-camera.getCameraPosition()[1] + cursorY + beAttacker.getProperty((byte) 26) - beAttacker.getProperty((byte) 1) / 2
										- 64, 8);
						// At property 31 of 0 or less the target gets state 12 and action 16 of
						// its group; otherwise state 11 and a hit reaction.
						if (beAttacker.getProperty((byte) 31) <= 0) {
							beAttacker.setProperty((byte) 12, 12);
							beAttacker.setAction(beAttacker.getProperty((byte) 4) * 17 + 16);
							if (beAttacker.getProperty((byte) 19) == 1) {
								actor.setProperty((byte) 32, actor.getProperty((byte) 32) + actor.getProperty((byte) 3) * 2 / 100);
								if (actor.getProperty((byte) 32) > actor.getProperty((byte) 3)) {
									actor.setProperty((byte) 32, actor.getProperty((byte) 3));
								}
							}
						} else {
							beAttacker.setProperty((byte) 12, 11);
							// Skill 2 past half of the attacker's action frames launches the
							// target: action 11, property 15 = 96, property 9 = -12, falling set,
							// with vibration and shake. Earlier frames give only a push with
							// property 9 = 2.
							if (skillIndex == 2) {
								if (!beAttacker.falling
										&& attacker.sprite.frameIndex >= actions[attacker.sprite.actionIndex].getActionFrameCount(attacker.sprite.actionNo) / 2) {
									if (attacker.getProperty((byte) 4) == 2) {
										if (attacker.getProperty((byte) 25) < beAttacker.getProperty((byte) 25)) {
											beAttacker.setProperty((byte) 10, 180);
										} else {
											beAttacker.setProperty((byte) 10, 0);
										}
									} else {
										if (attacker.getProperty((byte) 25) < beAttacker.getProperty((byte) 25)) {
											beAttacker.setProperty((byte) 10, 180);
										} else {
											beAttacker.setProperty((byte) 10, 0);
										}
									}
									beAttacker.setAction(beAttacker.getProperty((byte) 4) * 17 + 11);
									beAttacker.setProperty((byte) 15, 96);
									beAttacker.setProperty((byte) 9, -12);
									beAttacker.falling = true;
									setVibrate(50);
									map.camera.setShakeON();
								} else {
									if (attacker.getProperty((byte) 25) > beAttacker.getProperty((byte) 25)) {
										beAttacker.setProperty((byte) 10, 180);
									} else {
										beAttacker.setProperty((byte) 10, 0);
									}
									beAttacker.setProperty((byte) 9, 2);
									beAttacker.setAction(beAttacker.getProperty((byte) 4) * 17 + 11);
								}
								setVibrate(50);
							} else {
								if (attacker.getProperty((byte) 25) > beAttacker.getProperty((byte) 25)) {
									beAttacker.setProperty((byte) 10, 180);
								} else {
									beAttacker.setProperty((byte) 10, 0);
								}
								beAttacker.setProperty((byte) 9, 2);
								beAttacker.setAction(beAttacker.getProperty((byte) 4) * 17 + 11);
							}
						}
						// Effect template 1 is for a normal hit and 2 for a critical; it is copied
						// so the shared template keeps its own position and action.
						Sprite effect = effectSprites[critical + 1].copy();
						effect.offsetX = -camera.getCameraPosition()[0] + cursorX + beAttacker.getProperty((byte) 25);
						effect.offsetY = -camera.getCameraPosition()[1] + cursorY + beAttacker.getProperty((byte) 26) - beAttacker.getProperty((byte) 1) / 2
								+ beAttacker.getProperty((byte) 27) / 16;
						effect.actionNo = attacker.getProperty((byte) 4) == 3 ? 0 : 1;
						effects.addElement(effect);
					} else {
						// A miss shows text[70] rising 40 pixels above the target's middle.
						tip.addTip(text[70], 0xffff00, 4,
								-camera.getCameraPosition()[0] + cursorX + beAttacker.getProperty((byte) 25),
								-camera.getCameraPosition()[1] + cursorY + beAttacker.getProperty((byte) 26) - beAttacker.getProperty((byte) 1) / 2,
								-camera.getCameraPosition()[0] + cursorX + beAttacker.getProperty((byte) 25),
								-camera.getCameraPosition()[1] + cursorY + beAttacker.getProperty((byte) 26) - beAttacker.getProperty((byte) 1) / 2
										- 40, 12);
					}
				}
			}
		}
	}

    /*
     * Runs the game world canvas. It handles the actor bumping into NPCs, marks which NPCs give or
     * take the current mission, fires map events as NPCs move, opens chat and mission dialogs, and
     * pays out mission rewards. The map, actor, mission list, current mission, tip queue and ui array
     * are static and shared, while npcs, events, talkingNpc and missionIndex belong to the instance. A
     * collision sets talkingNpc, which the chat and mission hand-in methods read later. When a mission
     * ends, missionIndex advances, the state is saved and the next sender's name is refreshed.
     */

	
	/**
	 * Moves the actor by -15 using its property 10, lets the map clip that step, then stops the
	 * actor.
	 */
	public  void tryToBackActor(){
		actor.move(actor.getProperty((byte) 10), -15);
		tryToMoveNPCWithMap(map, actor);
		actor.stop();
	}
	

	/**
	 * Checks the actor against every NPC in npcs. A touched NPC whose property 19 is not 1 becomes
	 * talkingNpc, is turned toward the actor and produces a tip. Untouched NPCs with property 19
	 * equal to 0 are re-marked as receiver (7), sender (6) or normal. All NPCs are visited, so
	 * with several overlaps the last one wins talkingNpc.
	 */
	public void tryToCollideWithNPC(NPC actor){
		if(!actorLocked){
			// 同屏幕NPC碰撞处理,如果和主角碰撞,立即停止主角移动
			for (int i = 0; i < npcs.size(); i++) {
				NPC npc = (NPC) npcs.elementAt(i);
				if(npc.getProperty((byte) 19) != 1 && actor.getCollideWithSprite(npc)){
					// 主角撞上NPC.对话
					attackState = 6;
					talkingNpc = npc;
					if(actor.getProperty((byte) 12) != 2){
						actor.setProperty((byte) 12, 2);
					}
					
					// The angle from actor to NPC is shifted by 45 and cut into four 90-degree
					// sectors, giving 0..3. For example, an angle of 100 gives 145 / 90 = 1, which
					// the table maps to 0 for property 4.
					int index = (Util.getAngle(actor.getProperty((byte) 25), actor.getProperty((byte) 26), npc
							.getProperty((byte) 25), npc.getProperty((byte) 26)) + 45) % 360 / 90;
					npc.setProperty((byte) 4, new int[] { 3, 0, 2, 1, }[index]);
					npc.setProperty((byte) 9, 0);
					// Mission markers 6 and 7 take priority over the type-based tips and leave
					// property 12 unchanged.
					if(npc.getProperty((byte) 12) == 6){
						// 剧本接收
						tip.addTip(text[95] + '^' + npc.name.length() + "0000FF" + npc.name
								+ text[86]);
					}else if(npc.getProperty((byte) 12) == 7){
						tip.addTip(text[95] + '^' + npc.name.length() + "0000FF" + npc.name
								+ text[85]);
					}else{
						int type = npc.getProperty((byte) 30);
						switch(type){
							case 1: 
								npc.setProperty((byte) 12, 2);
								tip.addTip(text[95] + Util.transStr(npc.name, 0xFF00) + text[96]);
								break;
							case 2:
								npc.setProperty((byte) 12, 2);
								tip.addTip(text[95] + Util.transStr(npc.name, 0xFF00) + text[97]);
								break;
							case 3:
								npc.setProperty((byte) 12, 2);
								tip.addTip(text[95] + Util.transStr(npc.name, 0xFF00) + text[96]);
								break;
							case 4:
								// Type 4 is the only case that sets property 12 to 10, and its tip
								// is closed with ']'.
								npc.setProperty((byte) 12, 10);
								tip.addTip(text[98] + Util.transStr(npc.name, 0xFF00) + ']');
								break;
							case 5:
								npc.setProperty((byte) 12, 2);
								tip.addTip(text[99] + Util.transStr(npc.name, 0xFF00) + text[100]);
								break;
							case 7:
								npc.setProperty((byte) 12, 2);
								tip.addTip(text[95]+Util.transStr(npc.name, 0xff00)+text[213]);
								break;
							// Other types, including 6, get no tip and keep their property 12.
							default:;
						}
					}
					// AI冻结
					if(npc.ai != null){
						npc.ai.resetAICommand();
					}
				}else{
					// Only NPCs with property 19 equal to 0 are refreshed. While a mission runs,
					// only its receiver is marked; otherwise only the sender of
					// missions[missionIndex] is marked.
					if(npc.getProperty((byte) 19) == 0){
						if(mission != null ){
							if(npcIsMissionReceiver(mission, npc)){
								npc.setProperty((byte) 12, 7);
							}else{
								npc.resetNormalStatus();						
							}
						}else if(missions != null && missionIndex < missions.length){
							if(npcIsMissionSender(missions[missionIndex],npc)){
								npc.setProperty((byte) 12, 6);
							}else{
								npc.resetNormalStatus();						
							}
						}else{
							npc.resetNormalStatus();
						}					
					}
				}
			}
		}
	}

	/**
	 * Same test and effects as the list version, applied to one given NPC instead of scanning
	 * npcs.
	 */
	public void tryToCollideWithNPC(NPC actor,NPC npc){
		if(!actorLocked){
			// 同屏幕NPC碰撞处理,如果和主角碰撞,立即停止主角移动
			if(npc.getProperty((byte) 19) != 1 && actor.getCollideWithSprite(npc)){
				// 主角撞上NPC.对话
				attackState = 6;
				talkingNpc = npc;
				if(actor.getProperty((byte) 12) != 2){
					actor.setProperty((byte) 12, 2);
				}
				
				int index = (Util.getAngle(actor.getProperty((byte) 25), actor.getProperty((byte) 26), npc
						.getProperty((byte) 25), npc.getProperty((byte) 26)) + 45) % 360 / 90;
				npc.setProperty((byte) 4, new int[] { 3, 0, 2, 1, }[index]);
				npc.setProperty((byte) 9, 0);
				if(npc.getProperty((byte) 12) == 6){
					// 剧本接收
					tip.addTip(text[95] + '^' + npc.name.length() + "0000FF" + npc.name
							+ text[86]);
				}else if(npc.getProperty((byte) 12) == 7){
					tip.addTip(text[95] + '^' + npc.name.length() + "0000FF" + npc.name
							+ text[85]);
				}else{
					int type = npc.getProperty((byte) 30);
					switch(type){
						case 1: 
							npc.setProperty((byte) 12, 2);
							tip.addTip(text[95] + Util.transStr(npc.name, 0xFF00) + text[96]);
							break;
						case 2:
							npc.setProperty((byte) 12, 2);
							tip.addTip(text[95] + Util.transStr(npc.name, 0xFF00) + text[97]);
							break;
						case 3:
							npc.setProperty((byte) 12, 2);
							tip.addTip(text[95] + Util.transStr(npc.name, 0xFF00) + text[96]);
							break;
						case 4:
							npc.setProperty((byte) 12, 10);
							tip.addTip(text[98] + Util.transStr(npc.name, 0xFF00) + ']');
							break;
						case 5:
							npc.setProperty((byte) 12, 2);
							tip.addTip(text[99] + Util.transStr(npc.name, 0xFF00) + text[100]);
							break;
						case 7:
							npc.setProperty((byte) 12, 2);
							tip.addTip(text[95]+Util.transStr(npc.name, 0xff00)+text[213]);
							break;
						default:;
					}
				}
				// AI冻结
				if(npc.ai != null){
					npc.ai.resetAICommand();
				}
			}else{
				if(npc.getProperty((byte) 19) == 0){
					if(mission != null ){
						if(npcIsMissionReceiver(mission, npc)){
							npc.setProperty((byte) 12, 7);
						}else{
							npc.resetNormalStatus();						
						}
					}else if(missions != null && missionIndex < missions.length){
						if(npcIsMissionSender(missions[missionIndex],npc)){
							npc.setProperty((byte) 12, 6);
						}else{
							npc.resetNormalStatus();						
						}
					}else{
						npc.resetNormalStatus();
					}					
				}
			}
		}
	}

	public void tryToEndAnimation() {
		actor.loadSprite(true, true);
		actor.ai = null;
		actor.stop();
		actorLocked = false;
		animTimer = 18;
	}

	/**
	 * Hands the current mission in to talkingNpc. It returns false with no change unless a mission
	 * exists, talkingNpc's property 0 equals mission.slot and the mission is complete. On success
	 * it pays items, experience and gold, resets related NPCs, saves, and shows a reward summary.
	 */
	public boolean tryToEndMission(){
		// 剧本结束
		if(mission == null || talkingNpc == null || talkingNpc.getProperty((byte) 0) != mission.slot || !mission.isComplete()){
			// 当前剧本数据错误.或者 剧本没有完成,不能进行汇报
			return false;
		}
		// Types 1 and 6 take mission.targetCount of mission.targetId from the inventory before the
		// rewards are added.
		if(mission.type == 1||mission.type == 6){
			actor.removeItem(mission.targetId, mission.targetCount);
		}
		String message = text[214];
		for (int j = 0; j < mission.rewards.length; j++) {
			actor.addItem(mission.rewards[j],0);
			message += Util.transStr(mission.rewards[j].name, itemColor[mission.rewards[j].quality])
					+ "×" + mission.rewards[j].number + "\n";
		}
		message += text[109] + mission.rewardExp + "\n";
		message += text[101] + mission.rewardGold;
		// Gold is added straight to property 33, while experience goes through addExp.
		actor.setProperty((byte) 33,actor.getProperty((byte) 33)+mission.rewardGold);
		addExp(actor, mission.rewardExp);
		mission.end();
		// 剧本结束后,相关NPC状态还原
		for (int i = 0; i < npcs.size(); i++) {
			NPC npc = (NPC) npcs.elementAt(i);
			// Both the receiver (slot) and the sender (category) drop back to status 0.
			if(npc.getProperty((byte) 0) == mission.slot
					|| npc.getProperty((byte) 0) == mission.category){
				npc.setProperty((byte) 12, 0);
			}
		}
		// missionIndex only moves forward. With index 3 and minLevel 5, 5 is stored and copied
		// into property 13; with minLevel 2 it stays at 3.
		if(missionIndex < mission.minLevel){
			missionIndex = mission.minLevel;
			actor.setProperty((byte) 13, missionIndex);
		}
		returnMainCityTime = -1;
		// A hint containing '&' is played as an animation script.
		if(mission.hint.indexOf("&") >= 0){
			tryToStartAnimation(mission.hint);
		}
		mission = null;
		if(map.isMainCity){
			saveMapInRMSArray(map.mapFile);  //保存主城地图数据
		}
		setUIContent(ui[3],"L12","",-1);
		saveRMS();
		tryToQueryCurMissionSenderName();
		// The message is shown last, after the mission is cleared, the state saved and the sender
		// name refreshed from the updated missionIndex.
		showMessage(message);
		return true;
	}

	/**
	 * Opens the chat dialog for a scripted event (chatType 1). Only the text before the first '&'
	 * is shown, split into pages on '|' with page 0 displayed first; the full text stays in
	 * chatText. The NPC's name and head image fill the dialog, or those fields are blanked when
	 * getNPC finds no NPC.
	 */
	public void tryToEnterChat(Event evt) {
		enterNextStatus(4);
		chatType = 1;
		ui[4].getUIFromTitle("H0").propertyB[12] = 0;
		chatText = evt.description;
		String content =chatText;
		if(content.indexOf("&") >= 0){
			content = evt.description.substring(0, evt.description.indexOf("&"));
		}
		chatLines = Util.separatorStr(content, '|');
		setUIContent(ui[4], "H0", (String) chatLines.elementAt(0),-1);
		chatIndex = 0;
		chatNpcId = (short) evt.priority;
		chatPlayerId = (short)evt.repeat;
		talkingNpc = tryToSearchNpc(evt.priority);
		actor.setProperty((byte) 28, Util.str2int(evt.name));

		if(getNPC(chatNpcId) != null){
			setUIContent(ui[4], "L7", getNPC(chatNpcId).name, -1);
			setUIBGImage(ui[4], "L8", null);
			UBaseUI headUi = ui[4].getUIFromTitle("L9");
			// The head box keeps its right and bottom edges fixed. With x 10, width 40 and a
			// 30-pixel image, x becomes 20 and width 30, so the right edge stays at 50. A missing
			// image collapses the box to zero size at that edge.
			headUi.propertyI[0] += headUi.propertyI[2] - (getNPC(chatNpcId).getHeadImage() == null ? 0 : getNPC(chatNpcId).getHeadImage().getWidth());
			headUi.propertyI[2] = getNPC(chatNpcId).getHeadImage() == null ? 0 : getNPC(chatNpcId).getHeadImage().getWidth();
			headUi.propertyI[1] += headUi.propertyI[3]  - (getNPC(chatNpcId).getHeadImage() == null ? 0 : getNPC(chatNpcId).getHeadImage().getHeight());
			headUi.propertyI[3] = getNPC(chatNpcId).getHeadImage() == null ? 0 : getNPC(chatNpcId).getHeadImage().getHeight();
			setUIBGImage(ui[4],"L9",getNPC(chatNpcId).getHeadImage());
		}else{
			setUIContent(ui[4], "L7", "", -1);
			setUIBGImage(ui[4], "L8", null);
			setUIBGImage(ui[4],"L9",null);
		}
	}

	/**
	 * Opens chat for a mission prompt (chatType 2) with talkingNpc, which must already be set.
	 * Unlike the event variant, chatText is left empty.
	 */
	public void tryToEnterChat(Mission mission){
		enterNextStatus(4);
		chatType = 2;
		ui[4].getUIFromTitle("H0").propertyB[12] = 0;
		chatText = "";
		String content = mission.prompt;
		if(mission.prompt.indexOf("&") >= 0){
			content = mission.prompt.substring(0, mission.prompt.indexOf("&"));
		}
		chatNpcId = talkingNpc.getProperty((byte) 0);
		chatPlayerId = actor.getProperty((byte) 0);
		chatLines = Util.separatorStr(content, '|');
		setUIContent(ui[4], "H0", (String) chatLines.elementAt(0),-1);
		chatIndex = 0;
		setUIContent(ui[4], "L7", talkingNpc.name, -1);
		setUIBGImage(ui[4], "L8", null);
		UBaseUI headUi = ui[4].getUIFromTitle("L9");
		headUi.propertyI[0] += headUi.propertyI[2] - (talkingNpc.getHeadImage() == null ? 0 : talkingNpc.getHeadImage().getWidth());
		headUi.propertyI[2] = talkingNpc.getHeadImage() == null ? 0 : talkingNpc.getHeadImage().getWidth();
		headUi.propertyI[1] += headUi.propertyI[3] - (talkingNpc.getHeadImage() == null ? 0 : talkingNpc.getHeadImage().getHeight());
		headUi.propertyI[3] = talkingNpc.getHeadImage() == null ? 0 : talkingNpc.getHeadImage().getHeight();
		setUIBGImage(ui[4],"L9",talkingNpc.getHeadImage());
		actor.setProperty((byte) 12, 0);		
	}

	/**
	 * Opens chat showing the NPC's description (chatType 0). The name comes from npc, but the ids
	 * and head image come from talkingNpc, so both are expected to be the same NPC.
	 */
	public void tryToEnterChat(NPC npc){
		enterNextStatus(4);
		chatType = 0;
		chatNpcId = (short) talkingNpc.getProperty((byte) 0);
		chatPlayerId = (short) actor.getProperty((byte) 0);
		ui[4].getUIFromTitle("H0").propertyB[12] = 0;
		chatText = "";
		chatLines = Util.separatorStr(npc.description, '|');
		setUIContent(ui[4], "H0", (String) chatLines.elementAt(0),-1);
		chatIndex = 0;
		setUIContent(ui[4], "L7", npc.name, -1);
		setUIBGImage(ui[4], "L8", null);
		UBaseUI headUi = ui[4].getUIFromTitle("L9");
		headUi.propertyI[0] += headUi.propertyI[2] - (talkingNpc.getHeadImage() == null ? 0 : talkingNpc.getHeadImage().getWidth());
		headUi.propertyI[2] = talkingNpc.getHeadImage() == null ? 0 : talkingNpc.getHeadImage().getWidth();
		headUi.propertyI[1] += headUi.propertyI[3] - (talkingNpc.getHeadImage() == null ? 0 : talkingNpc.getHeadImage().getHeight());
		headUi.propertyI[3] = talkingNpc.getHeadImage() == null ? 0 : talkingNpc.getHeadImage().getHeight();
		setUIBGImage(ui[4],"L9",talkingNpc.getHeadImage());
		actor.setProperty((byte) 12, 0);		
	}

	/**
	 * Finishes entering a map. It reports progress from 95 to 100, loads sprites unless
	 * isLoadImage is set, starts the map's music, and binds the camera to the actor before
	 * switching to status 3.
	 */
	public void tryToModifyWorld(){
		conSystemDb = null;
		renderLoading(95);
		if(!isLoadImage)
			readSpriteImage(text[154]);
		renderLoading(97);
		actor.updateEquiData();
		// The facing depends on which half of the map the actor is in. On an 800-wide map, x 400
		// gives 3 and x 401 gives 2.
		if(actor.getProperty((byte) 25) <= map.mapWidth/2){
			actor.setProperty((byte) 4, 3);
		}else{
			actor.setProperty((byte) 4, 2);
		}
		tryToQueryCurMissionSenderName();
		// Backslashes in the music path become '/' before loading.
		player.loadMusic(map.musicFile.replace('\\', '/'), -1, 0);
		System.gc();
		renderLoading(98);
		actor.stop();
		renderLoading(99);
		map.setCamera(camera);
		camera.setTarget(actor);
		camera.update();
		map.resetFirstDraw();
		renderLoading(100);
		// The loading status is left before status 3 is entered.
		returnPreviousStatus();
		enterNextStatus(3);
		worldStatus = 3;
		tip.addTip(text[196] + Util.transStr(map.name, 0xCC0099));
		// Outside the main city, a warning is added when property 23 is more than 3 below
		// map.npcLevelMin; for example, 5 against a minimum of 9 triggers it.
		if(map.isMainCity != true && actor.getProperty((byte) 23)<map.npcLevelMin-3){//非主城地图
			tip.addTip(text[197]+Util.transStr(text[198],0xff0000)+"。");
		}
		// Clearing the frame counter and key flags keeps a press from the loading screen from
		// carrying into the world.
		frameCount = -1;
		Key.isKeyPressed = false;
		Key.isKeyRepeated = false;
		player.startPlay(0);
	}

	/**
	 * Returns true when npc's X or Y step overlaps any NPC in npcs whose property 12 is not 15;
	 * the scan stops at the first hit.
	 */
	public boolean tryToMoveNPCCollideWithNPC(NPC npc) {
		boolean collides = false;
		for (int i = 0; i < npcs.size(); i++) {
			NPC dest = (NPC) npcs.elementAt(i);
			if(dest.getProperty((byte) 12) != 15 
					&& (moveXCollideWithNPC(npc, dest) || moveYCollideWithNPC(npc, dest) )){
				collides = true;
				break;
			}
		}
		return collides;
	}

	/**
	 * Fires at most one event for npc. For type 6 events, the rectangle is widened to the whole
	 * map, and the NPC to check is swapped to the one named by the first code-0 condition, which
	 * is given the actor's property 13. The first enabled event whose conditions all pass
	 * scanProperty runs, then the method returns. Events with flag 1 are re-enabled when
	 * not overlapped.
	 */
	public void tryToMoveNPCWithEvent(NPC npc){
		Event triggedEvent = null;
		if(events != null){
			// The box comes from the NPC passed in, before any swap below.
			int x = npc.getProperty((byte) 25) + npc.getCollide()[0];
			int y = npc.getProperty((byte) 26) + npc.getCollide()[1];
			short width = npc.getCollide()[2];
			short height = npc.getCollide()[3];
			for (int i = 0; i < events.length; i++) {
				if(events[i].kind == 6){ //判断移动事件
					events[i].areaLeft = 0;
					events[i].areaTop = 0;
					events[i].areaRight = map.mapWidth;
					events[i].areaBottom = map.mapHeight;
					for (int k = 0; k < events[i].conditions.length; k++) {
						if(events[i].conditions[k][0] == 0){ //设定要判断的人物
							if(events[i].conditions[k][2] != actor.getProperty((byte) 0)){  //非主角
								for (int j = 0; j < npcs.size(); j++) {
									NPC dest = (NPC) npcs.elementAt(j);
									if(dest.getProperty((byte) 0) == events[i].conditions[k][2]){
										dest.setProperty((byte) 13,actor.getProperty((byte) 13));
										npc = dest;
										break;
									}
								}
							}
							// Only the first condition with code 0 is looked at.
							break;
						}
					}
				}
				if(Util.collideRect(x, y, width, height, events[i].areaLeft,
						events[i].areaTop, events[i].areaRight, events[i].areaBottom)){
					// 发生碰撞,执行脚本解析,检测是否满足触发条件
					boolean checkPass = true;
					for (int j = 0; j < events[i].conditions.length; j++) {
						if(!npc.scanProperty(events[i].conditions[j])){
							checkPass = false;
							break;
						}
					}
					if(checkPass && events[i].active){
						// 执行脚本内容
						triggedEvent = events[i];
						executeEvent(triggedEvent);
						return;
					}
				}else{
					if(events[i].flag == 1){
						events[i].active = true;
					}
				}
			}
		}
	}

	/**
	 * Because && short-circuits, the Y move is tried only when the X move succeeded; true means
	 * both passed.
	 */
	public boolean tryToMoveNPCWithMap(Map map, NPC npc){
		return moveXWithMap(map, npc) && moveYWithMap(map, npc);
	}

	/**
	 * Opens the mission list (status 5) with every mission whose category equals npc's id and
	 * whose missionId equals missionIndex. tb's selection ends at the position of the last one
	 * added, so two matches leave it at 1.
	 */
	public void tryToQueryAndAddMission(NPC npc){
		missionIds = null;
		enterNextStatus(5);
		UTextBox tb = (UTextBox)ui[5].getUIFromTitle("E0");
		if(tb!=null)
			tb.propertyB[12] = (byte) 0;
		int i = 0;
		for(int j=0;j<missions.length;j++){
			Mission m = missions[j];
			if(m.category == npc.getProperty((byte) 0) && m.missionId == missionIndex){
				addMission(m);
				if(m.missionId == missionIndex && tb!=null){
					tb.propertyB[12] = (byte)i;
				}
				i++;
			}
		}
		initMissionUI();
	}

	/******************剧本模块***********************/

	public void tryToQueryCurMissionSenderName(){
		// Sets missionTitle to the name of the next mission's sender, or to empty once
		// missionIndex is past the list. If missions is null, missionTitle is left unchanged.
		if(missions != null){
			if(this.missionIndex<missions.length){
				missionTitle = npcNames[missions[this.missionIndex].category];
			}else{
				missionTitle = "";
			}
		}
	}

	/**
	 * Returns true when npc offers the current mission or an earlier hidden one. With missionIndex
	 * 4, a hidden mission 2 counts but a hidden mission 5 does not.
	 */
	public boolean tryToQueryMission(NPC npc){
		boolean isSender = false;
		if(missions != null){
			for (int i = 0; i < missions.length; i++) {
				Mission mission = missions[i];
				if((mission.category == npc.getProperty((byte) 0)) && (mission.missionId == missionIndex || (mission.missionId < missionIndex && mission.hidden ))){
					isSender = true;
					break;
				}
			}
		}
		return isSender;
	}
	
	/**
	 * Picks a check from the clock: (t % 5000) / 50 gives 0..99, so each case is live for one 50
	 * ms window every 5 seconds, and it may fire more than once or not at all depending on call
	 * timing. For example, t % 5000 = 2030 gives 40.
	 */
	public void tryToScanEqui(){
		long t = System.currentTimeMillis();
		switch((int) ((t % 5000)/50)%100){
			case 20:
				if(actor.scanEqui()){
					tip.addTip(text[76]);
				}
				break;
			case 40:
				// Integer 30% test: with property 2 at 330 the limit is 99, so a value of 99 adds
				// no tip.
				if(actor.getProperty((byte) 31) < actor.getProperty((byte) 2) * 3 / 10){
					tip.addTip(text[77]);
				}
				break;
			case 60:
				if(actor.getProperty((byte) 32) < actor.getProperty((byte) 3) * 3 / 10){
					tip.addTip(text[60]);
				}
				break;
			default:
		}
	}

	/**
	 * With a running mission, the first NPC whose id matches the mission's slot gets 7. With no
	 * mission, the first NPC matching the category of missions[missionIndex] gets 6, while
	 * missionIndex is within missions. Other NPCs are left as they are.
	 */
	public void tryToScanMissionSenderAndReceive(){
		if(mission != null){
			// 正在执行剧本
			for (int i = 0; i < npcs.size(); i++) {
				NPC npc = (NPC) npcs.elementAt(i);
				if(npc.getProperty((byte) 0) == mission.slot){
					npc.setProperty((byte) 12, 7);
					break;
				}
			}
		}else if(missionIndex < missions.length){
			// 未执行剧本
			for (int i = 0; i < npcs.size(); i++) {
				NPC npc = (NPC) npcs.elementAt(i);
				if(npc.getProperty((byte) 0) == missions[missionIndex].category){
					npc.setProperty((byte) 12, 6);
					break;
				}
			}
		}
	}

    /*
     * World is the game's canvas and main loop controller. update() reads the current status, runs the
     * work for that status, then updates every UI whose index is on the status stack, from bottom to
     * top. In running status 3, and in animation status 8 once it falls through, it moves the actor
     * and the NPCs, resolves collisions and attacks, and handles the actor's death. Map changes go
     * through tryToTransSprite, which empties the map objects, action pool, tips, keys and status
     * stack before loading the new map. Most state is static and shared, so the order of push, pop and
     * load calls matters.
     */

	/**
	 * Does nothing until ui is loaded. A width other than 640 pushes status 34 once and clears the
	 * key state so that a held key does not act behind the window. Width 640 while 34 is showing
	 * restarts the music and pops it.
	 */
	public void tryToScanScreen(){
		if (ui != null) {
			if (getWidth() != 640) {
				if (worldStatus != 34) {
					// 进入提示窗口
					enterNextStatus(34);
					if (player.soundOn) {
						player.stopPlayer(0);
						// soundOn is set back to true so that the branch below restarts the music
						// when the width returns.
						player.soundOn=true;
					}
					Key.keyCode = 0;
					Key.isKeyPressed = false;
				}
			} else {
				if (worldStatus == 34) {
					if (player.soundOn) {
						player.startPlay(0);
					}
					// 退出提示窗口
					returnPreviousStatus();
				}
			}
		}
	}
	/**
	 * Linear search of npcs by property 0 that returns the first match, or null when none matches;
	 * npcs must not be null.
	 */
	public NPC tryToSearchNpc(int id) {
		for (int i = 0; i < npcs.size(); i++) {
			if (((NPC) npcs.elementAt(i)).getProperty((byte) 0) == id) {
				return (NPC) npcs.elementAt(i);
			}
		}
		return null;
	}
	/**
	 * Parses "event&aiId,spriteId", where ',' must follow '&'. For example, "5&2,7" loads sprite 7
	 * for the actor, sets property 28 to 5 and gives the actor a copy of AI template 2. An event
	 * that parses to -1 leaves property 28 unchanged. Returns false, and changes nothing, when
	 * there is no '&'.
	 */
	public boolean tryToStartAnimation(String s) {
		if (s.indexOf('&') >= 0) {
			// 调入动作数据
			String event = s.substring(0, s.indexOf('&'));
			String aiId = s.substring(s.indexOf('&') + 1, s.indexOf(','));
			String spriteId = s.substring(s.indexOf(',') + 1);

			actor.loadSprite(Util.str2int(spriteId), true, true);
			int eventId = Util.str2int(event);
			if (eventId != -1) {
				actor.setProperty((byte) 28, eventId);
			}
			actor.setProperty((byte) 9, actorSpeed);
			actor.ai = aiTemplates[Util.str2int(aiId)].copy();
			actor.ai.setOwner(actor);

			map.camera.setTarget(actor);

			actor.stop();
			actorLocked = true;

			// Replaces the top status with 8 rather than stacking 8 on top of it.
			returnPreviousStatus();
			enterNextStatus(8);

			// update() counts this timer up while actorLocked is set and back down after it is
			// cleared.
			animTimer = 1;
			return true;
		}
		return false;
	}
	/**
	 * Runs only for chatType 2 when the NPC being talked to has property 0 equal to
	 * mission.category. It records the mission id in actor property 13, starts the mission, plays
	 * its prompt animation if the prompt contains '&', shows the required items and saves.
	 */
	public boolean tryToStartMission() {
		if (mission != null && talkingNpc != null
				&& talkingNpc.getProperty((byte) 0) == mission.category
				&& chatType == 2) {
			actor.setProperty((byte) 13, mission.missionId);
			mission.start();
			if (mission.prompt.indexOf("&") >= 0) {
				tryToStartAnimation(mission.prompt);
			}
			if (mission.requirements.length > 0) {
				showGetItemMessage(mission.requirements);
			}
			if(map.isMainCity){
				saveMapInRMSArray(map.mapFile);
				saveRMS();
			}
			saveRMS();
			return true;
		}
		return false;
	}
	/**
	 * Actor record bytes 11, 12 and 13 give the map number and the cell x and y. A negative map
	 * number sends the actor to "003&10,17".
	 */
	public void tryToTransActorToMainCity() { 
		if(rmsData[RMS.RMS_SAVE_ACTOR][11]>=0)
		{
			String mapId=text[148]+rmsData[RMS.RMS_SAVE_ACTOR][11];
			// Keeps the last three characters, so with a padding prefix of at least two characters
			// map 12 becomes "012".
			mapId=mapId.substring(mapId.length()-3);
			tryToTransSprite(mapId+"&"+rmsData[RMS.RMS_SAVE_ACTOR][12]+","
					+rmsData[RMS.RMS_SAVE_ACTOR][13],actor);
		}else
		{
			tryToTransSprite("003&10,17",actor);
		}
	}
	/**
	 * Takes "map&x,y". A map of "-1" changes nothing, and the method returns true in every case.
	 * The old frame is painted before the map objects are released, and the new map is loaded only
	 * after the status stack and key state are reset.
	 */
	public boolean tryToTransSprite(String str, NPC sprite) {
		int x = 0, y = 0;
		System.gc();
		String mapId = str.substring(0, str.indexOf('&'));
		if (!mapId.equals("-1")) {
			x = Util.str2int(str.substring(str.indexOf('&') + 1, str
					.indexOf(',')));
			y = Util.str2int(str.substring(str.indexOf(',') + 1));

			// 调入全新地图
			returnPreviousStatus();
			repaint();
			// Flushes the pending paint so that it completes before the objects it draws are set
			// to null.
			serviceRepaints();
			player.defplayer(0);

			// 回收地图对象
			camera = null;
			tileImage1.gc();
			tileImage2.gc();
			map = null;
			events = null;
			sprites = null;
			npcs = null;
			actions = null;
			actions = new Action[actionCapacity];
			Action.index = 0;

			tip.removeTip();
			// 清空标记量
			talkingNpc = null;
			actorLocked = false;
			Key.isKeyPressed = false;
			Key.isKeyRepeated = false;
			Key.keyCode = 0;

			statusStack = null;
			statusStack = new byte[16];

			// 内存回收
			statusIndex = 0;
			System.gc();
			// Pushes status 0 onto the fresh stack; worldStatus is also set directly because
			// update() reads it only on the next frame.
			enterNextStatus(0);
			worldStatus = 0;
			
			renderLoading(1);
			conSystemDb=readConSystemDB(text[140]);
			// 读取地图图形
			initTileImage();

			// 初始化地图中重要NPC对象
			initWorld(text[145] + mapId + text[146]);
			// Property 12 is the state that update() checks (5 dead, 3 attacking), so resetting it
			// brings a dead actor back.
			sprite.setProperty((byte) 12, 0);
			
			//初始化任务
			if (missions == null && map.isMainCity) {
				initMission();
			}
			renderLoading(85);
			
			// Converts the cell to pixels, one cell past x times the grid size: x 10 with a grid
			// width of 16 gives 176.
			sprite.setProperty((byte) 25,x * Map.gridWidth+Map.gridWidth) ;
			sprite.setProperty((byte) 26, y * Map.gridHeight+Map.gridHeight);
			tryToModifyWorld();
		}
		return true;
	}	
	/**
	 * Equip slot 5 holds the weapon. selectedItem gets a copy of the next-level item, or null when
	 * its grade (the next-level item's index) is -1; a message is shown instead when nothing is
	 * equipped there.
	 */
	public void tryToWeaponsLevelUp() {
		Item sword=actor.getItem(actor.getItem(),actor.equipSlots[5]);
		//升级前武器
		if(sword!=null)
		{
			if(sword.grade!=-1)
			{
				//升级后武器
				selectedItem= Item.copy(items[sword.grade]);
				updateWeaponsLevelUpUI(sword, selectedItem);
			}else
			{
				selectedItem=null;
				updateWeaponsLevelUpUI(sword, selectedItem);
				showMessage(text[107]);
			}
		}else
		{
			showMessage(text[108]);
		}
	}
	/**
	 * Exceptions are caught and printed, so a failing frame ends without being rethrown.
	 */
	public void update() {
		try {
			worldStatus = getWorldStatus();
			// 读取当前最后按键状态
			keyUpdate();
			switch (worldStatus) {
			// While animTimer is between 1 and 17 the frame returns early, skipping the stacked UI
			// updates and the frameCount step. When the timer counts back down to 0, status 8 is
			// replaced by 3. Otherwise this case falls through into case 3.
			case 8:
				if(actor.ai!=null && actor.ai.finished)
				{
					tryToEndAnimation();
				}
				if (actorLocked) {
					animTimer++;
				} else {
					animTimer--;
					if (animTimer == 0) {
						returnPreviousStatus();
						enterNextStatus(3);
					}
				}
				if (animTimer > 0 && animTimer < 18) {
					return;
				}
				// 动画结束后继续执行运行状态
			case 3:
				// 识别所有功能按钮
				tryToScanEqui();

				actor.update();
				// The actor moves over the map only if it did not bump into an NPC, or if it is
				// locked.
				if (tryToMoveNPCCollideWithNPC(actor) && !actorLocked) {
				} else {
					// 尝试移动actor
					tryToMoveNPCWithMap(map, actor);
				}
				cycleCounter++;
				if (cycleCounter > cycleLimit) {
					waitCounter = 0;//重置状态
					cycleCounter = 0;
					actor.state = 0; 
				}
				
				// 更新npc数据
				for (int i = 0; i < npcs.size(); i++) {
					NPC npc = ((NPC) npcs.elementAt(i));
					// 尝试使actor与npc发生碰撞
					if (actor.getProperty((byte) 12) != 5) {
						tryToCollideWithNPC(actor, npc);
					}
					// 尝试使actor与NPC攻击
					if (actor.getProperty((byte) 12) == 3) {
						if (npc.getProperty((byte) 19) == 1) {
							if (npc.getProperty((byte) 12) != 15){
								tryToAttackWithEnemy(actor, npc);
							}
						}
					}
					// 更新npc
					npc.update();

					// 尝试使actor与NPC攻击
					tryToAttackWithEnemy(npc, actor);

					if (npc.getProperty((byte) 12) == 5) {
						npcDead(actor, npc);
					} else {
						// 尝试移动npc
						if (!tryToMoveNPCWithMap(map, npc)) {
							// npc的ai命令没有执行
							npc.ai.completeCommand();
						}
					}
				}
				tryToMoveNPCWithEvent(actor);
				// On the actor's death, missionIndex 0 and 31 revive the actor through a map
				// transfer when an NPC with id 43 is present; index 0 also resets the level,
				// talents and byte property 29. In every other case status 14 is pushed.
				if(actor.getProperty((byte) 12) == 5)
				{
					
					if(missionIndex==0)
					{
						boolean noDead=false;
						for(int i=0;i<npcs.size();i++)
						{
							if (((NPC)npcs.elementAt(i)).getProperty((byte) 0)==43)
							{
								noDead=true;
								tryToTransSprite("034&7,17", actor);
								actor.setProperty((byte) 23, 1);
								resetTalent();
								actor.setByteProperty((byte) 29,new byte[]{1,1,1,1,0,0,0});
								talents[0][1].level=1;
								Talent.noUseTalentNum=0;
								smsBuyLife(0);
								break;
							}
						}
						if(!noDead)
						{
							enterNextStatus(14);
						}
					}else if(missionIndex==31)
					{
						boolean noDead=false;
						for(int i=0;i<npcs.size();i++)
						{
							if (((NPC)npcs.elementAt(i)).getProperty((byte) 0)==43)
							{
								noDead=true;
								smsBuyLife(0);
								tryToTransSprite("005&4,4", actor);
								break;
							}
						}
						if(!noDead)
						{
							enterNextStatus(14);
						}
					}
					else
					{
						enterNextStatus(14);
					}
				}
				
				// 更新map
				map.update();
				// 更新UI
				updateMainUI();
				updateEffect();
				updateSprite();
				tip.update();
				
				break;

			case 32:
				if (ui[32] != null) {
					updateCardUI();
				}
				break;
			case 17:
				if (ui[17] != null) {
					updateSMSUI();
				}
				break;
			case 16:
				if (ui[16] != null) {
					updateMsgBuyUI();
				}
				break;
			case 31:
				if (ui[31] != null) {
					updateTalentUI();
				}
				break;
			case 24:
				if(frameCount==20)
				{
					logoImage = Util.loadImage("/ui/logo0.png");
				}else if(frameCount>40)
				{
					returnPreviousStatus();
					logoImage= null;
					enterNextStatus(25);
				}
				break;
			case 25:
				if(frameCount>50)
				{
					returnPreviousStatus();
					enterNextStatus(23);
				}
				break;
			default:
				break;
			}
			// Updates run in stack order, so the top UI updates last.
			for (int i = 0; i < statusIndex; i++) {
				if (ui[statusStack[i]] != null) {
					ui[statusStack[i]].update();
				}				
			}
			// 动画计时器
			frameCount = (frameCount % 100) + 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Current and maximum pairs use properties 31/2 and 32/3; experience is shown against
	 * Formula.getHeroUpLvExp for the level in property 23.
	 */
	public void updateActorInfoUI() {
		String hint = text[89] + actor.getProperty((byte) 23) + "\n";
		
		hint += text[91] + actor.getProperty((byte) 31)
				+"/"+actor.getProperty((byte) 2) + "\n";
		hint += text[92] + actor.getProperty((byte) 32)
				+"/"+actor.getProperty((byte) 3);
		hint += "\n";
		hint += text[87] + actor.getProperty((byte) 5) + "\n";
		hint += text[88] + actor.getProperty((byte) 7) + "%" + "\n";
		hint += text[93] + actor.getProperty((byte) 8) + "\n";
		
		long totalExp=Formula.getHeroUpLvExp(actor.getProperty((byte) 23));
		long exp=actor.getProperty((byte) 16);
		hint += text[90]+ exp+"/"+totalExp;
		hint+="\n"; 
		setUIContent(ui[10], "L12", hint, -1);
		
		//设置英雄头像
		setUIBGImage(ui[10], "L11", actor.getHeadImage());
	}
	
	/**
	 * The selection comes from grid G0's propertyB[12]; an index past the NPC's items clears both
	 * labels. Each property row holds a name index, an expression index and a value.
	 */
	public void updateBuyOrSaleItemInfo(NPC npc,int UIType) {
		if (npc.item != null&&ui[UIType]!=null) {
			UGrid g = (UGrid) ui[UIType].getUIFromTitle("G0");
			if(npc.item.length>g.propertyB[12])
			{
				byte i=g.propertyB[12];//选择商品
				String hint =itemkind[npc.item[i].kind] + ":"
						+ npc.item[i].name
						+ ((tradeMode == 0) ? ""
								: "×" + npc.item[i].number) + "["
						+ npc.item[i].getLevel() + this.text[16];
				String info = text[17]
						+ ((tradeMode == 0) ? ""
								+ npc.item[i].price : ""
								+ npc.item[i].price
								/ 10) + text[18] + "\n";
				for (int j = 0; j < npc.item[i].properties.length; j++) {
					info += this.propertyName[npc.item[i].properties[j][0]];
					info += this.expression[npc.item[i].properties[j][1]];
					info += npc.item[i].properties[j][2];
					info += "；";
				}
				setUIContent(ui[UIType], "L12", hint,
						itemColor[npc.item[i].quality]);
				setUIContent(ui[UIType], "L11",info, itemColor[npc.item[i].quality]);
			}else
			{
				itemInfo=null;
				setUIContent(ui[UIType], "L12", "",
						-1);
				setUIContent(ui[UIType], "L11","",-1);
			}
		}
		
	}
	/**
	 * The selection is read before the grid is emptied so that it can be restored afterwards.
	 */
	public void updateBuyUI(NPC npc) {
		boolean hasItem;
		UGrid g = (UGrid) ui[6].getUIFromTitle("G0");
		byte i=g.propertyB[12];
		g.removeAllItem();
		// For example, maxBag 30 gives "3,10,0".
		g.setContent(maxBag / 10 + "," + 10 + "," + 0);
		if (npc.item != null) {
			// At most 30 items are listed; items whose id matches an equipped slot are drawn in
			// 0xff00.
			for (int j = 0; j < (npc.item.length >= 30 ? 30 : npc.item.length); j++) {
				hasItem = false;
				for (int k = 0; k < actor.equipSlots.length; k++) {
					if (actor.item == null) {
						continue;
					}
					if (actor.equipSlots[k] == npc.item[j].id) {
						hasItem = true;
						break;
					}
				}
				g.addItem(npc.item[j].id + "",
						"",
						Tip.itemIcon[npc.item[j].iconId],
						Tip.itemIcon[npc.item[j].iconId],
						hasItem ? 0xff00 : 0x4a676d);
			}
			// Clamps the old selection to the new item count held in propertyB[11]: index 5 with 3
			// items becomes 2.
			g.propertyB[12]=(byte) (i<g.propertyB[11]?i:(g.propertyB[11]-1));
			updateBuyOrSaleItemInfo(npc, 6);
		} else {
			setUIContent(ui[6], "L12", "",
					-1);
		}
		setUIContent(ui[6], "L13", text[15]
				+ actor.getProperty((byte) 33) + "", -1);
	}
		
	/**
	 * The selected child of text box E0 carries an item id in info[2]; -1 clears the description.
	 */
	public void updateCardUI() {
		UTextBox textBox=(UTextBox)ui[32].getUIFromTitle("E0");
		int id=Util.str2int(textBox.ui[textBox.propertyB[12]].info[2]);
		if(id!=-1)
		{
			setUIContent(ui[32], "L11", items[id].description, -1);
		}
		else
		{
			setUIContent(ui[32], "L11", "", -1);
		}
	}

	/**
	 * Advances only when H0 has shown all of its text. Head images keep their right and bottom
	 * edges fixed: x 10, width 40 and a 32-pixel image give x 18 and width 32, and a null image
	 * gives width 0 at the right edge.
	 */
	public void updateChatUI() {
		if (((UTextBox) ui[4].getUIFromTitle("H0"))
				.isEof()) {
			chatIndex++;
			if (chatIndex < chatLines.size()) {//有剩余对话，继续显示
				setUIContent(ui[4], "H0",
						(String) chatLines.elementAt(chatIndex), -1);
				if(chatIndex%2==0)
				{
					setUIContent(ui[4], "L7", "", -1);
					if(getNPC(chatNpcId)!=null)
					{
						setUIContent(ui[4], "L7", 
								getNPC(chatNpcId).name, -1);
						
						UBaseUI u= ui[4].getUIFromTitle("L9");
						u.propertyI[0]=u.propertyI[0]+u.propertyI[2]-
							((getNPC(chatNpcId).getHeadImage()==null)?0:getNPC(chatNpcId).getHeadImage().getWidth());
						u.propertyI[2]=(getNPC(chatNpcId).getHeadImage()==null)?0:getNPC(chatNpcId).getHeadImage().getWidth();
						u.propertyI[1]=u.propertyI[1]+u.propertyI[3]-
							((getNPC(chatNpcId).getHeadImage()==null)?0:getNPC(chatNpcId).getHeadImage().getHeight());
						u.propertyI[3]=(getNPC(chatNpcId).getHeadImage()==null)?0:getNPC(chatNpcId).getHeadImage().getHeight();
						
						setUIBGImage(ui[4], "L9", getNPC(chatNpcId).getHeadImage());
						setUIBGImage(ui[4], "L8", null);

					}else
					{
						setUIContent(ui[4], "L7", "", -1);
						setUIBGImage(ui[4], "L9", null);
						setUIBGImage(ui[4], "L8", null);
					}
				}else
				{
					if(getNPC(chatPlayerId)!=null)
					{
						setUIContent(ui[4], "L7", getNPC(chatPlayerId).name, -1);
						
						UBaseUI u= ui[4].getUIFromTitle("L8");
						u.propertyI[0]=u.propertyI[0]+u.propertyI[2]-
							((getNPC(chatPlayerId).getHeadImage()==null)?0:getNPC(chatPlayerId).getHeadImage().getWidth());
						u.propertyI[2]=(getNPC(chatPlayerId).getHeadImage()==null)?0:getNPC(chatPlayerId).getHeadImage().getWidth();
						u.propertyI[1]=u.propertyI[1]+u.propertyI[3]-
							((getNPC(chatPlayerId).getHeadImage()==null)?0:getNPC(chatPlayerId).getHeadImage().getHeight());
						u.propertyI[3]=(getNPC(chatPlayerId).getHeadImage()==null)?0:getNPC(chatPlayerId).getHeadImage().getHeight();

						setUIBGImage(ui[4], "L8", getNPC(chatPlayerId).getHeadImage());
						setUIBGImage(ui[4], "L9", null);

					}else
					{
						setUIContent(ui[4], "L7", "", -1);
						setUIBGImage(ui[4], "L8", null);
						setUIBGImage(ui[4], "L9", null);
					}
				}
			} else {
				// chatText is cleared before the animation starts, so the same chat end cannot
				// trigger it a second time.
				if (chatText.indexOf("&") >= 0) {
					String temp=new String(chatText);
					chatText="";
					tryToStartAnimation(temp);
				}else
				{
					chatLines=new Vector();
					setUIBGImage(ui[4], "L8", null);
					setUIBGImage(ui[4], "L9", null);
					setUIContent(ui[4], "L7", "", -1);
					returnPreviousStatus();
					// A type-3 mission completes when the chat ends with its target NPC.
					if (mission != null && mission.type == 3&&mission.isExecute()
							&& talkingNpc != null
							&& talkingNpc.getProperty((byte) 0) == mission.targetId) {
						mission.complete();
					}
					
					if(talkingNpc!=null)
					{
						//tryToEndMission
						boolean missionComplete=false;
						if (mission != null&&talkingNpc.getProperty((byte) 0) == mission.slot) {
							if(tryToEndMission())
							{
								missionComplete=true;
							}
						}
						// With no mission ended in an ordinary chat (type 0), property 30 picks
						// the next screen: 2 or 6 gives status 13, 5 gives 19, and 7 gives 29 with
						// the transfer UI.
						if(!missionComplete)
						{
							if (chatType == 0) {
								if (talkingNpc.getProperty((byte) 30) == 2) {
									enterNextStatus(13);
								} else if (talkingNpc.getProperty((byte) 30) == 5) {
									enterNextStatus(19);
								}else if (talkingNpc.getProperty((byte) 30) == 6) {
									enterNextStatus(13);
								}else if (talkingNpc.getProperty((byte) 30) == 7) {
									enterNextStatus(29);
									initTransUI();
								}
							}
						}
						//tryToStartMission
						tryToStartMission();
					}
				}

			}
		}
	}

    /*
     * Refreshes the game canvas's forms from game state. Each update method reads the shared static
     * tables (actor, items, missions, text, ui, rmsData) and writes labels, progress bars, grids and
     * icons into one numbered form of the ui array through setUIContent, setUIBGImage,
     * setUISelectedBGImage and setUIHide. Those tables must be loaded before any update runs.
     * updateSprite and updateEffect advance animation by one frame per call. Some updates also write
     * state back, such as the skill row of rmsData and pendingCost for a weapon upgrade.
     */

	
	/**
	 * Always enters status 11 first. With no mission it steps straight back and shows
	 * text[79]+title+text[80] while missionIndex < missions.length, otherwise text[81].
	 */
	public void updateCurMissionUI(Mission curMission) {
		
			enterNextStatus(11);
			if ( curMission == null) {
				returnPreviousStatus();
				if (missionIndex < missions.length)
					showMessage(text[79]+missionTitle+text[80]);
				else
					showMessage(text[81]);
			} else {
				setUIContent(ui[11], "L23", curMission.title, -1);
				setUIContent(ui[11], "L12", curMission.description, -1);
				setUIContent(ui[11], "L25", curMission.rewardExp+"", -1);
				setUIContent(ui[11], "L24", curMission.rewardGold+"", -1);
				setUIContent(ui[11], "L21", npcNames[curMission.slot], -1);
				setUIContent(ui[11], "L22", curMission.hidden ? text[211] : text[212], -1); 
				UTextBox textBox = (UTextBox) ui[11].getUIFromTitle("E0");
				// Cleared first so rewards from the previously shown mission do not stay in the
				// list.
				textBox.removeAllItem();
				// Each reward line is its name coloured by quality, then "×" and the count; a
				// count of 3 ends in "×3".
				for (int i = 0; i < curMission.rewards.length; i++) 
					textBox.addItem(Util.transStr(curMission.rewards[i].name, itemColor[curMission.rewards[i].quality]) + "×" + curMission.rewards[i].number);
			}
		
	}

	
	public void updateEffect() {
		for (int i = 0; i < effects.size(); i++) {
			Sprite sprite = (Sprite) effects.elementAt(i);
			sprite.nextFrame();
			if (!sprite.playing) {
				// Removing shifts later elements down, so the i-- below keeps the element that
				// moved into slot i from being skipped.
				effects.removeElementAt(i);
				i--;
			}
		}
	}

	/**
	 * propertyB[11] is the grid's cell count and propertyB[12] the selected cell; the selected
	 * cell's command string is parsed as an item id and looked up among the npc's items.
	 */
	public void updateItemInfoUI(NPC npc) {
		UGrid g = (UGrid) ui[7].getUIFromTitle("G0");
		Item item = null;
		// Cleared first so the early return below leaves the info label blank when the grid is
		// empty.
		setUIContent(ui[7], "L11", "", -1);

		if (npc.item != null) {
			int itemId;
			if (g.propertyB[11] <= 0) {
				return;
			}
			itemId = Util.str2int(g.cmd[g.propertyB[12]]);
			item = npc.getItem(npc.getItem(), itemId);
			if (item == null) {
				return;
			}

			for (int i = 0; i < actor.equipSlots.length && actor.item != null; i++) {
				// equipped items are highlighted
				if (actor.equipSlots[i] == item.id) {
					// Redraws the selected cell with its own command and images but colour 0xff00
					// when that item is equipped.
					g.setItem(g.propertyB[12], g.getItemCmd(g.propertyB[12]), "", g.getItemBGImage(g.propertyB[12]), g.getItemSelectedBGImage(g.propertyB[12]), 0xff00);
				}
				if (actor.equipSlots[i] >= 0) {
					if (items[actor.equipSlots[i]].kind == item.kind) {
					}
				}
			}
		}
		if (item == null) {
			return;
		}
		String info = "";
		for (int i = 0; i < item.properties.length; i++) {
			// Each property row is {name index, expression index, value}; row {0,1,5} gives
			// propertyName[0]+expression[1]+"5" followed by "；".
			info += propertyName[item.properties[i][0]] + expression[item.properties[i][1]] + item.properties[i][2];
			info += "；";
		}
		
		
		String title = itemkind[item.kind] + ":" + item.name + "×"
				+ item.number + "[" + item.getLevel() + text[16];
		setUIContent(ui[7], "L12", title, item == null ? -1 : itemColor[item.quality]);
		setUIContent(ui[7], "L11", info, item == null ? -1 : itemColor[item.quality]);
		setUIContent(ui[7], "L13", text[101]+actor.getProperty((byte) 33), -1);
	}

	
	public void updateMainUI() {
		// Percent bars use integer division plus one: 45 of 90 gives 50+1 = 51.
		setUIContent(ui[3], "P2", (actor.getProperty((byte) 31) * 100 / actor.getProperty((byte) 2) + 1) + "", -1);
		setUIContent(ui[3], "P0", (actor.getProperty((byte) 32) * 100 / actor.getProperty((byte) 3) + 1) + "", -1);

		long levelUpExp = Formula.getHeroUpLvExp(actor.getProperty((byte) 23));
		long currentExp = (long) (actor.getProperty((byte) 16) );

		// Computed in long so currentExp*100 cannot overflow int; 250 of 1000 gives 25.
		setUIContent(ui[3], "P1", currentExp * 100 / levelUpExp + "", -1);
		// The level is drawn as two digit images, so 37 uses smallNum[3] and smallNum[7]; this
		// layout covers 0 to 99.
		setUIBGImage(ui[3], "L5", Tip.smallNum[actor.getProperty((byte) 23) / 10]);
		setUIBGImage(ui[3], "L6", Tip.smallNum[actor.getProperty((byte) 23) % 10]);

		if (talkingNpc != null) {
			if (attackState >=0) {
				setUIBGImage(ui[3], "L3", Tip.smallNum[talkingNpc.getProperty((byte) 23) / 10]);
				setUIBGImage(ui[3], "L4", Tip.smallNum[talkingNpc.getProperty((byte) 23) % 10]);
				setUIContent(ui[3], "L1", talkingNpc.name, -1);
				setUIContent(ui[3], "P3", (talkingNpc.getProperty((byte) 31) * 100 / talkingNpc.getProperty((byte) 2)) + "", -1);
			} else {
				setUIHide(ui[3], "L1", true);
				setUIHide(ui[3], "L3", true);
				setUIHide(ui[3], "L4", true);
				setUIHide(ui[3], "P3", true);
			}
			attackState--;
		} else {
			setUIHide(ui[3], "L1", true);
			setUIHide(ui[3], "L3", true);
			setUIHide(ui[3], "L4", true);
			setUIHide(ui[3], "P3", true);
		}

		// Writes five gold digits, most significant first: i=5 fills L7 using Util.powerOfTen(4) as
		// divisor, i=1 fills L11.
		for (int i = 5; i > 0; i--) {
			setUIBGImage(ui[3], "L" + (12 - i), Tip.smallNum[gold / Util.powerOfTen(i - 1) % 10]);
		}
		if (mission != null) {
			// For mission types 1 and 6 while executing, progress is synced to the count of the
			// first bag item whose id matches targetId.
			if ((mission.type == 1 || mission.type == 6) && mission.isExecute()) {
				for (int i = 0; actor.item != null && i < actor.item.length; i++)
					if (actor.item[i].id == mission.targetId) {
						mission.update(mission.type, actor.item[i].number, "");
						break;
					}
			}

			setUIContent(ui[3], "L12", mission.title+"\n"+mission.getTip(), -1);
			// Adds the completion tip on every call while the mission stays complete.
			if (mission.isComplete())
				tip.addTip(text[84]+Util.transStr(npcNames[mission.slot], 0xff)+text[85]);
		} else
			setUIContent(ui[3], "L12", "", -1);
		
		
		rmsData[RMS.RMS_SAVE_SKILL]=actor.getByteProperties((byte) 29);
		// Bytes from index 3 map to buttons B0 upward: a 1 at index 4 shows itemIcon[iconBase+1]
		// on B1, otherwise itemIcon[iconBase+5].
		for ( int i = 3; i < rmsData[RMS.RMS_SAVE_SKILL].length; i++ ) {
				if ( rmsData[RMS.RMS_SAVE_SKILL][i] == 1 ) {
					setUIBGImage(ui[3], "B"+(i-3), Tip.itemIcon[iconBase+(i-3)]);
					setUISelectedBGImage(ui[3], "B"+(i-3), Tip.itemIcon[iconBase+(i-3)]);
					} else {
						setUIBGImage(ui[3], "B"+(i-3), Tip.itemIcon[iconBase+4+(i-3)]);
						setUISelectedBGImage(ui[3], "B"+(i-3), Tip.itemIcon[iconBase+4+(i-3)]);
					}
		}
		// Equipment slots 6 and 7 feed buttons B4 and B5, showing the item icon only when the slot
		// is set and the actor still holds that item; otherwise both images are cleared.
		if (actor.equipSlots[6] != -1 && actor.getItem(actor.getItem(), actor.equipSlots[6]) != null) {
			setUIBGImage(ui[3], "B4", Tip.itemIcon[items[actor.equipSlots[6]].iconId]);
			setUISelectedBGImage(ui[3], "B4", Tip.itemIcon[items[actor.equipSlots[6]].iconId]);
		} else {
			setUIBGImage(ui[3], "B4", null);
			setUISelectedBGImage(ui[3], "B4", null);
		}
		if (actor.equipSlots[7] != -1 && actor.getItem(actor.getItem(), actor.equipSlots[7]) != null) {
			setUIBGImage(ui[3], "B5", Tip.itemIcon[items[actor.equipSlots[7]].iconId]);
			setUISelectedBGImage(ui[3], "B5", Tip.itemIcon[items[actor.equipSlots[7]].iconId]);
		} else {
			setUIBGImage(ui[3], "B5", null);
			setUISelectedBGImage(ui[3], "B5", null);
		}
	}
	

	/**
	 * Does nothing until form 16 exists; the selected option (propertyB[12]) picks the message,
	 * and indexes above 5 leave L11 unchanged.
	 */
	public void updateMsgBuyUI() {
		if (ui[16] != null){
			switch (ui[16].propertyB[12]) {
				case 0:
					// When byte 1 of the SMS row is 64, text[8] is shown; otherwise double that
					// byte is prefixed to the option's price text.
					if (rmsData[RMS.RMS_SAVE_SMS][1]== 64 ) {
						setUIContent(ui[16], "L11",text[8], -1);
					}else{
						setUIContent(ui[16], "L11", (rmsData[RMS.RMS_SAVE_SMS][1]*2)+buyOptions[ui[16].propertyB[12]][2]+text[68], -1);
					}
				
					break;
				case 1:
					if (actor.getProperty((byte) 23) > 37) {
						setUIContent(ui[16], "L11", text[9], -1);
					}else{
						setUIContent(ui[16], "L11", buyOptions[ui[16].propertyB[12]][2]+text[68], -1);
					}
					break;
					
				case 2:
					if (actor.getProperty((byte) 23) == 40) {
						setUIContent(ui[16], "L11", text[9], -1);
					}else{
						setUIContent(ui[16], "L11", buyOptions[ui[16].propertyB[12]][2]+text[68], -1);
					}	
					break;
				case 3:
				case 4:
				case 5:
					setUIContent(ui[16], "L11", buyOptions[ui[16].propertyB[12]][2]+text[68], -1);	
					break;
			}
		}
		
		
	}

	

	public void updateSMSTipUI() {
		// Shows smsCounter+1, so a counter of 0 displays as 1.
		setUIContent(ui[21], "L7", text[10]+smsThreshold+text[11]+(smsCounter + 1)+text[12]+"\n"+text[110], -1);
	}
	public void updateSMSUI() {
	}

	
	/**
	 * Rebuilds the sell grid from at most maxBag of the npc's items; maxBag 30 gives content
	 * "3,10,0".
	 */
	public void updateSaleUI(NPC npc) {
		UGrid g = (UGrid) ui[30].getUIFromTitle("G0");
		int lastIndex;
		boolean equipped = false;

		lastIndex = g.propertyB[12];
		g.removeAllItem();
		g.setContent((maxBag/10)+",10,0");
		if (npc.item != null) {

			for (int i = 0; i < (npc.item.length >= maxBag ? maxBag : npc.item.length); i++) {
				for (int j = 0; j < actor.equipSlots.length && actor.item != null; j++) {
					if (actor.equipSlots[j] == npc.item[i].id) {
						equipped = true;
						break;
					}
				}

				// Equipped items get colour 0xff00, others 0x4a676d; equipped is reset after each
				// item.
				g.addItem(npc.item[i].id + "", "", Tip.itemIcon[npc.item[i].iconId], Tip.itemIcon[npc.item[i].iconId], equipped ? 0xff00 : 0x4a676d);
				equipped = false;
			}
			// Keeps the earlier selection if it is still in range, otherwise selects the last
			// cell: lastIndex 12 with 10 items becomes 9.
			g.propertyB[12] = (byte) (lastIndex < g.propertyB[11] ? lastIndex : g.propertyB[11] - 1);
			updateBuyOrSaleItemInfo(npc, 30);
		} else {
			setUIContent(ui[30], "L11", "", -1);
			setUIContent(ui[30], "L12", "", -1);
		}
		setUIContent(ui[30], "L13", text[15]+actor.getProperty((byte) 33), -1);
	}


	/**
	 * Unlike updateEffect, sprites are never removed here, only advanced by one frame.
	 */
	public void updateSprite() {
		for (int i = 0; i < sprites.length; i++){
			sprites[i].nextFrame();
		}
		
	}
	public void updateSystemSetUI() {
		UProgress progress0 = (UProgress) ui[15].getUIFromTitle("P0");
			progress0.setContent(""+player.getLevel(0));
		setUIContent(ui[15], "L19", soundEnabled ? text[138]: text[139], -1); 
		
	}
	

	public void updateTalentUI() {
		// The selection plus one is split by Talent.h into row and column; with 4 columns,
		// selected cell 5 gives index 6 and talents[1][2].
		int index = ui[31].propertyB[12] + 1;
		setUIContent(ui[31], "L18", talents[index / Talent.h][index % Talent.h].name, -1);
		setUIContent(ui[31], "L19", talents[index / Talent.h][index % Talent.h].description + talents[index / Talent.h][index % Talent.h].getPropertyString(), -1);
	}

	public void updateWeaponsLevelUpUI(Item src, Item dst) {
		// The preview image's name is built from text[174], the level minus one and text[161];
		// only the first loaded blob is used.
		byte[][] data = Util.loadData(text[173], new String[] { text[174] + (src.getLevel() - 1)+text[161] });
		Image imgSrc = Image.createImage(data[0], 0, data[0].length);
		pendingCost = 0;

		UForm form = (UForm) ui[18];
		// Entries 2 and 4 of the property array are shown after text[87] and text[88].
		int[] property = getItemProperty(src);
		setUIBGImage(form, "L11", imgSrc);
		setUIContent(form, "L13", src.getLevel() + "级"+src.name, itemColor[src.quality]); 
		setUIContent(form, "L17", text[87]+"+" + property[2] + "\n"+text[88]+"+"+property[4], itemColor[src.quality]); 

		// Cost is summed over each step from src's level to dst's: levels 3 to 5 add
		// getWeaponsUplevelMoney(4) and getWeaponsUplevelMoney(5).
		if (dst != null) { 
			property = getItemProperty(dst);
			data = Util.loadData(text[173], new String[] { text[174] + (dst.getLevel() - 1)+text[161] });
			setUIBGImage(form, "L12", Image.createImage(data[0], 0, data[0].length));
			setUIContent(form, "L14",dst.getLevel() + "级"+dst.name, itemColor[dst.quality]);
			setUIContent(form, "L18",text[87]+"+" + property[2] + "\n"+text[88]+"+"+property[4], itemColor[dst.quality]); 

			// total cost of every level step from src to dst
			for (int i = src.getLevel(); i < dst.getLevel(); i++)
				pendingCost += Formula.getWeaponsUplevelMoney(i + 1);
			
		} else {
			setUIBGImage(form, "L12", null);
			setUIContent(form, "L14", "", -1);
			setUIContent(form, "L18", "", -1);
			pendingCost = 0;
		}
		// Shows pendingCost beside the actor's property 33 so the two can be compared.
		setUIContent(form, "L19", text[33] + pendingCost+text[63]+"您有"+actor.getProperty((byte) 33)+text[63], -1);
	}
}
