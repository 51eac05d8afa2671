/*
 * Builds widget trees from a binary layout stream: a comma-separated list of image paths, a
 * header, then one record per widget until an empty type string or the end of the stream. Images
 * go into static path and img tables of 96 slots shared by every load and searched by exact path,
 * so later loads reuse them until gc() empties the tables. Positions and sizes are scaled from the
 * header's design size to screenWidth and screenHeight; if setScreen has not set them, the first
 * file's size is adopted. Layout mode 0 makes the Form record the root, while mode 1 adds each
 * Form as a page of a UPageFrame.
 */
package com.daltania.ui;

import com.daltania.util.Util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class UManager implements UData {
	MIDlet midlet;
	private static UBaseUI rootUI;
	private static UManager instance;
	private static UCommandListener commandListener;
	static UImageReader imageReader;
	private static int layoutMode = 0;//单页模式还是多页模式
	public static String []path = new String [96];
	public static Image []img = new Image [96];
	static int imageCount = 0;
	static int screenWidth;
	static int screenHeight;
	public UManager(UCommandListener commandListener){
		UManager.commandListener = commandListener;
	}
	private static Image findCachedImage(String imageName) {
		// An empty name, or one not among the first imageCount entries, yields null.
		if (imageName.length() > 0) {
			int i = 0;
			boolean imageFounded = false;
			for(; i < imageCount; i++){
				if (imageName.equals(path[i])) {
					imageFounded = true;
					break;
				}
			}
			i = imageFounded?i:-1;
			return (i != -1)?img[i]:null;
		}
		return null;
	}
	private static Image loadImage(String imageFileName) {
		Image tmp = null;
		try{
			// Names of four characters or fewer are not loaded; load failures are printed and give
			// null.
			if(imageFileName.length() > 4)
				tmp = Image.createImage(imageFileName);
		}catch(Exception e){
			e.printStackTrace();
			tmp = null;
		}
		return tmp;
	}
	public static void gc() {
		path = null;
		path = new String [96];
		img = null;
		img = new Image [96];
		imageCount = 0;
	}
	/**
	 * Only the first call stores its listener; later calls return the same instance and ignore the
	 * argument.
	 */
	public static synchronized UManager getInstance(UCommandListener commandListener){
		if(instance == null){
			UManager.commandListener = commandListener;
			instance = new UManager(commandListener);
		}
		return instance;
	}
	public void addFileAndImage(Image image, String imageName) {
		// Appends without a duplicate check or bound check; past 96 entries this throws
		// ArrayIndexOutOfBoundsException.
		img[imageCount] = image;
		path[imageCount] = imageName;
		imageCount++;
	}
	public UBaseUI loadUI(String fileName) {
		UBaseUI ui = null;
		try{
			DataInputStream din = new DataInputStream(Util.getResource(fileName));
			ui = readUI(din);
			din.close();
		}catch(Exception e){
			ui = null;
		}
		return ui;
	}
	public UBaseUI loadUI(byte []buf) {
		UBaseUI ui = null;
		try{
			ByteArrayInputStream bin = new ByteArrayInputStream(buf);
			DataInputStream din = new DataInputStream(bin);
			ui = readUI(din);
			din.close();
			bin.close();
		}catch(Exception e){
			e.printStackTrace();
			ui = null;
		}
		return ui;
	}
	public UBaseUI readUI(DataInputStream din){
		try {
			String paths = din.readUTF();
			int start = 0;
			// Only paths followed by a comma are read, so the list must end with one. Backslashes
			// become slashes for loading, but the original text stays the cache key.
			for(int i = 0; i < paths.length(); i++){
				if(paths.charAt(i) == ','){
					String imagePath = paths.substring(start, i);
					if(imagePath.length() > 0 && imageCount < path.length){
						boolean notFound = true;
						for(int j = 0; j < imageCount; j++){
							if(imagePath.equals(path[j])){
								notFound = false;
								break;
							}
						}
						if(notFound){
							if(imageReader == null) {
								img[imageCount] = loadImage(imagePath.replace('\\', '/'));
							}else {
								img[imageCount] = imageReader.addImage(imagePath.replace('\\', '/'));
							}
							path[imageCount] = imagePath;
							imageCount++;
						}
					}else
						System.out.println("ui image index too large."+imageCount);
					start = i + 1;
				}
			}
			// Header: the layout mode, one skipped byte, then the design width and height as
			// shorts.
			layoutMode = din.readByte();
			din.readByte();
			short w = din.readShort();
			if(screenWidth == 0)
				screenWidth = w;
			short h = din.readShort();
			if(screenHeight == 0)
				screenHeight = h;
			if(layoutMode == 1){
				rootUI = new UPageFrame(0, 0, (w << 8) * screenWidth / w >> 8, (h << 8) * screenHeight / h >> 8);
			}
			UBaseUI ui = null;
			UForm form = null;
			while(true){
				String type = din.readUTF();
				if(type.equals(""))
					break;
				// Scaling multiplies by 256 before dividing to keep integer precision: design
				// width 240, screen 480 and x 100 give (25600 * 480 / 240) >> 8 = 200.
				int x = (din.readShort() << 8) * screenWidth / w >> 8;
				int y = (din.readShort() << 8) * screenHeight / h >> 8;
				int width = (din.readShort() << 8) * screenWidth / w >> 8;
				int height = (din.readShort() << 8) * screenHeight / h >> 8;
				String name = din.readUTF();
				String content = din.readUTF();
				String cmd = din.readUTF();
				int bgColor = din.readInt();
				boolean transparent = din.readBoolean();
				boolean borderVisible = din.readBoolean();
				int borderColor = din.readInt();
				int contentColor = din.readInt();
				int selectedBGColor = din.readInt();
				int selectedContentColor = din.readInt();
				short index = din.readShort();
				String imagePath = din.readUTF();
				String selectedImagePath = din.readUTF();
				short bgTransform = din.readShort();
				short selectedBGTransform = din.readShort();
				byte hAlign = din.readByte();
				byte vAlign = din.readByte();
				byte imageAlign = din.readByte();
				boolean tiled = din.readBoolean();
				// an unknown type leaves the previous ui in place
				if(type.equals("Label") || type.equals("L")){
					ui = new ULabel(name, x, y, width, height);
				}else if(type.equals("Button") || type.equals("B")){
					ui = new UButton(name, x, y, width, height);
					((UButton)ui).setCommandListener(commandListener);
				}else if(type.equals("ComboBox") || type.equals("C")){
					ui = new UComboBox(form, name, x, y, width, height);
					((UComboBox)ui).setCommandListener(commandListener);
				}else if(type.equals("TextField") || type.equals("E")){
					ui = new UTextField(name, content, x, y, width, height);
					((UTextField)ui).setCommandListener(commandListener);
				}else if(type.equals("TextBox") || type.equals("T")){
					ui = new UTextBox(name, content, x, y, width, height);
					((UTextBox)ui).setCommandListener(commandListener);
				}else if(type.equals("HelpBox") || type.equals("H")){
					ui = new UHelpBox(name, content, x, y, width, height);
				}else if(type.equals("Grid") || type.equals("G")){
					// The 3 by 3 grid is only a starting size; setContent at the end of the record
					// re-parses rows, columns and margin from the content.
					ui = new UGrid(name, x, y, width, height, 3, 3, 0);
					((UGrid) ui).setCommandListener(commandListener);
				}else if(type.equals("Progress") || type.equals("P")){
					ui = new UProgress(name, x, y, width, height);
				}else if(type.equals("Form") || type.equals("F")){
					if(layoutMode == 0){
						ui = rootUI = new UForm(name, x, y, width, height);
						form = (UForm)rootUI;
					}else{
						((UPageFrame)rootUI).addItem(name);
						ui = form = ((UPageFrame)rootUI).getActiveForm();
					}
					// Every later widget record is added to this form. A widget record before any
					// Form record leaves form null, and the load ends in the generic catch,
					// returning null.
					form.setCommandListener(commandListener);
					form.propertyI[0] = x;
					form.propertyI[1] = y;
					form.propertyI[2] = width;
					form.propertyI[3] = height;
				}
				ui.setCommand(cmd);
				ui.setBGColor(bgColor);
				ui.setTransparent(transparent);
				ui.setBorder(borderVisible);
				ui.setBorderColor(borderColor);
				ui.setContentColor(contentColor);
				ui.setSelectedColor(selectedBGColor);
				ui.setSelectedBGColor(selectedContentColor);
				if(!type.equals("Form") && !type.equals("F"))
					form.addItem(ui);
				ui.setIndex(index);
				ui.setBGImage(findCachedImage(imagePath));
				ui.setSelectedBGImage(findCachedImage(selectedImagePath));
				ui.setBGTransform(bgTransform);
				ui.setSelectedBGTransform(selectedBGTransform);
				ui.setContentHAlign(hAlign);
				ui.setContentVAlign(vAlign);
				ui.setImageAlign(imageAlign);
				ui.tiled = tiled;
				// setContent runs last, after position, colours and images are set.
				ui.setContent(content);
			}
		}catch(EOFException e){
			if(layoutMode == 1){
				rootUI.propertyB[12] = 0;
				rootUI.updateSelection();
			}
			return rootUI;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		if(layoutMode == 1){
			rootUI.propertyB[12] = 0;
			rootUI.updateSelection();
		}
		return rootUI;
	}
	public void setImageReader(UImageReader imageReader) {
		UManager.imageReader = imageReader;
	}
	public void setMIDlet(MIDlet midlet) {
		this.midlet = midlet;
	}
	public void setScreen(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}
}
