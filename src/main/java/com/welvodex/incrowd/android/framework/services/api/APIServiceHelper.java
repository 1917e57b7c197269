/*
 * Turns each API request of the app into a job intent and runs that job on the APIService. Each
 * public request method builds an Intent of extras. start then adds the job's callback action,
 * draws a start id and constructs the job through a constructor reference. createResultIntent and
 * createErrorIntent build an answer that carries the callback action and every extra of the
 * request, and isOk reads the outcome back on the receiving side. The menu and item helpers supply
 * the menu type, menu id and item id extras that most of the jobs share.
 */
package com.welvodex.incrowd.android.framework.services.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fendevo.android.core.api.ApiJobResult;
import com.fendevo.android.core.api.AttachmentDownloadJob;
import com.fendevo.android.core.api.DownloadFileJob;
import com.fendevo.android.core.api.ExtrasDefinitionsGetJob;
import com.fendevo.android.core.api.ExtrasGetJob;
import com.fendevo.android.core.api.ItemFlagsGetJob;
import com.fendevo.android.core.api.ItemGetJob;
import com.fendevo.android.core.api.ItemOpenedPostJob;
import com.fendevo.android.core.api.ItemSocialCountGetJob;
import com.fendevo.android.core.api.ItemsGetJob;
import com.fendevo.android.core.api.JsonApiJob2;
import com.fendevo.android.core.api.LinkGetJob;
import com.fendevo.android.core.api.LinkResolveUrlJob;
import com.fendevo.android.core.api.LinksGetJob;
import com.fendevo.android.core.api.MarkAllAsReadPostJob;
import com.fendevo.android.core.api.MediaItemDeleteJob;
import com.fendevo.android.core.api.MediaItemLikeJob;
import com.fendevo.android.core.api.MediaItemLikersGetJob;
import com.fendevo.android.core.api.MediaItemPostJob;
import com.fendevo.android.core.api.MediaStreamFilteredGetJob;
import com.fendevo.android.core.api.MediaStreamGetJob;
import com.fendevo.android.core.api.MediaStreamLikesGetJob;
import com.fendevo.android.core.api.MenusGetJob;
import com.fendevo.android.core.api.NotificationSettingsPostJob;
import com.fendevo.android.core.api.SearchGetJob;
import com.fendevo.android.core.api.SessionDeleteJob;
import com.fendevo.android.core.api.SessionPostJob;
import com.fendevo.android.core.api.StatusMessageGetJob;
import com.fendevo.android.core.api.UserGetJob;
import com.fendevo.android.core.api.UserProfilePicturePostJob;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.model.Attachment;
import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.incrowd.android.framework.app.LibraryApp;

import java.io.File;
import java.util.ArrayList;

/**
 * Starts one API job per call on the APIService. Each job answers with a local broadcast on its
 * JOB_CALLBACK action.
 */
public class APIServiceHelper {
    /**
     * The key under which a request intent carries the action its answer will use.
     * createResultIntent makes that value the answer's action.
     */
    public static final String EXTRA_CALLBACK_ACTION = "incrowd.api.extra.CALLBACK_ACTION";
    public static final String EXTRA_RESULT = "incrowd.api.extra.RESULT";
    public static final String EXTRA_ERROR_CODE = "incrowd.intent.extra.ERROR_CODE";
    public static final String EXTRA_ERROR_MESSAGE = "incrowd.intent.extra.ERROR_MESSAGE";

    /**
     * Matches the constructor shape of the job classes, so a request method can pass a reference
     * such as SessionPostJob::new.
     */
    private interface JobFactory {
        ServiceJob create(APIService service, int startId, Intent jobIntent);
    }

    /**
     * Any context works here, because getInstance resolves it to the application's instance.
     */
    private static void start(Context context, String callbackAction, Intent jobIntent, JobFactory factory) {
        APIService service = APIService.getInstance(context);
        // The callback action is put on the intent before the job is constructed, so the job's
        // intent already carries it.
        jobIntent.putExtra(EXTRA_CALLBACK_ACTION, callbackAction);
        // A new start id is drawn for every job, so no two jobs started through one instance share
        // an id.
        service.startJob(factory.create(service, service.nextStartId(), jobIntent));
    }

    private static Intent menu(String menuType, int menuId) {
        // The menu type may be null, as the link and media stream requests pass it. In that case
        // the extra is stored with a null value.
        return new Intent().putExtra(JsonApiJob2.EXTRA_MENU_TYPE, menuType).putExtra(JsonApiJob2.EXTRA_MENU_ID, menuId);
    }

    private static Intent item(String menuType, int menuId, int itemId) {
        return menu(menuType, menuId).putExtra(JsonApiJob2.EXTRA_ITEM_ID, itemId);
    }

    /**
     * The answer's action is the request's callback action, and the answer keeps every request
     * extra, so a receiver can match it to its request. For example, a successful login answers on
     * SessionPostJob.JOB_CALLBACK with the user name and password extras plus EXTRA_RESULT set to
     * "Ok".
     */
    public static Intent createResultIntent(Intent jobIntent, ApiJobResult result) {
        Intent intent = new Intent(jobIntent.getStringExtra(EXTRA_CALLBACK_ACTION));
        intent.putExtras(jobIntent);
        intent.putExtra(EXTRA_RESULT, result.name());
        return intent;
    }

    public static Intent createErrorIntent(Intent jobIntent, IncrowdException exception) {
        // An error answer is an ordinary result answer marked Error, with the exception's code and
        // message added.
        return createResultIntent(jobIntent, ApiJobResult.Error)
                .putExtra(EXTRA_ERROR_CODE, exception.getCode())
                .putExtra(EXTRA_ERROR_MESSAGE, exception.getMessage());
    }

    public static boolean isOk(Intent result) {
        // The names are compared with Ok as the receiver, so a missing result extra reads as
        // false, as an Error answer does. The result intent itself must not be null.
        return ApiJobResult.Ok.name().equals(result.getStringExtra(EXTRA_RESULT));
    }

    public static void login(Context context, String userName, String password) {
        // The user name and password travel as string extras. Because createResultIntent copies
        // every extra, they also come back in the answer.
        start(context, SessionPostJob.JOB_CALLBACK, new Intent()
                .putExtra(SessionPostJob.EXTRA_USER_NAME, userName)
                .putExtra(SessionPostJob.EXTRA_PASSWORD, password), SessionPostJob::new);
    }

    public static void logout(Context context) {
        // Without a valid session the token extra is null, but the delete job is still started.
        final String token = LibraryApp.getCurrent().isCurrentSessionValid() ? LibraryApp.getCurrent().getCurrentSession().getSessionToken() : null;
        start(context, SessionDeleteJob.JOB_CALLBACK, new Intent().putExtra(SessionDeleteJob.EXTRA_SESSION_TOKEN, token), SessionDeleteJob::new);
    }

    public static void getMenus(Context context) {
        // This request has no extras of its own; the job gets only the callback action.
        start(context, MenusGetJob.JOB_CALLBACK, new Intent(), MenusGetJob::new);
    }

    /**
     * menuType is "message" or "event"; lastItemId -1 asks for the first page.
     */
    public static void getItems(Context context, String menuType, int menuId, int lastItemId) {
        start(context, ItemsGetJob.JOB_CALLBACK, menu(menuType, menuId).putExtra(ItemsGetJob.EXTRA_LAST_ITEM_ID, lastItemId), ItemsGetJob::new);
    }

    public static void getItem(Context context, String menuType, int menuId, int itemId) {
        start(context, ItemGetJob.JOB_CALLBACK, item(menuType, menuId, itemId), ItemGetJob::new);
    }

    public static void getItemFlags(Context context, String menuType, int menuId) {
        start(context, ItemFlagsGetJob.JOB_CALLBACK, menu(menuType, menuId), ItemFlagsGetJob::new);
    }

    public static void markItemAsOpened(Context context, String menuType, int menuId, int itemId) {
        start(context, ItemOpenedPostJob.JOB_CALLBACK, item(menuType, menuId, itemId), ItemOpenedPostJob::new);
    }

    public static void getItemSocialCount(Context context, String menuType, int menuId, int itemId) {
        start(context, ItemSocialCountGetJob.JOB_CALLBACK, item(menuType, menuId, itemId), ItemSocialCountGetJob::new);
    }

    public static void getLinks(Context context, int menuId) {
        // Link requests carry no menu type, so null is passed for it.
        start(context, LinksGetJob.JOB_CALLBACK, menu(null, menuId), LinksGetJob::new);
    }

    public static void getLink(Context context, int menuId, int linkId) {
        start(context, LinkGetJob.JOB_CALLBACK, item(null, menuId, linkId), LinkGetJob::new);
    }

    public static void resolveUrlLink(Context context, Integer menuId, Integer linkId) {
        // The Integer ids are unboxed to int when passed to item, so both must be non-null.
        start(context, LinkResolveUrlJob.JOB_CALLBACK, item(null, menuId, linkId), LinkResolveUrlJob::new);
    }

    /**
     * menuType is "contact" or "location".
     */
    public static void getExtras(Context context, String menuType, int menuId) {
        start(context, ExtrasGetJob.JOB_CALLBACK, menu(menuType, menuId), ExtrasGetJob::new);
    }

    public static void getExtrasDefinitions(Context context, String menuType) {
        // Definitions are requested by menu type alone, with no menu id.
        start(context, ExtrasDefinitionsGetJob.JOB_CALLBACK, new Intent().putExtra(JsonApiJob2.EXTRA_MENU_TYPE, menuType), ExtrasDefinitionsGetJob::new);
    }

    /**
     * afterId -1 asks for the newest page; otherwise the items older than afterId fill the gap
     * stored after that item.
     */
    public static void getMediaStream(Context context, int menuId, int afterId, int gapConsumerObjectId) {
        // Both ids are sent as given, and the gap id is sent even when afterId is -1.
        start(context, MediaStreamGetJob.JOB_CALLBACK, menu(null, menuId)
                .putExtra(MediaStreamGetJob.EXTRA_AFTER_ID, afterId)
                .putExtra(MediaStreamGetJob.EXTRA_GAP_CONSUMER_ID, gapConsumerObjectId), MediaStreamGetJob::new);
    }

    public static void getMediaStreamFiltered(Context context, int menuId, String hashtag) {
        start(context, MediaStreamFilteredGetJob.JOB_CALLBACK, menu(null, menuId).putExtra(MediaStreamFilteredGetJob.EXTRA_HASHTAG, hashtag), MediaStreamFilteredGetJob::new);
    }

    public static void postMediaItem(Context context, int menuId, String message, Uri picture) {
        // The Uri is stored as a Parcelable extra next to the message and the menu extras.
        start(context, MediaItemPostJob.JOB_CALLBACK, menu(null, menuId)
                .putExtra(MediaItemPostJob.EXTRA_MESSAGE, message)
                .putExtra(MediaItemPostJob.EXTRA_PICTURE, picture), MediaItemPostJob::new);
    }

    public static void likeMediaItem(Context context, int menuId, int itemId, boolean like) {
        // Liking and unliking go to the same job; only the boolean extra tells them apart.
        start(context, MediaItemLikeJob.JOB_CALLBACK, item(null, menuId, itemId).putExtra(MediaItemLikeJob.EXTRA_LIKE, like), MediaItemLikeJob::new);
    }

    public static void deleteMediaItem(Context context, int menuId, int itemId) {
        start(context, MediaItemDeleteJob.JOB_CALLBACK, item(null, menuId, itemId), MediaItemDeleteJob::new);
    }

    public static void getMediaItemLikers(Context context, int menuId, int itemId) {
        start(context, MediaItemLikersGetJob.JOB_CALLBACK, item(null, menuId, itemId), MediaItemLikersGetJob::new);
    }

    public static void syncMediaStreamLikes(Context context, int menuId) {
        start(context, MediaStreamLikesGetJob.JOB_CALLBACK, menu(null, menuId), MediaStreamLikesGetJob::new);
    }

    public static void getUserInfo(Context context) {
        start(context, UserGetJob.JOB_CALLBACK, new Intent(), UserGetJob::new);
    }

    public static void uploadProfilePicture(Context context, Uri picture) {
        start(context, UserProfilePicturePostJob.JOB_CALLBACK, new Intent().putExtra(UserProfilePicturePostJob.EXTRA_PICTURE, picture), UserProfilePicturePostJob::new);
    }

    public static void search(Context context, String query, boolean unread, int page, String models, ArrayList<Integer> menus) {
        // menus is stored as an Integer list extra, and models is passed through as a plain
        // string.
        start(context, SearchGetJob.JOB_CALLBACK, new Intent()
                .putExtra(SearchGetJob.EXTRA_QUERY, query)
                .putExtra(SearchGetJob.EXTRA_UNREAD_FLAG, unread)
                .putExtra(SearchGetJob.EXTRA_PAGE, page)
                .putExtra(SearchGetJob.EXTRA_MODELS, models)
                .putIntegerArrayListExtra(SearchGetJob.EXTRA_MENUS, menus), SearchGetJob::new);
    }

    public static void markAllAsRead(Context context) {
        start(context, MarkAllAsReadPostJob.JOB_CALLBACK, new Intent(), MarkAllAsReadPostJob::new);
    }

    public static void getStatusMessage(Context context) {
        start(context, StatusMessageGetJob.JOB_CALLBACK, new Intent(), StatusMessageGetJob::new);
    }

    public static void sendNotificationSettings(Context context) {
        start(context, NotificationSettingsPostJob.JOB_CALLBACK, new Intent(), NotificationSettingsPostJob::new);
    }

    public static void downloadAttachment(Context context, Attachment attachment) {
        // The attachment is stored directly as an extra, which putExtra accepts because the type
        // is Parcelable or Serializable.
        start(context, AttachmentDownloadJob.JOB_CALLBACK, new Intent().putExtra(AttachmentDownloadJob.EXTRA_ATTACHMENT, attachment), AttachmentDownloadJob::new);
    }

    public static void downloadFile(Context context, File target, String urlPath) {
        // Only the absolute path of the target travels, so target must not be null. A relative
        // file is resolved against the process's working directory.
        start(context, DownloadFileJob.JOB_CALLBACK, new Intent()
                .putExtra(DownloadFileJob.EXTRA_FILE, target.getAbsolutePath())
                .putExtra(DownloadFileJob.EXTRA_URL_PATH, urlPath), DownloadFileJob::new);
    }
}
