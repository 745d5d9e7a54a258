package com.stfalcon.cookorama.entities.Retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A list answer: "collection" holds the items as an object keyed by id. The server sends an array
 * instead at times (for example [] when there is nothing), so both forms are read.
 */
public class Collection<T> {

    @SerializedName("collection")
    @JsonAdapter(ObjectOrArrayFactory.class)
    private Map<String, T> collection;

    /**
     * Never null; the items keep the order of the answer.
     */
    public Map<String, T> getCollection() {
        if (collection == null) {
            collection = new LinkedHashMap<>();
        }
        return collection;
    }

    /**
     * Reads the field's Map as usual, or an array as a map keyed by position ("0", "1", ...).
     */
    public static class ObjectOrArrayFactory implements TypeAdapterFactory {

        @Override
        public <M> TypeAdapter<M> create(Gson gson, TypeToken<M> type) {
            final TypeAdapter<M> mapAdapter = gson.getAdapter(type);
            Type valueType = Object.class;
            if (type.getType() instanceof ParameterizedType) {
                Type[] arguments = ((ParameterizedType) type.getType()).getActualTypeArguments();
                valueType = arguments[arguments.length - 1];
            }
            final TypeAdapter<?> valueAdapter = gson.getAdapter(TypeToken.get(valueType));

            return new TypeAdapter<M>() {
                @Override
                public void write(JsonWriter out, M value) throws IOException {
                    mapAdapter.write(out, value);
                }

                @Override
                @SuppressWarnings("unchecked")
                public M read(JsonReader in) throws IOException {
                    if (in.peek() != JsonToken.BEGIN_ARRAY) {
                        return mapAdapter.read(in);
                    }
                    Map<String, Object> map = new LinkedHashMap<>();
                    in.beginArray();
                    while (in.hasNext()) {
                        map.put(String.valueOf(map.size()), valueAdapter.read(in));
                    }
                    in.endArray();
                    return (M) map;
                }
            };
        }
    }
}
