// Stand-in for Realm Java's io.realm.RealmChangeListener: told after each commit to the store.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
