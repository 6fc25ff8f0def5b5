/* Stand-in for the ForceTV engine's local command port on 127.0.0.1:9906 (the native forcetv service):
   GET /cmd.xml?cmd=switch_chan|stop_all_chan|query_chan_info|query_chan_data_info answered in XML,
   and GET /<channelid> serving a tiny playlist for a switched channel. Started by StandInServers. */
package com.iplay.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

class ForceTvEngine {
    /** channel id -> switched (true) or stopped (false); ids never switched are unknown. */
    private static final Map<String, Boolean> channels = new ConcurrentHashMap<>();
    private static final Random random = new Random();

    static void start() {
        HttpServer server = StandInServers.bind("127.0.0.1", 9906);
        if (server != null) {
            server.createContext("/", ForceTvEngine::handle);
            server.start();
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.equals("/cmd.xml")) {
            // A switched channel gets a playlist that names no segments, so a player reading it
            // gets no media, whereas the real engine streams the channel.
            if (Boolean.TRUE.equals(channels.get(path.substring(1))))
                StandInServers.send(ex, 200, "application/vnd.apple.mpegurl", StandInServers.playlist());
            else
                StandInServers.send(ex, 404, "text/plain", "channel not switched");
            return;
        }
        Map<String, String> q = StandInServers.query(ex);
        String id = q.getOrDefault("id", "");
        Boolean on = channels.get(id);
        String xml;
        switch (q.getOrDefault("cmd", "")) {
            case "switch_chan":
                channels.put(id, true);
                xml = "<result>ok</result>";
                break;
            case "stop_all_chan":
                channels.replaceAll((k, v) -> false);
                xml = "<result>ok</result>";
                break;
            case "query_chan_info":
                xml = on == null ? "" : "<channel><id>" + id + "</id><download_flowkbps>"
                        + (on ? 1200 + 8 * random.nextInt(100) : 0) + "</download_flowkbps></channel>";
                break;
            case "query_chan_data_info":
                xml = "<status>" + (on == null ? "none" : on ? "playing" : "stopped") + "</status><type>live</type>"
                        + "<chan_info>" + (on == null ? "" : id) + "</chan_info>";
                break;
            default:
                xml = "<result>unknown command</result>";
        }
        StandInServers.send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><forcetv>" + xml + "</forcetv>");
    }
}
