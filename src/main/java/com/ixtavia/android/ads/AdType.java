/*
 * Kinds of content an AdContent can hold, set through setType.
 */
package com.ixtavia.android.ads;

enum AdType {
	None,
	Unknow,
	Banner,
	Text
}
