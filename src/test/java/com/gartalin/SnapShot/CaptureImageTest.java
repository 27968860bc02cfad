/*
 * Tests CaptureImage against a Unix domain server socket bound in a temporary folder, which the
 * local-socket shadow finds through the system property wmtdb.socket.dir. Each test calls listen
 * before or after startCapture to decide whether the service exists. received then takes the
 * pending connection and reads it to the end. The property and server are reset around every test.
 */
package com.gartalin.SnapShot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

/** The test's own server socket plays the wmtdb service. */
@RunWith(RobolectricTestRunner.class)
public class CaptureImageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ServerSocketChannel wmtdb;
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void pointAtFolder() {
        // Must be set before startCapture runs, because the shadow reads this property when it
        // connects.
        System.setProperty("wmtdb.socket.dir", folder.getRoot().getPath());
    }

    @After
    public void closeService() throws IOException {
        if (wmtdb != null) {
            wmtdb.close();
        }
        // Cleared so that later tests fall back to the shadow's default folder.
        System.clearProperty("wmtdb.socket.dir");
    }

    private void listen() throws IOException {
        wmtdb = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        // Named wmtdb so that the socket file matches the endpoint name the shadow joins to the
        // folder.
        wmtdb.bind(UnixDomainSocketAddress.of(folder.getRoot().toPath().resolve("wmtdb")));
        // CaptureImage connects on the caller's thread, so its connection is pending on return.
        wmtdb.configureBlocking(false);
    }

    private String received() throws IOException {
        // The accepted channel blocks even though the server does not, so readAllBytes returns
        // only after CaptureImage closes its socket.
        try (SocketChannel client = wmtdb.accept(); InputStream in = Channels.newInputStream(client)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void captureSendsCommandThenCloseAndPlaysShutter() throws IOException {
        listen();
        CaptureImage.startCapture(context);
        assertEquals("image_capture_/sdcard0-0\0wmtdb_close\0", received());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("/system/media/audio/ui/camera_click.ogg", shadowOf(nm).getNotification(1).sound.toString());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseLocaleAndChosenDeviceAreInTheCommand() throws IOException {
        Settings.System.putString(context.getContentResolver(), "device_name", "/mnt/udisk");
        listen();
        CaptureImage.startCapture(context);
        // The device_name setting replaces the default /sdcard0, and the zh-rCN locale turns the
        // digit after the dash from 0 to 1.
        assertEquals("image_capture_/mnt/udisk0-1\0wmtdb_close\0", received());
    }

    @Test
    public void captureWithoutServiceReturnsAndNextOneGoesThrough() throws IOException {
        // No socket file exists yet, so this capture must fail to connect and still return without
        // throwing.
        CaptureImage.startCapture(context);
        listen();
        CaptureImage.startCapture(context);
        assertEquals("image_capture_/sdcard0-0\0wmtdb_close\0", received());
    }

    @Test
    public void nullCommandSendsNothing() throws IOException {
        listen();
        CaptureImage.startCapture((String) null);
        // The server is non-blocking, so accept gives null when no connection is pending, which
        // shows that a null command never connects.
        assertNull(wmtdb.accept());
    }
}
