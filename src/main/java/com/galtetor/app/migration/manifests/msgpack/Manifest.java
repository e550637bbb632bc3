package com.galtetor.app.migration.manifests.msgpack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A legacy JSON manifest: its id and its items, keyed by item uuid in the order they were read.
 */
public class Manifest {

    public final UUID uuid;

    public final Map<String, ManifestItem> items = new LinkedHashMap<>();

    public Manifest(UUID uuid, List<ManifestItem> items) {
        this.uuid = uuid;
        if (items != null) {
            for (ManifestItem item : items) {
                this.items.put(item.uuid, item);
            }
        }
    }
}
