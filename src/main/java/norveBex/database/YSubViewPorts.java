package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YProgramException;
import norveBex.base.YUserException;
import norveBex.base.YViewPortException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * SubViewPorts stellt all diejenigen SubViewPort Objekte einer Subliste zusammen, je eines für jede Zeile der Masterliste.
 * Es dient zur Unterscheidung der Zeilen der Subliste nach der Masterzeile, zu der sie gehören.
 */
public class YSubViewPorts
{
  private YDatabaseList subList;
  private YPostableDBList masterList;
  private int masterFieldValueIndex;          // Einfach ein gesetzter Index erleichtert die resultierenden Zugriffe und spart Laufzeit.
  private Vector<YRowValues> rows;            // Alle RowValues dieser Liste: Eigentlicher Containter dieses Spezialviews
  private HashMap<Integer, YSubViewPort> subViewPorts; // Alle SubViewPort-Objekte, nach RowId der Masterzeile


  public YSubViewPorts( YRowObjectList masterList, YDatabaseList subList )
  {
    this.masterList = masterList;
    this.subList = subList;
    subViewPorts = new HashMap<Integer, YSubViewPort>( 30 );  // Entsteht leer, wird durch organize() erst verwaltet

    // Read once here; organize() reads the master foreign key by this index in every sub row.
    masterFieldValueIndex = subList.masterColdef.getFieldValueIndex();
    rows = new Vector<YRowValues>( 50, 30 );
  }


  Vector<YRowValues> getAllRows()
  {
    return rows;
  }


/**
 * Anzahl der SubViewPorts, also der Gruppen, zu denen die Liste organisiert ist.
 * @return Anzahl
 */
  int getCount()
  {
    return subViewPorts.size();
  }


/**
 * Organisiert alle RowValues in ihre SubViewPorts nach masterId.
 * Die bisherigen SubViewPorts werden verworfen und für jede Zeile der Masterliste neu erzeugt.
 * @throws YException 
 */
  void organize() throws YException
  {
    int nSubRows = subList.getAbsRowCount();
    int nMasterRows = masterList.getAbsRowCount();

    int masterId = 0;
    // Only the views are dropped; the shared row vector stays and is regrouped by links.
    subViewPorts.clear();

    for( int iMasterRow = 0; iMasterRow < nMasterRows; iMasterRow++ )
    {
      YRowValues rowValues = masterList.getAbsRowValues( iMasterRow );
      YSubViewPort subViewPort  = new YSubViewPort( this );
      try
      {
        // The map key is the master row's RowId, while masterObjectId holds its database ID, which
        // the sub rows refer to.
        subViewPort.masterObjectId = rowValues.getIdFieldValue().getValueAsInt();
      }
      catch( YException e )
      {
        throw new YProgramException( this, "organize() erfordert gültige IDs in der Masterliste." );
      }
      subViewPorts.put( rowValues.getRowId(), subViewPort );
    }
    Set<Integer> masterRowIdsSet = subViewPorts.keySet();

    for( int iSubRow = 0; iSubRow < nSubRows; iSubRow++ )
    {
      YRowValues rowValues = subList.getAbsRowValues( iSubRow );
      try
      {
        masterId = rowValues.getFieldValue( masterFieldValueIndex ).getValueAsInt();
      }
      catch( YException e )
      {
        throw new YProgramException( this, "organize() erfordert gültige Master-IDs in der Subliste." );
      }

      boolean masterFound = false;
      // Linear search over all views for each sub row; rows are linked in their order within the
      // shared vector.
      for( Integer masterRowId : masterRowIdsSet )
      {
        YSubViewPort subViewPort = subViewPorts.get( masterRowId );
        if( subViewPort.masterObjectId == masterId )
        {
          subViewPort.appendRowLink( iSubRow );
          masterFound = true;
          break;
        }
      }
      // A sub row whose foreign key matches no master row stops the whole regrouping.
      if( !masterFound )
        throw new YProgramException( this, "Keine Masterzeile für masterId=" + masterId + " gefunden." );
    }
  }
  
  
/**
 * Erzeugt einen neuen, leeren SubViewPort für eine Zeile der Masterliste.
 * @param masterRowId RowId der zugehörigen Zeile der MasterList.
 * @return Der neue SubViewPort.
 * @throws YProgramException Wenn bereits besetzt (assert)
 */
  public YSubViewPort addNewSubViewPort( int masterRowId ) throws YProgramException
  {
    YSubViewPort subViewPort = new YSubViewPort( this );
    try
    {
      // Checked only when assertions are enabled; otherwise a view for the same RowId is silently
      // replaced.
      assert !subViewPorts.keySet().contains( masterRowId ) : "SubViewPort für masterRowId " + masterRowId + " mehrfach erzeugt.";
    }
    catch( AssertionError e )
    {
      throw new YProgramException( this, e.getMessage() );
    }
    subViewPorts.put( masterRowId, subViewPort );

    return subViewPort;
  }

  
/**
 * Löscht einen SubViewPort, wenn er leer ist.
 */
  public YSubViewPort removeSubViewPort( int masterRowId ) throws YProgramException
  {
    YSubViewPort subViewPort = get( masterRowId );
    
    // An unknown RowId already throws in get(); a view that still has rows is kept.
    if( subViewPort.getRowCount() > 0 )
      throw new YProgramException( this, "Masterzeile zu nicht leerem SubViewPort kann nicht entfernt werden." );
    
    subViewPorts.remove( masterRowId );
    
    return subViewPort;
  }
  

/**
 * Überträgt die ID jeder Masterzeile in die Zeilen ihres SubViewPorts.
 * Hat eine Masterzeile noch keine ID, ihr SubViewPort aber Zeilen mit Werten zum Speichern, wird ein Fehler gemeldet.
 * @throws YUserException 
 */
  void updateMasterFks() throws YUserException, YProgramException, YException
  {
    String masterIdName = masterList.getIdColumnDefinition().getName();
    
    // Walks all rows of the master, not only its current view, as organize() does.
    int nMasterRows = masterList.getAbsRowCount();
    for( int iMasterRow = 0; iMasterRow < nMasterRows; iMasterRow++ )
    {
      YRowValues masterRowValues = masterList.getAbsRowValues( iMasterRow );
      YSubViewPort subViewPort = subViewPorts.get( masterRowValues.getRowId() );
      
      // 0 means the master row has no ID yet; otherwise the sub rows get it in their master
      // foreign-key column.
      int masterPkValue = masterRowValues.getAsInt( masterIdName, 0 );
      if( masterPkValue != 0 )
        subViewPort.setIntValues( subList.masterColdef.getName(), masterPkValue );
      else
      {
        for( int iRow = 0; iRow < subViewPort.getRowCount(); iRow++ )
        {
          YRowValues rowValues = subViewPort.getRowValues( iRow );
          // Rows with nothing to post are tolerated under a master without ID; any other row stops
          // the save.
          if( rowValues.hasNotNullValuesForPost() )
            throw new YUserException( "Zeilen der Tabelle '" + subList.getLabel() + "' können nicht gespeichert werden,\n"
                                    + "weil die zugehörige Zeile in der Tabelle '" + masterList.getLabel() + "' wahrscheinlich leer ist." );
        }
      }
    }
  }
  

/**
 * Liefert den SubViewPort zur Masterzeile mit RowId == masterRowId.
 * @param masterRowId RowId der Masterzeile.
 */
  public YSubViewPort get( int masterRowId ) throws YProgramException
  {
    YSubViewPort subViewPort = subViewPorts.get( masterRowId );
    
    if( subViewPort == null )
      throw new YProgramException( this, "Ungültige MasterRowId für SubViewPort: " + masterRowId );
    
    return subViewPort;
  }
  
  
  void removeAbsSubRowLink( int iAbsRow ) throws YViewPortException, YException
  {
    Iterator<Map.Entry<Integer, YSubViewPort>> it = subViewPorts.entrySet().iterator();
    // Each view links into the same vector, so each one must adjust.
    while( it.hasNext() )
      it.next().getValue().removeLink( iAbsRow );
  }
  
  
  void removeAllSubRowLinks()
  {
    if( subViewPorts != null )
    {
      Iterator<Map.Entry<Integer, YSubViewPort>> it = subViewPorts.entrySet().iterator();
      while( it.hasNext() )
        it.next().getValue().removeAllLinks();
    }
  }

  
/**
 * Liefert die RowIds aller Masterzeilen, zu denen ein SubViewPort besteht.
 */
  Set<Integer> getMasterIds() 
  {
    // This is the live key set: removing views while iterating over it needs a copy, as
    // masterObjectChanged() makes.
    return subViewPorts.keySet();
  }


/**
 * Löscht den Inhalt der SubList-Objekte.
 */
  void reset()
  {
    // Also empties the shared row vector, so no view has rows left.
    rows.clear();
    subViewPorts.clear();
  }


}
