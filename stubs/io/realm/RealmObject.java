// Stand-in for Realm Java's io.realm.RealmObject: base class of the models. A managed object is the
// stored object itself and knows its store.
package io.realm;

public abstract class RealmObject implements RealmModel {
    // The store that holds this object; null while the object is unmanaged.
    transient Realm.Store store;

    public final void deleteFromRealm() {
        store.delete(this);
    }

    // False once the object was deleted from its store; an unmanaged object is valid.
    public final boolean isValid() {
        return store == null || store.contains(this);
    }
}
