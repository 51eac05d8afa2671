/*
 * Base widget for a MIDP canvas UI. Each instance keeps its geometry, colors, alignment and state
 * in the propertyI and propertyB slot arrays, and its title, command and content strings in info;
 * render, init, update and keyUpdate are empty here. Drawing is split into paintBackground,
 * drawBorder and drawText, which all add the caller's offsets to the slot position; drawText and
 * wrapText read the '^' color markup. Children live in ui and are counted by propertyB[13];
 * setBorderColor and setContentColor push colors down to them. handleKey moves the selected index
 * propertyB[12] over propertyB[11] items laid out in propertyB[8] columns, and updateSelection
 * turns that index into child states.
 */
package com.daltania.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UBaseUI implements UData
{
    /**
     * System face, plain style and large size (the MIDP constants 0, 0 and 16), shared by every
     * widget for measuring and drawing text.
     */
    public static Font CONTENT_FONT = Font.getFont(0, 0, 16);
    /**
     * Set when a subclass such as UButton gains focus, and used to hand focus back.
     */
    UFocus focus;

    /**
     * Child widgets; the loops below visit only the first propertyB[13] entries.
     */
    public UBaseUI[] ui;
    short maxItems = 72;

    /**
     * Slot 0 is the normal background image; slot 1 is shown whenever propertyB[9] is not 0.
     */
    protected Image[] images = new Image[2];
    protected String type;
    protected boolean tiled;
    protected boolean borderVisible = true;
    /**
     * Marks a child as reachable by tab selection; indexOfUid and updateSelection skip children
     * without it.
     */
    protected boolean useTab;
    protected boolean hidden = false;
    /**
     * Color-run state that wrapText carries between passes and calls: the characters left in the
     * current run and the six hex digits of its marker.
     */
    int colorRun = 0;
    String colorCode = "";
    /**
     * Integer slots: 0-3 hold x, y, width and height; 4 the background, 5 the selected background,
     * 6 the border, 7 the selected border and 8 the content color; 10 the content pixel width;
     * 11-12 and 13-14 the sizes of the two background images.
     */
    public int[] propertyI;
    /**
     * Strings: 1 is the title, 2 the command, 3 the content.
     */
    public String[] info;
  /**
   * Byte slots: 0-1 image transforms, 2 line height, 3 padding, 4-6 horizontal, vertical and image
   * alignment, 8 columns, 9 state, 10 tab index, 11 item count, 12 selected index, 13 child count,
   * 15 line count, 16 transparency flag; every value is limited to -128..127.
   */
  public  byte[] propertyB = new byte[      17];

    public UBaseUI()
    {
        this.propertyI = new int[ 15];

        // Line height is taken from the width of '一', the same width wrapText charges for a color
        // marker.
        this.propertyB[2]    = ((byte)CONTENT_FONT.charWidth('一'));
        this.propertyB[3]  = 4;
        this.propertyB[15] = 1;

        // Content, vertical and image alignment default to 1, which is centred; columns default to
        // 1, so handleKey moves one item per up or down step.
        this.propertyB[4] = 1;
        this.propertyB[5] = 1;
        this.propertyB[6] = 1;
        this.propertyB[7] = 1;

        this.propertyB[8] = 1;

        this.propertyI[4] = 4473924;
        this.propertyI[6] = 16777215;
        this.propertyI[8] = 16777215;
        this.propertyI[9] = 16777215;
        this.propertyI[5] =  10066329;

        this.info = new String[4];
        // Default command string; content starts empty, so getContent returns "" until setContent
        // is called.
        this.info[2] = "cmd";
        this.info[3] = "";
    }

    /**
     * Parses hex, then round-trips the value through its decimal string into str2int; for example
     * "0000ff" gives 255. Null, non-hex or too-large input leaves the result at 0.
     */
    public static int str16ToInt(String hex) {
        int i = 0;
        try {
            String str = Integer.valueOf(hex.toLowerCase(), 16).toString();
            i = str2int(str);
        } catch (Exception ex) {
        }
        return i;
    }

    //String -> Int
    public static int str2int(String str) {
        // -1 marks a string that is not a decimal int; a bad run digit in a marker therefore
        // becomes run length -1.
        int i = -1;
        try {
            i = Integer.parseInt(str);
        } catch (Exception ex) {
        }
        return i;
    }

    /**
     * The tab index that indexOfUid and updateSelection compare with the selected index.
     */
    protected final void setIndex(int index) {
        this.propertyB[10] = ((byte)index);
    }

    protected void gainFocus(UFocus focus)
    {
    }

    protected final void paintBackground(Graphics gra, int offsetX, int offsetY)
    {
        gra.setFont(CONTENT_FONT);
        int imgWidth;
        // State 0 paints the normal background; any other state uses the selected color, image,
        // cached size and propertyB[1] transform.
        if (this.propertyB[9] == 0)
        {
            // A transparent widget skips the color fill but still draws its image.
            if (!isTransparent())
            {
                gra.setColor(this.propertyI[4]);
                gra.fillRect(this.propertyI[0] + offsetX, this.propertyI[1] + offsetY, this.propertyI[2], this.propertyI[3]);
            }
            if (this.images[0] != null)
                if (this.tiled)
                {
                    imgWidth = this.images[0].getWidth();
                    int imgHeight = this.images[0].getHeight();
                    // The current clip is saved so tiles can be clipped to the widget's rectangle
                    // and the caller's clip restored afterwards.
                    int clipX = gra.getClipX();
                    int clipY = gra.getClipY();
                    int clipWidth = gra.getClipWidth();
                    int clipHeight = gra.getClipHeight();
                    gra.setClip(this.propertyI[0] + offsetX, this.propertyI[1] + offsetY, this.propertyI[2], this.propertyI[3]);
                    // Tile counts round up so the last partial tile is drawn and then clipped; for
                    // example, height 50 and image height 16 give (50+15)/16 = 4 rows. For
                    // transforms below 4, the y argument subtracts (height - imgHeight)/2 to
                    // cancel the vertical centring that drawAlignedImage adds, so row r starts
                    // r*imgHeight below the top.
                    for (int row = 0; row < (this.propertyI[3] + imgHeight - 1) / imgHeight; row++)
                        for (int col = 0; col < (this.propertyI[2] + imgWidth - 1) / imgWidth; col++)
                            drawAlignedImage(gra, this.images[0], this.propertyI[11], this.propertyI[12], offsetX + col * imgWidth, row * imgHeight + offsetY - (this.propertyI[3] - imgHeight) / 2, this.propertyI[2], this.propertyI[3], this.propertyB[0]);
                    gra.setClip(clipX, clipY, clipWidth, clipHeight);
                }
                else
                {
                    // Without tiling, one image is placed by the image alignment in propertyB[6].
                    drawAlignedImage(gra, this.images[0], this.propertyI[11], this.propertyI[12], offsetX, offsetY, this.propertyI[2], this.propertyI[3], this.propertyB[0]);
                }
        }
        else
        {
            if (!isTransparent())
            {
                gra.setColor(this.propertyI[5]);
                gra.fillRect(this.propertyI[0] + offsetX, this.propertyI[1] + offsetY, this.propertyI[2], this.propertyI[3]);
            }
            // These are the same steps as the normal branch, using the selected image and its
            // cached size.
            if (this.images[1] != null)
                if (this.tiled)
                {
                    imgWidth = this.images[1].getWidth();
                    int imgHeight = this.images[1].getHeight();
                    int clipX = gra.getClipX();
                    int clipY = gra.getClipY();
                    int clipWidth = gra.getClipWidth();
                    int clipHeight = gra.getClipHeight();
                    gra.setClip(this.propertyI[0] + offsetX, this.propertyI[1] + offsetY, this.propertyI[2], this.propertyI[3]);
                    for (int row = 0; row < (this.propertyI[3] + imgHeight - 1) / imgHeight; row++)
                        for (int col = 0; col < (this.propertyI[2] + imgWidth - 1) / imgWidth; col++)
                            drawAlignedImage(gra, this.images[1], this.propertyI[13], this.propertyI[14], offsetX + col * imgWidth, row * imgHeight + offsetY - (this.propertyI[3] - imgHeight) / 2, this.propertyI[2], this.propertyI[3], this.propertyB[1]);
                    gra.setClip(clipX, clipY, clipWidth, clipHeight);
                }
                else
                {
                    drawAlignedImage(gra, this.images[1], this.propertyI[13], this.propertyI[14], offsetX, offsetY, this.propertyI[2], this.propertyI[3], this.propertyB[1]);
                }
        }
    }

    /**
     * Draws one line of content at the position chosen by propertyB[4] and [5], with '^' markers
     * switching the pen color for a number of following characters. Without markup, alignment
     * relies on propertyI[10] as last set by setContent or by an earlier call with markup.
     */
    protected final void drawText(Graphics gra, String text, int offsetX, int offsetY, int width, int height)
    {
        // color markup: '^', a one-digit run length and a 6-digit hex color
        String plain = "";
        // Markup is 8 characters: '^', one run-length digit and six hex digits. It is
        // stripped before measuring so that centring uses only the visible width.
        if (text.indexOf('^') >= 0)
        {
            for (int i = 0; i < text.length(); i++)
            {
                char ch = text.charAt(i);
                if (ch == '^')
                {
                    i += 7;
                }
                else
                {
                    plain = plain + ch;
                }
            }
            this.propertyI[10] = CONTENT_FONT.stringWidth(plain);
        }
        // The pen starts in the content color; markers change it only for their run.
        gra.setColor(this.propertyI[8]);
        int x = 0;
        switch (this.propertyB[4])
        {
        case 0:
            // Left alignment indents by half the padding, 4 >> 1 = 2 pixels by default; right
            // alignment in case 2 uses no padding.
            x = offsetX + this.propertyI[0] + (this.propertyB[3] >> 1);
            break;

        case 1:
            x = offsetX + this.propertyI[0] + (width - this.propertyI[10]) / 2;
            break;

        case 2:
            x = offsetX + this.propertyI[0] + (width - this.propertyI[10]);
        }

        int y = 0;
        switch (this.propertyB[5])
        {
        case 0:
            y = offsetY + this.propertyI[1] + (this.propertyB[3] >> 1);
            break;

        case 1:
            // Centres a block of propertyB[15] lines, each propertyB[2] tall; for example, height
            // 30, line height 16 and one line give (30 - 16)/2 = 7.
            y = offsetY + this.propertyI[1] + (height - this.propertyB[2] * this.propertyB[15]) / 2;
            break;

        case 2:
            // Bottom alignment lifts the block by the full padding.
            y = offsetY + this.propertyI[1] + (height - this.propertyB[2] * this.propertyB[15]) - this.propertyB[3];
        }

        int runCount = 0;
        int runLength = 0;
        int advance = 0;
        for (int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            if (ch == '^')
            {
                runCount = 0;
                // The run length is a single decimal digit, 0 to 9; a non-digit gives -1, so the
                // very next character already reverts to the content color.
                runLength = str2int(String.valueOf(text.charAt(i + 1)));
                int color = str16ToInt(text.substring(i + 2, i + 8));
                gra.setColor(color);
                i += 7;
            }
            else
            {
                runCount++;
                // With run length 3, characters 1-3 keep the marker color; the 4th makes runCount
                // 4 > 3 and restores the content color.
                if (runCount > runLength)
                {
                    runCount = 0;
                    gra.setColor(this.propertyI[8]);
                }
                gra.drawChar(ch, x + advance, y, Graphics.TOP | Graphics.LEFT);
                // x advances by each glyph's own width, so proportional glyphs stay adjacent.
                advance += CONTENT_FONT.charWidth(ch);
            }
        }
    }

    /**
     * Places an image in a width x height box at the widget position plus the offsets.
     * propertyB[6] chooses left, centre or right, and the image is vertically centred in each of
     * those three cases. imgWidth and imgHeight are the source region size, normally the size
     * cached by setBGImage or setSelectedBGImage.
     */
    protected final void drawAlignedImage(Graphics gra, Image image, int imgWidth, int imgHeight, int offsetX, int offsetY, int width, int height, int transform)
    {
        if (image != null)
        {
            int x = 0; int y = 0;
            // Sprite transforms 0-3 keep the width and height; 4-7 rotate by 90 or 270 degrees.
            if (transform < 4)
            {
                switch (this.propertyB[6])
                {
                case 0:
                    x = this.propertyI[0] + offsetX;
                    y = this.propertyI[1] + offsetY + (height - imgHeight) / 2;
                    break;

                case 1:
                    x = this.propertyI[0] + offsetX + (width - imgWidth) / 2;
                    y = this.propertyI[1] + offsetY + (height - imgHeight) / 2;
                    break;

                case 2:
                    x = this.propertyI[0] + offsetX + (width - imgWidth);
                    y = this.propertyI[1] + offsetY + (height - imgHeight) / 2;
                }

            }
            else
                // rotated transforms swap the image's width and height
                switch (this.propertyB[6])
                {
                case 0:
                    x = this.propertyI[0] + offsetX;
                    y = this.propertyI[1] + offsetY + (height - imgWidth) / 2;
                    break;

                case 1:
                    x = this.propertyI[0] + offsetX + (width - imgHeight) / 2;
                    y = this.propertyI[1] + offsetY + (height - imgWidth) / 2;
                    break;

                case 2:
                    x = this.propertyI[0] + offsetX + (width - imgHeight);
                    y = this.propertyI[1] + offsetY + (height - imgWidth) / 2;
                }

            // Transform 0 draws the whole image directly; any other value goes through drawRegion,
            // where anchor 0 means top-left.
            if (transform > 0)
                gra.drawRegion(image, 0, 0, imgWidth, imgHeight, transform, x, y, 0);
            else
                gra.drawImage(image, x, y, 0);
        }
    }

    protected final boolean isUseTab()
    {
        return this.useTab;
    }

    /**
     * Splits text into lines that fit maxWidth as measured here, each time scanning from the start
     * of the remaining text. A line is cut at a newline (which is dropped), before the first
     * character that overflows, or at the end of the text. An unfinished color run is re-prefixed
     * to the next line so drawText recolors it there. For example, width 40 with 12-pixel
     * characters turns "abcd" into "abc" (d would reach 48) and "d". Empty text yields one empty
     * line.
     */
    protected final String[] wrapText(String text, int maxWidth)
    {
        // Room for 128 lines, doubled whenever it fills.
        String[] lines = new String[128];
        int count = 0;
        while (true)
        {
            // A full buffer doubles: 128, 256, 512 and so on.
            if (count == lines.length)
            {
                String[] grown = new String[count * 2];
                System.arraycopy(lines, 0, grown, 0, count);
                lines = grown;
            }
            int end = 0;
            int lineWidth = 0;
            while (true)
            {
                // end = 0 is the signal, tested below, that all remaining text forms the last
                // line.
                if (end >= text.length())
                {
                    // the rest of the text fits on one line
                    end = 0;
                    break;
                }
                char c = text.charAt(end);
                if (c == '^')
                {
                    this.colorRun = str2int(String.valueOf(text.charAt(end + 1)));
                    this.colorCode = text.substring(end + 2, end + 2 + 6);
                    // The marker is measured as one CJK glyph wide and counts as 8
                    // characters; the next pass reads the character after it.
                    lineWidth += CONTENT_FONT.charWidth('一');
                    end += 8;
                    continue;
                }
                else if (this.colorRun > 0)
                {
                    this.colorRun -= 1;
                }
                else
                {
                    this.colorCode = "";
                }
                // The newline is counted in end so the next line starts after it, while the stored
                // line is cut before it.
                if (c == '\n')
                {
                    end++;

                        break;
                }

                int charWidth = CONTENT_FONT.charWidth(c);
                lineWidth += charWidth;
                // The overflowing character is not counted in end and starts the next line.
                if (lineWidth > maxWidth)
                {
                    break;
                }
                end++;
            }

            if (end == 0)
            {
                lines[(count++)] = text;
                break;
            }
            if (text.charAt(end - 1) == '\n')
            {
                lines[(count++)] = text.substring(0, end - 1);
            }
            else {
                lines[(count++)] = text.substring(0, end);
            }

            text = text.substring(end, text.length());
            // carry an unfinished color run over to the next line
            if (this.colorRun > 0)
            {
                // For example, a run with 2 characters left gives the next line the prefix "^2"
                // plus the same six hex digits.
                text = "^" + this.colorRun + this.colorCode + text;
            }
        }

        // Trims the buffer to the lines actually used.
        String[] result = new String[count];
        System.arraycopy(lines, 0, result, 0, count);
        return result;
    }

    protected void onAction()
    {
    }

    /**
     * Moves the selected index propertyB[12] over propertyB[11] items in a grid of propertyB[8]
     * columns, wrapping at every edge; the soft-middle or 5 key runs onAction. Nothing moves while
     * the item count is 0.
     */
    protected void handleKey(int keyCode)
    {
        switch (keyCode)
        {
        case KEYUP:
        case NUM2:
            if (this.propertyB[11] > 0)
            {
                this.propertyB[12] = (byte)(this.propertyB[12] - this.propertyB[8]);
                if (this.propertyB[12] < 0)
                {
                    // Up from the first row jumps to the same column in the last row. The index is
                    // raised by columns times the rounded-up row count, then lowered one row if
                    // that cell is past the last item. Example with 7 items, 3 columns, index 1:
                    // 1-3 = -2, -2 + 3*3 = 7, and 7 is beyond 6, so the result is 4.
                    this.propertyB[12] = (byte)(this.propertyB[12] + this.propertyB[8] * ((this.propertyB[11] + this.propertyB[8] - 1) / this.propertyB[8]));
                    if (this.propertyB[12] > this.propertyB[11] - 1)
                        this.propertyB[12] = (byte)(this.propertyB[12] - this.propertyB[8]);
                }
            }
            break;

        case KEYDOWN:
        case NUM8:
            if (this.propertyB[11] > 0)
            {
                this.propertyB[12] = (byte)(this.propertyB[12] + this.propertyB[8]);
                if (this.propertyB[12] >= this.propertyB[11])
                {
                    // Down from the last row wraps to the same column in the first row. Example
                    // with 7 items, 3 columns, index 5: 8 is past the end, 8 - 9 = -1, and adding
                    // 3 gives 2.
                    this.propertyB[12] = (byte)(this.propertyB[12] - this.propertyB[8] * ((this.propertyB[11] + this.propertyB[8] - 1) / this.propertyB[8]));
                    if (this.propertyB[12] < 0)
                        this.propertyB[12] = (byte)(this.propertyB[12] + this.propertyB[8]);
                }
            }
            break;

        case KEYLEFT:
        case NUM4:
            if (this.propertyB[11] > 0)
            {
                // Left and right step through items in reading order and wrap between the first
                // and the last.
                this.propertyB[12] = (byte)(this.propertyB[12] - 1);
                if (this.propertyB[12] < 0)
                    this.propertyB[12] = (byte)(this.propertyB[11] - 1);
            }
            break;

        case KEYRIGHT:
        case NUM6:
            if (this.propertyB[11] > 0)
            {
                this.propertyB[12] = (byte)(this.propertyB[12] + 1);
                if (this.propertyB[12] > this.propertyB[11] - 1)
                    this.propertyB[12] = 0;
            }
            break;

        case MSOFT:
        case NUM5:
            onAction();
            break;
        }
    }

    protected final void drawBorder(Graphics gra, int offsetX, int offsetY)
    {
        if (this.borderVisible)
        {
            gra.setColor(this.propertyI[6]);
            gra.drawRect(this.propertyI[0] + offsetX, this.propertyI[1] + offsetY, this.propertyI[2], this.propertyI[3]);

            // State 1 adds a second rectangle one pixel further out in the selected border color.
            if (this.propertyB[9] == 1)
            {
                gra.setColor(this.propertyI[7]);
                gra.drawRect(this.propertyI[0] + offsetX - 1, this.propertyI[1] + offsetY - 1, this.propertyI[2] + 2, this.propertyI[3] + 2);
            }
        }
    }

    /**
     * Returns the array position of the first tab-enabled child whose tab index is index, or -1.
     */
    protected final int indexOfUid(int index)
    {
        for (int i = 0; i < this.propertyB[13]; i++)
        {
            if ((this.ui[i].useTab) && (this.ui[i].propertyB[10] == index))
                return i;
        }

        return -1;
    }

    protected void updateSelection()
    {
        // Gives state 1 to the tab-enabled child whose tab index equals the selected index and
        // state 0 to the other tab-enabled children; children without useTab keep their state.
        for (int i = 0; i < this.propertyB[13]; i++)
            if (this.ui[i].useTab)
                if (this.ui[i].propertyB[10] == this.propertyB[12])
                    this.ui[i].setState(1);
                else
                    this.ui[i].setState(0);
    }

    public String getContent()
    {
        return this.info[3];
    }

    public int getHeight()
    {
        return this.propertyI[3];
    }

    public Image getImage(int index)
    {
        return this.images == null ? null : this.images[index];
    }

    public UBaseUI getUIFromTitle(String title)
    {
        // Returns the first child whose title equals title, or null if none of the first
        // propertyB[13] children match.
        for (int i = 0; i < this.propertyB[13]; i++)
            if (this.ui[i].info[1].equals(title))
                return this.ui[i];
        return null;
    }

    public int getWidth()
    {
        return this.propertyI[2];
    }

    public void init(String text, int x, int y, int width, int height)
    {
    }

    public boolean isTransparent() {
        // paintBackground skips the color fill when this flag is 1.
        return this.propertyB[16] == 1;
    }

    public void keyUpdate(int keyCode)
    {
    }

    public void lostFocus()
    {
        // Losing focus sets state 1, which paintBackground and drawBorder draw with the selected
        // background and the outer border.
        this.propertyB[9] = 1;
    }

    public void render(Graphics gra, int offsetX, int offsetY)
    {
    }

    public void setBGColor(int color)
    {
        this.propertyI[4] = color;
    }

    /**
     * The image size is cached in slots 11 and 12 for drawAlignedImage; a null image keeps the old
     * sizes, but no image is drawn.
     */
    public void setBGImage(Image image)
    {
        this.images[0] = image;
        if (this.images[0] != null)
        {
            this.propertyI[11] = this.images[0].getWidth();
            this.propertyI[12] = this.images[0].getHeight();
        }
    }

    public void setBGTransform(int transform) {
        this.propertyB[0] = ((byte)transform);
    }

    public void setBorder(boolean visible)
    {
        this.borderVisible = visible;
    }

    public void setBorderColor(int color)
    {
        this.propertyI[6] = color;
        // Each child receives the color and passes it on to its own children.
        for (int i = 0; i < this.propertyB[13]; i++)
            this.ui[i].setBorderColor(this.propertyI[6]);
    }

    public void setColumns(int columns)
    {
        // The column count used by handleKey for up and down steps; it must be at least 1, because
        // handleKey divides by it.
        this.propertyB[8] = ((byte)columns);
    }

    public void setCommand(String command)
    {
        this.info[2] = command;
    }

    public void setContent(String content)
    {
        this.info[3] = content;
        // Caches the pixel width so drawText can centre or right-align text that has no markup.
        this.propertyI[10] = CONTENT_FONT.stringWidth(content);
    }

    public void setContentColor(int color)
    {
        this.propertyI[8] = color;
        for (int i = 0; i < this.propertyB[13]; i++)
            this.ui[i].setContentColor(this.propertyI[8]);
    }

    public void setContentHAlign(int align)
    {
        this.propertyB[4] = ((byte)align);
    }

    public void setContentVAlign(int align)
    {
        this.propertyB[5] = ((byte)align);
    }

    public void setHeight(int height)
    {
        this.propertyI[3] = height;
    }

    public void setHide(boolean hide)
    {
        this.hidden = hide;
    }

    public void setImageAlign(int align) {
        this.propertyB[6] = ((byte)align);
    }

    public void setIsUseTab(boolean useTab)
    {
        this.useTab = useTab;
    }

    public void setSelectedBGColor(int color)
    {
        this.propertyI[5] = color;
    }

    public void setSelectedBGImage(Image image)
    {
        this.images[1] = image;
        if (this.images[1] != null)
        {
            this.propertyI[13] = this.images[1].getWidth();
            this.propertyI[14] = this.images[1].getHeight();
        }
    }

    public void setSelectedBGTransform(int transform) {
        this.propertyB[1] = ((byte)transform);
    }

    public void setSelectedColor(int color)
    {
        this.propertyI[7] = color;
    }

    public void setState(int state)
    {
        // State 0 is drawn normally, and 1 with the selected background and outer border; UButton
        // also uses 2 while its command runs.
        this.propertyB[9] = ((byte)state);
    }

    public void setTitle(String title)
    {
        this.info[1] = title;
    }

    public void setTransparent(boolean transparent) {
        this.propertyB[16] = ((byte)(transparent ? 1 : 0));
    }

    public void setWidth(int width)
    {
        this.propertyI[2] = width;
    }

    public void setX(int x)
    {
        this.propertyI[0] = x;
    }

    public void setY(int y)
    {
        this.propertyI[1] = y;
    }

    public void update()
    {
    }
}
