/*
 * Stateless Function1 that casts its argument to SerializerConfig and returns Converter.convert of
 * it; INSTANCE is the one shared instance.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public class SingletonFunction implements Function1 {
    public static final SingletonFunction INSTANCE = new SingletonFunction();

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object obj) {
        return Converter.convert((SerializerConfig) obj);
    }
}
