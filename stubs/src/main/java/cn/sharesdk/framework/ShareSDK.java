package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK; a social sharing service, not served by any
 * registry). Hands out one Platform per name; nothing leaves the machine.
 */
public class ShareSDK {
    private static final java.util.Map<String, Platform> platforms = new java.util.HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
