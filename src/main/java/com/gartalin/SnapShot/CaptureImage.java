/*
 * Sends one capture command over a local socket to a service in the reserved namespace, then sends
 * a close command and closes the connection, all within one synchronous call.
 * startCapture(Context) builds the command from the stored device name and the locale, then passes
 * it to startCapture(String). That method sets the static sCapture instance and sCmd.
 * connectToSocket then writes sCmd, calls stop to send the close command and clear sCapture, and
 * closes the stream and socket. A shutter sound plays through a notification only when that
 * session reports success.
 */
package com.gartalin.SnapShot;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public class CaptureImage {
    private static final String TAG = "CaptureImage";
    private static final String WMTDB_SOCKET = "wmtdb";
    /**
     * Set only while one session lasts; while it is non-null, startCapture(String) refuses new
     * commands.
     */
    private static CaptureImage sCapture = null;
    /**
     * Null whenever no socket is open; writeCommand2 checks it under the instance lock and logs
     * instead of writing.
     */
    private OutputStream mOutputStream = null;

    public static final String WMTDB_CLOSE = "wmtdb_close";
    public static final String IMAGE_CAPTURE = "image_capture_";
    private static String sCmd;

    public static void startCapture(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Locale locale = context.getResources().getConfiguration().locale;
        // True only for the zh_CN and zh_TW locales; it becomes the last field of the command, as
        // "1" or "0".
        boolean bCh = false;
        if (null != locale.toString()) {
            // Mainland China
            if (locale.toString().equals("zh_CN")) {
                bCh = true;
            }
            // Taiwan
            else if (locale.toString().equals("zh_TW")) {
                bCh = true;
            }
        }
        String oldDev = Settings.System.getString(resolver, "device_name");
        if (null == oldDev) {
            oldDev = "/sdcard";
        }
        // With no stored device name and a zh_CN locale this yields "image_capture_/sdcard0-1";
        // unlike the delayed command built in SnapShot, it has no end-time field.
        String snapshotCmd = IMAGE_CAPTURE+oldDev+"0-"+(bCh?"1":"0");
        // The shutter sound plays only when the command reached the service.
        if (!startCapture(snapshotCmd)) {
            return;
        }
        NotificationManager mNM=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notifyDetails = new Notification(); 
        notifyDetails.sound=Uri.parse("/system/media/audio/ui/camera_click.ogg");
        // Id 1 means a later shutter notification replaces this one instead of adding another.
        mNM.notify(1, notifyDetails);
    }


    /**
     * A null command, or a call while sCapture is still set, is ignored. The connect, send and
     * close all run on the caller's thread. Returns false when nothing was sent.
     */
    public static boolean startCapture(String cmd) {
        if ((sCapture == null) && (cmd != null)) {
            Log.i(TAG, "Start capture\n");
            sCapture = new CaptureImage();
            sCmd = cmd;
            return sCapture.connectToSocket();
        }
        return false;
    }

    public static void stop() {
        if (sCapture != null) {
            // During a session sCapture is the instance running connectToSocket, so this close
            // command goes out on the stream before that stream is closed.
            sCapture.writeCommand(null);
        }
        sCapture = null;
        Log.i(TAG, "stop\n");
    }

    public void writeCommand(String command) {
        if (null == command) {
            writeCommand2(WMTDB_CLOSE, null);
        } else {
            writeCommand2(command, null);
        }
    }

    private void writeCommand2(String command, String argument) {
        synchronized (this) {
            if (mOutputStream == null) {
                Log.i(TAG, "socket not ready.\n");
            } else {
                StringBuilder builder = new StringBuilder(command);
                if (argument != null) {
                    builder.append(argument);
                }
                // Each command ends with a single NUL byte, and getBytes encodes it with the
                // platform default charset.
                builder.append('\0');

                try {
                    mOutputStream.write(builder.toString().getBytes());
                } catch (IOException ex) {
                    Log.e(TAG, "IOException in writeCommand", ex);
                }
            }
        }
    }

    /**
     * Does the whole session inline: connect, send sCmd, send close, then release the stream and
     * socket. Returns false when the service could not be reached.
     */
    private boolean connectToSocket() {
        LocalSocket socket = null;
        boolean sent = false;

        try {
            socket = new LocalSocket();
            LocalSocketAddress address = new LocalSocketAddress(WMTDB_SOCKET,
                    LocalSocketAddress.Namespace.RESERVED);

            socket.connect(address);

            socket.getInputStream();
            // Assigned before writeCommand(sCmd) because writeCommand2 drops any command while the
            // stream is null.
            mOutputStream = socket.getOutputStream();

            // Send the capture command, then close the session
            writeCommand(sCmd);
            // stop also clears sCapture, ending the session before the stream and socket are
            // released below.
            stop();
            sent = true;

        } catch (IOException ex) {
            Log.e(TAG, "IOException", ex);
        }

        // Cleanup runs whether or not the connect succeeded, under the same lock writeCommand2
        // uses, so a write cannot overlap the close.
        synchronized (this) {
            if (mOutputStream != null) {
                try {
                    mOutputStream.close();
                } catch (IOException e) {
                    Log.w(TAG, "IOException closing output stream");
                }
                mOutputStream = null;
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.w(TAG, "IOException closing socket");
            }
        }

        // Clearing the instance here lets the next startCapture proceed even when an IOException
        // skipped stop.
        sCapture = null;
        return sent;
    }
}
