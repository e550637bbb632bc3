/*
 * Turns a JSON manifest file into a flat list of folder and file records for migration.
 * readManifest drives the path: parseItems decodes the stream with the manifest adapter, toItems
 * maps each item to one folder record or to an album and media pair, processAll renumbers the
 * albums within each location group, and renumberFolders renumbers the folder records. Renumbering
 * only rewrites each record's order value, starting at 1 and keeping the earlier relative order.
 * The list returned is the one built by toItems.
 */
package com.galtetor.app.migration.manifests.msgpack;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import unnamed.AlbumRecord;
import unnamed.AtomicFiles;
import unnamed.FieldRecord;
import unnamed.FolderRecord;
import unnamed.FolderType;
import unnamed.Logger2;
import unnamed.MediaRecord;
import unnamed.MimeTypes;
import unnamed.StorageManifest;
import unnamed.SyncableItem;
import unnamed.VerificationState;

public class ManifestConverter {

    /**
     * Links the album record made for a file with the media record attached to it; toItems adds
     * both, album first.
     */
    public static class ItemPair {

        public final AlbumRecord folder;
        public final MediaRecord file;

        public ItemPair(AlbumRecord folder, MediaRecord file) {
            this.folder = folder;
            this.file = file;
        }
    }

    public static FolderRecord toFolderItem(ManifestItem mf) {

        FolderRecord record = new FolderRecord();

        record.setId(mf.uuid);
        record.setSyncable(true);
        record.setName(mf.originalFileName);

        // Manifest times are divided by 1000, so 1_700_000 becomes 1_700, while the order below
        // keeps the undivided createdAt unless metadata gives one.
        long creation = mf.createdAt / 1_000;
        long modified = mf.lastModified / 1_000;

        record.setCreatedTime(creation);
        record.setModifiedTime(modified);

        record.setOrder(mf.createdAt);

        // metadata must be non-null here; a missing key just yields a null cover or password.
        record.setCover(mf.metadata.get("cover"));
        record.setPassword(mf.metadata.get("password"));

        String ssMode = mf.metadata.get("ss_mode");
        // Space saving is on unless the value is exactly "false", so a missing key also turns it
        // on.
        record.setSpaceSaveContents(!"false".equals(ssMode));

        String order = mf.metadata.get("order");
        if (order != null) {
            // A non-numeric value makes Long.valueOf throw NumberFormatException, which is not
            // caught here.
            record.setOrder(Long.valueOf(order));
        }

        // A type found from the uuid wins; "special_type" is consulted only when that lookup gives
        // null, and with neither the type stays null.
        FolderType st = FolderType.fromId(mf.uuid);
        if (st == null) {
            String customType = mf.metadata.get("special_type");
            st = customType != null ? FolderType.fromKey(customType) : null;
        }
        record.setSpecialType(st);

        return record;
    }

    public static ItemPair toFilePair(ManifestItem mf) {
        AlbumRecord fir = new AlbumRecord();
        fir.refresh();

        MediaRecord mir = new MediaRecord();
        mir.refresh();

        // Only items allowed to sync with nothing pending become syncable; an item marked UPLOAD
        // is written with syncing off on both records.
        boolean shouldSync = mf.canSync && mf.toDoStatus == ManifestItem.ToDoStatus.NOTHING;

        fir.setSyncable(shouldSync);
        mir.setSyncable(shouldSync);

        long creation = mf.createdAt / 1_000;
        long modified = mf.lastModified / 1_000;

        fir.setCreatedTime(creation);
        fir.setId(mf.uuid);
        fir.setName(mf.originalFileName);
        fir.setCreatedTime(creation);
        fir.setModifiedTime(modified);
        fir.setOrder(mf.createdAt);
        // location must be non-null, or toString throws.
        fir.setLocation(mf.location.toString());

        mir.setHash(mf.fileHash);
        mir.setCreatedTime(creation);
        mir.setModifiedTime(modified);

        String size = mf.metadata.get("size");
        String exif = mf.metadata.get("exif-orient");

        if (size != null) {
            mir.setSize(Long.valueOf(size));
        }

        if (exif != null) {
            mir.setExifOrientation(Integer.valueOf(exif));
        }

        mir.setVerificationState(VerificationState.NOT_VERIFIED);

        // Pixel size is unknown at this point and is marked with -1.
        mir.setWidthInPixels(-1);
        mir.setHeightInPixels(-1);
        mir.setBackgroundColor(null);
        mir.setMimetype(MimeTypes.getMimeType(mf.originalFileName));
        // The media record is attached to the album as well as returned in the pair.
        fir.addBlobRecord(mir);

        return new ItemPair(fir, mir);
    }

    public static List<FieldRecord> toItems(Iterable<ManifestItem> source) {
        List<FieldRecord> target = new ArrayList<>();
        for (ManifestItem mf : source) {
            // Items queued for deletion produce no record at all.
            if (mf.toDoStatus == ManifestItem.ToDoStatus.DELETE) {
                continue;
            }

            // Anything not FOLDER, including a null type, is treated as a file and adds two
            // records.
            if (mf.type == ManifestItem.ItemType.FOLDER) {
                target.add(toFolderItem(mf));
            } else {
                ItemPair pair = toFilePair(mf);
                target.add(pair.folder);
                target.add(pair.file);
            }
        }
        return target;
    }

    @Nullable
    public static List<FieldRecord> readManifest(File manifest) {
        // A null result from the read is logged and passed on as null, so callers must check for
        // it.
        Collection<ManifestItem> items = AtomicFiles.readWithRetry(manifest, ManifestConverter::parseItems);
        if (items == null) {
            Logger2.INSTANCE.d("Could not read old manifest.");
            return null;
        }

        return renumberFolders(processAll(toItems(items)));
    }

    public static Collection<ManifestItem> parseItems(InputStream oldManifest) {
        // A fresh Gson per call registers the Manifest adapter factory; ManifestItem fields still
        // go through Gson's reflective mapping.
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .registerTypeAdapterFactory(new JsonManifestTypeAdapter.Factory())
                .create();

        // Decodes with the platform default charset and returns the values of the manifest's items
        // collection.
        return gson.fromJson(new InputStreamReader(oldManifest), Manifest.class).items.values();
    }

    public static List<FieldRecord> processAll(List<FieldRecord> items) {
        Observable<FieldRecord> records = Observable.fromIterable(items);
        // groupFilesByLocation yields a map from location to its album records; blockingForEach
        // waits until every group is renumbered, so the orders are final when items is returned.
        StorageManifest.groupFilesByLocation(records)
                       .toObservable()
                       .flatMapIterable((Map<String, List<AlbumRecord>> filesByLocation) -> filesByLocation.values())
                       .blockingForEach((List<AlbumRecord> files) -> renumberFiles(files));

        return items;
    }

    public static List<FieldRecord> renumberFolders(List<FieldRecord> items) {
        // toList collects the folders into a new list, so sorting it leaves items in its original
        // sequence and only the order values change.
        renumber(Observable.fromIterable(items)
                           .ofType(FolderRecord.class)
                           .toList()
                           .blockingGet());

        return items;
    }

    public static void renumberFiles(List<AlbumRecord> fileItems) {
        renumber(fileItems);
    }

    public static void renumber(List<? extends SyncableItem> list) {
        // Sorts ascending by current order; Collections.sort is stable, so equal orders keep their
        // list positions.
        Collections.sort(list, (first, second) -> Long.valueOf(first.getOrder()).compareTo(second.getOrder()));

        // Orders 1700, 50 and 900 are sorted to 50, 900, 1700 and then set to 1, 2 and 3; an empty
        // list is left as is.
        int order = 1;
        for (SyncableItem item : list) {
            item.setOrder(order++);
        }
    }
}
