/*
 * Stands in for Realm (realm-java): a query over one class of the in-memory store. Conditions are
 * and-ed; or() starts another branch of the innermost group. Field paths go through links, lists
 * and back-links ("conditions.type", "parentCategories.isActive") and hold when any value matches.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Keeps conditions as a stack of groups, each a list of or-branches of and-ed predicates:
 * conditions join the last branch of the innermost group, beginGroup pushes a group, or() opens a
 * branch, and endGroup folds the popped group into one condition of the enclosing branch. findAll
 * needs only the outer group open; it copies the branches and returns results that filter a fresh
 * snapshot of the class's rows on each evaluation, sorted when a sort field was set.
 */
public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    /** Open groups, innermost first; a group is its or-branches, a branch its conditions. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        groups.push(newGroup());
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return any(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return any(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return any(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        return any(fieldName, v -> {
            for (Integer value : values) {
                if (same(v, value)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> isNull(String fieldName) {
        return any(fieldName, Objects::isNull);
    }

    public RealmQuery<E> beginGroup() {
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("endGroup() without beginGroup()");
        }
        add(matches(groups.pop()));
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        if (sortField != null) {
            throw new IllegalStateException("A sorting order was already defined.");
        }
        Store.field(clazz, fieldName);
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("Missing endGroup()");
        }
        List<List<Predicate<Object>>> branches = new ArrayList<>();
        for (List<Predicate<Object>> branch : groups.peek()) {
            branches.add(new ArrayList<>(branch));
        }
        Predicate<Object> where = matches(branches);
        String field = sortField;
        Sort order = sortOrder;
        return new RealmResults<>(clazz, () -> {
            List<E> rows = new ArrayList<>();
            for (RealmObject row : Store.rows(clazz)) {
                if (where.test(row)) {
                    rows.add(clazz.cast(row));
                }
            }
            return field != null ? Store.sorted(rows, field, order) : rows;
        });
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    private RealmQuery<E> any(String fieldName, Predicate<Object> test) {
        Field[] path = Store.path(clazz, fieldName);
        add(row -> {
            for (Object value : Store.values(row, path)) {
                if (test.test(value)) {
                    return true;
                }
            }
            return false;
        });
        return this;
    }

    private void add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> branches = groups.peek();
        branches.get(branches.size() - 1).add(condition);
    }

    private static Predicate<Object> matches(List<List<Predicate<Object>>> branches) {
        return row -> {
            for (List<Predicate<Object>> branch : branches) {
                boolean all = true;
                for (Predicate<Object> condition : branch) {
                    if (!condition.test(row)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    return true;
                }
            }
            return false;
        };
    }

    /** Equal values; numbers by value, so an int field matches an Integer argument. */
    private static boolean same(Object value, Object argument) {
        if (value instanceof Number && argument instanceof Number) {
            return ((Number) value).longValue() == ((Number) argument).longValue();
        }
        return Objects.equals(value, argument);
    }
}
