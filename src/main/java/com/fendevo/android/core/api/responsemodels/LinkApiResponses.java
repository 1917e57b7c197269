/*
 * Response models for links: a list of links, a single link, and the resolved URL of a link.
 * LinkJson copies its fields into a Link model.
 */
package com.fendevo.android.core.api.responsemodels;

import com.fendevo.android.core.model.Link;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LinkApiResponses {

    public static class LinkJson {
        public Integer id;
        public Date createdDate;
        public Date modifiedDate;
        public Integer menuId;
        public String title;
        public String url;
        /**
         * Being a public field, it binds to the JSON key "isResolvable" exactly as written, not
         * through a getter name.
         */
        public boolean isResolvable;
        public String target;

        /**
         * Takes exactly List<LinkJson>, unlike the wildcard lists of the other getIds. Duplicates
         * collapse into one id, and an empty list gives an empty set.
         */
        public static Set<Integer> getIds(List<LinkJson> links) {
            Set<Integer> ids = new HashSet<>();
            for (LinkJson link : links) {
                ids.add(link.id);
            }
            return ids;
        }

        public void updateModel(Link link) {
            link.updateLink(id, modifiedDate, createdDate, menuId, title, url, isResolvable, target);
        }
    }

    public static class LinksGetResponse {
        public List<LinkJson> links = new ArrayList<>();
    }

    public static class LinkGetResponse {
        public LinkJson link;
    }

    public static class LinkResolveResponse {
        public String url;
    }
}
