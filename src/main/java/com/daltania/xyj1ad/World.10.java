/*
 * Refreshes the game canvas's forms from game state. Each update method reads the shared static
 * tables (actor, items, missions, text, ui, rmsData) and writes labels, progress bars, grids and
 * icons into one numbered form of the ui array through setUIContent, setUIBGImage,
 * setUISelectedBGImage and setUIHide. Those tables must be loaded before any update runs.
 * updateSprite and updateEffect advance animation by one frame per call. Some updates also write
 * state back, such as the skill row of rmsData and pendingCost for a weapon upgrade.
 */
package com.daltania.xyj1ad;

import com.daltania.ui.UBaseUI;
import com.daltania.ui.UCommandListener;
import com.daltania.ui.UData;
import com.daltania.ui.UForm;
import com.daltania.ui.UGrid;
import com.daltania.ui.UProgress;
import com.daltania.ui.UTextBox;
import com.daltania.util.Util;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class World extends Canvas implements UCommandListener,UData,Data,Runnable {
	static String[][] buyOptions;
	static Item[] items;
	static String[] npcNames;
	static NPC actor;
	static Tip tip;
	/**
	 * Rows are indexed by RMS constants: updateMainUI replaces the RMS_SAVE_SKILL row on every
	 * call, and updateMsgBuyUI reads byte 1 of the RMS_SAVE_SMS row.
	 */
	public static byte[][] rmsData;
	public static String[] text;
	public static UBaseUI[] ui;
	static Mission[] missions;
	static Mission mission;

	Talent[][] talents;
	
	int cursorX, cursorY;
	Camera camera;
	Event[] events;
	Sprite[] sprites;
	Vector effects;
	NPC talkingNpc;
	String[] mapNames=null;
	
	/**
	 * Counts down by one on each updateMainUI call while talkingNpc is set; the target's name,
	 * level and bar show only while it is still zero or above.
	 */
	int attackState=0;
	
	/**
	 * pendingCost is recomputed by updateWeaponsLevelUpUI as the summed upgrade price, and is 0
	 * when no target item is chosen.
	 */
	int gold=0, missionIndex=0, pendingCost=0;
	String missionTitle;
	public String[] itemkind;
	byte smsCounter,smsThreshold;
	private boolean soundEnabled;
	int iconBase;
	public byte maxBag;
	public PlayMusic player;
	
	
	public static String[] propertyName = null;
	public static String[] expression = null;
	static byte actionCapacity = 32;
	/**
	 * Sized from actionCapacity when the class loads, so changing actionCapacity later does not
	 * resize this array.
	 */
	static Action[] actions = new Action[actionCapacity];
	
	/**
	 * Label colours indexed by item quality 0 to 4; any other quality is outside the array.
	 */
	public static int[] itemColor = { 0xffffff, 0x009933, 0x0000ff, 0xcc00cc, 0xff0000 };

	
	/**
	 * Always enters status 11 first. With no mission it steps straight back and shows
	 * text[79]+title+text[80] while missionIndex < missions.length, otherwise text[81].
	 */
	public void updateCurMissionUI(Mission o) {
		
			enterNextStatus(11);
			if ( o == null) {
				returnPreviousStatus();
				if (missionIndex < missions.length)
					showMessage(text[79]+missionTitle+text[80]);
				else
					showMessage(text[81]);
			} else {
				setUIContent(ui[11], "L23", ((Mission) o).title, -1);
				setUIContent(ui[11], "L12", ((Mission) o).description, -1);
				setUIContent(ui[11], "L25", ((Mission) o).rewardExp+"", -1);
				setUIContent(ui[11], "L24", ((Mission) o).rewardGold+"", -1);
				setUIContent(ui[11], "L21", npcNames[((Mission) o).slot], -1);
				setUIContent(ui[11], "L22", ((Mission) o).hidden ? text[211] : text[212], -1); 
				UTextBox textBox = (UTextBox) ui[11].getUIFromTitle("E0");
				// Cleared first so rewards from the previously shown mission do not stay in the
				// list.
				textBox.removeAllItem();
				// Each reward line is its name coloured by quality, then "×" and the count; a
				// count of 3 ends in "×3".
				for (int i = 0; i < ((Mission) o).rewards.length; i++) 
					textBox.addItem(Util.transStr(((Mission) o).rewards[i].name, itemColor[((Mission) o).rewards[i].quality]) + "×" + ((Mission) o).rewards[i].count);
			}
		
	}

	
	public void updateEffect() {
		for (int i = 0; i < effects.size(); i++) {
			Sprite sprite = (Sprite) effects.elementAt(i);
			sprite.nextFrame();
			if (!sprite.alive) {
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
			int n;
			if (g.propertyB[11] <= 0) {
				return;
			}
			n = Util.str2int(g.cmd[g.propertyB[12]]);
			item = npc.getItem(npc.getItem(), n);

			for (int i = 0; i < actor.equipSlots.length && actor.item != null; i++) {
				// equipped items are highlighted
				if (actor.equipSlots[i] == item.id) {
					// Redraws the selected cell with its own command and images but colour 0xff00
					// when that item is equipped.
					g.setItem(g.propertyB[12], g.getUtilCmd(g.propertyB[12]), "", g.getUtilBGImage(g.propertyB[12]), g.getUtilSelectedBGImage(g.propertyB[12]), 0xff00);
				}
				if (actor.equipSlots[i] >= 0) {
					if (items[actor.equipSlots[i]].kind == item.kind) {
					}
				}
			}
		}
		String inf = "";
		for (int i = 0; i < item.properties.length; i++) {
			// Each property row is {name index, expression index, value}; row {0,1,5} gives
			// propertyName[0]+expression[1]+"5" followed by "；".
			inf += propertyName[item.properties[i][0]] + expression[item.properties[i][1]] + item.properties[i][2];
			inf += "；";
		}
		
		
		String a = itemkind[item.kind] + ":" + item.name + "×"
				+ item.count + "[" + item.getLevel() + text[16];
		setUIContent(ui[7], "L12", a, item == null ? -1 : itemColor[item.quality]);
		setUIContent(ui[7], "L11", inf, item == null ? -1 : itemColor[item.quality]);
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

		// Writes five gold digits, most significant first: i=5 fills L7 using Util.tenToTen(4) as
		// divisor, i=1 fills L11.
		for (int i = 5; i > 0; i--) {
			setUIBGImage(ui[3], "L" + (12 - i), Tip.smallNum[gold / Util.tenToTen(i - 1) % 10]);
		}
		if (mission != null) {
			// For mission types 1 and 6 while executing, progress is synced to the count of the
			// first bag item whose id matches targetId.
			if ((mission.type == 1 || mission.type == 6) && mission.isExecute()) {
				for (int i = 0; actor.item != null && i < actor.item.length; i++)
					if (actor.item[i].id == mission.targetId) {
						mission.update(mission.type, actor.item[i].count, "");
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
			setUIBGImage(ui[3], "B4", Tip.itemIcon[items[actor.equipSlots[6]].icon]);
			setUISelectedBGImage(ui[3], "B4", Tip.itemIcon[items[actor.equipSlots[6]].icon]);
		} else {
			setUIBGImage(ui[3], "B4", null);
			setUISelectedBGImage(ui[3], "B4", null);
		}
		if (actor.equipSlots[7] != -1 && actor.getItem(actor.getItem(), actor.equipSlots[7]) != null) {
			setUIBGImage(ui[3], "B5", Tip.itemIcon[items[actor.equipSlots[7]].icon]);
			setUISelectedBGImage(ui[3], "B5", Tip.itemIcon[items[actor.equipSlots[7]].icon]);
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
		boolean flag = false;

		lastIndex = g.propertyB[12];
		g.removeAllItem();
		g.setContent((maxBag/10)+",10,0");
		if (npc.item != null) {

			for (int i = 0; i < (npc.item.length >= maxBag ? maxBag : npc.item.length); i++) {
				for (int j = 0; j < actor.equipSlots.length && actor.item != null; j++) {
					if (actor.equipSlots[j] == npc.item[i].id) {
						flag = true;
						break;
					}
				}

				// Equipped items get colour 0xff00, others 0x4a676d; flag is reset after each
				// item.
				g.addItem(npc.item[i].id + "", "", Tip.itemIcon[npc.item[i].icon], Tip.itemIcon[npc.item[i].icon], flag ? 0xff00 : 0x4a676d);
				flag = false;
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
		// The selection plus one is split by Talent.columns into row and column; with 4 columns,
		// selected cell 5 gives index 6 and talents[1][2].
		int index = ui[31].propertyB[12] + 1;
		setUIContent(ui[31], "L18", talents[index / Talent.columns][index % Talent.columns].name, -1);
		setUIContent(ui[31], "L19", talents[index / Talent.columns][index % Talent.columns].description + talents[index / Talent.columns][index % Talent.columns].getPropertyString(), -1);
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
			setUIContent(form, "L12", "", -1);
			setUIContent(form, "L14", "", -1);
			setUIBGImage(form, "L18", null);
			pendingCost = 0;
		}
		// Shows pendingCost beside the actor's property 33 so the two can be compared.
		setUIContent(form, "L19", text[33] + pendingCost+text[63]+"您有"+actor.getProperty((byte) 33)+text[63], -1);
	}
	
}
