/*
 * A Kotlin function that casts its argument to Boolean and returns the result of
 * BooleanMapper.map.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public class BooleanFunction implements Function1 {
    public static final BooleanFunction INSTANCE = new BooleanFunction();

    @Override
    public Object invoke(Object bool) {
        return BooleanMapper.map((Boolean) bool);
    }
}
