package com.velnero.custom;

import com.velnero.play.MGplayer;

import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * TCP 发送数据
 */
public class TcpClient {
	/**
	 * Connects, writes, and closes in one call; the socket is closed even when the write fails. Any
	 * failure is only printed.
	 */
	public void send(String host, int port, String msg) {
		MGplayer.MyPrintln("TCP 已找到服务器，连接中...");
		// 创建Socket
		try (Socket socket = new Socket(InetAddress.getByName(host), port)) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			// writeBytes writes only the low byte of each char.
			out.writeBytes(msg);

			out.close();
			socket.close();
			

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
