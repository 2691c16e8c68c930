package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YProgramException;
import norveBex.base.YViewPortException;

import java.util.Vector;

/**
 * SubViewPort verwaltet einen Ausschnitt aus der gesamten Objektliste, generiert also eine Sicht nur auf Zeilen, die derselben Gruppierung angehören.
 */
public class YSubViewPort extends YViewPort
{
  private YSubViewPorts subViewPorts;
  private Vector<Integer> subRows;          // Verweise auf die absRows von 'rows'
  int masterObjectId;                        // ID des Master-Objekts, zu dem diese sub Liste gehört


  YSubViewPort( YSubViewPorts subViewPorts )
  {
    // All SubViewPorts of one list share this row vector; each one keeps only links into it.
    super( subViewPorts.getAllRows() );
    this.subViewPorts = subViewPorts;
    subRows = new Vector<Integer>( 30, 20 );
  }


  @Override
  public int getRowCount()
  {
    return subRows.size();
  }

  
  @Override
  public YRowValues getRowValues( int iRow ) throws YProgramException, YViewPortException
  {
    try
    {
      // Maps the view index to the index in the shared vector; an index out of range becomes
      // YProgramException.
      return super.getRowValues( subRows.get( iRow ) );
    }
    catch( ArrayIndexOutOfBoundsException e )
    {
      throw new YProgramException( this, "Ungültiger Zeilenindex beim Aufruf von getRowValues(): " + e.getMessage() );
    }
  }

  
  void appendRowLink( int iAbsRow )
  {
    subRows.addElement( iAbsRow );
  }
  
  
  @Override
  public YRowValues appendRowValues( YRowValues rowValues ) throws YViewPortException
  {
    super.appendRowValues( rowValues );
    // The row goes to the end of the shared vector, so its link is the new last index.
    subRows.addElement( super.getRowCount() - 1 );
    return rowValues;
  }

  
  @Override
  public YRowValues insertRowValues( int iRow, YRowValues rowValues ) throws YProgramException, YViewPortException
  {
    try
    {
      // Inserting still appends to the shared vector; only the link is placed at iRow, which may
      // equal the row count.
      super.appendRowValues( rowValues );
      subRows.insertElementAt( super.getRowCount() - 1, iRow );
      return rowValues;
    }
    catch( ArrayIndexOutOfBoundsException e )
    {
      throw new YProgramException( this, "An Position " + (iRow + 1) + " kann keine neue Zeile eingefügt werden.." );
    }
  }
  

  @Override
  public YRowValues removeRowValues( int iRow ) throws YProgramException, YViewPortException, YException
  {
    try
    {
      // removeAbsRowValues() removes the link in every view, which also moves the active row.
      return removeAbsRowValues( subRows.get( iRow ) );
    }
    catch( ArrayIndexOutOfBoundsException e )
    {
      throw new YProgramException( this, "Ungültiger Zeilenindex beim Aufruf von removeRowValues(): " + e.getMessage() );
    }
  }


  @Override
  public void removeAllRowValues() throws YProgramException, YViewPortException, YException
  {
    while( subRows.size() > 0 )
      removeAbsRowValues( subRows.get( 0 ) );
  }

  
  /**
   * Writes the value into the rows of this view only.
   */
  public void setIntValues( String columnName, int value ) throws YProgramException, YException
  {
    for( int iRow : subRows )
      getAbsRowValues( iRow ).setAsInt( columnName, value );
  }
  
  
  void removeLink( int iAbsRowRemove ) throws YViewPortException, YProgramException
  {
    boolean activeRowMoved = false;
    int activeRowIndex = getActiveRowIndex();
    // Called after the shared vector lost row iAbsRowRemove: its link goes and links above it drop
    // by one. Example: links 2, 5, 7 and removed row 5 give 2, 6.
    for( int iRow = 0; iRow < subRows.size(); iRow++ )
    {
      if( subRows.get( iRow ) >= iAbsRowRemove )
      {
        if( subRows.get( iRow ) == iAbsRowRemove )
        {
          subRows.remove( iRow );
          
          if( iRow <= activeRowIndex )
          {
            if( iRow == activeRowIndex )
              setActiveRowIndex( -1 );
            else
              activeRowMoved = true;    // ActiveRow wird erst nach der Schleife korrigiert.
          }
          // The decrement makes the loop look again at the link that moved into this place.
          iRow--;
        }
        else
        {
          Integer iAbsRow = subRows.remove( iRow );
          subRows.insertElementAt( iAbsRow = iAbsRow - 1, iRow );
        }
      }
    }
    
    if( activeRowMoved )
      setActiveRowIndex( activeRowIndex - 1 );
  }
  

  @Override
  YRowValues removeAbsRowValues( int iAbsRow ) throws YProgramException, YViewPortException, YException
  {
    YRowValues removedRowValues = super.removeAbsRowValues( iAbsRow );

    // Every view links into the same vector, so all of them must shift their links.
    subViewPorts.removeAbsSubRowLink( iAbsRow );
    
    return removedRowValues;
  }
  
  
  void removeAllLinks()
  {
    subRows.clear();
  }

  
  @Override
  void removeAbsAllRowValues() throws YProgramException, YViewPortException, YException
  {
    super.removeAbsAllRowValues();
    
    // Clearing the shared vector leaves nothing to link to, so all views drop their links.
    subViewPorts.removeAllSubRowLinks();
  }

  
/**
 * Bewegt die Zeile <iRow> um eine Position nach oben ('up').
 * Wenn die Bewegung nicht möglich ist, weil die Zeile bereits ganz oben steht, erfolgt keine Aktion; es wird 0 zurückgegeben.
 * @return int: Neuer Index für die selektierte Zeile.
 */
  @Override
  public int moveUp( int iRow )
  {
    if( iRow == 0 )
      return 0;
    
    // Only the link order changes; the shared vector stays as it is.
    int iSubRow = subRows.remove( iRow );
    
    subRows.insertElementAt( iSubRow, iRow-1 );
    
    return iRow - 1;
  }


/**
 * Bewegt die Zeile <iRow> um eine Position nach unten ('down').
 * Wenn die Bewegung nicht möglich ist, weil die Zeile bereits ganz unten steht, erfolgt keine Aktion; es wird <iRow> zurückgegeben.
 * @return int: Neuer Index für die selektierte Zeile; bei Fehlschlag wird <iRow> zurückgegeben.
 */
  @Override
  public int moveDown( int iRow )
  {
    // The last row cannot move further down.
    if( iRow == subRows.size() - 1 )
      return iRow;
    
    int iSubRow = subRows.remove( iRow );
    
    subRows.insertElementAt( iSubRow, iRow+1 );
    
    return  iRow + 1;
    }
  
}
