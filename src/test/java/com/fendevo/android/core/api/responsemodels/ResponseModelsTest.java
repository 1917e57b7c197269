package com.fendevo.android.core.api.responsemodels;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvodex.incrowd.android.framework.utils.JsonParseUtils;
import com.fendevo.android.core.model.Attachment;
import com.fendevo.android.core.model.Contact;
import com.fendevo.android.core.model.Event;
import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.MediaAttachment;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.MenuGraphic;
import com.fendevo.android.core.model.Message;
import com.fendevo.android.core.model.Route;
import com.fendevo.android.core.model.SearchResult;
import com.fendevo.android.core.model.UserApi;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Each response kind the jobs read, parsed by the shared mapper and applied to its model as the
 * processors do.
 */
public class ResponseModelsTest {

    /**
     * Two different hashes, so each assertion shows which source a uri or lookup result came from.
     */
    private static final String H1 = "0123456789abcdef0123456789abcdef";
    private static final String H2 = "fedcba9876543210fedcba9876543210";

    /**
     * Every single quote becomes a double quote, so test JSON cannot hold an apostrophe inside a
     * value.
     */
    private <T> T parse(String json, Class<T> type) throws Exception {
        ObjectMapper mapper = JsonParseUtils.getSharedObjectMapper();
        return mapper.readValue(json.replace('\'', '"'), type);
    }

    @Test
    public void menusFillMenuAndGraphics() throws Exception {
        // The first menu carries an extra unknown key, which the mapper must accept; the second
        // has no graphics field at all.
        MenuApiResponses.MenusGetResponse response = parse("{'menus':[{'id':4,'type':'message','layout':'list','title':'News',"
                + "'nuke':true,'unknown':1,'graphics':{'thumbnail':{'hash':'" + H1 + "','mimeType':'image/png','filename':'n.png'}}},"
                + "{'id':5,'type':'link'}]}", MenuApiResponses.MenusGetResponse.class);
        MenuApiResponses.MenuJson json = response.menus.get(0);
        Menu menu = new Menu();
        json.updateModel(menu);
        assertEquals("News", menu.getDisplayTitle());
        assertTrue(menu.shouldNukeMenu());
        // A missing graphics field leaves an empty map rather than null.
        assertTrue(response.menus.get(1).graphics.isEmpty());

        FilesJson.MenuGraphicJson graphicJson = json.graphics.get("thumbnail");
        MenuGraphic graphic = new MenuGraphic();
        graphic.update(graphicJson.generateUri(3, 4), graphicJson.hash, graphicJson.mimeType, graphicJson.filename, 4, "thumbnail");
        assertEquals("menu_graphic://whitelabel/3/menu/4/graphic/" + H1 + "/binary", graphic.getUri());
        MenuGraphic other = new MenuGraphic();
        other.update("menu_graphic://x", H2, null, null, 5, "thumbnail");
        // Both entries have the thumbnail type; the lookup must return graphic, the second entry,
        // not other.
        menu.setGraphics(Arrays.asList(other, graphic));
        assertSame(graphic, menu.getGraphic("thumbnail"));

        // After the lazy copy date is reset the menu asks for an update; once a new date is set it
        // no longer does.
        menu.resetLazyCopyDate();
        assertTrue(menu.shouldUpdateMenu());
        menu.newLazyCopyDate();
        assertFalse(menu.shouldUpdateMenu());
    }

    @Test
    public void itemsFillMessagesEventsAttachmentsAndFlags() throws Exception {
        // One message with an offset publish date, a thumbnail given only by hash, flags and one
        // attachment, plus a paging flag.
        MessageApiResponses.MessagesGetResponse messages = parse("{'items':[{'id':34,'menuId':4,'title':'Hello','content':'<p>Hi</p>',"
                + "'publishDate':'2024-05-01T10:00:00.000+00:00','push':true,'categories':[3,7],'thumbnail':{'hash':'" + H1 + "'},"
                + "'flags':{'opened':true,'read':false},'attachments':[{'hash':'" + H2 + "','mimeType':'image/png','filename':'b.png','offlineAvailable':true}]}],"
                + "'moreAvailable':true}", MessageApiResponses.MessagesGetResponse.class);
        assertTrue(messages.moreAvailable);
        // getIds gathers the item ids into a set, here just 34.
        assertEquals(new HashSet<>(Collections.singletonList(34)), ItemApiResponses.ItemJson.getIds(messages.items));
        Message message = new Message();
        messages.items.get(0).updateModel(message);
        assertEquals("thumbnail://" + H1, message.getThumbnailHash());
        assertEquals(Arrays.asList(3, 7), message.getCategories());
        // The millisecond value is the publishDate read with its +00:00 offset applied.
        assertEquals(new Date(1714557600000L), message.getPublishDate());
        assertTrue(message.wasPush());
        // A fresh Message reports an empty category list, not null.
        assertTrue(new Message().getCategories().isEmpty());
        Message copy = new Message();
        messages.items.get(0).updateModel(copy);
        // Two messages filled from the same JSON are equal and hash alike, so the set keeps one.
        assertEquals(1, new HashSet<>(Arrays.asList(message, copy)).size());
        assertTrue(message.getFlagOpened());
        assertFalse(message.getFlagMarkedAsRead());
        assertFalse(message.isFeedbackReadEnabled());

        Attachment attachment = new Attachment();
        messages.items.get(0).attachments.get(0).updateModel(attachment, message.getObjectId());
        assertEquals("attachment://" + H2, attachment.getUri());
        assertEquals(Integer.valueOf(34), attachment.getItemId());
        assertTrue(attachment.isOfflineAvailable());
        Attachment same = new Attachment();
        messages.items.get(0).attachments.get(0).updateModel(same, message.getObjectId());
        assertEquals(1, new HashSet<>(Arrays.asList(attachment, same)).size());

        // An event date with a Z suffix parses the same way; with no thumbnail in the JSON the
        // hash stays null.
        EventApiResponses.EventGetResponse eventResponse = parse("{'item':{'id':8,'menuId':2,'title':'Fair','date':'2024-06-01T18:00:00Z'}}",
                EventApiResponses.EventGetResponse.class);
        Event event = new Event();
        eventResponse.item.updateModel(event);
        assertEquals(new Date(1717264800000L), event.getDate());
        assertNull(event.getThumbnailHash());

        // Flag updates arrive keyed by item_id; applying them turns the read flag on.
        ItemApiResponses.ItemFlagsResponse flags = parse("{'flags':[{'item_id':34,'flags':{'opened':true,'read':true,'modified':'2024-05-02T08:00:00Z'}}]}",
                ItemApiResponses.ItemFlagsResponse.class);
        flags.flags.get(0).flags.updateModel(message);
        assertTrue(message.getFlagMarkedAsRead());
    }

    @Test
    public void linksAndExtrasFillTheirModels() throws Exception {
        // The target string extern_confirm maps to the EXTERN_CONFIRM enum value.
        LinkApiResponses.LinksGetResponse links = parse("{'links':[{'id':5,'menuId':2,'title':'Site','url':'https://example.org',"
                + "'isResolvable':true,'target':'extern_confirm'}]}", LinkApiResponses.LinksGetResponse.class);
        Link link = new Link();
        links.links.get(0).updateModel(link);
        assertEquals(Link.LinkTarget.EXTERN_CONFIRM, link.getTarget());
        assertTrue(link.getIsResolvable());

        // Contact extras are readable both by a dotted path such as extras.name and by a bare key,
        // and the number 3 comes back as the string "3".
        ContactApiResponses.ContactsGetResponse contacts = parse("{'extras':[{'id':9,'menuId':4,'extras':{'name':'Ann Lee','floor':3}},"
                + "{'id':10,'menuId':4,'deletedDate':'2024-05-02T08:00:00Z'}]}", ContactApiResponses.ContactsGetResponse.class);
        Contact contact = new Contact();
        contacts.extras.get(0).updateModel(contact);
        assertEquals("Ann Lee", contact.valueForKey("extras.name"));
        assertEquals("3", contact.valueForKey("floor"));
        // Applying a second JSON with only floor replaces that value, so floor reads "4".
        parse("{'id':9,'menuId':4,'extras':{'floor':4}}", ContactApiResponses.ContactJson.class).updateModel(contact);
        assertEquals("4", contact.valueForKey("floor"));
        // deletedDate stays null when absent and is set when the JSON gives one.
        assertNull(contacts.extras.get(0).getDeletedDate());
        assertTrue(contacts.extras.get(1).getDeletedDate() != null);

        assertEquals(1, parse("{'definitions':[{'id':1}]}", LocationApiResponses.LocationDefinitionsGetResponse.class).definitions.size());
    }

    @Test
    public void mediaStreamFillsItemsAttachmentsAndLikes() throws Exception {
        // The item's author has user id 7, and updateModel is also given the current user's id.
        MediaStreamResponses.MediaItemsGetResponse items = parse("{'items':[{'id':12,'menuId':6,'createdDate':'2024-05-01T10:00:00Z',"
                + "'message':'Hi','likeCount':1,'didLike':true,'userId':7,'userName':'ann','userAlias':'',"
                + "'attachments':[{'hash':'" + H1 + "','mimeType':'image/jpeg','filename':'p.jpg'}]}]}", MediaStreamResponses.MediaItemsGetResponse.class);
        MediaStreamResponses.MediaItemJson json = items.items.get(0);
        MediaItem item = new MediaItem();
        // Ids 7 and 7 match, so the item counts as the current user's; the empty alias makes
        // getAliasOrUsername fall back to the user name.
        json.updateModel(item, 7);
        assertTrue(item.isFromCurrentUser());
        assertEquals("ann", item.getAliasOrUsername());
        // With 8 as current user the same item is no longer the current user's.
        json.updateModel(item, 8);
        assertFalse(item.isFromCurrentUser());

        MediaAttachment attachment = new MediaAttachment();
        json.getAttachments().get(0).updateModel(json, attachment);
        assertEquals("attachment://" + H1, attachment.getLinkUri());
        assertEquals(Integer.valueOf(12), attachment.getItemId());

        MediaStreamResponses.LikesResponse likes = parse("{'likes':[{'itemId':12,'didLike':false,'likeCount':0}]}", MediaStreamResponses.LikesResponse.class);
        // Server like state overrides the local one, so didLike becomes false.
        item.syncLikes(likes.likes.get(0).getDidLike(), likes.likes.get(0).getLikeCount());
        assertFalse(item.getDidLike());
        MediaItem unknown = new MediaItem();
        // A new item with no like data toggles to liked with a count of 1.
        unknown.toggleLikeLocally();
        assertTrue(unknown.getDidLike());
        assertEquals(Integer.valueOf(1), unknown.getLikeCount());
        assertEquals("Ann", parse("{'likers':[{'alias':'Ann','username':'ann'}]}", MediaStreamResponses.LikersResponse.class).likers.get(0).getAlias());
    }

    @Test
    public void sessionUserSearchAndStatusParse() throws Exception {
        SessionResponses.SessionPostResponse session = parse("{'session':{'sessionToken':'a1b2','userId':7,'whitelabelId':3,'valid':true}}",
                SessionResponses.SessionPostResponse.class);
        assertTrue(session.session.isValid());

        UserResponses.UserGetResponse user = parse("{'user':{'id':7,'username':'ann','alias':'Ann','profilePicture':{'hash':'" + H1 + "'}}}",
                UserResponses.UserGetResponse.class);
        UserApi userApi = new UserApi();
        user.user.updateModel(userApi);
        assertEquals("thumbnail://" + H1, userApi.getProfilePictureHash());
        userApi.updateProfilePicture(parse("{'thumbnail':{'hash':'" + H2 + "'}}", UserResponses.ThumbnailResponse.class).thumbnail.generateUri());
        assertEquals("thumbnail://" + H2, userApi.getProfilePictureHash());

        // Search results carry type, ids and flags directly, with paging info beside them.
        SearchResponses.SearchGetResponse search = parse("{'results':[{'isa':'calendar','objectId':8,'menuId':2,'title':'Fair','flagMarkedAsRead':true}],"
                + "'pagingInfo':{'page':2,'moreAvailable':true}}", SearchResponses.SearchGetResponse.class);
        SearchResult result = search.results.get(0);
        assertTrue(result.getFlagMarkedAsRead());
        // A subtitle missing from the JSON stays null.
        assertNull(result.getSubtitle());
        assertEquals(2, search.pagingInfo.page);
        assertTrue(search.pagingInfo.moreAvailable);

        assertEquals("Maintenance", parse("{'statusMessage':{'title':'Maintenance','message':'Tonight'}}",
                StatusMessageApiResponses.StatusMessageGetResponse.class).statusMessage.getTitle());
        // A body without statusMessage leaves the field null rather than failing.
        assertNull(parse("{}", StatusMessageApiResponses.StatusMessageGetResponse.class).statusMessage);
    }

    @Test
    public void routeParsesPushPaths() {
        // The path splits into 3 parts keyed by menu, item and social. Asking for the part after
        // item 34 gives the social part, whose text is the remainder comments/5. Asking after menu
        // 12 gives "34", a non-matching id gives null, and an empty path gives no route.
        Route route = Route.createRoute("menu/12/item/34/social/comments/5");
        assertEquals(3, route.getParts().size());
        Route.Part next = route.getNextPart("item", 34);
        assertTrue(next.isType("social"));
        assertEquals("comments/5", next.getPart());
        assertEquals("34", route.getNextPart("menu", 12).getPart());
        assertNull(route.getNextPart("item", 35));
        assertNull(Route.createRoute(""));
    }
}
