/*
 * Abstract numeric value on top of M51: subclasses must supply conversions to BigInteger, byte,
 * short, int and long, while z() always answers true and e() returns this object itself.
 */
package unnamed;

import java.math.BigInteger;

public abstract class NumberValue extends M51 {
    public abstract BigInteger toBigInteger();

    public abstract byte toByte();

    public abstract int toInt();

    public abstract long toLong();

    public abstract short toShort();

    @Override
    public boolean z() {
        return true;
    }

    @Override
    public NumberValue e() {
        return this;
    }
}
