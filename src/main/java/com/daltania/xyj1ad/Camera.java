/*
 * Computes the top-left map position of the view for a target NPC. FOLLOW centres on the target on
 * every update. AUTO pans in grid-sized steps over several updates: when the target moves into the
 * edge band on the side it is heading, a pan of nearly a full view width begins, and in AUTO mode
 * setTarget pans the view to centre the new target. A shake adds a short random offset that
 * getCameraPosition returns but position never stores. Each update clamps position to the map and
 * returns false when there is no target.
 */
package com.daltania.xyj1ad;

import com.daltania.util.Util;

public class Camera {
	//两个COMMON相机类型
    public static final int FOLLOW = 0;
    public static final int AUTO = 1;
    //camera类型
    int type;
    //camera对应的NPC或着Actor
    NPC target;
    //camera对应的values
    int [] position = new int[2];
    /**
     * Number of updates the current horizontal pan lasts.
     */
    int xSteps = 8;
    int ySteps = 8;
    /**
     * The edge band is viewWidth / margin wide; 240 / 8 gives 30 pixels.
     */
    int margin = 8;
    //camera的移动信息
    boolean xMoving = false;
    int xCount = 0;
    /**
     * Pixels subtracted from position[0] per update, so a negative step pans right.
     */
    int xStep = 0;
    //camera的移动信息
    boolean yMoving = false;
    int yCount = 0;
    int yStep = 0;
    //震动的信息
    boolean shaking = false;
    int[] shakeOffset = new int[2];
    int shakeCount = 0;
    /**
     * Shaking lasts until shakeCount exceeds this, which is five updates with 4.
     */
    int shakeDuration = 4;
    //屏幕大小
    int viewWidth;
    int viewHeight;
    int mapWidth;
    int mapHeight;
    
    public Camera(final int mem_viewWidth, final int mem_viewHeight, final int mem_mapWidth, final int mem_mapHeight) {
    	viewWidth = mem_viewWidth;
    	viewHeight = mem_viewHeight;
    	mapWidth = mem_mapWidth;
    	mapHeight = mem_mapHeight;
        // Shrinking the view to the map keeps mapWidth - viewWidth nonnegative for the clamp in
        // update().
        if (viewHeight > mapHeight) {
        	viewHeight = mapHeight;
        }
        if (viewWidth > mapWidth) {
        	viewWidth = mapWidth;
        }
        shakeOffset[0] = 0;
        shakeOffset[1] = 0;
    }
    
    public int[] getCameraPosition() {
        // Returns a new array each call, adding the shake offset.
        return new int[] { this.position[0] + this.shakeOffset[0], this.position[1] + this.shakeOffset[1] };
    }
    
    public NPC getTarget() {
        return target;
    }
    
    public void setShakeON() {
        this.shaking = true;
        this.shakeCount = 0;
    }
    
    public void setTarget(final NPC mem_target) {
        target = mem_target;
        if(type == AUTO)
        {
        	int distX = target.getProperty(Data.XPOS) - (this.position[0] + (this.viewWidth / 2));
            if (distX != 0) {
                this.xMoving = true;
                this.xCount = 0;
                // The step is one grid width against the sign of the distance, and the step count
                // truncates: distX 100 with gridWidth 16 gives six steps of 16, so the pan covers
                // 96 pixels.
                this.xStep = -Map.gridWidth * distX / Util.abs(distX);
                this.xSteps = Util.abs(distX) / Util.abs(this.xStep);
            }
            int distY = target.getProperty(Data.YPOS) - (this.position[1] + (this.viewHeight / 2));
            if (distY != 0) {
                this.yMoving = true;
                this.yCount = 0;
                this.yStep = -Map.gridWidth * distY / Util.abs(distY);
                this.ySteps = Util.abs(distY) / Util.abs(this.yStep);
            }
        }
    }
    
    public void setType(final int mem_type) {
        type = mem_type;
    }
    
    /**
     * 根据制定的相机类型更新相机的位置
     * @return : 若有目标并完成更新返回true，否则false
     */
    public boolean update() 
    {
        boolean res = false;
        if (target != null) {
            switch (this.type) 
            {
            	case FOLLOW: //跟随型相机
                    // Puts the target at the centre; >> 1 halves the view size.
                    position[0] = target.getProperty(Data.XPOS) - (viewWidth >> 1);
                    position[1] = target.getProperty(Data.YPOS) - (viewHeight >> 1);
                    break;
                case AUTO:
                    if (this.xMoving) {
                        position[0] -= xStep;
                        ++this.xCount;
                        if (this.xCount >= this.xSteps) {
                            this.xMoving = false;
                        }
                    }
                    else if (target.getXDirect() == 1) {
                        // Example with width 240 and margin 8: the pan starts once the target
                        // passes position + 210, and lasts (240 - 60) / 16 + 1 = 12 steps, 192
                        // pixels.
                        if (target.getProperty(Data.XPOS) > position[0] + viewWidth - viewWidth / margin) {
                            this.xMoving = true;
                            this.xCount = 0;
                            this.xStep = -Map.gridWidth;
                            this.xSteps = (viewWidth - viewWidth * 2 / margin) / -this.xStep + 1;
                        }
                    }
                    else if (target.getXDirect() == -1 && target.getProperty(Data.XPOS) < position[0] + viewWidth / margin) {
                        this.xMoving = true;
                        this.xCount = 0;
                        this.xStep = Map.gridWidth;
                        this.xSteps = (viewWidth - viewWidth * 2 / margin) / this.xStep + 1;
                    }
                    if (this.yMoving) {
                        position[1] -= this.yStep;
                        ++this.yCount;
                        if (this.yCount >= this.ySteps) {
                            this.yMoving = false;
                        }
                        // While a vertical pan runs, no new vertical pan is considered.
                        break;
                    }
                    if (target.getYDirect() == 1) {
                        if (target.getProperty(Data.YPOS) > position[1] + this.viewHeight - this.viewHeight / this.margin) {
                            this.yMoving = true;
                            this.yCount = 0;
                            this.yStep = -Map.gridHeight;
                            this.ySteps = (this.viewHeight - this.viewHeight * 2 / this.margin) / -this.yStep + 1;
                        }
                        break;
                    }
                    // Leaves unless the target is heading up and inside the top band.
                    if (target.getYDirect() != -1 || target.getProperty(Data.YPOS) >= position[1] + this.viewHeight / this.margin) {
                        break;
                    }
                    this.yMoving = true;
                    this.yCount = 0;
                    this.yStep = Map.gridHeight;
                    this.ySteps = (this.viewHeight - this.viewHeight * 2 / this.margin) / this.yStep + 1;
                    break;
            }
            if ( this.shaking ) {
                shakeOffset[0] = 2 - Util.random(4);
                shakeOffset[1] = 2 - Util.random(4);
                ++this.shakeCount;
                if (this.shakeCount > this.shakeDuration) {
                    this.shaking = false;
                    shakeOffset[0] = 0;
                    shakeOffset[1] = 0;
                }
            }
            // Clamping covers position only; the shake offset is added later by getCameraPosition.
            if (position[0] < 0) {
                this.position[0] = 0;
            }
            else if (this.position[0] > this.mapWidth - this.viewWidth) {
                this.position[0] = this.mapWidth - this.viewWidth;
            }
            if (this.position[1] < 0) {
                this.position[1] = 0;
            }
            else if (this.position[1] > this.mapHeight - this.viewHeight) {
                this.position[1] = this.mapHeight - this.viewHeight;
            }
            res = true;
        }
        return res;
    }
}
