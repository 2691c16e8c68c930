/*
 * Collects the parts of a query step by step and builds a YQueryList from them on the first
 * successful getQueryList call, then returns that same list. The SELECT text, column specs,
 * filters and parameter labels are kept until then. Once the list exists, new column specs,
 * filters and master SELECT ids are refused, while parameter labels go straight to the list. The
 * master join column name is stored and returned without any check.
 */
package norveBex.database;

import norveBex.base.YProgramException;
import norveBex.base.YUserException;

import java.util.Hashtable;
import java.util.Vector;

/** Sammelt SELECT, Spalten, Filter und Parameterbeschriftungen und erzeugt
  * daraus bei Bedarf eine YQueryList.
  */
public class YQueryDefiner{
   private YSession session;
   private String paramSelect;
   /**
    * Insertion order is kept and becomes the column order of the built list.
    */
   private Vector<YColSpec> colSpecs;
   /**
    * Maps filter name to parameter SQL. A repeated name replaces the earlier SQL, and Hashtable
    * rejects a null name or value with NullPointerException.
    */
   private Hashtable<String,String> filters;
   /**
    * Buffers labels given before the list exists. A repeated name keeps the last label, and
    * unknown names only fail in getQueryList.
    */
   private Hashtable<String,String> paramLabels;
   private String masterJoinSqlid;
   private String masterJoinColName;
   /**
    * Stays null until getQueryList succeeds and is reset to null when building fails.
    * isQueryCreated reads only this field.
    */
   private YQueryList queryList;

   public YQueryDefiner(YSession session){
      this.session= session;
      this.paramSelect= null;
      this.colSpecs= new Vector<>(20,10);
      this.filters= new Hashtable<>(20);
      this.paramLabels= new Hashtable<>(20);
      this.masterJoinSqlid= null;
      this.queryList= null;
   }

   public boolean isQueryCreated(){
      return queryList != null;
   }

   public void setParamSelect(String paramSelect) throws YUserException{
      // A built list implies a non-null SELECT, so this also refuses calls after creation. A null
      // argument leaves the field unset, so a later call is still accepted.
      if( this.paramSelect != null){
         throw new YUserException( "SELECT kann nur einmal gesetzt werden.");
      }
      this.paramSelect= paramSelect;
   }

   public void addColSpec(String name, String fieldType, String label, String format) throws YUserException{
      if( isQueryCreated()){
         throw new YUserException( "Nach dem Erzeugen einer QueryList kann keine weitere Spalte hinzugefügt werden.");
      }
      YColSpec newColSpec= new YColSpec(name,fieldType);
      // Label and format replace the YColSpec defaults only when they are given.
      if( label != null){
         newColSpec.label= label;
      }
      if( format != null){
         newColSpec.numFormat= format;
      }
      colSpecs.add( newColSpec);
   }

   public void addFilter(String name, String paramSql) throws YUserException{
      if( isQueryCreated()){
         throw new YUserException( "Nach dem Erzeugen einer QueryList kann kein weiterer Filter hinzugefügt werden.");
      }
      this.filters.put(name, paramSql);
   }

   /** Legt die Id des übergeordneten SELECT fest.
     * @param masterJoinSqlId Id des übergeordneten SELECT; kann nur einmal
     *  (oder erneut mit gleichem Wert) und nur vor dem Erzeugen der QueryList gesetzt werden.
     */
   public void setMasterJoinSqlId( String masterJoinSqlId) throws YUserException{
      // Repeating the same id passes. Because this check runs first, a different id after creation
      // gets the conflict message, not the creation message.
      if( this.masterJoinSqlid != null && !masterJoinSqlId.equals(this.masterJoinSqlid)){
         throw new YUserException( "Es wurde bereits "+this.masterJoinSqlid+" als übergeordnetes SELECT definiert.");
      }
      if( isQueryCreated()){
         throw new YUserException( "Nach dem Erzeugen einer QueryList kann kein Master-SELECT mehr definiert werden.");
      }
      this.masterJoinSqlid= masterJoinSqlId;
   }

   public void setMasterJoinColumnName(String masterJoinColumnName){
      this.masterJoinColName= masterJoinColumnName;
   }

   public String getMasterJoinColumnName(){
      return this.masterJoinColName;
   }

   public void setSelectParamLabel( String paramName, String paramLabel) throws YUserException{
      // After creation the label is checked at once, and any YProgramException, such as for an
      // unknown name, becomes a user error naming the parameter.
      if( this.queryList != null){
         try{
            this.queryList.setSelectParamLabel( paramName, paramLabel);
         }catch( YProgramException e){
            throw new YUserException( "Der Parameter '"+paramName+"' existiert nicht.");
         }
      }else{
         paramLabels.put( paramName, paramLabel);
      }
   }

   public String getMasterJoinSqlId(){
      return this.masterJoinSqlid;
   }

   public YQueryList getQueryList() throws YUserException{
      if( this.queryList != null){
         return this.queryList;
      }
      try{
         if( this.paramSelect == null){
            throw new YUserException( "Die QueryList kann nicht ohne SELECT erzeugt werden");
         }
         if( this.colSpecs.isEmpty()){
            throw new YUserException( "Die QueryList kann nicht ohne Felddefinitionen erzeugt werden");
         }
         // The array keeps the order in which the specs were added.
         YColSpec[] aColSpecs= new YColSpec[ this.colSpecs.size()];
         colSpecs.toArray( aColSpecs);
         // Without filters the constructor without a filter array is used, so the list receives
         // null filters.
         if( filters.isEmpty()){
            this.queryList= new YQueryList( session, paramSelect, aColSpecs);
         }else{
            YParamSql.Filter[] aFilters= new YParamSql.Filter[ filters.size()];
            int i= 0;
            // Filter order in the array follows Hashtable iteration, not the order of addFilter
            // calls.
            for( String name: filters.keySet()){
               aFilters[i++]= new YParamSql.Filter( name, filters.get( name));
            }
            this.queryList= new YQueryList( session, paramSelect, aColSpecs, aFilters);
         }
         // Formats are set after construction on the list's own column definitions, looked up by
         // spec name, because the constructor transfers only name, type and label.
         for( YColSpec colSpec: aColSpecs){
            if( colSpec.numFormat != null){
               this.queryList.getColumnDefinition(colSpec.getName()).setNumFormat( colSpec.numFormat);
            }
         }
         // Labels are replayed here, and an unknown parameter name throws into the catch below.
         for( String name: paramLabels.keySet()){
            this.queryList.setSelectParamLabel( name, paramLabels.get(name));
         }
         return this.queryList;
      }catch( YProgramException e){
         // Program errors from construction or from labels with unknown parameter names reach the
         // caller as YUserException with the same message. The list is dropped, so the next call
         // builds it again.
         this.queryList= null;
         throw new YUserException( e.getMessage());
      }
   }
}
