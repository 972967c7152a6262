package ads.remote.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the remote ad model task, whose server cannot be had here: it fetches nothing and
 * reports the event on the main thread, so the caller goes on with the ads it already has.
 */
public class AdsURLAsyncTask {

    public AdsURLAsyncTask(Context context, String url, boolean adFlag, final AdsEventCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdsEvent();
            }
        });
    }
}
