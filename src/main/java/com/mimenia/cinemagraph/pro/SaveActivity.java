/*
 * Shows the export format and resolution of currentProject, writes the choices back to it and the
 * store when Save is pressed, and opens ProgressActivity. Everything passes through static fields,
 * so currentProject must be set before this screen starts, and gifFormat is remembered from one
 * opening to the next.
 */
package com.mimenia.cinemagraph.pro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mimenia.cinemagraph.pro.brush.GifExportTask;
import com.mimenia.cinemagraph.pro.db.ProjectStore;
import com.mimenia.cinemagraph.pro.model.Project;

/**
 * Export settings of the edited project: GIF or MP4, and the resolution (the output's longer
 * side) between minResolution and maxResolution. Save opens ProgressActivity.
 */
public class SaveActivity extends AppCompatActivity {
    public static Project currentProject;
    public static boolean gifFormat = false;
    /**
     * An export task handed on to the next ProgressActivity; cleared when a new export starts.
     */
    public static GifExportTask retainedState;
    public static int minResolution = 240;
    public static int maxResolution = 1080;

    private SeekBar resolutionBar;
    private TextView resolutionText;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_save);
        RadioGroup formatGroup = findViewById(R.id.format_group);
        formatGroup.check(gifFormat ? R.id.radio_gif : R.id.radio_mp4);
        resolutionText = findViewById(R.id.text_resolution);
        resolutionBar = findViewById(R.id.seek_resolution);
        // Progress p stands for a resolution of minResolution + p; with the defaults the bar runs
        // 0..840.
        resolutionBar.setMax(maxResolution - minResolution);
        resolutionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                resolutionText.setText("Resolution: " + (minResolution + progress) + " px");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Example: a stored 720 gives progress 480. The text is set as well, since the listener
        // may not fire when the progress doesn't change.
        resolutionBar.setProgress(currentProject.getResolution() - minResolution);
        resolutionText.setText("Resolution: " + currentProject.getResolution() + " px");
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The format is read only on Save; leaving the screen without saving keeps the
                // previous choice.
                gifFormat = formatGroup.getCheckedRadioButtonId() == R.id.radio_gif;
                currentProject.setResolution(minResolution + resolutionBar.getProgress());
                currentProject.updateProject(ProjectStore.getInstance(SaveActivity.this));
                retainedState = null;
                startActivity(new Intent(SaveActivity.this, ProgressActivity.class));
            }
        });
    }
}
