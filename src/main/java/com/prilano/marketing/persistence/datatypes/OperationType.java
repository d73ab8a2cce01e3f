/*
 * Stores an Operation field as a string column that holds the operation's id, and resolves that id
 * back to an object on read. sqlArgToJava tries four tables in a fixed order: SectionDownload,
 * SectionUpdate, FolioDownload, then FolioUpdate. It returns the first match, or null if every
 * lookup misses; it never throws for a missing id. javaToSqlArg writes getId() only for operations
 * that implement Persistable and writes null for anything else. Default values are rejected, and
 * this type reports itself as neither comparable nor usable as an id.
 */
package com.prilano.marketing.persistence.datatypes;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.support.DatabaseResults;
import com.prilano.marketing.library.operation.FolioDownload;
import com.prilano.marketing.library.operation.FolioUpdate;
import com.prilano.marketing.library.operation.Operation;
import com.prilano.marketing.library.operation.SectionDownload;
import com.prilano.marketing.library.operation.SectionUpdate;
import com.prilano.marketing.persistence.Persistable;

import java.lang.reflect.Field;
import java.sql.SQLException;

public class OperationType extends BaseDataType {

  private static final OperationType _singleton = new OperationType();
  private static final String[] _associatedClassNames = new String[] { "com.prilano.marketing.utils.operation.Operation" };

  private OperationType() {
    super(SqlType.STRING, new Class<?>[0]);
  }

  protected OperationType(SqlType sqlType, Class<?>[] classes) {
    super(sqlType, classes);
  }

  public static OperationType getSingleton() {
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

    // An operation may not exist in the database; null is returned then
    Operation op = SectionDownload.getDao().queryForId(uuid);

    // Each fallback runs only when the earlier lookups found nothing, so an id present in several
    // tables resolves to the first in order. For example, an id in both SectionUpdate and
    // FolioDownload yields the SectionUpdate.
    if (op == null) {
      op = SectionUpdate.getDao().queryForId(uuid);

      if (op == null) {
        op = FolioDownload.getDao().queryForId(uuid);

        if (op == null) {
          op = FolioUpdate.getDao().queryForId(uuid);
        }
      }
    }

    return op;
  }

  @Override
  public Object javaToSqlArg(final FieldType fieldType, final Object javaObject) throws SQLException {
    try {
      Operation op = (Operation) javaObject;

      // A null value or a non-Persistable operation fails this check, so its column is written as
      // null.
      if (op instanceof Persistable) {
        Persistable p = (Persistable) op;

        return op.getId();
      } else {
        return null;
      }
    } catch (final Exception exception) {
      // Any failure is rethrown as SQLException, including a ClassCastException for a value that
      // is not an Operation.
      throw SqlExceptionUtil.create("Could not serialize Operation: " + javaObject, exception);
    }
  }

  @Override
  public Object parseDefaultString(final FieldType fieldType, final String defaultStr) throws SQLException {
    // A default value declared for an Operation column fails with this exception instead of being
    // parsed.
    throw new SQLException("Default values for Operation types are not supported");
  }

  @Override
  public Object resultToSqlArg(final FieldType fieldType, final DatabaseResults results, final int columnPos) throws SQLException {
    return results.getString(columnPos);
  }

  @Override
  public boolean isValidForField(final Field field) {
    // Accepts fields declared as Operation or any subtype of it.
    return Operation.class.isAssignableFrom(field.getType());
  }

  @Override
  public boolean isComparable() {
    return false;
  }

  @Override
  public boolean isAppropriateId() {
    return false;
  }

  @Override
  public Class<?> getPrimaryClass() {
    return Operation.class;
  }

}
