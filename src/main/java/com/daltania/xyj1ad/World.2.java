/*
 * Turns touch and key input into actions for the player's character, or passes it to the on-screen
 * form of the current world status. A touch released in status 3, above the bottom 36 pixels,
 * becomes pointer code 1005 and goes through actorKeyUpdate. Every other touch goes to the UForm
 * in ui[worldStatus]. actorKeyUpdate maps codes to movement angles, talking, attacks, skills paid
 * for from MP, and quick item slots. Each handled press clears Key.isKeyPressed, so one press acts
 * only once. The static actor, map, mission, tip, text and ui are shared by every handler.
 */
package com.daltania.xyj1ad;

import com.daltania.ui.UBaseUI;
import com.daltania.ui.UCommandListener;
import com.daltania.ui.UData;
import com.daltania.ui.UForm;
import com.daltania.util.Util;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class World extends Canvas implements com.daltania.ui.UCommandListener, com.daltania.ui.UData, com.daltania.xyj1ad.Data, Runnable
{
	/**
	 * Screen height used by the touch handlers; the bottom 36 pixels are never treated as map
	 * input.
	 */
	public static int HEIGHT = 0;
	int cursorX;
	int cursorY;
	
	
	public static com.daltania.xyj1ad.Map map;           //地图类
	static NPC actor;              //自定义角色
	Camera camera;               //地图摄影机
	Event[] events;	//活动记录
	Vector npcs; //指向NPC

	static Mission mission;

	static Tip tip;	
	public static String[] text;	
	/**
	 * Indexed by worldStatus; each entry is cast to UForm, and null means that status has no form
	 * to receive touches.
	 */
	public static UBaseUI[] ui;
	/**
	 * Null until the first addMission, then it grows by exactly one id per call.
	 */
	static short[] missionIds;
	static Mission[] missions;
	
	/**
	 * Indexed by an animation's actionId to read frame counts for skill background effects.
	 */
	static Action[] actions = new Action[32];
	
	/**
	 * Status 3 takes map input, statuses 3 and 8 are paused to 33 when hidden, 7 refreshes item
	 * info after touches, and key 32 enters 9.
	 */
	public static int worldStatus;
	
	boolean actorLocked;//是否对自定义角色加锁

	String[] mapNames = null;
	String[] hintTextsAlt = null;

	public static int actorSpeed = 0;
	public PlayMusic player;
	/**
	 * Must be non-null whenever the actor's property 12 is 2, because the confirm branch reads it
	 * without a check.
	 */
	NPC talkingNpc; //后面事件即处理此npc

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
	


	public void actorKeyUpdate(int k) {

		// Read once per call; skills cost 20, 40, 75 or 100 percent of it with integer division,
		// e.g. Mp 150 costs 150*20/100 = 30.
		int Mp = Formula.getHeroMP(actor.getProperty((byte) 23));
		
		// key and pointer codes mapped to movement angles and actions
		switch (k) {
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
								mission.progress++;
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
					map.createScreemImage(2, 2);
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
						if(actor.getProperty((byte) 32)>=Mp*20/100 && (!map.isMainCity))
						{
							if(actor.getProperty((byte) 18)%17 < 4){
								if(actor.setAction(17*actor.getProperty((byte) 4) + 7))
								{
									actor.setProperty((byte) 32 ,actor.getProperty((byte) 32)-Mp*20/100);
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
						if(actor.getProperty((byte) 32)>=Mp*40/100 && (!map.isMainCity))
						{
							if(actor.getProperty((byte) 18)%17 < 4){
								if(actor.setAction(17*actor.getProperty((byte) 4) + 8))
								{
									actor.setProperty((byte) 32 ,actor.getProperty((byte) 32)-Mp*40/100);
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
						if(actor.getProperty((byte) 32)>=Mp*75/100 && (!map.isMainCity))
						{
							if(actor.getProperty((byte) 18)%17 < 4){
								if(actor.setAction(17*actor.getProperty((byte) 4) + 9))
								{
									actor.setProperty((byte) 32 ,actor.getProperty((byte) 32)-Mp*75/100);
									if(actor.getProperty((byte) 4) == 3){
										actor.setProperty((byte) 10, 0);
									}
									else{
										actor.setProperty((byte) 10, 180);
									}
									actor.setProperty((byte) 9, 0);
									// The background colour effect lasts as many frames as the
									// skill action that just started.
									map.renderBGColor(new int[]{0xffffff,0xffffff,0xff0000,0xff0000},actions[actor.animation.actionId].getActionFrameCount(actor.animation.actionIndex));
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
						if(actor.getProperty((byte) 32)>=Mp*100/100 && (!map.isMainCity))
						{
							if(actor.getProperty((byte) 18)%17 < 4){
								if(actor.setAction(17*actor.getProperty((byte) 4) + 10))
								{
									actor.setProperty((byte) 32 ,actor.getProperty((byte) 32)-Mp*100/100);
									if(actor.getProperty((byte) 4) == 3){
										actor.setProperty((byte) 10, 0);
									}
									else{
										actor.setProperty((byte) 10, 180);
									}
									actor.setProperty((byte) 9, 0);
									map.renderBGColor(new int[]{0x000000,0xff0000,0xff0000},actions[actor.animation.actionId].getActionFrameCount(actor.animation.actionIndex));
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
	 * Returns true as soon as any NPC's animation uses the given actionId; an empty npcs vector
	 * gives false.
	 */
	public boolean checkActionShare(int actionType){
		boolean flag = false;
		for (int i=0;i<npcs.size();i++) {
			if(((NPC)npcs.elementAt(i)).animation.actionId == actionType){
				flag = true;
				break;
			}
		}
		return flag;
	}

	
	public void clearScreen(Graphics g){
		// Fills the whole canvas with black (colour 0).
		g.setColor(0);
		g.fillRect(0,0,getWidth(),getHeight());		
	}
}
