/*
 * Wraps one Couchbase Lite database and reads, writes, deletes and queries documents in its
 * default collection. open must run first: it initializes the library, sets up logging and assigns
 * the lateinit database. Mappers, looked up by class, turn objects into maps and back, and supply
 * the modelType string that saves stamp on documents and that every query filters on. Saves,
 * deletes and purges lock on the database object; reads do not.
 */
package unnamed

import android.content.Context
import androidx.annotation.CallSuper
import com.couchbase.lite.CouchbaseLite
import com.couchbase.lite.CouchbaseLiteException
import com.couchbase.lite.Database
import com.couchbase.lite.DatabaseConfigurationFactory
import com.couchbase.lite.Document
import com.couchbase.lite.Expression
import com.couchbase.lite.Function
import com.couchbase.lite.LogLevel
import com.couchbase.lite.LogSinks
import com.couchbase.lite.Meta
import com.couchbase.lite.MutableDocument
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.SelectResult
import com.couchbase.lite.Where
import com.couchbase.lite.logging.ConsoleLogSink
import com.couchbase.lite.newConfig
import com.galtetor.app.App
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit

open class DocumentStore(
    val databaseName: String,
    val databaseFilename: String,
    private val mappers: Map<Class<*>, DocumentModel<*>>
) {
    /**
     * Assigned only by open, so reading it earlier throws UninitializedPropertyAccessException. It
     * also serves as the lock for writes.
     */
    lateinit var database: Database

    open fun <T : Document2> save(document: T) = saveDocument(document)

    /**
     * A missing id is a no-op. Lookup and delete run under one lock, so no other locked write can
     * slip between them.
     */
    open fun delete(id: String) {
        synchronized(database) {
            database.defaultCollection.getDocument(id)?.let {
                database.defaultCollection.delete(it)
            }
        }
    }

    /**
     * Returns null when no document has the id. source lets callers read from a database other
     * than the opened one.
     */
    fun getDocumentAsMap(source: Database = database, id: String): Map<String, Any>? {
        val document: Document? = source.defaultCollection.getDocument(id)
        return document?.toMap()
    }

    fun <T : Document2> getDocument(id: String, clazz: Class<T>): T? {
        val mapper = getMapper(clazz)
        // getMapper runs first, so an unregistered class throws even for a missing id. Null comes
        // back both for a missing document and for a map the mapper rejects.
        return getDocumentAsMap(id = id)?.takeIf { mapper.isValidMap(it) }?.let { mapper.fromMap(it) }
    }

    @CallSuper
    @Synchronized
    open fun open(context: Context) {
        CouchbaseLite.init(context)

        // Debug builds log to the console at DEBUG level and other builds turn console logging
        // off. Both turn file logging off.
        if (DebugFlags.isDebug()) {
            LogSinks.get().setFile(null)
            LogSinks.get().setConsole(ConsoleLogSink(LogLevel.DEBUG))
        } else {
            val logger = LogSinks.get()
            logger.setFile(null)
            logger.setConsole(null)
        }
        database = openDatabase(databaseName, databaseFilename, context.filesDir)
    }

    fun openDatabase(name: String, fileName: String, fileLocation: File): Database {
        try {
            val databaseConfiguration = DatabaseConfigurationFactory.newConfig(
                String.format("%s/%s", fileLocation, fileName)
            )
            return Database(name, databaseConfiguration)
        } catch (e: CouchbaseLiteException) {
            // The failure is reported as an analytics event with its message, then rethrown so
            // open fails too.
            App.appConfig.trackEvent(
                AnalyticsEvents.couchbaseDatabaseLoadError,
                "reason" to e.localizedMessage
            )
            throw e
        }
    }

    /**
     * The cast is unchecked for T, so it only proves that the entry is a DocumentModel. A missing
     * or differently typed entry makes checkNotNull throw IllegalStateException.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Document2> getMapper(clazz: Class<T>) = checkNotNull(mappers[clazz] as? DocumentModel<T>) {
        "No mapper registered for class ${clazz.canonicalName}"
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : MultiModelSource> getCollectionMapper(clazz: Class<T>): ModelDefinition<T> {
        return checkNotNull(mappers[clazz] as? ModelDefinition<T>) {
            "No mapper registered for class ${clazz.canonicalName}"
        }
    }

    open fun purge(id: String) = synchronized(database) {
        database.defaultCollection.purge(id)
    }

    /**
     * Returns an unexecuted query that the caller must run. Rows carry the mapper's selectResults
     * for documents whose modelType equals the mapper's type.
     */
    open fun <T : Document2> queryAll(clazz: Class<T>): Where {
        val mapper = getMapper(clazz)
        val type = Expression.string(mapper.modelType.type)
        val select = QueryBuilder.select(*mapper.selectResults)
        val from = select.from(dataSourceOf(database))
        return from.where(Expression.property("modelType").equalTo(type))
    }

    /**
     * The where lambda is called once, while the query is built, and its expression is ANDed with
     * the modelType filter.
     */
    open fun <T : Document2> queryAllWhere(clazz: Class<T>, where: () -> Expression): Where {
        val mapper = getMapper(clazz)
        val type = Expression.string(mapper.modelType.type)
        val select = QueryBuilder.select(*mapper.selectResults)
        val from = select.from(dataSourceOf(database))
        return from.where(
            Expression.property("modelType").equalTo(type).and(where())
        )
    }

    fun <T : Document2> countAll(clazz: Class<T>): Where {
        val mapper = getMapper(clazz)
        val type = Expression.string(mapper.modelType.type)
        // Counts document ids, so running the query yields a single row holding the number of
        // documents of this type.
        val select = QueryBuilder.select(SelectResult.expression(Function.count(Meta.id)))
        val from = select.from(dataSourceOf(database))
        return from.where(Expression.property("modelType").equalTo(type))
    }

    fun <T : Document2> countWhere(clazz: Class<T>, where: () -> Expression): Where {
        val type = Expression.string(getMapper(clazz).modelType.type)
        val select = QueryBuilder.select(SelectResult.expression(Function.count(Meta.id)))
        val from = select.from(dataSourceOf(database))
        return from.where(
            Expression.property("modelType").equalTo(type).and(where())
        )
    }

    private fun <T : Document2> saveDocument(document: T) = synchronized(database) {
        val document2 = database.defaultCollection.getDocument(document.id)?.toMutable() ?: MutableDocument(document.id)
        // Looked up by runtime class, so a subclass of a registered type throws unless it has its
        // own mapper.
        val mapper = getMapper(document.javaClass)
        val map = mapper.toMap(document)
        document2.setString("modelType", mapper.modelType.type)
        val count = applyFields(document2, map)
        // Nothing is written when applyFields returns zero, even for a new document, so the
        // modelType set above is not stored then.
        if (count > 0) {
            database.defaultCollection.save(document2)
            ErrorLogger.info("Document saved to the $databaseName: ${document2.id} ($count fields modified)")
        }
    }

    open fun <T : Document2> put(document: T) {
        saveDocument(document)
    }

    companion object {
        /**
         * Truncates toward zero: 1.5 gives 1500 and 0.0019 gives 1.
         */
        fun secondsToMillis(timeSec: Double) = (timeSec * 1000).toLong()

        fun randomId(): String = UUID.randomUUID().toString().lowercase()

        /**
         * convert truncates, so 1999 ms asked for in SECONDS gives 1.
         */
        fun currentTimeIn(timeUnit: TimeUnit = TimeUnit.MILLISECONDS) =
            timeUnit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS)

        fun millisToSeconds(timeMs: Long) = timeMs.toDouble() / 1000.0
    }
}
