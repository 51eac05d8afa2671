/*
 * An item record loaded from a binary stream by read, with property and use-condition tables of
 * three shorts per row plus numeric attributes. use checks both tables against an NPC, then
 * applies the type-specific effect and returns the count left, or -1. copy makes a duplicate that
 * owns its own tables, and isLost decides from a power value whether the item drops.
 */
package com.daltania.xyj1ad;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Item {

	short[][] properties;
	/** 装备使用条件 */
	short[][] useConditions;
	short id;
	short number;
	short kind;
	short type;
	/** stack cap, 0 = none */
	short subType;
	short quality;
	short iconId;
	/** buying price; selling pays a tenth */
	short price;
	/** items index of the next weapon level (-1 at the top), or of a suit's bonus item */
	short grade;
	short lostMin;
	short lostMax;
	short level;
	String name;
	String description;

    public void setNumber(int number) {
        // Stored through a byte cast, so numbers outside -128..127 wrap; setLevel below does the
        // same.
        this.number = (byte)number;
    }

    public void setLevel(short level) {
        this.level = (byte)level;
    }
    
    public int  getType(){
    	return type;
    }
    
    public short  getID(){
    	return id;
    }
    
    public int  getNumber(){
    	return number;
    }

    public short[][] getProperty(){
    	return properties;
    }
    
    public short getLevel(){
       return level;
    }
    
    /**
     * Power must fall in a window that is 100 wider per dropRate point, shifted back inside 0..1000
     * when it leaves the range.
     */
    public boolean isLost(int power, int dropRate) {
        int max = 1000;
    	boolean result = false;
        // drop range widened by 50 per point of dropRate, kept within 0..1000
        int min = lostMin - dropRate * 50;
        int upper = lostMax + dropRate * 50;
        // Example: lostMin 300, lostMax 400 and dropRate 2 give a window of 200..500. With lostMin
        // 20, lostMax 100 and dropRate 1, min reaches -30, so the window moves to 0..180.
        if (min < 0) {
            upper += 0 - min;
            min = 0;
        }
        // Example: lostMin 900, lostMax 980 and dropRate 2 give an upper bound of 1080, which
        // overshoots by 80, so min drops to 720 and max stays 1000.
        if (upper > 1000) {
            upper -= 1000;
            min -= upper;
        } else {
            max = upper;
        }
        return power >= min && power <= max ? true : result;
    }


    /**
     * Returns -1 when the stack is empty or when any row of either table fails npc.scanProperty.
     * Both tables are checked in full before any effect is applied. Otherwise it returns number
     * after the effect: one less for types 9, 10 and 12, unchanged for other types.
     */
    public int use(NPC npc) {
        if( number > 0 ){
        for(int i=0;i<useConditions.length;i++){
        	if(!npc.scanProperty((byte)useConditions[i][0], (byte)useConditions[i][1], useConditions[i][2])){
        		return -1;
        	}
        }
        for(int i=0;i<properties.length;i++){
        	if(!npc.scanProperty((byte)properties[i][0], (byte)properties[i][1], properties[i][2])){
        		return -1;
        	}
        }
        switch(type){
            case 9:
            case 10:
            case 12:
                number -- ;
                // At zero, a tip with the item name is queued and the item is removed from the NPC
                // by id.
                if( number == 0 ){
                    World.tip.addTip("[^" + name.length() + "FF0000" + name + World.text[124]);
                    npc.removeItem(id, (byte)0);
                }
           break;
            case 14:
					// Type 14 drops the actor image, and the NPC's action unless another sprite
					// shares it, then reloads the sprite.
					World.tileImage2.nullActorImage();
					if (!World.getInstance().checkActionShare(npc.sprite.actionIndex)) {
						World.actions[npc.sprite.actionIndex] = null;
					}
					npc.loadSprite(true, true);
               break;
        }
        return number;
        }else{
        	return -1;
        }

    }




    public void render(Graphics g) {
	}

	/**
	 * Rows are copied per array, so edits to the copy's tables leave the source unchanged; strings
	 * are shared. Both source tables must be non-null.
	 */
	public static Item copy(Item item) {
		Item temp = new Item();
		temp.properties = new short[item.properties.length][];
		for (int i = 0; i < item.properties.length; i++) {
			temp.properties[i] = new short[item.properties[i].length];
			System.arraycopy(item.properties[i], 0, temp.properties[i], 0, item.properties[i].length);
		}
		temp.useConditions = new short[item.useConditions.length][];
		for (int i = 0; i < item.useConditions.length; i++) {
			temp.useConditions[i] = new short[item.useConditions[i].length];
			System.arraycopy(item.useConditions[i], 0, temp.useConditions[i], 0, item.useConditions[i].length);
		}
		temp.id = item.id;
		temp.number = item.number;
		temp.kind = item.kind;
		temp.type = item.type;
		temp.quality = item.quality;
		temp.subType = item.subType;
		temp.name = item.name;
		temp.description = item.description;
		temp.iconId = item.iconId;
		temp.level = item.level;
		temp.lostMin = item.lostMin;
		temp.lostMax = item.lostMax;
		temp.grade = item.grade;
		temp.price = item.price;
		return temp;
	}
	public static Item copy(Item item, short number) {
       Item temp = copy(item);
       // The byte cast wraps counts above 127.
       temp.number = (byte)number;
       return temp;
    }
	/**
	 * Order matches the writer: a byte row count and that many short triples of properties, two
	 * UTF strings, a byte count and triples of use conditions, then twelve shorts from id to
	 * level. On an exception it returns false and keeps the fields read so far.
	 */
	public boolean read(DataInputStream dis) {
		boolean result = false;
        try {
        	int len = dis.readByte();
			properties = new short[len][3];
			for(int i=0;i<len;i++){
				properties[i][0] = dis.readShort();
				properties[i][1] = dis.readShort();
				properties[i][2] = dis.readShort();
			}
			name = dis.readUTF();
			description = dis.readUTF();
			len = dis.readByte();
			useConditions = new short[len][3];
			for(int i=0;i<len;i++){
				useConditions[i][0] = dis.readShort();
				useConditions[i][1] = dis.readShort();
				useConditions[i][2] = dis.readShort();
			}
			id = dis.readShort();
			number = dis.readShort();
			iconId = dis.readShort();
			quality = dis.readShort();
			kind = dis.readShort();
			type = dis.readShort();
			subType = dis.readShort();
			price = dis.readShort();
			grade = dis.readShort();
			lostMin = dis.readShort();
			lostMax = dis.readShort();
			level = dis.readShort();
			result = true;
        } catch (Exception e) {
			e.printStackTrace();
        }
        return result;
	}
    
	public void setTarget(NPC npc){
	}

	public void setOwner(NPC npc){
	}
}
