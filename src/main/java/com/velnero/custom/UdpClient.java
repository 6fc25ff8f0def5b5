/*
 * Sends one UDP datagram per call and returns a text log of each step. send(ip) targets
 * SERVER_PORT with the constructor message and returns the log even when the host cannot be
 * resolved. The other two forms take a port, return null for a null ip, an unresolved host or a
 * failed socket creation, and also print the log through MGplayer.MyPrintln. The three-argument
 * form sends its msg argument instead of the stored one. Each call opens a new socket into the
 * shared dSocket field and closes it before returning.
 */
package com.velnero.custom;

import com.velnero.play.MGplayer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * UDP 发送数据
 */
public class UdpClient {
	private static final int SERVER_PORT = 7005;
	private String msg;
	/**
	 * Overwritten by every send call, so calls running at the same time on one instance share it.
	 */
	private DatagramSocket dSocket = null;

	public UdpClient(String msg) {
		this.msg = msg;
	}

	public String send(String ip) {
		// Each stage appends one line, success or failure, so a resolved host with a successful
		// send returns three lines.
		StringBuilder sb = new StringBuilder();
		InetAddress serverAddress = null;
		try {
			serverAddress = InetAddress.getByName(ip);
			sb.append("已找到服务器，连接中...");
			sb.append("\n");
		} catch (UnknownHostException e) {
			sb.append("未找到服务器.");
			sb.append("\n");
			e.printStackTrace();
		}
		try {
			dSocket = new DatagramSocket();
			sb.append("正在连接服务器...");
			sb.append("\n");
		} catch (SocketException e) {
			e.printStackTrace();
			sb.append("服务器连接失败.");
			sb.append("\n");
		}
		// An unresolved host has no address to send to: the log so far is returned.
		if (serverAddress == null) {
			dSocket.close();
			return sb.toString();
		}

		try {
			// The length is the byte count of msg in the platform default charset, so the whole
			// message goes in one packet.
			DatagramPacket dPacket = new DatagramPacket(msg.getBytes(),
					msg == null ? 0 : msg.getBytes().length, serverAddress, SERVER_PORT);
			dSocket.send(dPacket);
			sb.append("消息发送成功!");
			sb.append("\n");
		} catch (IOException e) {
			e.printStackTrace();
			sb.append("消息发送失败.");
			sb.append("\n");
		}
		dSocket.close();
		return sb.toString();
	}
	
	/***
	 * 
	 * @param ip 服务器ip地址
	 * @param port  目标端口
	 * @return
	 */
	public String send(String ip, int port) {
		StringBuilder sb = new StringBuilder();
		// Unlike send(ip), a null ip returns null rather than a log.
		if(null==ip){
			return null;
		}
		
		InetAddress serverAddress = null;
		try {
			serverAddress = InetAddress.getByName(ip);
			sb.append("UDP 已找到服务器，连接中...");
			sb.append("\n");
		} catch (UnknownHostException e) {
			sb.append("未找到服务器.");
			sb.append("\n");
			e.printStackTrace();
		}
		try {
			dSocket = new DatagramSocket();
			sb.append("正在连接服务器...");
			sb.append("\n");
			
			// Checked after the socket exists, so the socket is closed before null is returned.
			if(serverAddress==null){
				dSocket.close();
				return null;
			}

			try {
				DatagramPacket dPacket = new DatagramPacket(msg.getBytes(),
						msg == null ? 0 : msg.getBytes().length, serverAddress, port);
				dSocket.send(dPacket);
				sb.append("消息发送成功!");
				sb.append("\n");
			} catch (IOException e) {
				e.printStackTrace();
				sb.append("消息发送失败.");
				sb.append("\n");
			}
			dSocket.close();
			MGplayer.MyPrintln(sb.toString());
			return sb.toString();
		} catch (SocketException e) {
			e.printStackTrace();
			sb.append("服务器连接失败.").append("\n");
			return null;
		}
	}
	
	/***
	 * 
	 * @param ip 服务器ip地址
	 * @param port  目标端口
	 * @param msg  要发送的消息
	 * @return
	 */
	public String send(String ip, int port,String msg) {
		// Same flow as send(ip, port), but the msg parameter shadows the field, so the argument is
		// what gets sent.
		StringBuilder sb = new StringBuilder();
		if(null==ip){
			return null;
		}
		
		InetAddress serverAddress = null;
		try {
			serverAddress = InetAddress.getByName(ip);
			sb.append("UDP 已找到服务器，连接中...");
			sb.append("\n");
		} catch (UnknownHostException e) {
			sb.append("未找到服务器.");
			sb.append("\n");
			e.printStackTrace();
		}
		try {
			dSocket = new DatagramSocket();
			sb.append("正在连接服务器...");
			sb.append("\n");
			
			if(serverAddress==null){
				dSocket.close();
				return null;
			}

			try {
				DatagramPacket dPacket = new DatagramPacket(msg.getBytes(),
						msg == null ? 0 : msg.getBytes().length, serverAddress, port);
				dSocket.send(dPacket);
				sb.append("消息发送成功!");
				sb.append("\n");
			} catch (IOException e) {
				e.printStackTrace();
				sb.append("消息发送失败.");
				sb.append("\n");
			}
			dSocket.close();
			MGplayer.MyPrintln(sb.toString());
			return sb.toString();
		} catch (SocketException e) {
			e.printStackTrace();
			sb.append("服务器连接失败.").append("\n");
			return null;
		}
	}
}
