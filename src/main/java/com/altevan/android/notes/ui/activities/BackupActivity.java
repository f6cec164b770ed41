/*
 * Lets the user write a local backup, or restore from one, after a confirmation dialog. Both
 * actions go through requestSDPerms; when storage permission still has to be asked for, it returns
 * false, and onRequestPermissionsResult later reruns backup or restore as chosen by isBackup. A
 * running BackupTask or RestoreTask sits behind a non-cancelable progress dialog, and its listener
 * closes the dialog and toasts the result. After success, updateUI refreshes the last-backup time
 * from BackupHelper. Leaving the screen cancels any running task.
 */
package com.altevan.android.notes.ui.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.altevan.android.notes.R;
import com.altevan.android.notes.async.BackupTask;
import com.altevan.android.notes.async.RestoreTask;
import com.altevan.android.notes.ui.listeners.OnTaskCompleteListener;
import com.altevan.android.notes.utils.Alerter;
import com.altevan.android.notes.utils.BackupHelper;
import com.altevan.android.notes.utils.Toaster;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Screen to start backup and restore operations
 */
public class BackupActivity extends AppCompatActivity {

    private static final String TAG = "BackupActivity";
    /**
     * Holds this activity itself; it is used wherever a Context or the activity is needed,
     * including the permission rationale check.
     */
    BackupActivity context;

    private RestoreTask restoreTask;
    private BackupTask backupTask;
    /**
     * Created once in onCreate and shared by backup and restore, which each set their own title
     * and message before showing it.
     */
    ProgressDialog progressDialog;


    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tvCreatedTime)
    TextView tvCreatedTime;

    @BindView(R.id.tvLastBackupLabel)
    TextView tvLastBackupLabel;

    @BindView(R.id.btnBackup)
    Button btnBackup;

    @BindView(R.id.btnRestore)
    TextView btnRestore;
    /**
     * Remembers which action asked for permission, so the permission callback resumes that same
     * action; it is set before each permission check.
     */
    private boolean isBackup = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        ButterKnife.bind(this);
        context = this;

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Backup");
        // Runs before the progress dialog exists, which works because updateUI only reads
        // BackupHelper and sets views.
        updateUI();
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (backupTask != null) {
            // cancel(true) allows the worker thread to be interrupted; clearing the field lets the
            // next tap start a fresh task.
            backupTask.cancel(true);
            backupTask = null;
        }
        if (restoreTask != null) {
            restoreTask.cancel(true);
            restoreTask = null;
        }
    }

    /**
     * Update UI
     */
    void updateUI() {
        // A value above 0 means a backup file is present; 0 or less hides the restore button and
        // the time.
        long createdTime = BackupHelper.getBackupFileCreatedTime(context);
        btnRestore.setVisibility(createdTime > 0 ? View.VISIBLE : View.GONE);
        tvCreatedTime.setVisibility(createdTime > 0 ? View.VISIBLE : View.GONE);
        if (createdTime > 0) {
            // Locale.US keeps English month names and the AM/PM marker whatever the device
            // language, on a 12-hour clock.
            tvCreatedTime.setText(new SimpleDateFormat("dd MMMM yyyy 'at' hh:mm a", Locale.US).format(new Date(createdTime)));
            tvLastBackupLabel.setVisibility(createdTime > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @OnClick(R.id.btnBackup)
    void backupClicked() {
        // Not cancelable, so the dialog closes only through its buttons: Cancel just closes it,
        // and Continue calls backup.
        new AlertDialog.Builder(context)
                .setTitle("Warning!")
                .setMessage("This will replace any previous backup available on this device locally. " +
                        "Continue with the backup?")
                .setCancelable(false)
                .setIcon(R.drawable.ic_warning_primary_24dp)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backup();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    void backup() {
        Log.d(TAG, "backup() called");
        isBackup = true;
        // False means a permission request is pending and nothing starts now; the callback calls
        // backup again once permission is granted.
        if (requestSDPerms()) {

            progressDialog.setTitle("Backup in progress...");
            progressDialog.setMessage("Do not press back or close the app while the backup is running...");
            // Non-cancelable and indeterminate, so the user stays on a spinner until the task
            // reports back.
            progressDialog.show();
            backupTask = new BackupTask(context, new OnTaskCompleteListener() {
                @Override
                public void onComplete() {
                    // Only the success path calls updateUI, so the shown backup time changes only
                    // after a complete backup.
                    progressDialog.cancel();
                    updateUI();
                    Toaster.toast(context, "Backup complete");
                }

                @Override
                public void onError() {
                    Log.d(TAG, "onError() called");
                    progressDialog.dismiss();
                    Toaster.toast(context, "Backup failed");
                }
            });
            // Runs asynchronously, so the listener callbacks arrive later on the main thread.
            backupTask.execute();
        }
    }

    @OnClick(R.id.btnRestore)
    void restoreClicked() {
        new AlertDialog.Builder(context)
                .setTitle("Warning!")
                .setMessage("This will remove all the old data on this device locally. " +
                        "Continue with the restore?")
                .setCancelable(false)
                .setIcon(R.drawable.ic_warning_primary_24dp)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restore();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    void restore() {
        // Set to false so that a granted permission resumes restore rather than backup.
        isBackup = false;
        if (requestSDPerms()) {
            progressDialog.setTitle("Restore in progress...");
            progressDialog.setMessage("Do not press back or close the app while the restore is running...");
            progressDialog.show();
            restoreTask = new RestoreTask(context, new OnTaskCompleteListener() {
                @Override
                public void onComplete() {
                    progressDialog.cancel();
                    // After a restore, updateUI reads the backup file time again for the labels.
                    updateUI();
                    Toaster.toast(context, "Restore complete");
                }

                @Override
                public void onError() {
                    Log.d(TAG, "onError() called");
                    progressDialog.dismiss();
                    Toaster.toast(context, "Restore failed");
                }
            });
            restoreTask.execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Request code that ties this activity's storage permission request to its result in
     * onRequestPermissionsResult.
     */
    private static final int RC_SD_PERM = 2000;

    /**
     * Request and check for sd card related permissions
     */

    boolean requestSDPerms() {
        boolean isPermsAlreadyGranted = true;
        // Below API 23 permissions are granted at install, so the method returns true without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "requestSDPerms() called with: ");
            int sdPerm = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (sdPerm != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!listPermissionsNeeded.isEmpty()) {
                // The array holds at most one entry, WRITE_EXTERNAL_STORAGE, and the answer
                // arrives in onRequestPermissionsResult under RC_SD_PERM.
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), RC_SD_PERM);
                isPermsAlreadyGranted = false;
            }
        }
        return isPermsAlreadyGranted;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String permissions[],
            @NonNull int[] grantResults) {
        Log.d(TAG, "Permission callback called-------");
        switch (requestCode) {
            case RC_SD_PERM: {
                Log.d(TAG, "onRequestPermissionsResult: RC_SD_PERM");
                // an interrupted request delivers empty results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    Log.d(TAG, "SD permission granted");
                    // isBackup still holds the last choice, so a grant after the rationale dialog
                    // reruns that same action.
                    if (isBackup) backup();
                    else restore();

                } else {
                    Log.d(TAG, "Some permissions are not granted ask again ");
                    //permission denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
                    if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Alerter.show(context, "Permission required",
                                "You need to allow access to this permission in order to continue. ", "Grant",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the positive and negative buttons are handled.
                                        // Positive loops back through requestSDPerms and so into
                                        // this callback again.
                                        switch (which) {

                                            case DialogInterface.BUTTON_POSITIVE:
                                                requestSDPerms();
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                Toaster.toast(context, "Permissions denied");
                                                break;
                                        }
                                    }
                                });
                    } else {
                        // user has pressed "never ask again"
                        Toaster.toast(context, "Go to settings and enable permissions");
                    }

                }
            }
        }
    }
}
