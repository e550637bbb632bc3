/*
 * Reads and writes a Manifest as a JSON object holding a "manifest_id" string and an "items"
 * array, while each array element goes through the enclosing Gson instance. The nested Factory
 * hands this adapter to Gson for Manifest and its subclasses, and passes on that same Gson, so
 * items reuse whatever adapters it has.
 */
package com.galtetor.app.migration.manifests.msgpack;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;


public class JsonManifestTypeAdapter extends TypeAdapter<Manifest> {

    /**
     * Used for each ManifestItem; since ManifestItem is not a Manifest, the factory declines it
     * and Gson falls back to its other adapters.
     */
    public final Gson gson;

    public JsonManifestTypeAdapter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Manifest read(JsonReader reader) throws IOException {
        reader.beginObject();

        UUID uuid = null;
        List<ManifestItem> items = null;
        // Keys may come in any order; a missing key leaves its value null, so a manifest without
        // "items" is built with a null list.
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("manifest_id".equals(name)) {
                uuid = UUID.fromString(reader.nextString());
            } else if ("items".equals(name)) {
                items = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    items.add(gson.fromJson(reader, ManifestItem.class));
                }
                reader.endArray();
            } else {
                // Any key other than the two above aborts the whole parse instead of being
                // skipped.
                throw new JsonParseException("Invalid name: " + name);
            }
        }

        reader.endObject();
        return new Manifest(uuid, items);
    }

    @Override
    public void write(JsonWriter writer, Manifest manifest) throws IOException {
        writer.beginObject();

        writer.name("manifest_id").value(manifest.uuid.toString());

        writer.name("items");
        writer.beginArray();
        // Items are written in the iteration order of the manifest's items collection.
        for (ManifestItem item: manifest.items.values()) {
            gson.toJson(item, ManifestItem.class, writer);
        }
        writer.endArray();

        writer.endObject();
    }

    public static class Factory implements TypeAdapterFactory {

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            if (Manifest.class.isAssignableFrom(typeToken.getRawType())) {
                //noinspection unchecked
                return (TypeAdapter<T>) new JsonManifestTypeAdapter(gson);
            }

            // Returning null lets Gson try its other factories for every non-Manifest type.
            return null;
        }
    }
}
