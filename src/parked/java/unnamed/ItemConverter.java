/*
 * A stateless Kotlin function, reused through INSTANCE, that casts its argument to Type and
 * returns TypeConversions.convertOrNull's result.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public class ItemConverter
		implements Function1
{

	public static final ItemConverter INSTANCE = new ItemConverter();

	@Override
	public Object invoke(Object p1)
	{
		return TypeConversions.convertOrNull((Type)p1);
	}
}
