/*
 * World is the game canvas. A background thread started by start() runs a paced loop that updates
 * the game, repaints and sleeps until stop() sets its flag. Most shared state is static (items,
 * rms, rmsData, text, ui, map, actor, tip), so other classes and these methods read and change the
 * same objects. Save helpers edit the in-memory rmsData sections and then push them to the record
 * store through rms.modifyRecord. SMS rewards are granted from sendUpdate once enough sends
 * succeed, and tryToAttactWithEnemy resolves a single hit between two NPCs.
 */
package com.daltania.xyj1ad;

import com.daltania.ui.UBaseUI;
import com.daltania.ui.UCommandListener;
import com.daltania.ui.UData;
import com.daltania.util.Util;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class World extends Canvas implements UCommandListener, UData, Data, Runnable {
	/**
	 * Prototype items picked by fixed index (26 to 30, 129); each is passed through Item.copy
	 * before the actor gets it, so the prototypes are not handed out directly.
	 */
	static Item[] items;
	/**
	 * Grid read as talents[n / Talent.columns][n % Talent.columns] for n from 1, so cell [0][0] is
	 * never visited; null cells hold no talent.
	 */
	Talent[][] talents;
	public static RMS rms;
	/**
	 * One byte array per save section, indexed by the RMS.RMS_SAVE_* constants; edits stay in
	 * memory until rms.modifyRecord writes them.
	 */
	public static byte[][] rmsData;
	public static String[] text;

	public static UBaseUI[] ui;

	static Action[] actions = new Action[32];
	static String[] npcNames;
	public static Map map;
	static NPC actor;
	int cursorX;
	int cursorY;
	static Tip tip;
	Camera camera;
	Event[] events;
	Sprite[] sprites;
	Sprite[] effectSprites;
	Vector effects;
	/**
	 * A value of 33 makes the loop call keyUpdate instead of update.
	 */
	public static int worldStatus;
	NPC talkingNpc;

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

	int attackState = 0;
	int gold = 0;
	int missionIndex = 0;
	int cycleCounter = 0;

	/**
	 * Index that returnPreviousStatus steps back by one, never below 0.
	 */
	public static byte statusIndex = 0;

	static short[] missionIds;

	boolean missionChatMode = false;

	private boolean soundEnabled;
	/**
	 * While true, the loop skips update and repaint for that frame but still sleeps.
	 */
	boolean painting;
	XYJ1 gameApp;
	public PlayMusic player;

	/**
	 * Draws the counts of the items in equip slots 6 and 7 at the "L13" element of ui[3], the
	 * second shifted right by propertyI[2]; a slot of -1 or an item lookup of null draws nothing.
	 */
	public void renderMainUI(Graphics g) {
		UBaseUI baseUI = ui[3].getUIFromTitle("L13");
		if (actor.equipSlots[6] != -1 && actor.getItem(actor.getItem(), actor.equipSlots[6]) != null) {
			tip.drawNumber(g, "" + actor.getItem(actor.getItem(), actor.equipSlots[6]).count, baseUI.propertyI[0], baseUI.propertyI[1], 0);
		}
		if (actor.equipSlots[7] != -1 && actor.getItem(actor.getItem(), actor.equipSlots[7]) != null) {
			tip.drawNumber(g, "" + actor.getItem(actor.getItem(), actor.equipSlots[7]).count, baseUI.propertyI[0] + baseUI.propertyI[2], baseUI.propertyI[1], 0);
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
			g.drawRect(sprites[i].x - camera.getCameraPosition()[0] - Map.gridWidth / 2 + dx, sprites[i].y - camera.getCameraPosition()[1]
					- Map.gridHeight + dy, Map.gridWidth, Map.gridHeight);
			g.drawString("S" + i, sprites[i].x - camera.getCameraPosition()[0] - Map.gridWidth / 2 + dx, sprites[i].y - camera.getCameraPosition()[1]
					- Map.gridHeight + dy, 0);
		}
	}

	/**
	 * Talent n sits at row n / columns and column n % columns and is labelled through UI element
	 * "B" + (n - 1); with 4 columns, n = 5 reads talents[1][1] into "B4". The unused-point count
	 * is then centred in "L20".
	 */
	public void renderTalentUI(Graphics g) {
		for (int n = 1; n < (Talent.columns * Talent.rows); n++) {
			if (talents[n / Talent.columns][n % Talent.columns] != null) {
				UBaseUI talentUI = ui[31].getUIFromTitle("B" + (n - 1));
				tip.drawNumber(g, talents[n / Talent.columns][n % Talent.columns].level + "/" + talents[n / Talent.columns][n % Talent.columns].maxLevel, talentUI.propertyI[0]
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
		for (int n = 1; n < Talent.columns * Talent.rows; n++) {
			if (talents[n / Talent.columns][n % Talent.columns] != null) {
				talents[n / Talent.columns][n % Talent.columns].level = 0;
				talents[n / Talent.columns][n % Talent.columns].addProperty();
			}
		}
		Talent.allTalentNum = (byte) actor.getProperty((byte) 23);
		Talent.noUseTalentNum = (byte) actor.getProperty((byte) 23);

		// Byte property 29 goes back to a fixed starting pattern, the same array
		// tryToAttactWithEnemy reads as hero skill levels.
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
			modifyRMSData(RMS.RMS_SAVE_ACTOR, 14, (byte) 1);
			modifyRMSData(RMS.RMS_SAVE_ACTOR, 15, (byte) 1);
			modifyRMSData(RMS.RMS_SAVE_ACTOR, 16, (byte) 1);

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

	public synchronized void send(String p, String m) {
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
					item.count = 5;
					item.count = 5;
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

	public void setMapStartPostion(int x, int y) {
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

	/**
	 * smsCounter is saved as byte 2 of the SMS section, so progress toward smsThreshold survives a
	 * restart.
	 */
	byte smsCounter;
	byte smsThreshold;
	byte smsType;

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

	public void smsSend(byte smsType, byte smsXiaoBao, byte smsIndex) {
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

	public void tryToAttactWithEnemy(NPC attacker, NPC beAttacker) {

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
							map.view.setShakeON();
						}
						if (beAttacker.getProperty((byte) 19) == 0) {
							beAttacker.state = 0;
						} else {
							// Hits on a target with property 19 not 0 count up attacker.state;
							// every tenth hit adds 2% of property 3 to property 32 with property 3
							// as cap, so 500 gives +10.
							attacker.state++;
							tip.addTip(actor.state + "", 0xff0000, 2, cursorX + map.view.offsetX - 24, cursorY + 40, cursorX + map.view.offsetX - 24, cursorY + 40, 8);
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
										&& attacker.sprite.frameIndex >= actions[attacker.sprite.actionId].getActionFrameCount(attacker.sprite.actionIndex) / 2) {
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
									map.view.setShakeON();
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
						Sprite ef = effectSprites[critical + 1].copy();
						ef.x = -camera.getCameraPosition()[0] + cursorX + beAttacker.getProperty((byte) 25);
						ef.y = -camera.getCameraPosition()[1] + cursorY + beAttacker.getProperty((byte) 26) - beAttacker.getProperty((byte) 1) / 2
								+ beAttacker.getProperty((byte) 27) / 16;
						ef.actionIndex = attacker.getProperty((byte) 4) == 3 ? 0 : 1;
						effects.addElement(ef);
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

}
