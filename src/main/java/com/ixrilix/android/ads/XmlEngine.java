package com.ixrilix.android.ads;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the ad server's answer: &lt;ad&gt; holding one element per field, named as in TAGS, e.g.
 * &lt;ad&gt;&lt;adType&gt;txt&lt;/adType&gt;&lt;textContent&gt;Hi&lt;/textContent&gt;&lt;/ad&gt;.
 * Url lists are whitespace-separated; absent elements leave their buffer empty.
 */
final class XmlEngine
{
    /** element names, in the order of readAdInfo's buffers */
    static final String[] TAGS = { "impTrack", "adType", "clickUrl", "trackBaseUrl", "thdClkUrls", "thdImpUrls", "fc",
            "refreshInterval", "adspace", "adLink", "clickUrlFlag", "imgUrl", "textContent", "btnType", "btnX", "btnY",
            "btnWidth", "btnHeight", "btnThdClkUrls", "downloadUrl", "smsTo", "smsBody", "telNumber", "fullScreenImgUrl",
            "fullScreenClkUrl", "fullScreenThdImpUrls", "fullScreenThdClkUrls" };

    private final XmlPullParser parser = Xml.newPullParser();

    void setInput(InputStream in) throws XmlPullParserException
    {
        parser.setInput(in, "utf-8");
    }

    void readAdInfo(StringBuffer... fields) throws XmlPullParserException, IOException
    {
        boolean found = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
        {
            if (event != XmlPullParser.START_TAG)
            {
                continue;
            }
            String name = parser.getName();
            if ("ad".equals(name))
            {
                found = true;
            }
            for (int i = 0; i < TAGS.length; i++)
            {
                if (TAGS[i].equals(name))
                {
                    fields[i].setLength(0);
                    fields[i].append(parser.nextText().trim());
                }
            }
        }
        if (!found)
        {
            throw new XmlPullParserException("No ad in the answer");
        }
    }
}
