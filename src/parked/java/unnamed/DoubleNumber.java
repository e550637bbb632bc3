/*
 * Holds one double as a number value. It packs itself through MsgPacker as a double, converts to
 * narrower types with Java's truncating casts (2.9 gives 2, -2.9 gives -2), and prints through
 * Double.toString.
 */
package unnamed;

import java.io.IOException;

public class DoubleNumber extends AbstractNumberValue {
    public double value;

    public DoubleNumber(double value) {
        this.value = value;
    }

    @Override
    public void writeTo(MsgPacker packer) throws IOException {
        packer.packDouble(this.value);
    }

    @Override
    public byte byteValue() {
        return (byte) this.value;
    }

    @Override
    public double doubleValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // Equal only to ConfigFlagsBase values that report floating point, compared with == on
        // their double form. Any other type is unequal.
        if (!(o instanceof ConfigFlagsBase)) return false;
        ConfigFlagsBase value = (ConfigFlagsBase) o;
        if (!value.isFloatingPoint()) return false;

        return this.value == value.asFloatingPoint().toDouble();
    }

    @Override
    public double toDouble() {
        return this.value;
    }

    @Override
    public float floatValue() {
        return (float) this.value;
    }

    @Override
    public float toFloat() {
        return (float) this.value;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit pattern into 32 bits the way Double.hashCode does. 1.0 has bits
        // 0x3FF0000000000000, so the high half 0x3FF00000 xor the low half 0 gives 1072693248.
        long num = Double.doubleToLongBits(this.value);
        return (int) (num ^ num >>> 32);
    }

    @Override
    public int intValue() {
        return (int) this.value;
    }

    @Override
    public long longValue() {
        return (long) this.value;
    }

    @Override
    public short shortValue() {
        return (short) this.value;
    }

    @Override
    public String toString() {
        return Double.toString(this.value);
    }

    @Override
    public StringBuilder appendTo(StringBuilder dst) {
        dst.append(Double.toString(this.value));
        return dst;
    }
}
