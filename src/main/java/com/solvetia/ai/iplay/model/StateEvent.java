package com.solvetia.ai.iplay.model;

/**
 * Screen state event; BaseActivity subscribes to it.
 */
public class StateEvent {
}
