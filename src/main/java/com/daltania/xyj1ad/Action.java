/*
 * Holds the animation tables for one sprite; a static counter tracks how many Action objects have
 * been made.
 */
package com.daltania.xyj1ad;

/**   
 * <p>Title: Action类</p>   
 * <p>Description:用于存储图像序列的数据</p>   
 */
public class Action {
	public static int index = 0;
    public short[][] action;
    public short[][] frame;
    /** 攻击区域 */
    public short[][] attack;
    /**被攻击区域*/
    public short[][] beAttack;
    /**碰撞区域*/
    public short[][] collide;
    /** 动作名 */
    public byte[] actionName;
    //定义ID
    public int spriteID = -1;
    
    public Action(int id) {
    	spriteID = id;
        Action.index++;
    }
    
    /**
     * Each action row is a flat list of pairs, and the second value of each pair is summed:
     * {3,2,5,4} gives 6.
     */
    public int getActionFrameCount(int action_id) {
        int total = 0;
        for (int i = 0; i < this.action[action_id].length; i += 2) {
            total += this.action[action_id][i + 1];
        }
        return total;
    }
}
