package com.ixrilix.android.ads;

/**
 * 广告请求线程: 按receiveStatus执行AdEngine的各步, 直到stop
 */
final class AdRequestThread extends Thread
{
    private final AdEngine engine;

    AdRequestThread(AdEngine engine)
    {
        this.engine = engine;
    }

    @Override
    public void run()
    {
        while (!engine.stopped)
        {
            switch (engine.receiveStatus)
            {
            case EReceiveAd:
                AdEngine.onReceiveAd(engine);
                break;
            case EGetImgMaterial:
                AdEngine.onGetImgMaterial(engine);
                break;
            case EGetFullScreenImgMaterial:
                AdEngine.onGetFullScreenImgMaterial(engine);
                break;
            case ESendImpTrack:
                AdEngine.onSendImpTrack(engine);
                break;
            case ESendThdImpTrack:
                AdEngine.onSendThdImpTrack(engine);
                break;
            case ESendFullScreenImpTrack:
                AdEngine.onSendFullScreenImpTrack(engine);
                break;
            case ESendFullScreenThdImpTrack:
                AdEngine.onSendFullScreenThdImpTrack(engine);
                break;
            case ERefreshAd:
                AdEngine.onRefreshAd(engine);
                // after a full-screen ad the banner goes on with the normal adspace
                AdEngine.selectNormalAdspaceId(engine);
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
