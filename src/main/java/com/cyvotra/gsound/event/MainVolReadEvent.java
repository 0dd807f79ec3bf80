package com.cyvotra.gsound.event;

public class MainVolReadEvent extends BaseEvent {

}
