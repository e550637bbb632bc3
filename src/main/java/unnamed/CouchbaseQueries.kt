/*
 * Turns Couchbase Lite queries and document lookups into RxJava Observables and Singles. Most live
 * streams serialize their emitter, create an executor with AppExecutors, run or read the initial
 * result, emit it, then register a change listener on that same executor. Each one then sets a
 * listener disposable that removes the token on that executor. Query change handlers log and
 * forward errors, complete when the emitter is already disposed, and otherwise map result rows
 * through the DocumentModel from DocumentStore.getMapper. Batched streams use a per-subscription
 * BatchState flag, so partial batches appear only during the initial load.
 */
package unnamed

import com.couchbase.lite.Collection
import com.couchbase.lite.CouchbaseLiteException
import com.couchbase.lite.Database
import com.couchbase.lite.Document
import com.couchbase.lite.DocumentChange
import com.couchbase.lite.Query
import com.couchbase.lite.QueryChange
import com.couchbase.lite.Result
import com.couchbase.lite.ResultSet
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

/**
 * Holds no state of its own; each subscription builds its own executor, mapper and BatchState
 * inside the create lambda, so subscriptions share nothing.
 */
object CouchbaseQueries {
    /**
     * Emits the first column of the first row as an Int, or 0 when there are no rows, then emits
     * again on each live query change.
     */
    fun countObservable(query: Query): Observable<Int> {
        return Observable.create { emitter -> subscribeCount(query, emitter) }
    }

    /**
     * Runs the query once per subscription; a CouchbaseLiteException thrown by execute reaches the
     * subscriber as onError through fromCallable.
     */
    fun countSingle(query: Query): Single<Int> {
        return Single.fromCallable { fetchCount(query) }
    }

    /**
     * Emits the document's current state, empty when it is missing or its map fails isValidMap,
     * then one value per change to that id; a null database falls back to documentStore.database.
     */
    fun <T : Document2> observeDocumentById(
        couchbase: DocumentStore,
        database: Database?,
        documentId: String,
        document: Class<T>
    ): Observable<Optional<T>> {
        return Observable.create { emitter ->
            subscribeDocument(
                couchbase, document, database, documentId, emitter
            )
        }
    }

    /**
     * Uses Int.MAX_VALUE as the batch size, so the modulus check in emitBatches holds only when
     * the count reaches that size: the initial load gives one complete batch and each change gives
     * the full list.
     */
    fun <T : Document2> observeList(
        database: DocumentStore,
        query: Query,
        document: Class<T>
    ): Observable<List<T>> {
        return observeBatched(database, query, document, Int.MAX_VALUE)
            .map { batch -> forEach(batch) }
    }

    /**
     * No initial query is run; only listener callbacks emit, with one onNext per row of each
     * change and a single Optional.empty() when a change has no rows.
     */
    fun <T : Document2> observeQueryItems(
        couchbase: DocumentStore,
        query: Query,
        document: Class<T>
    ): Observable<Optional<T>> {
        return Observable.create { emitter ->
            subscribeQuery(
                couchbase, document, query, emitter
            )
        }
    }

    /**
     * Runs the query on the subscribing thread and keeps the rows that pass isValidMap, in result
     * order; an exception from execute reaches the subscriber through Single.create.
     */
    fun <T : Document2> fetchListSingle(
        database: DocumentStore,
        query: Query,
        document: Class<T>
    ): Single<List<T>> {
        return Single.create { emitter -> fetchList(query, database, document, emitter) }
    }

    /**
     * batchSize must be positive, because it is used as a modulus and 0 would throw
     * ArithmeticException on the first valid row.
     */
    fun <T : Document2> observeBatched(
        couchbase: DocumentStore,
        query: Query,
        documentModel: Class<T>,
        batchSize: Int
    ): Observable<BatchedQueryResult<T>> {
        return Observable.create { emitter ->
            subscribeBatches(
                couchbase, documentModel, query, batchSize, emitter
            )
        }
    }

    /**
     * Live query for a stream of batched query items. Items that are not in the ordering come first, followed by
     * the ordered items. So if the order is [1,2] and the items are {2,3} then the item list is {3, 2}. While the
     * initial items load they are emitted in batches of [batchSize]; later changes emit the full list.
     */
    fun <T : Document2> observeOrderedBatched(
        couchbase: DocumentStore,
        query: Query,
        documentModel: Class<T>,
        ordering: List<String>,
        batchSize: Int
    ): Observable<BatchedQueryResult<T>> {
        return Observable.create { emitter ->
            subscribeOrdered(
                couchbase, documentModel, query, ordering, batchSize, emitter
            )
        }
    }

    /**
     * The emitter is serialized because emissions come both from the initial run on the executor
     * and from the listener callbacks.
     */
    private fun subscribeCount(query: Query, emitter: ObservableEmitter<Int>) {
        val serializedEmitter = emitter.serialize()
        val executor = AppExecutors.createExecutor()
        executor.execute { emitCountAndListen(serializedEmitter, query, executor) }
    }

    private fun emitCountAndListen(emitter: ObservableEmitter<Int>, query: Query, executor: Executor) {
        // Checking disposal before execute means a subscriber that left before the executor ran
        // causes no query and no listener.
        if (emitter.isDisposed) {
            Logger2.errorLogger.log("Initial count query disposed returning...")

            // No initial count query run, return.
            emitter.onComplete()

            return
        }

        // A failed execute ends the stream before any listener exists, so there is no token to
        // remove.
        val initialResult: ResultSet = try {
            query.execute()
        } catch (e: CouchbaseLiteException) {
            emitter.onError(e)
            return
        }

        // use closes the ResultSet once the first row has been read; an empty result emits 0.
        emitter.onNext(initialResult.use { it.next()?.getInt(0) ?: 0 })

        // The listener is added only after the initial count is emitted, so the executed count
        // comes before any change count.
        val token = query.addChangeListener(executor) { change ->
            onCountChange(
                emitter,
                change
            )
        }

        // If the emitter is already disposed, RxJava disposes this new disposable at once, so the
        // token still gets removed on the executor.
        emitter.setDisposable(CountListenerDisposable(emitter, executor, token))
    }

    private fun onCountChange(emitter: ObservableEmitter<Int>, queryChange: QueryChange) {
        // Locking on the emitter makes overlapping change callbacks emit one count at a time.
        synchronized(emitter) {
            val error: CouchbaseLiteException? = queryChange.getError()

            if (error != null) {
                Logger2.errorLogger.log(queryChange.getError(), "Error executing live query refresh")

                // Emit errors.
                emitter.onError(error)

                return
            }

            // A disposed emitter ignores onComplete in RxJava, so this branch only stops the work.
            if (emitter.isDisposed) {
                emitter.onComplete()

                return
            }

            // Only the first row's first column is read; a null result set or no rows gives 0.
            val count: Int = queryChange.getResults()?.next()?.getInt(0) ?: 0

            emitter.onNext(count)
        }
    }

    private fun fetchCount(query: Query): Int {
        // Exceptions are not caught here; countSingle relies on fromCallable to turn them into
        // onError.
        return query.execute().use { it.next()?.getInt(0) ?: 0 }
    }

    /**
     * Unlike the query streams, the initial read runs on the subscribing thread; only change
     * callbacks run on the executor.
     */
    private fun <T : Document2> subscribeDocument(
        documentStore: DocumentStore,
        documentClass: Class<T>,
        database: Database?,
        documentId: String,
        emitter: ObservableEmitter<Optional<T>>
    ) {
        val serializedEmitter = emitter.serialize()
        val documentModel: DocumentModel<T> = documentStore.getMapper(documentClass)
        val executor = AppExecutors.createExecutor()
        // The listener's collection uses the same database fallback as the initial read, so both
        // look at the same store.
        val collection: Collection = database?.defaultCollection ?: documentStore.database.defaultCollection

        // Emit the initial state.
        val initialDocument: T? = documentStore.getDocumentAsMap(database ?: documentStore.database, documentId)
            ?.takeIf { documentModel.isValidMap(it) }?.let { documentModel.fromMap(it) }

        // A null initialDocument covers both a missing document and a map rejected by isValidMap,
        // and both emit Optional.empty().
        val initialValue: Optional<T> = if (initialDocument == null) Optional.empty() else Optional.of(initialDocument)

        if (!serializedEmitter.isDisposed) {
            serializedEmitter.onNext(initialValue)
        }

        // The change carries only the id, so onDocumentChange reads the document again from the
        // change's collection.
        val token = collection.addDocumentChangeListener(documentId, executor) { change ->
            onDocumentChange(
                serializedEmitter,
                documentModel,
                change
            )
        }

        serializedEmitter.setDisposable(DocumentListenerDisposable(serializedEmitter, executor, token))
    }

    private fun <T : Document2> onDocumentChange(
        emitter: ObservableEmitter<Optional<T>>,
        documentModel: DocumentModel<T>,
        documentChange: DocumentChange
    ) {
        if (emitter.isDisposed) {
            emitter.onComplete()

            return
        }

        // A deleted document returns null here and is emitted as Optional.empty(); otherwise its
        // full map goes to fromMap.
        val document: Document? = documentChange.getCollection().getDocument(documentChange.getDocumentID())

        if (document == null) {
            if (!emitter.isDisposed) {
                emitter.onNext(Optional.empty())
            }

            return
        }

        val data: MutableMap<String, Any?> = document.toMap()

        val item: T = documentModel.fromMap(data)

        if (!emitter.isDisposed) {
            emitter.onNext(Optional.of(item))
        }
    }

    /**
     * Returns the batch's resultItems unchanged for observeList's map step.
     */
    private fun <T : Document2> forEach(it: BatchedQueryResult<T>): List<T> {
        return it.resultItems
    }

    private fun <T : Document2> subscribeQuery(
        documentStore: DocumentStore,
        documentClass: Class<T>,
        query: Query,
        emitter: ObservableEmitter<Optional<T>>
    ) {
        val serializedEmitter = emitter.serialize()
        val documentModel: DocumentModel<T> = documentStore.getMapper(documentClass)
        val executor = AppExecutors.createExecutor()

        // Registering the listener on the executor lets subscribe return at once; nothing is
        // emitted until the first change arrives.
        executor.execute { addQueryListener(query, executor, serializedEmitter, documentModel) }
    }

    private fun <T : Document2> addQueryListener(
        query: Query, executor: Executor,
        emitter: ObservableEmitter<Optional<T>>,
        documentModel: DocumentModel<T>
    ) {
        val token = query.addChangeListener(executor) { change ->
            onQueryChange(
                emitter,
                documentModel,
                change
            )
        }

        emitter.setDisposable(QueryListenerDisposable(emitter, executor, token))
    }

    private fun <T : Document2> onQueryChange(
        emitter: ObservableEmitter<Optional<T>>,
        documentModel: DocumentModel<T>,
        queryChange: QueryChange
    ) {
        val queryError: CouchbaseLiteException? = queryChange.getError()

        if (queryError != null) {
            Logger2.errorLogger.log(queryChange.getError(), "Error executing live query refresh")

            emitter.onError(queryError)

            return
        }

        if (emitter.isDisposed) {
            emitter.onComplete()

            return
        }

        // A null result set is treated as empty and emits Optional.empty().
        val results: List<Result> = queryChange.getResults()?.allResults() ?: emptyList()

        if (results.isEmpty()) {
            if (!emitter.isDisposed) {
                emitter.onNext(Optional.empty())
            }

            return
        }

        // Each row is a separate onNext, so a change with three rows gives three emissions, with
        // no marker where one change ends.
        for (result in results) {
            val data: MutableMap<String, Any?> = result.toMap()

            val item: T = documentModel.fromMap(data)

            if (!emitter.isDisposed) {
                emitter.onNext(Optional.of(item))
            }
        }
    }

    private fun <T : Document2> fetchList(
        query: Query,
        documentStore: DocumentStore,
        documentClass: Class<T>,
        emitter: SingleEmitter<List<T>>
    ) {
        val initialResult = query.execute()

        val documentModel: DocumentModel<T> = documentStore.getMapper(documentClass)
        val resultList = ArrayList<T>()

        var dataMap: MutableMap<String, Any?>
        var result = initialResult.next()

        while (result != null) {
            // Disposal in mid-iteration closes the result set and returns without calling
            // onSuccess.
            if (emitter.isDisposed) {
                initialResult.close()
                return
            }

            dataMap = result.toMap()

            if (documentModel.isValidMap(dataMap) && !emitter.isDisposed) {
                resultList.add(documentModel.fromMap(dataMap))
            }

            result = initialResult.next()
        }

        initialResult.close()

        if (!emitter.isDisposed) {
            emitter.onSuccess(resultList)
        }
    }

    private fun <T : Document2> subscribeBatches(
        documentStore: DocumentStore, documentClass: Class<T>,
        query: Query, batchSize: Int,
        emitter: ObservableEmitter<BatchedQueryResult<T>>
    ) {
        val serializedEmitter = emitter.serialize()
        val documentModel: DocumentModel<T> = documentStore.getMapper(documentClass)
        val executor = AppExecutors.createExecutor()

        // isActive starts true and is cleared when the first complete batch goes out; after that,
        // only listener changes emit.
        val batchState = BatchState()
        batchState.isActive = true

        executor.execute {
            emitBatches(
                query,
                serializedEmitter,
                documentModel,
                batchState,
                batchSize,
                executor
            )
        }
    }

    private fun <T : Document2> emitBatches(
        query: Query,
        emitter: ObservableEmitter<BatchedQueryResult<T>>,
        documentModel: DocumentModel<T>,
        batchState: BatchState,
        batchSize: Int,
        executor: Executor
    ) {
        // Emit the first batch.
        val initialResult = try {
            query.execute()
        } catch (e: CouchbaseLiteException) {
            emitter.onError(e)
            return
        }
        // resultSet grows for the whole initial load, so each emitted batch is built from
        // everything gathered so far.
        val resultSet: MutableList<T> = CopyOnWriteArrayList()

        var dataMap: MutableMap<String, Any?>
        var result = initialResult.next()

        while (result != null) {
            if (emitter.isDisposed) {
                Logger2.errorLogger.log("Initial query disposed returning...")

                // No initial query run, return.
                initialResult.close()
                emitter.onComplete()
                return
            }

            dataMap = result.toMap()

            val added = documentModel.isValidMap(dataMap) && !emitter.isDisposed

            if (added) {
                resultSet.add(documentModel.fromMap(dataMap))
            }

            // The next row is fetched before the size check, so a batch that ends exactly on the
            // last row is emitted as complete and not as partial.
            result = initialResult.next()

            // With batchSize 2 and five valid rows, sizes 2 and 4 emit partial batches, and the
            // check below sends all five as complete; with four rows, size 4 has no next row and
            // is complete here.
            if (added && batchState.isActive && resultSet.size % batchSize == 0 && !emitter.isDisposed) {
                if (result == null) {
                    batchState.isActive = false

                    emitter.onNext(resultSet.completeBatch())
                } else {
                    emitter.onNext(resultSet.partialBatch())
                }
            }
        }

        initialResult.close()

        // Covers a count that is not a multiple of batchSize and an empty result; zero valid rows
        // still emit one empty complete batch.
        if (batchState.isActive && !emitter.isDisposed) {
            batchState.isActive = false

            emitter.onNext(resultSet.completeBatch())
        }

        // Stay subscribed for new items.
        val token = query.addChangeListener(executor) { change ->
            onBatchChange(
                emitter,
                documentModel,
                change
            )
        }

        // Set only after the initial batches, so a change listener is registered even when the
        // load ended with no rows.
        emitter.setDisposable(BatchListenerDisposable(emitter, executor, token))
    }

    /**
     * Every change is sent as one complete batch of all valid rows; batchSize and BatchState play
     * no part after the initial load.
     */
    private fun <T : Document2> onBatchChange(
        emitter: ObservableEmitter<BatchedQueryResult<T>>,
        documentModel: DocumentModel<T>,
        queryChange: QueryChange
    ) {
        synchronized(emitter) {
            val queryError: CouchbaseLiteException? = queryChange.getError()

            if (queryError != null) {
                Logger2.errorLogger.log(queryChange.getError(), "Error executing live query refresh")

                emitter.onError(queryError)

                return
            }

            if (emitter.isDisposed) {
                emitter.onComplete()

                return
            }

            // A null result set skips the loop and emits an empty complete batch.
            val results = queryChange.getResults()

            val resultSet: MutableList<T> = ArrayList()

            var dataMap: MutableMap<String, Any?>
            var result = results?.next()

            while (result != null) {
                if (emitter.isDisposed) {
                    emitter.onComplete()

                    return
                }

                dataMap = result.toMap()

                if (documentModel.isValidMap(dataMap) && !emitter.isDisposed) {
                    resultSet.add(documentModel.fromMap(dataMap))
                }

                result = results?.next()
            }

            if (!emitter.isDisposed) {
                emitter.onNext(resultSet.completeBatch())
            } else {
                emitter.onComplete()
            }
        }
    }

    private fun <T : Document2> subscribeOrdered(
        documentStore: DocumentStore, documentClass: Class<T>,
        query: Query, ordering: List<String>,
        batchSize: Int, emitter: ObservableEmitter<BatchedQueryResult<T>>
    ) {
        val serializedEmitter = emitter.serialize()
        val documentModel: DocumentModel<T> = documentStore.getMapper(documentClass)
        val executor = AppExecutors.createExecutor()

        // This BatchState is shared by both passes of emitOrdered and by emitBatch, so only one
        // complete batch is sent during the load.
        val batchState = BatchState()
        batchState.isActive = true

        executor.execute {
            emitOrdered(
                query,
                serializedEmitter,
                documentModel,
                ordering,
                batchState,
                executor,
                batchSize
            )
        }
    }

    private fun <T : Document2> emitOrdered(
        query: Query,
        emitter: ObservableEmitter<BatchedQueryResult<T>>,
        documentModel: DocumentModel<T>,
        ordering: List<String>,
        batchState: BatchState,
        executor: Executor,
        batchSize: Int
    ) {
        // Emit the first batch.
        val initialResult = query.execute()

        // Rows that fail isValidMap are dropped before keying; each remaining row needs a String
        // "id" or the cast throws, and rows with the same id keep only the last one.
        val initMap: Map<String, MutableMap<String, Any?>> = initialResult.use { resultSet ->
            resultSet
                .allResults()
                .map(Result::toMap)
                .filter(documentModel::isValidMap)
                .associateBy { it["id"] as String }
        }

        // mutableMapOf keeps insertion order, so the first pass follows the query's result order.
        val rowsById: MutableMap<String, MutableMap<String, Any?>> = mutableMapOf()
        rowsById.putAll(initMap)

        val queryMap: ConcurrentHashMap<String, MutableMap<String, Any?>> = ConcurrentHashMap()
        // The loops iterate over rowsById while entries are taken out of queryMap, so removal never
        // changes the map being iterated. When queryMap becomes empty, emitBatch marks the final
        // batch.
        queryMap.putAll(rowsById)

        val resultSet: CopyOnWriteArrayList<T> = CopyOnWriteArrayList()
        // Called after each added item; it emits only on a batchSize boundary and uses queryMap to
        // decide between a partial and a complete batch.
        val emitNextBatch = { emitBatch(batchState, resultSet, batchSize, emitter, queryMap) }

        // First pass: ids absent from ordering, in result order.
        for (id in rowsById.keys) {
            // Only items that are not in the ordering list.
            if (id in ordering) {
                continue
            }

            if (emitter.isDisposed) {
                Logger2.errorLogger.log("Initial query disposed returning...")

                // No initial query run, return.
                emitter.onComplete()

                return
            }

            // Removing returns the map and removes the map entry.
            val dataMap = queryMap.remove(id) ?: continue

            // An entry removed here while disposed is not added, so it never reaches resultSet.
            if (emitter.isDisposed) {
                continue
            }

            resultSet.add(documentModel.fromMap(dataMap))

            emitNextBatch()
        }

        // Second pass follows ordering; ids with no row are skipped, and a repeated id is added
        // once because its entry is already gone.
        for (id in ordering) {
            if (emitter.isDisposed) {
                Logger2.errorLogger.log("Initial query disposed returning...")

                // No initial query run, return.
                emitter.onComplete()

                return
            }

            // Removing returns the map and removes the map entry.
            val dataMap = queryMap.remove(id) ?: continue

            if (emitter.isDisposed) {
                continue
            }

            resultSet.add(documentModel.fromMap(dataMap))

            // Example: ordering [1,2], rows {2,3} and batchSize 1: adding 3 leaves 2 in queryMap,
            // so it is partial; adding 2 empties queryMap, so it is complete.
            emitNextBatch()
        }

        // Reached with isActive still true when the last item did not land on a batch boundary or
        // there were no rows.
        if (batchState.isActive && !emitter.isDisposed) {
            batchState.isActive = false

            emitter.onNext(resultSet.completeBatch())
        }

        // Stay subscribed for new items.
        val token = query.addChangeListener(executor) { change ->
            onOrderedChange(
                emitter,
                documentModel,
                ordering,
                change
            )
        }

        // Changes after this point go through onOrderedChange, which sends full lists and no
        // partial batches.
        emitter.setDisposable(OrderedListenerDisposable(emitter, executor, token))
    }

    private fun <T : Document2> emitBatch(
        batchState: BatchState,
        resultSet: CopyOnWriteArrayList<T>,
        batchSize: Int,
        emitter: ObservableEmitter<BatchedQueryResult<T>>,
        queryMap: ConcurrentHashMap<String, MutableMap<String, Any?>>
    ) {
        // Example: batchSize 3 and 7 items give partial batches at 3 and 6; at 7 the modulus
        // fails, so emitOrdered's final check sends the complete batch.
        if (batchState.isActive && resultSet.size % batchSize == 0 && !emitter.isDisposed) {
            // An empty query map means every item has been added.
            if (queryMap.isEmpty()) {
                batchState.isActive = false

                emitter.onNext(resultSet.completeBatch())
            } else {
                emitter.onNext(resultSet.partialBatch())
            }
        }
    }

    /**
     * Ordered queries should not batch changes they should just return the full list.
     */
    private fun <T : Document2> onOrderedChange(
        emitter: ObservableEmitter<BatchedQueryResult<T>>,
        documentModel: DocumentModel<T>,
        ordering: List<String>,
        queryChange: QueryChange
    ) {
        // Locking on the emitter means overlapping change callbacks build and emit their lists one
        // at a time.
        synchronized(emitter) {
            val queryError: CouchbaseLiteException? = queryChange.getError()

            if (queryError != null) {
                Logger2.errorLogger.log(queryChange.getError(), "Error executing live query refresh")

                // Emit errors.
                emitter.onError(queryError)

                return
            }

            if (emitter.isDisposed) {
                emitter.onComplete()

                return
            }

            val results = queryChange.getResults()

            var initMap: MutableMap<String, MutableMap<String, Any?>> = mutableMapOf()

            // A null result set leaves initMap empty, so the change emits an empty complete list.
            if (results != null) {
                results.use { resultSet ->
                    initMap = resultSet
                        .allResults()
                        .map(Result::toMap)
                        .filter(documentModel::isValidMap)
                        .associateBy { it["id"] as String }
                        .toMutableMap()
                }
            }

            // A fresh map for each change, holding the ids not yet placed; the two passes below
            // follow the same order as emitOrdered.
            val queryMap: MutableMap<String, MutableMap<String, Any?>>? = ConcurrentHashMap(initMap)

            val resultList: MutableList<T> = ArrayList()

            // Unordered ids come first, in result order.
            for (id in initMap.keys) {
                // Only items that are not in the ordering list.
                if (id in ordering) {
                    continue
                }

                if (emitter.isDisposed) {
                    emitter.onComplete()

                    return
                }

                // Removing returns the map and removes the map entry.
                val map = queryMap?.remove(id) ?: continue

                if (emitter.isDisposed) {
                    continue
                }

                resultList.add(documentModel.fromMap(map))
            }

            // Ordered ids follow; ids in ordering with no row in this change are skipped.
            for (id in ordering) {
                if (emitter.isDisposed) {
                    emitter.onComplete()

                    return
                }

                // Removing returns the map and removes the map entry.
                val dataMap = queryMap?.remove(id) ?: continue

                if (emitter.isDisposed) {
                    continue
                }

                resultList.add(documentModel.fromMap(dataMap))
            }

            // One complete list per change, with no partial batches.
            if (!emitter.isDisposed) {
                emitter.onNext(resultList.completeBatch())
            } else {
                emitter.onComplete()
            }
        }
    }
}
