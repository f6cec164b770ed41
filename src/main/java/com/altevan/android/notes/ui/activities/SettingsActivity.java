/*
 * Runs the app's settings screen: a preference fragment that sets up the pass-code lock, reminder
 * tone and vibration, store and website links, and backup and restore to a local zip and,
 * optionally, the Google Drive app folder. Activity results reach the host activity, which reposts
 * them on the default EventBus, and the fragment receives them only while it is started. A backup
 * goes from the storage permission check to BackupTask, then an optional Drive upload, then
 * checkBackupExistOnDrive, which prunes older copies and refreshes the summaries. A restore
 * optionally downloads the first app-folder file and then runs RestoreTask. The shared
 * progressDialog, googleApiClient and isBackup flag tie these asynchronous steps together.
 */
package com.altevan.android.notes.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.altevan.android.notes.R;
import com.altevan.android.notes.async.BackupTask;
import com.altevan.android.notes.async.RestoreTask;
import com.altevan.android.notes.events.ActivityResultEvent;
import com.altevan.android.notes.ui.listeners.OnTaskCompleteListener;
import com.altevan.android.notes.utils.Alerter;
import com.altevan.android.notes.utils.BackupHelper;
import com.altevan.android.notes.utils.DeviceHelper;
import com.altevan.android.notes.utils.LockHelper;
import com.altevan.android.notes.utils.PrefsHelper;
import com.altevan.android.notes.utils.Toaster;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.ResultCallbacks;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataChangeSet;
import com.kevalpatel.ringtonepicker.RingtonePickerDialog;
import com.kevalpatel.ringtonepicker.RingtonePickerListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts SettingsFragment in flContent and adds a toolbar with an up arrow. Its one link to the
 * fragment is the EventBus event posted for each activity result. The fragment starts both the
 * lock screen and connection resolutions through getActivity(), so their results arrive here and
 * not in the fragment.
 */
public class SettingsActivity extends AppCompatActivity {

    private static final String TAG = "SettingsActivity";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font handling to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.settings));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.commercialGrey));
        setSupportActionBar(toolbar);
        // getSupportActionBar() is not null here because setSupportActionBar was called just
        // before it; the up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the existing fragment, so running replace
        // again would swap the retained instance, with its client and tasks, for a fresh one.
        if (savedInstanceState == null) {
            Fragment fragment = new SettingsFragment();
            // Retaining the fragment keeps the fragment itself, googleApiClient and any running
            // tasks through configuration changes; the fragment manager puts it back then.
            fragment.setRetainInstance(true);
            getFragmentManager().beginTransaction()
                    .replace(R.id.flContent, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves exactly like the back button instead of navigating to a
                // parent activity.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult() called with: requestCode = [" + requestCode
                + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // The activity itself acts on no request code; the fragment's subscriber decides. If no
        // subscriber is registered (the fragment is between onStop and onStart), the event is
        // posted to nobody and the result is lost.
        EventBus.getDefault().post(new ActivityResultEvent(requestCode, resultCode, data));
    }

    /**
     * One instance serves as both the settings UI and the Drive client's connection listener, so
     * the connect callbacks can update the same switches and dialog the user sees.
     */
    public static class SettingsFragment extends PreferenceFragment
            implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        private static final String TAG = "SettingsFragment";
        /**
         * Request code for the lock screen; the subscriber only refreshes the pattern title and
         * reset item when it comes back.
         */
        public static final int RC_LOCK = 1212;
        /**
         * Request code passed to startResolutionForResult; a RESULT_OK for it makes the subscriber
         * call connect again.
         */
        private static final int RC_RESOLVE_CONNECTION = 2001;
        /**
         * Request code for the storage permission prompt, matched in onRequestPermissionsResult.
         */
        private static final int RC_SD_PERM = 2002;
        /**
         * Set in onAttach only when the host is a SettingsActivity, and again from getActivity()
         * in onCreate; showReminderTonePicker casts it to SettingsActivity.
         */
        Context context;

        Preference patternPreference, patternResetPreference, reminderTonePreference,
                updateAppPreference, rateAppPreference, websitePreference, lastBackupPreference,
                backupNowPreference, restorePreference;
        SwitchPreference reminderVibrateSwitchPreference, enableBackupSwitchPreference,
                driveBackupSwitchPreference;

        private BackupTask backupTask;

        RestoreTask restoreTask;

        ProgressDialog progressDialog;
        /**
         * Records which operation last asked for storage permission: true for backup, false for
         * restore. onRequestPermissionsResult uses it to rerun the right one once the permission
         * is granted.
         */
        private boolean isBackup;

        /**
         * Mirrors the pref_enable_backup switch; the success paths read it to decide whether
         * restore may be enabled.
         */
        boolean isBackupEnabled = false;

        /**
         * Created lazily by connectGoogleApiClient and then reused. It stays null until the first
         * connect attempt, and the Drive calls below need it connected.
         */
        GoogleApiClient googleApiClient;

        /**
         * Callback handed to LockHelper.showSecurityQuestionDialog; the reset flow opens the lock
         * screen in reset mode from onCorrectAnswer.
         */
        public interface PatternAnswerListener {
            void onCorrectAnswer();
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Any other kind of host leaves the field unchanged, while the dialog below is built
            // from the parameter either way.
            if (context instanceof SettingsActivity) this.context = context;
            // Built on every attach, because the retained fragment is attached again to the new
            // activity after a configuration change, and a dialog can only be shown in the activity
            // it was built for. The dialog cannot be cancelled by the user. Every backup, restore
            // and connect path must cancel or dismiss it itself.
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Registration is paired with the unregister in onStop. EventBus refuses to register
            // the same subscriber twice, so both calls must stay in matching lifecycle methods.
            EventBus.getDefault().register(this);
        }

        @Override
        public void onStop() {
            EventBus.getDefault().unregister(this);
            super.onStop();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preference tree must be inflated before any findPreference lookup, including the
            // ones in initBackupSettings.
            addPreferencesFromResource(R.xml.pref_settings);
            context = getActivity();
            initBackupSettings();

            // Setup pattern preferences
            patternPreference = findPreference("pref_pattern");
            patternResetPreference = findPreference("pref_pattern_reset");
            // Needs both pattern preferences looked up first, because it sets the title of one and
            // enables the other.
            updatePatternPrefTitle();
            patternPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Log.d(TAG, "onPreferenceClick() called with: preference = [" + preference + "]");
                    Intent lockIntent = new Intent(context, LockScreenActivity.class);
                    lockIntent.putExtra("is_from_settings", true);
                    // Starting the lock screen from the activity sends its result to
                    // SettingsActivity.onActivityResult, which returns here as an event with
                    // RC_LOCK.
                    getActivity().startActivityForResult(lockIntent, RC_LOCK);
                    return true;
                }
            });
            patternResetPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    //  Show security question dialog
                    LockHelper.showSecurityQuestionDialog(context, null, new PatternAnswerListener() {
                        @Override
                        public void onCorrectAnswer() {
                            Log.d(TAG, "onCorrectAnswer() called");
                            Intent lockIntent = new Intent(context, LockScreenActivity.class);
                            lockIntent.putExtra("is_from_settings", true);
                            // Same launch as the pattern click, plus the reset flag, and only
                            // after the security question has been answered.
                            lockIntent.putExtra("is_reset", true);
                            getActivity().startActivityForResult(lockIntent, RC_LOCK);
                        }
                    });
                    return true;
                }
            });

            // Setup reminder  preferences
            reminderTonePreference = findPreference("pref_reminder_tone");
            // With no saved tone name, the summary keeps whatever the preference XML gives it.
            if (PrefsHelper.getReminderToneName(context) != null) {
                reminderTonePreference.setSummary(PrefsHelper.getReminderToneName(context));
            }
            reminderTonePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showReminderTonePicker();
                    // Returning false leaves the click unconsumed, so the preference's default
                    // click handling still runs after the picker is shown.
                    return false;
                }
            });

            reminderVibrateSwitchPreference = (SwitchPreference) findPreference("pref_vibrate");
            reminderVibrateSwitchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The switch delivers a Boolean, so the cast holds. Returning true also lets
                    // the switch store its own value under pref_vibrate.
                    PrefsHelper.setReminderVibrateEnabled(context, (boolean) newValue);
                    return true;
                }
            });

            //Setup about preferences
            updateAppPreference = findPreference("pref_update_app");
            updateAppPreference.setSummary("Current version: " + DeviceHelper.getAppVersion(context));
            updateAppPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The update and rate items both open the same store page.
                    DeviceHelper.openAppOnPlayStore(context);
                    return false;
                }
            });
            rateAppPreference = findPreference("pref_rate_app");
            rateAppPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    DeviceHelper.openAppOnPlayStore(context);
                    return false;
                }
            });
            websitePreference = findPreference("pref_website");
            websitePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.sample-site.example"));
                    // Started from the host activity held in context, so no request code or result
                    // is involved.
                    context.startActivity(browserIntent);
                    return false;
                }
            });

        }

        /**
         * Looks up the backup preferences, sets their enabled state from the stored switches, and
         * wires their listeners. It may also start a Drive connection in the background without
         * showing the progress dialog.
         */
        private void initBackupSettings() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // Both conditions are needed: the switch left on, and the flag that onConnected sets
            // and onConnectionFailed clears. For example, a switch left on after a failed connect
            // has the flag false, so nothing is retried at startup.
            if (prefs.getBoolean("pref_drive_backup", false)
                    && PrefsHelper.isConnectedToGoogleDrive(context)) {
                // If last backup is uploaded to drive and connected to drive earlier, connect again
                connectGoogleApiClient();
            }

            enableBackupSwitchPreference = (SwitchPreference) findPreference("pref_enable_backup");
            lastBackupPreference = findPreference("pref_last_backup");
            driveBackupSwitchPreference = (SwitchPreference) findPreference("pref_drive_backup");
            backupNowPreference = findPreference("pref_backup_now");
            restorePreference = findPreference("pref_restore");

            // With backup disabled, the Drive switch, backup-now and restore all start disabled,
            // whatever else is stored.
            isBackupEnabled = prefs.getBoolean("pref_enable_backup", false);
            driveBackupSwitchPreference.setEnabled(isBackupEnabled);
            backupNowPreference.setEnabled(isBackupEnabled);
            // At startup, restore needs a local backup file (created time above 0). A backup that
            // exists only on Drive enables restore later, through checkBackupExistOnDrive.
            restorePreference.setEnabled(isBackupEnabled
                    && BackupHelper.getBackupFileCreatedTime(context) > 0);
            // Passing 0 makes updateLastBackupTime fall back to the local file's created time.
            updateLastBackupTime(0);

            enableBackupSwitchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean isEnabled = (boolean) newValue;
                    driveBackupSwitchPreference.setEnabled(isEnabled);
                    backupNowPreference.setEnabled(isEnabled);
                    isBackupEnabled = isEnabled;
                    // Unlike the startup check, this also allows restore when only the Drive
                    // switch is on. For example, with no local file (time 0) and Drive checked,
                    // restore becomes enabled and restore() will download first.
                    restorePreference.setEnabled(isEnabled && (
                            BackupHelper.getBackupFileCreatedTime(context) > 0
                                    || driveBackupSwitchPreference.isChecked()));
                    return true;
                }
            });

            driveBackupSwitchPreference.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // Turning the switch on shows the dialog before connecting. It is
                            // closed by checkBackupExistOnDrive after onConnected, by
                            // onConnectionFailed, or by a refused resolution in the event
                            // subscriber.
                            if ((boolean) newValue) {
                                progressDialog.setTitle("");
                                progressDialog.setMessage("Connecting...");
                                progressDialog.show();
                                connectGoogleApiClient();
                            } else if (googleApiClient != null) {
                                googleApiClient.disconnect();
                            }
                            // The new value is stored at once, before the connection result;
                            // onConnectionFailed later sets the switch back to off.
                            return true;
                        }
                    });

            backupNowPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    //  Show confirmation dialog
                    new AlertDialog.Builder(context)
                            .setTitle("Warning!")
                            .setMessage("This will replace any previous backup. Continue with the backup?")
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_warning_primary_24dp)
                            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The backup starts only from Continue; the permission check
                                    // happens inside backup().
                                    backup();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                    return true;
                }
            });

            restorePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    //  Show confirmation dialog
                    new AlertDialog.Builder(context)
                            .setTitle("Warning!")
                            .setMessage("This will remove all the old data on this device. Continue with the restore?")
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_warning_primary_24dp)
                            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The restore starts only from Continue; the permission check
                                    // and the choice between Drive and local happen inside
                                    // restore().
                                    restore();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                    return true;
                }
            });
        }

        /**
         * Builds the client with the Drive API and only the app-folder scope, and registers this
         * fragment for both callbacks. Later calls reuse the same client and only call connect
         * again, so the connect outcome always comes back through onConnected or
         * onConnectionFailed.
         */
        void connectGoogleApiClient() {
            Log.d(TAG, "connectGoogleApiClient() called");
            if (googleApiClient == null) {
                googleApiClient = new GoogleApiClient.Builder(context)
                        .addApi(Drive.API)
                        .addScope(Drive.SCOPE_APPFOLDER)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this).build();
            }

            googleApiClient.connect();
        }

        void backup() {
            Log.d(TAG, "backup() called");
            // Set before the permission check, so that if a request has to be made, the permission
            // callback knows to resume the backup.
            isBackup = true;
            // Returns false after asking for permission; in that case nothing else happens here
            // until onRequestPermissionsResult calls backup() again.
            if (requestSDPerms()) {
                progressDialog.setTitle("Google Drive Backup in progress...");
                progressDialog.setMessage("Do not press back or close the app while the backup is running...");
                progressDialog.show();

                // The local zip is always written first. On completion it is uploaded only when
                // Drive backup is on. If the client is not connected, the call starts a connect
                // and asks the user to retry. In that case the progress dialog is left open until
                // checkBackupExistOnDrive dismisses it after the connection succeeds, or
                // onConnectionFailed does.
                backupTask = new BackupTask(context, new OnTaskCompleteListener() {
                    @Override
                    public void onComplete() {
                        // The Drive switch is read when the local zip finishes, not when the
                        // backup started.
                        if (driveBackupSwitchPreference.isChecked()) {
                            if (googleApiClient == null || !googleApiClient.isConnected()) {
                                connectGoogleApiClient();
                                Toaster.toast(context, "Connect to Google Drive and try again.");
                            } else {
                                uploadBackupZip();
                            }
                        } else {
                            // Local-only finish: close the dialog, enable restore if backup is
                            // still enabled, and show the new local file time (passing 0 triggers
                            // the lookup).
                            progressDialog.cancel();
                            Toaster.toast(context, "Backup complete");
                            restorePreference.setEnabled(isBackupEnabled);
                            updateLastBackupTime(0);
                        }
                    }

                    @Override
                    public void onError() {
                        Log.d(TAG, "onError() called");
                        // A failed local backup ends the flow before any Drive step, so an earlier
                        // Drive copy is left as it is.
                        progressDialog.cancel();
                        Toaster.toast(context, "Backup failed");
                    }
                });
                backupTask.execute();
            }
        }

        /**
         * Needs a connected googleApiClient. A new Drive file is created in the app folder on
         * every upload; checkBackupExistOnDrive, called once it is stored, deletes the earlier ones.
         */
        public void uploadBackupZip() {
            Log.d(TAG, "uploadBackupZip() called");
            // Asks Drive for an empty contents buffer; the zip bytes are written into it before
            // the file is created.
            Drive.DriveApi.newDriveContents(googleApiClient)
                    .setResultCallback(new ResultCallbacks<DriveApi.DriveContentsResult>() {
                        @Override
                        public void onSuccess(@NonNull DriveApi.DriveContentsResult driveContentsResult) {
                            // A contents result whose status is not a success ends the upload the
                            // same way as onFailure: close the dialog and show a toast.
                            if (!driveContentsResult.getStatus().isSuccess()) {
                                Log.e(TAG, "Failed to create new contents.");
                                progressDialog.cancel();
                                Toaster.toast(context, "Google Drive backup failed. Try again later.");
                                return;
                            }

                            // Reads the zip at BackupHelper.DB_BACKUP_ZIP_PATH. file2Bytes loads
                            // the whole file into memory, so memory use grows with the backup's
                            // size.
                            File backupZipFile = new File(BackupHelper.DB_BACKUP_ZIP_PATH);

                            // The title here is the exact name that checkBackupExistOnDrive
                            // compares with the first listed child before it prunes older copies.
                            MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                                    .setMimeType("application/zip")
                                    .setTitle("notes-db.zip")
                                    .build();

                            byte[] contents = BackupHelper.file2Bytes(backupZipFile);
                            try {
                                driveContentsResult.getDriveContents().getOutputStream()
                                        .write(contents);
                            } catch (IOException e) {
                                e.printStackTrace();
                                progressDialog.cancel();
                                Toaster.toast(context, "Google Drive backup failed. Try again later.");
                                return;
                            }

                            // Creating the file in the app folder commits the written contents.
                            // Only this success path continues into the prune and summary refresh.
                            Drive.DriveApi.getAppFolder(googleApiClient)
                                    .createFile(googleApiClient, metadataChangeSet,
                                            driveContentsResult.getDriveContents())
                                    .setResultCallback(new ResultCallbacks<DriveFolder.DriveFileResult>() {
                                        @Override
                                        public void onSuccess(@NonNull DriveFolder.DriveFileResult driveFileResult) {
                                            Log.d(TAG, "onSuccess() called with: driveFileResult = ["
                                                    + driveFileResult + "]");
                                            Toaster.toast(context, "Backup complete");
                                            // The progress dialog stays open here;
                                            // checkBackupExistOnDrive closes it after the listing,
                                            // on success and on failure.
                                            checkBackupExistOnDrive();
                                        }

                                        @Override
                                        public void onFailure(@NonNull Status status) {
                                            Log.d(TAG, "onFailure() called with: status = [" + status + "]");
                                            progressDialog.cancel();
                                            Toaster.toast(context, "Google Drive backup failed. Try again later.");
                                        }
                                    });
                        }

                        @Override
                        public void onFailure(@NonNull Status status) {
                            Log.d(TAG, "Failed new drive contents");
                            progressDialog.cancel();
                            Toaster.toast(context, "Google Drive backup failed. Try again later.");
                        }
                    });
        }

        void restore() {
            // Marks the pending operation as a restore, so a permission grant resumes restore()
            // and not backup().
            isBackup = false;
            if (requestSDPerms()) {
                progressDialog.setTitle("Restore in progress...");
                progressDialog.setMessage("Do not press back or close the app while the restore is running...");
                progressDialog.show();
                // The source is chosen by the Drive switch when Continue is pressed. Both branches
                // end in restoreBackupZip, which closes the dialog.
                if (driveBackupSwitchPreference.isChecked()) {
                    downloadBackupZip();
                } else {
                    restoreBackupZip();
                }
            }
        }

        /**
         * Lists the app folder, opens the first child read-only, and saves its stream as the local
         * zip through BackupHelper. It then runs the same local restore. It needs a connected
         * client, and it takes whichever child the listing returns first.
         */
        public void downloadBackupZip() {
            Log.d(TAG, "downloadBackupZip() called");

            Drive.DriveApi.getAppFolder(googleApiClient)
                    .listChildren(googleApiClient)
                    .setResultCallback(new ResultCallbacks<DriveApi.MetadataBufferResult>() {
                        @Override
                        public void onSuccess(@NonNull DriveApi.MetadataBufferResult metadataBufferResult) {
                            Log.d(TAG, "onSuccess() called with: metadataBufferResult = ["
                                    + metadataBufferResult + "]");
                            DriveId driveId = metadataBufferResult.getMetadataBuffer()
                                    .get(0).getDriveId();

                            driveId.asDriveFile()
                                    .open(googleApiClient, DriveFile.MODE_READ_ONLY,
                                            new DriveFile.DownloadProgressListener() {
                                                @Override
                                                public void onProgress(long bytesTransferred, long totalBytes) {
                                                    Log.d(TAG, "onProgress() called with: bytesTransferred = [" + bytesTransferred
                                                            + "], totalBytes = [" + totalBytes + "]");

                                                }
                                            })
                                    .setResultCallback(new ResultCallbacks<DriveApi.DriveContentsResult>() {
                                        @Override
                                        public void onSuccess(@NonNull DriveApi.DriveContentsResult driveContentsResult) {
                                            Log.d(TAG, "onSuccess() called with: driveContentsResult = ["
                                                    + driveContentsResult + "]");
                                            InputStream is = driveContentsResult.getDriveContents()
                                                    .getInputStream();
                                            // The save reports back through the listener. Success
                                            // goes on into restoreBackupZip with the dialog still
                                            // open; failure closes it.
                                            BackupHelper.saveBackupZipFromInputStream(is, new OnTaskCompleteListener() {
                                                @Override
                                                public void onComplete() {
                                                    Log.d(TAG, "onComplete() called");
                                                    restoreBackupZip();
                                                }

                                                @Override
                                                public void onError() {
                                                    Log.d(TAG, "onError() called");
                                                    progressDialog.dismiss();
                                                    Toaster.toast(context, "Google Drive restore failed. Try again later.");
                                                }
                                            });

                                        }

                                        @Override
                                        public void onFailure(@NonNull Status status) {
                                            Log.d(TAG, "onFailure() called with: status = [" + status + "]");
                                            progressDialog.dismiss();
                                            Toaster.toast(context, "Google Drive restore failed. Try again later.");
                                        }
                                    });
                            // The DriveId was already taken from the buffer and passed to open, so
                            // the buffer can be released while the download continues.
                            metadataBufferResult.getMetadataBuffer().release();
                        }

                        @Override
                        public void onFailure(@NonNull Status status) {
                            Log.d(TAG, "onFailure() called with: status = [" + status + "]");
                            progressDialog.dismiss();
                            Toaster.toast(context, "Google Drive restore failed. Try again later.");
                        }
                    });
        }

        /**
         * Runs RestoreTask on the local zip. Both outcomes close the progress dialog that the
         * callers opened.
         */
        void restoreBackupZip() {
            restoreTask = new RestoreTask(context, new OnTaskCompleteListener() {
                @Override
                public void onComplete() {
                    progressDialog.cancel();
                    Toaster.toast(context, "Restore complete");
                    // Re-reads the stored pattern, so the lock title and the reset item match
                    // whatever state the restore left.
                    updatePatternPrefTitle();
                }

                @Override
                public void onError() {
                    Log.d(TAG, "onError() called");
                    progressDialog.cancel();
                    Toaster.toast(context, "Restore failed. Try again later.");
                }
            });
            restoreTask.execute();
        }

        /**
         * Returns true when the storage write permission is already held; below API 23 it always
         * does, because permissions are granted at install time. Otherwise it starts the
         * fragment's own permission request and returns false, so the result comes to this
         * fragment's onRequestPermissionsResult. The list holds at most one entry.
         */
        boolean requestSDPerms() {
            boolean hasAllPermissionsGranted = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.d(TAG, "requestSDPerms() called with: ");
                // Check if we have write permission
                int sdPermCheck = ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

                List<String> permissionRequest = new ArrayList<>();

                if (sdPermCheck != PackageManager.PERMISSION_GRANTED)
                    permissionRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (!permissionRequest.isEmpty()) {
                    // Building the array from the list keeps the call unchanged if more
                    // permissions are ever added to the list.
                    requestPermissions(permissionRequest.toArray(new String[permissionRequest.size()]), RC_SD_PERM);
                    hasAllPermissionsGranted = false;
                }
            }
            return hasAllPermissionsGranted;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            Log.d(TAG, "Permission callback called-------");
            // Only RC_SD_PERM is handled; any other request code is ignored.
            switch (requestCode) {
                case RC_SD_PERM: {
                    Log.d(TAG, "onRequestPermissionsResult: RC_SD_PERM");
                    // Only one permission is ever requested, so grantResults[0] is its result. An
                    // empty array, as when the prompt is interrupted, counts as a denial.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "SD permission granted");
                        // Calling the method again goes back through requestSDPerms, which now
                        // returns true, so the operation runs from the start with the progress
                        // dialog shown.
                        if (isBackup) {
                            backup();
                        } else {
                            restore();
                        }
                    } else {
                        Log.d(TAG, "Some permissions are not granted ask again ");

                        // This is true after an ordinary denial, and false once the user has
                        // blocked further prompts. In that case only the settings toast below is
                        // shown.
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        if (showRationale) {
                            Alerter.show(context,
                                    "Permission required",
                                    "You need to allow access to this permission in order to continue. ",
                                    "Grant",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The positive button asks again, which can lead back
                                            // to this callback; the negative button only shows a
                                            // toast.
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
                            Toaster.toast(context, "Go to settings and enable permissions");
                        }
                    }
                }
            }
        }

        /**
         * Shows the given time as the last-backup summary. A value of 0 is first replaced by the
         * local zip's created time, and anything not above 0 shows "Never". The format gives a
         * two-digit day, the full English month name, a four-digit year and a 12-hour time with
         * AM/PM, fixed to English by Locale.US.
         */
        void updateLastBackupTime(long createdDate) {
            // Skipped while the preference has not been looked up; initBackupSettings assigns it
            // before its own call.
            if (lastBackupPreference != null) {
                if (createdDate == 0) {
                    createdDate = BackupHelper.getBackupFileCreatedTime(context);
                }

                String date = "Never";
                if (createdDate > 0) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy 'at' hh:mm a", Locale.US);
                    date = dateFormat.format(new Date(createdDate));
                }

                lastBackupPreference.setSummary(date);
            }
        }

        /**
         * Opens a notification-tone picker that needs the support fragment manager, so context
         * must be the SettingsActivity. The saved URI, if any, is preselected. On selection, the
         * name and URI are saved and the summary is updated.
         */
        void showReminderTonePicker() {
            Log.d(TAG, "showReminderTonePicker() called");
            RingtonePickerDialog.Builder ringtonePickerBuilder = new RingtonePickerDialog.Builder(context,
                    ((SettingsActivity) context).getSupportFragmentManager());
            ringtonePickerBuilder.setTitle("Select tone");
            ringtonePickerBuilder.addRingtoneType(RingtoneManager.TYPE_NOTIFICATION);
            ringtonePickerBuilder.setPositiveButtonText("SET TONE");
            ringtonePickerBuilder.setCancelButtonText("CANCEL");

            ringtonePickerBuilder.setListener(new RingtonePickerListener() {
                @Override
                public void OnRingtoneSelected(String ringtoneName, Uri ringtoneUri) {
                    PrefsHelper.setReminderToneName(context, ringtoneName);
                    // The name and the URI are stored separately: the name feeds the summary in
                    // onCreate, and the URI is parsed back to preselect the tone.
                    PrefsHelper.setReminderToneUri(context, ringtoneUri.toString());
                    reminderTonePreference.setSummary(ringtoneName);
                }
            });
            if (PrefsHelper.getReminderToneUri(context) != null) {
                ringtonePickerBuilder.setCurrentRingtoneUri(Uri.parse(PrefsHelper.getReminderToneUri(context)));
            }
            ringtonePickerBuilder.show();
        }

        /**
         * A null or empty stored pattern gives the "Setup" title and disables reset; any other
         * value gives "Change" and enables reset.
         */
        void updatePatternPrefTitle() {
            String currentPattern = PrefsHelper.getLockPattern(context);
            patternPreference.setTitle((currentPattern == null || currentPattern.isEmpty())
                    ? "Setup pass code lock"
                    : "Change pass code lock");
            patternResetPreference.setEnabled(!(currentPattern == null || currentPattern.isEmpty()));
        }

        /**
         * Runs on the main thread for every reposted activity result. Request codes other than the
         * two handled ones only go on to the base fragment.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onActivityResult(ActivityResultEvent activityResultEvent) {
            int requestCode = activityResultEvent.getRequestCode();
            int resultCode = activityResultEvent.getResultCode();
            Intent data = activityResultEvent.getData();
            Log.d(TAG, "onActivityResult() called with: requestCode = [" + requestCode
                    + "], resultCode = [" + resultCode + "], data = [" + data + "]");

            switch (requestCode) {
                case RC_LOCK:
                    // Refreshed whatever the result code, because the stored pattern is read again
                    // instead of relying on the result.
                    updatePatternPrefTitle();
                    break;

                case RC_RESOLVE_CONNECTION:
                    if (resultCode == Activity.RESULT_OK) {
                        Log.d(TAG, "onActivityResult: connecting googleApiClient");
                        // The client exists at this point, because RC_RESOLVE_CONNECTION is only
                        // used from this client's onConnectionFailed. The new connect reports back
                        // through onConnected or onConnectionFailed.
                        googleApiClient.connect();
                    } else {
                        // A refused resolution leaves the Drive switch off, as onConnectionFailed
                        // set it, and closes any dialog still open.
                        progressDialog.cancel();
                        Toaster.toast(context, "Error connecting to Google Drive");
                        if (data != null)
                            Log.d(TAG, "onActivityResult: data: " + data.getExtras());
                    }
                    break;
            }
            // The result is passed on to the base fragment as well.
            super.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * Asks Drive to sync and then lists the app folder, going ahead with the listing whatever
         * status the sync returns. If the first child is named notes-db.zip, older backups are
         * deleted, restore follows the backup switch, and the summary shows that child's created
         * time. Otherwise restore is disabled and the summary falls back to the local file. The
         * progress dialog is closed on every listing outcome.
         */
        public void checkBackupExistOnDrive() {
            Drive.DriveApi.requestSync(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    if (!status.isSuccess() && status.getStatusCode() == 1507) {
                    }
                    Drive.DriveApi.getAppFolder(googleApiClient)
                            .listChildren(googleApiClient)
                            .setResultCallback(new ResultCallbacks<DriveApi.MetadataBufferResult>() {
                                @Override
                                public void onSuccess(@NonNull DriveApi.MetadataBufferResult metadataBufferResult) {
                                    Log.d(TAG, "onSuccess() called with: metadataBufferResult = ["
                                            + metadataBufferResult.toString() + "]");
                                    int count = metadataBufferResult.getMetadataBuffer().getCount();
                                    Log.d(TAG, "onSuccess:metadataBufferResult.getMetadataBuffer() count :  " + count);
                                    // The count check comes first, so an empty folder never
                                    // reaches get(0). For example, with 0 children, restore is
                                    // disabled and the summary falls back to the local file time,
                                    // or "Never".
                                    if (count > 0 && metadataBufferResult.getMetadataBuffer()
                                            .get(0).getTitle().equals("notes-db.zip")) {
                                        Log.d(TAG, "onSuccess: file title: "
                                                + metadataBufferResult.getMetadataBuffer()
                                                .get(0).getTitle());
                                        BackupHelper.deleteEarlierDriveBackups(metadataBufferResult.getMetadataBuffer(), googleApiClient);
                                        restorePreference.setEnabled(isBackupEnabled);
                                        updateLastBackupTime(metadataBufferResult.getMetadataBuffer()
                                                .get(0).getCreatedDate().getTime());
                                    } else {
                                        // Restore is turned off even when a local zip exists,
                                        // because this runs after a connect has turned the Drive
                                        // switch on, and restore() then reads from Drive.
                                        restorePreference.setEnabled(false);
                                        updateLastBackupTime(0);
                                    }
                                    progressDialog.dismiss();
                                    // Released last, after deleteEarlierDriveBackups and the
                                    // created-date read have used the buffer.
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
            });
        }

        @Override
        public void onConnected(@Nullable Bundle bundle) {
            Log.d(TAG, "onConnected() called with: bundle = [" + bundle + "]");
            PrefsHelper.setIsConnectedToGoogleDrive(context, true);
            // setChecked does not run the change listener, so this does not start a second
            // connect.
            driveBackupSwitchPreference.setChecked(true);
            checkBackupExistOnDrive();
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Log.d(TAG, "onConnectionSuspended() called with: cause = [" + cause + "]");
        }

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            Log.d(TAG, "onConnectionFailed() called with: connectionResult = ["
                    + connectionResult + "]");
            PrefsHelper.setIsConnectedToGoogleDrive(context, false);
            // setChecked stores false without calling the change listener, so startup will not try
            // to reconnect and disconnect is not called.
            driveBackupSwitchPreference.setChecked(false);
            progressDialog.dismiss();
            if (!connectionResult.hasResolution()) {
                Log.d(TAG, "onConnectionFailed: " + connectionResult.getErrorCode());
                GoogleApiAvailability.getInstance()
                        .getErrorDialog(getActivity(), connectionResult.getErrorCode(), 0)
                        .show();
            } else {
                try {
                    Log.d(TAG, "onConnectionFailed: resolution: " + connectionResult.toString());
                    // Started with the activity, so the result reaches
                    // SettingsActivity.onActivityResult and comes back to this fragment as an
                    // event; a failure to start it is only logged.
                    connectionResult.startResolutionForResult(getActivity(), RC_RESOLVE_CONNECTION);
                } catch (IntentSender.SendIntentException e) {
                    Log.e(TAG, "Exception while starting resolution activity", e);
                }
            }
        }
    }
}
