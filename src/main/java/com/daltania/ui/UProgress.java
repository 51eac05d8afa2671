/*
 * A progress bar that paints its background, then a filled bar whose width is value percent of the
 * inner width, then its border; setContent parses the percentage from text, and the constructor
 * starts it at 10.
 */
package com.daltania.ui;

import javax.microedition.lcdui.Graphics;

/**
 * 进度条
 *value读写，设置进度百分比，范围 0 - 100，
 **/
public class UProgress extends UBaseUI {
    int value = 0;
    public UProgress(String title, int x, int y, int w, int h){
        info[1] = title;
        propertyI[0] = x;
        propertyI[1] = y;
        propertyI[2] = w;
        propertyI[3] = h;
        type = "P";
        this.setContent("10");
    }

    public int getValue(){
        return value;
    }

    @Override
    public void render(Graphics g,int cX,int cY){
        if(hidden) return;
        super.paintBackground(g, cX,cY);
        //进度
        g.setColor(propertyI[8]);
        // The fill is inset by half of propertyB[3], and its width scales with value: with width
        // 100, propertyB[3] 2 and value 50, (100-2+1)*50/100 = 49 pixels.
        g.fillRect(propertyI[0]+cX+(propertyB[3]>>1),propertyI[1]+cY+(propertyB[3]>>1),
                (propertyI[2]-propertyB[3]+1)*value/100,propertyI[3]-propertyB[3]+1);

        super.drawBorder(g,cX,cY);
    }

    @Override
    public void setContent(String content) {
        try{
            // Text that is not an integer sets value to 10, the constructor's starting value.
            value = Integer.parseInt(content);
        }catch(Exception e){
            value = 10;
        }
    }
}
