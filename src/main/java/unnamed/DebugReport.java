/*
 * Builds plain-text diagnostic reports. buildReport blocks on several Rx queries over a
 * MediaManifest and a SpaceSaver, tallies album and missing-file counts into a Stats object and,
 * when ManifestId.contains rejects the manifest id, also lists sharing users and record ids.
 * dumpUserSettings prints two preference stores while hiding the values of keys from
 * getSensitiveKeys. dumpDirectory, appendDirectory, appendFileTree and appendIndent render a
 * directory tree with ASCII connectors and file sizes.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.annotation.WorkerThread;

import com.galtetor.app.App;
import com.galtetor.core.utilities.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DebugReport {
    /**
     * Every query here ends in blockingGet or blockingFirst, so calling this on the main thread
     * would stall it.
     */
    @WorkerThread
    public static String buildReport(MediaManifest manifest, SpaceSaver spaceSaver) {
        // Counters live in a Stats object rather than in locals because the subscribe lambda below
        // updates them, and Java lambdas may only capture effectively final variables.
        final Stats stats = new Stats();
        final Map<String, String> missingFilesToIdMap = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        // Sibling directories of the app root whose names contain "galtetor" are searched later
        // for unsynced blobs that have no original.
        File[] files = App.getRootDir().getParentFile().listFiles();
        final ArrayList<File> keepsafes = new ArrayList<>();
        // Matching is by substring, so any sibling directory whose name merely contains "galtetor"
        // qualifies.
        for (File file : files) {
            if(file.isDirectory() && file.getName().contains("galtetor")) {
                keepsafes.add(file);
            }
        }
        List<Album> albums = Album.loadAlbums(manifest);
        for(Album album : albums) {
            // totalSize sums each album's total count and totalDuration its image count; these are
            // printed as "Files" and "Videos". Trash albums add their total count again to
            // trashSize.
            stats.totalSize += album.getTotalCount();
            stats.totalDuration += album.getImageCount();
            if(album.getBuiltInType() == FolderType.TRASH) {
                stats.trashSize += album.getTotalCount();
            }
        }
        stats.albumCount = albums.size();
        stats.uploadedCount = manifest.countUploaded().blockingGet();
        stats.savedSpace = spaceSaver.countSavedMediaItems(manifest).blockingGet();
        // A record's first blob counts as missing when its original is not ready and the space
        // saver has not reclaimed it. Remote blobs count as awaiting download; local ones are
        // searched for on disk.
        manifest.getRecordsObservable()
                .ofType(AlbumRecord.class)
                .map(AlbumRecord::getFirstBlobInfo)
                .filter(blobInfo -> !blobInfo.isReady(FileKind.ORIGINAL))
                .filter(blobInfo -> !spaceSaver.isSpaceSavedAsync(blobInfo).blockingGet())
                .subscribe(blobInfo -> {
                    stats.missingCount++;
                    if(blobInfo.isRemote()) {
                        stats.missingDownloadCount++;
                    } else {
                        for(File galtetor : keepsafes) {
                            String hash = blobInfo.getHash();
                            // Blobs sit under a two-character shard of their hash, e.g. hash
                            // "3fa9c1" maps to "3f/3fa9c1" in each candidate directory. A hash
                            // shorter than two characters makes substring throw.
                            File file = new File(galtetor, hash.substring(0, 2) + "/" + hash);
                            if(file.exists()) {
                                // Keys take the form "hash | id". The break stops at the first
                                // directory that holds the file, so each blob maps to one path.
                                missingFilesToIdMap.put(hash + " | " + blobInfo.getId(), file.getAbsolutePath());
                                break;
                            }
                        }
                    }
                });
        builder.append("Files: ").append(stats.totalSize).append("\n");
        builder.append("Videos: ").append(stats.totalDuration).append("\n");
        builder.append("Albums: ").append(stats.albumCount).append("\n");
        builder.append("In trash: ").append(stats.trashSize).append("\n");
        builder.append("Uploaded: ").append(stats.uploadedCount).append("\n");
        builder.append("Space saved: ").append(stats.savedSpace).append("\n");
        builder.append("Missing: ").append(stats.missingCount).append("\n");
        builder.append("Missing to download: ").append(stats.missingDownloadCount).append("\n");

        // Sharing users, every record id and the first MediaEvent are added only when
        // ManifestId.contains rejects this manifest's id.
        if(!ManifestId.contains(manifest.getManifestId())) {
            List<String> users = manifest.getRecordsObservable()
                    .ofType(SharedVaultUser.class)
                    .map(sharedVaultUser -> String.format("(%s activeState=%s)", sharedVaultUser.getId(), sharedVaultUser.getActiveState()))
                    .toList().blockingGet();
            builder.append("Sharing users: ").append(users).append("\n");

            List<String> ids = manifest.getRecordsObservable()
                    .map(FieldRecord::getId)
                    .toList()
                    .blockingGet();
            builder.append("Record ids: ").append(ids).append("\n");
            MediaEvent sharingNameRecord = manifest.getRecordsObservable()
                    .ofType(MediaEvent.class)
                    .take(1L)
                    .blockingFirst(null);
            builder.append("Sharing vault name record: ").append(sharingNameRecord).append("\n");
        }

        // The missing-file section appears only if at least one local blob was found in a sibling
        // directory.
        if(missingFilesToIdMap.keySet().size() > 0) {
            builder.append("\nMissing file map\n");
            builder.append("-----------------\n");
            for(Map.Entry<String, String> entry : missingFilesToIdMap.entrySet()) {
                builder.append(entry.getKey()).append(" -> ").append(entry.getValue()).append("\n");
            }
        }
        return builder.toString();
    }

    /**
     * Default preferences leave out sensitive keys entirely. The account store prints sensitive
     * keys with only a note on whether the value is set, null or empty, and skips keys starting
     * with "critter".
     */
    public static String dumpUserSettings() {
        StringBuilder builder = new StringBuilder();
        Map<String, ?> settings = PreferenceManager.getDefaultSharedPreferences(App.instance).getAll();
        builder.append("\nUser settings\n");
        builder.append("-------------------\n");

        ArrayList<String> sensitiveKeys = getSensitiveKeys();

        if (settings == null) {
            builder.append("User settings do not exist\n");
        } else {
            for (Map.Entry<String, ?> entry : settings.entrySet()) {
                // Entries with a null key or value are skipped, as is any sensitive key.
                if (entry.getKey() != null && entry.getValue() != null && !sensitiveKeys.contains(entry.getKey())) {
                    builder.append(entry.getKey()).append(" = ").append(entry.getValue().toString()).append("\n");
                }
            }
        }

        Map<String, ?> accountPreferences = App.instance.getSharedPreferences("com.kii.safe.accounts", Context.MODE_PRIVATE).getAll();
        builder.append("\n\nAccount preferences\n");
        builder.append("-------------------\n");
        if (accountPreferences == null) {
            builder.append("Account preferences do not exist\n");
        } else {
            for (Map.Entry<String, ?> entry : accountPreferences.entrySet()) {
                if (entry.getKey().startsWith("critter")) {
                    continue;
                }
                if (sensitiveKeys.contains(entry.getKey())) {
                    builder.append(entry.getKey()).append(" = ");
                    if (entry.getValue() != null && entry.getValue().toString().length() > 0) {
                        builder.append("set to a non-null, length > 0 value\n");
                    } else if (entry.getValue() == null) {
                        builder.append("null\n");
                    } else {
                        builder.append("0 length value\n");
                    }
                } else {
                    builder.append(entry.getKey()).append(" = ").append(entry.getValue().toString()).append("\n");
                }
            }
        }
        return builder.toString();
    }

    /**
     * Builds a new list on each call: five fixed key names plus whatever PasswordStore.getKeys
     * returns.
     */
    public static ArrayList<String> getSensitiveKeys() {
        ArrayList<String> sensitiveKeys = new ArrayList<>();
        sensitiveKeys.add("auth-token");
        sensitiveKeys.add("private-key");
        sensitiveKeys.add("public-key");
        sensitiveKeys.add("privte-key");
        sensitiveKeys.add("account-public-key");
        Collections.addAll(sensitiveKeys, PasswordStore.getKeys());
        return sensitiveKeys;
    }

    public static String dumpDirectory(File dir, int maxDepth, FileFilter filter) {
        StringBuilder builder = new StringBuilder();
        appendDirectory(builder, dir, maxDepth, filter);
        return builder.toString();
    }

    /**
     * Writes the root name with a trailing slash, then its children one level (four columns) in.
     */
    public static void appendDirectory(StringBuilder builder, File dir, int maxDepth,
            FileFilter filter) {
        builder.append(dir.getName()).append("/\n");
        appendFileTree(builder, dir, 0, maxDepth, filter);
    }

    /**
     * maxDepth is how many levels below the direct children are descended: 0 lists only direct
     * children, 1 adds their children, and so on. Directories get a "/" suffix and files a
     * formatted size, in listFiles order.
     */
    public static void appendFileTree(StringBuilder builder, File file, int indent, int maxDepth,
            FileFilter filter) {
        if(file.isDirectory()) {
            for(File kid : file.listFiles(filter)) {
                int childIndent = indent + 4;
                appendIndent(builder, childIndent);
                builder.append(kid.getName());
                if(kid.isDirectory()) {
                    builder.append("/").append("\n");
                    if(maxDepth > 0) {
                        appendFileTree(builder, kid, childIndent, maxDepth - 1, filter);
                    }
                } else {
                    builder.append(" - File Size: ").append(FileUtils.formatSize(kid.length())).append("\n");
                }
            }
        }
    }

    /**
     * Draws the connector for one line: "|" at each four-column stop, an apostrophe at the start
     * of the last stop and dashes after it. Indent 8 gives "|   '---" and indent 4 gives "'---".
     */
    public static void appendIndent(StringBuilder builder, int indent) {
        for(int i=0; i<indent; i++) {
            if(i == indent - 4) {
                builder.append("'");
            } else if(i % 4 == 0) {
                builder.append("|");
            } else if(i > indent - 4){
                builder.append("-");
            } else {
                builder.append(" ");
            }
        }
    }

    /**
     * Mutable counters filled in by buildReport and read back when the report text is built.
     */
    public static class Stats {
        public int albumCount = 0;
        public int totalSize = 0;
        public int totalDuration = 0;
        public int uploadedCount = 0;
        public int savedSpace = 0;
        public int missingCount = 0;
        public int missingDownloadCount = 0;
        public int trashSize = 0;
    }
}
