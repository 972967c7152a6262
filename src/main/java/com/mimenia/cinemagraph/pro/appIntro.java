/*
 * First-run intro of eight LayoutSlideFragment slides, each showing one layout. Every exit path
 * (done, skip or back) writes "isfirsttime" as false to the named preference file with commit,
 * then opens Home1 and finishes.
 */
package com.mimenia.cinemagraph.pro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;

public class appIntro extends AppIntro {
    SharedPreferences.Editor editor;
    SharedPreferences pref;

    @Override
    public void onBackPressed() {
        // Back leaves the whole intro the same way done and skip do, then plays the slide
        // transition; super.onBackPressed still runs after finish.
        this.editor.putBoolean("isfirsttime", false);
        this.editor.commit();
        startActivity(new Intent(this, Home1.class));
        finish();
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Same named file VideoPlayActivity uses, not the default file behind PreferenceHelper.
        this.pref = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        this.editor = this.pref.edit();
        // Slides appear in the order of these addSlide calls, layout1 first.
        addSlide(LayoutSlideFragment.newInstance(R.layout.layout1));
        addSlide(LayoutSlideFragment.newInstance(R.layout.layout2));
        addSlide(LayoutSlideFragment.newInstance(R.layout.layout3));
        addSlide(LayoutSlideFragment.newInstance(R.layout.layout4));
        addSlide(LayoutSlideFragment.newInstance(R.layout.layout5));
        addSlide(LayoutSlideFragment.newInstance(R.layout.layout6));
        addSlide(LayoutSlideFragment.newInstance(R.layout.layout7));
        addSlide(LayoutSlideFragment.newInstance(R.layout.layout8));
        setBarColor(Color.parseColor("#f7c63e"));
        setProgressButtonEnabled(true);
        setSeparatorColor(Color.parseColor("#f7c63e"));
        showSkipButton(true);
        setProgressButtonEnabled(true);
    }

    @Override
    public void onDonePressed(Fragment fragment) {
        // Writing the flag before starting Home1 means the value is already stored when the next
        // activity runs.
        this.editor.putBoolean("isfirsttime", false);
        this.editor.commit();
        startActivity(new Intent(this, Home1.class));
        finish();
    }

    @Override
    public void onSkipPressed(Fragment fragment) {
        this.editor.putBoolean("isfirsttime", false);
        this.editor.commit();
        startActivity(new Intent(this, Home1.class));
        finish();
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
