package com.prilano.marketing.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.support.ConnectionSource;
import com.prilano.marketing.R;
import com.prilano.marketing.persistence.datatypes.FolioPartType;
import com.prilano.marketing.persistence.datatypes.OperationType;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The openHelper that is called on creation of connection and responsible for upgrading the database
 * Takes care of version upgrades etc.
 */
@Singleton
//we need to make sure there is only one instance of this
public class ApplicationOpenHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "com.prilano.marketing.db";
    /**
     * Raising this number makes onUpgrade run with the stored version and this one.
     */
    private static final int    DATABASE_VERSION = 7;
    /**
     * Counts constructions for the whole process and is used to reject a second instance.
     */
    private static final AtomicInteger _instanceCount = new AtomicInteger(0);

    @Inject
    UpgradeHelper _upgradeHelper;

    @Inject
    public ApplicationOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);//raw resource with the configuration for the orm lite entities
        // If the count was already 1, undo the increment so it still equals the number of
        // instances built, then fail.
        if (_instanceCount.incrementAndGet() != 1) {
            _instanceCount.decrementAndGet();
            throw new IllegalStateException("Only one instance of ApplicationOpenHelper should exist. Use Dagger Injection!");
        }
        // These are registered in the constructor so the custom column types are known before any
        // DAO is created from this helper's connection source.
        DataPersisterManager.registerDataPersisters(FolioPartType.getSingleton());//register FolioPartType
        DataPersisterManager.registerDataPersisters(OperationType.getSingleton());//register OperationType
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        //tables are created when the DAOs are created, not here
    }

    @Override
    public void onUpgrade(SQLiteDatabase
                                  sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Relies on member injection having set _upgradeHelper before the database is first
        // opened.
        _upgradeHelper.upgradeDatabase(sqLiteDatabase,oldVersion, newVersion);
    }

}
