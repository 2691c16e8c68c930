/*
 * A database field value that only passes its column definition on to YFieldValue.
 */
package norveBex.database;

public class YDBFieldValue extends YFieldValue
{
  public YDBFieldValue(final YColumnDefinition columnDefinition)
  {
    super(columnDefinition);
  }
}
