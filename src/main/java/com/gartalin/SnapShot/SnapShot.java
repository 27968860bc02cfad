/*
 * Preference screen that schedules a delayed capture and lets the user pick the storage device
 * saved in the system setting device_name. Choosing a delay cancels any pending timer through
 * checkTimer and sends a capture command with the delay and an end time in seconds through
 * CaptureImage.startCapture. If that succeeds, it starts a Timer whose PlaySoundTask checks every
 * 500 ms and plays the shutter sound once the end time is reached. The single timer slot in mTimer
 * and bTimerRun is shared by the change listener and the task; checkTimer and the task use the
 * activity's lock. Choosing a storage device updates the summary, the preference value and the
 * setting that CaptureImage.startCapture(Context) also reads.
 */
package com.gartalin.SnapShot;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gartalin.libs.Protect;
import com.gartalin.libs.Util;

import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SnapShot extends PreferenceActivity {
    private static final String TAG = "SNAPSHOT";
    private static final String PREFERENCE_CATEGORY = "snapshot_setting";
    private static final String PREFERENCE_ABOUT = "about";
    private static final String PREFERENCE_DELAY = "delay";
    private static final String PREFERENCE_STORAGE = "storage";
    private ListPreference mDelay;
    private ListPreference mStorage;
    private boolean bVerify = false;
    private String mDev = null;
    /**
     * One slot only, so mTimer and bTimerRun each hold a single element and checkTimer always
     * returns index 0.
     */
    private static final int max = 1;
    Timer mTimer[] = new Timer[max];
    /**
     * True while the slot holds a scheduled timer that has neither fired nor been cancelled.
     */
    boolean bTimerRun[] = { false };

    public class PlaySoundTask extends TimerTask {
        private int mIndex = -1;
        /**
         * Absolute end time in whole seconds, the same value placed in the capture command.
         */
        private long mEndTime = 0l;
        private Timer mOwnTimer = null;

        PlaySoundTask(int idx, long endt) {
            mIndex = idx;
            mEndTime = endt;
            // Records whichever timer is in the slot now, so the task must be built after the new
            // Timer is stored there, as the delay listener does.
            mOwnTimer = mTimer[idx];
        }

        /**
         * Polls the clock and fires once. After the sound plays, the task cancels its own timer
         * and frees the slot. It runs under the same lock as checkTimer, and only while the slot
         * still holds its own timer, so a newer delay choice is never cancelled here.
         */
        public void run() {
            // Update proper timer.
            if (mIndex != -1) {
                // Truncated to whole seconds so it compares directly with mEndTime.
                long now = Calendar.getInstance().getTime().getTime()/1000;
                synchronized (SnapShot.this) {
                    if(now >= mEndTime && mTimer[mIndex] == mOwnTimer){
                        // timeout
                        playSound();
                        mTimer[mIndex].cancel();
                        mTimer[mIndex] = null;
                        bTimerRun[mIndex] = false;
                    }
                }
            }
        }
    }

    private synchronized int checkTimer() {
        // Only a running timer is cancelled; with none pending, this just returns the slot.
        if (bTimerRun[0]) {
            // Cancel old timer.
            mTimer[0].cancel();
            mTimer[0] = null;
            bTimerRun[0] = false;
        }
        return 0;
    }

    public void playSound(){
        NotificationManager mNM=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notifyDetails = new Notification(); 
        notifyDetails.sound=Uri.parse("/system/media/audio/ui/camera_click.ogg");
        // Id 1, the same id CaptureImage uses, so shutter notifications from either path replace
        // each other.
        mNM.notify(1, notifyDetails);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bVerify = Protect.verify();
        // When Protect.verify() returns false, the activity closes before any preference is loaded
        // or any listener is attached.
        if (!bVerify) {
            finish();
        } else {
            addPreferencesFromResource(R.xml.snapshot_preference);

            // Setup "About" Dialog
            PreferenceScreen ps = (PreferenceScreen) findPreference(PREFERENCE_ABOUT);
            ps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    aboutDialog();
                    // Returning false leaves the click unconsumed after the dialog is shown.
                    return false;
                }
            });

            ContentResolver resolver = getContentResolver();
            // Get Device Name
            String oldDev = Settings.System.getString(resolver, "device_name");
            if (null == oldDev) {
                oldDev = "/sdcard";
            }
            // The delay listener puts mDev into the command; the storage listener keeps it matched
            // to the setting.
            mDev = oldDev;
            // Setup on preference change listener.
            mDelay = (ListPreference) findPreference(PREFERENCE_DELAY);
            mDelay.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Any pending delay is cancelled first, so only the latest choice leads to a
                    // sound; checkTimer never returns -1, so the branch always runs.
                    int idx = checkTimer();
                    if(idx != -1){
                        String sec = newValue.toString();
                        Locale locale = getResources().getConfiguration().locale;
                        boolean bCh = false;
                        if(null != locale.toString()){
                            // Mainland China
                            if(locale.toString().equals("zh_CN")){
                                bCh = true;
                            }
                            // Taiwan
                            else if(locale.toString().equals("zh_TW")){
                                bCh = true;
                            }
                        }
                        // Milliseconds here; the end time is reduced to whole seconds on the next
                        // line.
                        long now = Calendar.getInstance().getTime().getTime();

                        // For now = 12,345,678 ms and sec = "5": (12,345,678 + 5,000) / 1000 =
                        // 12,350 by integer division.
                        long endt = (now+Integer.parseInt(sec)*1000)/1000;

                        // With mDev "/sdcard", sec "5", that end time and a non-Chinese locale,
                        // this is "image_capture_/sdcard5-12350-0"; no separator lies between
                        // device and delay.
                        String snapshotCmd = CaptureImage.IMAGE_CAPTURE+mDev+sec+"-"+endt+"-"+(bCh?"1":"0");
                        Log.i(TAG, (snapshotCmd+"********"));
                        // No timer and no shutter sound when the command did not reach the service.
                        if (!CaptureImage.startCapture(snapshotCmd)) {
                            return false;
                        }
                        // The slot is filled before the task is built, so the task records this
                        // timer as its own.
                        mTimer[idx] = new Timer();
                        bTimerRun[idx] = true;
                        try {
                            //The 1st parameter will delay after 500 ms to start
                            //The 2nd parameter is like auto refresh time
                            mTimer[idx].schedule(new PlaySoundTask(idx, endt), 500, 500);
                        } catch (Exception e) {
                            Log.e(TAG, "Error", e);
                        }
                    }
                    // Returning false keeps the list's stored value unchanged, so the delay acts
                    // as a one-shot action and is never saved.
                    return false;
                }
            });

            // Setup storage device selection
            mStorage = (ListPreference) findPreference(PREFERENCE_STORAGE);
            mStorage.setValue(oldDev);
            int index = mStorage.findIndexOfValue(oldDev);
            // The setting must hold one of the list's values; findIndexOfValue returns -1
            // otherwise.
            mStorage.setSummary(mStorage.getEntries()[index]);
            mStorage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String newDev = newValue.toString();
                    int index=mStorage.findIndexOfValue(newDev);
                    mStorage.setSummary(mStorage.getEntries()[index]);
                    // Set by hand because the listener returns false, which stops the framework
                    // from saving the choice itself.
                    mStorage.setValue(newDev);
                    String oldDev = Settings.System.getString(getContentResolver(), "device_name");
                    // Only a changed value is written to the setting and to mDev.
                    if(null == oldDev || !oldDev.equals(newDev)){
                        Log.i(TAG, "Update new storage in preference");
                        Settings.System.putString(getContentResolver(), "device_name", newDev);
                        mDev = newDev;
                    }
                    return false;
                }
            });
        }
    }

    private void aboutDialog() {
        // about_content is a format string filled with the app name and the package version.
        String content=String.format(getString(R.string.about_content), 
                                     getString(R.string.app_name), 
                                     Util.getPackageVersion(this));
        View aboutView = LayoutInflater.from(this).inflate(R.layout.about_alert, null);
        TextView aboutTextView = aboutView.findViewById(R.id.message);  
        aboutTextView.setText(content);

        new AlertDialog.Builder(this).setTitle(R.string.about).setView(aboutView)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //nothing 
                }
            })
            .show();
    }

}
