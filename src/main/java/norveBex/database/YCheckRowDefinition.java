package norveBex.database;

import norveBex.base.YProgramException;

public class YCheckRowDefinition extends YPostableRowDefinition {
   static final boolean DEBUG = true; 

   private YFkColumnDefinition lfkDefinition;
   private YColumnDefinition rfkDefinition;
   private YCheckColumnDefinition checkColumnDefinition;
   private YStandardRowDefinition rfkRowDefinition;
   private YPkEmbeddedColumnDefinition rpkColumnDefinition;

   /**
    * Creates a new YCheckRowDefinition.
    * 
    * @param tableName
    *            the name of the foreign key's table.
    * @param lfkName
    *            SQL field name of the foreign key pointing to the fixed table.
    * @param explicitDependency
    *            the way the dependency of the lfk is to be handled.
    * @param rfkName
    *            SQL field name of the right foreign key.
    * @param rfkRowDefinition
    *            The definition of the right foreign key table.
    * @param isCheckedFieldName
    *            Name of the check column, the default is "is_checked".
    * @param rpkAliasName
    *            the name of the id column of the rfk definition; the default
    *            is the name of that id column followed by "_pk".
    * @throws YProgramException
    */
   protected YCheckRowDefinition(String tableName, String lfkName,  YExplicitDependency explicitDependency,
         String rfkName, YStandardRowDefinition rfkRowDefinition, String isCheckedFieldName,
         String rpkAliasName) throws YProgramException

   {
      // The R fk name is passed as the id column, so getIdColumnDefinition() below returns the R
      // fk.
      super(tableName, rfkName);
      lfkDefinition = addFkDefinition(lfkName, explicitDependency);
      rfkDefinition = getIdColumnDefinition();
      // The explicit dependency is carried by the left foreign key.
      explicitDependencyColdef = lfkDefinition;
      this.rfkRowDefinition = rfkRowDefinition;
      // Both columns are added at index getNColumns(), so the pk-embedded column and then the
      // check column take the next two field value indexes; keep this order. The embedded row is
      // joined over the R fk of this table.
      rpkColumnDefinition = new YPkEmbeddedColumnDefinition(getNColumns(),
            rfkName, 
            rpkAliasName == null ? rfkRowDefinition.getIdColumnDefinition().getName() + "_pk" : rpkAliasName,
                  rfkRowDefinition);
      addColumnDefinition(rpkColumnDefinition);
      if (isCheckedFieldName == null)
         checkColumnDefinition = new YCheckColumnDefinition(getNColumns(), this);
      else
         checkColumnDefinition = new YCheckColumnDefinition(getNColumns(), isCheckedFieldName, this);
      // The check column is the only column this constructor makes editable.
      checkColumnDefinition.setEditable();
      addColumnDefinition(checkColumnDefinition);
   }

   protected YCheckRowDefinition(String tableName, String lfkName, YExplicitDependency explicitDependency,
         String rfkName, YStandardRowDefinition rfkRowDefinition) throws YProgramException {
      this(tableName, lfkName, explicitDependency, rfkName, rfkRowDefinition, null, null);
   }

   protected YCheckRowDefinition(YCheckRowDefinition srcDefinition) throws YProgramException 
   {
      // The R fk is skipped because super already created it as the id column; the other
      // definitions are shared with the source, not copied.
      super(srcDefinition.getTableName(), srcDefinition.rfkDefinition.getName());
      for (YColumnDefinition columnDefinition : srcDefinition.columnDefinitions)
         if (!columnDefinition.getName().equals(srcDefinition.rfkDefinition.getName()))
            addColumnDefinition(columnDefinition);
      lfkDefinition = srcDefinition.lfkDefinition;
      rfkDefinition = srcDefinition.rfkDefinition;
      checkColumnDefinition = srcDefinition.checkColumnDefinition;
      rfkRowDefinition = srcDefinition.rfkRowDefinition;
      rpkColumnDefinition = srcDefinition.rpkColumnDefinition;
   }

   
   protected void appendMoreAsColumns(StringBuffer sql)
         throws YProgramException {
      // The check column is computed in SQL as true wherever the R fk is set; e.g. aliasId 2 and
      // id "id" then append ", t2.id AS id_pk".
      sql.append(", t.").append(rfkDefinition.getName()).append(" IS NOT NULL AS ").append(checkColumnDefinition.getName());
      sql.append(", t").append(rpkColumnDefinition.getEmbeddedRowDefinition().aliasId).append(".");
      sql.append(rpkColumnDefinition.getEmbeddedRowDefinition().getIdColumnDefinition().getName());
      sql.append(" AS ").append(rpkColumnDefinition.getName());
   }

   protected void appendJoins(StringBuffer sql) throws YProgramException {
      super.appendJoins(sql);
      final YStandardRowDefinition embeddedRowDefinition = rpkColumnDefinition.getEmbeddedRowDefinition();
      embeddedRowDefinition.appendJoins(sql);
   }

   public YCheckColumnDefinition getCheckColumnDefinition() {
      return checkColumnDefinition; 
   }

   public YColumnDefinition getRpkColumnDefinition() {
      return rpkColumnDefinition;
   }

   /**
    * This definition's aliases start at 1; the embedded definition takes the next free id and
    * numbering continues from there. Returns the next free id.
    */
   protected int organizeAliasIds() throws YProgramException {
      int continueWithAlias = super.organizeAliasIds(1);
      final YStandardRowDefinition embeddedRowDefinition = rpkColumnDefinition.getEmbeddedRowDefinition();
      embeddedRowDefinition.aliasId = continueWithAlias++;
      return embeddedRowDefinition.organizeAliasIds(continueWithAlias);
   }

   YColumnDefinition setMasterColumn(String masterColumnName)
         throws YProgramException {
      // The R fk is reserved for the join with the embedded table and is refused as master.
      if (rfkDefinition.getName().equals(masterColumnName))
         throw new YProgramException(this, "Der rechte Fremdschlüssel ("
               + rfkDefinition.getName()
               + ") kann nicht als Master dienen, weil er der Verknüpfung mit "
               + rpkColumnDefinition.getEmbeddedRowDefinition().getTableName()
               + " vorbehalten ist.");
      return super.setMasterColumn(masterColumnName);
   }

   /**
    * With a master the link rows are restricted to it before the join, e.g. " FROM (SELECT * FROM
    * t_link WHERE lfk=:mid:) t", so every right-hand row shows once.
    */
   protected void appendFrom(StringBuffer sql) throws YProgramException {
      if (masterColdef == null) {
         super.appendFrom(sql);
         return;
      }
      sql.append(" FROM (SELECT * FROM ").append(getTableName()).append(" WHERE ")
         .append(lfkDefinition.getName()).append("=:mid:) t");
   }

   protected void appendWhere(StringBuffer sql, int whereOption)
         throws YProgramException {
      // Option 1 prefixes a match of the L fk against the :mid: parameter.
      if (whereOption == WHERE_PK)
         sql.append("t.").append(lfkDefinition.getName()).append("=:mid:").append(" AND ");
      super.appendWhere(sql, whereOption);
      // Appended without parentheses; since AND binds tighter than OR, rows whose L fk is null are
      // included as well: the right-hand rows that have no link to the master (see appendFrom).
      sql.append(" OR t.").append(lfkDefinition.getName()).append(" IS NULL");
   }

   public YColumnDefinition getRFkDefinition() {
      return rfkDefinition;
   }

   public YStandardRowDefinition getRFkRowDefinition() {
      return  rfkRowDefinition;
   }

   public YPkEmbeddedColumnDefinition getRPkEmbeddedDefinition() throws YProgramException {
      return rpkColumnDefinition;
   }

   public YFkColumnDefinition getLFkDefinition() {
      return lfkDefinition;
   }

   public boolean isExplicitDependent() throws YProgramException {
      // Counts as explicitly dependent when the master column is either of the two foreign keys.
      return masterColdef==lfkDefinition || masterColdef==rfkDefinition;
   }

}
