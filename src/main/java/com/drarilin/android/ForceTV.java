package com.drarilin.android;

import android.text.TextUtils;
import android.util.Log;

import com.solvetia.ai.iplay.model.ForceTVChannelInfo;
import com.solvetia.ai.iplay.util.Logger;
import com.solvetia.ai.iplay.util.MACUtils;
import com.blankj.utilcode.util.PhoneUtils;

import ev.player.util.MD5Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.InputSource;

public class ForceTV {

	public native int start(int port, int bufMax);

	public native int stop();

	public native int startWithLog(int port, int bufMax, byte[] path);

	/**
	 * Used by every command URL built at runtime and by the native start call, though findTCP
	 * always searches for the hex form of 9906.
	 */
	public static int port = 9906;
	public final String XML_FORCETV_CHAN_DATA_INFO = "http://127.0.0.1:9906/cmd.xml?cmd=query_chan_data_info&id=";

	Logger logger = Logger.getInstance();
	static {
		if (!PhoneUtils.isPhone()) {
			System.loadLibrary("forcetv");
		} 
	}

	private ForceTVxmlParser xmlParser;

	private boolean p2pIsStart = false;
	private String path = "";
	/**
	 * One byte longer than path, so after the copy in initForceClient the last byte stays zero and
	 * ends the bytes handed to native code.
	 */
	private byte[] pathbyte = new byte[path.length() + 1];

	public ForceTV() {
		xmlParser = new ForceTVxmlParser();
	}

	private boolean findTCP() {
		boolean found = false;

		try {
			File fd = new File("/proc/net/tcp");
			FileInputStream fileReader = new FileInputStream(fd);
			InputStreamReader inputReader = new InputStreamReader(fileReader,
					"UTF-8");
			BufferedReader buReader = new BufferedReader(inputReader);
			String line = "";
			String[] arrayLine = null;
			// The loop ends only after readLine returns null: isEmpty treats null as empty, so the
			// continue jumps back to this condition, which then fails.
			while (line != null) {
				line = buReader.readLine();
				if (TextUtils.isEmpty(line)) {
					continue;
				}
				arrayLine = line.split(" ");
				// 0x26B2 is 9906; the text is matched anywhere in the line, so either address
				// column can match.
				if (arrayLine != null
						&& line.contains(":26B2")) { // 端口为9906
					if (line.length() > 81) {
						// Characters 75 to 80 are read with spaces removed; the length check keeps
						// the end index in range, and any value other than "0" counts as found.
						String firewall_mark = line.substring(75, 81).replace(
								" ", "");
						if (!firewall_mark.equals("0")) {
							found = true;
							break;
						}
					}
				}
			}
			buReader.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return found;
	}

	public void initForceClient() {
		boolean useTCP = findTCP();
		System.arraycopy(path.getBytes(), 0, pathbyte, 0, path.length());
		// A socket already on the port means the service is taken to be running, so it is not
		// started a second time.
		if (!useTCP) {

			logger.i("ppshell is close -- ");

			// The buffer is 20 × 1024 × 1024 = 20,971,520 bytes; the return code is only logged.
			int ret = startWithLog(port, 20 * 1024 * 1024, pathbyte);
			Log.d("jni", String.valueOf(ret));
			/* 开启ForceTV后台服务 */
		} else {
			logger.i("ppshell is open -- ");
		}
	}

	/**
	 * 切换到指定频道并返回本地播放地址
	 * 
	 * @param server
	 * @param channelid
	 * @return
	 */
	public String getPlayUrl(String server, String channelid) {
		// A blank or whitespace-only id returns an empty string without sending any command.
		if (TextUtils.isEmpty(channelid.trim())) {
			return "";
		}

		/* 停止其它所有频道 */
		stopAllChannels();

		// The key field is MD5Util.getStringMD5_32 of getMac(), while the mac field carries
		// getMac2().
		String url = "http://127.0.0.1:" + port + "/cmd.xml?cmd="
				+ "switch_chan" + "&id=" + channelid + "&server=" + server
				+ "&userid=" + "$user=" + "$mac=" + MACUtils.getMac2() + "$key="
				+ MD5Util.getStringMD5_32(MACUtils.getMac());
		switchChannel(url);
		url = "http://127.0.0.1:" + port + "/" + channelid;
		return url;

	}

	public static void stopAllChannels() {
		try {
			URL url = new URL("http://127.0.0.1:" + port
					+ "/cmd.xml?cmd=stop_all_chan");
			// Opening the stream sends the GET that carries the command; the reply body is never
			// read and the reader is closed at once. Failures are only printed.
			InputSource is = new InputSource(new InputStreamReader(
					url.openStream(), "UTF-8"));
			is.getByteStream();
			is.getCharacterStream().close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends any full command URL in the same way as stopAllChannels, ignoring the reply.
	 */
	public void switchChannel(String url) {
		try {
			URL urlString = new URL(url);
			InputSource is = new InputSource(new InputStreamReader(urlString
					.openStream(), "UTF-8"));
			is.getByteStream();
			is.getCharacterStream().close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void getChannelDataInfoListener(String id) {
		// The parser does the fetch and decode; its getters then hold this id's reply, which is
		// only logged.
		xmlParser.decodeGetChanDataInfo("http://127.0.0.1:" + port
				+ "/cmd.xml?cmd=query_chan_data_info&id=" + id);
		Log.i("ForceTV", "ID = " + id + " , Status = " + xmlParser.getStatus()
				+ " , VOD = " + xmlParser.get_type() + " , chanID ="
				+ xmlParser.GetChanInfo());
	}

	public ForceTVChannelInfo getChannelInfoListener(String id) {
		return xmlParser.decodeGetChannelInfo("http://127.0.0.1:" + port
				+ "/cmd.xml?cmd=query_chan_info&id=" + id);
	}

}
