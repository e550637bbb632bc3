/*
 * Operators that wrap the source flow's collect so that values pass through a decorating sink
 * before reaching the downstream collector. One sink drops nulls and the other runs a side action.
 * Nothing happens until collect is called.
 */
package unnamed

public fun <T : kotlin.Any> unnamed.Flow<T?>.filterNotNull(): unnamed.Flow<T> = object: unnamed.Flow<T> {
         override suspend fun collect(collector: unnamed.ValueSink<T>) {
          this@filterNotNull.collect(unnamed.FilterNotNullCollector<T> (collector)) 
         }
     }

public fun <T : kotlin.Any> unnamed.Flow<T>.onEach(action: suspend (value: T) -> kotlin.Unit): unnamed.Flow<T> = object: unnamed.Flow<T> {
         override suspend fun collect(collector: unnamed.ValueSink<T>) {
          this@onEach.collect(unnamed.OnEachCollector<T> (collector, action)) 
         }
     }
