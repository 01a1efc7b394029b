package com.mob.game;

/**
 * A payment event (AnalySDK.trackPayEvent).
 */
public class PayEvent extends BaseEventGame {
}
