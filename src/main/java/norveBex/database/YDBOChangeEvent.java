/*
 * Carries the details of one change to a YDatabaseObject to YDBOChangeEventListener: a validated
 * type code, a validated reason code, the new row count, the change in row count, and optionally
 * the affected row and its index. Several constructors fill in defaults and differ in which fields
 * they set.
 */
package norveBex.database;

import norveBex.base.YProgramException;

/**
 *
 * <p>Ereignis für Änderungen an YDatabaseObject:
 * Datensatz eingefügt, Werte geändert, einen oder alle gelöscht, ersetzt ooder getauscht.</p>
 *
 */
public class YDBOChangeEvent
{
  /**
   * Wraps an event type code and rejects any code outside 1..8 at construction, so an event can
   * never carry an unknown type.
   */
  public static class ChangeEventType
  {
    public static final int FIELDSCHANGED = 2;
    public static final int ROWVALUESCHANGED = 2;
    public static final int ROWINSERTED = 1;
    public static final int ROWREMOVED = 3;
    public static final int REPLACEALL = 4;
    public static final int INTERCHANGE = 5;
    public static final int ROWSELECTED = 6;
    public static final int RESTRUCTURED = 7;
    public static final int ROWCOUNTCHANGED = 8;
    /**
     * Exclusive upper bound of the valid type codes.
     */
    private static final int RESERVED = 9;

    private final int id;

    ChangeEventType(int id)
    throws YProgramException
    { if (id <= 0 || id >= RESERVED)
      { throw new YProgramException(this
        , String.valueOf(id)+" ist keine gültige Kodierung für ChangeEventType.");
      }
      this.id = id;
    }

    public int getId()
    { return id;
    }
  }

  /**
   * Wraps a reason code in the same way, accepting only 1..6.
   */
  public static class ChangeEventReason
  {
    public static final int ANY = 1;
    public static final int DATAEXCANCHED = 2;
    public static final int DEFAULTSSET = 3;
    public static final int ROWINSERTED = 4;
    public static final int ROWSREMOVED = 5;
    public static final int REVERTED = 6;
    private static final int RESERVED = 7;

    private final int id;

    ChangeEventReason(int id)
    throws YProgramException
    { if (id <= 0 || id >= RESERVED)
      { throw new YProgramException(this
        , String.valueOf(id)+" ist keine gültige Kodierung für ChangeEventReason.");
      }
      this.id = id;
    }

    public int getId()
    { return id;
    }
  }

  protected int rowCount;
  /**
   * Positive when rows were added and negative when rows were removed.
   */
  protected int diffRowCount;
  protected YRowValues activeRow;
  /**
   * Set to -1 when no row is attached.
   */
  protected int iActiveRow;
  ChangeEventType changeEventType;
  ChangeEventReason changeEventReason;

  public YDBOChangeEvent(int changeEventType, int changeEventReason
    , int rowCount, int diffRowCount
    , int iActiveRow, final YRowValues activeRow)
  throws YProgramException
  { this.changeEventType = new ChangeEventType(changeEventType);
    this.changeEventReason = new ChangeEventReason(changeEventReason);
    this.rowCount = rowCount;
    this.diffRowCount = diffRowCount;
    this.iActiveRow = iActiveRow;
    this.activeRow = activeRow;
  }

  /**
   * Used for events that concern the row set as a whole, so no active row is attached.
   */
  public YDBOChangeEvent(int changeEventType, int changeEventReason
    , int rowCount, int diffRowCount)
  throws YProgramException
  { this(changeEventType, changeEventReason
    , rowCount, diffRowCount
    , -1, null);
  }

  /**
   * Fills in ANY as the reason.
   */
  public YDBOChangeEvent(int changeEventType, int rowCount, int diffRowCount)
  throws YProgramException
  { this(changeEventType, ChangeEventReason.ANY, rowCount, diffRowCount);
  }

  public YDBOChangeEvent(final YRowValues rowValues, int changeEventReason)
  throws YProgramException
  {
    // A field change within a single row: the type is FIELDSCHANGED, the row count is 1, the
    // difference is 0 and the row index is 0, whatever the row's position in its object.
    this(ChangeEventType.FIELDSCHANGED, changeEventReason
        , 1, 0, 0, rowValues);
  }

  public YDBOChangeEvent(int changeEventType)
  throws YProgramException
  {
    // rowCount and diffRowCount are not assigned here, so they keep the int default of 0.
    activeRow = null;
    iActiveRow = -1;
    this.changeEventType = new ChangeEventType(changeEventType);
    changeEventReason = new ChangeEventReason(ChangeEventReason.ANY);
  }

  /**
   * With no arguments the event means that all contents were replaced (REPLACEALL) for reason ANY.
   */
  public YDBOChangeEvent()
  throws YProgramException
  { this(ChangeEventType.REPLACEALL);
  }

  /**
   * Attaches a row and its index, while rowCount and diffRowCount stay at 0.
   */
  public YDBOChangeEvent(int changeEventType, int iRow, final YRowValues rowValues)
  throws YProgramException
  {
    activeRow = rowValues;
    iActiveRow = iRow;
    this.changeEventType = new ChangeEventType(changeEventType);
    this.changeEventReason = new ChangeEventReason(ChangeEventReason.ANY);
  }

  // Liefert die neue Anzahl der Datensätze.
  public int getRowCount()
  { return rowCount;
  }

  // Liefert die Anzahl der geänderten Datensätze ((+)=hinzugefügte, (-)=gelöschte).
  public int getDiffRowCount()
  { return diffRowCount;
  }

  // Liefert den Index des Datansatzes mit den geänderten oder eingefügten Feldern.
  public int getActivRowIndex()
  { return iActiveRow;
  }

  // Liefert den Datansatz mit den geänderten oder eingefügten Feldern.
  public YRowValues getRowValues()
  { return activeRow;
  }

  public ChangeEventType getType()
  { return changeEventType;
  }

  public ChangeEventReason getReason()
  {
    return changeEventReason;
  }
}
