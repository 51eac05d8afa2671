/*
 * Checks that both property-table lookups scan a 200-row key/value table past row 127. One lookup
 * returns the value and the other the whole row, and a missing key gives null.
 */
package com.daltania.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest {

	@Test
	public void propertyTablesFindKeysPastRow127() {
		String[][] prop = new String[200][];
		for (int i = 0; i < prop.length; i++)
			prop[i] = new String[] { "k" + i, "v" + i };
		assertEquals("v150", Util.getValueFromProp(prop, "k150"));
		assertEquals(prop[199], Util.getValueFromPropArray(prop, "k199"));
		assertEquals(null, Util.getValueFromProp(prop, "k200"));
	}
}
