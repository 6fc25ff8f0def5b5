package ev.player.model;

/**
 * One TV bus core callback: event is the callback name ("onInited", "onPrepared", "onStart",
 * "onInfo", "onStop", "onQuit") and result its JSON text.
 */
public class TVBusEvent {
    public String event;
    public String result;

    public TVBusEvent(String event, String result) {
        this.event = event;
        this.result = result;
    }
}
