// Stand-in for the TVBus engine's listener interface; each result is a JSON string.
package com.tvbus.engine;

public interface TVListener {
    void onInited(String result);

    void onPrepared(String result);

    void onStart(String result);

    void onInfo(String result);

    void onStop(String result);

    void onQuit(String result);
}
