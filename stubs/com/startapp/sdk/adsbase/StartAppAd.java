// Stand-in for the StartApp ad SDK, which is not served here. It reaches no ad server: a load
// answers on the main looper with an ad that is ready, and a shown video completes.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.adlisteners.VideoListener;

public class StartAppAd extends Ad {
    public enum AdMode { REWARDED_VIDEO }

    private VideoListener videoListener;
    private boolean ready;

    public StartAppAd(Context context) {
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void loadAd(AdMode mode, final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onReceiveAd(StartAppAd.this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Shows the loaded video, which plays to its end; an ad shows once.
     */
    public boolean showAd() {
        if (!ready) {
            return false;
        }
        ready = false;
        if (videoListener != null) {
            videoListener.onVideoCompleted();
        }
        return true;
    }
}
