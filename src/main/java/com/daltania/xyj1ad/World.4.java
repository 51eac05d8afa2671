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
package com.daltania.xyj1ad;

import com.daltania.ui.UBaseUI;
import com.daltania.ui.UButton;
import com.daltania.ui.UCommandListener;
import com.daltania.ui.UData;
import com.daltania.ui.UForm;
import com.daltania.ui.UGrid;
import com.daltania.ui.UManager;
import com.daltania.ui.UTextBox;
import com.daltania.util.Util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**游戏世界类，管理游戏资源，包括整个游戏流程*/
public class World extends Canvas implements UCommandListener, UData, Data, Runnable {

	static String[][] chatTexts;
	static Item[] items;
	static AI[] aiTemplates;
	public static Map map;
	static NPC actor;
	static Tip tip;
	public static RMS rms;
	public static byte[] rmsData[];
	public static String text[];
	public static TileImage tileImage1;
	public static TileImage tileImage2;
	public static UBaseUI ui[];
	static Mission missions[];
	static short missionIds[];
	public static int worldStatus;
	static Mission mission;

	public static String actName[] = null;
	public static String propertyName[] = null;
	public static String expression[] = null;

	public static byte gameType = 0;

	static byte actionCapacity = 32;
	/**
	 * gc rebuilds this array with actionCapacity and resets Action.index, so the capacity and the
	 * counter must stay in step with it.
	 */
	static Action actions[] = new Action[32];

	/**
	 * statusIndex counts the entries pushed onto this 16-entry stack, and gc replaces both.
	 */
	public static byte statusStack[] = new byte[16];
	public static byte statusIndex = 0;

	/**
	 * Indexed by item quality in initActorInfoData, so a quality outside 0 to 4 throws an index
	 * exception.
	 */
	public static int[] itemColor = { 16777215, 39219, 255, 13369548, 16711680 };

	/** 当前游戏的联系系统表，用来记录默认地图等信息 */
	String conSysteDb[][];
	int cursorX;
	Camera camera;
	Event events[];
	Sprite[] sprites;
	Sprite[] effectSprites;
	Vector effects;
	Vector npcs;
	NPC talkingNpc;
	boolean actorLocked;

	public boolean isSms = false;

	String[] mapNames = null;
	String hintTextsAlt[] = null;

	int attackState = 0;
	int gold = 0;
	int missionIndex = 0;
	boolean missionChatMode = false;
	int waitCounter = 0;

	String headNpcName = "";
	String targetNpcName = "";

	public String itemkind[];
	public boolean isLoadImage;
	public byte maxBag;
	/** 读取对话数据时的当前位置 */
	int dialogPointer;
	public PlayMusic player;

	/** 执行一个地图事件 */
	public void executeEvent(Event e) {
		switch (e.type) {
		case 1:
			tryToEnterChat(e);
			break;
		case 2:
			tryToStartAnimation(e.param);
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
			tryToTransSprite(e.param, actor);
			// Event id 72 also stores the destination map in the RMS buffer and saves it.
			if (e.id == 72) {
				saveMapInRMSArray(e.param);
				saveRMS();
			}
			break;
		case 9:
			// The parameter is an NPC tag, compared with property 0. The actor is checked first,
			// then the first matching NPC. If nothing matches, the camera keeps its target, but
			// the map is still redrawn.
			int index = Util.str2int(e.param);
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
			map.upadate();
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
			tryToTransSprite(e.param, actor);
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
		// Three sprite ids are looked up in conSysteDb under the keys text[151] to text[153]; the
		// effects list always starts empty.
		int index[] = new int[] {
				Util.str2int(Util.getValueFromProp(conSysteDb, text[151])),
				Util.str2int(Util.getValueFromProp(conSysteDb, text[152])),
				Util.str2int(Util.getValueFromProp(conSysteDb, text[153])) };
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
						events[i].message = "\u6b22\u8fce\u6765\u5230\u897f\u6e38\u7684\u4e16\u754c\uff0c\u6e38\u620f\u4e2d\u89e6\u6478\u5c4f\u4e0a\u6ed1\u52a8\u63a7\u5236\u4eba\u7269\u884c\u8d70\uff0c\u70b9\u51fb\u5c4f\u5e55\u63a7\u5236\u4eba\u7269\u653b\u51fb\uff0c\u89e6\u6478\u5c4f\u5e55\u4e0a\u7684\u56fe\u6807\u8fdb\u884c\u64cd\u4f5c\u3002";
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
		conSysteDb = readConSysteDB(text[140]);
		chatTexts = readConSysteDB(text[141]);
		// 聊天信息与其它相关信息
		byte[] result = Util.getFileByteArray(text[143]);
		// readDialogs advances dialogPointer, so the first block is read and dropped. The read
		// order must match the layout of the file.
		dialogPointer = 0;
		readDialogs(result);
		actName = readDialogs(result);
		propertyName = readDialogs(result);
		mapNames = readDialogs(result);
		hintTextsAlt = readDialogs(result);
		expression = readDialogs(result);
		itemkind = readDialogs(result);
		// 特定的初始化数据
		gameType = (byte) Util.str2int(Util.getValueFromProp(conSysteDb,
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
			// Without a saved map, the start map comes from conSysteDb under the key text[147].
			String mapIndex = Util.getValueFromProp(conSysteDb,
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
				boolean flag = false;
				for (int j = 0; j < actor.equipSlots.length && actor.item != null; j++) {
					// An item counts as equipped when its id is in the actor's equip slots,
					// whichever NPC is shown.
					if (actor.equipSlots[j] == n.item[i].id) {
						// 如果是装备物品，则不同
						flag = true;
						break;
					}
				}
				// 背包物品都是已经实例化的
				grid.addItem(n.item[i].id + "", "", null, null,
						flag ? 65280 : -1);
				if (n.item[i].iconIndex >= 0) {
					equipColor = flag ? 65280 : 4876141;
					grid.setItem(index, n.item[i].id + "", "",
							Tip.itemIcon[n.item[i].iconIndex],
							Tip.itemIcon[n.item[i].iconIndex], equipColor);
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

}
