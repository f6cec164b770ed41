/*
 * Robolectric tests of attachments on a new text note. setUp grants storage and camera permission,
 * registers a gallery app and a camera app, starts MainActivity and opens the editor from the add
 * menu. Each test then picks from the attach menu, takes the intent the editor started and answers
 * it by hand with receiveResult, playing the part of the other app. start() puts each new
 * controller at the front of controllers, so get(0) is the newest screen and tearDown destroys the
 * newest first. Saved attachments are read back through the content resolver and compared byte for
 * byte with small single-colour JPEGs.
 */
package com.altevan.android.notes;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altevan.android.notes.models.AttachmentItem;
import com.altevan.android.notes.models.Note;
import com.altevan.android.notes.ui.activities.AttachmentViewerActivity;
import com.altevan.android.notes.ui.activities.DrawActivity;
import com.altevan.android.notes.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Attachments on a text note (job 16), driven from MainActivity: the editor's attach menu, the
 * gallery and camera answered through startActivityForResult, DrawActivity, the viewer and the
 * permanent delete from the list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentsTest {

    /**
     * Cast to App wherever the database session is needed.
     */
    private Application app;
    /**
     * Newest first; start() inserts at index 0.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private MainActivity main;
    /**
     * Set by openDrawActivity. The result is handed back with this exact intent so it matches the
     * editor's request.
     */
    private Intent drawRequest;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before MainActivity starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A gallery and a camera app on the device.
        addApp(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "gallery");
        // Without a resolving activity, a resolveActivity check such as the one in
        // AttachmentFragment.onPlayClick would find no app and start nothing.
        addApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "camera");
        main = start(MainActivity.class, null);
        // Every test starts inside this new note's editor.
        main.findViewById(R.id.famAdd).findViewWithTag("Note").performClick();
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Unregisters every screen from the EventBus, which outlives the test.
        for (ActivityController<?> controller : controllers) controller.pause().stop().destroy();
    }

    @Test
    public void photosFromGalleryAndCameraAreCopiedListedViewedSavedAndDeleted() throws Exception {
        ((EditText) main.findViewById(R.id.tvTitle)).setText("Trip");

        // Gallery, two photos at once, served from another app's content Uris.
        chooseFromSheet(R.id.action_image, 1);
        // The request the menu choice started; getNextStartedActivityForResult removes it from the
        // queue.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // The later check reads the saved files back and expects these exact bytes. The app must
        // therefore copy the streams registered for these Uris into its own files.
        Uri photo1 = Uri.parse("content://gallery.test/photo/1");
        Uri photo2 = Uri.parse("content://gallery.test/photo/2");
        // Three colours give three different JPEGs, so the red, green, blue order checked after
        // saving shows the gallery photos kept their clip order ahead of the camera photo.
        byte[] red = jpeg(Color.RED), green = jpeg(Color.GREEN), blue = jpeg(Color.BLUE);
        shadowOf(app.getContentResolver()).registerInputStream(photo1, new ByteArrayInputStream(red));
        shadowOf(app.getContentResolver()).registerInputStream(photo2, new ByteArrayInputStream(green));
        // Several picks come back as ClipData items; the result's data Uri is left unset.
        ClipData clipData = ClipData.newRawUri("photos", photo1);
        clipData.addItem(new ClipData.Item(photo2));
        Intent picked = new Intent();
        picked.setClipData(clipData);
        // The started intent is passed back so the result reaches the editor's matching request.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked);

        // Camera: it writes the photo through the Uri the app hands it.
        chooseFromSheet(R.id.action_image, 0);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        // The camera writes to the Uri the app put in EXTRA_OUTPUT and returns no data, which is
        // why the result below carries null.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(blue);
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();

        RecyclerView rvAttachments = main.findViewById(R.id.rvAttachments);
        // Three is the two gallery photos plus the camera photo.
        assertEquals(3, rvAttachments.getAdapter().getItemCount());
        View row = rvAttachments.getChildAt(0);
        assertEquals("Image", ((TextView) row.findViewById(R.id.tvAttachmentType)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.ivAttachment)).getDrawable());

        // A tap on the second row opens the viewer on it; a tap on the page goes full screen.
        rvAttachments.getChildAt(1).performClick();
        Intent viewerIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(AttachmentViewerActivity.class.getName(), viewerIntent.getComponent().getClassName());
        AttachmentViewerActivity viewer = start(AttachmentViewerActivity.class, viewerIntent);
        TextView tvCounter = viewer.findViewById(R.id.tvCounter);
        assertEquals("2/3", tvCounter.getText().toString());
        // The first page root found inside the pager is tapped; any page's tap posts the same
        // event.
        viewer.findViewById(R.id.vpAttachments).findViewById(R.id.flAttachment).performClick();
        shadowOf(getMainLooper()).idle();
        // The counter becomes INVISIBLE, not GONE, and the action bar hides.
        assertEquals(View.INVISIBLE, tvCounter.getVisibility());
        assertFalse(viewer.getSupportActionBar().isShowing());

        // A swipe to the third page is kept when the user switches away and comes back.
        ViewPager vpAttachments = viewer.findViewById(R.id.vpAttachments);
        vpAttachments.setCurrentItem(2);
        // controllers.get(0) is the viewer. Pause, stop, restart and resume keep the same
        // instance, as when the user leaves and comes back.
        controllers.get(0).pause().stop().restart().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, vpAttachments.getCurrentItem());
        // Index 2 is shown as 3/3.
        assertEquals("3/3", tvCounter.getText().toString());

        // Back saves the note with its three attachments.
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        List<Note> notes = ((App) app).getDaoSession().getNoteDao().loadAll();
        assertEquals(1, notes.size());
        List<AttachmentItem> saved = notes.get(0).getAttachmentItemsList();
        List<String> contents = new ArrayList<>();
        for (AttachmentItem item : saved) {
            assertEquals(AttachmentItem.Type.IMAGE, item.getType());
            // byte[] equality is identity, so each file's bytes are turned into a string and
            // compared as a list.
            contents.add(Arrays.toString(read(item.getFileUri())));
        }
        assertEquals(List.of(Arrays.toString(red), Arrays.toString(green), Arrays.toString(blue)), contents);

        // Long press -> Delete -> confirm removes the note and its files.
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Only rows with a title view reading "Trip" are long-pressed.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tvTitle = list.getChildAt(i).findViewById(R.id.tvTitle);
            if (tvTitle != null && tvTitle.getText().toString().equals("Trip")) list.getChildAt(i).performLongClick();
        }
        // Position 2 of the long-press sheet is Delete.
        clickListItem(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, ((App) app).getDaoSession().getNoteDao().count());
        for (AttachmentItem item : saved) {
            // Opening a deleted file's Uri throws FileNotFoundException, which is the expected
            // outcome; a successful read fails the test.
            try {
                read(item.getFileUri());
                fail("still there: " + item.getFileUri());
            } catch (FileNotFoundException expected) {
            }
        }
    }

    @Test
    public void sketchIsSavedAndAttachedOnlyWhenDrawn() throws Exception {
        // Back without drawing: nothing is returned or attached.
        DrawActivity draw = openDrawActivity();
        // Back with nothing drawn must set RESULT_CANCELED with no result intent.
        draw.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(draw).getResultCode());
        assertNull(shadowOf(draw).getResultIntent());
        // The cancel is handed to the editor by hand; no attachment may appear.
        shadowOf(main).receiveResult(drawRequest, Activity.RESULT_CANCELED, null);
        RecyclerView rvAttachments = main.findViewById(R.id.rvAttachments);
        assertEquals(0, rvAttachments.getAdapter().getItemCount());

        // A stroke, then back: a JPEG in the sketch folder comes back and is attached.
        draw = openDrawActivity();
        View drawingView = draw.findViewById(R.id.drawingView);
        // All three events share down time t and are 10 ms apart, forming one stroke from (10,10)
        // through (60,80) to (90,120).
        long t = SystemClock.uptimeMillis();
        drawingView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        drawingView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 80, 0));
        drawingView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 120, 0));
        draw.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(draw).getResultCode());
        // The result carries the sketch's file path in the "path" extra.
        File sketch = new File(shadowOf(draw).getResultIntent().getStringExtra("path"));
        // Canonical paths are compared so that links or relative parts in the external files dir
        // cannot break the match.
        assertEquals(new File(app.getExternalFilesDir(null), "data/sketch").getCanonicalPath(), sketch.getParentFile().getCanonicalPath());
        assertTrue(sketch.getName().endsWith(".jpg") && sketch.length() > 0);
        // DrawActivity's own result intent is passed on to the editor.
        shadowOf(main).receiveResult(drawRequest, Activity.RESULT_OK, shadowOf(draw).getResultIntent());
        shadowOf(getMainLooper()).idle();

        assertEquals(1, rvAttachments.getAdapter().getItemCount());
        View row = rvAttachments.getChildAt(0);
        assertEquals("Sketch", ((TextView) row.findViewById(R.id.tvAttachmentType)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.ivAttachment)).getDrawable());

        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // The one note's first attachment.
        AttachmentItem saved = ((App) app).getDaoSession().getNoteDao().loadAll().get(0).getAttachmentItemsList().get(0);
        assertEquals(AttachmentItem.Type.SKETCH, saved.getType());
        // Reading through the saved Uri must give the sketch file's bytes.
        assertArrayEquals(Files.readAllBytes(sketch.toPath()), read(saved.getFileUri()));
    }

    // Opens the sketch screen from the editor's attach menu; drawRequest is what the editor started.
    private DrawActivity openDrawActivity() {
        // The sketch item is clicked directly, with no choice sheet.
        shadowOf(main).clickMenuItem(R.id.action_sketch);
        drawRequest = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DrawActivity.class.getName(), drawRequest.getComponent().getClassName());
        return start(DrawActivity.class, drawRequest);
    }

    /**
     * choice is the sheet position; for the image item the tests use 0 for the camera and 1 for
     * the gallery.
     */
    private void chooseFromSheet(int menuItemId, int choice) {
        shadowOf(main).clickMenuItem(menuItemId);
        clickListItem(choice);
    }

    private void clickListItem(int position) {
        // Clicks the list of the most recently shown dialog, using the position as the item id.
        ListView listView = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        listView.performItemClick(null, position, position);
        shadowOf(getMainLooper()).idle();
    }

    private <T extends AppCompatActivity> T start(Class<T> activityClass, Intent intent) {
        // setup() creates, starts and resumes the activity before it is recorded.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(0, controller);
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    /**
     * A resolve entry under package test.<name>, so the intent resolves to an activity.
     */
    private void addApp(Intent intent, String name) {
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = "test." + name;
        resolveInfo.activityInfo.name = "test." + name + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, resolveInfo);
    }

    /**
     * Reads through the content resolver, so each saved Uri must still be served by the app;
     * try-with-resources closes the stream.
     */
    private byte[] read(String fileUri) throws IOException {
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(fileUri))) {
            return in.readAllBytes();
        }
    }

    /**
     * An 8x8 bitmap filled with one colour and compressed as JPEG at quality 90.
     */
    private static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
