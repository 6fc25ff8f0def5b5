/*
 * Runs UdpClient, TcpClient and szysx against real loopback sockets and Robolectric shared
 * preferences. UdpClient.send returns a text log of its steps, or null for a null host, while a
 * listening socket confirms each datagram's payload. TcpClient's payload is read from an accepted
 * connection, and szysx.start must write a default font size only when none is stored.
 */
package com.velnero.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomClientsTest {

    private static String receive(DatagramSocket socket) throws Exception {
        // 256 bytes suffice for the short payloads here; a longer datagram would be cut to fit.
        DatagramPacket packet = new DatagramPacket(new byte[256], 256);
        socket.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
    }

    @Test
    public void udpAndTcpDeliverToAListenerAndUdpLogsItsSteps() throws Exception {
        String sent = "已找到服务器，连接中...\n正在连接服务器...\n消息发送成功!\n";
        // Port 7005 is bound because the host-only send arrives there; the other socket takes any
        // free port for the overloads that name one.
        try (DatagramSocket fixed = new DatagramSocket(7005, InetAddress.getByName("127.0.0.1"));
             DatagramSocket any = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // Timeouts turn a lost datagram into a failure after 5 seconds instead of a hang.
            fixed.setSoTimeout(5000);
            any.setSoTimeout(5000);
            UdpClient client = new UdpClient("field");
            assertEquals(sent, client.send("127.0.0.1"));
            assertEquals("field", receive(fixed));
            // Overloads that take a port prefix the same log with UDP; the host-only form does
            // not.
            assertEquals("UDP " + sent, client.send("127.0.0.1", any.getLocalPort()));
            assertEquals("field", receive(any));
            // The third argument replaces the constructor's text as the payload.
            assertEquals("UDP " + sent, client.send("127.0.0.1", any.getLocalPort(), "param"));
            assertEquals("param", receive(any));
            assertNull(client.send(null, any.getLocalPort()));
            assertNull(client.send(null, any.getLocalPort(), "param"));
            assertEquals("未找到服务器.\n正在连接服务器...\n", client.send("no-such-host.invalid"));
        }
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(5000);
            // The client connects before accept is called, so its connection waits in the backlog
            // of 1.
            new TcpClient().send("127.0.0.1", server.getLocalPort(), "tcp message");
            try (Socket s = server.accept()) {
                // readAllBytes reads until the client closes its side; ISO-8859-1 maps each byte
                // to one char.
                assertEquals("tcp message", new String(new DataInputStream(s.getInputStream()).readAllBytes(), StandardCharsets.ISO_8859_1));
            }
        }
    }

    @Test
    public void szysxStoresTheDefaultFontSizeAndKeepsAChosenOne() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences data = context.getSharedPreferences("data", 0);
        szysx.start(context);
        // 70 is written on the first start when no fontsize is stored.
        assertEquals(70, data.getInt("fontsize", -1));
        data.edit().putInt("fontsize", 55).commit();
        // A stored 55 survives a second start.
        szysx.start(context);
        assertEquals(55, data.getInt("fontsize", -1));
    }
}
