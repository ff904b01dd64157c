// Stand-in for Realm Java's io.realm.RealmResults: the live result of a query, a List whose rows are
// fetched again after the store has changed.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private List<E> rows;
    private long version = -1;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    private synchronized List<E> rows() {
        long now = query.store.version;
        if (now != version) {
            rows = query.run();
            version = now;
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    // A query over these results; it sees the store as it is when it runs.
    public RealmQuery<E> where() {
        return new RealmQuery<>(query);
    }

    public OrderedRealmCollectionSnapshot<E> createSnapshot() {
        return new OrderedRealmCollectionSnapshot<>(rows());
    }
}
