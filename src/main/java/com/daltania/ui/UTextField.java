/*
 * A single-line text field. Its text is drawn through an internal transparent ULabel, and while
 * propertyB[9] is 1 a blinking caret is drawn just past the text, placed using the cached
 * contentWidth. Gaining focus records the current screen and puts up a UInputUI built from this
 * field and its content, reached through UManager.getInstance(commandListener).midlet. setContent
 * keeps info[3], contentWidth and the label in step, and the geometry setters pass their changes
 * to the label.
 */
package com.daltania.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class UTextField extends UBaseUI {
    UCommandListener commandListener;
    Displayable previousDisplayable;

    int blinkTicks = 0;
    int contentWidth;
    public ULabel contentLabel;

    public UTextField(String title, String content, int x, int y, int w, int h){
        info[1] = title;
        info[3] = content;
        // The text width in CONTENT_FONT sets where the caret is drawn.
        contentWidth = CONTENT_FONT.stringWidth(content);
        contentLabel = new ULabel(content,x,y,w,h);
        contentLabel.setTransparent(true);

        propertyI[0] = x;
        propertyI[1] = y;
        propertyI[2] = w;
        propertyI[3] = h;

        this.setIsUseTab(true);
        type = "E";
    }
    /**
     * 获得焦点
     */
    @Override
    final protected void gainFocus(UFocus _focus){
        this.focus = _focus;
        this.setState(2);
        // The input screen appears only when the manager has a MIDlet; otherwise the state still
        // changes but no editor is shown.
        if(UManager.getInstance(commandListener).midlet!=null){
            previousDisplayable = Display.getDisplay(UManager.getInstance(commandListener).midlet).getCurrent();
            Display.getDisplay(UManager.getInstance(commandListener).midlet).setCurrent(new UInputUI(this,info[3]));
        }
        else{
            System.out.println("null null null ");
        }
    }
    /**
     * 动作完成
     */
    @Override
    final protected void onAction(){
        System.out.println("keyFire()keyFire()keyFire()keyFire()");
        focus.returnFocus(2);
        this.lostFocus();
    }

    @Override
    public void render(Graphics g,int cX,int cY){
        // blinkTicks counts every call, hidden ones included, so the blink phase keeps running
        // while the field is hidden.
        blinkTicks++;

        if(hidden) return;
        super.paintBackground(g,cX,cY);

        switch(propertyB[9])
        {
            case 1:  //获得焦点
                g.setColor(propertyI[5]);
                // The caret is drawn only when blinkTicks%24 is 13 to 23, which is 11 of every 24
                // frames.
                if(blinkTicks%24>12)
                    g.drawLine(propertyI[0]+cX+contentWidth+propertyB[3], propertyI[1]+cY+(propertyI[3]-propertyB[2])/2,
                            propertyI[0]+cX+contentWidth+propertyB[3], propertyI[1]+cY+(propertyI[3]-propertyB[2])/2+propertyB[2]);
                break;
            default:
                break;
        }

        // The label's colour is copied from propertyI[8] on every frame, so colour changes take
        // effect on the next render.
        contentLabel.setContentColor(propertyI[8]);
        contentLabel.render(g, cX, cY);
        super.drawBorder(g, cX, cY);
    }

    public void setCommandListener(UCommandListener _commandListener){
        commandListener = _commandListener;
    }

    @Override
    public void setContent(String content) {
        super.setContent(content);
        info[3] =content;
        // contentWidth is measured again so the caret follows the new text.
        contentWidth = CONTENT_FONT.stringWidth(info[3]);
        contentLabel.setContent(content);
    }
    @Override
    public void setContentHAlign(int align){
        super.setContentHAlign(align);
        contentLabel.setContentHAlign(align);
    }
    @Override
    public void setContentVAlign(int align){
        super.setContentVAlign(align);
        contentLabel.setContentVAlign(align);
    }
    @Override
    public void setHeight(int h){
        propertyI[3] = h;
        contentLabel.setHeight(h);
    }

    @Override
    public void setTitle(String title){
        super.setTitle(title);
    }
    @Override
    public void setWidth(int w){
        propertyI[2] = w;
        contentLabel.setWidth(w);
    }

    @Override
    public void setX(int x){
        propertyI[0] = x;
        // The label keeps its own geometry, so every position and size change has to be forwarded
        // to it.
        contentLabel.setX(propertyI[0]);
    }
    @Override
    public void setY(int y){
        propertyI[1] = y;
        contentLabel.setY(y);
    }
}
