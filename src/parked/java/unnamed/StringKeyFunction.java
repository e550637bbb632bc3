/*
 * Function1 that passes its stored key and its argument, cast to FunctionBuilder, to
 * KeyedBuilders.buildWithKey.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public class StringKeyFunction implements Function1 {

    public final String key;

    public StringKeyFunction(String key) {
        this.key = key;
    }

    @Override
    public Object invoke(Object o) {
        return KeyedBuilders.buildWithKey(key, (BuilderScope.Builders.FunctionBuilder) o);
    }
}
