/*
 * Tab-enabled button whose text serves as its title, content and command. Gaining focus, or
 * pressing the action key, runs the command through the listener, returns focus with code 2 and
 * leaves the button in state 1, so setCommandListener must be called first.
 */
package com.daltania.ui;

public class UButton extends ULabel
{
    UCommandListener commandListener;

    public UButton(String text, int x, int y, int width, int height)
    {
        super(text, x, y, width, height);
        this.info[1] = text;
        this.info[3] = text;
        this.info[2] = text;
        this.propertyI[0] = x;
        this.propertyI[1] = y;
        this.propertyI[2] = width;
        this.propertyI[3] = height;
        setIsUseTab(true);
        this.type = "B";
    }

    @Override
    protected final void gainFocus(UFocus focus)
    {
        this.focus = focus;
        setState(2);
        onAction();
    }

    @Override
    protected final void onAction()
    {
        this.commandListener.execute(this.info[2]);
        this.focus.returnFocus(2);
        lostFocus();
    }

    public void setCommandListener(UCommandListener listener)
    {
        this.commandListener = listener;
    }
}
