package com.prilano.marketing.persistence;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This is the entry point for clients of a thin persistence framework over orm-lite using your persistence bindings and pojos via DaoManager
 */
@Singleton
public class PersistenceManager {
    @Inject ModelObjectCache _modelObjectCache;
    @Inject ApplicationOpenHelper _helper;

    @Inject
    public PersistenceManager() {
    }

    /**
     * Used to create tables - ensure tables are created and return a Dao for result objects
     *
     * @param clazz the class of the persisted objects
     * @param arg The id of this class
     * @return a Dao using the shared object cache
     */
    public <T, ID> Dao<T, ID> createDao(Class<T> clazz, Class<ID> arg) throws SQLException {
        // Every DAO is built on the single helper's connection source.
        ConnectionSource cs = _helper.getConnectionSource();
        // Tables are created here, not in onCreate. They are created only when missing, so repeat
        // calls for the same class leave existing tables in place.
        TableUtils.createTableIfNotExists(cs, clazz);
        Dao<T, ID> dao = DaoManager.createDao(cs, clazz);
        // Every DAO shares one cache, so objects loaded through any DAO go through
        // ModelObjectCache.put and its PostConstruct handling.
        dao.setObjectCache(_modelObjectCache);
        return dao;
    }

	/**
	 * Used to create tables when id is a string
     *
	 * @param clazz the class of the persisted objects
	 * @return a Dao using the shared object cache
	 */
    public <T> Dao<T, String> createDao(Class<T> clazz) throws SQLException{
        // For entities whose id type is String.
        return createDao(clazz, String.class);
    }

}
