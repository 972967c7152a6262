package ads.mediation.loader;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;

/** Stand-in for the banner ad loader, whose network cannot be had here: the banner stays hidden. */
public class BannerAdLoader {

    public static void load(Activity activity, LinearLayout container, Object listener, String primaryId,
                            String secondaryId, String tertiaryId, AdSize googleSize,
                            com.facebook.ads.AdSize facebookSize) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }
}
