/*
 * Drives one NPC by a rule table: read() loads rows of four shorts (opcode, priority, two
 * arguments), and each row carries its own triples checked against the owner NPC and the player
 * actor. setOwner must run before update(), because it captures the start point, speed and vision
 * radius. On each call, update() first decides from the owner's STATUS whether the running command
 * has ended. Once no command is active, mode 0 picks the matching row of highest priority every
 * interval ticks, and mode 1 runs the rows in order. runCommand mostly turns a row into a moveTo
 * target or an action, then marks the command as started so the next update() can watch it.
 */
package com.daltania.xyj1ad;

import com.daltania.util.Util;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**   
 * <p>Title:人工智能（游戏性使用）</p>   
 * <p>Description:人工智能类AI主要处理NPC和主角、NPC和事件之间的交互，采用基于规则的方法：
 * 按条件表选出优先级最高的命令并执行</p>   
 */
public class  AI implements Data
{
	//NPC及其主要状态信息
	NPC owner;
	String name;
	byte type;
	/**
	 * Frame counter kept modulo interval; mode 0 only makes a new choice when it is 0, and
	 * completeCommand resets it to 1.
	 */
	int tick;
	/**
	 * 0 selects rows by condition and priority; 1 plays rows in order until finished; any other
	 * value runs nothing once the current command ends.
	 */
	byte mode;
	byte extra;
	/**
	 * One row per command: [0] opcode for runCommand, [1] priority used by mode 0, [2] and [3]
	 * opcode arguments.
	 */
	short [][] commands;
	/**
	 * For each command row, a list of 3-short triples that must all pass owner.scanProperty for
	 * the row to match.
	 */
	short [][][] conditions;
	/**
	 * Same layout as conditions, but the triples are tested with World.actor.scanProperty and are
	 * skipped when there is no actor.
	 */
	short [][][] worldConditions;

	/**
	 * Taken from the owner's SPEED in setOwner and handed back to the owner by moveTo, since
	 * setOwner zeroes the owner's own value.
	 */
	byte speed;
	/**
	 * Owner position when setOwner ran; opcodes 0, 3 and 5 move relative to it.
	 */
	int startX;
	int startY;
	/**
	 * Destination of the current move; update() ends a MOVETO command when the owner is within one
	 * speed step of it.
	 */
	int targetX;
	int targetY;
	/**
	 * Captured from VISION before updateVision starts overwriting that property with the distance
	 * to the player; used as the patrol radius of opcode 0.
	 */
	int range;
	//一些开关变量等
	int interval = 5;
	short currentIndex = 0;
	/**
	 * True while no command is active; only then does update() start another row.
	 */
	boolean commandDone = true;
	/**
	 * Next row for mode 1, advanced by each completeCommand.
	 */
	int commandIndex = 0;
	/**
	 * Set once commandIndex passes the last row, which stops mode 1 for good.
	 */
	boolean finished = false;
	
	//所有AI的基本构造函数
	public AI()
	{
		commandIndex = 0;
		finished = false;
	}
	//运行AI命令序列
	private void runCommand(int idx) {
		// Every branch, including unknown opcodes, falls through to startCommand, so the command
		// stays open until update() sees a status that ends it.
		switch (commands[idx][0]) {
		case 0:
			//做个随机运动，类似巡逻
			int tempAngle = Util.rand(0, 2) * 180;
			// cos256/sin256 results are divided by 256, so the offset is about range pixels from
			// the start point along the chosen angle; y is subtracted from startY.
			moveTo(startX + ((Util.cos256(tempAngle) * range) / 256), startY - ((Util.sin256(tempAngle) * range) / 256));
			break;
		case 1:
			//获得攻击方向
			int faceAngle = Util.getAngle(World.actor.getProperty(XPOS), World.actor.getProperty(YPOS), owner.getProperty(XPOS), owner.getProperty(YPOS));
			// Only turns the owner; STATUS is unchanged, so a NORMAL owner ends the command on the
			// next update().
			owner.setProperty(Data.ANGLE, faceAngle);
			break;
		case 2:
			//找到一个特定位置，即移动到一个特定位置
			if(commands[idx][2] == (short)-1 && commands[idx][3] == (short)-1)
				this.moveTo(this.targetX, this.targetY);
			else
			{
				int targetRangeX = commands[idx][2] * Map.gridWidth + Map.gridWidth / 2;
				int targetRangeY = commands[idx][3] * Map.gridHeight + Map.gridHeight / 2;
				moveTo(targetRangeX, targetRangeY);
			}
			break;
		case 3:
			//移动到初始位置
			if(commands[idx][2] == (short)-1 && commands[idx][3] == (short)-1)
				this.moveTo(this.startX, this.startY);
			else
			{
				int targetRangeX = commands[idx][2] * Map.gridWidth + Map.gridWidth / 2;
				int targetRangeY = commands[idx][3] * Map.gridHeight + Map.gridHeight / 2;
				moveTo(targetRangeX, targetRangeY);
			}
			break;
		case 4:
			//按概率朝向主角并播放攻击动作
			int num = commands[idx][2];
			short moveFrameNum = commands[idx][3];
			owner.setProperty(Data.STATUS, Data.NPC_STATUS_NORMAL);
			// Each direction owns 17 action slots, and slots 4 to 10 are the attack and extra
			// actions, so the check fires only when the current action is outside that band.
			if(Util.random(100) < moveFrameNum && (owner.getProperty(Data.ACT) % 17 <4 || owner.getProperty(Data.ACT) % 17 > 10))
			{
				int angle = Util.getAngle(World.actor.getProperty(XPOS), World.actor.getProperty(YPOS), owner.getProperty(XPOS), owner.getProperty(YPOS));
				// Angles map to a facing; with gameType 0 the vertical bands give up or down, and
				// otherwise only left or right are used.
				if(angle >= 45 && angle <= 135)
				{
					if(World.gameType == 0)
						owner.setProperty(Data.DIRECTION, Data.NPC_DIRECTION_UP);
					else if(angle >= 45 && angle <= 90)
						owner.setProperty(Data.DIRECTION, Data.NPC_DIRECTION_RIGHT);
					else if(angle > 90 && angle <= 135)
						owner.setProperty(Data.DIRECTION, Data.NPC_DIRECTION_LEFT);
				}
				else if(angle > 135 && angle < 225)
				{
					owner.setProperty(Data.DIRECTION, Data.NPC_DIRECTION_LEFT);
				}
				else if(angle >= 225 && angle <= 315)
				{
					if(World.gameType == 0)
						owner.setProperty(Data.DIRECTION, Data.NPC_DIRECTION_DOWN);
					else if(angle > 225 && angle <= 270)
						owner.setProperty(Data.DIRECTION, Data.NPC_DIRECTION_LEFT);
					else if(angle > 270 && angle <= 315)
						owner.setProperty(Data.DIRECTION, Data.NPC_DIRECTION_RIGHT);
				}
				else
					owner.setProperty(Data.DIRECTION, Data.NPC_DIRECTION_RIGHT);
				// Picks the action slot direction*17 + 4 + num; facing LEFT (2) with num 1 gives
				// 34 + 5 = 39, the second attack of the left block.
				owner.setAction(num + 4 + owner.getProperty(Data.DIRECTION) * 17);
				// WAR keeps the command open until the sprite stops playing. If the chance failed,
				// the status stays NORMAL and the command ends next frame.
				owner.setProperty(Data.STATUS, Data.NPC_STATUS_WAR);
				owner.setProperty(Data.SPEED, 0);
			}
			break;
		case 5:
			//返回初始位置，到达后等待
			moveTo(this.startX, this.startY);
			// Uses exact equality, so waiting only starts once update() or moveTo has placed the
			// owner on the start point.
			if((owner.getProperty(Data.XPOS) == this.startX) && (owner.getProperty(Data.YPOS) == this.startY))
				waitFor();
			break;
		case 8:
			//根据技能进行攻击
			short rangeX = commands[idx][2];
			short rangeY = commands[idx][3];
			int directionAngle = Util.getAngle(World.actor.getProperty(XPOS), World.actor.getProperty(YPOS), owner.getProperty(XPOS), owner.getProperty(YPOS));
			// Folds the angle into a quadrant 0 to 3; 100 degrees gives (145 % 360) / 90 = 1,
			// which uses offset {1, -1}.
			int  directionIndex = ((directionAngle + 45) % 360) / 90;
			int [][] disPlace = new int[][]{{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
			// The destination sits diagonally off the player by rangeX and rangeY, on the side
			// chosen by the quadrant.
			int attackX = rangeX * disPlace[directionIndex][0] + World.actor.getProperty(XPOS);
			int attackY = rangeY * disPlace[directionIndex][1] + World.actor.getProperty(YPOS);
			targetX = attackX;
			targetY = attackY;
			//跟定攻击目标
			moveTo(targetX, targetY);
			break;
		case 9:
			//执行一个地图事件
			short eventID = commands[idx][2];
			World.getInstance().executeEvent(eventID);
			break;
		case 10:
			//随机的移动
			rangeX = commands[idx][2];
			rangeY = commands[idx][3];
			// -1 in either argument means 128 pixels.
			if(rangeX == -1)
				rangeX = 128;
			if(rangeY == -1)
				rangeY = 128;
			int directionNum = Util.random(4);
			int[][] disXY = new int[][]{ {1, 1}, {-1, 1}, {-1, -1}, {1, -1}};
			// The x offset is halved and the y offset is not; rangeX 128 with direction 1 gives
			// actorX - 64 and actorY + 128.
			int x = World.actor.getProperty(XPOS) + rangeX * disXY[directionNum][0] / 2;
			int y = World.actor.getProperty(YPOS) + rangeY * disXY[directionNum][1];
			this.moveTo(x, y); 
			break;
		default:
			break;
		}
		startCommand();
	}
	//移动到一点（x，y）
	private void moveTo(int x, int y) 
	{
		// Clamps the goal to 0..mapWidth-1 and 0..mapHeight-1 before storing it, so the arrival
		// test in update() compares against a reachable point.
		if(x < 0)
			x = 0;
		if(x > (World.map.mapWidth - 1))
			x = World.map.mapWidth - 1;
		if(y < 0)
			y = 0;
		if(y > (World.map.mapHeight - 1))
			y = World.map.mapHeight - 1;
		targetX = x;
		targetY = y;
		int angle = Util.getAngle(x, y, owner.getProperty(XPOS), owner.getProperty(YPOS));
		// getAngle returns -1 when the points coincide; the NPC is already there, so it stops and
		// update() ends the command on the next frame.
		if(angle == -1)
		{
			owner.stop();
		}
		else
		{
			// The owner's SPEED also serves as the arrival threshold in update().
			owner.setProperty(SPEED, speed);
			owner.setProperty(ANGLE, angle);
			owner.move(angle, speed);
			return;
		}
		
	}
	
	/**
	 * Closes the current command. tick = 1 delays the next mode 0 choice: with interval 5, tick
	 * becomes 2 in the same update, then 3, 4 and 0, and the choice happens on the fourth update
	 * after completion.
	 */
	public void completeCommand() {
		owner.stop();
		commandDone = true;
		commandIndex++;
		if(commandIndex >= commands.length)
			finished = true;
		tick = 1;
		updateVision();
	}
	
	/**
	 * Deep-copies the three tables and the scalar settings; owner, start point, speed and progress
	 * are not copied, so the copy needs its own setOwner.
	 */
	public AI copy() {
		AI copiedAI = new AI();
		copiedAI.name = name;
		copiedAI.type = type;
		copiedAI.interval = interval;
		copiedAI.tick = tick;
		copiedAI.mode = mode;
		copiedAI.extra = extra;
		//动作表
		copiedAI.commands = new short[this.commands.length][];
		for(int i = 0; i < copiedAI.commands.length; i++)
		{
			copiedAI.commands[i] = new short[this.commands[i].length];
			for(int j = 0; j < copiedAI.commands[i].length; j++)
				copiedAI.commands[i][j] = this.commands[i][j];
		}
		//当前条件表
		copiedAI.conditions = new short[conditions.length][][];
		for(int i = 0; i < copiedAI.conditions.length; i++)
		{
			copiedAI.conditions[i] = new short[conditions[i].length][];
			for(int j = 0; j < copiedAI.conditions[i].length; j++)
			{
				copiedAI.conditions[i][j] = new short[conditions[i][j].length];
				for(int k = 0; k < copiedAI.conditions[i][j].length; k++)
					copiedAI.conditions[i][j][k] = conditions[i][j][k];
			}
		}
		//附加条件表
		copiedAI.worldConditions = new short[worldConditions.length][][];
		for(int i = 0; i < copiedAI.worldConditions.length; i++)
		{
			copiedAI.worldConditions[i] = new short[worldConditions[i].length][];
			for(int j = 0; j < copiedAI.worldConditions[i].length; j++)
			{
				copiedAI.worldConditions[i][j] = new short[worldConditions[i][j].length];
				for(int k = 0; k < copiedAI.worldConditions[i][j].length; k++)
					copiedAI.worldConditions[i][j][k] = worldConditions[i][j][k];
			}
		}
		return copiedAI;
	}
	

	/**
	 * Stream layout: byte type, UTF name, bytes interval, mode, extra and count, then per command
	 * four shorts, a byte count of owner triples, and a byte count of actor triples, with three
	 * shorts per triple.
	 */
	public void read(DataInputStream dataInputStream) {
		try {
			type = dataInputStream.readByte();
			name = dataInputStream.readUTF();
			interval = dataInputStream.readByte();
			mode = dataInputStream.readByte();
			extra = dataInputStream.readByte();
			byte commodNum = dataInputStream.readByte();
			commands = new short[commodNum][4];
			conditions = new short[commodNum][][];
			worldConditions = new short[commodNum][][];
			for(int i = 0; i < commodNum; i++)
			{
				commands[i][0] = dataInputStream.readShort();
				commands[i][1] = dataInputStream.readShort();
				commands[i][2] = dataInputStream.readShort();
				commands[i][3] = dataInputStream.readShort();
				//读条件
				byte indexCond = dataInputStream.readByte();
				conditions[i] = new short[indexCond][3];
				for(int j=0;j<indexCond;j++)
				{
					conditions[i][j][0] = dataInputStream.readShort();
					conditions[i][j][1] = dataInputStream.readShort();
					conditions[i][j][2] = dataInputStream.readShort();
				}
				//读附加条件
				indexCond = dataInputStream.readByte();
				worldConditions[i] = new short[indexCond][3];
				for(int j=0;j<indexCond;j++)
				{
					worldConditions[i][j][0] = dataInputStream.readShort();
					worldConditions[i][j][1] = dataInputStream.readShort();
					worldConditions[i][j][2] = dataInputStream.readShort();
				}
			}//end for(int i = 0; i < commodNum; i++)
			
		}//end try
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void render(Graphics graphics, int x, int y) {
	}

	/**
	 * Called before every mode 0 choice, so VISION is fresh when the conditions are tested.
	 */
	public void resetAICommand() {
		currentIndex = 0;
		 updateVision();
	}
	
	//设定NPC的AI时，重置一些变量
	public void setOwner(NPC mem_owner)
	{
		// Zeroing SPEED leaves the owner standing until a command calls moveTo.
		this.owner = mem_owner;
		speed = (byte)mem_owner.getProperty(Data.SPEED);
		startX = mem_owner.getProperty(Data.XPOS);
		startY = mem_owner.getProperty(Data.YPOS);
		range = owner.getProperty(Data.VISION);
		targetX = startX;
		targetY = startY;
		// 移动速度初始为0
		owner.setProperty(Data.SPEED, 0);
	}

	public void startCommand() 
	{
		commandDone  = false;
	}
	public void update() {
        if (!commandDone) 
        {
            // Statuses not listed here leave the command open indefinitely.
            switch (this.owner.getProperty(STATUS)) 
            {
            case NPC_STATUS_NORMAL:
            case NPC_STATUS_CHAT:
            	completeCommand();
                break;
            case NPC_STATUS_MOVETO:
                // Snaps to the target once it is within one step, so the owner cannot overshoot
                // back and forth around it.
                if (Util.p2pLength(this.owner.getProperty(XPOS), this.owner.getProperty(YPOS), this.targetX, this.targetY) <= this.owner.getProperty(SPEED)) 
                {
                	this.owner.setProperty(XPOS, this.targetX);
                	this.owner.setProperty(YPOS, this.targetY);
                	completeCommand();
                    break;
                }
                break;
            case NPC_STATUS_WAR:
                if (!this.owner.sprite.getIsPlaying()) 
                {
                    completeCommand();
                    break;
                }
                break;
            }
        }
        // Can be true in the same frame that a command was just completed, so mode 1 starts its
        // next row without a gap.
        if (this.commandDone) 
        {
            switch (this.mode) 
            {
            case 0:
                if (this.tick == 0) 
                {
                    resetAICommand();
                    // Scans from last to first for the matching row of highest priority; with ties
                    // the >= lets the lower index win because it is seen later. Only that row runs.
                    int best = -1;
                    for (int i = this.commands.length - 1; i >= 0; --i) 
                    {
                        boolean match = true;
                        for (int j = 0; j < this.conditions[i].length; ++j) 
                        {
                            if (this.owner != null && !this.owner.scanProperty(this.conditions[i][j])) 
                            {
                                match = false;
                                break;
                            }
                        }
                        // With World.actor null the loop never runs, so the actor triples count as
                        // satisfied.
                        for (int j = 0; j < this.worldConditions[i].length && World.actor != null && match; ++j) 
                        {
                            if (!World.actor.scanProperty(this.worldConditions[i][j])) 
                            {
                                match = false;
                                break;
                            }
                        }
                        if (match && (best < 0 || this.commands[i][1] >= this.commands[best][1]))
                        {
                            best = i;
                        }
                    }
                    // If nothing matches, commandDone stays true and rows are re-tested when tick
                    // next wraps to 0.
                    if (best >= 0)
                    {
                        this.currentIndex = (short)best;
                        runCommand(this.currentIndex);
                    }
                }
                break;
            case 1:
                if (!this.finished) 
                {
                    this.currentIndex = (short)this.commandIndex;
                    runCommand(this.currentIndex);
                    this.commandDone = false;
                    break;
                }
                break;
            }
            // Advances only while no command is running, so the countdown pauses during a command.
            this.tick = (this.tick + 1) % this.interval;
        }

		
	}

	/**
	 * 更新NPC的视野
	 */
	public void updateVision() 
	{		
		// 设定视野
		int vision = Util.p2pLength(World.actor.getProperty(XPOS),
				World.actor.getProperty(YPOS), owner.getProperty(XPOS), owner.getProperty(YPOS));
		// VISION holds the current distance between the owner and the player, refreshed on each
		// selection and each completion.
		owner.setProperty(VISION, vision);
	}

	/**
	 * Stops movement by zeroing speed without changing STATUS.
	 */
	public void waitFor() {
		owner.setProperty(SPEED, 0);
	}	
}
