/*
 * Drives the game screen as a state machine: the static worldStatus picks which branch of execute
 * handles each UI command string, and enterNextStatus and returnPreviousStatus move between
 * screens such as dialogs, shops, menus and settings. Shared static state (actor, map, mission,
 * items, uiPanels, text, rmsData) is read and changed by every branch, so one command can change
 * the player, the current mission, the saved data and the visible panel together. A confirm dialog
 * stores a command in currentCommand, and a later status-2 answer acts on it. After any handled
 * command, execute clears the Key press state. executeEvent finds an event by id and runs it.
 */
package com.daltania.xyj1ad;

import com.daltania.ui.UBaseUI;
import com.daltania.ui.UCommandListener;
import com.daltania.ui.UData;
import com.daltania.ui.UForm;
import com.daltania.ui.UGrid;
import com.daltania.util.Util;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public class World extends Canvas implements UCommandListener, UData, Data, Runnable{
	
    static String currentCommand;
    static Vector chatLines;
    static String[][] buyOptions;
    static Item items[];
    public static Map map;
    static NPC actor;
    public static byte rmsData[][];
    public static String[] text;
    public static UBaseUI uiPanels[];
    static Mission missions[];
    static short[] missionIds;
    /**
     * Selects the branch of execute that handles a command; the values match the numbers passed to
     * enterNextStatus.
     */
    public static int worldStatus;
    static Mission mission;
    static Action[] actions = new Action[32];
    public static byte statusIndex = 0;
    static int frameCount = 0;
 	Item selectedItem;
    Talent[][] talents;
 	int cursorX;
 	int cursorY;
    Camera camera;
    Event[] events;
    Sprite sprites[];
    Vector effects;
    NPC talkingNpc;
 	String[] mapNames = null;
 	String[] hintTextsAlt = null;
    int itemOption = 0;
    int missionIndex = 0;
    /**
     * 0 means buying and 1 means selling; status 12 reads it to decide which trade to finish, and
     * -1 means neither is set.
     */
    byte tradeMode = -1;
    int tradeCount = 0;
    int maxTradeCount = 0;
    /**
     * Percentage applied to item prices when buying, so 100 charges the listed price.
     */
    int priceRate = 100;
    boolean missionChatMode = false;
    /**
     * -1 means no return to the main city is pending; status 2 stores the current time here, and
     * status 14 acts only while it is still -1.
     */
    public long returnMainCityTime = -1L;
    /**
     * Status 18 checks this against property 33 before offering the confirm, and the text[37]
     * confirm in status 2 subtracts it from property 33.
     */
    int pendingCost = 0;//待花费的金额
    String returnPosition;
    String nextMapId;
    private boolean soundEnabled;
    public byte maxBag;
	XYJ1 gameApp;
	public PlayMusic player;
	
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
					if (uiPanels[1].getUIFromTitle("H0").getContent().indexOf(text[75]) >= 0) {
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
						mission.progress=0;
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
						mission.progress=0;
						// Relies on returnPosition already holding a map id followed by '&'; the
						// text before '&' is compared with the current map id.
						boolean isMainCity=map.getMapFileID().equals(returnPosition.substring(0,returnPosition.indexOf('&')));
						mission=null;
						setUIContent(uiPanels[3],"L12","",-1);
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
					uiPanels[4].keyUpdate(2);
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
					setUIContent(uiPanels[17], "H0", text[66],-1);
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
					initBuyOrSaleUI((UForm) uiPanels[6], maxBag);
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
							tryToTransActotToMainCity();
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
					// Reads the typed count from field T0; a non-numeric entry makes parseInt
					// throw.
					tradeCount = Integer.parseInt(uiPanels[12].getUIFromTitle("T0").getContent());
					if (tradeMode == 0) {
						// Returning here skips the key reset at the end of execute and leaves the
						// count dialog open.
						if (tradeCount > maxTradeCount) {
							showMessage(text[28]+"最大购买数"+ maxTradeCount+  "个！");
							return;
						}
    					UGrid grid = (UGrid) uiPanels[6].getUIFromTitle("G0");
    					new Item();
    					int option = Util.str2int(grid.cmd[grid.propertyB[12]]);
    					Item item = Item.copy(items[option]);
						item.setNumber(tradeCount);
						// Cost is price*priceRate/100*count with integer division done first;
						// price 15 at rate 90 for 3 items gives 1350/100 = 13, then 39.
						actor.setProperty((byte) 33,(actor.getProperty((byte) 33)-item.price*priceRate/100*tradeCount));
						returnPreviousStatus();
						actor.addItem(item,1);
						setUIContent(uiPanels[6],"L13",text[15]+actor.getProperty((byte) 33),-1);
					} else if (tradeMode == 1) {
						if (tradeCount > maxTradeCount) {
							showMessage("最大卖出数" + maxTradeCount + "个！");
							return;
						}
						UGrid grid = (UGrid) uiPanels[30].getUIFromTitle("G0");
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
							mission.update(mission.type, actor.getItem()[option].count - tradeCount,"");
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
					tryToTransActotToMainCity();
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
					byte index = uiPanels[16].propertyB[12];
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
					setUIBGImage((UForm) uiPanels[18], "L11", null);
					setUIBGImage((UForm) uiPanels[18], "L12", null);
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
					saveSound();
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
					initBuyOrSaleUI((UForm) uiPanels[30], maxBag);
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
				// with a perRow of 4, command "5" gives option 6, row 1, column 2.
				int option=1+Util.str2int(command);
				byte result=talents[option/Talent.perRow][option%Talent.perRow].addTalent(talents);
				// Result 1 needs no message, 2 and -2 each show their own message, and any other
				// value shows the talent's unmet condition.
				if(result==1)
				{
				}
				else if(result==2)
				{
					showMessage(talents[option/Talent.perRow][option%Talent.perRow].name+text[189]);
				}
				else if(result==-2)
				{
					showMessage("没有可用的天赋点,加点失败！");
				}
				else
				{					
					showMessage(talents[option/Talent.perRow][option%Talent.perRow].getConditionString(talents)+text[191]);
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
}
