/*
 * Adapts a bean-style property described by PropertyInfo to the FieldEntry interface. Reads and
 * writes call the property's getter and setter by reflection. Name, type and generic type all come
 * from the same PropertyInfo. Every reflection failure (bad argument, denied access, or an
 * exception thrown inside the accessor) is rethrown as an unchecked MessageTypeException, so
 * callers handle a single exception type.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;

import org.msgpack.MessageTypeException;

public class FieldAccessor extends FieldEntry {
    public PropertyInfo fieldInfo;

    public FieldAccessor(PropertyInfo fieldInfo) {
        // The one-argument form uses FieldOption.DEFAULT.
        this(fieldInfo, FieldOption.DEFAULT);
    }

    public FieldAccessor(PropertyInfo fieldInfo, FieldOption packer) {
        super(packer);
        this.fieldInfo = fieldInfo;
    }

    public PropertyInfo getFieldInfo() {
        return fieldInfo;
    }

    @Override
    public Object get(final Object value) {
        try {
            return this.getFieldInfo().getReadMethod().invoke(value);
        } catch (final IllegalArgumentException e) {
            throw new MessageTypeException(e);
        } catch (final IllegalAccessException e) {
            throw new MessageTypeException(e);
        } catch (final InvocationTargetException e) {
            throw new MessageTypeException(e);
        }
    }

    @Override
    public String getName() {
        return this.getFieldInfo().getName();
    }

    @Override
    public Type getGenericType() {
        // The generic type comes from the getter's return type, while getType returns the property
        // type. A List<String> property yields the parameterized type here and plain List from
        // getType.
        return this.getFieldInfo().getReadMethod().getGenericReturnType();
    }

    @Override
    public Class<?> getType() {
        return this.getFieldInfo().getPropertyType();
    }

    @Override
    public void set(final Object target, final Object value) {
        try {
            this.getFieldInfo().getWriteMethod().invoke(target, value);
        } catch (final IllegalArgumentException e) {
            throw new MessageTypeException(e);
        } catch (final IllegalAccessException e) {
            throw new MessageTypeException(e);
        } catch (final InvocationTargetException e) {
            throw new MessageTypeException(e);
        }
    }

}
