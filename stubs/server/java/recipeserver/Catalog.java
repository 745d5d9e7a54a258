/*
 * Part of the plain stand-in for the app's recipe server (see RecipeServer), written from the app's
 * calls: the seed's categories and recipes, and the JSON that DataParser reads for them, in one
 * language ("en", "ru" or "uk") at a time.
 */
package recipeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

final class Catalog {
    private final String base;
    private final JsonObject goods;
    private final JsonObject units;
    private final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> recipes = new LinkedHashMap<>();
    /** Recipe id -> "yyyy-MM-dd HH:mm:ss", computed from "days_ago" at start. */
    private final Map<Integer, String> dates = new HashMap<>();
    /** Recipe id -> position inside its category. */
    private final Map<Integer, Integer> order = new HashMap<>();

    Catalog(JsonObject seed, String base, long now) {
        this.base = base;
        goods = seed.getAsJsonObject("goods");
        units = seed.getAsJsonObject("units");
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            categories.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("recipes")) {
            recipes.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        Map<Integer, Integer> perBlog = new HashMap<>();
        for (Map.Entry<Integer, JsonObject> entry : recipes.entrySet()) {
            JsonObject r = entry.getValue();
            if (r.has("base")) {
                for (Map.Entry<String, JsonElement> field : recipes.get(r.get("base").getAsInt()).entrySet()) {
                    if (!r.has(field.getKey())) {
                        r.add(field.getKey(), field.getValue());
                    }
                }
            }
            dates.put(entry.getKey(), RecipeServer.date(now, r.get("days_ago").getAsInt()));
            int blog = r.get("blog").getAsInt();
            int position = perBlog.containsKey(blog) ? perBlog.get(blog) : 0;
            order.put(entry.getKey(), position);
            perBlog.put(blog, position + 1);
        }
    }

    String image(String name) {
        return base + "images/" + name;
    }

    boolean hasRecipe(int id) {
        return recipes.containsKey(id);
    }

    boolean hasCategory(int id) {
        return categories.containsKey(id);
    }

    /** The main-list answer: every category. */
    JsonObject blogs(String lang) {
        JsonArray collection = new JsonArray();
        for (JsonObject c : categories.values()) {
            collection.add(blog(c, lang));
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", categories.size());
        o.add("collection", collection);
        return o;
    }

    List<JsonObject> inBlog(int blogId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : recipes.values()) {
            if (r.get("blog").getAsInt() == blogId) {
                list.add(r);
            }
        }
        return list;
    }

    /** Recipes added on or after the day given as "yyyy-MM-dd", newest first. */
    List<JsonObject> since(String day) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : recipes.values()) {
            if (day == null || dateOf(r).substring(0, 10).compareTo(day) >= 0) {
                list.add(r);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return dateOf(b).compareTo(dateOf(a));
            }
        });
        return list;
    }

    /** Recipes whose title in lang contains the term, ignoring case. */
    List<JsonObject> search(String term, String lang) {
        List<JsonObject> list = new ArrayList<>();
        String needle = term.toLowerCase(Locale.ROOT);
        for (JsonObject r : recipes.values()) {
            if (!needle.isEmpty() && text(r, "title", lang).toLowerCase(Locale.ROOT).contains(needle)) {
                list.add(r);
            }
        }
        return list;
    }

    /** One page (counted from 1) of a recipe list, with the list's total under "count". */
    JsonObject page(List<JsonObject> list, int page, int perPage, String lang) {
        JsonArray collection = new JsonArray();
        long from = (long) (Math.max(page, 1) - 1) * perPage;
        for (long i = from; i < list.size() && i < from + perPage; i++) {
            JsonObject r = list.get((int) i);
            JsonObject item = new JsonObject();
            item.addProperty("topic_id", id(r));
            item.addProperty("topic_title", text(r, "title", lang));
            item.addProperty("topic_avatar", image(r.get("avatar").getAsString()));
            item.addProperty("sort_order", order.get(id(r)));
            collection.add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", list.size());
        o.add("collection", collection);
        return o;
    }

    /** The full recipe as the read call answers it, or null for an unknown id. */
    JsonObject recipe(int id, String lang) {
        JsonObject r = recipes.get(id);
        if (r == null) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("topic_id", id);
        o.addProperty("topic_title", text(r, "title", lang));
        o.addProperty("topic_date_add", dates.get(id));
        o.addProperty("way", text(r, "way", lang));
        o.addProperty("difficulty", text(r, "difficulty", lang));
        o.addProperty("topic_portion_count", r.get("portions").getAsInt());
        o.addProperty("speed", text(r, "speed", lang));
        o.addProperty("topic_avatar", image(r.get("avatar").getAsString()));
        // Image names inside the text become absolute URLs.
        o.addProperty("topic_text", text(r, "text", lang).replaceAll("src=\"(?!https?:)", Matcher.quoteReplacement("src=\"" + base)));
        o.addProperty("url", base + lang + "/recipe/" + id + "/");
        int blogId = r.get("blog").getAsInt();
        o.addProperty("blog_id", blogId);
        JsonArray blogs = new JsonArray();
        blogs.add(blog(categories.get(blogId), lang));
        o.add("blogs", blogs);
        JsonArray groups = new JsonArray();
        int groupNumber = 0;
        for (JsonElement g : r.getAsJsonArray("groups")) {
            // The parser keeps an ingredient only when its group_id equals its group's.
            int groupId = id * 10 + ++groupNumber;
            JsonObject group = new JsonObject();
            group.addProperty("group_id", groupId);
            group.addProperty("group_title", text(g.getAsJsonObject(), "title", lang));
            JsonArray items = new JsonArray();
            for (JsonElement i : g.getAsJsonObject().getAsJsonArray("items")) {
                JsonArray entry = i.getAsJsonArray();
                JsonObject item = new JsonObject();
                item.addProperty("group_id", groupId);
                item.addProperty("value", entry.get(1).getAsString());
                item.add("ingridient", l10n(goods.getAsJsonObject(entry.get(0).getAsString())));
                if (entry.size() > 2) {
                    item.add("dimension", l10n(units.getAsJsonObject(entry.get(2).getAsString())));
                }
                items.add(item);
            }
            group.add("ingridients", items);
            groups.add(group);
        }
        o.add("ingridient_groups", groups);
        JsonObject user = new JsonObject();
        user.addProperty("user_login", r.get("author").getAsString());
        o.add("user", user);
        return o;
    }

    private JsonObject blog(JsonObject c, String lang) {
        JsonObject o = new JsonObject();
        o.addProperty("blog_id", c.get("id").getAsInt());
        o.addProperty("blog_title", text(c, "title", lang));
        o.addProperty("blog_mobile_avatar", image(c.get("avatar").getAsString()));
        o.add("l10n", l10n(c.getAsJsonObject("title")).get("l10n"));
        return o;
    }

    /** {"en","ru","uk"} texts as {"l10n":{"english","russian","ukrainian"}}. */
    private static JsonObject l10n(JsonObject texts) {
        JsonObject names = new JsonObject();
        names.addProperty("english", texts.get("en").getAsString());
        names.addProperty("russian", texts.get("ru").getAsString());
        names.addProperty("ukrainian", texts.get("uk").getAsString());
        JsonObject o = new JsonObject();
        o.add("l10n", names);
        return o;
    }

    /** A field's text in lang; a list of blocks is joined with "<br/>". */
    private static String text(JsonObject o, String field, String lang) {
        JsonElement e = o.getAsJsonObject(field).get(lang);
        if (!e.isJsonArray()) {
            return e.getAsString();
        }
        StringBuilder sb = new StringBuilder();
        for (JsonElement block : e.getAsJsonArray()) {
            sb.append(sb.length() > 0 ? "<br/>" : "").append(block.getAsString());
        }
        return sb.toString();
    }

    private String dateOf(JsonObject r) {
        return dates.get(id(r));
    }

    private static int id(JsonObject r) {
        return r.get("id").getAsInt();
    }
}
