/*
 * A debug screen that lists the records of a chosen manifest, filters them by validity and record
 * type, and offers menu actions that sync, dump, or deliberately corrupt manifest data. Picking a
 * manifest in the drawer replaces manifestSingle, and each listing and menu action subscribes to
 * whatever Single is current at that moment. The filter buttons call loadRecords with a predicate,
 * and its result goes to updateRecordList, which refills the record list and can rebuild the type
 * list. Actions that change data take the manifest's lock and wrap their writes in
 * beginTransaction and endTransaction, always ending the transaction in a finally block.
 */
package com.galtetor.app.debug

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import java.util.concurrent.Callable
import unnamed.AccountManifest
import unnamed.FolderRecord
import unnamed.AppLog
import unnamed.AppSchedulers
import unnamed.BlobRecord
import unnamed.FileKind
import unnamed.ChangeSet
import unnamed.FileRecord
import unnamed.RecyclerItemAdapter
import unnamed.Manifest
import unnamed.ManifestId
import unnamed.ManifestItem
import unnamed.ManifestRecord
import unnamed.MediaManifest
import unnamed.SyncableItem
import unnamed.R
import unnamed.RecordItem
import unnamed.RecordTypeItem
import unnamed.SpecialAlbum
import unnamed.StorageDumpExporter
import unnamed.GeneratedImageImporter
import unnamed.MediaEvent
import unnamed.StorageManifest
import unnamed.VerificationState
import unnamed.blobRecords
import unnamed.firstBlobRecord
import unnamed.AppFlavor
import unnamed.buttonUnverifiedFiles
import unnamed.DialogUtils.dismissSafely
import unnamed.drawerLayout
import unnamed.buttonAll
import unnamed.buttonInvalid
import unnamed.buttonValid
import unnamed.SharingPrefs.getAvailableVaults
import unnamed.SharingPrefs.getVaultMemberName
import unnamed.manifestRecyclerView
import unnamed.recordTypeRecyclerView
import unnamed.recyclerView
import unnamed.AlertDialogs
import unnamed.DialogUtils.showSafely
import unnamed.observeOnMainCompletable
import unnamed.subscribeObservable
import unnamed.subscribeSingle
import unnamed.toolbar
import unnamed.SharingPrefs.clearVaultName

/**
 * Hosts three lists (records, record types, manifests), each backed by its own
 * RecyclerItemAdapter, with the toolbar title tracking the selected manifest id.
 */
class DebugManifestActivity : PrivateActivity() {

  private var drawerToggle: ActionBarDrawerToggle? = null
  /**
   * Restored from the "FILTER" key in onCreate, defaulting to 0 when there is no saved state, and
   * written back under the same key in onSaveInstanceState.
   */
  private var filterType: Int = 0

  private val recordAdapter = RecyclerItemAdapter<RecordItem>()
  private val typeAdapter = RecyclerItemAdapter<RecordTypeItem>()
  private val manifestAdapter = RecyclerItemAdapter<ManifestItem>()
  /**
   * Starts as the default media manifest. selectManifest, selectAccountsV2 and selectAccountsV3
   * reassign it, so a subscription made before a switch keeps working on the old manifest.
   */
  private var manifestSingle: Single<out Manifest> = App.session.mediaManifests.getDefaultManifest()
  /**
   * Starts with the default type's id so the title matches the initial manifestSingle. It is
   * changed only through setSelectedManifest.
   */
  private var selectedManifestId: String = App.session.mediaManifests.defaultType.id
  /**
   * Built once from the account manager and the media manifests; only menu item 7 uses it.
   */
  private val manifestDumper: StorageDumpExporter =
    StorageDumpExporter(App.accountStore.accountManager(), App.session.mediaManifests)

  /**
   * Created once so the same function instances go to every item; the "All" type entry passes
   * null.
   */
  private val onTypeSelected: (Int?) -> Unit = { typeId -> this.handleTypeSelected(typeId) }
  private val onManifestSelected: (String) -> Unit = { id -> this.selectManifest(id) }
  private val onRecordClicked: (ManifestRecord) -> Unit = { record -> showInvalidReason(record) }

  override fun getLayoutId(): Int =
    R.layout.activity_debug_manifest

  override fun onCreate(savedInstance: Bundle?) {
    // Called before super.onCreate so edge-to-edge is set up before the base class handles the
    // layout.
    enableEdgeToEdge()
    super.onCreate(savedInstance)

    // A null bundle (first launch) leaves the filter at 0.
    filterType = savedInstance?.getInt("FILTER") ?: 0

    setSupportActionBar(toolbar)
    toolbar.overflowIcon = ContextCompat.getDrawable(this, R.drawable.ic_overflow)

    drawerToggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close)
    // The double-bang is sound here because drawerToggle was assigned on the line above.
    drawerToggle!!.setDrawerIndicatorEnabled(true)
    drawerLayout.addDrawerListener(drawerToggle!!)

    // The action bar exists only after setSupportActionBar, so the home-button setup is guarded.
    if (supportActionBar != null) {
      supportActionBar!!.setDisplayHomeAsUpEnabled(true)
      supportActionBar!!.setHomeButtonEnabled(true)
      supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_menu)
    }

    recyclerView.adapter = recordAdapter
    recyclerView.layoutManager = LinearLayoutManager(this)
    // Fixed size is declared only for the record list, not for the manifest or type lists.
    recyclerView.setHasFixedSize(true)

    manifestRecyclerView.adapter = manifestAdapter
    manifestRecyclerView.layoutManager = LinearLayoutManager(this)

    recordTypeRecyclerView.adapter = typeAdapter
    recordTypeRecyclerView.layoutManager = LinearLayoutManager(this)

    buttonAll.setOnClickListener { this.onAllClicked(it) }
    buttonValid.setOnClickListener { this.onValidClicked(it) }
    buttonInvalid.setOnClickListener { this.onInvalidClicked(it) }

    buttonUnverifiedFiles.setOnClickListener { this.onUnverifiedClicked(it) }

    // Appends entries to the manifest adapter, so it must run once per activity instance or the
    // entries repeat.
    populateManifests()
  }

  /**
   * Item ids 1 to 13 match the branches of onOptionsItemSelected. Only "log" is always in the
   * toolbar; the rest sit in the overflow menu.
   */
  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menu.add(0, 1, 1, "log").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    menu.add(0, 2, 2, "sync")
    menu.add(0, 3, 3, "non-incremental sync")
    menu.add(0, 4, 4, "full sync")
    menu.add(0, 5, 5, "install special albums")
    menu.add(0, 6, 6, "delete invalid records")
    menu.add(0, 7, 7, "dump storage manifest")
    menu.add(0, 8, 8, "remove file record owner")
    menu.add(0, 9, 9, "restore file record owner")
    menu.add(0, 10, 10, "set wrong file hashes")
    menu.add(0, 11, 11, "set wrong file sizes")
    menu.add(0, 12, 12, "create invalid test content")
    menu.add(0, 13, 13, "set all shared manifest name to null")
    return super.onCreateOptionsMenu(menu)
  }

  @SuppressLint("CheckResult")
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // Every branch falls through to the super call at the end, so the return value always comes
    // from the base class.
    when (item.itemId) {
      1 -> { // log
        // Logs only the records now in the list, so the active filter decides what gets logged,
        // not the whole manifest.
        for (recordItem in recordAdapter.items) {
          // The tree check stops toString from running when AppLog has no trees.
          if (AppLog.treeCount() > 0) {
            AppLog.debug(null, recordItem.record.toString())
          }
        }
      }

      // Items 2 to 4 wait for the current manifestSingle and then hand the manifest to the
      // matching action object below.
      2 -> // invoke sync
        manifestSingle.subscribeBy(onSuccess = SyncAction)

      3 -> manifestSingle.subscribeBy(onSuccess = CloseAction)

      4 -> manifestSingle.subscribeBy(onSuccess = TrackAllAction)

      // Creates or fetches each of the brand's special albums inside one transaction. Non-media
      // manifests only get a toast.
      5 -> manifestSingle.subscribeBy(
        onSuccess = { it ->
          if (it is MediaManifest) {
            synchronized(it.lock) {
              it.beginTransaction(true, 10000)
              try {
                val specialAlbums = AppFlavor.brand.specialAlbums()
                for (album in specialAlbums) {
                  it.getOrCreateAlbum(album)
                }
              } finally {
                it.endTransaction(null)
              }
            }
          } else {
            Toast.makeText(this, "Not a media manifestSingle", Toast.LENGTH_SHORT).show()
          }
        },
      )

      // Asks for confirmation, then removes every record that fails StorageManifest.isValidRecord,
      // including records that only getUnfilteredRecords returns.
      6 -> manifestSingle.subscribeBy(
        onSuccess = object : (Manifest) -> Unit {
          override fun invoke(o: Manifest) {
            if (o !is MediaManifest) {
              Toast.makeText(
                this@DebugManifestActivity,
                "Not a media manifest",
                Toast.LENGTH_SHORT,
              )
                .show()
              return
            }

            val manifest = o
            val dialog = AlertDialogs.createOkCancelDialog(
              this@DebugManifestActivity,
              "Are you sure you want to delete all invalid records?",
            )!!

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
              // The invalid records are collected into a list on the io scheduler before any
              // removal, so the record stream is not changed while it is being read. Removal then
              // runs on the main thread under the lock.
              manifest.getUnfilteredRecords().filter { record -> !StorageManifest.isValidRecord(record) }.toList()
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                  onSuccess = { records ->
                    synchronized(manifest.lock) {
                      manifest.beginTransaction(true, 10000)
                      try {
                        for (record in records) {
                          manifest.removeRecord(record)
                        }
                      } finally {
                        manifest.endTransaction(null)
                      }
                    }
                    Toast.makeText(
                      this@DebugManifestActivity,
                      "Deleted " + records.size + " records",
                      Toast.LENGTH_SHORT,
                    )
                      .show()
                  },
                )
              // The dialog is dismissed as soon as the query starts; the "Deleted N records" toast
              // arrives later, when the query succeeds.
              dismissSafely(dialog)
            }
          }
        },
      )

      // Dumps the storage manifest to a file on the io scheduler and offers it for sharing.
      7 -> {
        val storageDialog = AlertDialogs.createTextDialog(this, "Reading Storage Manifest...")
        // showing is null when the dialog could not be created; both callbacks accept that and
        // skip the dismiss.
        val showing = if (storageDialog != null) showSafely(storageDialog) else null
        val dumpStorageSingle = manifestDumper.dumpToFileAsync()
          .subscribeOn(AppSchedulers.io())
          .observeOn(AndroidSchedulers.mainThread())

        dumpStorageSingle.subscribeBy(
          onError = { e -> onDumpError(showing, e) },
          onSuccess = { f ->
            shareDumpFile(
              showing,
              f,
            )
          },
        )
      }

      // Clears the owner of each file record in the MAIN or SECONDARY_MAIN album, and of each of
      // its blob records, inside one transaction.
      8 -> manifestSingle.subscribeBy(
        onSuccess = object : (Manifest) -> Unit {
          override fun invoke(o: Manifest) {
            if (o !is MediaManifest) {
              Toast.makeText(
                this@DebugManifestActivity,
                "Not a media manifest",
                Toast.LENGTH_SHORT,
              )
                .show()
              return
            }

            val manifest = o
            val dialog = AlertDialogs.createOkCancelDialog(
              this@DebugManifestActivity,
              "Are you sure you want to remove owner from file and blob records within the Main Album?",
            )!!

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
              // count goes up once per file record that passes the location filter, not once per
              // blob, and the toast reports it.
              var count = 0
              synchronized(manifest.lock) {
                manifest.beginTransaction(true, 10000)
                try {
                  manifest.records().ofType(FileRecord::class.java)
                    .filter { fileRecord -> fileRecord.location == SpecialAlbum.MAIN.id || fileRecord.location == SpecialAlbum.SECONDARY_MAIN.id }
                    .subscribeBy(
                      onNext = { file: FileRecord ->
                        if (AppLog.treeCount() > 0) {
                          AppLog.debug(null, "Removing owner for $file")
                        }
                        file.owner = ""
                        for (blob in file.blobRecords) {
                          blob.owner = ""
                        }
                        count++
                      },
                    )
                } finally {
                  manifest.endTransaction(null)
                }
              }

              Toast.makeText(
                this@DebugManifestActivity,
                "Removed owner from " + count + " records",
                Toast.LENGTH_SHORT,
              ).show()
              dismissSafely(dialog)
            }
          }
        },
      )

      // Writes the current account's email back as owner. Unlike item 8, this covers every file
      // record, whatever its album.
      9 -> manifestSingle.subscribeBy(
        onSuccess = object : (Manifest) -> Unit {
          override fun invoke(o: Manifest) {
            if (o !is MediaManifest) {
              Toast.makeText(
                this@DebugManifestActivity,
                "Not a media manifest",
                Toast.LENGTH_SHORT,
              )
                .show()
              return
            }

            val manifest = o
            val dialog = AlertDialogs.createOkCancelDialog(
              this@DebugManifestActivity,
              "Restore file and blob records' owner ID?",
            )!!

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
              var count = 0
              // The current account is cast to AccountManifest so its settings record can supply
              // the email.
              val email = (App.accountStore.accountManager().current()
                .blockingGet() as AccountManifest).settingsRecord.email
              synchronized(manifest.lock) {
                manifest.beginTransaction(true, 10000)
                try {
                  manifest.records().ofType(FileRecord::class.java)
                    .subscribeBy(
                      onNext = { file: FileRecord ->
                        if (AppLog.treeCount() > 0) {
                          AppLog.debug(null, "Restoring owner for $file")
                        }
                        file.owner = email
                        for (blob in file.blobRecords) {
                          blob.owner = email
                        }
                        count++
                      },
                    )
                } finally {
                  manifest.endTransaction(null)
                }
              }

              Toast.makeText(
                this@DebugManifestActivity,
                "Restored owner from " + count + " records",
                Toast.LENGTH_SHORT,
              ).show()
              dismissSafely(dialog)
            }
          }
        },
      )

      // Overwrites the hash of each blob of the file records in the main albums, so these records
      // fail validation.
      10 -> manifestSingle.subscribeBy(
        onSuccess = object : (Manifest) -> Unit {
          override fun invoke(o: Manifest) {
            if (o !is MediaManifest) {
              Toast.makeText(
                this@DebugManifestActivity,
                "Not a media manifest",
                Toast.LENGTH_SHORT,
              )
                .show()
              return
            }

            val manifest = o
            val dialog = AlertDialogs.createOkCancelDialog(
              this@DebugManifestActivity,
              "Are you sure you want to incorrectly set the file hashes?",
            )!!

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
              var count = 0
              synchronized(manifest.lock) {
                manifest.beginTransaction(true, 10000)
                try {
                  manifest.records().ofType(FileRecord::class.java)
                    .filter { fileRecord -> fileRecord.location == SpecialAlbum.MAIN.id || fileRecord.location == SpecialAlbum.SECONDARY_MAIN.id }
                    .subscribeBy(
                      onNext = { file: FileRecord ->
                        if (AppLog.treeCount() > 0) {
                          AppLog.debug(null, "Setting incorrect hash for $file")
                        }
                        for (blob in file.blobRecords) {
                          // The blob id is appended, so each blob gets a different wrong hash;
                          // blob id "b7" becomes "incorrect_blob_hash_b7".
                          blob.hash = "incorrect_blob_hash_" + blob.id
                        }
                        count++
                      },
                    )
                } finally {
                  manifest.endTransaction(null)
                }
              }

              Toast.makeText(
                this@DebugManifestActivity,
                "Set invalid hashes from " + count + " records",
                Toast.LENGTH_SHORT,
              ).show()
              dismissSafely(dialog)
            }
          }
        },
      )

      // Gives every blob of the file records in the main albums the same fixed size, so their
      // sizes no longer match their content.
      11 -> manifestSingle.subscribeBy(
        onSuccess = object : (Manifest) -> Unit {
          override fun invoke(o: Manifest) {
            if (o !is MediaManifest) {
              Toast.makeText(
                this@DebugManifestActivity,
                "Not a media manifest",
                Toast.LENGTH_SHORT,
              )
                .show()
              return
            }

            val manifest = o
            val dialog = AlertDialogs.createOkCancelDialog(
              this@DebugManifestActivity,
              "Are you sure you want to incorrectly set the file size?",
            )!!

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
              var count = 0
              synchronized(manifest.lock) {
                manifest.beginTransaction(true, 10000)
                try {
                  manifest.records().ofType(FileRecord::class.java)
                    .filter { fileRecord -> fileRecord.location == SpecialAlbum.MAIN.id || fileRecord.location == SpecialAlbum.SECONDARY_MAIN.id }
                    .subscribeBy(
                      onNext = { file: FileRecord ->
                        if (AppLog.treeCount() > 0) {
                          AppLog.debug(null, "Setting incorrect size for $file")
                        }
                        for (blob in file.blobRecords) {
                          blob.size = 12345L
                        }
                        count++
                      },
                    )
                } finally {
                  manifest.endTransaction(null)
                }
              }

              Toast.makeText(
                this@DebugManifestActivity,
                "Set invalid sizes from " + count + " records",
                Toast.LENGTH_SHORT,
              ).show()
              dismissSafely(dialog)
            }
          }
        },
      )

      // The progress dialog is dismissed on each way out: the fresh-account refusal, the success
      // callback and the error callback.
      12 -> {
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Creating test content")
        showSafely(progressDialog)

        manifestSingle.subscribeSingle(
          object : (Manifest) -> Unit {
            override fun invoke(o: Manifest) {
              // get all the albums first and ensure we don't already have content
              val manifest = o as MediaManifest
              val albums = manifest.records().ofType(FolderRecord::class.java).toList().blockingGet()
              val files = manifest.records().ofType(FileRecord::class.java).toList().blockingGet()

              // Only albums with no specialType count as user content; an account holding only
              // special albums counts as empty.
              val hasContent = albums.any { album -> album.specialType == null }

              if (hasContent || files.isNotEmpty()) {
                Toast.makeText(
                  this@DebugManifestActivity,
                  "You need a fresh or empty account!",
                  Toast.LENGTH_SHORT,
                )
                  .show()
                dismissSafely(progressDialog)
                return
              }

              val activity = this@DebugManifestActivity

              // Everything below runs as one Completable. Any exception thrown inside, including a
              // failed checkNotNull or a bad list index, reaches the error callback and shows
              // "Error: " plus its message.
              Completable.fromCallable {
                // make new albums and add 5 images to each of the first two
                val albumA: ManifestRecord =
                  checkNotNull(manifest.createFolder("A")) { "Could not create album A" }
                val albumB: SyncableItem =
                  checkNotNull(manifest.createFolder("B")) { "Could not create album B" }
                val albumC: FolderRecord =
                  checkNotNull(manifest.createFolder("C")) { "Could not create album C" }
                val albumD: FolderRecord =
                  checkNotNull(manifest.createFolder("D")) { "Could not create album D" }
                val albumE: SyncableItem =
                  checkNotNull(manifest.createFolder("E")) { "Could not create album E" }

                // 0..4 is inclusive, so this runs five times; with the loop for B that makes the
                // 10 files the wait loop below expects.
                for (i in 0..4) {
                  GeneratedImageImporter.generatePlaceholder(activity, targetAlbumId = albumA.id).blockingAwait()
                }
                for (i in 0..4) {
                  GeneratedImageImporter.generatePlaceholder(activity, targetAlbumId = albumB.id).blockingAwait()
                }

                // Polls once a second until the manifest holds exactly 10 file records. Exceptions
                // thrown while sleeping are ignored.
                while (true) {
                  val filesCount = manifest.records().ofType(FileRecord::class.java).count().blockingGet()
                  if (filesCount != null && filesCount == 10L) break
                  try {
                    Thread.sleep(1000)
                  } catch (ignored: Throwable) {
                  }
                }

                // Next it waits until every file record reports isSynced; an empty list also ends
                // the wait.
                while (true) {
                  val fileList = manifest.records().ofType(FileRecord::class.java).toList().blockingGet()
                  if (fileList.isEmpty() || fileList.all { fr -> fr.isSynced() }) break
                  try {
                    Thread.sleep(1000)
                  } catch (ignored: Throwable) {
                  }
                }

                // Syncs, then pauses three seconds before reading the files back.
                manifest.sync()

                try {
                  Thread.sleep(3000)
                } catch (ignored: Throwable) {
                }
                // Should hold the five images made for album A; indexes 0 to 4 below each break
                // one of them in a different way.
                val filesByAlbumA = manifest.records().ofType(FileRecord::class.java)
                  .toList()
                  .blockingGet()
                  .filter { fr -> fr.location == albumA.id }

                // make records invalid in various ways
                synchronized(manifest.lock) {
                  manifest.beginTransaction(true, 10000)
                  try {
                    albumB.owner = ""
                    albumC.cover = "incorrect-cover-id"
                    albumD.name = ""
                    albumE.owner = "incorrect-owner-id"
                    filesByAlbumA[0].owner = "incorrect-owner-id"
                    filesByAlbumA[1].location = "non-existing-album"
                    filesByAlbumA[2].owner = ""
                    // Removes the record behind the file's first blob id while the file still
                    // lists that id. This is the case the FileRecord branch of showInvalidReason
                    // checks when it looks up that id in the record's state.
                    manifest.removeRecord(filesByAlbumA[3].blobRecordIds[0])
                    // An empty id list is the first case showInvalidReason checks for file
                    // records: "no blob records attached".
                    filesByAlbumA[4].blobRecordIds = emptyList()
                  } finally {
                    manifest.endTransaction(null)
                  }
                }
                // A second sync sends the corrupted records after the transaction has ended.
                manifest.sync()
              }
                .observeOnMainCompletable().subscribe(
                  {
                    dismissSafely(progressDialog)
                    Toast.makeText(activity, "Done!", Toast.LENGTH_SHORT).show()
                  }
                ) { e ->
                  dismissSafely(progressDialog)
                  Toast.makeText(activity, "Error: " + e.message, Toast.LENGTH_SHORT).show()
                }
            }
          },
        )
      }

      // For each available vault, loads its manifest, clears the title of the record stored under
      // the manifest's own id and clears the saved vault name, then logs that id.
      13 -> Observable.fromIterable(getAvailableVaults())
        .flatMapSingle { vaultId: String -> App.session.mediaManifests.getManifestById(vaultId) }
        .map { vaultManifest ->
          val id = vaultManifest.manifestId
          // The record fetched by the vault's own id is cast to a nullable MediaEvent, so a
          // missing record skips the name change.
          val vaultInfo = vaultManifest.getRecord(id) as MediaEvent?
          vaultInfo?.title = ""
          // Clears the locally saved name even when no matching record was found.
          clearVaultName(id)
          id
        }
        .subscribeObservable { id -> AppLog.log("Set null to name for shared manifest with ID: $id") }

      else -> {
      }
    }
    // The menu actions run in the background, so the base class's result is returned right away.
    return super.onOptionsItemSelected(item)
  }

  override fun onResume() {
    super.onResume()
    // Clicking All reloads the list with updateTypes at its default of true, so the type list is
    // rebuilt on each resume. The checked state is set only after the click.
    buttonAll.performClick()
    buttonAll.setChecked(true)
    updateTitle()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)

    outState.putInt("FILTER", filterType)
  }

  /**
   * Works out a one-line reason for the clicked record and shows it in a long toast. A valid
   * record short-circuits first, and after that the checks depend on the record's class.
   */
  private fun showInvalidReason(record: ManifestRecord) {
    val message: String

    if (StorageManifest.isValidRecord(record)) {
      message = "valid record"
    } else if (record is BlobRecord) {
      val blobRecord: BlobRecord = record
      if (blobRecord.fileRecord == null) {
        // Only the part of the id before the first ':' is shown; an id "abc:def" gives "no file
        // record with id abc".
        message = "no file record with id " + record.id.split(':').firstOrNull().toString()
      } else if (blobRecord.hash.length < 3) {
        message = "invalid hash: '" + blobRecord.hash + "'"
      } else if (!blobRecord.isPending) {
        val mipmap = blobRecord.getOrCreateMipmap()

        var inaccessible = true
        // Blobs count as present if the file for any FileKind exists. Only when none exist is the
        // record reported as having no blobs.
        for (kind in FileKind.entries) {
          val blobFile = mipmap.getFile(kind)
          if (blobFile.isFile) {
            inaccessible = false
            break
          }
        }
        if (inaccessible) {
          message = "no blobs present"
        } else {
          message = "invalid for unknown reason"
          // This branch shows its own toast and returns early, so the shared toast at the end of
          // the method is not reached.
          Toast.makeText(this, message, Toast.LENGTH_LONG).show()
          return
        }
      } else {
        message = "invalid for unknown reason"
      }
    } else if (record is FileRecord) {
      val fileRecord = record
      // A file record is checked first for having any blob ids, then for whether its first id
      // resolves in the record's state.
      if (fileRecord.blobRecordIds.isEmpty()) {
        message = "no blob records attached"
      } else {
        // check that blob record exists
        message = if (record.state.getRecord(fileRecord.blobRecordIds[0]) != null) {
          "invalid blob record with id " + fileRecord.firstBlobRecord.id
        } else {
          "no blob record with id " + fileRecord.blobRecordIds[0].toString()
        }
      }
    } else {
      message = "invalid for unknown reason"
    }

    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
  }

  /**
   * manifestSingle is replaced before the click, because the click reloads the list by subscribing
   * to whatever Single is current.
   */
  private fun selectManifest(manifestId: String) {
    manifestSingle = App.session.mediaManifests.getManifestAsync(ManifestId.getOrCreate(manifestId))
    buttonAll.performClick() // Refresh list

    setSelectedManifest(manifestId)
  }

  /**
   * A null type accepts every type. The second clause applies whichever filter button is checked.
   * updateTypes is false so the type list, and its selection, stay as they are.
   */
  private fun handleTypeSelected(type: Int?) {
    loadRecords(
      false
    ) { record ->
      (type == null || record.type == type) && (buttonValid.isChecked && StorageManifest.isValidRecord(record) || buttonInvalid.isChecked && !StorageManifest.isValidRecord(record) || buttonAll.isChecked)
    }

    // Clears every other type item; the clicked item's own selected flag is left as the adapter
    // set it.
    for (recType in typeAdapter.items) {
      if (recType.typeId != type) {
        recType.selected = false
        typeAdapter.notifyItemUpdated(recType)
      }
    }
  }

  /**
   * Primary and Secondary are listed only when the brand has static manifests; both account
   * entries are always listed; each vault adds an entry labelled with its member name and id, such
   * as "X (v1)" for vault "v1".
   */
  fun populateManifests() {
    val manifests = manifestAdapter.items
    val buildConfig = AppFlavor.brand
    if (buildConfig.hasStaticManifests()) {
      manifests.add(
        ManifestItem(
          "Primary",
          ManifestId.PRIMARY.id,
          App.session.mediaManifests.defaultType == ManifestId.PRIMARY,
          onManifestSelected,
        ),
      )
      manifests.add(
        ManifestItem(
          "Secondary",
          ManifestId.FAKE.id,
          App.session.mediaManifests.defaultType == ManifestId.FAKE,
          onManifestSelected,
        ),
      )
    }
    // The literal id "accounts v2" matches the id that selectAccountsV2 passes to
    // setSelectedManifest, so this entry stays selected when it is picked.
    manifests.add(
      ManifestItem(
        "Accounts v2",
        "accounts v2",
        false
      ) { manifestId -> this.selectAccountsV2(manifestId) },
    )
    manifests.add(
      ManifestItem(
        "Accounts v3",
        ManifestId.ACCOUNTS.id,
        false
      ) { manifestId -> this.selectAccountsV3(manifestId) },
    )

    val availableVaults = getAvailableVaults()
    for (vault in availableVaults) {
      manifests.add(
        ManifestItem(
          getVaultMemberName(vault) + " (" + vault + ")",
          vault,
          App.session.mediaManifests.defaultType.id == vault,
          onManifestSelected,
        ),
      )
    }
  }

  /**
   * Uses the account manager's current() Single as the manifest source; the manifestId argument is
   * not read.
   */
  private fun selectAccountsV2(manifestId: String) {
    manifestSingle = App.accountStore.accountManager().current()
    buttonAll.performClick() // Refresh list
    setSelectedManifest("accounts v2")
  }

  private fun selectAccountsV3(manifestId: String) {
    manifestSingle = App.accountStore.accountManager().manifestV3Single()
    buttonAll.performClick() // Refresh list
    setSelectedManifest(ManifestId.ACCOUNTS.id)
  }

  /**
   * Only clears the flag on non-matching items; the matching item's flag is left as it is.
   */
  fun setSelectedManifest(manifestId: String) {
    this.selectedManifestId = manifestId

    updateTitle()

    for (item in manifestAdapter.items) {
      if (item.manifestId != manifestId) {
        item.selected = false
        manifestAdapter.notifyItemUpdated(item)
      }
    }
  }

  fun updateTitle() {
    toolbar.title = "Manifest: $selectedManifestId"
  }

  /**
   * Media manifests are listed through getUnfilteredRecords, so records that records() would hide
   * also appear; other manifests use records(). The work runs on the computation scheduler, the
   * result lands on the main thread, and the stream is bound to the activity's lifecycle.
   */
  @SuppressLint("CheckResult")
  fun loadRecords(updateTypes: Boolean = true, filter: (ManifestRecord) -> Boolean) {
    manifestSingle
      .flatMapObservable { manifest: Manifest -> (manifest as? MediaManifest)?.getUnfilteredRecords() ?: manifest.records() }
      .compose(bindToLifecycle())
      .filter { filter(it) }
      .map { RecordItem(it, StorageManifest.isValidRecord(it), onRecordClicked) }
      .toList()
      .subscribeOn(AppSchedulers.computation())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeBy(onSuccess = { records -> updateRecordList(updateTypes, records) })
  }

  /**
   * Shows a generic toast; the throwable's details are not displayed.
   */
  private fun onDumpError(dialog: AlertDialog?, throwable: Throwable) {
    Toast.makeText(this, "Error dumping Storage Manifest", Toast.LENGTH_SHORT).show()
    if (dialog != null) {
      dismissSafely(dialog)
    }
  }

  /**
   * The dialog is dismissed before the chooser opens, and the dump file is attached as a file Uri
   * in EXTRA_STREAM.
   */
  private fun shareDumpFile(dialog: AlertDialog?, dump: File) {
    if (dialog != null) {
      dismissSafely(dialog)
    }
    val shareIntent = Intent(Intent.ACTION_SEND)
    shareIntent.type = "text/plain"
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Storage Manifest Logs")
    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dump))
    val send = Intent.createChooser(shareIntent, "Send Storage Logs...")
    startActivity(send)
  }

  private fun onValidClicked(view: View) {
    // Valid
    loadRecords { record -> StorageManifest.isValidRecord(record) }
  }

  private fun onInvalidClicked(view: View) {
    loadRecords { record -> !StorageManifest.isValidRecord(record) }
  }

  private fun onAllClicked(view: View) {
    // All
    loadRecords { record -> true }
  }

  /**
   * Keeps only blob records that pass validation, are pending, and are in the NOT_VERIFIED state.
   */
  private fun onUnverifiedClicked(view: View) {
    loadRecords { record ->
      if (StorageManifest.isValidRecord(record) && record is BlobRecord) {
        val blobRecord = record
        if (blobRecord.isPending && blobRecord.verificationState == VerificationState.NOT_VERIFIED) {
          return@loadRecords true
        }
      }
      return@loadRecords false
    }
  }

  private fun updateRecordList(updateTypes: Boolean, records: List<RecordItem>) {
    // The record list is always replaced, even when the type list is kept.
    recordAdapter.updateItems(records)

    if (updateTypes) {
      // Add the record filter types
      val typeItems = listOf(
        RecordTypeItem("All", null, true, onTypeSelected),
      ) + records
        .map { Pair(it.record.type, it.record.javaClass.simpleName) }
        .toSortedSet(compareBy { pair -> pair.first })
        .map { p -> RecordTypeItem(p.second, p.first, false, onTypeSelected) }
      typeAdapter.updateItems(typeItems)
    }
  }

  /**
   * Used by menu item 2: syncs with pin set to App.cachedValue.
   */
  internal object SyncAction : (Manifest) -> Unit {
    override fun invoke(t: Manifest) {
      t.sync(pin = App.cachedValue)
    }
  }

  /**
   * Used by menu item 3: a sync with incremental set to false.
   */
  internal object CloseAction : (Manifest) -> Unit {
    override fun invoke(t: Manifest) {
      t.sync(incremental = false)
    }
  }

  /**
   * Used by menu item 4: gathers every syncable record into one ChangeSet on the computation
   * scheduler and syncs that change set with the same pin as SyncAction.
   */
  internal object TrackAllAction : (Manifest) -> Unit {
    @SuppressLint("CheckResult")
    override fun invoke(t: Manifest) {
      t.records()
        .filter { it.syncable }
        .collect(
          Callable {
            // The Callable makes a new ChangeSet for each subscription, and addRecord adds each
            // record to it as the record arrives.
            val changes = ChangeSet()
            changes.reason = 10031
            changes
          },
          BiConsumer(ChangeSet::addRecord),
        )
        .subscribeOn(AppSchedulers.computation())
        .subscribeBy(
          onSuccess = { changes ->
            t.sync(
              changes,
              pin = App.cachedValue
            )
          },
        )
    }
  }

  companion object {
    /**
     * Builds an explicit intent for this activity; it carries no extras.
     */
    fun createIntent(context: Context): Intent {
      return Intent(context, DebugManifestActivity::class.java)
    }
  }
}
