/*
 * Kotlin Function1 singleton that casts its argument to KotlinType2 and returns TypeMapping.map of
 * it; an argument of any other type throws ClassCastException.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public class ObjectMapperFunction implements Function1 {

    public static final ObjectMapperFunction instance = new ObjectMapperFunction();

    @Override
    public Object invoke(Object o) {
        return TypeMapping.map((KotlinType2) o);
    }

}
