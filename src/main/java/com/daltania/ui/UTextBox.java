/*
 * A scrolling list box. buildItems splits comma-separated content into segments and wraps each to
 * the box width; every wrapped row becomes an item in ui, with the item count in propertyB[13] and
 * the tab counter in propertyB[11]. render clamps the selection in propertyB[12], slides a window
 * of showRows rows starting at firstVisible so the selection stays visible, draws those rows, and
 * adds a scrollbar once the border is on. onAction sends the selected item's info[2] to
 * commandListener, so setCommandListener must be called before any action. The geometry and
 * alignment setters pass their changes on to the existing items.
 */
package com.daltania.ui;

import javax.microedition.lcdui.Graphics;

public class UTextBox extends UBaseUI {
    UCommandListener commandListener;
    int renderCount = 0;
    byte showRows = 0;
    /**
     * The field initializer copies propertyB[3] when the object is built, so later changes to
     * propertyB[3] do not reach padding.
     */
    int padding = propertyB[3];
    int firstVisible = 0; //第一个显示的元素
    int lastVisible = 0;
    boolean eof = false;

    /**
     * 列表框，内容以逗号分隔
     */
    public UTextBox(String title, String content, int x, int y, int w, int h){
        info[1] = title;
        // A trailing comma is needed so buildItems emits the final segment, as in setContent.
        if(!content.endsWith(","))
            content = content+",";
        info[3] = content;
        propertyI[0] = x;
        propertyI[1] = y;
        propertyI[2] = w;
        propertyI[3] = h;
        // The row count is the height divided by one row height: h 60 with propertyB[2] 12 and
        // propertyB[3] 3 gives 60/15 = 4 rows. setHeight first subtracts 2*propertyB[3], so the
        // same height can give a different count there.
        showRows = (byte)(h/(propertyB[2]+propertyB[3]));
        buildItems(info[3]);
        this.setIsUseTab(true);
        type = "T";
    }

    /**
     * Only text followed by a comma becomes an item, so a trailing segment without a comma is
     * dropped; the constructor and setContent append one for this reason. Each segment may wrap into several rows.
     */
    private void buildItems(String content){
        int endPos = 0;
        int strPos = 0;
        String item = "";
        this.removeAllItem();

        for(int i=0;i<content.length();i++){
            if(content.charAt(i)==',' ){
                endPos = i;

                item = content.substring(strPos, endPos);
                // The wrap width leaves out both border insets and the scrollbar padding, and each
                // wrapped row is added as a separate item.
                String[] texts = wrapText(item,propertyI[2]-propertyB[3]*2-padding);
                for(int j=0; j<texts.length; j++){
                    addItem(texts[j]);
                }

                // The next segment starts just past this comma, so two commas in a row still pass
                // an empty segment to wrapText.
                strPos = endPos+1;
            }
        }
    }

    /**
     * 获得焦点
     */
    @Override
    final protected void gainFocus(UFocus _focus){
        this.focus = _focus;
        this.setState(2);
    }
    /**
     * 动作完成
     */
    @Override
    final protected void onAction(){
        // The selection is clamped to the last item. With no items it becomes -1, and the listener
        // receives only this box's own info[2].
        if(propertyB[12]>propertyB[13]-1) propertyB[12]=(byte)(propertyB[13]-1);
        if(propertyB[12]>=0)
            commandListener.execute(this.info[2]+":"+ui[propertyB[12]].info[2]);
        else
            commandListener.execute(this.info[2]);

        focus.returnFocus(2);
        this.lostFocus();
    }

    @Override
    final protected void updateSelection(){
    }

    /**
     * 获取显示行数
     */
    public int getShowRows(){
        return this.showRows;
    }

    /**
     * 获取是否已显示到最后一项
     */
    public boolean isEof(){
        return eof;
    }

    /**
     * 删除所有项
     */
    public void removeAllItem(){
        // A fresh array replaces the items, and the count, tab counter and window are reset. The
        // selection in propertyB[12] is left unchanged, and render clamps it later.
        ui = new UBaseUI[maxItems];
        propertyB[13] = 0;
        propertyB[11] = 0;
        this.firstVisible = this.lastVisible = 0;
    }

    /**
     * 填加项
     */
    public boolean addItem(UBaseUI _ui){
        boolean ok = false;

        // The array holds maxItems items; further additions are refused and return false.
        if(propertyB[13]>maxItems-1) //超过总项数
            System.out.println("Item index too large.");
        else{
            ui[propertyB[13]] = _ui;
            // Every item stores the box's top as its y; render places each row by passing a
            // per-row offset in cY.
            ui[propertyB[13]].setX(propertyI[0]+propertyB[3]/2);
            ui[propertyB[13]].setY(propertyI[1]);
            ui[propertyB[13]].setWidth(propertyI[2]-propertyB[3]*2);
            ui[propertyB[13]].setHeight(propertyB[2]+propertyB[3]);
            if(ui[propertyB[13]].isUseTab()) //使用tab键，加入tab索引队列
                ui[propertyB[13]].propertyB[10] = propertyB[11]++;
            propertyB[13]++;
            propertyB[7] = propertyB[13];

            // The border turns on once the items outnumber the visible rows, and render draws the
            // scrollbar only while borderVisible is set.
            if(!borderVisible && propertyB[13] > this.showRows )
                setBorder(true);

            ok = true;
        }

        return ok;
    }
    /**
     * 填加项
     * @param item  项内容
     */
    public boolean addItem(String item){
        boolean ok = true;

        if(propertyB[13]>maxItems-1) //超过总项数
        {
            System.out.println("Item index too large.");
            ok = false;
        }
        else{
            // The label gets the full box width, unlike the UBaseUI overload, which subtracts
            // 2*propertyB[3].
            ui[propertyB[13]] = new ULabel(item,
                    propertyI[0]+propertyB[3]/2, propertyI[1],
                    propertyI[2], propertyB[2]+propertyB[3]);

            this.ui[propertyB[13]].setBorder(false);
            this.ui[propertyB[13]].setTransparent(true);
            this.ui[propertyB[13]].setContent(item);
            this.ui[propertyB[13]].setContentHAlign(propertyB[4]);
            this.ui[propertyB[13]].setBorderColor(propertyI[6]);
            this.ui[propertyB[13]].setSelectedColor(propertyI[7]);
            this.ui[propertyB[13]].setSelectedBGColor(propertyI[5]);
            this.ui[propertyB[13]].setBGColor(propertyI[4]);
            this.ui[propertyB[13]].setContentColor(propertyI[8]);
            this.ui[propertyB[13]].setIsUseTab(true);

            if(ui[propertyB[13]].isUseTab()) //使用tab键，加入tab索引队列
                ui[propertyB[13]].propertyB[10] = propertyB[11]++;
            propertyB[13]++;
            propertyB[7] = propertyB[13];

            if(!borderVisible && propertyB[13] > this.showRows )
                setBorder(true);
        }
        return ok;
    }

    @Override
    public void render(Graphics g,int cX,int cY){
        // The selection is clamped against the tab count. With no tabbed items it becomes -1, and
        // render returns before drawing anything, background included.
        if(propertyB[12]>propertyB[11]-1){
            propertyB[12]=(byte)(propertyB[11]-1);
        }

        if(propertyB[12]<0) return;
        renderCount++;

        if(hidden) return;
        super.paintBackground(g, cX,cY);

        switch(propertyB[9])
        {
            case 1:  //获得焦点
                g.setColor(propertyI[7]);
                g.drawRect(propertyI[0]+cX-1, propertyI[1]+cY-1,
                        propertyI[2]+2, propertyI[3]+2);
                break;
            case 2:
                if(!isTransparent()){
                    g.setColor(propertyI[5]);
                    g.fillRect(propertyI[0]+cX, propertyI[1]+cY,
                            propertyI[2],propertyI[3]);
                }
                break;
            default:
                break;
        }

        // In an opaque box every row is set transparent and then only the selected row is made
        // opaque, so its background shows as the highlight.
        if( !isTransparent()){
            for(int i=0;i<propertyB[13];i++)
                ui[i].setTransparent(true);
            if(propertyB[13]>0) ui[propertyB[12]].setTransparent(false);
        }

        //检查第一个能显示的行
        if(propertyB[12]>this.firstVisible+this.showRows-1){
            this.firstVisible = propertyB[12]+1-this.showRows;
        }
        else if(propertyB[12]<this.firstVisible){
            this.firstVisible = propertyB[12];
        }
        if(this.firstVisible<0) this.firstVisible = 0;

        // eof is true once the window reaches the final item.
        this.lastVisible = this.firstVisible+showRows;
        if(this.lastVisible>=propertyB[13]){
            this.lastVisible = propertyB[13];
            this.eof=true;
        }
        else this.eof = false;

        // 画行
        for(int i=this.firstVisible; i<this.lastVisible; i++){
            ui[i].setBGColor(propertyI[4]);
            // Each row is drawn half of propertyB[3] down plus its window position times the
            // item's height.
            ui[i].render(g,cX, propertyB[3]/2+cY+(i-this.firstVisible)*ui[i].propertyI[3]);
        }

        //画滚动条
        if(borderVisible && propertyB[11]>showRows){
            // Forcing the item count to at least 1 keeps the thumb divisions below from dividing
            // by zero.
            propertyB[13]= propertyB[13]<=0?(byte)1:propertyB[13];
            g.setColor(propertyI[6]);
            g.drawRect(propertyI[0]+cX+propertyI[2]-padding-1,propertyI[1]+cY,
                    padding+1, propertyI[3]);
            // Thumb position and length scale with the window over the item count within height-3.
            // With height 63, 12 items, firstVisible 4 and 4 visible rows, the top is 2+4*60/12 =
            // 22 and the length is 4*60/12 = 20.
            g.fillRect(propertyI[0]+cX+propertyI[2]-padding+1,
                    propertyI[1]+cY+2+this.firstVisible*(propertyI[3]-3)/propertyB[13],
                    padding-2,(this.lastVisible-this.firstVisible)*(propertyI[3]-3)/propertyB[13]);
        }
    }


    public void setCommandListener(UCommandListener _commandListener){
        commandListener = _commandListener;
    }

    @Override
    public void setContent(String content) {
        removeAllItem();
        // The trailing comma is appended as in the constructor, so the last segment becomes an
        // item.
        if(!content.endsWith(","))
            content = content+",";
        super.setContent(content);
        info[3] = content;
        buildItems(content);
    }
    @Override
    public void setContentHAlign(int align){
        super.setContentHAlign(align);
        for(int i=0; i<propertyB[13]; i++){
            ui[i].setContentHAlign(align);
        }
    }
    @Override
    public void setContentVAlign(int align){
        super.setContentVAlign(align);
        for(int i=0; i<propertyB[13]; i++){
            ui[i].setContentVAlign(align);
        }
    }
    @Override
    public void setHeight(int h){
        propertyI[3] = h;
        // The top and bottom insets are subtracted before dividing by the row height, unlike the
        // count the constructor computes.
        showRows = (byte)((h - 2*propertyB[3])/(propertyB[2]+propertyB[3]));
        for(int i=0; i<propertyB[13]; i++){
            ui[i].setHeight(propertyB[2]+propertyB[3]);
        }
    }

    public void setSelectedTab(int x,int y){
        int rowTop = 0;
        byte row = 0;
        // y is measured from the first visible row, adding up row heights from firstVisible. With
        // 15-pixel rows, y 20 selects firstVisible+1. Because the comparisons are strict, a y
        // exactly on a row edge, or past the last row, matches nothing, and the selection goes to
        // item 0.
        for(int i=firstVisible;i<propertyB[11];i++){
            if(y>rowTop && y<rowTop+ui[i].propertyI[3]){
                row = (byte)i;
                break;
            }
            rowTop+=ui[i].propertyI[3];
        }
        if(row<propertyB[11])
            propertyB[12] = row;
    }

    @Override
    public void setTitle(String title){
        super.setTitle(title);
    }
    @Override
    public void setWidth(int w){
        propertyI[2] = w;
        for(int i=0; i<propertyB[13]; i++){
            ui[i].setWidth(propertyI[2]-2*propertyB[3]);
        }
    }
    @Override
    public void setX(int x){
        propertyI[0] = x;
        for(int i=0; i<propertyB[13]; i++){
            // Items take x itself here, without the propertyB[3]/2 offset that addItem applies.
            ui[i].setX(x);
        }
    }
    @Override
    public void setY(int y){
        propertyI[1] = y;
        for(int i=0; i<propertyB[13]; i++){
            ui[i].setY(y);
        }
    }
}
