package com.cyvotra.gsound.event;

/**
 * Declares no parameter keys or getters; only its type distinguishes it.
 */
public class EqualizerUpdateEvent extends BaseEvent {

}
