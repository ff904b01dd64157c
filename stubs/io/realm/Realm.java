// Stand-in for Realm Java (io.realm.Realm), whose native store can't load on a desktop JVM or under
// Robolectric: a small object store, one per configuration file, held in memory for the process and
// written to its file after each commit (read back when first opened). Managed objects are the
// stored objects themselves; all handles share their store's one write transaction per thread.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    public interface Transaction {
        void execute(Realm realm);
    }

    static Context context;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Store> stores = new HashMap<>();
    // Async transactions run here, one after another, off the caller's thread.
    static final ExecutorService asyncTaskExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Realm async");
        thread.setDaemon(true);
        return thread;
    });

    final Store store;
    private final RealmConfiguration configuration;
    private volatile boolean closed;
    private List<RealmChangeListener<Realm>> listeners;
    private Handler handler;

    private Realm(Store store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
    }

    // A new Application (a new Robolectric test) starts with no open stores.
    public static synchronized void init(Context ctx) {
        if (ctx.getApplicationContext() != context)
            stores.clear();
        context = ctx.getApplicationContext();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        return getInstance(getDefaultConfiguration());
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Store store = stores.get(configuration.getPath());
        if (store == null)
            stores.put(configuration.getPath(), store = new Store(new File(configuration.getPath())));
        return new Realm(store, configuration);
    }

    public static synchronized boolean deleteRealm(RealmConfiguration configuration) {
        stores.remove(configuration.getPath());
        File file = new File(configuration.getPath());
        return !file.exists() || file.delete();
    }

    // The schema version.
    public long getVersion() {
        return configuration.getSchemaVersion();
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
        store.handles.remove(this);
    }

    // The listener is called on this thread's looper after each commit to the store.
    public void addChangeListener(RealmChangeListener<Realm> listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            handler = new Handler(Looper.myLooper());
            store.handles.add(this);
        }
        listeners.add(listener);
    }

    private void notifyChange() {
        handler.post(() -> {
            if (!closed)
                for (RealmChangeListener<Realm> listener : listeners)
                    listener.onChange(this);
        });
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        if (closed)
            throw new IllegalStateException("This Realm instance has already been closed.");
        return new RealmQuery<>(store, clazz);
    }

    public void beginTransaction() {
        if (closed)
            throw new IllegalStateException("This Realm instance has already been closed.");
        store.begin();
    }

    public void commitTransaction() {
        store.commit();
        for (Realm realm : store.handles)
            realm.notifyChange();
    }

    public void cancelTransaction() {
        store.cancel();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (store.writeLock.isHeldByCurrentThread())
                cancelTransaction();
            throw e;
        }
    }

    // Runs the transaction on the background thread with its own instance of this configuration.
    public void executeTransactionAsync(Transaction transaction) {
        asyncTaskExecutor.execute(() -> {
            Realm realm = getInstance(configuration);
            try {
                realm.executeTransaction(transaction);
            } finally {
                realm.close();
            }
        });
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        store.checkWrite();
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            store.add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // Copies the object and the objects it links to; an object of this store is returned as it is.
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        return (E) store.copy(object, new IdentityHashMap<>());
    }

    // The objects of one configuration, by class in insertion order.
    static final class Store {
        // The step in which the file grows.
        private static final int BLOCK = 64 * 1024;
        final File file;
        final ReentrantLock writeLock = new ReentrantLock();
        // The handles that have change listeners.
        final List<Realm> handles = new CopyOnWriteArrayList<>();
        // Bumped by every change, so that live results fetch their rows again.
        volatile long version;
        private Map<Class<?>, List<RealmModel>> tables = new LinkedHashMap<>();
        // The state at beginTransaction, put back by cancel.
        private Map<Class<?>, List<RealmModel>> savedTables;
        private Map<RealmModel, Object[]> savedValues;

        Store(File file) {
            this.file = file;
            if (file.exists())
                load();
            else
                save();
        }

        // The persisted fields: the model's own, less static and transient ones.
        static List<Field> fields(Class<?> c) {
            List<Field> fields = new ArrayList<>();
            for (; c != RealmObject.class && c != Object.class; c = c.getSuperclass())
                for (Field field : c.getDeclaredFields())
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
            return fields;
        }

        // The value at a field name or a link path; null when a link on the way is null.
        static Object value(Object object, String path) {
            try {
                for (String name : path.split("\\.")) {
                    if (object == null)
                        return null;
                    Field field = fields(object.getClass()).stream().filter(f -> f.getName().equals(name)).findFirst()
                            .orElseThrow(() -> new IllegalArgumentException("Invalid query: field '" + name + "' not found"));
                    object = field.get(object);
                }
                return object;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        synchronized <E> List<E> table(Class<E> clazz) {
            List<E> rows = new ArrayList<>();
            for (RealmModel object : tables.getOrDefault(clazz, new ArrayList<>()))
                rows.add(clazz.cast(object));
            return rows;
        }

        synchronized List<RealmModel> all() {
            List<RealmModel> all = new ArrayList<>();
            tables.values().forEach(all::addAll);
            return all;
        }

        synchronized boolean contains(RealmModel object) {
            return tables.getOrDefault(object.getClass(), new ArrayList<>()).stream().anyMatch(o -> o == object);
        }

        synchronized void add(RealmModel object) {
            if (object instanceof RealmObject)
                ((RealmObject) object).store = this;
            tables.computeIfAbsent(object.getClass(), c -> new ArrayList<>()).add(object);
            version++;
        }

        // Links to the deleted object become null, as in Realm.
        synchronized void delete(RealmObject object) {
            checkWrite();
            tables.get(object.getClass()).removeIf(o -> o == object);
            try {
                for (RealmModel other : all())
                    for (Field field : fields(other.getClass()))
                        if (field.get(other) == object)
                            field.set(other, null);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            version++;
        }

        RealmModel copy(RealmModel object, Map<RealmModel, RealmModel> copies) {
            checkWrite();
            if (object instanceof RealmObject && ((RealmObject) object).store == this)
                return object;
            RealmModel copy = copies.get(object);
            if (copy != null)
                return copy;
            try {
                copies.put(object, copy = object.getClass().getDeclaredConstructor().newInstance());
                for (Field field : fields(object.getClass())) {
                    Object value = field.get(object);
                    field.set(copy, value instanceof RealmModel ? copy((RealmModel) value, copies) : value);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
            add(copy);
            return copy;
        }

        void checkWrite() {
            if (!writeLock.isHeldByCurrentThread())
                throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }

        void begin() {
            if (writeLock.isHeldByCurrentThread())
                throw new IllegalStateException("The Realm is already in a write transaction.");
            writeLock.lock();
            synchronized (this) {
                savedTables = new LinkedHashMap<>();
                savedValues = new IdentityHashMap<>();
                tables.forEach((c, rows) -> savedTables.put(c, new ArrayList<>(rows)));
                try {
                    for (RealmModel object : all()) {
                        List<Field> fields = fields(object.getClass());
                        Object[] values = new Object[fields.size()];
                        for (int i = 0; i < values.length; i++)
                            values[i] = fields.get(i).get(object);
                        savedValues.put(object, values);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        void commit() {
            checkWrite();
            save();
            version++;
            writeLock.unlock();
        }

        void cancel() {
            checkWrite();
            synchronized (this) {
                tables = savedTables;
                try {
                    for (Map.Entry<RealmModel, Object[]> saved : savedValues.entrySet()) {
                        List<Field> fields = fields(saved.getKey().getClass());
                        for (int i = 0; i < fields.size(); i++)
                            fields.get(i).set(saved.getKey(), saved.getValue()[i]);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                version++;
            }
            writeLock.unlock();
        }

        // The file: the class of each object, then each object's field values, a link as the
        // index of the linked object. A link to an object outside this store fails, as in Realm.
        private synchronized void save() {
            List<RealmModel> all = all();
            Map<RealmModel, Integer> index = new IdentityHashMap<>();
            all.forEach(o -> index.put(o, index.size()));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeInt(all.size());
                for (RealmModel object : all)
                    out.writeUTF(object.getClass().getName());
                for (RealmModel object : all)
                    for (Field field : fields(object.getClass())) {
                        Object value = field.get(object);
                        if (value instanceof RealmModel && (value = index.get(value)) == null)
                            throw new IllegalArgumentException("'value' is not a valid managed object: " + field);
                        out.writeObject(value);
                    }
                out.close();
                // padded to whole blocks and never shorter, as Realm's file grows in steps, so a reader
                // that took the length first still reads a whole store; load() stops after the objects
                long blocks = (Math.max(bytes.size(), file.length()) + BLOCK - 1) / BLOCK;
                bytes.write(new byte[(int) (blocks * BLOCK - bytes.size())]);
                // written beside it and moved over in one step, so a reader never sees half a file
                Path temporary = Files.write(new File(file.getPath() + ".tmp").toPath(), bytes.toByteArray());
                Files.move(temporary, file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (java.io.IOException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        private void load() {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                List<RealmModel> all = new ArrayList<>();
                for (int i = in.readInt(); i > 0; i--) {
                    RealmModel object = (RealmModel) Class.forName(in.readUTF()).getDeclaredConstructor().newInstance();
                    add(object);
                    all.add(object);
                }
                for (RealmModel object : all)
                    for (Field field : fields(object.getClass())) {
                        Object value = in.readObject();
                        field.set(object, value != null && RealmModel.class.isAssignableFrom(field.getType())
                                ? all.get((Integer) value) : value);
                    }
            } catch (java.io.IOException | ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
