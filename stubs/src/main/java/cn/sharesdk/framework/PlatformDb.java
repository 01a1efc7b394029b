package cn.sharesdk.framework;

/** Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework; not served): the signed-in platform user. */
public class PlatformDb {
    String token;
    String userId;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
