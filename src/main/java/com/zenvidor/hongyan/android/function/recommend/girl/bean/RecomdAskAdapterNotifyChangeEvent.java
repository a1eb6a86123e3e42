package com.zenvidor.hongyan.android.function.recommend.girl.bean;

/**
 * Posted when the recommendation list has to show its girls again.
 */
public class RecomdAskAdapterNotifyChangeEvent {
}
