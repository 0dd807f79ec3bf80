/*
 * Only static constants; the class holds no per-instance state.
 */
package com.cyvotra.gsound.entity;

/**
 * @Description 主音量静音状态， 1-mute，0-unmute
 */
public class MuteStatus {

    public static final int MUTE = 1;

    public static final int UN_MUTE = 0;
}
