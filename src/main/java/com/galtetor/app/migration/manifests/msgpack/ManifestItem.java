/*
 * Holds one manifest entry as Gson maps it from JSON, each field bound to the snake_case key in
 * its annotation. ManifestConverter turns it into records: type picks a folder or a file, to_do
 * decides whether it is dropped or synced, and both times are divided by 1000 on the way.
 */
package com.galtetor.app.migration.manifests.msgpack;

import java.util.Map;
import java.util.UUID;

import com.google.gson.annotations.SerializedName;

public class ManifestItem {

    @SerializedName("uuid")
    public String uuid;

    @SerializedName("created_at")
    public long createdAt;

    @SerializedName("location")
    public UUID location;

    @SerializedName("original_file_name")
    public String originalFileName;

    @SerializedName("file_hash")
    public String fileHash;

    @SerializedName("last_modified")
    public long lastModified;

    @SerializedName("can_sync")
    public boolean canSync;

    @SerializedName("metadata")
    public Map<String, String> metadata;

    @SerializedName("to_do")
    public ToDoStatus toDoStatus;

    @SerializedName("type")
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

    /**
     * DELETE items are skipped by the converter, and only NOTHING lets an item be syncable.
     */
    public enum ToDoStatus {
        NOTHING,
        UPLOAD,
        DELETE
    }

    /**
     * Only FOLDER yields a folder record; any other value gives a file.
     */
    public enum ItemType {
        FILE,
        FOLDER
    }
}
