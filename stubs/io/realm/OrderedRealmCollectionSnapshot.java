// Stand-in for Realm Java's io.realm.OrderedRealmCollectionSnapshot: the rows of a RealmResults at one moment.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class OrderedRealmCollectionSnapshot<E> extends ArrayList<E> {
    OrderedRealmCollectionSnapshot(Collection<E> rows) {
        super(rows);
    }
}
