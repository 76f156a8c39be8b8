// Stand-in for the StartApp ad SDK, which is not served here: told when a video has played.
package com.startapp.sdk.adsbase.adlisteners;

public interface VideoListener {
    void onVideoCompleted();
}
