/*
 * Stands in for Realm (realm-java): the in-memory store behind the io.realm stand-in. A row is the
 * stored model object itself (managed), kept per class in insertion order and, where the class has
 * a @PrimaryKey field, by key. Persisted fields are the non-static, non-transient fields without
 * @Ignore or @LinkingObjects, read and written by reflection. Nothing outlives the process.
 */
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class Store {

    /** Guards the tables for one read or write step. */
    private static final Object LOCK = new Object();
    /** One write transaction at a time, across threads. */
    static final ReentrantLock WRITE = new ReentrantLock();

    private static final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private static final Map<Class<?>, Map<Object, RealmObject>> keys = new HashMap<>();
    private static final Map<Class<?>, Model> models = new ConcurrentHashMap<>();
    /** Classes written since the open write transaction began. */
    private static final Set<Class<?>> written = new HashSet<>();
    /** Bumped by every write and commit, so live results know when to look again. */
    private static long version;

    private Store() {
    }

    /** The fields of a model class. */
    private static final class Model {
        final Map<String, Field> fields = new HashMap<>();
        final List<Field> persisted = new ArrayList<>();
        Field primaryKey;

        Model(Class<?> type) {
            for (Class<?> c = type; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || field.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.put(field.getName(), field);
                    if (!field.isAnnotationPresent(LinkingObjects.class)) {
                        persisted.add(field);
                        if (field.isAnnotationPresent(PrimaryKey.class)) {
                            primaryKey = field;
                        }
                    }
                }
            }
        }
    }

    private static Model model(Class<?> type) {
        return models.computeIfAbsent(type, Model::new);
    }

    static long version() {
        synchronized (LOCK) {
            return version;
        }
    }

    /** Ends the write transaction; returns the classes it wrote. */
    static Set<Class<?>> endWrite() {
        synchronized (LOCK) {
            version++;
            Set<Class<?>> classes = new HashSet<>(written);
            written.clear();
            return classes;
        }
    }

    private static void wrote(Class<?> type) {
        written.add(type);
        version++;
    }

    /** A snapshot of the rows of one class. */
    static List<RealmObject> rows(Class<?> type) {
        synchronized (LOCK) {
            List<RealmObject> table = tables.get(type);
            return table != null ? new ArrayList<>(table) : new ArrayList<>();
        }
    }

    // ---- writes

    /**
     * Stores the objects with everything they link to. A class with a primary key overwrites the
     * row holding that key (every persisted field, lists replaced) when update is set, and fails
     * otherwise; other classes always get a new row. Managed objects are returned as they are.
     */
    static List<RealmObject> copyIn(Iterable<?> objects, boolean update) {
        synchronized (LOCK) {
            Map<RealmObject, RealmObject> done = new IdentityHashMap<>();
            List<RealmObject> rows = new ArrayList<>();
            for (Object object : objects) {
                rows.add(copyIn((RealmObject) object, update, done));
            }
            return rows;
        }
    }

    private static RealmObject copyIn(RealmObject object, boolean update, Map<RealmObject, RealmObject> done) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (object.managed) {
            if (object.deleted) {
                throw new IllegalArgumentException("A deleted object cannot be copied into Realm.");
            }
            return object;
        }
        RealmObject row = done.get(object);
        if (row != null) {
            return row;
        }
        Class<?> type = object.getClass();
        Model model = model(type);
        Object key = model.primaryKey != null ? get(model.primaryKey, object) : null;
        if (model.primaryKey != null) {
            row = keys.computeIfAbsent(type, t -> new HashMap<>()).get(key);
            if (row != null && !update) {
                throw new RealmException("Primary key value already exists: " + key);
            }
        }
        if (row == null) {
            row = (RealmObject) newInstance(type);
            row.managed = true;
            tables.computeIfAbsent(type, t -> new ArrayList<>()).add(row);
            if (model.primaryKey != null) {
                keys.get(type).put(key, row);
            }
        }
        done.put(object, row);
        for (Field field : model.persisted) {
            Object value = get(field, object);
            if (value instanceof RealmObject) {
                value = copyIn((RealmObject) value, update, done);
            } else if (field.getType() == RealmList.class) {
                List<Object> elements = new ArrayList<>();
                if (value != null) {
                    for (Object element : (List<?>) value) {
                        elements.add(element instanceof RealmObject ? copyIn((RealmObject) element, update, done) : element);
                    }
                }
                // a stored object keeps its list object, as a managed list does
                @SuppressWarnings("unchecked")
                RealmList<Object> list = (RealmList<Object>) get(field, row);
                if (list == null || !list.managed) {
                    list = new RealmList<>();
                    list.managed = true;
                }
                list.clear();
                list.addAll(elements);
                value = list;
            }
            set(field, row, value);
        }
        wrote(type);
        return row;
    }

    /**
     * Deletes the managed objects given. Like Realm, it does not cascade, but drops the deleted rows
     * from every list that holds them and clears every single link to them.
     */
    static void delete(Collection<?> objects) {
        synchronized (LOCK) {
            Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
            for (Object object : objects) {
                RealmObject row = (RealmObject) object;
                if (row != null && row.managed && !row.deleted) {
                    gone.add(row);
                }
            }
            if (gone.isEmpty()) {
                return;
            }
            for (Object object : gone) {
                RealmObject row = (RealmObject) object;
                row.deleted = true;
                Model model = model(row.getClass());
                if (model.primaryKey != null) {
                    keys.get(row.getClass()).remove(get(model.primaryKey, row));
                }
                wrote(row.getClass());
            }
            for (List<RealmObject> table : tables.values()) {
                table.removeIf(gone::contains);
                for (RealmObject row : table) {
                    for (Field field : model(row.getClass()).persisted) {
                        Object value = get(field, row);
                        if (value instanceof RealmObject && gone.contains(value)) {
                            set(field, row, null);
                            wrote(row.getClass());
                        } else if (value instanceof RealmList && ((RealmList<?>) value).removeIf(gone::contains)) {
                            wrote(row.getClass());
                        }
                    }
                }
            }
        }
    }

    // ---- reads

    /** Detached deep copies of managed objects (lists copied, back-links left null). */
    static List<Object> copyOut(Iterable<?> objects) {
        synchronized (LOCK) {
            Map<Object, Object> done = new IdentityHashMap<>();
            List<Object> copies = new ArrayList<>();
            for (Object object : objects) {
                if (!(object instanceof RealmObject) || !((RealmObject) object).managed || ((RealmObject) object).deleted) {
                    throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
                }
                copies.add(copyOut(object, done));
            }
            return copies;
        }
    }

    private static Object copyOut(Object value, Map<Object, Object> done) {
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (List<?>) value) {
                list.add(copyOut(element, done));
            }
            return list;
        }
        if (!(value instanceof RealmObject)) {
            return value;
        }
        Object copy = done.get(value);
        if (copy == null) {
            copy = newInstance(value.getClass());
            done.put(value, copy);
            for (Field field : model(value.getClass()).persisted) {
                set(field, copy, copyOut(get(field, value), done));
            }
        }
        return copy;
    }

    /** The field of a model class by its Java name. */
    static Field field(Class<?> type, String name) {
        Field field = model(type).fields.get(name);
        if (field == null) {
            throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + type.getSimpleName());
        }
        return field;
    }

    /** The fields along a path such as "conditions.type", each looked up in the class the one before links to. */
    static Field[] path(Class<?> type, String path) {
        String[] names = path.split("\\.");
        Field[] fields = new Field[names.length];
        for (int i = 0; i < names.length; i++) {
            fields[i] = field(type, names[i]);
            type = target(fields[i]);
        }
        return fields;
    }

    /** The element class of a list or back-link field, else the field's class. */
    private static Class<?> target(Field field) {
        Type type = field.getGenericType();
        if (type instanceof ParameterizedType && List.class.isAssignableFrom(field.getType())) {
            Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (element instanceof Class) {
                return (Class<?>) element;
            }
        }
        return field.getType();
    }

    /**
     * The values at the end of a path from a row. Lists and back-links on the way fan out, so a
     * condition holds when any value matches, as in Realm.
     */
    static List<Object> values(Object row, Field[] path) {
        List<Object> current = Collections.singletonList(row);
        for (Field field : path) {
            List<Object> next = new ArrayList<>();
            for (Object object : current) {
                if (object == null) {
                    continue;
                }
                Object value = field.isAnnotationPresent(LinkingObjects.class) ? linking(object, field) : get(field, object);
                if (value instanceof List) {
                    next.addAll((List<?>) value);
                } else {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }

    /** Back-links: the rows whose field named by @LinkingObjects holds the target. */
    private static List<Object> linking(Object target, Field backlink) {
        Class<?> source = target(backlink);
        Field link = field(source, backlink.getAnnotation(LinkingObjects.class).value());
        List<Object> result = new ArrayList<>();
        for (RealmObject row : rows(source)) {
            Object value = get(link, row);
            if (value == target || value instanceof List && ((List<?>) value).contains(target)) {
                result.add(row);
            }
        }
        return result;
    }

    /** A copy of the list sorted by a field; nulls first when ascending, as in Realm. */
    static <E> List<E> sorted(List<E> list, String fieldName, Sort sort) {
        List<E> rows;
        synchronized (LOCK) {
            rows = new ArrayList<>(list);
        }
        Comparator<E> order = (a, b) -> {
            Object x = get(field(a.getClass(), fieldName), a);
            Object y = get(field(b.getClass(), fieldName), b);
            if (x == null || y == null) {
                return x == null ? (y == null ? 0 : -1) : 1;
            }
            @SuppressWarnings("unchecked")
            int result = ((Comparable<Object>) x).compareTo(y);
            return result;
        };
        rows.sort(sort == Sort.DESCENDING ? order.reversed() : order);
        return rows;
    }

    // ---- reflection

    private static Object newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not create an instance of " + type.getName(), e);
        }
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RealmException("Could not read " + field, e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new RealmException("Could not write " + field, e);
        }
    }
}
