package com.solvetia.ai.iplay.model;

/**
 * Posted just before the process ends; every open screen finishes on it.
 */
public class FinishEvent {
}
