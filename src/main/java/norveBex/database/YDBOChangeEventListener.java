package norveBex.database;

import norveBex.base.YException;

/** <p>
 *
 * Lauscht auf Daten-Veränderungen eines YDatabaseObject.</p>
 */
public interface YDBOChangeEventListener
{
  /** Die Datenmenge des YDatabaseObject wurde geändert. */
  public void dbObjectChanged(final YDBOChangeEvent changeEvent)
  throws YException;
}
