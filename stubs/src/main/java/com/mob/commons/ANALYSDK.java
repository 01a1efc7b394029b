package com.mob.commons;

/**
 * Stand-in for MobCommons' ANALYSDK product descriptor (not served by any registry): the analytics
 * SDK's token for DeviceAuthorizer.authorize.
 */
public class ANALYSDK {
}
