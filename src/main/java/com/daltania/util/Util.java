/*
 * Static helpers for a MIDP-style game: fixed-point trigonometry where angles are whole degrees
 * and results are scaled by 256, integer geometry and collision tests, big- and little-endian byte
 * packing, asset loading, and parsing of key=value text and packed data archives. sin256 reads the
 * 91-entry quarter table filled by the static initializer, and cos256, tan256, cot256 and both
 * angle searches build on it. getResource is the one path to asset streams; the byte, text and
 * archive loaders call it and turn any failure into a null result. rand and random share one
 * lazily created Random.
 */
package com.daltania.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Util {

	/**
	 * Created on first use by rand or random and then shared, so both draw from one sequence.
	 */
	static Random rng;

	/**
	 * Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
	 */
	public static final int abs( int val )
	{
		return val < 0 ? -val : val;
	}

	/**
	 * Integer division truncates toward zero: avg(3, 4) is 3 and avg(-3, -4) is -3.
	 */
	public static int avg(int a, int b) {
		return (a + b) / 2;
	}

	/**
	 * Reads byte0 as the least significant byte, so 0x01, 0x02, 0x03, 0x04 give 0x04030201, the
	 * layout written by intToByteArray(int); byte3 needs no mask because its sign-extension bits
	 * are shifted out past bit 31.
	 */
	public static int byteArrayToInt(byte byte0, byte byte1, byte byte2, byte byte3)
	{
		return byte3 << 24 | (byte2 & 0xff) << 16 | (byte1 & 0xff) << 8 | byte0 & 0xff;
	}

	/**
	 * Big-endian read of four bytes, the inverse of intToByteArray(int, byte[], int); the
	 * increments change only the local offset, so callers advance their own index by 4.
	 */
	public static int byteArrayToInt(byte buf[], int offset)
	{
		return ((buf[offset++] << 8 | buf[offset++] & 0xff) << 8 
				| buf[offset++] & 0xff) << 8 | buf[offset++] & 0xff;
	}

	/**
	 * Big-endian read of eight bytes, the inverse of longToByteArray; the first byte is widened to
	 * long before shifting so its bits survive the 56-bit total shift.
	 */
	public static long byteArrayToLong(byte buf[], int offset)
	{
		return (((((((long)buf[offset++] << 8 | buf[offset++] & 255L) << 8 
			   | buf[offset++] & 255L) << 8 
			   | buf[offset++] & 255L) << 8 
			   | buf[offset++] & 255L) << 8 
			   | buf[offset++] & 255L) << 8 
			   | buf[offset++] & 255L) << 8 
			   | buf[offset++] & 255L;
	}

	/**
	 * Evaluated left to right in integer arithmetic, so each division truncates: i = 5, leng = 4,
	 * num = 9 gives 10 / 3 = 3, then 3 / 3 = 1, then 9; leng of 1 throws ArithmeticException.
	 */
	public static final int cha( int i, int leng, int num )
	{
		return i * 2 / ( leng - 1 )/ ( leng - 1 ) * num;
	}

	/**
	 * Compares doubled centre distances with summed sizes so nothing is halved: boxes at x 0 and
	 * 9, both 10 wide, give |10 - 28| = 18 < 20 and overlap, while at x2 = 10 the gap is exactly
	 * 20, so boxes that only touch don't collide.
	 */
	public static boolean collideRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return abs((x1 << 1) + w1 - ((x2 << 1) + w2)) < w1 + w2
				&& abs((y1 << 1) + h1 - ((y2 << 1) + h2)) < h1 + h2;
	}

	/**
	 * Each array holds x, y, width and height in that order.
	 */
	public static boolean collideRect(short rect1[], short rect2[]) {
		return collideRect(rect1[0], rect1[1], rect1[2], rect1[3], rect2[0],
				rect2[1], rect2[2], rect2[3]);
	}

	/**
	 * Uses cos(d) = sin(d + 90).
	 */
	public static final int cos256( int degree )
	{
		return sin256( degree + 90 );
	}

	/**
	 * Cotangent scaled by 256; sin256 is 0 at 0 and 180 degrees, where the division throws
	 * ArithmeticException.
	 */
	public static final int cot256( int degree )
	{
		return ( cos256( degree ) << 8 ) / sin256( degree );
	}

	public static Image[] createImageArray(String name, int w, int h) {
		return createImageArray(loadImage(name), w, h);
	}

	/**
	 * Cuts a sheet into w by h tiles in row-major order: a 64x32 sheet with 16x16 tiles gives 2
	 * rows of 4, and index 5 is row 1, column 1 at pixel (16, 16); pixels that don't fill a whole
	 * tile at the right or bottom are dropped.
	 */
	public static Image[] createImageArray(Image image, int w, int h) {
		int line = image.getHeight() / h;
		int col = image.getWidth() / w;
		Image[] result = new Image[line * col];
		for (int i = 0; i < line; i++) {
			for (int j = 0; j < col; j++) {
				result[i * col + j] = Image.createImage(image, j * w, i * h, w, h, 0);
			}
		}
		return result;
	}

	/**
	 * Nearly vertical offsets (|x| < 2) map to 90 for positive y and 270 for negative y, and
	 * nearly horizontal ones (|y| < 5) map to 0 for negative x and 180 for positive x; -1 means
	 * the target is within one unit horizontally and on the same row.
	 */
	public static final int getAngle(int bx, int by, int fx, int fy) {
		int x = fx - bx;
		int y = fy - by;
		if( abs( x ) < 2 )
		{
			if( y > 0 )
			{
				return 90;
			} 
			else if( y < 0 )
			{
				return 270;
			}
			return -1;
		} 
		if( abs( y ) < 5 )//防止误差
		{
			if( x < 0 )
			{
				return 0;
			}
			if( x > 0 )
			{
				return 180;
			}
			return -1;
		}
		// start picks the half-turn from the sign of y; t is the slope scaled by 256 and
		// truncated, so x = 10, y = 20 gives 512.
		int start = y < 0 ? 180: 0;
		int t = ( y * 256 ) / x;
		for( int i = 0; i < 180;i++ )
		{
			if( tan256( 180 - i ) < t && tan256( 180 - i + 1 ) >= t )
			{
				start += i - 1;
				break;
			}
		}
		return start == 179 ? 0 : start;
	}

	public static final int getAngle1(int bx, int by, int fx, int fy) {
		int x = fx - bx;
		int y = fy - by;
		if( abs( x ) < 2 )
		{
			if( y > 0 )
			{
				return 90;
			} else if( y < 0 )
			{
				return 270;
			}
			return -1;
		}
		// As in getAngle, slope is scaled by 256; the first degree whose tan256 step brackets t
		// wins, so the result always lies in the first matching half-turn.
		int t = ( y * 256 ) / x;
		// prevTan starts at 0 and tan256(0) is 0, so the range tested at i = 0 is empty and can't
		// match.
		int prevTan = 0;
		for( int i = 0; i < 360;i++ )
		{
			int tan = tan256( i );
			if( t >= min( prevTan, tan ) && t < max( prevTan, tan ) )
			{
				return i;
			}
			prevTan = tan;
		}
		return 0;
	}

	/**
	 * Sizes the buffer from available() and fills it with one read; a missing asset gives a null
	 * stream from getResource, and the exception that follows is caught so null is returned.
	 */
	public static byte[] getFileByteArray(String filename) {
		byte[] ret = null;
		try {
			InputStream is = getResource(filename);
			ret = new byte[is.available()];
			is.read(ret);
			is.close();
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}
	
	public static InputStream getFileStream(String filename ) {
		return getResource(filename);
	}
	
	/**
	 * A leading slash is stripped because asset paths are relative to the asset root: "/img/a.png"
	 * opens "img/a.png". An IOException prints a trace and returns null, so callers must handle
	 * null; a null path is not caught and throws NullPointerException.
	 */
	public static InputStream getResource(String path)
	{
		InputStream in;

		try {
			if (path.startsWith("/"))
			{
				path = path.substring(1);
			}
		    in = MIDlet.instance.getAssets().open(path);
		} catch (IOException e) {
			e.printStackTrace();
			in = null;
		}

		return in;
	}
	
	public static InputStream getStream(byte data[])
    {
        return new ByteArrayInputStream(data);
    }
	
	/**
	 * Behaves like getFileByteArray, including the null result on any failure.
	 */
	public static byte[] getStreamData(String filename ) {
		byte[] ret = null;
		try {
			InputStream is = getResource(filename);
			ret = new byte[is.available()];
			is.read(ret);
			is.close();
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Rows hold the key in cell 0 and the value in cell 1, and the first matching row wins; a null
	 * table, a null row, a null key or a matching row with one cell ends in a caught exception and
	 * a null result.
	 */
	public static String getValueFromProp(String prop[][], String key) {
		String result = null;
		try {
			for (int i = 0; i < prop.length; i++) {
				if (key.equals(prop[i][0])) {
					return prop[i][1];
				}
			}
		} catch (Exception e) {
			
		}
		return result;
	}

	/**
	 * Returns the matching row itself, key included, so changes the caller makes to it show up in
	 * prop.
	 */
	public static String[] getValueFromPropArray(String prop[][], String key) {
		String[] result = null;
		try {
			for (int i = 0; i < prop.length; i++) {
				if (key.equals(prop[i][0])) {
					return prop[i];
				}
			}
		} catch (Exception e) {
			
		}
		return result;
	}

	/**
	 * Writes value big-endian at buf[offset..offset+3] and returns the count of bytes written so
	 * callers can advance their offset.
	 */
	public static int intToByteArray(int value, byte buf[], int offset)
	{
		buf[offset++] = (byte)(value >> 24 & 0xff);
		buf[offset++] = (byte)(value >> 16 & 0xff);
		buf[offset++] = (byte)(value >> 8 & 0xff);
		buf[offset++] = (byte)(value & 0xff);
		return 4;
	}

	/**
	 * Writes the least significant byte first, the opposite order from the three-argument
	 * overload.
	 */
	public static byte[] intToByteArray( int i )
	{
		return new byte[]
			{
				(byte)(i & 0xff), 
				(byte)(i >> 8 & 0xff), 
				(byte)(i >> 16 & 0xff), 
				(byte)(i >> 24 & 0xff)
			};
	}

	/**
	 * Returns entries in the order of the requested names; names not found leave null slots, and
	 * any read error makes the whole result null.
	 */
	public static byte[][] loadData(String filename, String requested[])
	{
		byte result[][] = new byte[requested.length][];
		DataInputStream dataInputStream = null;
		try {
			// Archive layout: an int entry count, one modified-UTF string of comma-terminated
			// names, one signed short size per entry, then the entry bodies back to back in name
			// order.
			dataInputStream = new DataInputStream(getResource(filename));

			String names[] = new String[dataInputStream.readInt()];
			int sizes[] = new int[names.length];
			String nameList = dataInputStream.readUTF();
			// Backslashes become forward slashes so names written with either separator match
			// requests that use '/'.
			nameList = nameList.replace('\\', '/');
			int j = 0;
			// Each name must end with a comma, and text after the last comma is ignored; fewer
			// commas than the count leave trailing names null, which throws at equals below and
			// makes the result null, while more commas overflow names with the same result.
			for (int k = 0, l = 0; k < nameList.length(); k++) {
				if (nameList.charAt(k) == ',') {
					names[j] = nameList.substring(l, k);
					l = k + 1;
					j++;
				}
			}

			for (int i = 0; i < sizes.length; i++) {
				// Sizes are signed, so an entry over 32767 bytes reads as negative and the
				// allocation below throws, again giving a null result.
				sizes[i] = dataInputStream.readShort();
			}

			for (int n = 0, found = 0; n < names.length; n++) {
				boolean isRequested = false;
				byte entry[] = new byte[sizes[n]];
				int r = 0;
				for (; r < requested.length; r++) {
					if (names[n].equals(requested[r])) {
						isRequested = true;
						break;
					}
				}

				if (isRequested) {
					// An empty requested entry makes the byte swap below throw, so the whole load
					// returns null.
					dataInputStream.read(entry, 0, sizes[n]);
					// entries are stored with their first and last byte swapped
					byte first = entry[0];
					entry[0] = entry[entry.length - 1];
					entry[entry.length - 1] = first;
					// A name requested in several slots fills each of them with the same array,
					// and each fill counts toward found.
					for (int slot = 0; slot < requested.length; slot++) {
						if (names[n].equals(requested[slot])) {
							result[slot] = entry;
							found++;
							// Once every requested slot is counted the rest of the stream is left
							// unread.
							if (found >= requested.length) {
								dataInputStream.close();
								return result;
							}
						}
					}
				} else {
					// Unrequested entries are skipped by their size so the stream stays aligned
					// with the next body.
					dataInputStream.skip(sizes[n]);
				}
			}

			dataInputStream.close();

		} catch (Exception _ex) {
			result = null;
		}
		return result;
	}

	/**
	 * Image.createImage(String) loads by resource path rather than through getResource; failures
	 * print a trace and return null.
	 */
	public static Image loadImage(String path) {
		Image img = null;
		try {
			img = Image.createImage(path);
		} catch (Exception e) {
			e.printStackTrace();
			img = null;
		}
		return img;
	}

	/**
	 * Big-endian write of eight bytes, the inverse of byteArrayToLong; returns 8 so callers can
	 * advance their offset.
	 */
	public static int longToByteArray(long value, byte buf[], int offset)
	{
		buf[offset++] = (byte)(value >> 56 & 255L);
		buf[offset++] = (byte)(value >> 48 & 255L);
		buf[offset++] = (byte)(value >> 40 & 255L);
		buf[offset++] = (byte)(value >> 32 & 255L);
		buf[offset++] = (byte)(value >> 24 & 0xffL);
		buf[offset++] = (byte)(value >> 16 & 255L);
		buf[offset++] = (byte)(value >> 8 & 255L);
		buf[offset++] = (byte)(value & 255L);
		return 8;
	}

	public static final int max( int a, int b )
	{
		return a > b ? a : b;
	}

	public static final int min( int a, int b )
	{
		return a < b ? a : b;
	}

	/**
	 * Euclidean distance rounded down through the integer sqrt: (0,0) to (3,4) gives sqrt(25) = 5;
	 * squared distances of 4194304 or more exceed the range sqrt handles exactly.
	 */
	public static final int p2pLength( int x1, int y1, int x2, int y2 )
	{
		return sqrt( ( x1 - x2 ) * ( x1 - x2 )
					 +
					 ( y1 - y2 ) * ( y1 - y2 ) );
	}

	/**
	 * 判断点是否在某一个范围中
	 * @param x 点x坐标
	 * @param y 点y坐标
	 * @param rx 范围x坐标
	 * @param ry 范围y坐标
	 * @param width 范围宽度
	 * @param height 范围高度
	 * @return 点在范围之内返回true
	 */
	public static boolean pointInRect(int x, int y, int rx, int ry, int width, int height) {
		// Left and top edges count as inside, right and bottom edges as outside: with rx = 0 and
		// width 10, x = 0 hits and x = 10 misses.
		if (x >= rx && x < rx + width && y >= ry && y < ry + height) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Collects garbage first so free memory is read afterwards; free is printed in bytes while
	 * used is in kilobytes.
	 */
	public static void querySystemInfo(String str) {
		System.gc();
		long free = Runtime.getRuntime().freeMemory();
		long total = Runtime.getRuntime().totalMemory();
		System.out.println(str + " ,Free = " + free + " ,Used = " + ((total - free) / 1024L));
	}

	public static int rand( int low, int hi )
	{
		if( rng == null )rng = new Random();
		// The mask clears the sign bit, so for low < hi the remainder lies in 0..hi-low-1 and the
		// result in [low, hi); equal bounds return low without drawing.
		return low == hi? low : low + abs( ( rng.nextInt() & 0x77ffffff ) % ( hi - low ) );
	}

	public static final int random( int n )
	{
		if( rng == null )rng = new Random();
		// Clearing the sign bit keeps the remainder in 0..n-1 for positive n; n of 0 throws
		// ArithmeticException.
		return ( rng.nextInt() & Integer.MAX_VALUE ) % n;
	}

	public static String[] readConToStringArray(String url) {
		String result[] = null;
		try {
			Vector vecResult = new Vector();
			// The result alternates key and value, "a=1" then "b=2" giving {"a", "1", "b", "2"};
			// lines without '=' are ignored and text after the final line break is never added.
			InputStream is = getResource(url);

			// read all data
			byte[] all = new byte[is.available()];
			is.read(all);
			
			// swap the two bytes of every pair
			for(int i = 0; i < all.length; i += 2){
				// An odd byte count runs past the end at i + 1, and the whole read returns null.
				byte temp = all[i];
				all[i] = all[i + 1];
				all[i + 1] = temp;
			}

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int index = 0;
			for (int i = 0; i < all.length; i++) {
				byte byt = all[i];
				if (byt != '\n' && byt != '\r') {
					bos.write(byt);
				} else {
					// Each line is decoded as UTF-8 on its own and split at the first '=', so
					// "k=a=b" yields key "k" and value "a=b"; the empty line between CR and LF
					// adds nothing.
					String line = new String(bos.toByteArray(), "UTF-8");
					int pos = line.indexOf('=');
					if (pos != -1) {
						vecResult.addElement(line.substring(0, pos));
						vecResult.addElement(line.substring(pos + 1));
						index += 2;
					}
					bos.reset();
				}
			}


			result = new String[index];
			for(int k = 0; k < index; k ++){
				result[k] = (String)(vecResult.elementAt(k));
			}

			bos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * read txt file to string data
	 */
	public static String[] readTxtToStringArray(String url) {
		// Same line and pair rules as readConToStringArray, but reads one byte at a time with no
		// byte swapping.
		String result[] = null;
		try {
			Vector vecResult = new Vector();
			InputStream is = getResource(url);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int index = 0;
			while (true) {
				int byt = is.read();
				if( byt == -1) {
					break;
				} else if (byt != '\n' && byt != '\r' ) {
					bos.write(byt);
				} else {
				    String line = new String(bos.toByteArray(), "UTF-8");
				    int pos = line.indexOf('=');
				    if (pos != -1) {
				        vecResult.addElement(line.substring(0, pos));
				        vecResult.addElement(line.substring(pos + 1));
				        index += 2;
					}
					bos.reset();
				}
			}

			result = new String[index];
			for(int k = 0; k < index; k ++){
				result[k] = (String)(vecResult.elementAt(k));
			}
			
			bos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}

	public static byte[] replacePalette(byte source[], byte palette[]) {
		// source is changed in place and returned; a palette too long for source stops at the
		// first out-of-range write and keeps the bytes already copied.
		if (palette != null)
			try {
				// copy the palette from its 5th byte on into the source data at offset 41
				for (int i = 4; i < palette.length; i++) {
					source[i + 41 - 4] = palette[i];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return source;
	}

	/**
	 * Expects atan sorted ascending and accepts mid when it equals value or its two neighbours
	 * enclose value; low starts at 1 so atan[mid - 1] stays in range, and -1 means no position
	 * matched.
	 */
	public static int searchATAN( short atan[], int value ) 
	{
		int low = 1;
		int high = atan.length - 1;
		for( ; low <=high; )
		{
			int mid = ( low + high ) / 2;
			if( atan[mid] == value || ( atan[mid - 1] <= value && atan[mid + 1] >= value ) )
			{
				return mid;
			}
			else if( atan[mid] < value )
			{
				low = mid + 1;
			}
			else
			{
				high = mid - 1;
			}
		}
		return -1;
	}

	/**
	 * Null entries are skipped, and a null s matches nothing, giving -1.
	 */
	public static int searchString( String stra[], String s )
	{
		if( stra != null )
		try {
			for( int i = 0; i < stra.length;i++ )
			{
				if( stra[i] != null && stra[i].equals( s ) )
				{
					return i;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return -1;
	}

	public static Vector separatorStr(String str, char spl) {
        // A separator is appended when missing so the last field is collected; pieces are trimmed
        // and empty ones kept: "a, b,,c" with ',' gives "a", "b", "", "c", and an empty string
        // gives one empty piece.
        if (!str.endsWith(spl + "")) {
            str += spl;
		}
		Vector result = new Vector();
		int start = 0;
		for (int i = 0; i < str.length();i++) {
			if (str.charAt(i) == spl) {
				result.addElement(str.substring(start, i).trim());
				start = i + 1;
			}
		}
		return result;
	}

	//order=1为升序， order = -1为降序
	public static final void sequence( int arr[], int order )
	{
		// Bubble sort in place: each pass moves the largest remaining value, or the smallest when
		// descending, to position j; equal values are never swapped, so their order is kept, and
		// an order of 0 sorts ascending.
		for( int j = arr.length - 1;j >= 0;j-- )
		{
			for( int k = 0;k < j;k++ )
			{
				if( order < 0 )
				{
					if( arr[k] < arr[k + 1] )
					{
						int tmp = arr[k];
						arr[k] = arr[k + 1];
						arr[k + 1] = tmp;
					}
				}
				else if( arr[k] > arr[k + 1] )
				{
					int tmp = arr[k];
					arr[k] = arr[k + 1];
					arr[k + 1] = tmp;
				}
			}
		}

	}

	/**
	 * Bubble-sorts rows by column; order < 0 sorts descending, otherwise ascending. Rows are swapped
	 * by copying contents, so the row arrays keep their identity.
	 */
	public static final void sequence(int rows[][], int column, int order) {
		for(int k = rows.length - 1; k >= 0; k--)
        {
            // Equal keys are not swapped, so rows with the same column value keep their order.
            for(int row = 0; row < k; row++)
            {
                if(order < 0)
                {
                    if(rows[row][column] < rows[row + 1][column])
                    {
                        int tmp1[] = new int[rows[row].length];
                        System.arraycopy(rows[row], 0, tmp1, 0, tmp1.length);
                        System.arraycopy(rows[row + 1], 0, rows[row], 0, rows[row].length);
                        System.arraycopy(tmp1, 0, rows[row + 1], 0, rows[row + 1].length);
                    }
                } else
                if(rows[row][column] > rows[row + 1][column])
                {
                    int[] tmp2 = new int[rows[row].length];
                    System.arraycopy(rows[row], 0, tmp2, 0, tmp2.length);
                    System.arraycopy(rows[row + 1], 0, rows[row], 0, rows[row].length);
                    System.arraycopy(tmp2, 0, rows[row + 1], 0, rows[row + 1].length);
                }
            }

        }
	}

	/**
	 * Folds any whole degree into the 0..90 table: 150 reads sinTable[30] = 127, 200 reads
	 * -sinTable[20] = -87, and a negative angle uses sin(-d) = -sin(d), so -30 gives -127; results
	 * stay within -256..256.
	 */
	public static final int sin256( int degree )
    {
        int flag = degree < 0 ? -1 : 1;
        degree = abs(degree % 360);
        if(degree <= 90)
            degree = flag * sinTable[degree];
        else
        if(degree > 90 && degree <= 180)
            degree = flag * sinTable[180 - degree];
        else
        if(degree > 180 && degree <= 270)
            degree = flag * -sinTable[degree - 180];
        else
            degree = flag * -sinTable[360 - degree];
        return degree;
    }

	/**
	 * Quarter-wave table for sin256, indices 0..90, with 256 at 90 as full scale.
	 */
	private static final short sinTable[];

	/**
	 * Digit-by-digit integer square root rounding down: sqrt(25) is 5 and sqrt(24) is 4; starting
	 * at bit 0x100000 keeps results exact only for inputs below 4194304, and negative input
	 * returns 0.
	 */
	public static final int sqrt( int val )
	{
		int root = 0;
		for( int bit = 0x100000; bit != 0; bit >>= 2 )
		{
			int trial = root + bit;
			root >>= 1;
			if( trial <= val )
			{
				val -= trial;
				root += bit;
			}
		}
		return root;
	}

	public static int str2int(String str) {
		// -1 doubles as the failure value, so the input "-1" can't be told apart from a bad
		// string.
		int num = -1;
		try {
			num = Integer.parseInt(str);
		} catch (Exception e) {
		}
		return num;
	}

	public static final int tan256(int degree) {
		// cos256 is 0 at 90 and 270, so those angles return a fixed value instead of dividing; 45
		// gives 181 * 256 / 181 = 256, while -90 or 450 are not special-cased and throw
		// ArithmeticException.
		return degree == 90 ? 32640 : degree == 270 ? -32640 : sin256(degree) * 256 / cos256(degree);
	}

	// ten to the power of n
	public static int powerOfTen(int n) {
		// A negative n skips the loop and returns 10, as n = 1 does; n above 9 overflows int.
		if (n == 0)
			return 1;
		int k = 10;
		while (n > 1) {
			k *= 10;
			n--;
		}
		return k;
	}

	public static String transFileName(int i) {
		// Zero-pads to three digits, 7 giving "007"; 1000 and above keep only the last three
		// digits, so 1234 gives "234".
		String tag = "000" + i;
		return tag.substring(tag.length() - 3);
	}

	public static String transStr( String str, int value )
	{
		// Builds a caret, the decimal length of str, the low six hex digits of value, then str:
		// "abc" with 0xff0000 gives "^3ff0000abc".
		String hex = "000000" + Integer.toHexString( value );
		return "^" + str.length() + hex.substring( hex.length() - 6 ) + str;
	}

	public static final int[] vectorAdd( int x1, int y1, int x2, int y2 )
	{
		return new int[]
			{
				x1 + x2,
				y1 + y2
			};
	}

	public static final int vectorMul( int v1[], int v2[] )
	{
		// 2D cross product: zero when the vectors are parallel; (1,0) with (0,1) gives 1, swapped
		// they give -1.
		return v1[0] * v2[1] - v1[1] * v2[0];
	}

	public static final int[] vectorSub( int x1, int y1, int x2, int y2 )
	{
		// Returns the vector from the second point to the first.
		return new int[]
			{
				x1 - x2,
				y1 - y2
			};
	}


	static
	{
		// Runs once at class initialization; entry 0 keeps its default of 0.
		short tmp[] = new short[ 91 ];
		tmp[1] = 4;
		tmp[2] = 8;
		tmp[3] = 13;
		tmp[4] = 17;
		tmp[5] = 22;
		tmp[6] = 26;
		tmp[7] = 31;
		tmp[8] = 35;
		tmp[9] = 40;
		tmp[10] = 44;
		tmp[11] = 48;
		tmp[12] = 53;
		tmp[13] = 57;
		tmp[14] = 61;
		tmp[15] = 66;
		tmp[16] = 70;
		tmp[17] = 74;
		tmp[18] = 79;
		tmp[19] = 83;
		tmp[20] = 87;
		tmp[21] = 91;
		tmp[22] = 95;
		tmp[23] = 100;
		tmp[24] = 104;
		tmp[25] = 108;
		tmp[26] = 112;
		tmp[27] = 116;
		tmp[28] = 120;
		tmp[29] = 124;
		tmp[30] = 127;
		tmp[31] = 131;
		tmp[32] = 135;
		tmp[33] = 139;
		tmp[34] = 143;
		tmp[35] = 146;
		tmp[36] = 150;
		tmp[37] = 154;
		tmp[38] = 157;
		tmp[39] = 161;
		tmp[40] = 164;
		tmp[41] = 167;
		tmp[42] = 171;
		tmp[43] = 174;
		tmp[44] = 177;
		tmp[45] = 181;
		tmp[46] = 184;
		tmp[47] = 187;
		tmp[48] = 190;
		tmp[49] = 193;
		tmp[50] = 196;
		tmp[51] = 198;
		tmp[52] = 201;
		tmp[53] = 204;
		tmp[54] = 207;
		tmp[55] = 209;
		tmp[56] = 212;
		tmp[57] = 214;
		tmp[58] = 217;
		tmp[59] = 219;
		tmp[60] = 221;
		tmp[61] = 223;
		tmp[62] = 226;
		tmp[63] = 228;
		tmp[64] = 230;
		tmp[65] = 232;
		tmp[66] = 233;
		tmp[67] = 235;
		tmp[68] = 237;
		tmp[69] = 238;
		tmp[70] = 240;
		tmp[71] = 242;
		tmp[72] = 243;
		tmp[73] = 244;
		tmp[74] = 246;
		tmp[75] = 247;
		tmp[76] = 248;
		tmp[77] = 249;
		tmp[78] = 250;
		tmp[79] = 251;
		tmp[80] = 252;
		tmp[81] = 252;
		tmp[82] = 253;
		tmp[83] = 254;
		tmp[84] = 254;
		tmp[85] = 255;
		tmp[86] = 255;
		tmp[87] = 255;
		tmp[88] = 255;
		tmp[89] = 255;
		tmp[90] = 256;
		sinTable = tmp;
	}

	/**
	 * Pi scaled by 256, matching sin256: 804 / 256 is about 3.14.
	 */
	public static final int PI256 = 804;
}
