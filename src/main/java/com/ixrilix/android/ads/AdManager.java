package com.ixrilix.android.ads;

/**
 * 广告设置: 广告位及用户信息
 */
public final class AdManager
{
    public enum EGender
    {
        EMale, EFemale
    }

    private static String adspaceId = null;
    private static String fullScreenAdspaceId = null;
    private static EGender gender = EGender.EMale;
    private static String postalCode = "";
    private static String birthday = "";
    private static String resolution = "";

    public static String getAdspaceId()
    {
        return adspaceId;
    }

    public static void setAdspaceId(String aAdspaceId)
    {
        adspaceId = aAdspaceId;
    }

    public static String getFullScreenAdspaceId()
    {
        return fullScreenAdspaceId;
    }

    public static void setFullScreenAdspaceId(String aAdspaceId)
    {
        fullScreenAdspaceId = aAdspaceId;
    }

    public static EGender getGender()
    {
        return gender;
    }

    public static void setGender(EGender aGender)
    {
        gender = aGender;
    }

    public static String getPostalCode()
    {
        return postalCode;
    }

    public static void setPostalCode(String aPostalCode)
    {
        postalCode = aPostalCode;
    }

    public static String getBirthday()
    {
        return birthday;
    }

    public static void setBirthday(String aBirthday)
    {
        birthday = aBirthday;
    }

    public static String getResolution()
    {
        return resolution;
    }

    public static void setResolution(String aResolution)
    {
        resolution = aResolution;
    }
}
