package com.prilano.marketing.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One changed property of a model object, named after the field that changed. Lists of these are
 * what the models' changed signals carry.
 */
public class PropertyChange<T>
{
  private final T _changedObject;
  private final String _propertyName;
  private final Object _oldValue;
  private final Object _newValue;

  /**
   * The changed object is taken untyped, because the base classes pass themselves for their T.
   */
  @SuppressWarnings("unchecked")
  public PropertyChange(Object changedObject, String propertyName, Object oldValue, Object newValue)
  {
    _changedObject = (T) changedObject;
    _propertyName = propertyName;
    _oldValue = oldValue;
    _newValue = newValue;
  }

  /**
   * Returns a modifiable list that holds this one change, so more changes can be added to it.
   */
  public static <T> List<PropertyChange<T>> createList(Object changedObject, String propertyName, Object oldValue, Object newValue)
  {
    List<PropertyChange<T>> list = new ArrayList<PropertyChange<T>>();
    list.add(new PropertyChange<T>(changedObject, propertyName, oldValue, newValue));
    return list;
  }

  /**
   * Used by the updateWith methods: a given value that differs from the old one is recorded as a
   * change and returned; a null (not given) or equal value leaves the old one.
   */
  static <T, V> V update(Object changedObject, List<PropertyChange<T>> changes, String propertyName, V oldValue, V newValue)
  {
    if (newValue == null || newValue.equals(oldValue))
    {
      return oldValue;
    }
    changes.add(new PropertyChange<T>(changedObject, propertyName, oldValue, newValue));
    return newValue;
  }

  public T getChangedObject()
  {
    return _changedObject;
  }

  public String getPropertyName()
  {
    return _propertyName;
  }

  public Object getOldValue()
  {
    return _oldValue;
  }

  public Object getNewValue()
  {
    return _newValue;
  }

  @Override
  public String toString()
  {
    return _propertyName + ": " + _oldValue + " -> " + _newValue;
  }
}
