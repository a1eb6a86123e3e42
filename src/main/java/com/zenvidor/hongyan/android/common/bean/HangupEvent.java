package com.zenvidor.hongyan.android.common.bean;

/**
 * Posted when the user hangs up an incoming call.
 */
public class HangupEvent {
}
