package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YProgramException;
import norveBex.base.YUIEvent;
import norveBex.base.YUnimplementedException;
import norveBex.base.YViewPortException;
import norveBex.database.YDBOChangeEvent.ChangeEventType;
import norveBex.database.YDBOChangeEvent.ChangeEventReason;

import java.util.ArrayList;
import java.util.Set;

/**
 * YSubRowObjectList ist eine YRowObjectList, die als Unterliste einer Masterliste geführt wird.
 * Zu jeder Zeile der Masterliste wird ein SubViewPort verwaltet, der nur die zugehörigen Zeilen dieser Liste zeigt.
 * Der aktive ViewPort folgt der aktiven Zeile der Masterliste.
 */
public abstract class YSubRowObjectList extends YRowObjectList
{
  private YRowObjectList masterRowObjectList;
  private YSubViewPorts subViewPorts;
  private YUnsetSubViewPort unsetSubViewPort;
  private int activeViewPortIndex;
  private boolean fireRowValuesChanged;

/**
 * Legt ein YSubRowObjectList Objekt an, das als View innerhalb eines
 * anderen YRowObjectList agiert, die dann als ´master´ agiert.
 * @param session YSession, die zur Verbindung mit der Datenbank benutzt wird.
 * @param listRowDefinition Datenbank-Zeilendefinition
 * @param masterColumnName Name der Spalte, die auf die Zeile der Masterliste verweist.
 * @param masterRowObjectList YRowObjectList, das durch diese YSubRowObjectList untergliedert wird.
 */
  public YSubRowObjectList( YSession session, YPostableRowDefinition listRowDefinition, String masterColumnName, YRowObjectList masterRowObjectList ) throws YProgramException
  {
    // Level 0 makes the constructor below run construct() and finalizeDefinition() itself.
    this( 0, session, listRowDefinition, masterColumnName, masterRowObjectList );
  }


/**
 * Legt ein YSubRowObjectList Objekt an, das als View innerhalb eines
 * anderen YRowObjectList agiert, die dann als ´master´ agiert.
 * @param finalizeLevel 0: construct() und finalizeDefinition() werden hier aufgerufen, sonst von einer abgeleiteten Klasse.
 * @param session YSession, die zur Verbindung mit der Datenbank benutzt wird.
 * @param listRowDefinition Datenbank-Zeilendefinition
 * @param masterColumnName Name der Spalte, die auf die Zeile der Masterliste verweist.
 * @param masterRowObjectList YRowObjectList, das durch diese YSubRowObjectList untergliedert wird.
 */
  YSubRowObjectList( int finalizeLevel, YSession session, YPostableRowDefinition listRowDefinition, String masterColumnName, YRowObjectList masterRowObjectList ) throws YProgramException
  {
    // The base class gets a level above zero, so it leaves construct() and finalizeDefinition() to
    // this constructor or to a subclass.
    super( finalizeLevel + 1, session, listRowDefinition, masterColumnName, null );

    // Assigned before construct() and finalizeDefinition() run, so methods they reach can already
    // use the master list.
    this.masterRowObjectList = masterRowObjectList;

    try
    {
      if( finalizeLevel == 0 )
      {
        construct();
        finalizeDefinition();
      }

    }
    catch( AssertionError e )
    {
      // Assertion failures raised while defining the list surface as YProgramException.
      throw new YProgramException( this, e.toString() );
    }

    // Built only after the definition steps, because the YSubViewPorts constructor reads the field
    // value index of masterColdef once and keeps it.
    subViewPorts = new YSubViewPorts( masterRowObjectList, this );
    unsetSubViewPort = new YUnsetSubViewPort( subViewPorts, masterRowObjectList );

    try
    {
      // Until the master list has an active row, this list shows the unset view, whose row count
      // is always 0.
      setViewPort( unsetSubViewPort );
    }
    catch( YException e )
    {
      throw new YProgramException( this, e.toString() );
    }

    
    // From here on every change of the master list reaches masterObjectChanged(), which keeps the
    // SubViewPorts and the active view in step.
    masterRowObjectList.addSubRowObjectList( this );
    masterRowObjectList.addChangeEventListener( new YDBOChangeEventListener()
    {
      @Override
      public void dbObjectChanged( YDBOChangeEvent evt ) throws YException
      {
        masterObjectChanged( evt );
      }
    } );
    
    // -1 matches the unset view chosen above; masterObjectChanged() switches views whenever the
    // view of the master's active row is not the current one.
    activeViewPortIndex = -1;
    fireRowValuesChanged = false;
  }



/**
 * Hängt den Join auf die Tabelle dieser Liste an das SQL-Statement an und reicht den Aufruf an die eigene Masterliste weiter.
 * @param level Ebene (Verschachtelungslevel) des Joins.
 * @param sqlSelect Das SQL-Select Statement, das erweitert wird.
 * @param masterColumnName Name der Spalte der aufrufenden Liste, die auf diese Liste verweist.
 */
  @Override
  protected void appendSubListJoin( int level, StringBuilder sqlSelect, String masterColumnName )
  {
    // Joins this list's table as alias m<level+1>. Example: level 0, table 'kopf', ID column 'id',
    // column 'kopf_id' gives " JOIN kopf m1 ON (m1.id=t.kopf_id)".
    sqlSelect.append( " JOIN " ).append( postableRowDefinition.getTableName() ).append( " m" ).append( level+1 );
    sqlSelect.append( " ON (m" ).append( level+1 ).append( '.' ).append( postableRowDefinition.getIdColumnDefinition().getName() );

    // Level 0 refers to the alias t of the selected table; deeper levels refer to alias m<level>
    // instead.
    if( level == 0 )
      sqlSelect.append( "=t" );
    else
      sqlSelect.append( "=m" ).append( level );
    sqlSelect.append( "." ).append( masterColumnName ).append( ')' );

    // The column of this list that points to its own master is handed on, so the master chain can
    // append its joins.
    masterRowObjectList.appendSubListJoin( level+1, sqlSelect, masterColdef.getName() );
  }


/**
 * Erzeugt dasjenige SQL-Statement, das zur Erzeugung der List ausgeführt wird.
 */
  @Override
  protected String generateSqlSelect() throws YProgramException
  {
    StringBuilder sqlSelect = new StringBuilder( 400 );
    sqlSelect.append( postableRowDefinition.createParamSelect( YPostableRowDefinition.OMIT_WHERE ) ); // Die Joins folgen in appendSubListJoin()

    // Joining starts at level 0 with the column of this list that points to its master.
    masterRowObjectList.appendSubListJoin( 0, sqlSelect, masterColdef.getName() );
    
    return sqlSelect.toString();
  }


/**
 * Führt die SQL-Abfrage für diese YDatabaseList aus und ordnet die Zeilen anschließend den SubViewPorts zu.
 */
  @Override
  public YDatabaseList fetch() throws YException
  {
    super.fetch();
    
    // The views are regrouped from all fetched rows; organize() throws if a row's master ID
    // matches no row of the master list, so the master list must already hold those rows.
    subViewPorts.organize();
    
    return this;
  }


/**
 * Speziallfall von fetch(): Erzeugt eine Abfrage, die nur einen Datensatz liefert oder keinen, wenn nicht gefunden.
 * Die Zeilen werden anschließend den SubViewPorts zugeordnet.
 */
  @Override
  public YDatabaseList fetch( int objId ) throws YException
  {
    // Same regrouping as in fetch(); a single row still needs its master row to be present.
    super.fetch( objId );
    
    subViewPorts.organize();
    
    return this;
  }


/**
 * Setzt alle Änderungen zurück.
 * Alle neuen Zeilen werden gelöscht, alle Änderungen an den Werten werden rückgängig gemacht.
 * Gibt es eine Positionsspalte, werden die SubViewPorts danach neu sortiert.
 */
  @Override
  public void revert() throws YException
  {
    // Taken before rows are removed, so the event below can report the change in row count.
    int lastRowCount = getRowCount();
    try
    {
      beginNestedChange();

      requestRowValues();

      int nRows = getAbsRowCount();
      for( int iRow = 0; iRow < nRows; iRow++ )
      {
        YRowValues rowValues = getAbsRowValues( iRow );
        // Rows without an ID were never saved, so they are removed instead of reverted.
        if( rowValues.getFieldValue( getIdColumnDefinition() ).wasNull() )
        {
          removeAbsRowValues( iRow );
          // Removal shifts the following rows down by one, so the same index is checked again and
          // the bound shrinks.
          iRow--;
          nRows--;
        }
        else
          rowValues.revert();
      }

      // Order is restored per SubViewPort, since positions are counted within one master row only.
      if( posColdef != null && getAbsRowCount() > 1 )
      {
        Set<Integer> masterIds = subViewPorts.getMasterIds();
        for( Integer masterId : masterIds )
          sortByPosCol( subViewPorts.get( masterId ) );
      }
    }
    finally
    {
      endNestedChange();
    }

    // Fired after endNestedChange() with the row count difference, e.g. 5 rows before and 3 after
    // give -2.
    fireChanged( new YDBOChangeEvent( ChangeEventType.ROWVALUESCHANGED, ChangeEventReason.REVERTED, getRowCount(), getRowCount()-lastRowCount, getActiveRowIndex(), getActiveRowValues() ) );
  }


/**
 * Bereitet SubRowObjectList für das Speichern vor.
 * Gibt es eine Positionsspalte, werden die Zeilen je SubViewPort neu nummeriert; Zeilen ohne Werte zum Speichern werden dabei übergangen.
 * @return true, wenn Änderungen vorgenommen wurden.
 * @throws YException 
 */
  @Override
  protected boolean prepareThis() throws YException
  {
    boolean changes = false;
    for( int masterId : subViewPorts.getMasterIds() )
    {
      YSubViewPort subViewPort = subViewPorts.get( masterId );

      int nRows = subViewPort.getRowCount();
      boolean renumber = posColdef != null;
      int iPos = 0;
      for( int iRow = 0; iRow < nRows; iRow++ )
      {
        YRowValues rowValues = subViewPort.getRowValues( iRow );
        if( renumber )
        {
          // Rows with nothing to post get no position, and the continue also keeps them from
          // prepareRow().
          if( !rowValues.hasNotNullValuesForPost() )
            continue;

          // Positions run from 1 without gaps over the rows to post; e.g. rows A, empty, B get 1
          // and 2.
          iPos++;
          YFieldValue fvPos = rowValues.getFieldValue( posColdef );
          // Written only when it differs, so a list that is already numbered reports no change
          // here.
          if( fvPos.getValueAsInt( 0 ) != iPos )
          {
            fvPos.setDefault( String.valueOf( iPos ) );
            changes = true;
          }
        }
        // Without a position column every row goes through prepareRow(); any true result marks the
        // list as changed.
        changes |= rowForwarder.prepareRow( getLabel(), rowValues, masterColdef );
      }
    }

    return changes;
  }


  protected int postRow( YRowValues rowValues ) throws YException
  {
    return rowForwarder.postRow( rowValues );
  }
  


/**
 * Speichert die Zeilen in der Datenbank.
 * @param pass1 true: Zeilen ohne ID werden gespeichert (vorher werden die Fremdschlüssel zur Masterliste gesetzt),
 * false: Zeilen ohne PostMark werden gespeichert.
 * @throws YException
 */
  @Override
  protected void postThis( boolean pass1 ) throws YException
  {
    int nRows = getAbsRowCount();

    // Foreign keys are filled in first, so new rows carry their master's ID when they are posted.
    if( pass1 )
      subViewPorts.updateMasterFks();
    
    try
    {
      for( int iRow = 0; iRow < nRows; iRow++ )
      {
        YRowValues rowValues = getAbsRowValues( iRow );

        // Pass 1 posts the rows without an ID; pass 2 posts the rows that carry no post mark yet.
        boolean postRow;
        if( pass1 )
          postRow = rowValues.getIdFieldValue().wasNull(); // ID noch nicht gesetzt
        else
          postRow = !rowValues.hasPostMark();
        
        if( postRow )
        {
          try
          {
            // changeModeAuto is on only while beforeRow() and afterRow() run; finally resets it
            // even when they throw.
            rowValues.changeModeAuto = true;
            beforeRow( iRow, rowValues );
          }
          finally
          {
            rowValues.changeModeAuto = false;
          }

          postRow( rowValues );

          try
          {
            rowValues.changeModeAuto = true;
            afterRow( iRow, rowValues );
          }
          finally
          {
            rowValues.changeModeAuto = false;
          }
        }
      }
    }
    catch( YException e )
    {
      // YException passes unchanged; any other exception is wrapped as YProgramException.
      throw e;
    }
    catch( Exception e )
    {
      throw new YProgramException( this, e.toString() );
    }
  }


 /**
  * Liefert die Zeile aus der Masterliste, die aktuell selektiert ist.
  * @return activeMasterRowValues oder null, wenn kein ViewPort aktiv ist.
  */
  protected YRowValues getMasterRowValues() throws YProgramException, YViewPortException
  {
    if( activeViewPortIndex < 0 )
      return null;
    
    // The index is a row index of the master list's current view, not a RowId.
    return masterRowObjectList.getRowValues( activeViewPortIndex );
  }


/**
 * Anzahl der SubViewPorts, also der Masterzeilen, zu denen die Liste organisiert ist.
 */
  public int getViewPortCount()
  {
    return subViewPorts.getCount();
  }

  
/**
 * Setzt den ViewPort auf eine begrenzte Untermenge der Liste, die nur diejenigen Row enthält,
 * die zur Masterzeile mit dem Index 'viewPortIndex' passen.
 * @param viewPortIndex Index der Masterzeile (0..); negativ: kein ViewPort.
 */
  protected void setViewPort( int viewPortIndex ) throws YProgramException, YException
  {
    // Any negative index selects the unset view.
    if( viewPortIndex < 0 )
    {
      setViewPort( unsetSubViewPort );
      activeViewPortIndex = -1;
    }
    else
    {
      try
      {
        beginNestedChange();
        // Views are keyed by the master row's RowId, so the index is first turned into that row.
        setViewPort( subViewPorts.get( masterRowObjectList.getRowValues( viewPortIndex ).getRowId() ) );
        // Set only after the switch succeeded; on an exception the old index stays.
        activeViewPortIndex = viewPortIndex;
      }
      catch( ArrayIndexOutOfBoundsException e )
      {
        throw new YProgramException( this, "Ungültige ViewPortIndex: " + viewPortIndex );
      }
      finally
      {
        endNestedChange();
      }
    }
  }


/**
 * Liefert den Index des ViewPorts in der MasterList, der zum aktiven SubViewPort gehört.
 * @return -1: 'kein aktiver ViewPort', sonst Index in der MasterList (0..) 
 */
  protected int getActiveViewPortIndex()
  {
    return activeViewPortIndex;
  }

  
/**
 * Leitet nur Events der Typen ROWVALUESCHANGED, RESTRUCTURED und ROWCOUNTCHANGED (mit gesetztem fireRowValuesChanged) sowie ROWSELECTED weiter, alle anderen werden verworfen.
 * Solange fireRowValuesChanged gesetzt ist, werden UI-Events vom Typ SELECTEDROWCHANGED in handleUIEvent() ignoriert.
 */
  @Override
  protected void fireChanged( YDBOChangeEvent evt ) throws YException
  {
    switch( evt.getType().getId() )
    {
      case ChangeEventType.ROWVALUESCHANGED:
      case ChangeEventType.RESTRUCTURED:
      case ChangeEventType.ROWCOUNTCHANGED:
        try
        {
          // While set, handleUIEvent() drops SELECTEDROWCHANGED UI events, so listeners reacting to this event
          // cannot feed one back into this list; finally clears it even on an exception.
          fireRowValuesChanged = true;
          super.fireChanged( evt );
        }
        finally
        {
          fireRowValuesChanged = false;
        }
        break;

      case ChangeEventType.ROWSELECTED:
        super.fireChanged( evt );
        break;

      // All other types are dropped and never reach listeners.
      default:
        break;
    }

  }


  // YDBOChangeEventListener
  
/**
 * Wertet die Änderungen in der MasterList aus und passt die SubViewPorts entsprechend an.
 * Darüberhinaus wechselt sie bei geänderter aktiver Masterzeile den aktiven ViewPort und erzeugt ein entsprechendes Event.
 */
  public void masterObjectChanged( YDBOChangeEvent evt ) throws YException
  {

    YDBOChangeEvent.ChangeEventType changeEventType = evt.getType();
    YDBOChangeEvent.ChangeEventReason changeEventReason = evt.getReason();
    
    switch( changeEventType.getId() )
    {
      case ChangeEventType.ROWVALUESCHANGED:
        switch( changeEventReason.getId() )
        {
          case ChangeEventReason.ROWINSERTED:
            // A new master row gets its own empty SubViewPort.
            subViewPorts.addNewSubViewPort( evt.getRowValues().getRowId() );
            break;

          case ChangeEventReason.ROWSREMOVED:
            // Removed rows matter only if the master row count changed.
            if( evt.diffRowCount != 0 )
            {
              // An empty master list drops all views and the shared rows at once.
              if( evt.rowCount == 0 )
                subViewPorts.reset();
              else
                for( int masterRowId : new ArrayList<Integer>( subViewPorts.getMasterIds() ) ) // Kopie, da während der Iteration entfernt wird
                {
                  // Views whose master row is no longer found are removed; removeSubViewPort()
                  // throws if such a view still has rows.
                  int iRow = masterRowObjectList.find( masterRowId );
                  if( iRow >= 0 )
                    continue;

                  subViewPorts.removeSubViewPort( masterRowId );  // Eventuelle Fehler hier müssen mangels Bearbeitungsmöglichkeit nach oben gereicht werden
                }
            }
            break;

          default:
            break;
        }
        break;

      case ChangeEventType.RESTRUCTURED:
        // RESTRUCTURED from the master list always throws.
        throw new YUnimplementedException( this, "Restrukturierung der Masterliste" );

      case ChangeEventType.ROWSELECTED:
        break;

      default:
        // Any other type throws.
        throw new YProgramException( this, "YDBOChangeEvent mit veraltetem Typ erhalten. Type = " + changeEventType.getId() );
    }

    // Runs for every accepted event: the master list's own active row decides, e.g. from index 3
    // to -1 when the master loses its selection, or another master row at the same index.
    int idxActiveRow = masterRowObjectList.getActiveRowIndex();
    if( idxActiveRow != activeViewPortIndex || ( idxActiveRow >= 0
        && getViewPort() != subViewPorts.get( masterRowObjectList.getRowValues( idxActiveRow ).getRowId() ) ) )
    {
      int rowCount0 = getRowCount();
      setViewPort( idxActiveRow );
      // Reported with the row count difference between the old and the new view.
      fireChanged( new YDBOChangeEvent( ChangeEventType.ROWVALUESCHANGED, ChangeEventReason.DATAEXCANCHED,
                                        getRowCount(), getRowCount()-rowCount0, getActiveRowIndex(), getActiveRowValues() ) );
    }

  }


/**
 * Ignoriert UI-Events vom Typ SELECTEDROWCHANGED, solange diese Liste selbst ein Change-Event weiterleitet; alle anderen gehen an die Basisklasse.
 */
  @Override
  public void handleUIEvent( YUIEvent evt ) throws YException
  {
    if( fireRowValuesChanged && (evt.getType().getId() == YUIEvent.UIEventType.SELECTEDROWCHANGED) )
      return;
    
    super.handleUIEvent( evt );
  }



/**
 * Setzt die Datenbankliste (incl. SubViewPorts) zurück und räumt auf.
 */
  @Override
  public void reset() throws YException
  {
    super.reset();
    // Clears the shared row vector as well as all SubViewPorts.
    subViewPorts.reset();
  }


}
