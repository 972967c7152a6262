package d.d.b.d.a.a;

import android.app.Activity;
import android.content.IntentSender;

import d.d.b.d.a.f.e_2;

/** Stand-in for the store's in-app update service, which cannot be had here: the update manager; a() asks for the update info, b(...) starts an update flow. */
public interface b_2 {
    e_2<a> a();

    boolean b(a info, int updateType, Activity activity, int requestCode) throws IntentSender.SendIntentException;
}
