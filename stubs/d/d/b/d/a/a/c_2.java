package d.d.b.d.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;

import d.d.b.d.a.f.e_2;

/** Stand-in for the store's in-app update service, which cannot be had here: it always answers that no update is available. */
public class c_2 {

    public static b_2 a(Context context) {
        final e_2<a> info = new e_2<>(new a(1));
        return new b_2() {
            @Override
            public e_2<a> a() {
                return info;
            }

            @Override
            public boolean b(a updateInfo, int updateType, Activity activity, int requestCode)
                    throws IntentSender.SendIntentException {
                throw new IntentSender.SendIntentException("No update is available");
            }
        };
    }
}
