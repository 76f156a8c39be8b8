package unnamed;

import android.content.Context;
import android.os.Handler;

/**
 * A rewarded ad of one network. The caller hands in the handler on which it posts
 * MessageCodes.adLoad while it waits, and the listeners.
 */
public abstract class RewardAdBase {
    public interface AdStatusListener {
        void onAdLoaded();

        void onError(String error);
    }

    public interface RewardGranter {
        void grant();
    }

    public Handler handler;
    public AdStatusListener adStatusListener;
    public RewardGranter rewardGranter;

    public abstract void loadAd(Context context);

    public abstract String getNetworkName();

    public abstract boolean isReady();

    public abstract String getAdType();
}
