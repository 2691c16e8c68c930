/*
 * Database list whose columns come from column specs rather than a table: the constructor adds one
 * column per spec (name, type, label) to a fresh row definition, then sets the parameterised
 * SELECT with optional filters. The public constructors use level 0, which also finalizes the
 * definition.
 */
package norveBex.database;

import norveBex.base.YProgramException;

import java.util.Vector;

public class YQueryList extends YDatabaseList{

   @Override
   protected void construct() throws YProgramException{
      // Wird nicht gebraucht.
   }

   //=============================================================================
   /** Konstruktor.
     */
   YQueryList( int finalizeLevel, YSession session, String paramSelect, YColSpec[] colSpecs,
                  YParamSql.Filter[] filter) throws YProgramException{
      // The superclass receives the level plus one.
      super( finalizeLevel+1, session, new YRowDefinition(), true, null, new YViewPort(new Vector<>(100,20)));
      for( int iCol=0; iCol<colSpecs.length; iCol++){
         YColSpec colSpec= colSpecs[iCol];
         rowDefinition.addColumnDefinition(colSpec.getName(), colSpec.getDataType()).setLabel(colSpec.label);
      }
      setParamSelect(paramSelect, filter);
      try{
         // Only level 0 runs construct, which is empty here, and finalizeDefinition. An
         // AssertionError raised there is rethrown as YProgramException.
         if( finalizeLevel == 0){
            construct();
            finalizeDefinition();
         }
      }catch( AssertionError e){
         throw new YProgramException( this, e.toString());
      }
   }

   public YQueryList( YSession session, String paramSelect, YColSpec[] colSpecs, YParamSql.Filter[] filter) throws YProgramException{
      this( 0, session, paramSelect, colSpecs, filter);
   }

   public YQueryList( YSession session, String paramSelect, YColSpec[] colSpecs) throws YProgramException{
      this( 0, session, paramSelect, colSpecs, null);
   }

   public YColSpec[] getParamArray(){
      return paramSelect.getParamArray();
   }

   public void setSelectParamLabel( String paramName, String paramLabel) throws YProgramException{
      paramSelect.setParamLabel( paramName, paramLabel);
   }
}
