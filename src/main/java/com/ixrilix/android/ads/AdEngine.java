/*
 * Drives an ad view through a repeating cycle of request, material download, display and tracking,
 * using two status fields as step markers. receiveStatus moves from requesting an ad, through
 * fetching its image or full-screen image, to sending impression tracks and waiting out the
 * refresh interval before the next request. clickStatus moves through first-party and third-party
 * click tracks after a touch. The static on* methods each do one network or file step on the
 * calling thread and name the next step, while results that touch the views are posted as messages
 * 1 to 5 to a Handler and applied in handleMessage. start() or startFullScreenAd() must run first,
 * since they fill the device fields, open the logs and launch the two worker threads that receive
 * this engine.
 */
package com.ixrilix.android.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles its own Handler's messages, so handleMessage is where downloaded ad results reach the
 * content views and the listener.
 */
public class AdEngine implements Handler.Callback
{
    /**
     * Steps of the receive cycle held in receiveStatus. Each static on* method sets EIdle while it
     * works and then names the step that should follow; when it posts a message instead,
     * handleMessage names the next step after display or failure.
     */
    @SuppressWarnings("dep-ann")
    enum ERecvAdStatus
    {
        /**
         * ESendThdImpTrack and ESendFullScreenThdImpTrack repeat once per queued third-party URL,
         * ERefreshAd waits the refresh interval, and EReceiveAd starts a new request.
         */
        EIdle, EReceiveAd, EGetImgMaterial, EGetFullScreenImgMaterial, ESendImpTrack, ESendThdImpTrack,
        ESendFullScreenImpTrack, ESendFullScreenThdImpTrack, ERefreshAd
    };

    /**
     * Steps of the click-tracking sequence held in clickStatus; touches set a first-party send
     * step, which hands over to its third-party step, which repeats until its queue is empty and
     * then leaves EIdle.
     */
    @SuppressWarnings("dep-ann")
    enum EClkTrack
    {
        EIdle, ESendClkTrack, ESendThdClkTrack, ESendBtnClkTrack, ESendBtnThdClkTrack, ESendFullScreenClkTrack,
        ESendFullScreenThdClkTrack
    };

    /**
     * Used to read and write the private fc file, look up the telephony service and start
     * activities for clicks, downloads, SMS and calls.
     */
    Context context = null;
    /**
     * Passed back to every AdListener callback as the source of the event.
     */
    private AdView adView = null;
    /**
     * Renders text, bitmap and GIF ads in handleMessage; the public setters below only forward to
     * it when it is not null.
     */
    private ContentView contentView = null;
    /**
     * Set through setFullScreenAdView; it must be set before a full-screen ad arrives, because
     * message 4 writes its bitmap here without a null check.
     */
    private FullScreenAdView fullScreenView = null;
    /**
     * Starts at EReceiveAd so the first pass of the cycle requests an ad.
     */
    ERecvAdStatus receiveStatus = ERecvAdStatus.EReceiveAd;
    /**
     * Stays idle until a touch or click sets a send step.
     */
    EClkTrack clickStatus = EClkTrack.EIdle;

    /**
     * Chosen from adType after each parse; it decides how onGetImgMaterial decodes the material
     * and how handleMessage shows it.
     */
    Common.EAdModel adModel = Common.EAdModel.EAdNONE;
    StringBuffer impTrackBuffer = new StringBuffer();

    // parse flowback information
    StringBuffer adType = new StringBuffer();
    /**
     * Opened on a background click; setDefaultUrl also writes it, and every parse clears it.
     */
    StringBuffer clickUrl = new StringBuffer();
    /**
     * Prefix of every first-party track URL; each send method appends its own event code, ",0,0,0"
     * and the ma block from getMaParams.
     */
    StringBuffer trackBaseUrl = new StringBuffer();
    /**
     * Raw multi-URL strings from the response; after the parse, Utils.splitUrls turns each into
     * one of the LinkedList queues below.
     */
    StringBuffer thdClkUrls = new StringBuffer();
    StringBuffer thdImpUrls = new StringBuffer();
    /**
     * Returned by the server, written to the private fc file, and read back into the fc parameter
     * of the next request.
     */
    StringBuffer fcParams = new StringBuffer();
    /**
     * Seconds, as text; onRefreshAd falls back to 15 when it does not parse as an integer.
     */
    StringBuffer refreshInterval = new StringBuffer();
    StringBuffer adspaceBuffer = new StringBuffer();
    StringBuffer adLinkBuffer = new StringBuffer();
    /**
     * Non-empty means a background click is active; onClickBackground checks only its length,
     * never its contents.
     */
    StringBuffer clickUrlFlag = new StringBuffer();
    // txt
    StringBuffer imgUrl = new StringBuffer();// used by jpg, png and gif
    /**
     * Shown by handleMessage for txt ads; onReceiveAd also posts the same text as the message
     * object.
     */
    StringBuffer textContent = new StringBuffer();
    // button
    StringBuffer btnType = new StringBuffer();
    /**
     * Decimal integers in view pixels, parsed on every touch; all four must parse whenever btnType
     * is non-empty.
     */
    StringBuffer btnX = new StringBuffer();
    StringBuffer btnY = new StringBuffer();
    StringBuffer btnWidth = new StringBuffer();
    StringBuffer btnHeight = new StringBuffer();
    StringBuffer btnThdClkUrls = new StringBuffer();
    /**
     * Opened when a button of type "down" is touched.
     */
    StringBuffer downloadUrl = new StringBuffer();
    /**
     * Recipient and body of an "sms" button; both are shown to the listener before any messaging
     * screen opens.
     */
    StringBuffer smsTo = new StringBuffer();
    StringBuffer smsBody = new StringBuffer();
    /**
     * Number filled into the dialer by a "call" button.
     */
    StringBuffer telNumber = new StringBuffer();
    // full screen
    StringBuffer fullScreenImgUrl = new StringBuffer();
    /**
     * Opened by onClickFullScreenAd.
     */
    StringBuffer fullScreenClkUrl = new StringBuffer();
    StringBuffer fullScreenThdImpUrls = new StringBuffer();
    StringBuffer fullScreenThdClkUrls = new StringBuffer();
    // parameters in request
    StringBuffer adspaceId = new StringBuffer();
    /**
     * Filled once from TelephonyManager; stays empty if the service returns null.
     */
    StringBuffer deviceId = new StringBuffer();
    /**
     * Build.MODEL with spaces replaced by underscores, so it fits inside the comma-separated ma
     * list.
     */
    private StringBuffer deviceModel = new StringBuffer();

    /**
     * Issues the ad request itself; material downloads and track sends use HttpEngine's static
     * methods instead.
     */
    HttpEngine httpEngine = null;
    private AdListener adListener = null;
    /**
     * Kept from the last GIF download and also posted to the content view.
     */
    GifEngine gifEngine = null;
    /**
     * Queue that carries results from the on* steps to handleMessage.
     */
    private Handler handler;

    /**
     * Guards start() so the device fields, logs and threads are set up only once.
     */
    private boolean started = false;
    /**
     * Package-visible; set only by stop().
     */
    boolean stopped = false;
    /**
     * True after a display in handleMessage and false after a failed normal receive; returned by
     * hasAd().
     */
    private boolean adReady = false;
    /**
     * Stays true after the first display, so every later success or failure is reported to the
     * listener as a refresh.
     */
    private boolean adDisplayed = false;

    /**
     * Guards startFullScreenAd() against running its setup twice.
     */
    private boolean fullScreenStarted = false;

    /**
     * Queues of third-party URLs; each third-party send step takes one URL from the end per call,
     * and only onReceiveAd refills them.
     */
    LinkedList clkThdUrls = new LinkedList();
    LinkedList impThdUrlList = new LinkedList();
	LinkedList btnThdUrls = new LinkedList();
	LinkedList fullScreenThdImpList = new LinkedList();
	LinkedList fullScreenThdClkList = new LinkedList();

    /**
     * When true, onReceiveAd sends the config file's text as the request URL instead of building
     * one.
     */
    boolean useConfigFile = false; // used for testing when a config file in
                                    // the external storage is present

    public AdEngine(Context aContext, AdView owner, ContentView contentView)
    {
        this.context = aContext;
        this.adView = owner;
        this.contentView = contentView;
        // Built once per engine and reused for every ad request.
        this.httpEngine = new HttpEngine(aContext);
        // Handler(this) binds to the Looper of the constructing thread, so handleMessage runs
        // there; building the engine on a thread without a Looper throws.
        handler = new Handler(this);
    }

    /**
     * Builds the "&ma=" suffix added to the ad request and to every first-party track: SDK
     * version, OS name, an empty field, device model, resolution, gender code, postal code and
     * birthday, joined by commas. Gender is "2" for female and "1" for anything else. With release
     * 4.4 and model Model_X the string starts "&ma=2.1.1,Android_4.4,,Model_X,". Any exception
     * yields an empty string, so the request still goes out, just without the ma block.
     */
    final String getMaParams()
    {
        String osVersion = "Android_" + Build.VERSION.RELEASE;

        String version = "2.1.1";
        String ret = "";

        try
        {
            ret = "" 
                        + String.format("&ma=%s,%s,%s,%s,%s,%s,%s,%s", version, osVersion, "",
                                                                                      deviceModel.toString(), 
                                                                                      AdManager.getResolution(), 
                                                                                      (AdManager.getGender() ==  AdManager.EGender.EFemale ? "2" : "1"), 
                                                                                      AdManager.getPostalCode(), AdManager.getBirthday());

        } catch (Exception err)
        {
            String errInfo = "Failed to getMaParams, err = " + err.toString();
            AdLog.log(errInfo);
            Log.e("ZelmoError", errInfo);
        }

        return ret;
    }
   
    /**
     * Hands a result from an on* step to handleMessage: codes 1 and 2 are normal-ad success and
     * failure, 3 asks for a refresh, 4 and 5 are full-screen success and failure. sendMessage only
     * enqueues, so the caller returns before the message is handled.
     */
    final void postMessage(int action, Object obj)
    {
        Message msg = new Message();
        msg.what = action;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Opens a URL through an ACTION_VIEW intent; an empty string does nothing, so click handlers
     * can call it without checking whether the ad supplied a URL.
     */
    private void openUrl(String aUrl)
    {
        // open the url in explorer
        if (aUrl.length() > 0)
        {
            Uri uri = Uri.parse(aUrl);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(it);
        }
    }

    /**
     * Replaces adspaceId with the current value from AdManager, the flag choosing the full-screen
     * or the normal id. Because adspaceId is shared, this switches which kind of ad every later
     * request asks for.
     */
    private void selectAdspaceId(boolean isFullScreenAd)
    {
        adspaceId.setLength(0);
        if (isFullScreenAd)
        {
            adspaceId.append(AdManager.getFullScreenAdspaceId());
        }
        else
        {
            adspaceId.append(AdManager.getAdspaceId());
        }
    }

    /**
     * Reads the whole private fc file written by onReceiveAd and returns its text, or null when it
     * cannot be opened or read. The buffer is sized from the file length in bytes. A missing file
     * reports length 0, then openFileInput throws FileNotFoundException, which is logged and gives
     * null.
     */
    final String readFcParams()
    {
        FileInputStream inStream = null;
        InputStreamReader reader = null;

        try
        {
            File aFile = context.getFileStreamPath("ixrilixFC.fc");

            int length = (int) aFile.length();

            char[] bytes = new char[length];

            inStream = context.openFileInput("ixrilixFC.fc");
            reader = new InputStreamReader(inStream);
            reader.read(bytes);

            return new String(bytes);
        } catch (Exception e)
        {
            AdLog.log("Exceptions in getFcParams 1, err = " + e.toString());
        } finally
        {
            try
            {
                if (reader != null)
                {
                    reader.close();
                }
                if (inStream != null)
                {
                    inStream.close();
                }
            } catch (IOException e)
            {
                AdLog.log("Exceptions in getFcParams 2, err = " + e.toString());
            }
        }
        return null;
    }

    /**
     * Reads IxriLixConfig.txt from the root of external storage and returns its text, or null when
     * it is absent or unreadable; errors are swallowed because the file is optional. Static, so it
     * needs no engine state.
     */
    static String readConfigFile()
    {
        FileInputStream inStream = null;
        InputStreamReader reader = null;

        try
        {
            File aFile = new File(Environment.getExternalStorageDirectory(), "IxriLixConfig.txt");
            int length = (int) aFile.length();

            char[] bytes = new char[length];
            inStream = new FileInputStream(aFile);
            reader = new InputStreamReader(inStream);
            reader.read(bytes);

            return new String(bytes);
        } catch (Exception e)
        {
            // the config file is optional
        } finally
        {
            try
            {
                if (reader != null)
                {
                    reader.close();
                }
                if (inStream != null)
                {
                    inStream.close();
                }
            } catch (Exception e)
            {
            }
        }
        return null;
    }

    /**
     * Performs one ad request and parse, then names the next step: full-screen material download,
     * an immediate display message for text, or image material download. Any failure, including an
     * unknown type on a normal adspace, posts message 5 for the full-screen adspace or 2
     * otherwise, and handleMessage then picks the retry path. Network and file I/O run on the
     * calling thread.
     */
    static void onReceiveAd(AdEngine engine)
    {
        AdLog.log("++ onReceiveAd");
        // Marked idle first so this step is not started again while the request is in flight;
        // every exit below either sets a new status or posts a message whose handling does.
        engine.receiveStatus = ERecvAdStatus.EIdle;
        InputStream inStream = null;

        try
        {
            if (engine.useConfigFile)
            {
                // the config file holds the request url
                String config = readConfigFile();
                if (config != null)
                {
                    inStream = engine.httpEngine.requestAd(config, engine.adspaceId.toString());
                } else
                {
                    inStream = null;
                }
            } else
            {
                // The saved fc string is reused only if it contains no space; a missing file or a
                // value with a space sends an empty fc parameter.
                String fc = engine.readFcParams();
                if (fc == null || -1 != fc.indexOf(" "))
                {
                    fc = "";
                }
                AdLog.log("FC:" + fc);
                // Re-reads the id from AdManager while keeping its kind: it counts as full-screen
                // only if it still equals the current full-screen id, otherwise the normal id is
                // taken.
                engine.selectAdspaceId(engine.adspaceId.toString().equals(AdManager.getFullScreenAdspaceId()));
                // The query carries the adspace id, a fresh cache buster so no cached response is
                // reused, the saved fc value and the device id; getMaParams then appends the ma
                // block.
                String url = String.format(
                        "http://ads.example/a.htm?pv=1&sp=%s,0,0,0,0,1,1,10&ec=utf-8&cb=%d&fc=%s&ts=1262152690.23&stt=4&mpid=100&muid=%s",
                        engine.adspaceId, Integer.valueOf(Utils.getCacheBuster()), fc, engine.deviceId.toString());
                String requestUrl = url + engine.getMaParams();
                AdLog.log("AdserverUlr:" + requestUrl);
                inStream = engine.httpEngine.requestAd(requestUrl, engine.adspaceId.toString());
            }

            // Every parse target is emptied first so fields a new response omits do not keep
            // values from the previous ad; this also clears a URL set by setDefaultUrl together
            // with its click flag.
            engine.impTrackBuffer.setLength(0);
            engine.adType.setLength(0);
            engine.imgUrl.setLength(0);
            engine.clickUrl.setLength(0);
            engine.trackBaseUrl.setLength(0);
            engine.thdClkUrls.setLength(0);
            engine.thdImpUrls.setLength(0);
            engine.fcParams.setLength(0);
            engine.refreshInterval.setLength(0);
            engine.textContent.setLength(0);
            engine.clickUrlFlag.setLength(0);
            engine.clkThdUrls.clear();
            engine.impThdUrlList.clear();
            engine.btnThdUrls.clear();
            engine.btnType.setLength(0);
            engine.btnX.setLength(0);
            engine.btnY.setLength(0);
            engine.btnWidth.setLength(0);
            engine.btnHeight.setLength(0);
            engine.btnThdClkUrls.setLength(0);
            engine.downloadUrl.setLength(0);
            engine.smsTo.setLength(0);
            engine.smsBody.setLength(0);
            engine.telNumber.setLength(0);
            engine.fullScreenThdImpList.clear();
            engine.fullScreenThdClkList.clear();
            engine.fullScreenImgUrl.setLength(0);
            engine.fullScreenClkUrl.setLength(0);
            engine.fullScreenThdImpUrls.setLength(0);
            engine.fullScreenThdClkUrls.setLength(0);

            AdLog.log("++ readAdserverInfo");
            XmlEngine xmlEngine = new XmlEngine();
            xmlEngine.setInput(inStream);
            // The parser fills these buffers in place, so their order must match the parameter
            // order of readAdInfo.
            xmlEngine.readAdInfo(engine.impTrackBuffer, engine.adType, engine.clickUrl, engine.trackBaseUrl,
                    engine.thdClkUrls, engine.thdImpUrls, engine.fcParams, engine.refreshInterval, engine.adspaceBuffer,
                    engine.adLinkBuffer, engine.clickUrlFlag, engine.imgUrl, engine.textContent, engine.btnType,
                    engine.btnX, engine.btnY, engine.btnWidth, engine.btnHeight, engine.btnThdClkUrls,
                    engine.downloadUrl, engine.smsTo, engine.smsBody, engine.telNumber, engine.fullScreenImgUrl,
                    engine.fullScreenClkUrl, engine.fullScreenThdImpUrls, engine.fullScreenThdClkUrls);

            // Types compare case-insensitively, so "JPG" and "jpg" both give EAdJPG; anything
            // else, including an empty type, gives EAdNONE.
            if (engine.adType.toString().compareToIgnoreCase("txt") == 0)
            {
                engine.adModel = Common.EAdModel.EAdTXT;
            } else if (engine.adType.toString().compareToIgnoreCase("jpg") == 0)
            {
                engine.adModel = Common.EAdModel.EAdJPG;
            } else if (engine.adType.toString().compareToIgnoreCase("png") == 0)
            {
                engine.adModel = Common.EAdModel.EAdPNG;
            } else if (engine.adType.toString().compareToIgnoreCase("gif") == 0)
            {
                engine.adModel = Common.EAdModel.EAdGIF;
            } else
            {
                engine.adModel = Common.EAdModel.EAdNONE;
            }

            // save the fc parameters for the next request
            String fcContent = engine.fcParams.toString();
            AdLog.log("saveFcParams : " + fcContent);
            FileOutputStream outStream = null;
            OutputStreamWriter writer = null;
            try
            {
                // MODE_PRIVATE truncates the file, so only the latest fc value is kept.
                outStream = engine.context.openFileOutput("ixrilixFC.fc", Context.MODE_PRIVATE);
                writer = new OutputStreamWriter(outStream);
                writer.write(fcContent);
                writer.flush();
            } catch (Exception e)
            {
                AdLog.log("Exceptions in saveFcParams, err = " + e.toString());
            } finally
            {
                try
                {
                    if (writer != null)
                    {
                        writer.close();
                    }
                    if (outStream != null)
                    {
                        outStream.close();
                    }
                } catch (IOException e)
                {
                }
            }

            AdLog.log(engine.adType + " : ");
            AdLog.log("ImpUrl:" + engine.thdClkUrls.toString());
            AdLog.log("ClkUrl:" + engine.clickUrl.toString());
            AdLog.log("FC:" + engine.fcParams.toString());
            AdLog.log("FullScreenImgAddr:" + engine.fullScreenImgUrl.toString());
            if (Common.EAdModel.EAdTXT != engine.adModel && Common.EAdModel.EAdNONE != engine.adModel)
            {
                AdLog.log("ImgAddr:" + engine.imgUrl.toString());
            }
            AdLog.log("-- readAdserverInfo");

            // The full-screen check comes first, so a full-screen response is never checked
            // against the normal types and goes straight to fetching fullScreenImgUrl.
            String fullScreenAdspaceId = AdManager.getFullScreenAdspaceId();
            if (engine.adspaceId.toString().equals(fullScreenAdspaceId))
            {
                engine.receiveStatus = ERecvAdStatus.EGetFullScreenImgMaterial;
            } else if (Common.EAdModel.EAdTXT == engine.adModel)
            {
                // Text needs no download, so it is posted for display at once.
                engine.postMessage(1, engine.textContent.toString());
            } else
            {
                if (Common.EAdModel.EAdJPG != engine.adModel && Common.EAdModel.EAdPNG != engine.adModel
                        && Common.EAdModel.EAdGIF != engine.adModel)
                {
                    // Thrown only to reach the shared catch below, which reports failure 2 for
                    // this normal adspace.
                    throw new XmlPullParserException("Invalidate mAdModel");
                }
                engine.receiveStatus = ERecvAdStatus.EGetImgMaterial;
            }

            // Splits the raw third-party strings into the queues that the track steps drain; this
            // runs after the next status or message has already been set.
            Utils.splitUrls(engine.thdClkUrls.toString(), engine.clkThdUrls);
            Utils.splitUrls(engine.thdImpUrls.toString(), engine.impThdUrlList);
            Utils.splitUrls(engine.btnThdClkUrls.toString(), engine.btnThdUrls);
            Utils.splitUrls(engine.fullScreenThdImpUrls.toString(), engine.fullScreenThdImpList);
            Utils.splitUrls(engine.fullScreenThdClkUrls.toString(), engine.fullScreenThdClkList);
        } catch (Exception err)
        {
            String errInfo = "Exceptions in onReceiveAd, err = " + err.toString();
            // Failure routing follows the adspace kind: 5 sends handleMessage to the normal
            // material step, 2 sends it to the refresh wait.
            if (engine.adspaceId.toString().equals(AdManager.getFullScreenAdspaceId()))
            {
                engine.postMessage(5, errInfo);
            } else
            {
                engine.postMessage(2, errInfo);
            }
            AdLog.log(errInfo);
            Log.e("ZelmoError", errInfo);
        } finally
        {
            // The response stream is closed on every path, including failure.
            HttpEngine.closeStream(inStream);
            AdLog.log("-- onReceiveAd");
        }
    }

    /**
     * Downloads and decodes the full-screen image from the last response, posting message 4 with
     * the bitmap, or 5 when decoding gives null or anything throws; handleMessage then names the
     * next step.
     */
    static void onGetFullScreenImgMaterial(AdEngine engine)
    {
        AdLog.log("++ onGetFullScreenImgMaterial");
        engine.receiveStatus = ERecvAdStatus.EIdle;
        InputStream inStream = null;
        try
        {
            String url = engine.fullScreenImgUrl.toString();
            inStream = HttpEngine.openStream(url);
            Bitmap bm = Utils.decodeBitmap(inStream);
            if (bm != null)
            {
                engine.postMessage(4, bm);
            } else
            {
                engine.postMessage(5, "Full Screen AdMaterial is null");
            }
        } catch (Exception err)
        {
            String errInfo = "Failed to get full-screen ad material, err = " + err.toString();
            engine.postMessage(5, errInfo);
            AdLog.log(errInfo);
            Log.e("ZelmoError", errInfo);
        } finally
        {
            HttpEngine.closeStream(inStream);
            AdLog.log("-- onGetFullScreenImgMaterial");
        }
    }

    /**
     * Static hook that switches the shared adspace back to the normal id, so the next onReceiveAd
     * asks for a normal ad.
     */
    static void selectNormalAdspaceId(AdEngine engine)
    {
        engine.selectAdspaceId(false);
    }

    /**
     * Downloads imgUrl and turns it into display material by adModel: JPG and PNG are decoded to a
     * Bitmap, GIF is read whole and handed to GifEngine. Success posts message 1 with the material
     * and failure posts 2. For a txt or EAdNONE model nothing is posted and receiveStatus stays
     * EIdle.
     */
    static void onGetImgMaterial(AdEngine engine)
    {
        AdLog.log("++ onGetImgMaterial");
        engine.receiveStatus = ERecvAdStatus.EIdle;
        InputStream inStream = null;
        try
        {
            inStream = HttpEngine.openStream(engine.imgUrl.toString());
            if (Common.EAdModel.EAdJPG == engine.adModel)
            {
                Bitmap bm = Utils.decodeBitmap(inStream);
                if (bm != null)
                {
                    engine.postMessage(1, bm);
                } else
                {
                    engine.postMessage(2, "JPG AdMaterial is null");
                }
            } else if (Common.EAdModel.EAdPNG == engine.adModel)
            {
                Bitmap bm = Utils.decodeBitmap(inStream);
                if (bm != null)
                {
                    engine.postMessage(1, bm);
                } else
                {
                    engine.postMessage(2, "PNG AdMaterial is null");
                }
            } else if (Common.EAdModel.EAdGIF == engine.adModel)
            {
                // GIF bytes are copied one at a time until end of stream, because GifEngine takes
                // the complete byte array.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int read;
                while ((read = inStream.read()) != -1)
                {
                    buffer.write(read);
                }
                // Stored on the engine as well as posted to the content view.
                engine.gifEngine = GifEngine.createGifImage(buffer.toByteArray());
                if (engine.gifEngine != null)
                {
                    engine.postMessage(1, engine.gifEngine);
                } else
                {
                    engine.postMessage(2, "GIF AdMaterial is null");
                }
                buffer.close();
            }
        } catch (Exception err)
        {
            String errInfo = "Failed to get ad material, err = " + err.toString();
            engine.postMessage(2, errInfo);
            AdLog.log(errInfo);
            Log.e("ZelmoError", errInfo);
        } finally
        {
            HttpEngine.closeStream(inStream);
            AdLog.log("-- onGetImgMaterial, AdModel = " + engine.adModel);
        }
    }

    /**
     * Sends the first-party full-screen impression track, built from trackBaseUrl plus this step's
     * event code, ",0,0,0" and the ma block. The finally moves on to third-party impressions even
     * if the send fails, so one bad track does not stall the cycle.
     */
    static void onSendFullScreenImpTrack(AdEngine engine)
    {
        AdLog.log("++ onSendFullScreenImpTrack");
        try
        {
            String url = engine.trackBaseUrl.toString() + "203" + ",0,0,0" + engine.getMaParams();
            HttpEngine.sendRequest(url);
        } catch (Exception err)
        {
            String errInfo = "Exceptions in onSendFullScreenImpTrack, err = " + err.toString();
            AdLog.log(errInfo);
            Log.e("ZelmoError", errInfo);
        } finally
        {
            engine.receiveStatus = ERecvAdStatus.ESendFullScreenThdImpTrack;
            AdLog.log("-- onSendFullScreenImpTrack");
        }
    }

    /**
     * Sends one third-party full-screen impression per call and names itself as the next step, so
     * the queue drains one URL per pass; with three URLs it runs four times, the fourth finding
     * the list empty. When empty it switches to EGetImgMaterial, so the normal material in imgUrl
     * is fetched next.
     */
    static void onSendFullScreenThdImpTrack(AdEngine engine)
    {
        engine.receiveStatus = ERecvAdStatus.EIdle;
        int size = engine.fullScreenThdImpList.size();
        AdLog.log("++ onSendFullScreenThdImpTrack, Size of list is " + size);
        if (size > 0)
        {
            try
            {
                // get(size - 1) followed by removeLast consumes from the end; a URL whose send
                // throws is already removed and is not retried.
                String url = (String) engine.fullScreenThdImpList.get(size - 1);
                engine.fullScreenThdImpList.removeLast();
                HttpEngine.sendRequest(url);
            } catch (Exception err)
            {
                String errInfo = "Failed to onSendFullScreenThdImpTrack, err = " + err.toString();
                AdLog.log(errInfo);
                Log.e("ZelmoError", errInfo);
            } finally
            {
                engine.receiveStatus = ERecvAdStatus.ESendFullScreenThdImpTrack;
            }
        } else
        {
            engine.receiveStatus = ERecvAdStatus.EGetImgMaterial;
        }
        AdLog.log("-- onSendFullScreenThdImpTrack");
    }

    /**
     * Same as the full-screen impression step with its own event code; the finally leads to the
     * third-party impressions even after a failure.
     */
    static void onSendImpTrack(AdEngine engine)
    {
        AdLog.log("++ onSendImpTrack");
        try
        {
            String url = engine.trackBaseUrl.toString() + "2" + ",0,0,0" + engine.getMaParams();
            HttpEngine.sendRequest(url);
        } catch (Exception err)
        {
            String errInfo = "Exceptions in onSendImpTrack, err = " + err.toString();
            AdLog.log(errInfo);
            Log.e("ZelmoError", errInfo);
        } finally
        {
            engine.receiveStatus = ERecvAdStatus.ESendThdImpTrack;
            AdLog.log("-- onSendImpTrack");
        }
    }

    /**
     * Same one-URL-per-call draining as the full-screen version, but an empty queue posts message
     * 3, which handleMessage turns into ERefreshAd, ending the impression phase of this ad.
     */
    static void onSendThdImpTrack(AdEngine engine)
    {
        engine.receiveStatus = ERecvAdStatus.EIdle;
        int size = engine.impThdUrlList.size();
        AdLog.log("++ onSendThdImpTrack, Size of list is " + size);
        if (size > 0)
        {
            try
            {
                String url = (String) engine.impThdUrlList.get(size - 1);
                engine.impThdUrlList.removeLast();
                HttpEngine.sendRequest(url);
            } catch (Exception err)
            {
                String errInfo = "Failed to onSendThdImpTrack, err = " + err.toString();
                AdLog.log(errInfo);
                Log.e("ZelmoError", errInfo);
            } finally
            {
                engine.receiveStatus = ERecvAdStatus.ESendThdImpTrack;
            }
        } else
        {
            engine.postMessage(3, "RefreshAd");
        }
        AdLog.log("-- onSendThdImpTrack");
    }

    /**
     * Blocks the calling thread for refreshInterval seconds and then asks for a new ad. "30"
     * sleeps 30000 ms; an empty or non-numeric value throws NumberFormatException and falls back
     * to 15, giving 15000 ms.
     */
    static void onRefreshAd(AdEngine engine)
    {
        AdLog.log("++ onRefreshAd");
        // refresh interval in seconds, 15 when it can't be parsed
        int delay;
        try
        {
            delay = Integer.valueOf(engine.refreshInterval.toString());
        } catch (Exception err)
        {
            delay = 15;
        }
        long sleepMillis = delay * 1000;
        try
        {
            // An interrupt only ends the wait early; the finally still sets EReceiveAd.
            Thread.sleep(sleepMillis);
        } catch (Exception err)
        {
        } finally
        {
            engine.receiveStatus = ERecvAdStatus.EReceiveAd;
            AdLog.log("-- onRefreshAd, delay = " + delay);
        }
    }

    /**
     * Sends the first-party track for a background click, then hands over to ESendThdClkTrack even
     * if the send fails.
     */
    static void onSendClkTrack(AdEngine engine)
    {
        AdLog.log("++ onSendClkTrack");
        engine.clickStatus = EClkTrack.EIdle;
        try
        {
            String url = engine.trackBaseUrl.toString() + "1" + ",0,0,0" + engine.getMaParams();
            HttpEngine.sendRequest(url);
        } catch (Exception err)
        {
            String errInfo = "Exceptions in onSendClkTrack, err = " + err.toString();
            AdLog.log(errInfo);
            Log.e("ZelmoError", errInfo);
        } finally
        {
            engine.clickStatus = EClkTrack.ESendThdClkTrack;
            AdLog.log("-- onSendClkTrack");
        }
    }

    /**
     * Sends one third-party click URL per call from the end of clkThdUrls and names itself again;
     * with an empty queue clickStatus stays EIdle, ending the sequence. Because only onReceiveAd
     * refills the queue, a second click on the same ad sends only the first-party track.
     */
    static void onSendThdClkTrack(AdEngine engine)
    {
        engine.clickStatus = EClkTrack.EIdle;
        int size = engine.clkThdUrls.size();
        AdLog.log("++ onSendThdClkTrack, Size of list is " + size);
        if (size > 0)
        {
            try
            {
                String url = (String) engine.clkThdUrls.get(size - 1);
                engine.clkThdUrls.removeLast();
                HttpEngine.sendRequest(url);
            } catch (Exception err)
            {
                String errInfo = "Failed to onSendThdClkTrack, err = " + err.toString();
                AdLog.log(errInfo);
                Log.e("ZelmoError", errInfo);
            } finally
            {
                engine.clickStatus = EClkTrack.ESendThdClkTrack;
                AdLog.log("-- onSendThdClkTrack");
            }
        }
    }

    /**
     * Sends the first-party button click track with its own event code, then hands over to the
     * button's third-party step even after a failure.
     */
    static void onSendBtnClkTrack(AdEngine engine)
    {
        AdLog.log("++ onSendBtnClkTrack");
        engine.clickStatus = EClkTrack.EIdle;
        try
        {
            String url = engine.trackBaseUrl.toString() + "200" + ",0,0,0" + engine.getMaParams();
            HttpEngine.sendRequest(url);
        } catch (Exception err)
        {
            String errInfo = "Exceptions in onSendBtnClkTrack, err = " + err.toString();
            AdLog.log(errInfo);
            Log.e("ZelmoError", errInfo);
        } finally
        {
            engine.clickStatus = EClkTrack.ESendBtnThdClkTrack;
            AdLog.log("-- onSendBtnClkTrack");
        }
    }

    /**
     * Drains btnThdUrls one URL per call from the end; an empty queue leaves clickStatus at EIdle.
     */
    static void onSendBtnThdClkTrack(AdEngine engine)
    {
        engine.clickStatus = EClkTrack.EIdle;
        int size = engine.btnThdUrls.size();
        AdLog.log("++ onSendBtnThdClkTrack, Size of list is " + size);
        if (size > 0)
        {
            try
            {
                String url = (String) engine.btnThdUrls.get(size - 1);
                engine.btnThdUrls.removeLast();
                HttpEngine.sendRequest(url);
            } catch (Exception err)
            {
                String errInfo = "Failed to onSendBtnThdClkTrack, err = " + err.toString();
                AdLog.log(errInfo);
                Log.e("ZelmoError", errInfo);
            } finally
            {
                engine.clickStatus = EClkTrack.ESendBtnThdClkTrack;
                AdLog.log("-- onSendBtnThdClkTrack");
            }
        }
    }

    /**
     * Sends the first-party full-screen click track with its own event code, then hands over to
     * the full-screen third-party click step.
     */
    static void onSendFullScreenClkTrack(AdEngine engine)
    {
        AdLog.log("++ onSendFullScreenClkTrack");
        engine.clickStatus = EClkTrack.EIdle;
        try
        {
            String url = engine.trackBaseUrl.toString() + "204" + ",0,0,0" + engine.getMaParams();
            HttpEngine.sendRequest(url);
        } catch (Exception err)
        {
            String errInfo = "Exceptions in onSendFullScreenClkTrack, err = " + err.toString();
            AdLog.log(errInfo);
            Log.e("ZelmoError", errInfo);
        } finally
        {
            engine.clickStatus = EClkTrack.ESendFullScreenThdClkTrack;
            AdLog.log("-- onSendFullScreenClkTrack");
        }
    }

    /**
     * Drains fullScreenThdClkList one URL per call from the end; an empty queue leaves clickStatus
     * at EIdle.
     */
    static void onSendFullScreenThdClkTrack(AdEngine engine)
    {
        engine.clickStatus = EClkTrack.EIdle;
        int size = engine.fullScreenThdClkList.size();
        AdLog.log("++ onSendFullScreenThdClkTrack, Size of list is " + size);
        if (size > 0)
        {
            try
            {
                String url = (String) engine.fullScreenThdClkList.get(size - 1);
                engine.fullScreenThdClkList.removeLast();
                HttpEngine.sendRequest(url);
            } catch (Exception err)
            {
                String errInfo = "Failed to onSendFullScreenThdClkTrack, err = " + err.toString();
                AdLog.log(errInfo);
                Log.e("ZelmoError", errInfo);
            } finally
            {
                engine.clickStatus = EClkTrack.ESendFullScreenThdClkTrack;
                AdLog.log("-- onSendFullScreenThdClkTrack");
            }
        }
    }

    /**
     * Closes both AdLog outputs opened in start() when the engine is garbage-collected; when that
     * happens is up to the collector.
     */
    @Override
    protected void finalize()
    {
        AdLog.close();
        AdLog.closeOutput();
    }

    /**
     * Runs on the handler's thread and applies each posted result: it informs the listener,
     * updates the views and advances receiveStatus. Unknown codes change nothing, and every
     * message is reported as handled.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case 1:// ad material is ready
            // adDisplayed is read before it is set below, so the first success reports onReceiveAd
            // and every later one onRefreshAd.
            if (adListener != null)
            {
                // an ad was shown before, so this is a refresh
                if (adDisplayed)
                {
                    adListener.onRefreshAd(adView);
                } else
                {
                    adListener.onReceiveAd(adView);
                }
            }

            AdLog.log("++ onDisplayAd, mAdModel = " + adModel);
            adDisplayed = true;

            // Text ads read textContent directly; bitmap and GIF material come from the message
            // object, whose type must match adModel or the cast throws.
            if (Common.EAdModel.EAdTXT == adModel)
            {
                String content = textContent.toString();
                contentView.showText(content);
            } else if (Common.EAdModel.EAdJPG == adModel
                    || Common.EAdModel.EAdPNG == adModel)
            {
                Bitmap bm = (Bitmap) msg.obj;
                contentView.showImageDirect(bm);
            } else if (Common.EAdModel.EAdGIF == adModel)
            {
                GifEngine ge = (GifEngine) msg.obj;
                contentView.setGifEngine(ge);
            }

            adReady = true;
            // The impression track is queued only after the material is on screen.
            receiveStatus = ERecvAdStatus.ESendImpTrack;

            AdLog.log("-- onDisplayAd");
            break;
        case 2:// failed to get the ad
            // Failure leaves the views unchanged; the listener again hears of it as a refresh
            // failure once any ad has been shown.
            if (adListener != null)
            {
                if (adDisplayed)
                {
                    adListener.onFailedToRefreshAd(adView);
                } else
                {
                    adListener.onFailedToReceiveAd(adView);
                }
            }
            adReady = false; // no available ad for current display
            // falls through
        case 3:// refresh
            // Failure and an emptied impression queue both end here, so onRefreshAd waits the
            // interval and requests again: a failed request is retried after the same delay as a
            // normal refresh.
            receiveStatus = ERecvAdStatus.ERefreshAd;
            break;
        case 4:// full-screen ad material is ready
            if (adListener != null)
            {
                // Depends on fullScreenView having been set through setFullScreenAdView.
                adListener.onReceiveFullScreenAd(adView);
            }

            AdLog.log("++ onDisplayFullScreenAd");
            Bitmap bm = (Bitmap) msg.obj;
            fullScreenView.setImageBitmap(bm);
            // The full-screen impression tracks follow the display.
            receiveStatus = ERecvAdStatus.ESendFullScreenImpTrack;
            AdLog.log("-- onDisplayFullScreenAd");
            break;
        case 5:// failed to get the full-screen ad
            if (adListener != null)
            {
                adListener.onFailedToReceiveFullScreenAd(adView);
            }

            // After a full-screen failure the normal material in imgUrl is fetched next, just as
            // after full-screen impressions.
            receiveStatus = ERecvAdStatus.EGetImgMaterial;
            break;
        }
        return true;
    }

    /**
     * Reflects the last normal outcome; a refresh in progress does not change it.
     */
    public boolean hasAd()
    {
        return adReady;
    }

    /**
     * Does nothing unless clickUrlFlag is non-empty, that is, the response filled it or
     * setDefaultUrl set it since the last parse; otherwise opens clickUrl and queues the click
     * track.
     */
    public void onClickBackground()
    {
        AdLog.log("++ onClick");
        if(clickUrlFlag.length() > 0) {
        openUrl(clickUrl.toString());

        clickStatus = EClkTrack.ESendClkTrack;
        AdLog.log("-- onClick");
        }
    }

    /**
     * Has no flag check, so the click track is queued even when fullScreenClkUrl is empty and
     * nothing opens.
     */
    public void onClickFullScreenAd()
    {
        AdLog.log("++ onFullScreenClick");
        openUrl(fullScreenClkUrl.toString());

        clickStatus = EClkTrack.ESendFullScreenClkTrack;
        AdLog.log("-- onFullScreenClick");
    }

    /**
     * Routes a touch either to the ad's button or to the background click; with no button every
     * touch counts as a background click.
     */
    public void onTouchEvent(MotionEvent event)
    {

        float x = event.getX();
        float y = event.getY();

        if (btnType.length() > 0)
        {
            // Integer.valueOf throws NumberFormatException if any geometry field is empty or
            // non-numeric while btnType is set.
            int left = Integer.valueOf(btnX.toString()).intValue();
            int top = Integer.valueOf(btnY.toString()).intValue();
            int width = Integer.valueOf(btnWidth.toString()).intValue();
            int height = Integer.valueOf(btnHeight.toString()).intValue();

            // With x 10, y 20, width 100, height 40 the rect is (10,20)-(110,60); a touch at
            // (50,30) hits it, while one at x 110 misses, since contains excludes the right and
            // bottom edges.
            Rect rect = new Rect(left, top, left + width, top + height);
            if (rect.contains((int) x, (int) y))
            {
                // The button track is queued before the action, for every button type, including
                // types none of the branches below recognize.
                clickStatus = EClkTrack.ESendBtnClkTrack;
                if (btnType.toString().equalsIgnoreCase("down"))
                {
                    openUrl(downloadUrl.toString());
                } else if (btnType.toString().equalsIgnoreCase("sms"))
                {
					/* notify the caller that detected this SMS event */
					boolean approvedSMS = false;
					// The listener sees body and recipient and decides; with no listener
					// approvedSMS stays false and no messaging screen opens.
					StringBuffer smsInfoBuf = new StringBuffer();
					smsInfoBuf.append("SMS:");
					smsInfoBuf.append(smsBody);
					smsInfoBuf.append(" To:");
					smsInfoBuf.append(smsTo);
					if( this.adListener != null )
					{
						approvedSMS = this.adListener.OnRecvSms( this.adView, smsInfoBuf.toString() );
					}
					if( approvedSMS == true )
					{
						/* caller has no objection to send this SMS out */
						String to = smsTo.toString();
						String msg = smsBody.toString();
						AdLog.log("++ sendSms<"+ to +"," + msg + ">");
						// ACTION_SENDTO with an smsto: URI opens the messaging app with the
						// recipient and prefilled body; the user still sends it.
						Uri uri = Uri.parse("smsto:" + to);
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						intent.putExtra("sms_body", msg);
						context.startActivity(intent);
						AdLog.log("-- sendSms");
					}
                } else if (btnType.toString().equalsIgnoreCase("call"))
                {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    Uri uri = Uri.parse("tel:" + telNumber.toString());
                    Intent it = new Intent(Intent.ACTION_DIAL, uri);

                    context.startActivity(it);
                }
            } else
            {
                // A touch outside the button falls back to the background click.
                onClickBackground();
            }

        } else
        {
            onClickBackground();
        }
    }

    /**
     * Without a listener the cycle still runs, but no callbacks fire and SMS buttons never open
     * anything.
     */
    public void setAdListener(AdListener aAdListener)
    {
        adListener = aAdListener;
    }

    /**
     * Forwards only when a content view exists.
     */
    public void setBackgroundColor(int aColor)
    {
        if (contentView != null)
        {
            contentView.setBackgroundColor(aColor);
        }
    }

    /**
     * Forwards to contentView.showImage; downloaded material goes through showImageDirect in
     * handleMessage instead.
     */
    public void setDefaultImage(Bitmap aImage)
    {
        if (contentView != null)
        {
            contentView.showImage(aImage);
        }
    }

    /**
     * Sets a fallback click target and a non-empty flag so background clicks open it; the next
     * onReceiveAd clears both, so it lasts only until a response is parsed.
     */
    public void setDefaultUrl(String aUrl)
    {
    	clickUrl.setLength(0);
        clickUrl.append(aUrl);
        clickUrlFlag.setLength(0);
        clickUrlFlag.append("2");        
    }

    /**
     * Forwards the typeface for text ads when a content view exists.
     */
    public void setFont(Typeface aFont)
    {
        if (contentView != null)
        {
            contentView.setFont(aFont);
        }
    }

    /**
     * Must be called before a full-screen ad can arrive, since message 4 uses this view unchecked.
     */
    public void setFullScreenAdView(FullScreenAdView aFullScreenAdView)
    {
        this.fullScreenView = aFullScreenAdView;
    }

    /**
     * Forwards the text colour when a content view exists.
     */
    public void setPenColor(int aColor)
    {
        if (contentView != null)
        {
            contentView.setPenColor(aColor);
        }
    }

    /**
     * Runs once: selects the normal adspace, fills deviceId and deviceModel, opens log files named
     * after the adspace id, and starts the request and track threads, each given this engine.
     */
    public void start()
    {
        if (!started)
        {
            // set adspaceId of normal ad
            selectAdspaceId(false);

            // set deviceId
            TelephonyManager tm = (TelephonyManager) (context
                    .getSystemService(Context.TELEPHONY_SERVICE));
            // getDeviceId needs the READ_PHONE_STATE permission and throws SecurityException
            // without it; a null result leaves deviceId empty, so the request sends an empty
            // device field.
            String did = tm.getDeviceId();
            if (did != null)
            {
                deviceId.append(did);
            }

            // "Model X" becomes "Model_X", keeping spaces out of the comma-separated ma block.
            deviceModel.append(Build.MODEL.replaceAll(" ", "_"));

            // The adspace id is part of the log names, so the normal and full-screen paths write
            // separate logs depending on which setup ran first.
            AdLog.open("Zelmo_" + adspaceId + ".txt");
            AdLog.openOutput("ZelmoOutput_" + adspaceId + ".txt");

            (new AdRequestThread(this)).start();
            (new TrackSenderThread(this)).start();

            // Set last, after both threads have been started.
            started = true;
        }
    }

    /**
     * Switches the shared adspaceId to the full-screen id, so following requests ask for a
     * full-screen ad. If start() has not run, it does the same one-time setup itself, with log
     * files named after the full-screen id.
     */
    public void startFullScreenAd()
    {
        if (!fullScreenStarted)
        {
            // set adspaceId of full screen ad
            selectAdspaceId(true);

            // after start() the device info is set and the threads run already
            if (!started)
            {
                // set deviceId
                TelephonyManager tm = (TelephonyManager) (context
                        .getSystemService(Context.TELEPHONY_SERVICE));
                String did = tm.getDeviceId();
                if (did != null)
                {
                    deviceId.append(did);
                }
                deviceModel.append(Build.MODEL.replaceAll(" ", "_"));

                AdLog.open("Zelmo_" + adspaceId + ".txt");
                AdLog.openOutput("ZelmoOutput_" + adspaceId + ".txt");

                (new AdRequestThread(this)).start();
                (new TrackSenderThread(this)).start();
            }

            // Later calls return at once, leaving the adspace as it is.
            fullScreenStarted = true;
        }
    }

    /**
     * Only raises the stopped flag; it neither interrupts the threads started earlier nor clears
     * any state.
     */
    public void stop()
    {
        stopped = true;
    }
}
