// Stand-in for the Firebase Realtime Database (com.google.firebase.database.DatabaseReference): a
// path in the in-memory tree of FirebaseDatabase. setValue stores a String, Boolean, number, Map,
// List or bean (its public getters and public fields become children; null properties are left
// out), replacing what was at the path; setValue(null) removes it. Writes and single-value reads
// finish at once, and the listener is called directly on the calling thread.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Path parts are taken as given; Firebase's child throws a DatabaseException for a key holding
     * '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(Arrays.asList(path));
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) {
                childPath.add(part);
            }
        }
        return new DatabaseReference(database, childPath.toArray(new String[0]));
    }

    public Task<Void> setValue(Object value) {
        Object stored;
        try {
            stored = toStored(value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // A value that can't be converted gives a failed Task here, while Firebase's setValue
            // throws a DatabaseException from the call itself.
            return Tasks.forException(new IllegalArgumentException("Could not store " + value, e));
        }
        synchronized (database) {
            write(database.root, 0, stored);
        }
        return Tasks.forResult(null);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object value;
        synchronized (database) {
            value = DataSnapshot.copy(read());
        }
        listener.onDataChange(new DataSnapshot(value));
    }

    private Object read() {
        Object node = database.root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Puts value at path[depth..] under node; drops nodes left empty. */
    @SuppressWarnings("unchecked")
    private void write(TreeMap<String, Object> node, int depth, Object value) {
        if (depth == path.length) {
            node.clear();
            if (value instanceof Map) {
                node.putAll((Map<String, Object>) value);
            }
            return;
        }
        String key = path[depth];
        if (depth == path.length - 1) {
            if (value == null) {
                node.remove(key);
            } else {
                node.put(key, value);
            }
            return;
        }
        Object next = node.get(key);
        if (!(next instanceof TreeMap)) {
            if (value == null) {
                return;
            }
            next = new TreeMap<String, Object>();
            node.put(key, next);
        }
        TreeMap<String, Object> child = (TreeMap<String, Object>) next;
        write(child, depth + 1, value);
        if (child.isEmpty()) {
            node.remove(key);
        }
    }

    /** The form a value takes in the tree; null for nothing (an empty node is nothing). */
    private static Object toStored(Object value) throws ReflectiveOperationException {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        TreeMap<String, Object> node = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(node, String.valueOf(entry.getKey()), toStored(entry.getValue()));
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) {
                putChild(node, String.valueOf(i++), toStored(item));
            }
        } else {
            for (Method getter : value.getClass().getMethods()) {
                Class<?> type = getter.getReturnType();
                boolean isBoolean = type == boolean.class || type == Boolean.class;
                String name = DataSnapshot.propertyName(getter.getName(), isBoolean ? "is" : "get");
                if (name == null && isBoolean) {
                    name = DataSnapshot.propertyName(getter.getName(), "get");
                }
                if (name != null && getter.getParameterTypes().length == 0
                        && !Modifier.isStatic(getter.getModifiers())
                        && getter.getDeclaringClass() != Object.class) {
                    putChild(node, name, toStored(getter.invoke(value)));
                }
            }
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    putChild(node, field.getName(), toStored(field.get(value)));
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(TreeMap<String, Object> node, String key, Object stored) {
        if (stored != null) {
            node.put(key, stored);
        }
    }
}
