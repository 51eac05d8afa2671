/*
 * Runs the game world canvas. It handles the actor bumping into NPCs, marks which NPCs give or
 * take the current mission, fires map events as NPCs move, opens chat and mission dialogs, and
 * pays out mission rewards. The map, actor, mission list, current mission, tip queue and ui array
 * are static and shared, while npcs, events, talkingNpc and missionIndex belong to the instance. A
 * collision sets talkingNpc, which the chat and mission hand-in methods read later. When a mission
 * ends, missionIndex advances, the state is saved and the next sender's name is refreshed.
 */
package com.daltania.xyj1ad;

import com.daltania.ui.UBaseUI;
import com.daltania.ui.UCommandListener;
import com.daltania.ui.UData;
import com.daltania.ui.UTextBox;
import com.daltania.util.Util;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public class World extends Canvas implements UCommandListener,UData,Data,Runnable {
	static int frameCount = 0;
	static int animTimer = 0;

	static byte uiFocus = 0;

	static byte  chatType = 0;			// 对话框模式
	static int   chatNpcId = 0;			// 正在和谁对话
	static int   chatPlayerId = 0;		/** 主角ID */
	static public Map map;				// 地图
	static Vector chatLines;
	/** 剧本相关 */
	static short[] missionIds;
	static Mission[] missions;			// 剧本列表
	static Mission mission;				// 当前执行的任务

	static NPC actor;					// 角色
	Vector npcs;						// 非玩家角色
	static Tip tip;						// 操作提示

	static public String[] text;
	/**
	 * Text colours looked up by an item's grade when reward names are formatted, so a grade must
	 * lie in 0..4.
	 */
	static public int[] itemColor = new int[] { 
		0xFFFFFF,0x009933,0x0000FF,0xCC00CC,0xFF0000,};
	
	static String[] npcNames;
	static public UBaseUI[] ui;
	static public int worldStatus;

	static Item[] itemTable;
	String[][] conSysteDb;
	String   chatText;
	Camera camera;
	Event[] events;
	NPC       talkingNpc;				// 正在和自己对话的NPC
	/**
	 * While true, both collision methods do nothing; tryToEndAnimation clears it.
	 */
	boolean actorLocked;
	String[] mapNames = null;
	int attackState = 0;
	/**
	 * Index of the next mission to offer. It is compared with Mission.missionId, used to index
	 * missions, and raised to mission.minLevel when a mission is handed in.
	 */
	int missionIndex = 0;
	/**
	 * Reset to -1 whenever a mission is handed in.
	 */
	public long returnMainCityTime = -1;
	//用于显示当前剧本起始人物名
	String missionTitle;
	/**
	 * When true, tryToModifyWorld skips reloading the sprite images.
	 */
	public boolean isLoadImage;
	public PlayMusic player;

	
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
					int index = (Util.getAngel(actor.getProperty((byte) 25), actor.getProperty((byte) 26), npc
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
				
				int index = (Util.getAngel(actor.getProperty((byte) 25), actor.getProperty((byte) 26), npc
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
		// Types 1 and 6 take mission.total of mission.targetId from the inventory before the
		// rewards are added.
		if(mission.type == 1||mission.type == 6){
			actor.removeItem(mission.targetId, mission.total);
		}
		String message = text[214];
		for (int j = 0; j < mission.rewards.length; j++) {
			actor.addItem(mission.rewards[j],0);
			message += Util.transStr(mission.rewards[j].name, itemColor[mission.rewards[j].grade])
					+ "×" + mission.rewards[j].count + "\n";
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
		chatText = evt.content;
		String content =chatText;
		if(content.indexOf("&") >= 0){
			content = evt.content.substring(0, evt.content.indexOf("&"));
		}
		chatLines = Util.separatorStr(content, '|');
		setUIContent(ui[4], "H0", (String) chatLines.elementAt(0),-1);
		uiFocus = 0;
		chatNpcId = (short) evt.npcId;
		chatPlayerId = (short)evt.playerId;
		talkingNpc = tryToSearchNpc(evt.npcId);
		actor.setProperty((byte) 28, Util.str2int(evt.propertyValue));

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
		uiFocus = 0;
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
		uiFocus = 0;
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
		conSysteDb = null;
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
		boolean isCollodeWithNPC = false;
		for (int i = 0; i < npcs.size(); i++) {
			NPC dest = (NPC) npcs.elementAt(i);
			if(dest.getProperty((byte) 12) != 15 
					&& (moveXCollideWithNPC(npc, dest) || moveYCollideWithNPC(npc, dest) )){
				isCollodeWithNPC = true;
				break;
			}
		}
		return isCollodeWithNPC;
	}

	/**
	 * Fires at most one event for npc. For type 6 events, the rectangle is widened to the whole
	 * map, and the NPC to check is swapped to the one named by the first code-0 condition, which
	 * is given the actor's property 13. The first enabled event whose conditions all pass
	 * scanProperty runs, then the method returns. Events with triggerMode 1 are re-enabled when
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
				if(events[i].type == 6){ //判断移动事件
					events[i].rectX = 0;
					events[i].rectY = 0;
					events[i].rectWidth = map.mapWidth;
					events[i].rectHeight = map.mapHeight;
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
				if(Util.collideRect(x, y, width, height, events[i].rectX,
						events[i].rectY, events[i].rectWidth, events[i].rectHeight)){
					// 发生碰撞,执行脚本解析,检测是否满足触发条件
					boolean checkPass = true;
					for (int j = 0; j < events[i].conditions.length; j++) {
						if(!npc.scanProperty(events[i].conditions[j])){
							checkPass = false;
							break;
						}
					}
					if(checkPass && events[i].enabled){
						// 执行脚本内容
						triggedEvent = events[i];
						executeEvent(triggedEvent);
						return;
					}
				}else{
					if(events[i].triggerMode == 1){
						events[i].enabled = true;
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
	 * mission, the first NPC matching the category of missions[missionIndex] gets 6. Other NPCs
	 * are left as they are.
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
		}else{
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
	
}
