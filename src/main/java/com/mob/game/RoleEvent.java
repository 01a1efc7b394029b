package com.mob.game;

/**
 * A role event (AnalySDK.roleCreate, roleLogin, roleUpdate).
 */
public class RoleEvent extends BaseEventGame {
}
