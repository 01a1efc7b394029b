package com.mob.game;

/**
 * An account event (AnalySDK.userRegist, userLogin, userUpdate).
 */
public class GameUserEvent extends BaseEventGame {
}
