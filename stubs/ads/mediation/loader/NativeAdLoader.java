package ads.mediation.loader;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/** Stand-in for the ad network SDK, which cannot be had here: it never has an ad. The container of a native ad stays empty and hidden. */
public class NativeAdLoader {

    public static void load(Activity activity, LinearLayout container, String primaryId, String secondaryId,
                            String tertiaryId, NativeAdSize size, int googleLayout, int facebookLayout,
                            ArrayList<Object> googleAds, ArrayList<Object> facebookAds) {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }
}
