package com.prilano.marketing.library.operation;

import android.util.Base64;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.model.Content;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class encapsulates the operations necessary to persist a Collection of Folio Parts to a String
 * that can then be persisted in the database. It also provides then ability to reload a Collection of Folio
 * Parts from a String in the database.
 *
 */
@Singleton
public class PersistenceUtils {

    @Inject
    public PersistenceUtils() {}

    /**
     * Restores a collection of persisted objects through the use of the provided Queryable
     *
     * @param input The stream to read from
     * @param collection The collection into which objects should be placed
     * @param queryable The queryable which will perform the look-ups for the objects
     * @param <T> The specific type of objects to be read
     * @throws IOException thrown if there is a problem reading the input stream
     * @throws SQLException thrown if there is a problem reading the database
     */
    public <T> void readPersistedObjectCollection(ObjectInputStream input, Collection<T> collection, Queryable<T> queryable) throws IOException, SQLException {
        // Reads a single count and then that many IDs, which is the layout
        // writeObjectCollectionsForPersistence produces for one collection. The stream must
        // already be Base64-decoded.
        int count = input.readInt();

        for (int i = 0; i < count; i++) {

            String key = input.readUTF();
            T object = queryable.queryForId(key);

            // IDs with no matching row are logged and skipped, so the collection can gain fewer
            // objects than count.
            if (object != null) {
                collection.add(object);
            } else {
                DpsLog.e(DpsLogCategory.DATABASE, "Unable to find FolioPart: " + key);
            }

        }
    }

    /**
     * Converts a collection of Collections of persistable objects to string for database storage
     *
     * @param persistable The Collections containing the persistable objects to be serialized
     * @return The string representing the persisted objects or null if a failure has occurred
     * @throws IOException Thrown if there is a problem serializing, or deserializing, the object
     */
    public String writeObjectCollectionsForPersistence(Iterable<? extends Collection<? extends Content<?>>> persistable) throws IOException {
        // On failure the IOException is logged and null is returned, instead of the exception
        // propagating.
        ByteArrayOutputStream out = null;
        String serializedString = null;
        try {
            out = new ByteArrayOutputStream();
            ObjectOutputStream objOut = new ObjectOutputStream(out);

            // Serialize all of the parts for the collections into bytes
            for (Collection<? extends Content<?>> objects : persistable) {
                // Holding the collection's lock while writing keeps its size and its IDs
                // consistent with any code that changes the collection under the same lock.
                synchronized (objects) {
                    // Each collection is written as its size followed by that many storage IDs,
                    // with no count of collections in front. For example, collections of 2 and 0
                    // items give int 2, id, id, int 0.
                    objOut.writeInt(objects.size());
                    for (Content<?> mapObjectValue : objects) {
                        objOut.writeUTF(mapObjectValue.getLocalStorageId());
                    }
                }
            }

            // Closing flushes the object stream. Reading out.toByteArray() before this could miss
            // buffered bytes.
            objOut.close();

            // Encode that set of bytes into base64
            serializedString = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
            }
        }

        return serializedString;
    }

    /**
     * Restores a map of persisted objects from the given input stream. The map will be filled with Collections
     * filled with the persisted objects.
     *
     * @param input The stream representing the serialized objects
     * @param objectMap The map into which the collections of persisted objects are to be placed
     * @param queryable The queryable which is capable of querying by ID for the correct object type
     * @param <T> The type of object to restore
     * @throws IOException There was a problem reading the stream
     */
    public <T> void readPersistedObjectMap(ObjectInputStream input, Map<String, ArrayList<T>> objectMap, Queryable<T> queryable) throws IOException, SQLException {
        // The layout read here must match writeObjectMapForPersistence: the entry count, then for
        // each entry its item count, its key and its item IDs. The item count comes before the
        // key.
        int mapSize = input.readInt();

        for(int i=0; i < mapSize; i++) {
            int setCount = input.readInt();
            String key = input.readUTF();

            ArrayList<T> vals = new ArrayList<T>();
            for (int j = 0; j < setCount; j++) {
                String setVal = input.readUTF();
                T object = queryable.queryForId(setVal);

                // Missing rows are logged and skipped, so a key can map to a shorter list or an
                // empty one.
                if (object != null) {
                    vals.add(object);
                } else {
                    DpsLog.e(DpsLogCategory.DATABASE, "Unable to find FolioPart: " + setVal);
                }
            }

            // A repeated key replaces the list stored under it earlier.
            objectMap.put(key, vals);
        }
    }

    /**
     * Converts a map of Collections of persistable objects to string for database storage
     *
     * @param persistable The map containing the persistable objects to be serialized
     * @return The string representing the map or null if a failure has occurred
     * @throws IOException Thrown if there is a problem serializing, or de-serializing, the object
     */
    public String writeObjectMapForPersistence(Map<String, ? extends Collection<? extends Content<?>>> persistable) throws IOException {
        ByteArrayOutputStream out = null;
        String serializedString = null;
        try {
            out = new ByteArrayOutputStream();
            ObjectOutputStream objOut = new ObjectOutputStream(out);

            // Write the map length
            objOut.writeInt(persistable.size());

            // Serialize all of the parts for the map into bytes
            for (Map.Entry<String, ? extends Collection<? extends Content<?>>> sectionMapping : persistable.entrySet()) {
                Collection<? extends Content<?>> mapObject = sectionMapping.getValue();
                synchronized (mapObject) {
                    // For example, {"a": [p1, p2]} is written as int 1, int 2, "a", then the
                    // storage IDs of p1 and p2.
                    objOut.writeInt(mapObject.size());
                    objOut.writeUTF(sectionMapping.getKey());
                    for (Content<?> mapObjectValue : mapObject) {
                        objOut.writeUTF(mapObjectValue.getLocalStorageId());
                    }
                }
            }

            objOut.close();

            // Encode that set of bytes into base64
            serializedString = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
            }
        }

        return serializedString;
    }

    /**
     * Returns an Object that was serialized and persisted in the passed InputStream
     *
     * @param input The input stream to read from
     * @return The object that could be read from the stream
     * @throws IOException thrown if there is a problem reading the stream
     */
    public Object readPersistedObject(ObjectInputStream input) throws IOException {
        Object o = null;
        try {
            // Returns null both when the stream holds a null and when the class cannot be found.
            // Both cases are only logged.
            o = input.readObject();
            if (o == null) {
                DpsLog.e(DpsLogCategory.DATABASE, "Read object return null");
            }
        } catch (ClassNotFoundException e) {
            DpsLog.e(DpsLogCategory.DATABASE, "ClassNotFoundException: There was a problem de-serializing the content ");
        }
        return o;
    }

    /**
     * Converts an object to a string for database persistence
     *
     * @param persistable An object to be persisted as a string
     * @param <T> The type of object to be persisted
     * @return The string representing the object or null if a failure has occurred
     *
     * @throws IOException Thrown if there is a problem serializing, or de-serializing, the object
     */
    public <T> String writeObjectForPersistence(T persistable) throws IOException {

        // Unlike the collection writers, this uses Java serialization of the whole object, so the
        // persisted form depends on the object's class staying compatible for readPersistedObject.
        String serializedString = null;
        try {
            // Create the stream to which the object will be written
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // Create an object output stream that writes into the byte stream
            ObjectOutputStream objOut = new ObjectOutputStream(out);

            // Serialize the object
            objOut.writeObject(persistable);
            objOut.close();

            // Encode that set of bytes into base64
            serializedString = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);

            // Clean up
            out.close();
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the content");
        }

        return serializedString;
    }
}
