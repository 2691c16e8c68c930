/*
 * A view with no rows: its row count is always 0 and its active row index always -1. Reading,
 * appending, inserting, removing or selecting a row throws a YViewPortException built from the
 * master list. It is still built on the shared row store of the given YSubViewPorts, like every
 * other sub view.
 */
package norveBex.database;

import norveBex.base.YProgramException;
import norveBex.base.YViewPortException;

/**
 * YUnsetSubViewPort ist der Null-View aller SubViewPorts.
 * Er hat immer RowCount() == 0, und alle Datenzugriffe erzeugen eine YViewPortException.
 */

public class YUnsetSubViewPort extends YSubViewPort
{
  private YDatabaseList masterList;


  public YUnsetSubViewPort( YSubViewPorts subViewPorts, YDatabaseList masterList )
  {
    super( subViewPorts );
    
    // The master list is kept only as the argument of each YViewPortException thrown below.
    this.masterList = masterList;
  }


  @Override
  public int getRowCount()
  {
    return 0;
  }


  @Override
  public YRowValues getRowValues( int iRow ) throws YProgramException, YViewPortException
  {
    throw new YViewPortException( masterList );
  }


  @Override
  public YRowValues appendRowValues( YRowValues rowValues ) throws YViewPortException
  {
    throw new YViewPortException( masterList );
  }


  @Override
  public YRowValues insertRowValues( int iRow, YRowValues rowValues ) throws YProgramException, YViewPortException
  {
    throw new YViewPortException( masterList );
  }


  @Override
  public YRowValues removeRowValues( int iRow ) throws YProgramException, YViewPortException
  {
    throw new YViewPortException( masterList );
  }


  @Override
  public YRowValues setActiveRowIndex( int iRow ) throws YProgramException, YViewPortException
  {
    // Any index throws, -1 included, since no row can be active here.
    throw new YViewPortException( masterList );
  }


  @Override
  public int getActiveRowIndex() throws YViewPortException
  {
    return -1;
  }


}
