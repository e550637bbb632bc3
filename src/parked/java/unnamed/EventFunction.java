/*
 * One-argument Kotlin function that casts its argument to ContentSource, throwing
 * ClassCastException otherwise, and returns EventHandler.filterByName for the stored Name.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public class EventFunction implements Function1 {

    public final Name name;

    public EventFunction(Name name) {
        this.name = name;
    }

    @Override
    public Object invoke(Object o) {
        return EventHandler.filterByName(name, (ContentSource) o);
    }
}
