/*
 * Shows the rows of the "logs" table in a RecyclerView, highest id first, and lets the user delete
 * them all. onCreate sets up the list and adds a "Clear" text button to the toolbar. On the
 * computation scheduler it then creates the database helper and runs the query, and on the main
 * thread it hands the cursor to an EventCursorAdapter. The Clear button gets its click handler
 * only after that first query succeeds. Each click deletes every row on the io scheduler and swaps
 * a fresh cursor into the same adapter. The helper is kept in dbHelper and closed in onDestroy,
 * and errors in either chain are ignored.
 */
package com.galtetor.app.debug.logs

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.os.Bundle
import android.provider.BaseColumns
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.galtetor.app.base.view.BaseActivity
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import unnamed.DensityUtils
import unnamed.EventCursorAdapter
import unnamed.LayoutIds
import unnamed.LogsDatabaseHelper
import unnamed.SchedulerProvider
import unnamed.recyclerView
import unnamed.toolbar

class LogsActivity : BaseActivity() {

    @JvmField
    var dbHelper: LogsDatabaseHelper? = null

    fun queryLogs(dbHelper: LogsDatabaseHelper): Cursor {
        val db = dbHelper.readableDatabase
        // With all columns selected and ordered by _ID descending, a table with ids 1, 2 and 3
        // lists 3 first.
        return db.query("logs", null, null, null, null, null, BaseColumns._ID + " DESC")
    }

    @SuppressLint("SetTextI18n", "RtlHardcoded")
    fun createClearButton(): TextView {
        return TextView(this).also {
            it.text = "Clear"
            it.setTextColor(Color.WHITE)
            it.textSize = 16f
            it.gravity = Gravity.CENTER
            val padding = DensityUtils.dpToPx(this, 20)
            it.setPadding(padding, 0, padding, 0)

            // Using the toolbar's minimum height lets CENTER gravity place the text vertically in
            // the bar, and RIGHT gravity puts the button at the toolbar's right edge.
            val lps = Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, toolbar.minimumHeight)
            lps.gravity = Gravity.RIGHT

            toolbar.addView(it, lps)
        }
    }

    fun setupRecyclerView() {
        val manager = LinearLayoutManager(this)
        recyclerView.apply {
            layoutManager = manager
            setHasFixedSize(true)
            addItemDecoration(DividerItemDecoration(this@LogsActivity, manager.orientation))
        }
    }

    @SuppressLint("CheckResult")
    public override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.ACTIVITY_LOGS)
        setupRecyclerView()

        toolbar.title = "Analytics Logs"
        val clearButton = createClearButton()

        // The helper is created and queried on the computation scheduler, which keeps the database
        // open and the query off the main thread. Only showLogs runs on the main thread, where
        // views may be touched.
        Single.fromCallable { ensureDbHelper(this) }
            .map { pairWithLogs(this, it) }
            .subscribeOn(SchedulerProvider.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { }) { showLogs(this, clearButton, it) }
    }

    override fun onDestroy() {
        // dbHelper stays null if ensureDbHelper never ran, and then nothing is closed.
        dbHelper?.close()
        super.onDestroy()
    }

    companion object {
        fun createIntent(activity: Activity): Intent {
            return Intent(activity, LogsActivity::class.java)
        }

        fun ensureDbHelper(activity: LogsActivity): LogsDatabaseHelper {
            // The helper is created once per activity and reused. Reading writableDatabase opens
            // the database for writing before the first query runs. runCatching catches any
            // exception from that call.
            if (activity.dbHelper == null) {
                activity.dbHelper = LogsDatabaseHelper(activity)
                runCatching { activity.dbHelper!!.writableDatabase.execSQL("") }
            }
            return activity.dbHelper!!
        }

        fun pairWithLogs(activity: LogsActivity, dbHelper: LogsDatabaseHelper): Pair<LogsDatabaseHelper, Cursor> {
            return dbHelper to activity.queryLogs(dbHelper)
        }

        @SuppressLint("CheckResult")
        fun showLogs(activity: LogsActivity, view: TextView, pair: Pair<LogsDatabaseHelper, Cursor>) {
            // The adapter and the pair are captured by the Clear listener, so every click reuses
            // this helper and this adapter.
            val adapter = EventCursorAdapter(activity, pair.second)
            activity.recyclerView.adapter = adapter
            view.setOnClickListener {
                // Each click starts its own delete and re-query on the io scheduler, and the new
                // cursor is bound on the main thread.
                Single.fromCallable { deleteAndQueryLogs(pair, activity) }
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = { }) { bindCursor(adapter, it) }
            }
        }

        fun deleteAndQueryLogs(pair: Pair<LogsDatabaseHelper, Cursor>, activity: LogsActivity): Cursor {
            // A null whereClause deletes every row, so the following query returns an empty
            // cursor.
            pair.first.writableDatabase.delete("logs", null, null)
            return activity.queryLogs(pair.first)
        }

        fun bindCursor(adapter: EventCursorAdapter, cursor: Cursor) {
            adapter.swapCursor(cursor)
        }
    }
}
