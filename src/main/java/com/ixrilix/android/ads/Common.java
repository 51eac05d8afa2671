package com.ixrilix.android.ads;

/**
 * 共用定义
 */
public final class Common
{
    /** 广告素材类型 */
    public enum EAdModel
    {
        EAdNONE, EAdTXT, EAdJPG, EAdPNG, EAdGIF
    }
}
