// Stand-in for Realm Java's io.realm.RealmModel (the native Realm store can't load here): marks a model class.
package io.realm;

public interface RealmModel {
}
