/*
 * Holds one event record: an id, three strings, kind and flag bytes, priority, repeat, a
 * rectangular area and a table of conditions stored as three shorts each. read fills the record
 * from a binary stream in a fixed order and builds the condition table through addCondition.
 * removeCondition compacts that table, and copy produces an independent duplicate. conditionCount
 * tracks how many rows of conditions are in use, so after removals the array can hold more rows
 * than are live.
 */
package com.daltania.xyj1ad;

import java.io.DataInputStream;

public class Event {

    int conditionCount = 0;
    int areaLeft;
    int areaTop;
    int areaRight;
    int areaBottom;
    /**
     * Each row is {type, importance, subject}; the array length is fixed when read or copy
     * allocates it.
     */
    short[][] conditions;
    byte flag = (byte)0x00;
    byte kind = (byte)0x01;
    int id = 0;
    String name = "";
    int priority = 1;
    int repeat = 2;
    String description = "";
    String extra = "";
    boolean active = true;

    public void setArea(int left, int top, int right, int bottom) {
        this.areaLeft   = left;
        this.areaTop    = top;
        this.areaRight  = right;
        this.areaBottom = bottom;
    }
    
    /**
     * Returns the stored bounds; the four parameters do not affect the result.
     */
    public int[] getArea(int viewWidth, int viewHeight,int XPosMax, int YPosMax) {
        return new int[]{areaLeft, areaTop, areaRight, areaBottom};
    }
    
    /**
     * Field order must match the writer: an int id, three UTF strings, four bytes, then a byte
     * count and that many byte triples. The count is a signed byte, so a value above 127 reads as
     * negative and allocating the table throws; like any read error, that returns false and keeps
     * the fields already read.
     */
    public boolean read(DataInputStream dis) {  
            try{
                id = dis.readInt();
                name = dis.readUTF();
                description = dis.readUTF();
                extra		   = dis.readUTF();
                kind     = dis.readByte();
                flag      = dis.readByte();
			   	priority	= dis.readByte();
                repeat  	   = dis.readByte();
                int count = dis.readByte();
                // Sized to exactly count rows; addCondition writes at conditionCount, so that
                // counter has to be 0 here.
                conditions = new short[count][3];

                for(int i = 0; i < count; i++){
                    int type		= dis.readByte();
                    int importance	= dis.readByte();
                    int subject		= dis.readByte();
                    addCondition(type, importance, subject);

                }

                return true;
            }catch (Exception e) {
                            e.printStackTrace();
                    }
            return false;
    }

    /**
     * There is no bounds check, so a call when conditionCount equals conditions.length throws
     * ArrayIndexOutOfBoundsException.
     */
    public void addCondition(int type, int importance, int subject){
        conditions[conditionCount][0] = (short)type;
        conditions[conditionCount][1] = (short)importance;
        conditions[conditionCount][2] = (short)subject;
        conditionCount++;
    }

    /**
     * Shifts rows after index down by one; index must be in 0..conditionCount-1. The freed last
     * slot gets a row of its own, as the shift leaves it sharing the row of the slot before it.
     */
    public void removeCondition(int index){
        short[][] conditionsPart1 = new short[index][3];
        System.arraycopy(conditions, 0, conditionsPart1, 0, index);

        // Example with count 4 and index 1: part1 holds row 0 and part2 holds rows 2 and 3, which
        // are written back to slots 1 and 2.
        short[][] conditionsPart2 = new short[conditionCount - 1 - index][3];
        System.arraycopy(conditions, index + 1, conditionsPart2, 0, conditionCount - 1 - index);

        conditionCount--;

        System.arraycopy(conditionsPart1, 0, conditions, 0, conditionsPart1.length);
        System.arraycopy(conditionsPart2, 0, conditions, index, conditionsPart2.length);
        conditions[conditionCount] = new short[3];

    }

    public String getEventDescription() {
        return description;
    }
    
	/**
	 * Strings are shared as immutable values. Condition rows are copied element by element, so
	 * editing the copy's table leaves this one unchanged. The new table has only conditionCount
	 * rows, dropping the spare zero rows that removals leave behind.
	 */
	public Event copy(){
		Event event = new Event();
		
		event.id = this.id;
		event.name = this.name;
		event.kind = this.kind;
		event.flag = this.flag;
		event.priority = this.priority;
		event.repeat = this.repeat;
		event.description = this.description;
		event.extra = this.extra;
		event.conditionCount = this.conditionCount;
		event.active = this.active;
		event.setArea(this.areaLeft, this.areaTop, this.areaRight, this.areaBottom);
		event.conditions = new short[conditionCount][3];
		for(int i=0;i<this.conditionCount;i++){
			System.arraycopy(this.conditions[i], 0, event.conditions[i], 0, this.conditions[i].length);
		}
		return event;
	}
}
