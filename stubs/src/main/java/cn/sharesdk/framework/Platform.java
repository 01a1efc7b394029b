package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework; a social sharing and sign-in service, not
 * served by any registry). No platform client exists on this machine and nothing leaves it: share()
 * reports back through the listener with the outcome set by setShareOutcome (a test's own call);
 * unset, the share fails with an error, as it would with no client to share through. authorize()
 * signs in this machine's one platform user ("local" on each platform) with a new token and reports
 * it through the listener and getDb().
 */
public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;
    public static final int OUTCOME_COMPLETE = 0;
    public static final int OUTCOME_ERROR = 1;
    public static final int OUTCOME_CANCEL = 2;

    private static int shareOutcome = OUTCOME_ERROR;
    private final String name;
    private PlatformActionListener listener;
    private final PlatformDb db = new PlatformDb();

    Platform(String name) {
        this.name = name;
    }

    /** Stand-in only: the outcome that the following shares report. */
    public static void setShareOutcome(int outcome) {
        shareOutcome = outcome;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void authorize() {
        db.userId = "local";
        db.token = java.util.UUID.randomUUID().toString();
        if (listener != null) {
            listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<>());
        }
    }

    public void share(ShareParams params) {
        if (listener == null) {
            return;
        }
        if (shareOutcome == OUTCOME_COMPLETE) {
            HashMap<String, Object> res = new HashMap<>();
            res.put("url", params.url);
            listener.onComplete(this, ACTION_SHARE, res);
        } else if (shareOutcome == OUTCOME_CANCEL) {
            listener.onCancel(this, ACTION_SHARE);
        } else {
            listener.onError(this, ACTION_SHARE, new IllegalStateException("no " + name + " client on this machine"));
        }
    }

    public static class ShareParams {
        int shareType;
        String title, titleUrl, text, imageUrl, url, site, siteUrl;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }
    }
}
