package com.drarilin.android;

import com.solvetia.ai.iplay.model.ForceTVChannelInfo;

import java.io.InputStreamReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Fetches and reads the XML answers of the ForceTV command endpoint on 127.0.0.1. A failed request
 * or an unreadable answer counts as no answer.
 */
public class ForceTVxmlParser {

	private String status = "";
	private String type = "";
	private String chanInfo = "";

	/**
	 * query_chan_info: the channel element with its download_flowkbps, or null when there is none.
	 */
	public ForceTVChannelInfo decodeGetChannelInfo(String url) {
		Element root = load(url);
		if (root == null || root.getElementsByTagName("channel").getLength() == 0) {
			return null;
		}
		ForceTVChannelInfo info = new ForceTVChannelInfo();
		info.setDownload_flowkbps(text(root, "download_flowkbps"));
		return info;
	}

	/**
	 * query_chan_data_info: keeps status, type and chan_info for the getters ("" when missing).
	 */
	public void decodeGetChanDataInfo(String url) {
		Element root = load(url);
		status = text(root, "status");
		type = text(root, "type");
		chanInfo = text(root, "chan_info");
	}

	public String getStatus() {
		return status;
	}

	public String get_type() {
		return type;
	}

	public String GetChanInfo() {
		return chanInfo;
	}

	private Element load(String url) {
		try {
			InputSource is = new InputSource(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String text(Element root, String tag) {
		if (root == null) {
			return "";
		}
		NodeList nodes = root.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}
}
