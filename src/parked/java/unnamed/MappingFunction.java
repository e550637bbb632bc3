/*
 * A Kotlin function bound to one SelectionController. It casts each argument to SelectionHolder
 * and returns SelectionController.transform applied to the owner and that holder.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public class MappingFunction
		implements Function1
{
	public final SelectionController owner;


	public MappingFunction(SelectionController owner)
	{
		this.owner = owner;
	}

	@Override
	public Object invoke(Object val)
	{
		return SelectionController.transform(owner, (SelectionHolder)val);
	}
}
