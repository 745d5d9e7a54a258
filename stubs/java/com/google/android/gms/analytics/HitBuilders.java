// A plain stand-in for the Play services analytics HitBuilders (not served here), written from the
// app's calls: EventBuilder with setCategory/setAction/setLabel/setValue(long)/build(), and
// AppViewBuilder().build(). A hit is a map of plain keys: "type" ("event" or "screenview"), and for
// an event "category", "action", "label" and "value" when set.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static final String KEY_TYPE = "type";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_ACTION = "action";
    public static final String KEY_LABEL = "label";
    public static final String KEY_VALUE = "value";

    public static final String TYPE_EVENT = "event";
    public static final String TYPE_SCREEN_VIEW = "screenview";

    public static class EventBuilder {

        private final Map<String, String> params = new HashMap<String, String>();

        public EventBuilder() {
            params.put(KEY_TYPE, TYPE_EVENT);
        }

        public EventBuilder setCategory(String category) {
            params.put(KEY_CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put(KEY_ACTION, action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put(KEY_LABEL, label);
            return this;
        }

        public EventBuilder setValue(long value) {
            params.put(KEY_VALUE, Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    public static class AppViewBuilder {

        public Map<String, String> build() {
            Map<String, String> params = new HashMap<String, String>();
            params.put(KEY_TYPE, TYPE_SCREEN_VIEW);
            return params;
        }
    }
}
