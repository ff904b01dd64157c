// Stand-in for Realm Java's io.realm.RealmQuery: conditions on a field or a link path such as
// "favoritesUserData.isDeleted", tested on the stored objects by reflection.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {
    final Realm.Store store;
    private final Class<E> clazz;
    private final RealmQuery<E> base;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
        this.base = null;
    }

    // A query within the rows of another query (RealmResults.where()).
    RealmQuery(RealmQuery<E> base) {
        this.store = base.store;
        this.clazz = base.clazz;
        this.base = base;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> isNull(String fieldName) {
        return add(fieldName, Objects::isNull);
    }

    // Null when no object matches.
    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    private RealmQuery<E> add(String path, Predicate<Object> test) {
        conditions.add(o -> test.test(Realm.Store.value(o, path)));
        return this;
    }

    List<E> run() {
        List<E> rows = base != null ? base.run() : store.table(clazz);
        rows.removeIf(o -> !conditions.stream().allMatch(c -> c.test(o)));
        return rows;
    }
}
