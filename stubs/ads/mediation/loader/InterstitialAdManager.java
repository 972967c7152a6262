package ads.mediation.loader;

import android.app.Activity;

/**
 * Stand-in for the ad network SDK, which cannot be had here: it never has an ad. A load leaves it unloaded, and a show with no ad goes straight on to the listener of the
 * last load.
 */
public class InterstitialAdManager {
    public boolean loaded = false;
    private AdFinishedListener listener;

    public InterstitialAdManager(Activity activity) {
    }

    public void load(String primaryId, String secondaryId, String tertiaryId, boolean showWhenLoaded,
                     AdFinishedListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (listener != null) {
            listener.onAdFinished();
        }
    }

    public interface AdFinishedListener {
        void onAdFinished();
    }
}
