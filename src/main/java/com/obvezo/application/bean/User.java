/*
 * Read-only user record whose one derived value, isVip, combines the vip flag with the expiry
 * time.
 */
package com.obvezo.application.bean;

import java.io.Serializable;

/** A signed-in user as the backend sends it (kept in Preferences as "user"). */
public class User implements Serializable {
    private long id;
    private String nickname;
    private String avatar;
    private int vip;
    private int vipLevel;
    private long vipExpireTime;

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getVip() {
        return vip;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    /** Expiry in ms; 0 or less means a lifetime membership. */
    public long getVipExpireTime() {
        return vipExpireTime;
    }

    /** A membership that was opened and has not expired. */
    public boolean isVip() {
        // Checked against the device clock on each call. vip 1 with expiry 0 gives true, vip 1
        // with an expiry already past gives false, and vip 0 gives false whatever the expiry.
        return vip != 0 && (vipExpireTime <= 0 || vipExpireTime > System.currentTimeMillis());
    }
}
