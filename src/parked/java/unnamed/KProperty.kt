/*
 * Describes a property as a callable with const and lateinit flags and a getter that links back to
 * it.
 */
package unnamed

public interface KProperty<out V> : KCallable<V> {
    public val isConst: Boolean

    public val isLateinit: Boolean

    public val getter: Getter<V>

    public interface Accessor<out V> {
        public val property: KProperty<V>
    }

    public interface Getter<out V> : Accessor<V>, KFunction<V>
}
