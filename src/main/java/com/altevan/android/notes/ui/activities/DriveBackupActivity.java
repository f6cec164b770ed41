/*
 * Lets the user link a Google Drive account and back up or restore the notes database through a
 * zip file kept in the app's Drive app folder. onStart reconnects automatically when a saved
 * preference says Drive was linked before; otherwise it shows a connect button. A backup runs
 * BackupTask, then uploads the zip as "notes-db.zip" and re-reads the folder to refresh the
 * last-backup time. A restore downloads that zip, saves it through BackupHelper and then runs
 * RestoreTask. Both paths first ask for external storage write access, share one blocking progress
 * dialog, and use isBackup to resume the right job after the permission prompt.
 */
package com.altevan.android.notes.ui.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.altevan.android.notes.utils.PrefsHelper;
import com.altevan.android.notes.utils.Toaster;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallbacks;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DriveBackupActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "DriveBackupActivity";

    /**
     * Request codes used to match the permission callback and the connection resolution screen's
     * result back to the request that caused them.
     */
    private static final int RC_SD_PERM = 2000;
    private static final int RC_RESOLVE_CONNECTION = 2001;

    /**
     * Created lazily on the first connect and reused after that; onStop disconnects it but keeps
     * the instance.
     */
    private GoogleApiClient googleApiClient;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Shared by connect, backup and restore. Whichever callback ends a flow dismisses or cancels
     * it.
     */
    ProgressDialog progressDialog;

    @BindView(R.id.cvContent)
    CardView cvContent;
    @BindView(R.id.tvConnectedAccountLabel)
    TextView tvConnectedAccountLabel;
    @BindView(R.id.tvConnectedAccount)
    TextView tvConnectedAccount;
    @BindView(R.id.tvLastBackupLabel)
    TextView tvLastBackupLabel;
    @BindView(R.id.tvCreatedTime)
    TextView tvCreatedTime;
    @BindView(R.id.btnBackup)
    Button btnBackup;
    @BindView(R.id.btnRestore)
    Button btnRestore;
    @BindView(R.id.llContent)
    LinearLayout llContent;
    @BindView(R.id.btnConnectDrive)
    Button btnConnectDrive;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.llConnect)
    LinearLayout llConnect;

    private Context context;
    /**
     * Creation time in epoch milliseconds of the backup found on Drive; 0 means none was found,
     * which hides the restore button and the time in updateUI.
     */
    long createdTime = 0l;

    /**
     * Records which job last asked for storage access, so onRequestPermissionsResult can start the
     * same job again once access is granted.
     */
    private boolean isBackup = false;
    /**
     * Held so onStop can cancel a running task and drop the reference.
     */
    private RestoreTask restoreTask;
    private BackupTask backupTask;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that views inflated by this activity get its
        // font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive_backup);
        ButterKnife.bind(this);

        context = this;

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Drive backup");

        // Not cancelable and indeterminate, so the user cannot dismiss it while a Drive call or a
        // task is still running.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The preference is set true in onConnected and false in onConnectionFailed. When it is
        // true, the spinner replaces the card until a connection callback arrives.
        if (PrefsHelper.isConnectedToGoogleDrive(context)) {
            connectGoogleApiClient();
            showProgressBar(true);
        } else {
            updateUI(false);
        }
    }

    @Override
    protected void onStop() {
        // Disconnecting here pairs with the connect in onStart. Any running task is cancelled, so
        // a backup or restore does not continue after the activity stops.
        if (googleApiClient != null)
            googleApiClient.disconnect();
        super.onStop();
        if (backupTask != null) {
            backupTask.cancel(true);
            backupTask = null;
        }
        if (restoreTask != null) {
            restoreTask.cancel(true);
            restoreTask = null;
        }


    }

    @OnClick(R.id.btnConnectDrive)
    void connectClicked() {
        // Unlike the automatic reconnect in onStart, a manual connect shows the blocking dialog.
        // onConnectionFailed or checkBackupExistOnDrive closes it.
        progressDialog.setMessage("Connecting...");
        progressDialog.show();
        connectGoogleApiClient();
    }

    private void connectGoogleApiClient() {
        Log.d(TAG, "connectGoogleApiClient() called");
        if (googleApiClient == null) {
            // Only the app folder scope is requested, so every list, create and open in this class
            // works inside the app's own hidden Drive folder.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_APPFOLDER)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
        }
        googleApiClient.connect();
    }

    private void showProgressBar(boolean show) {
        // The card and the spinner always take opposite states: one is shown while the other is
        // gone.
        cvContent.setVisibility((show) ? View.GONE : View.VISIBLE);
        progressBar.setVisibility((show) ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches between the connected panel (backup and restore actions) and the connect panel. The
     * restore button and the time only appear when createdTime is positive.
     */
    void updateUI(boolean isDriveConnected) {
        if (isDriveConnected) {
            llContent.setVisibility(View.VISIBLE);
            cvContent.setVisibility(View.VISIBLE);
            llConnect.setVisibility(View.GONE);

            btnRestore.setVisibility((createdTime > 0) ? View.VISIBLE : View.GONE);
            tvCreatedTime.setVisibility((createdTime > 0) ? View.VISIBLE : View.GONE);

            if (createdTime > 0) {
                // The pattern gives a two-digit day, the full English month name, the year, then a
                // 12-hour time with an AM/PM marker. Locale.US keeps the month and marker in
                // English on every device.
                tvCreatedTime.setText(new SimpleDateFormat("dd MMMM yyyy 'at' hh:mm a", Locale.US).format(new Date(createdTime)));
                // The label's visibility is only changed inside this branch, where createdTime is
                // already known to be positive.
                tvLastBackupLabel.setVisibility((createdTime > 0) ? View.VISIBLE : View.GONE);
            }
        } else {
            llConnect.setVisibility(View.VISIBLE);
            cvContent.setVisibility(View.VISIBLE);
            llContent.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btnBackup)
    void onBackupClicked() {
        // Not cancelable, so the dialog closes only through Continue or Cancel. Only Continue
        // starts the backup.
        new AlertDialog.Builder(context).setTitle("Warning!")
                .setMessage("This will replace any previous backup. Continue with the backup?")
                .setCancelable(false)
                .setIcon(R.drawable.ic_warning_primary_24dp)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backup();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        }).show();
    }

    void backup() {
        Log.d(TAG, "backup() called");
        // Set before the permission check. If a prompt is shown, the permission callback calls
        // backup() again, and this time requestSDPerms returns true.
        isBackup = true;
        if (requestSDPerms()) {
            progressDialog.setTitle("Google Drive Backup in progress...");
            progressDialog.setMessage("Do not press back or close the app while the backup is running...");
            progressDialog.show();
            // On success the progress dialog stays open and the upload takes over. The upload
            // reads the zip at BackupHelper.DB_BACKUP_ZIP_PATH and closes the dialog in its own
            // callbacks.
            backupTask = new BackupTask(context, new OnTaskCompleteListener() {
                @Override
                public void onComplete() {
                    uploadBackupZip();
                }

                @Override
                public void onError() {
                    Log.d(TAG, "onError() called");
                    progressDialog.dismiss();
                    Toaster.toast(context, "Google Drive backup failed. Try again later.");
                }
            });
            backupTask.execute();
        }
    }

    @OnClick(R.id.btnRestore)
    void restoreClicked() {
        // Same non-cancelable confirmation as the backup one; Continue starts the restore.
        new AlertDialog.Builder(context).setTitle("Warning!")
                .setMessage("This will remove all the old data on this device. Continue with the restore?")
                .setCancelable(false)
                .setIcon(R.drawable.ic_warning_primary_24dp)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restore();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        }).show();
    }

    private void restore() {
        // Marks restore as the pending job, so a granted permission resumes restore() rather than
        // backup().
        isBackup = false;
        if (requestSDPerms()) {
            progressDialog.setTitle("Restore from Google Drive in progress...");
            progressDialog.setMessage("Do not press back or close the app while the restore is running...");
            progressDialog.show();

            // Runs straight away, with no local task first. The download callbacks save the zip
            // and then start RestoreTask.
            downloadBackupZip();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        switch (requestCode) {
            // Reached after the resolution screen started by onConnectionFailed closes. RESULT_OK
            // means the user fixed the problem, so the connection is retried. Any other result
            // ends the connect attempt with a toast.
            case RC_RESOLVE_CONNECTION:
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "onActivityResult: connecting googleApiClient");
                    googleApiClient.connect();
                } else {
                    progressDialog.cancel();
                    Toaster.toast(context, "Error connecting to Google Drive");
                    if (data != null)
                        Log.d(TAG, "onActivityResult: data: " + data.getExtras());
                }
                break;
        }

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "onConnected() called with: bundle = [" + bundle + "]");
        // Saving the flag makes the next onStart reconnect without the connect button.
        PrefsHelper.setIsConnectedToGoogleDrive(context, true);
        showProgressBar(false);
        // Shows the connected panel at once with the old createdTime. checkBackupExistOnDrive then
        // updates createdTime and calls updateUI again.
        updateUI(true);
        checkBackupExistOnDrive();

    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended() called with: cause = [" + cause + "]");
        // Only hides the spinner; the reconnect that follows reports back through onConnected or
        // onConnectionFailed.
        showProgressBar(false);
        if (googleApiClient != null)
            googleApiClient.connect();
    }

    /**
     * Every failure ends the progress and shows the connect panel, and clears the saved connected
     * flag, so the next onStart shows the connect button too. Failures that can be resolved open
     * the system's resolution screen, whose result arrives in onActivityResult with
     * RC_RESOLVE_CONNECTION.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed() called with: connectionResult = [" + connectionResult + "]");
        progressBar.setVisibility(View.GONE);
        progressDialog.dismiss();
        updateUI(false);
        PrefsHelper.setIsConnectedToGoogleDrive(context, false);

        if (!connectionResult.hasResolution()) {
            // Without a resolution, the error dialog from GoogleApiAvailability explains the error
            // code, and the method stops there.
            GoogleApiAvailability.getInstance().getErrorDialog(this, connectionResult.getErrorCode(), 0).show();
            return;
        }
        try {
            connectionResult.startResolutionForResult(this, RC_RESOLVE_CONNECTION);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Exception while starting resolution activity", e);
        }
    }


    public void checkBackupExistOnDrive() {
        // Lists the children of the app folder asynchronously; the callbacks run later on the main
        // thread.
        Drive.DriveApi.getAppFolder(googleApiClient).listChildren(googleApiClient)
                .setResultCallback(new ResultCallbacks<DriveApi.MetadataBufferResult>() {
                    @Override
                    public void onSuccess(@NonNull DriveApi.MetadataBufferResult metadataBufferResult) {
                        Log.d(TAG, "onSuccess() called with: metadataBufferResult = [" + metadataBufferResult + "]");

                        int filesCount = metadataBufferResult.getMetadataBuffer().getCount();
                        Log.d(TAG, "onSuccess:metadataBufferResult.getMetadataBuffer() count :  " + filesCount);
                        // Only the first entry in the listing is checked. A backup counts as
                        // present when the folder is not empty and that entry is titled
                        // "notes-db.zip".
                        if (filesCount > 0 && metadataBufferResult.getMetadataBuffer().get(0).getTitle().equals("notes-db.zip")) {
                            //we have a backup
                            Log.d(TAG, "onSuccess: file title: " + metadataBufferResult.getMetadataBuffer().get(0).getTitle());
                            // Gets the whole buffer, so BackupHelper can look at every entry. The
                            // created date is read right after, while the buffer is still valid.
                            BackupHelper.deleteEarlierDriveBackups(metadataBufferResult.getMetadataBuffer(), googleApiClient);
                            btnRestore.setVisibility(View.VISIBLE);
                            // Drive dates convert to epoch milliseconds here; any positive value
                            // makes updateUI show the restore button and the formatted time.
                            createdTime = metadataBufferResult.getMetadataBuffer().get(0).getCreatedDate().getTime();
                        } else {
                            btnRestore.setVisibility(View.GONE);
                            createdTime = 0;
                        }
                        progressDialog.dismiss();
                        updateUI(true);
                        // Released last, because the metadata cannot be read once the buffer is
                        // released.
                        metadataBufferResult.getMetadataBuffer().release();
                    }

                    @Override
                    public void onFailure(@NonNull Status status) {
                        Log.d(TAG, "onFailure() called with: status = [" + status + "]");
                        progressDialog.dismiss();
                        Toaster.toast(context, "Failed retrieving backup info from Google Drive");
                    }
                });
    }

    public void uploadBackupZip() {
        Log.d(TAG, "uploadBackupZip() called");
        // Three steps, each started from the previous callback: get empty Drive contents, write
        // the local zip into them, then create the file in the app folder.
        Drive.DriveApi.newDriveContents(googleApiClient).setResultCallback(new ResultCallbacks<DriveApi.DriveContentsResult>() {
            @Override
            public void onSuccess(@NonNull DriveApi.DriveContentsResult driveContentsResult) {
                // This branch only logs and returns, so nothing further happens in this method.
                if (!driveContentsResult.getStatus().isSuccess()) {
                    Log.e(TAG, "Failed to create new contents.");
                    return;
                } else {
                    //Create the new file
                    File backupZipFile = new File(BackupHelper.DB_BACKUP_ZIP_PATH);
                    MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                            .setMimeType("application/zip")
                            .setTitle("notes-db.zip")
                            .build();

                    // The whole zip is read into memory and then written to the contents' output
                    // stream in one call.
                    byte[] bytes = BackupHelper.file2Bytes(backupZipFile);
                    try {
                        driveContentsResult.getDriveContents().getOutputStream().write(bytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                        progressDialog.cancel();
                        Toaster.toast(context, "Google Drive backup failed. Try again later.");
                        return;
                    }

                    // createFile adds a new file; checkBackupExistOnDrive, called once it is
                    // stored, deletes the earlier "notes-db.zip".
                    Drive.DriveApi.getAppFolder(googleApiClient)
                            .createFile(googleApiClient, changeSet, driveContentsResult.getDriveContents())
                            .setResultCallback(new ResultCallbacks<DriveFolder.DriveFileResult>() {
                                @Override
                                public void onSuccess(@NonNull DriveFolder.DriveFileResult driveFileResult) {
                                    Log.d(TAG, "onSuccess() called with: driveFileResult = [" + driveFileResult + "]");
                                    // Re-reading the folder refreshes createdTime and the restore
                                    // button for the new upload, and passes the listing to
                                    // deleteEarlierDriveBackups.
                                    checkBackupExistOnDrive();
                                    progressDialog.cancel();
                                    Toaster.toast(context, "Backup complete");
                                }

                                @Override
                                public void onFailure(@NonNull Status status) {
                                    Log.d(TAG, "onFailure() called with: status = [" + status + "]");
                                    progressDialog.cancel();
                                    Toaster.toast(context, "Google Drive backup failed. Try again later.");
                                }
                            });
                }
            }

            @Override
            public void onFailure(@NonNull Status status) {
                Log.d(TAG, "Failed new drive contents");
                progressDialog.cancel();
                Toaster.toast(context, "Google Drive backup failed. Try again later.");
            }
        });
    }

    public void downloadBackupZip() {

        Log.d(TAG, "downloadBackupZip() called");
        // Lists the app folder again instead of reusing the earlier listing, so the file that is
        // opened is the one present now.
        Drive.DriveApi.getAppFolder(googleApiClient).listChildren(googleApiClient)
                .setResultCallback(new ResultCallbacks<DriveApi.MetadataBufferResult>() {
                    @Override
                    public void onSuccess(@NonNull DriveApi.MetadataBufferResult metadataBufferResult) {
                        Log.d(TAG, "onSuccess() called with: metadataBufferResult = [" + metadataBufferResult + "]");

                        //download existing zip backup
                        metadataBufferResult.getMetadataBuffer().get(0).getDriveId().asDriveFile()
                                .open(googleApiClient, DriveFile.MODE_READ_ONLY, new DriveFile.DownloadProgressListener() {
                                    @Override
                                    public void onProgress(long bytesTransferred, long totalBytes) {

                                        Log.d(TAG, "onProgress() called with: bytesTransferred = [" + bytesTransferred + "], totalBytes = [" + totalBytes + "]");
                                    }
                                })
                                .setResultCallback(new ResultCallbacks<DriveApi.DriveContentsResult>() {
                                    @Override
                                    public void onSuccess(@NonNull DriveApi.DriveContentsResult driveContentsResult) {
                                        Log.d(TAG, "onSuccess() called with: driveContentsResult = [" + driveContentsResult + "]");

                                        // The stream comes from the contents opened above.
                                        // BackupHelper saves it to a local zip and reports back
                                        // through the listener.
                                        InputStream inputStream = driveContentsResult.getDriveContents().getInputStream();
                                        BackupHelper.saveBackupZipFromInputStream(inputStream, new OnTaskCompleteListener() {
                                            @Override
                                            public void onComplete() {
                                                Log.d(TAG, "onComplete() called");
                                                // RestoreTask starts only after the zip has been
                                                // saved. Its completion closes the dialog and
                                                // refreshes the panel.
                                                restoreTask = new RestoreTask(context, new OnTaskCompleteListener() {
                                                    @Override
                                                    public void onComplete() {
                                                        progressDialog.cancel();
                                                        updateUI(true);
                                                        Toaster.toast(context, "Restore complete");

                                                    }

                                                    @Override
                                                    public void onError() {
                                                        Log.d(TAG, "onError() called");
                                                        progressDialog.dismiss();
                                                        Toaster.toast(context, "Google Drive backup failed. Try again later.");
                                                    }
                                                });
                                                restoreTask.execute();
                                            }

                                            @Override
                                            public void onError() {
                                                Log.d(TAG, "onError() called");
                                                progressDialog.dismiss();
                                                Toaster.toast(context, "Google Drive backup failed. Try again later.");
                                            }
                                        });

                                    }

                                    @Override
                                    public void onFailure(@NonNull Status status) {
                                        Log.d(TAG, "onFailure() called with: status = [" + status + "]");
                                        progressDialog.dismiss();
                                        Toaster.toast(context, "Google Drive backup failed. Try again later.");
                                    }
                                });
                        // Released as soon as open() has been issued. The DriveId was read from
                        // the buffer before this point, so the later callbacks do not need it.
                        metadataBufferResult.getMetadataBuffer().release();
                    }

                    @Override
                    public void onFailure(@NonNull Status status) {
                        Log.d(TAG, "onFailure() called with: status = [" + status + "]");
                        progressDialog.dismiss();
                        Toaster.toast(context, "Failed retrieving backup info from Google Drive");
                    }
                });
    }

    /**
     * Returns true when the job can start now. Below Android M, permissions are granted at install
     * time, so it returns true without checking.
     */
    private boolean requestSDPerms() {
        boolean hasAllPermissionsGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "requestSDPerms() called with: " + "");

            int writePermissionCheck = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);


            // Missing permissions are collected in a list and requested together. Only
            // WRITE_EXTERNAL_STORAGE is checked, so the list holds zero or one entry.
            List<String> listPermissionsNeeded = new ArrayList<>();


            if (writePermissionCheck != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);


            if (!listPermissionsNeeded.isEmpty()) {
                // The request is asynchronous and its answer arrives in onRequestPermissionsResult
                // with RC_SD_PERM. Returning false makes the caller skip the job for now.
                requestPermissions(listPermissionsNeeded.toArray(
                        new String[listPermissionsNeeded.size()]), RC_SD_PERM);
                hasAllPermissionsGranted = false;
            }


            return hasAllPermissionsGranted;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "Permission callback called-------");
        switch (requestCode) {
            case RC_SD_PERM: {

                Log.d(TAG, "onRequestPermissionsResult: RC_SD_PERM");
                // grantResults is empty when the permission request was interrupted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "SD permission granted");

                    // Re-enters the job that asked. requestSDPerms now returns true, so the dialog
                    // and the work start.
                    if (isBackup) {
                        backup();
                    } else {
                        restore();
                    }

                } else {
                    Log.d(TAG, "Some permissions are not granted ask again ");

                    // True when the user denied the permission but the system still allows asking
                    // again. Then a dialog explains why and offers to ask once more.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(DriveBackupActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {


                        Alerter.show(context, "Permission required", "You need to allow access to this permission in order to continue. ", "Grant", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // Asking again sends the answer back into this method, so the
                                    // cycle repeats until the user grants, cancels, or stops being
                                    // asked.
                                    case DialogInterface.BUTTON_POSITIVE:requestSDPerms();
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE: Toaster.toast(context, "Permissions denied");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    } else {
                        // Reached when the system will not show the prompt again, so access can
                        // only be granted from the app's settings.
                        Toaster.toast(context,"Go to settings and enable permissions" );
                    }
                }
            }
        }
    }
}
