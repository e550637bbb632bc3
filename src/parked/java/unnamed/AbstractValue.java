/*
 * Base for msgpack values that are themselves lists. They report only isArray as true,
 * asArrayValue hands back the value itself, and every other conversion throws
 * MessageTypeException. Subclasses supply the elements through AbstractList's get and size.
 */
package unnamed;

import java.util.AbstractList;

import org.msgpack.MessageTypeException;

/** Base class for list-backed values; converting to any other kind throws. */
public abstract class AbstractValue
		extends AbstractList<MsgPackValue>
		implements ArrayValue
{

	@Override
	public boolean isArray()
	{
		return true;
	}

	@Override
	public boolean isBinary()
	{
		return false;
	}

	@Override
	public boolean isBoolean()
	{
		return false;
	}

	@Override
	public boolean isMap()
	{
		return false;
	}

	@Override
	public boolean isNil()
	{
		return false;
	}

	@Override
	public boolean isNumber()
	{
		return false;
	}

	@Override
	public boolean isString()
	{
		return false;
	}

	@Override
	public BinaryValue asBinaryValue()
	{
		throw new MessageTypeException();
	}

	@Override
	public BooleanValue asBooleanValue()
	{
		throw new MessageTypeException();
	}

	@Override
	public MapValue asMapValue()
	{
		throw new MessageTypeException();
	}

	@Override
	public NumberValue asNumberValue()
	{
		throw new MessageTypeException();
	}

	@Override
	public StringValue asStringValue()
	{
		throw new MessageTypeException();
	}

	@Override
	public ArrayValue asArrayValue()
	{
		// Returns the same object rather than a copy, so callers read this list directly.
		return this;
	}
}
