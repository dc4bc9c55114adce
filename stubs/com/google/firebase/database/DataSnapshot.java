// Stand-in for the Firebase Realtime Database (com.google.firebase.database.DataSnapshot): a copy of
// what the in-memory tree held at a path when it was read. getValue() gives the stored value (a Map
// for a node, null for an absent path); getValue(Class) rebuilds a String, number, Boolean, Map or
// bean (through its public setters or public fields; children it has no property for are skipped).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(node);
    }

    public Object getValue() {
        return copy(value);
    }

    public <T> T getValue(Class<T> valueType) {
        try {
            // Failures surface here as IllegalArgumentException; Firebase throws DatabaseException
            // instead.
            return valueType.cast(convert(value, valueType));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not make a " + valueType.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object stored) {
        if (!(stored instanceof Map)) {
            return stored;
        }
        TreeMap<String, Object> node = new TreeMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) stored).entrySet()) {
            node.put(entry.getKey(), copy(entry.getValue()));
        }
        return node;
    }

    /** The property a method name names after the prefix ("getScan_credits" gives "scan_credits"). */
    static String propertyName(String methodName, String prefix) {
        if (methodName.length() <= prefix.length() || !methodName.startsWith(prefix)) {
            return null;
        }
        String name = methodName.substring(prefix.length());
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    private static Object convert(Object stored, Class<?> type) throws ReflectiveOperationException {
        if (stored == null) {
            return null;
        }
        if (type == Object.class) {
            return copy(stored);
        }
        if (type == String.class) {
            // Any value becomes its text here; Firebase's mapper throws when asked for a String
            // from a number or node.
            return String.valueOf(stored);
        }
        if (type == Boolean.class || type == boolean.class) {
            // A non-Boolean is read from its text here, so anything but "true" gives false;
            // Firebase's mapper throws instead.
            return stored instanceof Boolean ? stored : Boolean.valueOf(String.valueOf(stored));
        }
        if (Number.class.isAssignableFrom(boxed(type))) {
            // Text is parsed as a double here; Firebase's mapper does not turn text into numbers.
            Number number = stored instanceof Number ? (Number) stored : Double.valueOf(String.valueOf(stored));
            Class<?> box = boxed(type);
            // An out-of-range long wraps here (3000000000 gives -1294967296); Firebase's mapper
            // throws beyond the int range.
            if (box == Integer.class) return number.intValue();
            if (box == Long.class) return number.longValue();
            if (box == Double.class) return number.doubleValue();
            if (box == Float.class) return number.floatValue();
            if (box == Short.class) return number.shortValue();
            if (box == Byte.class) return number.byteValue();
            return number;
        }
        if (Map.class.isAssignableFrom(type)) {
            return copy(stored);
        }
        if (!(stored instanceof Map)) {
            throw new IllegalArgumentException("Can't make a " + type.getName() + " of " + stored);
        }
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object bean = constructor.newInstance();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) stored).entrySet()) {
            String name = String.valueOf(entry.getKey());
            Method setter = findSetter(type, name);
            if (setter != null) {
                Class<?> paramType = setter.getParameterTypes()[0];
                Object v = convert(entry.getValue(), paramType);
                if (v != null || !paramType.isPrimitive()) {
                    setter.invoke(bean, v);
                }
                continue;
            }
            try {
                Field field = type.getField(name);
                if (!Modifier.isStatic(field.getModifiers())) {
                    Object v = convert(entry.getValue(), field.getType());
                    if (v != null || !field.getType().isPrimitive()) {
                        field.set(bean, v);
                    }
                }
            } catch (NoSuchFieldException e) {
                // A child the bean has no property for is skipped.
            }
        }
        return bean;
    }

    private static Method findSetter(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            if (method.getParameterTypes().length == 1 && !Modifier.isStatic(method.getModifiers())
                    && name.equals(propertyName(method.getName(), "set"))) {
                return method;
            }
        }
        return null;
    }

    private static Class<?> boxed(Class<?> type) {
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return type;
    }
}
