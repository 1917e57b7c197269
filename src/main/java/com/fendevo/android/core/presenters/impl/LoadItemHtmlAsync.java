/*
 * Builds a standalone HTML page for an item off the main thread and hands back a file URI for it.
 * In the background it reads two asset files and takes the item's content as the body. It rewrites
 * inline attachment image tags to point at local files wrapped in links, and builds a list of
 * attachments that are not available offline. It then fills the template with String.format and
 * writes the result to a fixed file in the cache directory. onPostExecute reports either that
 * file's URI or the stored exception to the listener, unless the task was cancelled.
 */
package com.fendevo.android.core.presenters.impl;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.IOUtils;
import com.welvodex.android.cdac.utils.StringUtils;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.app.attachment.AttachmentController;
import com.fendevo.android.core.model.Attachment;
import com.fendevo.android.core.model.Item;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoadItemHtmlAsync extends AsyncTask<Void, Void, String> {
    public static final String TAG = "LoadItemHtmlAsync";

    /**
     * Matches an img tag whose src is "/attachment/" followed by a 32-character alphanumeric hash;
     * group 1 is the tag up to src=, group 2 is the hash, and group 3 is the rest of the tag after
     * the closing quote.
     */
    private static final String REGEX_INLINE_ATTACHMENT = "(<img.+?src=)\"/attachment/([a-zA-Z0-9]{32}).*?\"(.*?/?>)";
    private static final Pattern sInlinePattern = Pattern.compile(REGEX_INLINE_ATTACHMENT);
    private Item mItem;
    private Context mContext;
    private OnLoadItemHtmlAsyncComplete mListener;
    /**
     * Set only when writing the page fails; onPostExecute uses it to choose between failure and
     * success.
     */
    private IncrowdException mException;

    public LoadItemHtmlAsync(Context context, Item item, OnLoadItemHtmlAsyncComplete listener) {
        super();
        mContext = context;
        mItem = item;
        mListener = listener;
    }

    public Context getContext() {
        return mContext;
    }

    public Item getItem() {
        return mItem;
    }

    public OnLoadItemHtmlAsyncComplete getListener() {
        return mListener;
    }

    @Override
    protected String doInBackground(Void... params) {
        String itemFormatTemplate = loadAsset("item_detail_format.html");
        String styleSheet = loadAsset("messageStyle.html");
        String bodyHtml = loadHtmlBody(getItem());
        // Inline images are rewritten before the body goes into the template.
        bodyHtml = replaceInlineImages(bodyHtml);

        String attachments = loadExternAttachments();
        // The template receives the style sheet, the body and the attachment list, in that order.
        String output = String.format(itemFormatTemplate, styleSheet, bodyHtml, attachments);
        FileWriter writer = null;
        try {
            // Every run writes the same cache file name, so a new run replaces the previous page.
            File outFile = new File(getContext().getCacheDir(), "singleMessage.html");
            writer = new FileWriter(outFile);
            writer.write(output);
            return Uri.fromFile(outFile).toString();
        } catch (Exception ex) {
            DLog.e(TAG, getClass().getSimpleName() + ".doInBackground() Writing single item HTML failed", ex);
            // On failure the method returns null, and the exception is kept for onPostExecute.
            mException = new IncrowdException(31, ex);
        } finally {
            IOUtils.closeSilently(writer);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String urlPath) {
        // A cancelled task reports nothing to the listener.
        if (!isCancelled()) {
            if (mException != null) {
                getListener().onLoadFailed(mException);
            } else {
                getListener().onLoadComplete(urlPath);
            }
        }
    }

    protected String loadAsset(String assetPath) {
        InputStream inputStream = null;
        String htmlString = null;
        try {
            inputStream = getContext().getAssets().open(assetPath);
            htmlString = StringUtils.stringFromInputStream(inputStream);
        } catch (IOException e) {
            DLog.e(TAG, getClass().getSimpleName() + ".loadHtml()", e);
        } finally {
            IOUtils.closeSilently(inputStream);
        }
        return htmlString;
    }

    protected String loadHtmlBody(Item item) {

        return item.getContent();
    }

    protected String replaceInlineImages(String bodyHTML) {
        Matcher matcher = sInlinePattern.matcher(bodyHTML);
        Map<String, String> replacementMap = new HashMap<String, String>();
        AttachmentController attachmentController = AttachmentController.getInstance();
        // Each found tag is keyed by its full text, and a hash with no matching attachment leaves
        // its tag unchanged.
        while (matcher.find()) {
            String hash = matcher.group(2);
            for (Attachment attachment : getItem().getAttachments()) {
                if (TextUtils.equals(hash, attachment.getHash())) {
                    File attachmentFile = attachmentController.get(attachment);
                    // The img is wrapped in a link to the attachment's URI, and its src is pointed
                    // at the local file from AttachmentController; groups 1 and 3 keep the
                    // original tag text around the new quoted src.
                    String replacement = String.format("<a href=\"%s\">%s\"%s\"%s</a>", htmlEncode(attachment.getUri()), matcher.group(1), htmlEncode(Uri.fromFile(attachmentFile).toString()), matcher.group(3));
                    replacementMap.put(matcher.group(0), replacement);
                    break;
                }
            }

        }
        // Replacements are applied after matching ends, so the matcher never scans a changing
        // string; String.replace replaces every copy, so identical tags are handled together.
        for (Map.Entry<String, String> entry : replacementMap.entrySet()) {
            bodyHTML = bodyHTML.replace(entry.getKey(), entry.getValue());
        }
        return bodyHTML;
    }

    protected String loadExternAttachments() {
        List<Attachment> attachmentList = getItem().getAttachments();
        DLog.d(TAG, getClass().getSimpleName() + ".htmlContentString() attachments:" + attachmentList);
        // Sorts the returned list in place by file name, so the attachment list appears in that
        // order.
        Collections.sort(attachmentList, Attachment.FILENAME_COMPARATOR);
        //find first extern attachment
        boolean first = true;
        StringBuilder attachmentStringBuilder = new StringBuilder();
        for (Attachment attachment : attachmentList) {
            if (!attachment.isOfflineAvailable()) {
                // The list header is written just before the first attachment that is not offline;
                // with none, the result is an empty string.
                if (first) {
                    attachmentStringBuilder.append("<hr> <ul class='attachments'>");
                    first = false;
                }
                attachmentStringBuilder.append(String.format("<li class=\"attachment %s\" ><a href=\"%s\" token=\"%s\">%s</a></li>", htmlEncode(attachment.getMimeTypeValue()), htmlEncode(attachment.getUri()), "token", htmlEncode(attachment.getFilename())));
            }
        }
        // A non-empty builder means the list was opened, so it is closed here.
        if (attachmentStringBuilder.length() >= 1) {
            attachmentStringBuilder.append("</ul>");
        }
        return attachmentStringBuilder.toString();
    }

    private static String htmlEncode(Object value) {
        // String.valueOf turns null into the text "null" before escaping, so a missing value
        // appears as that word.
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Receives the task result; exactly one method is called for each run that finishes without
     * being cancelled.
     */
    public interface OnLoadItemHtmlAsyncComplete {
        void onLoadComplete(String url);

        void onLoadFailed(IncrowdException error);

    }
}
