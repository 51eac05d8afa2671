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
    public World world;
    private Vibrate vibrate;

    public XYJ1()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        world.stop();
        notifyDestroyed();
    }

    public void exit()
    {
        destroyApp(true);
    }

    /**
     * Assumes startApp() has already created world.
     */
    public void pauseApp()
    {
        world.hideNotify();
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
        display.setCurrent(world);
    }

    public void startApp()
    {
        // The game is created and started only on the first start; a later resume only shows it
        // again.
        if(world == null)
        {
            display = Display.getDisplay(MIDlet.instance);
            world = new World(this);
            display.setCurrent(world);
            world.start();
        } else
        {
            display = Display.getDisplay(MIDlet.instance);
            display.setCurrent(world);
        }
    }
}
