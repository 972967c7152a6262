/*
 * Fragment that shows one intro slide: newInstance stores a layout resource id in the arguments
 * bundle, onCreate reads it back into the field, and onCreateView inflates that layout without
 * attaching it to the container.
 */
package com.mimenia.cinemagraph.pro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class LayoutSlideFragment extends Fragment {
    private int layoutResId;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Arguments survive fragment recreation, so the id comes back after a rotation; without
        // the key the field stays 0, which inflate cannot resolve.
        if (getArguments() != null && getArguments().containsKey("layoutResId")) {
            this.layoutResId = getArguments().getInt("layoutResId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(this.layoutResId, viewGroup, false);
    }

    public static LayoutSlideFragment newInstance(int layoutResId) {
        LayoutSlideFragment layoutSlideFragment = new LayoutSlideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("layoutResId", layoutResId);
        layoutSlideFragment.setArguments(bundle);
        return layoutSlideFragment;
    }
}
