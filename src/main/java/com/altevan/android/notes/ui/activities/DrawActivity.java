/*
 * Hosts a DrawingView under a toolbar whose up button acts as back. On back, a sheet with at least
 * one finished stroke goes through saveSketch, and the returned path is set as the result before
 * the activity finishes. A failed save finishes without a result.
 */
package com.altevan.android.notes.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.altevan.android.notes.R;
import com.altevan.android.notes.ui.DrawingView;
import com.altevan.android.notes.utils.Constants;
import com.altevan.android.notes.utils.Randomer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Sketch screen. Going back saves what was drawn as a JPEG in the sketch folder and returns
 * RESULT_OK with the file's path in the "path" extra; going back without drawing returns nothing.
 */
public class DrawActivity extends AppCompatActivity {

    private static final String TAG = "DrawActivity";

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.drawingView)
    DrawingView drawingView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context for Calligraphy so its font handling applies to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.attachment_sketch);
    }

    @Override
    public void onBackPressed() {
        // isEmpty stays true until a stroke is lifted, so a stroke still being drawn is not saved.
        if (!drawingView.isEmpty()) {
            try {
                setResult(RESULT_OK, new Intent().putExtra("path", saveSketch()));
            } catch (IOException e) {
                // No result is set here, so the caller gets the default RESULT_CANCELED and no
                // path.
                Log.e(TAG, "onBackPressed: could not save the sketch", e);
            }
        }
        // Finishes the activity only after setResult, so the result set above is the one
        // delivered.
        super.onBackPressed();
    }

    // Example: <external files>/data/sketch/<random UUID>.jpg
    private String saveSketch() throws IOException {
        File storageDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/data/" + Constants.SKETCH_PATH);
        // exists() is checked first because mkdirs() also returns false for a folder that is
        // already there.
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            throw new IOException("could not create " + storageDir);
        }
        File file = new File(storageDir, Randomer.getRandomUUID() + ".jpg");
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            // Quality 100 is the highest JPEG setting; JPEG keeps no alpha, and the sheet is
            // filled white anyway.
            drawingView.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } finally {
            outputStream.close();
        }
        return file.getAbsolutePath();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is routed through onBackPressed so it saves the sketch in the same way.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
