/*
 * Stores a FolioPart field as a string column that holds the part's local storage id, and turns
 * that id back into an object when a row is read. On read, resultToSqlArg takes the raw string and
 * sqlArgToJava resolves it by querying the Article table first and the OtherFolioPart table
 * second. It throws SQLException if neither table holds the id. On write, javaToSqlArg stores
 * getLocalStorageId(), the same key the read path looks up. Default values are rejected, and the
 * shared instance comes from getSingleton.
 */
package com.prilano.marketing.persistence.datatypes;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.support.DatabaseResults;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.FolioPart;
import com.prilano.marketing.model.OtherFolioPart;

import java.lang.reflect.Field;
import java.sql.SQLException;

public class FolioPartType extends BaseDataType {

  private static final FolioPartType _singleton = new FolioPartType();
  private static final String[] _associatedClassNames = new String[] { "com.prilano.marketing.model.FolioPart" };

  private FolioPartType() {
    super(SqlType.STRING, new Class<?>[0]);
  }

  protected FolioPartType(SqlType sqlType, Class<?>[] classes) {
    super(sqlType, classes);
  }

  public static FolioPartType getSingleton() {
    return _singleton;
  }

  @Override
  public String[] getAssociatedClassNames() {
    return _associatedClassNames;
  }

  @Override
  public Object sqlArgToJava(final FieldType fieldType, final Object javaObject, final int columnPos) throws SQLException {
    // The cast relies on the column value being the string that resultToSqlArg returns.
    String uuid = (String) javaObject;

    // Article is tried first, so an id present in both tables always resolves to the Article.
    FolioPart fp = Article.getDao().queryForId(uuid);

    if (fp == null) {
      fp = OtherFolioPart.getDao().queryForId(uuid);

      if (fp == null) {
        throw new SQLException("Could not find FolioPart for id: " + uuid);
      }
    }

    return fp;
  }

  @Override
  public Object javaToSqlArg(final FieldType fieldType, final Object javaObject) throws SQLException {
    try {
      FolioPart fp = (FolioPart) javaObject;
      // A null folio is written as a null column. Otherwise the local storage id is written, which
      // is the key sqlArgToJava queries by.
      return fp == null ? null : fp.getLocalStorageId();
    } catch (final Exception exception) {
      // Any failure here is rethrown as SQLException, including a ClassCastException for a value
      // that is not a FolioPart.
      throw SqlExceptionUtil.create("Could not serialize FolioPart: " + javaObject, exception);
    }
  }

  @Override
  public Object parseDefaultString(final FieldType fieldType, final String defaultStr) throws SQLException {
    throw new SQLException("Default values for FolioPart types are not supported");
  }

  @Override
  public Object resultToSqlArg(final FieldType fieldType, final DatabaseResults results, final int columnPos) throws SQLException {
    return results.getString(columnPos);
  }

  @Override
  public boolean isValidForField(final Field field) {
    // Accepts fields declared as FolioPart or any subtype of it.
    return FolioPart.class.isAssignableFrom(field.getType());
  }

  @Override
  public boolean isComparable() {
    return true;
  }

  @Override
  public boolean isAppropriateId() {
    return false;
  }

  @Override
  public Class<?> getPrimaryClass() {
    return FolioPart.class;
  }

}
