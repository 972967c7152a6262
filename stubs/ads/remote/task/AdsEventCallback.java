package ads.remote.task;

/** Stand-in for the remote ad model's callback: told when the ad model has been handled. */
public interface AdsEventCallback {
    void onAdsEvent();
}
