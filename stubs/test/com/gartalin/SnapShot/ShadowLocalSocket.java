// Stand-in for the device's local sockets: a Robolectric shadow of android.net.LocalSocket that
// connects a reserved-namespace name to the Unix domain socket file of that name in the folder that
// the system property "wmtdb.socket.dir" names (by default /dev/socket, as on Android).
package com.gartalin.SnapShot;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.file.Paths;

/**
 * Routes LocalSocket through a java.nio SocketChannel. connect opens the channel, both stream
 * getters wrap that same channel, and close releases it. The channel is shared state that only
 * connect creates, so a socket that was never connected has no streams.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    private SocketChannel mChannel;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        String dir = System.getProperty("wmtdb.socket.dir", "/dev/socket");
        // The address namespace is ignored, so every name maps to a file in the folder, unlike
        // Android, which treats abstract and filesystem names differently.
        mChannel = SocketChannel.open(UnixDomainSocketAddress.of(Paths.get(dir, endpoint.getName())));
    }

    @Implementation
    protected InputStream getInputStream() {
        return Channels.newInputStream(mChannel);
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return Channels.newOutputStream(mChannel);
    }

    @Implementation
    protected void close() throws IOException {
        if (mChannel != null) {
            mChannel.close();
        }
    }
}
