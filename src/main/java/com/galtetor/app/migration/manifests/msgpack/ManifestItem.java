package com.galtetor.app.migration.manifests.msgpack;

import java.util.Map;
import java.util.UUID;

import unnamed.nx2;

/**
 * One entry in the manifest. ManifestConverter turns a folder into one record and a file into two.
 */
public class ManifestItem {

    @nx2("uuid")
    public String uuid;

    /**
     * ManifestConverter divides these two times by 1,000 for record times, so 1_500 becomes 1. It
     * also uses the raw createdAt as the initial sort order.
     */
    @nx2("created_at")
    public long createdAt;

    @nx2("location")
    public UUID location;

    @nx2("original_file_name")
    public String originalFileName;

    @nx2("file_hash")
    public String fileHash;

    @nx2("last_modified")
    public long lastModified;

    @nx2("can_sync")
    public boolean canSync;

    /**
     * The converter calls get on this map without a null check, so it must be present.
     */
    @nx2("metadata")
    public Map<String, String> metadata;

    /**
     * DELETE items are dropped. Only NOTHING keeps a file syncable.
     */
    @nx2("to_do")
    public ToDoStatus toDoStatus;

    /**
     * Any value other than FOLDER, including null, is converted as a file.
     */
    @nx2("type")
    public ItemType type;

    @Override
    public String toString() {
        return "<ManifestItem " +
                " strUuid='" + uuid + '\'' +
                ", creationTime=" + createdAt +
                ", location=" + location +
                ", originalFileName='" + originalFileName + '\'' +
                ", fileHash='" + fileHash + '\'' +
                ", lastModified=" + lastModified +
                ", canSync=" + canSync +
                ", metadata=" + metadata +
                ", toDoStatus=" + toDoStatus +
                ", type=" + type +
                '>';
    }

    public enum ToDoStatus {
        NOTHING,
        UPLOAD,
        DELETE
    }

    public enum ItemType {
        FILE,
        FOLDER
    }
}
