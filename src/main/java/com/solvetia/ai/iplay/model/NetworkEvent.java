package com.solvetia.ai.iplay.model;

/**
 * Posted once each time the network comes back after a check found none.
 */
public class NetworkEvent {
}
