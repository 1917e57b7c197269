package com.fendevo.android.core.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Path into the content, as a push sends it: "menu/12/item/34/social/comments/5" gives the parts
 * menu 12, item 34 and social (part "comments/5": everything after "social" belongs to the social
 * page).
 */
public class Route implements Serializable {

    private static final long serialVersionUID = 3860017417620339176L;

    public static class Part implements Serializable {

        private static final long serialVersionUID = 5417730960219562731L;

        private final String type;

        private final Integer id;

        private final String part;

        Part(String type, Integer id, String part) {
            this.type = type;
            this.id = id;
            this.part = part;
        }

        public boolean isType(String type) {
            return TextUtils.equals(this.type, type);
        }

        /**
         * The text after the type: the id, or for "social" the rest of the route.
         */
        public String getPart() {
            return part;
        }

        @Override
        public String toString() {
            return TextUtils.isEmpty(part) ? type : type + "/" + part;
        }
    }

    private final List<Part> parts = new ArrayList<>();

    private Route() {}

    /**
     * Null for an empty route. A type without a numeric id after it gets a null id.
     */
    public static Route createRoute(String route) {
        if (TextUtils.isEmpty(route)) {
            return null;
        }
        List<String> tokens = new ArrayList<>();
        for (String token : route.split("/")) {
            if (!token.isEmpty()) {
                tokens.add(token);
            }
        }
        if (tokens.isEmpty()) {
            return null;
        }
        Route result = new Route();
        for (int i = 0; i < tokens.size(); i++) {
            String type = tokens.get(i);
            if ("social".equals(type)) {
                result.parts.add(new Part(type, null, TextUtils.join("/", tokens.subList(i + 1, tokens.size()))));
                break;
            }
            Integer id = null;
            if (i + 1 < tokens.size() && tokens.get(i + 1).matches("-?\\d{1,9}")) {
                id = Integer.valueOf(tokens.get(++i));
            }
            result.parts.add(new Part(type, id, id == null ? "" : id.toString()));
        }
        return result;
    }

    public static Route cast(Serializable serializable) {
        return serializable instanceof Route ? (Route) serializable : null;
    }

    public List<Part> getParts() {
        return parts;
    }

    /**
     * The part after the one with this type and id, or null.
     */
    public Part getNextPart(String type, Integer id) {
        for (int i = 0; i < parts.size() - 1; i++) {
            Part part = parts.get(i);
            if (part.isType(type) && part.id != null && part.id.equals(id)) {
                return parts.get(i + 1);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return TextUtils.join("/", parts);
    }
}
