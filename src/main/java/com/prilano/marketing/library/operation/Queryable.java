package com.prilano.marketing.library.operation;

import java.sql.SQLException;

/**
 * The purpose of this interface is to provide an operating agnostic way of
 * accomplishing a database query. This will allow the {@link PersistenceUtils}
 * to be generic and to have all of the Content objects interact with it.
 * 
 */
public interface Queryable<T> {
	/**
	 * PersistenceUtils treats a null result as a missing row, which it logs and skips.
	 */
	T queryForId(String id) throws SQLException;
}
