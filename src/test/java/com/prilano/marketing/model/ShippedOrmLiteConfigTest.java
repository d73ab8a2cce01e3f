/*
 * Checks that the bundled raw ORMLite config equals what OrmLiteConfigUtil writes for the classes
 * in ViewerDatabaseConfigUtil.CLASSES, apart from the generation timestamp line. It also checks
 * that a DAO can be made and queried for every one of those classes.
 */
package com.prilano.marketing.model;

import static org.junit.Assert.assertEquals;

import com.google.common.io.ByteStreams;
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.prilano.marketing.persistence.PersistenceManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShippedOrmLiteConfigTest {

    private static String withoutDate(byte[] config) throws Exception {
        // Only the first generated-on line is removed, so two configs written at different times
        // still compare equal.
        return new String(config, "UTF-8").replaceFirst("# generated on [^\n]*\n", "");
    }

    @Test
    public void shippedConfigIsWhatTheUtilWritesAndMakesEveryDao() throws Exception {
        PersistenceManager persistenceManager = com.prilano.marketing.TestGraph.get(PersistenceManager.class);
        // The class sits in the default package and is found by name, and its CLASSES field is
        // read reflectively.
        Field persistedClasses = Class.forName("ViewerDatabaseConfigUtil").getDeclaredField("CLASSES");
        persistedClasses.setAccessible(true);
        Class<?>[] classes = (Class<?>[]) persistedClasses.get(null);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        OrmLiteConfigUtil.writeConfigFile(written, classes);

        byte[] shipped = ByteStreams.toByteArray(RuntimeEnvironment.getApplication().getResources().openRawResource(0x7f050001 /* raw/ormlite_config, pinned */));
        assertEquals(withoutDate(written.toByteArray()), withoutDate(shipped));
        for (Class<?> persistedClass : classes) {
            // A count of zero shows that each table exists and is empty in the test database.
            assertEquals(0, persistenceManager.createDao(persistedClass).countOf());
        }
    }
}
