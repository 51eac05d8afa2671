package com.ixrilix.android.ads;

/** ContentView的显示模式 */
enum ContentMode
{
    ENONE, EIMG, EGIF, ETXT
}
