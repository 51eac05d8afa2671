/*
 * Draws a tiled, multi-layer map around a camera and answers collision queries. Each tile is a
 * short packing flags, bank and tile index. render draws the requested layer types in one of three
 * ways: straight to the screen, through an off-screen buffer one grid larger than the view that is
 * scrolled and patched, or as a timed colour flash. setCamera must run before render because it
 * derives the visible grid counts from the view size. columns, rows and the grid sizes are static,
 * so every Map shares them.
 */
package com.daltania.xyj1ad;

import com.daltania.util.Util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Map {

	// layer types, Reference: render
	public final static byte BACKGROUND = 0; // background layers
	public final static byte BUILDING = 1; // building layers, collision
	public final static byte FRONTGROUND = 2; // front ground layers
	public final static byte DATAGROUND = 3; // data layers

	// map size in grids
	public static short columns = 1;
	public static short rows = 1;

	// grid size
	public static byte gridWidth = 16;
	public static byte gridHeight = 16;

	public int[] bgColor;

	/**
	 * Indexed [layer][row][column]; a negative entry is empty.
	 */
	short[][][] tiles;
	byte[] layerTypes;

	Camera camera;

	Image bufImage;

	Graphics bufGraphics;

	public boolean isMainCity;

	String[] layerNames;

	byte visibleColumns;

	public int mapHeight;

	public int mapWidth;

	byte visibleRows;

	// How many layers in this map
	byte layerCount = 1;

	int startColumn = 0;

	int startRow = 0;

	int endColumn = 0;

	int endRow = 0;

	short curTile;

	/**
	 * Scratch values reused for each tile while drawing.
	 */
	int bank, tile, flags;

	public boolean isStartAnimation = false;

	public String mapFile = "";

	public String name = "";

	public String musicFile = "";

	public byte npcLevelMin = 1;

	public byte npcLevelMax = 2;

	public boolean isDrawBGColor = false;

	public int drawIndex = 0;

	/**
	 * 0 means the next off-screen render redraws the whole buffer; any other value means the
	 * buffer is only scrolled and its edges patched.
	 */
	byte drawState = 0x00;

	public void createScreenImage(int width, int height) {

		bufImage = Image.createImage(width, height);
		bufGraphics = bufImage.getGraphics();
		bufGraphics.setColor(0x000000);
		bufGraphics.fillRect(0, 0, width, height);
	}

	/**
	 * For each requested type in order, matching layers are drawn from the last index to the
	 * first, so lower indices end up on top. Positions are relative to the camera snapped down to
	 * the grid: with camera x 40 and grid 16 the origin is 32, so column 3 lands at 16. A tile of
	 * 0x1203 yields flags 1, bank 2, tile 3.
	 */
	private void drawLayers(Graphics g, int startColumn, int startRow,
			int endColumn, int endRow, byte[] layerType) {

		for (int k = 0; k < layerType.length; k++) {
			for (int i = layerCount - 1; i >= 0; i--) {

				if (layerTypes[i] == layerType[k]) {
					for (int j = startRow; j < endRow && j < rows; j++) {
						for (int l = startColumn; l < endColumn
								&& l < columns; l++) {

							// tile index has a flag,so, need parse
							curTile = tiles[i][j][l];
							if (curTile < 0) {
								continue;
							}

							// Does this tile need transform?
							flags = (curTile & 0xf000) >> 12;

							// Parse out which tile bank we'll use
							bank = (curTile & 0xf00) >> 8;

							// Parse out the tile index from array
							tile = curTile & 0x00ff;
							World.tileImage1.render(
									g,
									bank,
									tile,
									l * gridWidth - camera.getCameraPosition()[0]
											/ gridWidth * gridWidth,
									j * gridHeight - camera.getCameraPosition()[1]
											/ gridHeight * gridHeight,
									flags);
						}
					}
				}
			}
		}
	}

	/**
	 * Only -1 counts as empty here, while render skips every negative tile; row and col must lie
	 * inside the map.
	 */
	public boolean getCollideWithBuildingLayer(int row, int col) {

		boolean isCollide = false;
		for (int i = 0; i < layerTypes.length; i++) {
			if (layerTypes[i] == Map.BUILDING) {
				if (tiles[i][row][col] != -1) {
					isCollide = true;
					break;
				}
			}
		}

		return isCollide;
	}

	public Camera getCamera() {

		return camera;
	}

	public String getMapFileID() {
		// Takes the three characters after the last '/'; a name with fewer than three after it
		// throws.
		return mapFile.substring(mapFile.lastIndexOf('/') + 1, mapFile
				.lastIndexOf('/')
				+ 1 + 3);
	}

	public void render(Graphics g, byte[] layerType, int x, int y,
			boolean offCan) {
		if (isDrawBGColor) {
			if (layerType[0] == Map.BACKGROUND) {
				// Colours cycle one per frame as drawIndex counts down. At zero the flash stops
				// and the next buffered render redraws in full; other layer types draw nothing
				// while the flash lasts.
				int colorIndex = 1;
				g.setColor(
						bgColor[drawIndex / colorIndex % bgColor.length]);
				g.fillRect(x, y, camera.viewWidth, camera.viewHeight);
				drawIndex--;
				if (drawIndex == 0) {
					isDrawBGColor = false;
					resetFirstDraw();
				}
			}
		} else if (offCan) {
			if (bufImage == null) {

				// The extra grid column and row hold tiles that sub-grid camera offsets reveal: a
				// 240-wide view with 16-pixel grids gives 256, or 16 columns.
				createScreenImage(camera.viewWidth + gridWidth, camera.viewHeight + gridHeight);
			}
			int _startColumn = startColumn;
			int _startRow = startRow;
			startColumn = camera.getCameraPosition()[0] / gridWidth;
			startRow = camera.getCameraPosition()[1] / gridHeight;
			endColumn = startColumn + visibleColumns + 1;
			endRow = startRow + visibleRows + 1;
			switch (drawState) {
				case 0x00:
					// first draw fills the whole buffer
					drawState = 0x01;
					drawLayers(bufImage.getGraphics(), startColumn,
							startRow, endColumn,
							endRow, layerType);
					break;
				default:
					// scroll the buffer, then redraw the uncovered edges
					if (startColumn != _startColumn || startRow != _startRow) {
						// Moving one column right copies from x 16 to x 0, and moving one column
						// left copies from x 0 to x 16; an axis that did not move uses 0 for both.
						// The copied width shrinks by one grid per column moved.
						bufGraphics
								.copyArea(
										(startColumn - _startColumn + 1) / 2 * gridWidth,
										(startRow - _startRow + 1) / 2 * gridHeight,
										bufImage.getWidth() - Util.abs(startColumn - _startColumn) * gridWidth,
										bufImage.getHeight() - Util.abs(startRow - _startRow) * gridHeight,
										(_startColumn + (1 - startColumn)) / 2 * gridWidth,
										(_startRow + (1 - startRow)) / 2 * gridHeight,
										Graphics.TOP | Graphics.LEFT);
					}
					Graphics g2 = bufGraphics;
					// The uncovered strip is chosen from the target's direction, not from the
					// column change. With 15 visible columns, moving right redraws only column
					// startColumn + 15.
					int direct_x = camera.getTarget().getXDirect();
					int direct_y = camera.getTarget().getYDirect();
					switch (direct_x) {
						case -1:
							drawLayers(g2, startColumn, startRow, endColumn - visibleColumns, endRow, layerType);
							break;
						case 0:
							break;
						case 1:
							drawLayers(g2, startColumn + visibleColumns, startRow, endColumn, endRow, layerType);
							break;
					}
					switch (direct_y) {
						case -1:
							drawLayers(g2, startColumn,
									startRow, endColumn,
									endRow - visibleRows, layerType);
							break;
						case 0:
							break;
						case 1:
							drawLayers(g2, startColumn,
									startRow + visibleRows, endColumn, endRow, layerType);
							break;
					}
					break;
			}

			// The buffer origin sits on a grid boundary, so the buffer is drawn shifted back by
			// the camera's offset within one grid.
			int drawXOffset1 = camera.getCameraPosition()[0] % gridWidth;
			int drawYOffset1 = camera.getCameraPosition()[1] % gridHeight;
			g.drawImage(bufImage,
					(-drawXOffset1) + x, (-drawYOffset1) + y, Graphics.TOP | Graphics.LEFT);

		} else {
			// Direct mode draws every visible tile at exact pixel positions offset by x and y,
			// skipping rows and columns below 0.
			startColumn = camera.getCameraPosition()[0] / gridWidth;
			startRow = camera.getCameraPosition()[1] / gridHeight;
			endColumn = startColumn + visibleColumns + 1;
			endRow = startRow + visibleRows + 1;

			for (int k = 0; k < layerType.length; k++) {
				for (int i = layerCount - 1; i >= 0; i--) {

					if (layerType[k] == layerTypes[i]) {
						for (int j = startRow; j < endRow && j < rows && j >= 0; j++) {
							for (int l = startColumn; l < endColumn
									&& l < columns && l >= 0; l++) {

								// tile index has a flag,so, need parse
								curTile = tiles[i][j][l];
								if (curTile < 0) {
									continue;
								}

								// Does this tile need transform?
								flags = (curTile & 0xf000) >> 12;

								// Parse out which tile bank we'll use
								bank = (curTile & 0xf00) >> 8;

								// Parse out the tile index from array
								tile = curTile & 0x00ff;
								World.tileImage1.render(
										g,
										bank,
										tile,
										l * gridWidth - camera.getCameraPosition()[0] + x,
										j * gridHeight - camera.getCameraPosition()[1] + y,
										flags);
							}
						}
					}
				}
			}
		}

	}

	public void renderBGColor(int[] colors, int drawSpeed) {
		bgColor = colors;
		// Each unit of drawSpeed lasts two frames.
		drawIndex = drawSpeed * 2;
		isDrawBGColor = true;
	}

	public void resetBufImageSize() {
		// The buffer is also recreated when its width is 2, and the next render then draws it in
		// full.
		if (bufImage == null || (bufImage.getWidth() == 2)) {
			createScreenImage(camera.viewWidth + gridWidth, camera.viewHeight + gridHeight);
			resetFirstDraw();
		}
	}

	public void resetFirstDraw(){
		drawState = 0;
	}
	public void setCamera(Camera camera) {

		this.camera = camera;
		// Integer division: a view 240 wide with 16-pixel grids gives 15; the results are cast to
		// byte.
		visibleColumns = (byte) (this.camera.viewWidth / gridWidth);
		visibleRows = (byte) (this.camera.viewHeight / gridHeight);
	}

	public void update() {
		camera.update();
	}

	
}
