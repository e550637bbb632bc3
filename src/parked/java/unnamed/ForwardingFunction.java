/*
 * Kotlin Function1 adapter that casts its argument to lk0 and returns Mapper.apply of the wrapped
 * Mapper and that argument; any other argument type throws ClassCastException.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public class ForwardingFunction implements Function1 {
    public final Mapper target;

    public ForwardingFunction(Mapper target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object obj) {
        return Mapper.apply(this.target, (lk0) obj);
    }
}
