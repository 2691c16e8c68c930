package norveBex.database;

import norveBex.base.YProgramException;

import java.util.Vector;

/** Ein zu einer Tabelle passender Satz von Spaltendefinitionen, die nach dem
  * Umwandeln in eine Datensatzzeile auch im Datenbank-Server gespeichert werden
  * kann.
  */
//###############################################################################
public abstract class YPostableRowDefinition extends YRowDefinition{
   /**
    * Plain table name; appendFrom puts it after FROM with the alias "t", and appendJoins uses it
    * as the join target for embedded rows.
    */
   private String tableName;
      // Name der Tabelle, aus der diese Zeilen gelesen werden.

   /** Übergeordnete Zeilendefinition.
     */
   YPostableRowDefinition parentDefinition;

   /**
    * Always a primary-key column (checked in the constructor); WHERE_PK and every join of an
    * embedded row compare against its name.
    */
   private YColumnDefinition idColumnDefinition;

   /** Spaltendefinition, über welche diese Zeilendefinition explizit an eine
     * Master-Zeilendefinition gebunden ist.
     */
   YColumnDefinition explicitDependencyColdef;

   /** Wird durch setImplicitDependent() auf true gesetzt. Die implizite
     * Abhängigkeit ist dann definiert.
     */
   private boolean implicitDepedent; // readonly

   /**
    * Values for whereClauseId: OMIT_WHERE adds no WHERE, WHERE_PK binds ":id:", WHERE_MASTER binds
    * ":mid:". appendWhere rejects any other value.
    */
   public static final int OMIT_WHERE=0;
   public static final int WHERE_PK=1;
   public static final int WHERE_MASTER=2;

   //=============================================================================
   /** Aufbau.
     */
   YPostableRowDefinition( String tableName, YColumnDefinition idColumnDefinition)
   throws YProgramException {
      this.tableName= tableName;
      // Rejected before anything is added, so a failing constructor leaves no column behind.
      if( !idColumnDefinition.isPrimaryKey())
         throw new YProgramException( this, "Id-Spalte '"+idColumnDefinition+"' muß als Primärschlüssel definiert sein.");
      // The index is read before addColumnDefinition, so it equals the column count at that
      // moment.
      idColumnDefinition.setFieldValueIndex( getNColumns());
      addColumnDefinition( idColumnDefinition);
      this.idColumnDefinition= idColumnDefinition;
      this.parentDefinition= null;
      this.explicitDependencyColdef= null;
      this.masterColdef= null;
      this.implicitDepedent= false;
      // Alias id 0 marks the main row, written as "t" without a number in SQL.
      this.aliasId= 0;
   }

   //=============================================================================
   /** Aufbau.
     */
   protected YPostableRowDefinition( String tableName, String idName)
   throws YProgramException {
      this(
       tableName,
       new YColumnDefinition( idName, YColumnDefinition.FieldType.INT, false, true, false)
      );
   }

   //=============================================================================
   /** Hinzufügen einer Alias-Spalte.
     * Es wird eine Alias-Definition für eine Spalte erzeugt.
     *
     * @param aliasName Aliasfeldname
     * @param rootRowDefinition Zeilendefinition, zu der die bezeichnete Spalte gehört.
     * @param rootColumnName Name der Spalte, die das Alias bezeichnet.
     * @exception YProgramException Die Spalte wurde schon unter einem Alias hinzugefügt.
     */
   public YAliasColumnDefinition addAliasDefinition(
     String aliasName,
     YPostableRowDefinition rootRowDefinition, String rootColumnName)
   throws YProgramException {
      // Identity of the root row definition plus equal column name count as the same column. Two
      // aliases for one column would make the row ambiguous to store.
      for( int iCol=0; iCol<getNColumns(); iCol++){
         YColumnDefinition coldef= getColumnDefinition( iCol);
         if( coldef instanceof YAliasColumnDefinition){
            YAliasColumnDefinition aliascol= (YAliasColumnDefinition)coldef;
            if( aliascol.getRootRowDefinition() == rootRowDefinition &&
             rootColumnName.equals( aliascol.getRootDefinition().getName())){
               throw new YProgramException( this,
                rootRowDefinition.getTableName()+"."+rootColumnName+" wurde einmal"+
                " als '"+aliascol.getName()+"' und einmal als '"+aliasName+"' hinzugefügt.\n"+
                "Mit dieser Mehrdeutigkeit ist die Zeile nicht speicherbar.");
            }
         }
      }
      // The alias gets the current column count as its index, read before it is added.
      YAliasColumnDefinition coldef= new YAliasColumnDefinition( getNColumns(), aliasName, rootRowDefinition, rootColumnName);
      if( explicitDependencyColdef != null){
         YColumnDefinition explcoldef;
         if( explicitDependencyColdef instanceof YAliasColumnDefinition){
            explcoldef= ((YAliasColumnDefinition)explicitDependencyColdef).getAliasFor();
         }else
            explcoldef= explicitDependencyColdef;
         if( explcoldef instanceof YFkEmbeddedColumnDefinition){
            YFkEmbeddedColumnDefinition fkembcoldef= (YFkEmbeddedColumnDefinition)explcoldef;
            // Only a used embedding of the explicit dependency passes the root column's NOT NULL
            // condition on to the alias.
            if( fkembcoldef.isEmbeddingUsed())
               // Bei genutzter Einbettung der expliziten Abhängigkeit übernimmt der Alias
               // die NOT NULL-Bedingung der Wurzelspalte.
                  coldef.notNullCondition= coldef.getRootDefinition().notNullCondition;
         }
      }
      // Als explizite Abhängigkeit eintragen, wenn die Wurzelspalte eine FK-Spalte
      // mit expliziter Abhängigkeit ist:
      YColumnDefinition root= coldef.getRootDefinition();
      // Unlike addFkDefinition, an existing explicit dependency is replaced here, not rejected, so
      // the last such alias wins.
      if( root instanceof YFkColumnDefinition){
         YFkColumnDefinition fkcoldef= (YFkColumnDefinition)root;
         if( fkcoldef.definesExplicitDependency()){
            if( explicitDependencyColdef != null){
            }
            explicitDependencyColdef= coldef;
         }
      }
      addColumnDefinition( coldef);
      return coldef;
   }

   //=============================================================================
   /** Liefert den Tabellennamen.
     */
   public String getTableName(){
      return tableName;
   }

   int aliasId;

   //=============================================================================
   /** Liefert die Alias-ID dieser Zeile.
     */
   public int getAliasId(){
      return aliasId;
   }

   //=============================================================================
   /** Hinzufügen einer FK-Einbettungsspalte.
     *
     * @param fkcoldef Hinzuzufügende FK-Einbettungsspaltendefinition.
     * @exception YProgramException Es ist bereits eine explizite Abhängigkeit definiert.
     */
   public YFkEmbeddedColumnDefinition addFkEmbeddedDefinition( YFkEmbeddedColumnDefinition fkcoldef)
   throws YProgramException {
      // Index read before the column is added; the back link to this row is set only after adding.
      fkcoldef.setFieldValueIndex( getNColumns());
      // At most one explicit dependency per row; a second one throws before the column is added.
      if( fkcoldef.definesExplicitDependency()){
         if( explicitDependencyColdef != null){
            throw new YProgramException( this,
             "Mehrfache explizite Abhängigkeit ("+explicitDependencyColdef.getName()+
             " und "+fkcoldef.getName()+") ist nicht erlaubt.");
         }
         explicitDependencyColdef= fkcoldef;
      }
      addColumnDefinition( fkcoldef);
      fkcoldef.rowDefinition= this;
      return fkcoldef;
   }

   //=============================================================================
   /** Hinzufügen einer Fremdschlüssel-Spalte.
     *
     * @param fieldName Name des Feldes.
     * @param explDepDefType Art der expliziten Abhängigkeit.
     * @exception YProgramException Es ist bereits eine explizite Abhängigkeit definiert.
     */
   public YFkColumnDefinition addFkDefinition( String fieldName, YExplicitDependency explDepDefType)
   throws YProgramException {
      YFkColumnDefinition fkcoldef= new YFkColumnDefinition( fieldName, explDepDefType, false);
      fkcoldef.setFieldValueIndex( getNColumns());
      if( fkcoldef.definesExplicitDependency()){
         if( explicitDependencyColdef != null){
            throw new YProgramException( this,
             "Mehrfache explizite Abhängigkeit ("+explicitDependencyColdef.getName()+
             " und "+fieldName+") ist nicht erlaubt.");
         }
         explicitDependencyColdef= fkcoldef;
      }
      addColumnDefinition( fkcoldef);
      return fkcoldef;
   }

   //=============================================================================
   /** Hinzufügen einer Fremdschlüssel-Spalte ohne explizite Abhängigkeit.
     */
   public YFkColumnDefinition addFkDefinition( String fieldName)
   throws YProgramException {
      return addFkDefinition( fieldName, YExplicitDependency.NO);
   }

   //=============================================================================
   /** Markiert diese Zeilendefinition als implizit abhängig.
     * @exception YProgramException Die implizite Abhängigkeit wurde schon gesetzt.
     */
   void setImplicitDependent()
   throws YProgramException {
      // May be set only once; a second call throws and leaves the flag true.
      if( implicitDepedent)
         throw new YProgramException( this, "Mehrfache implizite Abhängigkeit ist nicht möglich.");
      implicitDepedent= true;
   }

   //#############################################################################
   // PROTECTED METHODES
   //#############################################################################

   //=============================================================================
   /** Nummeriert alle genutzten FK-Einbettungen rekursiv durch.
     */
   protected int organizeAliasIds( int nextAliasNumber)
   throws YProgramException {
      // Numbers used embeddings depth-first. Example: root 0, its first used embedding 1, that
      // one's two used embeddings 2 and 3, the root's next used embedding 4. The return value is
      // the next free number.
      int nCols= getNColumns();
      for( int iCol= 0; iCol<nCols; iCol++){
         YColumnDefinition coldef= getColumnDefinition( iCol);
         if( coldef instanceof YFkEmbeddedColumnDefinition){
            YFkEmbeddedColumnDefinition fkembcoldef= (YFkEmbeddedColumnDefinition)coldef;
            if( fkembcoldef.isEmbeddingUsed()){
               // The id is assigned before recursing, so a parent always has a smaller id than its
               // nested rows.
               fkembcoldef.getEmbeddedRowDefinition().aliasId= nextAliasNumber++;
               YPostableRowDefinition embrowdef= fkembcoldef.getEmbeddedRowDefinition();
               nextAliasNumber= embrowdef.organizeAliasIds( nextAliasNumber);
            }
         }
      }
      return nextAliasNumber;
   }

   //=============================================================================
   /** Nummeriert alle genutzten FK-Einbettungen durch, beginnend bei 1.
     */
   int organizeAliasIds()
   throws YProgramException {
      // The root keeps 0 so that it maps to the plain alias "t"; numbering of embedded rows starts
      // at 1.
      aliasId= 0;
      return organizeAliasIds( 1);
   }

   //#############################################################################
   // PUBLIC METHODES
   //#############################################################################

   //=============================================================================
   public YColumnDefinition getIdColumnDefinition(){
      return idColumnDefinition;
   }

   //=============================================================================
   /** Liefert eine FK-Einbettungsspaltendefinition eines Objektes.
     * @exception YProgramException <I>fkFieldName</I> ist keine FK-Einbettungsspalte.
     */
   public YFkEmbeddedColumnDefinition getFkEmbeddedDefinition( String fkFieldName)
   throws YProgramException {
      YColumnDefinition coldef= getColumnDefinition( fkFieldName);
      if( !(coldef instanceof YFkEmbeddedColumnDefinition)){
         throw new YProgramException( this, fkFieldName+" ist keine Einbettung mit Fremdschlüssel");
      }
      return (YFkEmbeddedColumnDefinition)coldef;
   }

   //=============================================================================
   /** Liefert eine eingebettete Zeilendefinition einer FK-Einbetungsspalte.
     */
   public YPostableRowDefinition getFkEmbeddedRowDefinition( String fkFieldName)
   throws YProgramException {
      YColumnDefinition coldef= getColumnDefinition( fkFieldName);
      if( !(coldef instanceof YFkEmbeddedColumnDefinition)){
         throw new YProgramException( this, fkFieldName+" ist keine Enbettung mit Fremdschlüssel");
      }
      YFkEmbeddedColumnDefinition embCol= (YFkEmbeddedColumnDefinition)coldef;
      return embCol.getEmbeddedRowDefinition();
   }

   //=============================================================================
   /** Liefert den Feldkopf zu einer Spaltendefinition.
     *
     * @param selectDefinition Gesuchte Spaltendefinition.
     * @return Label der Spalte dieser Zeile, die (ggf. über Aliase) auf die
     *  Spaltendefinition verweist, sonst deren eigenes Label.
     */
   public String getLabel( YColumnDefinition selectDefinition){
      int nCols= getNColumns();
      for( int iCol=0; iCol<nCols; iCol++){
         YColumnDefinition ldef, coldef;
         coldef= ldef= getColumnDefinition( iCol);
         // Follows an alias chain down to the first non-alias column, but keeps ldef so that the
         // label of this row's column is returned.
         while( coldef.isAlias()){
            YAliasColumnDefinition aliasdef= (YAliasColumnDefinition)coldef;
            coldef=aliasdef.getAliasFor();
         }
         if( coldef == selectDefinition)
            return ldef.getLabel();         // Feldkopf ist das Label der Alias-Spalten, nicht original-Spalte.
      }
      // ..Die Spalte wurde nicht gefunden.
      return selectDefinition.getLabel();
   }

   //=============================================================================
   /** Liefert, ob die explizite Abhängigkeit über die Master-Spalte besteht.
     */
   public boolean isExplicitDependent()
   throws YProgramException {
      // True only if the explicit dependency column is the same object as the master column; false
      // while either is null.
      return explicitDependencyColdef != null && explicitDependencyColdef == masterColdef;
   }

   //=============================================================================
   /** Liefert, ob eine implizite Abhängigkeit definiert ist.
     */
   public boolean isImplicitDependent(){
      return implicitDepedent;
   }

   //=============================================================================
   /** Liefert die Objektabhängigkeitsspalte.
     */
   public YColumnDefinition getObjDepColumnDefinition()
   throws YProgramException {
      // Always throws; no column is returned.
      throw new YProgramException( this, "objDepColdef wurde verworfen.");
   }

   //=============================================================================
   /** Erzeugt ein SELECT für die angegebenen Spaltendefinitionen.
     * @param columnDefinitions Vector von Spaltendefinitionen, aus denen
     *  ein SELECT generiert wird.
     * @param whereClauseId OMIT_WHERE, WHERE_PK oder WHERE_MASTER.
     */
   String createParamSelect( Vector columnDefinitions, int whereClauseId)
   throws YProgramException {
      StringBuffer sql= new StringBuffer(200);
      // Aliaszeilennummern bestimmen:
      organizeAliasIds();
      // die einzelnen Spalten dieser Zeile hinzufügen.
      for( int iCol=0; iCol<columnDefinitions.size(); iCol++){
         YColumnDefinition coldef= (YColumnDefinition) columnDefinitions.get( iCol);
         // Skipped without a comma, so an empty definition leaves no trace in the SELECT list.
         if( coldef.isEmpty()){
            // Leere Spaltendefinition, wird ignoriert.
            continue;
         }
         if( coldef.isAlias()){
            if( !(coldef instanceof YAliasColumnDefinition)){
               throw new YProgramException( this, "Falsche Aliasdefinition verwendet.");
            }
            YAliasColumnDefinition alias= (YAliasColumnDefinition) coldef;
            YColumnDefinition rootdef= alias.getRootDefinition();
            if( sql.length() > 0)
               sql.append( ", ");
            // Id 0 gives "t", otherwise "t" plus the id. Example: root row id 2, column NAME under
            // alias CUST gives "t2.NAME AS CUST".
            String alias_i= (alias.getRootRowAliasId() == 0? "": String.valueOf( alias.getRootRowAliasId()));
            sql.append( "t").append(alias_i).append(".");
            sql.append( rootdef.getName());      // Tabellenfeld
            if( !rootdef.getName().equals( coldef.getName())){
               // Ungleicher Alias- und Tabellenfeldname:
               sql.append( " AS ").append( coldef.getName());   // Aliasfeldname
            }
         }else{
            // Normales YColumnDefinition-Objekt
            if( !(coldef instanceof YAsColumnDefinition)){
               if( sql.length() > 0)
                  sql.append( ", ");
               sql.append( "t.").append( coldef.getSelectName());
            }
         }
      }
      // ggfs. werden von anderen Tabellen entnommene Spalten hinzugefügt:
      appendMoreAsColumns( sql);
      // Order matters: columns, FROM, joins, then WHERE, matching SQL clause order.
      appendFrom( sql);
      appendJoins( sql);
      if( whereClauseId != OMIT_WHERE){
         sql.append(" WHERE ");
         appendWhere( sql, whereClauseId);
      }
      // Example: "SELECT t.ID, t1.NAME AS CUST FROM ORDERS t LEFT OUTER JOIN CUSTOMER t1 ON
      // (t1.ID=t.CUST_ID) WHERE t.ID=:id:".
      return "SELECT "+sql.toString();
   }

   //=============================================================================
   /** Erzeugt ein SELECT für alle Spaltendefinitionen dieser Zeile.
     * @param whereClauseId OMIT_WHERE, WHERE_PK oder WHERE_MASTER.
     */
   public String createParamSelect( int whereClauseId)
   throws YProgramException {
      return createParamSelect( columnDefinitions, whereClauseId);
   }

   //=============================================================================
   /** Fügt dem <I>sql</I>-Query-String zusätzliche Spaltenableitungen hinzu.
     * Diese Methode ist zur Überladung vorgesehen.
     */
   protected void appendMoreAsColumns( StringBuffer sql)
   throws YProgramException {
   }

   //=============================================================================
   /** Fügt dem <I>sql</I>-Query-String das FROM hinzu und den Main-Alias "t".
     * Diese Methode ist zur Überladung vorgesehen.
     */
   protected void appendFrom( StringBuffer sql)
   throws YProgramException {
      sql.append( " FROM ").append( getTableName()).append(" t");
   }

   //=============================================================================
   /** Fügt dem <I>sql</I>-Query-String die Joins des Zeilendefiniton-Objektes
     * und aller eingebetteten Zeilendefinitionen hinzu.
     */
   protected void appendJoins( StringBuffer sql, YPostableRowDefinition forRowDef)
   throws YProgramException {
      int nCols= forRowDef.getNColumns();
      YPostableRowDefinition rowdef;
      String this_i;
      // The alias of the row being joined from: "t" for the main row, "tN" for an embedded row
      // with alias id N.
      if( forRowDef.aliasId == 0)
         this_i= "t";
      else
         this_i= "t"+forRowDef.aliasId;
      // Für alle embedded Spalten machen:
      for( int iCol=0; iCol< nCols; iCol++){
         YColumnDefinition coldef= forRowDef.getColumnDefinition( iCol);
         // Only used embeddings produce a join, matching the rows numbered by organizeAliasIds.
         if( (coldef instanceof YEmbeddedColumnDefinition)){
            YEmbeddedColumnDefinition embcoldef= (YEmbeddedColumnDefinition)coldef;
            if( embcoldef.isEmbeddingUsed()){
               rowdef= embcoldef.getEmbeddedRowDefinition();
               String joinTableName= rowdef.getTableName();
               // A PK embedding becomes RIGHT OUTER only when it is the row's RPk embedding,
               // otherwise an inner join. A non-key FK embedding uses LEFT OUTER, so rows whose
               // key is NULL stay in the result.
               if( embcoldef instanceof YPkEmbeddedColumnDefinition){
                  if( embcoldef == ((YCheckRowDefinition)forRowDef).getRPkEmbeddedDefinition()){
                     sql.append( " RIGHT OUTER");
                  }
               }else if( !embcoldef.isPrimaryKey()){
                  sql.append( " LEFT OUTER");
               }
               // Relies on alias ids set by organizeAliasIds; an embedded row joined here has an
               // id of 1 or more.
               sql.append( " JOIN ").append( joinTableName).append( " t").append( rowdef.aliasId);
               // Join über die Id-Spalte der eingebetteten Zeile
               sql.append( " ON (t").append( rowdef.aliasId).append( ".")
                  .append( rowdef.getIdColumnDefinition().getName());
               sql.append( "=").append( this_i).append( ".");
               // A PK embedding joins over its PK name, any other embedding over its own column
               // name.
               if( embcoldef instanceof YPkEmbeddedColumnDefinition){
                  sql.append( ((YPkEmbeddedColumnDefinition)embcoldef).getPkName());
               }else{
                  sql.append( embcoldef.getName());
               }
               sql.append( ")");
               // Recurses depth-first, in the same order in which the alias ids were assigned.
               appendJoins( sql, rowdef);
            }
         }
      }
   }

   //=============================================================================
   /** Fügt dem <I>sql</I>-Query-String die Joins dieser Zeilendefinition hinzu.
     * Diese Methode ist zur Überladung vorgesehen.
     */
   protected void appendJoins( StringBuffer sql)
   throws YProgramException {
      appendJoins( sql, this);
   }

   protected void appendWhere( StringBuffer sql, int whereClauseId)
   throws YProgramException {
      switch( whereClauseId){
         case WHERE_PK:
            // Named parameter ":id:" is bound by the caller to the primary key value.
            sql.append("t.").append( getIdColumnDefinition().getName()).append("=:id:");
            break;
         case WHERE_MASTER:
            assert( masterColdef != null): "WHERE_MASTER erfordert die vorherige Festlegung des entsprechenden Fremdschlüssels.";
            if( masterColdef.isAlias()){
               YAliasColumnDefinition alias= (YAliasColumnDefinition) masterColdef;
               int aliasId= alias.getRootRowAliasId();
               sql.append("t").append(aliasId).append(".")
                  .append( alias.getRootDefinition().getName())
                  .append("=:mid:");
            }else{
               // Named parameter ":mid:" is bound by the caller to the master key value.
               sql.append("t.").append( masterColdef.getName()).append("=:mid:");
            }
            break;
         default:
            throw new YProgramException( this, "Ungültige WHERE-Option: "+whereClauseId);
      }
   }

   //=============================================================================
   /** Liefert die FK-Einbettungsspalte mit Namen <I>masterColumnName</I> (ggf.
     * über einen Alias) und sammelt in <I>aliasColumnDefs</I> die Alias-Spalten,
     * die sich auf diese Einbettung beziehen.
     */
   YFkEmbeddedColumnDefinition getFkEmbeddedColumnDefinition( String masterColumnName, Vector<YAliasColumnDefinition> aliasColumnDefs)
   throws YProgramException {
      YColumnDefinition masternetcoldef= getColumnDefinition( masterColumnName);
      int nColdefs= getNColumns();
      if( masternetcoldef instanceof YAliasColumnDefinition){
         YAliasColumnDefinition alias= (YAliasColumnDefinition)masternetcoldef;
         masternetcoldef= alias.getRootDefinition();
      }
      YFkEmbeddedColumnDefinition masterfkcoldef;
      try{
         // A failed cast is reported as YProgramException naming the column.
         masterfkcoldef= (YFkEmbeddedColumnDefinition)masternetcoldef;
      }catch( ClassCastException e){
         throw new YProgramException( this, masterColumnName+" besitzt keine eingebetteter Zeilendefinition.");
      }
      if( aliasColumnDefs != null){
         // suchen der Alias-Spalten, die sich auf diese Einbettung beziehen.
         for( int iColdef= 0; iColdef<nColdefs; iColdef++){
            YColumnDefinition coldef= getColumnDefinition( iColdef);
            if( coldef instanceof YAliasColumnDefinition){
               YAliasColumnDefinition aliascoldef= (YAliasColumnDefinition)coldef;
               // Collects every alias column whose root row is used by this embedding.
               if( masterfkcoldef.isUsed( aliascoldef.getRootRowDefinition()) ){
                  aliasColumnDefs.add( aliascoldef);
               }
            }
         }
      }
      return masterfkcoldef;
   }

   //=============================================================================
   /** Fügt <I>aliasColumnNames</I> die Namen der Alias-Spalten hinzu, die sich
     * auf die FK-Einbettungsspalte <I>masterColumnName</I> beziehen.
     */
   void getFkEmbeddedAliasColumnNames( String masterColumnName, Vector<String> aliasColumnNames)
   throws YProgramException {
      Vector<YAliasColumnDefinition> aliasColumnDefs= new Vector<>( getNColumns());
      getFkEmbeddedColumnDefinition( masterColumnName, aliasColumnDefs);
      for( int iColdef= 0; iColdef<aliasColumnDefs.size(); iColdef++){
         aliasColumnNames.add( aliasColumnDefs.get( iColdef).getName());
      }
   }

   //=============================================================================
   /** Liefert ein SELECT auf die eingebettete Zeilendefinition der FK-Einbettung
     * <I>fkEmbeddedColumnName</I>, das die sich darauf beziehenden Alias-Spalten
     * abfragt (WHERE_PK).
     * Wird keine solche Alias-Spalte gefunden, so wird ein leerer String
     * zurückgeliefert und columnNames nicht angerührt.
     *
     * @param fkEmbeddedColumnName Name der FK-Einbettungsspalte.
     * @param columnNames Erhält die Namen der abgefragten Alias-Spalten, falls nicht null.
     * @return SELECT-Befehl. Ein leerer Befehl, falls keine Alias-Spalten vorhanden sind.
     */
   public String createLinkedSelect(String fkEmbeddedColumnName, Vector columnNames)
   throws YProgramException {
      Vector<YAliasColumnDefinition> aliasColumnDefs= new Vector<>( getNColumns());
      YFkEmbeddedColumnDefinition masterfkcoldef
       = getFkEmbeddedColumnDefinition( fkEmbeddedColumnName, aliasColumnDefs);
      // Returns before touching columnNames, so callers can test for an empty result.
      if( aliasColumnDefs.size() == 0){
         return "";
      }
      // Es wurden Spalten hinzugefügt:
      if( columnNames != null)
         for( int iColdef= 0; iColdef<aliasColumnDefs.size(); iColdef++){
            columnNames.add( aliasColumnDefs.get( iColdef).getName());
         }
      // The SELECT runs on the embedded row definition with WHERE_PK, so the caller binds ":id:"
      // to the embedded row's key.
      return masterfkcoldef.getEmbeddedRowDefinition().createParamSelect( aliasColumnDefs, WHERE_PK);
   }
}
