package com.daltania.xyj1ad;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet 入口类
 *
 */
public class XYJ1 extends MIDlet
{
    private static Display display;
    public World mc;
    private Vibrate vibrate;

    public XYJ1()
    {
    }

    public void destroyApp(boolean flag)
    {
        mc.stop();
        notifyDestroyed();
    }

    public void exit()
    {
        destroyApp(true);
    }

    /**
     * Assumes startApp() has already created mc.
     */
    public void pauseApp()
    {
        mc.hideNotify();
    }

    /**
     * Plays Vibrate's pattern once: its argument is a repeat index into the 4-entry pattern, so
     * -1 is passed rather than the time asked for.
     */
    public void setVibrate(int time)
    {
        if(vibrate == null)
        {
            vibrate = new Vibrate(this);
        }
        vibrate.playVibrate(-1);
    }

    public void resetCurrent()
    {
        display = Display.getDisplay(this);
        display.setCurrent(mc);
    }

    public void startApp()
    {
        // The game is created and started only on the first start; a later resume only shows it
        // again.
        if(mc == null)
        {
            display = Display.getDisplay(MIDlet.instance);
            mc = new World(this);
            display.setCurrent(mc);
            mc.start();
        } else
        {
            display = Display.getDisplay(MIDlet.instance);
            display.setCurrent(mc);
        }
    }
}
