package com.welvodex.incrowd.android.framework.imageloader;

import java.util.Locale;

public class IncrowdScheme {
    public static IncrowdScheme THUMBNAIL = new IncrowdScheme("thumbnail");
    public static IncrowdScheme ATTACHMENT = new IncrowdScheme("attachment");
    public static IncrowdScheme MENU_GRAPHIC = new IncrowdScheme("menu_graphic");
    public static IncrowdScheme WHITELABEL_FILE = new IncrowdScheme("whitelabel_file");

    private String scheme;
    private String uriPrefix;

    public IncrowdScheme(String scheme) {
        this.scheme = scheme;
        this.uriPrefix = scheme + "://";
    }

    public boolean belongsTo(String uri) {
        return uri.toLowerCase(Locale.US).startsWith(uriPrefix);
    }

    public String wrap(String path, Object... args) {
        String uri = uriPrefix + path;
        if (args != null && args.length > 0) {
            uri = String.format(uri, args);
        }
        return uri;
    }

    public String crop(String uri) {
        // Callers check belongsTo first, because a URI in another scheme throws here.
        if (!belongsTo(uri)) {
            throw new IllegalArgumentException(String.format("URI [%1$s] doesn't have expected scheme [%2$s]", uri, scheme));
        }
        return uri.substring(uriPrefix.length());
    }
}
