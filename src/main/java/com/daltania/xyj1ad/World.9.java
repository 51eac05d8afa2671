/*
 * World is the game's canvas and main loop controller. update() reads the current status, runs the
 * work for that status, then updates every UI whose index is on the status stack, from bottom to
 * top. In running status 3, and in animation status 8 once it falls through, it moves the actor
 * and the NPCs, resolves collisions and attacks, and handles the actor's death. Map changes go
 * through tryToTransSprite, which empties the map objects, action pool, tips, keys and status
 * stack before loading the new map. Most state is static and shared, so the order of push, pop and
 * load calls matters.
 */
package com.daltania.xyj1ad;

import com.daltania.ui.UBaseUI;
import com.daltania.ui.UCommandListener;
import com.daltania.ui.UData;
import com.daltania.ui.UGrid;
import com.daltania.ui.UTextBox;
import com.daltania.util.Util;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class World extends Canvas implements 
		UCommandListener, UData,Data,Runnable {
	/**
	 * Chat lines for updateChatUI: entries at even indices are shown with chatNpcId's name and
	 * head, and entries at odd indices with chatPlayerId's.
	 */
	static Vector messageQueue;
	static Item[] items;
	static AI[] aiTemplates;
	public static Map map;
	static NPC actor;
	static Tip tip;
	public static byte[][] rmsData;
	public static String[] text;
	public static TileImage tileImage1;
	public static TileImage tileImage2;
	public static UBaseUI[] ui;
	static Mission[] missions;
	public static int worldStatus;
	static Mission mission;
	public static String[] propertyName = null;
	public static String[] expression = null;
	static byte actionCapacity = 32;
	/**
	 * Action pool sized by actionCapacity; tryToTransSprite reallocates it at that size and resets
	 * Action.index to 0.
	 */
	static Action[] actions = new Action[32];
	/**
	 * Status codes pushed by enterNextStatus; statusIndex is the count in use, and update() walks
	 * entries 0 to statusIndex-1 to refresh their UIs.
	 */
	public static byte[] statusStack = new byte[16];
	public static byte statusIndex = 0;
	public static int actorSpeed = 0;
	static int frameCounter = 0;
	static int animTimer = 0;
	static byte chatIndex = 0;
	static byte chatType = 0;
	static int chatNpcId = 0;
	static int chatPlayerId = 0;
	/**
	 * Colours indexed by an item's quality, so quality must lie in 0 to 4.
	 */
	public static int[] itemColor = {16777215, 39219, 255, 13369548, 16711680};
	String chatText;
	Item selectedItem;
	String[][] conSysteDb;
	Talent[][] talents;
	Image logoImage;
	int counter;
	Camera camera;
	Event[] events;
	Sprite[] sprites;
	Vector npcs;
	NPC talkingNpc;
	boolean actorLocked;
	String[] lines = null;
	int offset = 0;
	int missionIndex = 0;
	/**
	 * Trade mode 0 shows the full price and no count; any other value shows the count and a tenth
	 * of the price, so a price of 250 is shown as 25.
	 */
	byte tradeMode = -1;
	/**
	 * Running frames counted against this limit: on the 21st frame the counters and actor.state
	 * are reset to 0.
	 */
	int cycleLimit = 20;
	int cycleCounter = 0;
	int waitCounter = 0;
	public String[] itemkind;
	public byte maxBag;
	String itemInfo;
	public PlayMusic player;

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
	 * Parses "c&id0,id1", where ',' must follow '&'. For example, "5&2,7" loads sprite 7 for the
	 * actor, sets property 28 to 5 and gives the actor a copy of AI template 2. A c that parses to
	 * -1 leaves property 28 unchanged. Returns false, and changes nothing, when there is no '&'.
	 */
	public boolean tryToStartAnimation(String s) {
		if (s.indexOf('&') >= 0) {
			// 调入动作数据
			String c = s.substring(0, s.indexOf('&'));
			String id0 = s.substring(s.indexOf('&') + 1, s.indexOf(','));
			String id1 = s.substring(s.indexOf(',') + 1);

			actor.loadSprite(Util.str2int(id1), true, true);
			int i = Util.str2int(c);
			if (i != -1) {
				actor.setProperty((byte) 28, i);
			}
			actor.setProperty((byte) 9, actorSpeed);
			actor.ai = aiTemplates[Util.str2int(id0)].copy();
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
	public void tryToTransActotToMainCity() { 
		if(rmsData[RMS.RMS_SAVE_ACTOR][11]>=0)
		{
			String m=text[148]+rmsData[RMS.RMS_SAVE_ACTOR][11];
			// Keeps the last three characters, so with a padding prefix of at least two characters
			// map 12 becomes "012".
			m=m.substring(m.length()-3);
			tryToTransSprite(m+"&"+rmsData[RMS.RMS_SAVE_ACTOR][12]+","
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
		String m = str.substring(0, str.indexOf('&'));
		if (!m.equals("-1")) {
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
			conSysteDb=readConSysteDB(text[140]);
			// 读取地图图形
			initTileImage();

			// 初始化地图中重要NPC对象
			initWorld(text[145] + m + text[146]);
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
	 * nextLevelId is -1; a message is shown instead when nothing is equipped there.
	 */
	public void tryToWeaponsLevelUp() {
		Item sword=actor.getItem(actor.getItem(),actor.equipSlots[5]);
		//升级前武器
		if(sword!=null)
		{
			if(sword.nextLevelId!=-1)
			{
				//升级后武器
				selectedItem= Item.copy(items[sword.nextLevelId]);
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
			// updates and the frameCounter step. When the timer counts back down to 0, status 8 is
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
								tryToAttactWithEnemy(actor, npc);
							}
						}
					}
					// 更新npc
					npc.update();

					// 尝试使actor与NPC攻击
					tryToAttactWithEnemy(npc, actor);

					if (npc.getProperty((byte) 12) == 5) {
						npcDead(actor, npc);
					} else {
						// 尝试移动npc
						if (!tryToMoveNPCWithMap(map, npc)) {
							// npc的ai命令没有执行
							npc.ai.comleteCommand();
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
				map.upadate();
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
				if(frameCounter==20)
				{
					logoImage = Util.loadImage("/ui/logo0.png");
				}else if(frameCounter>40)
				{
					returnPreviousStatus();
					logoImage= null;
					enterNextStatus(25);
				}
				break;
			case 25:
				if(frameCounter>50)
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
			frameCounter = (frameCounter % 100) + 1;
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
								: "×" + npc.item[i].count) + "["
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
						Tip.itemIcon[npc.item[j].icon],
						Tip.itemIcon[npc.item[j].icon],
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
		UTextBox fEdt=(UTextBox)ui[32].getUIFromTitle("E0");
		int id=Util.str2int(fEdt.ui[fEdt.propertyB[12]].info[2]);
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
			if (chatIndex < messageQueue.size()) {//有剩余对话，继续显示
				setUIContent(ui[4], "H0",
						(String) messageQueue.elementAt(chatIndex), -1);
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
					messageQueue=new Vector();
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
						boolean missionCompele=false;
						if (mission != null&&talkingNpc.getProperty((byte) 0) == mission.slot) {
							if(tryToEndMission())
							{
								missionCompele=true;
							}
						}
						// With no mission ended in an ordinary chat (type 0), property 30 picks
						// the next screen: 2 or 6 gives status 13, 5 gives 19, and 7 gives 29 with
						// the transfer UI.
						if(!missionCompele)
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
}
