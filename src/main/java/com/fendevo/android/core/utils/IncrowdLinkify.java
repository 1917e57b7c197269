/*
 * Adds links to a TextView's text, then replaces every URLSpan with one whose click asks the
 * listener first. Standard links come from Linkify, and hashtags are matched with a word-character
 * pattern.
 */
package com.fendevo.android.core.utils;

import android.text.Spannable;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Linkify with hashtags: mask bits of Linkify.ALL as there, plus HASHTAGS for "#tag", linked as
 * "hashtag://tag". Every link click goes to the listener first; links it does not handle open as
 * usual.
 */
public final class IncrowdLinkify {

    /**
     * It lies outside the bits of Linkify.ALL, so it can share one mask with them; it is masked
     * off before the standard Linkify call.
     */
    public static final int HASHTAGS = 32;

    private static final Pattern HASHTAG_PATTERN = Pattern.compile("#(\\w+)");

    public interface OnClickListener {
        boolean onClick(String link);
    }

    private IncrowdLinkify() {
    }

    public static void linkify(TextView textView, int mask, final OnClickListener listener) {
        Linkify.addLinks(textView, mask & Linkify.ALL);
        if ((mask & HASHTAGS) != 0) {
            Linkify.addLinks(textView, HASHTAG_PATTERN, "hashtag://", null, new Linkify.TransformFilter() {
                @Override
                public String transformUrl(Matcher match, String url) {
                    return match.group(1);
                }
            });
        }

        // Only Spannable text can have its spans replaced; otherwise the links keep their default
        // click handling.
        if (textView.getText() instanceof Spannable) {
            Spannable text = (Spannable) textView.getText();
            for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                int flags = text.getSpanFlags(span);
                // Each span is removed and a subclass put back with the same range and flags, so
                // the link looks the same and only its click changes.
                text.removeSpan(span);
                text.setSpan(new URLSpan(span.getURL()) {
                    @Override
                    public void onClick(View widget) {
                        // A null listener or a false return lets URLSpan open the link as usual.
                        if (listener == null || !listener.onClick(getURL())) {
                            super.onClick(widget);
                        }
                    }
                }, start, end, flags);
            }
        }
    }
}
