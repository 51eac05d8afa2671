/*
 * Shared constants: slot indices into the controls' property arrays and info strings, plus
 * single-bit key codes. Several indices reuse a number: STATE and SELECTED_CONTENT_C are 9, TAB
 * and STR_WIDTH are 10, SELECTED_TAB and BG_IMAGE_H are 12, UI_INDEX and SELECTED_BG_IMAGE_W are
 * 13, and ADD_INDEX and SELECTED_BG_IMAGE_H are 14. A constant therefore only means something
 * together with the array it indexes.
 */
package com.daltania.ui;

public interface UData {
	//关键字
	public final static char NONE = 0;
	/**
	 * SELECTED and GETFOCUS equal the state numbers 1 and 2 that forms and combo boxes pass to
	 * setState and returnFocus.
	 */
	public final static char SELECTED = 1;
	public final static char GETFOCUS = 2;
	
	//所有控件基本属性
	public final static byte X = 0;
	public final static byte Y = 1;
	public final static byte W = 2;
	public final static byte H = 3;
	public final static byte BGC = 4;			//内部背景
	public final static byte SELECTED_BG_C = 5;	//选中状态内部背景
	public final static byte BORDER_C = 6;		//外部边框
	public final static byte SELECTED_BORDER_C = 7;	//选中状态外部边框
	public final static byte CONTENT_C = 8;		//内部字体
	public final static byte SELECTED_CONTENT_C = 9;	//选中状态内部字体
	
	public final static byte BG_TRANSFORM = 0;			//背景的透明度
	public final static byte SELECTED_BG_TRANSFORM = 1;	//选中状态背景透明度
	
	/**
	 * Index into propertyB. The form uses 0 for a child it did not hit, 1 when the selected child
	 * takes keys, and 2 when the control itself takes keys.
	 */
	public final static byte STATE = 9;			//控件状态
	
	//UTextBox
	public final static byte BGIMAGE = 0;
	public final static byte SELECTEDIMAGE = 1;
	//title && content
	public final static byte NAME = 0;
	public final static byte TITLE = 1;		//整个控件的标题
	public final static byte COMMAND = 2;
	public final static byte CONTENT = 3;	//整个控件的内容可能会大于整个控件可显示的范围
	public final static byte SELECTED_TAB = 12;	//选中项的tab
	//对齐
	public final static byte CONTENT_H_ALIGN = 4;	//表格行内部子内容的水平对齐方式
	public final static byte CONTENT_V_ALIGN = 5;	//表格行内部子内容的垂直对齐方式
	public final static byte IMAGE_H_ALIGN = 6;
	//LIST
	public final static byte ROW = 7;
	public final static byte ROW_HEIGHT = 2;
	//START TEXTBOX
	public final static byte ADD_INDEX = 14;	//如果有多个文本框，文本框加入的顺序
	//公共
	public final static byte COLUMN = 8;
	public final static byte CONTENT_ROWS = 15;
	//屏蔽数字键盘的
	public final static int NUM0 = 0x0080;
	public final static int NUM1 = 0x0100;
	public final static int NUM2 = 0x0200;
	public final static int NUM3 = 0x0400;
	public final static int NUM4 = 0x0800;
	public final static int NUM5 = 0x1000;
	public final static int NUM6 = 0x2000;
	public final static int NUM7 = 0x4000;
	public final static int NUM8 = 0x8000;
	public final static int NUM9 = 0x010000;
	public final static int STAR = 0x040000;
	public final static int POUND = 0x020000;
	public final static int KEYUP = 0x0001;
	public final static int KEYDOWN = 0x0002;
	public final static int KEYLEFT = 0x0004;
	public final static int KEYRIGHT = 0x0008;
	public final static int MSOFT = 0x0010;
	public final static int LSOFT = 0x0020;
	public final static int RSOFT = 0x0040;
	//增加镂空属性
	public final static byte TRANSPARENT = 16;
	public final static byte OFFSET = 3;	//背景图片起始绘制位置偏移
	public final static byte BG_IMAGE_W = 11;
	public final static byte BG_IMAGE_H = 12;
	public final static byte SELECTED_BG_IMAGE_W = 13;
	public final static byte SELECTED_BG_IMAGE_H = 14;
	/**
	 * In propertyB, this counts the children added so far and is also the next free slot in ui.
	 */
	public final static byte UI_INDEX = 13;
	
	public final static byte STR_WIDTH = 10;
	public final static byte TAB = 10;	//整个textbox_tab index
	/**
	 * TAB is a control's own tab number; TAB_INDEX is the parent's next tab number to hand out,
	 * which equals its count of tab-using children.
	 */
	public final static byte TAB_INDEX = 11;	//子项textbox_tab index
}
