package com.ixrilix.android.ads;

/**
 * 点击跟踪线程: 按clickStatus发送点击跟踪, 直到stop
 */
final class TrackSenderThread extends Thread
{
    private final AdEngine engine;

    TrackSenderThread(AdEngine engine)
    {
        this.engine = engine;
    }

    @Override
    public void run()
    {
        while (!engine.stopped)
        {
            switch (engine.clickStatus)
            {
            case ESendClkTrack:
                AdEngine.onSendClkTrack(engine);
                break;
            case ESendThdClkTrack:
                AdEngine.onSendThdClkTrack(engine);
                break;
            case ESendBtnClkTrack:
                AdEngine.onSendBtnClkTrack(engine);
                break;
            case ESendBtnThdClkTrack:
                AdEngine.onSendBtnThdClkTrack(engine);
                break;
            case ESendFullScreenClkTrack:
                AdEngine.onSendFullScreenClkTrack(engine);
                break;
            case ESendFullScreenThdClkTrack:
                AdEngine.onSendFullScreenThdClkTrack(engine);
                break;
            default:
                try
                {
                    Thread.sleep(50);
                } catch (InterruptedException e)
                {
                    return;
                }
            }
        }
    }
}
