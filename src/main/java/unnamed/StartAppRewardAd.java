/*
 * Loads a StartApp rewarded video ad and reports the outcome to adStatusListener. A pending adLoad
 * message on the handler marks a caller still waiting, so errors are reported only while it
 * exists. Loading is skipped until SdkState.initialized is set and while AdLoadState.loading is
 * set.
 */
package unnamed;

import android.content.Context;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.adlisteners.VideoListener;

public class StartAppRewardAd extends RewardAdBase {
    public final String networkName;
    public final String adType;

    public StartAppRewardAd() {
        networkName = "STARTAPP";
        adType = "REWARD";
    }

    @Override
    public void loadAd(Context context) {
        // Without initialization no ad is created, and the error is raised once because the
        // pending message is removed first.
        if (!SdkState.initialized) {
            // A pending load message means a caller is still waiting for the result
            if (handler.hasMessages(MessageCodes.adLoad)) {
                handler.removeMessages(MessageCodes.adLoad);
                adStatusListener.onError("errorCode:not inited");
            }
            return;
        }
        if (AdLoadState.loading) {
            return;
        }
        // Each load replaces the previous instance, so isReady reflects only the latest one.
        ad = new StartAppAd(context);
        ad.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                // The reward is granted only when the video plays to completion.
                rewardGranter.grant();
            }
        });
        ad.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
            @Override
            public void onFailedToReceiveAd(Ad ad) {
                // A failure arriving after the pending message is gone is silently dropped.
                if (handler.hasMessages(MessageCodes.adLoad)) {
                    handler.removeMessages(MessageCodes.adLoad);
                    adStatusListener.onError("errorCode:" + ad.getErrorMessage());
                }
            }

            @Override
            public void onReceiveAd(Ad ad) {
                // Unlike failure, success is reported even when no message is pending.
                handler.removeMessages(MessageCodes.adLoad);
                adStatusListener.onAdLoaded();
            }
        });
    }
    
    @Override
    public String getNetworkName() {
        return "STARTAPP";
    }
    
    @Override
    public boolean isReady() {
        // The ad stays null until loadAd gets past both gates.
        if (ad != null) {
            return ad.isReady();
        }
        return false;
    }
    
    public StartAppAd ad;

    @Override
    public String getAdType() {
        return "REWARD";
    }
}
