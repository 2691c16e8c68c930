/*
 * Builds the SQL for a matrix over two tables linked by a connection table. When both foreign keys
 * embed a row definition that is in use, the query starts at the left table, cross-joins the right
 * table and left-outer-joins the link table on both keys, so every left/right pair appears and the
 * link columns are null where no link row exists. createParamSelect must run first, because it
 * sets the key and embedding fields that appendFrom, appendJoins and appendWhere read. The
 * inherited master maps to the left master, and the right master is a separate slot.
 */
package norveBex.database;

import norveBex.base.YProgramException;

public class YMatrixRowDefinition extends YLinkRowDefinition {

    /**
     * Filled by createParamSelect from the left and right keys of the link definition, and read by
     * the append methods.
     */
    YFkColumnDefinition lfkColumnDefinition;
    YFkColumnDefinition rfkColumnDefinition;

    /**
     * Non-null only when the matching key is an embedded foreign key whose embedding is used; only
     * when both are set is the cross-join form chosen.
     */
    YStandardRowDefinition lfkEmbeddedRowDefinition;
    YStandardRowDefinition rfkEmbeddedRowDefinition;

    /**
     * Each can be set once, by setLeftMasterColumn or setRightMasterColumn.
     */
    YColumnDefinition leftMasterColdef, rightMasterColdef;

    protected YMatrixRowDefinition(String tableName, YPFkEmbeddedColumnDefinition lfkDefinition, YPFkEmbeddedColumnDefinition rfkDefinition) throws YProgramException {
        super (tableName, lfkDefinition, rfkDefinition);
    }

    protected void appendFrom(StringBuffer sql) throws YProgramException {
        // Sind beide Seiten eingebettet, beginnt die Abfrage bei der Tabelle des linken Fremdschlüssels.
        if (lfkEmbeddedRowDefinition!=null&&rfkEmbeddedRowDefinition!=null) {
            sql.append(" FROM ").append(lfkEmbeddedRowDefinition.getTableName()).append(" t");
            // The alias is "t" followed by the alias id, or plain "t" when the id is 0 or less;
            // for example, id 2 gives "t2".
            if (lfkEmbeddedRowDefinition.getAliasId()>0) {
                sql.append(lfkEmbeddedRowDefinition.getAliasId());
            }
        }
        else {
            super.appendFrom(sql);
        }
    }
    
    protected void appendJoins(StringBuffer sql) throws YProgramException {
        // Kreuzprodukt der beiden eingebetteten Tabellen, per LEFT OUTER JOIN
        // über lfk und rfk mit der Verbindungstabelle verknüpft
        if (lfkEmbeddedRowDefinition!=null&&rfkEmbeddedRowDefinition!=null) {
            sql.append(" CROSS JOIN ").append(rfkEmbeddedRowDefinition.getTableName()).append(" t");
            if (rfkEmbeddedRowDefinition.getAliasId()>0) {
                sql.append(rfkEmbeddedRowDefinition.getAliasId());
            }
            // With alias ids 1 and 2 for the left and right tables and 0 for the link table, this
            // yields "CROSS JOIN R t2 LEFT OUTER JOIN L_R t ON (t.lfk=t1.id AND t.rfk=t2.id)".
            sql.append(" LEFT OUTER JOIN ").append(this.getTableName()).append(" t");
            if (this.getAliasId()>0) {
                sql.append(this.getAliasId());
            }
            sql.append(" ON (t");
            if (getAliasId()>0) {
                sql.append(getAliasId());
            }
            sql.append(".").append(lfkColumnDefinition.getName()).append("=t");
            if (lfkEmbeddedRowDefinition.getAliasId()>0) {
                sql.append(lfkEmbeddedRowDefinition.getAliasId());
            }
            sql.append(".").append(lfkEmbeddedRowDefinition.getIdColumnDefinition().getName()).append(" AND t");
            if (getAliasId()>0) {
                sql.append(getAliasId());
            }
            sql.append(".").append(rfkColumnDefinition.getName()).append("=t");
            if (rfkEmbeddedRowDefinition.getAliasId()>0) {
                sql.append(rfkEmbeddedRowDefinition.getAliasId());
            }
            sql.append(".").append(rfkEmbeddedRowDefinition.getIdColumnDefinition().getName()).append(")");
            // The two-argument appendJoins is then applied to each embedded row definition, left
            // first.
            appendJoins(sql,lfkEmbeddedRowDefinition);
            appendJoins(sql,rfkEmbeddedRowDefinition);
        }
        else {
            super.appendJoins(sql);
        }
    }

    /**
     * Query-Erzeuger; mit linkem Master wird dieser an :mid: gebunden.
     */
    @Override
    protected void appendWhere(StringBuffer sql, int whereOption) throws YProgramException {
        // Only the left-master-only case writes a condition here; other options append nothing,
        // and, unlike in the link superclass, no WHERE_PK restriction on the left key is added.
        if (whereOption==WHERE_MASTER&&leftMasterColdef!=null&&rightMasterColdef==null) {
            // Die Verbindungstabelle ist nur über LEFT OUTER JOIN angebunden; der linke Fremdschlüssel
            // wird deshalb über die Id der linken Tabelle eingeschränkt.
            if (leftMasterColdef==lfkColumnDefinition&&lfkEmbeddedRowDefinition!=null) {
                sql.append("t").append(lfkEmbeddedRowDefinition.getAliasId()).append(".")
                    .append(lfkEmbeddedRowDefinition.getIdColumnDefinition().getName());
            }
            else {
                sql.append("t.").append(leftMasterColdef.getName());
            }
            sql.append("=:mid:");
        }
    }

    /**
     * The inherited single master is always the left one, so the superclass check that refuses the
     * right key as master does not run here.
     */
    @Override
    protected YColumnDefinition setMasterColumn (String leftMasterColumnName) throws YProgramException {
        return setLeftMasterColumn(leftMasterColumnName);
    }

    /**
     * Rejects a second left master and any column that is not a foreign key; getFkColumnDefinition
     * resolves the name.
     */
    protected YColumnDefinition setLeftMasterColumn (String leftMasterColumnName) throws YProgramException {
        if (leftMasterColdef!=null) {
            throw new YProgramException(this,leftMasterColumnName+" kann nicht als Master-FK gesetzt werden , weil "+leftMasterColdef+" bereits diese Funktion hat");
        }
        leftMasterColdef=getFkColumnDefinition(leftMasterColumnName);
        if (leftMasterColdef.isForeignKey()) {
            return leftMasterColdef;
        }
        else {
            throw new YProgramException(this,leftMasterColumnName+" kann nicht als Master-FK gesetzt werden , weil  sie keinen Fremdschlüssel repräsentiert.");
        }
    }

    /**
     * The same rules as for the left master apply, but to the independent right slot.
     */
    protected YColumnDefinition setRightMasterColumn (String rightMasterColumnName) throws YProgramException {
        if (rightMasterColdef!=null) {
            throw new YProgramException(this,rightMasterColumnName+" kann nicht als Master-FK gesetzt werden , weil "+rightMasterColdef+" bereits diese Funktion hat");
        }
        rightMasterColdef=getFkColumnDefinition(rightMasterColumnName);
        if (rightMasterColdef.isForeignKey()) {
            return rightMasterColdef;
        }
        else {
            throw new YProgramException(this,rightMasterColumnName+" kann nicht als Master-FK gesetzt werden , weil  sie keinen Fremdschlüssel repräsentiert.");
        }
    }
    
    /**
     * Recomputes the key and embedding fields on every call, so each select reflects the current
     * embedding state before the superclass assembles the statement.
     */
    public String createParamSelect (int whereOption) throws YProgramException {
        lfkEmbeddedRowDefinition=null;
        rfkEmbeddedRowDefinition=null;

        lfkColumnDefinition=this.getLFkDefinition();
        rfkColumnDefinition=this.getRFkDefinition();
        if (lfkColumnDefinition instanceof YFkEmbeddedColumnDefinition ) {
            YFkEmbeddedColumnDefinition lfkEmbeddedColumnDefinition=(YFkEmbeddedColumnDefinition)lfkColumnDefinition;
            if (lfkEmbeddedColumnDefinition.isEmbeddingUsed()) {
                lfkEmbeddedRowDefinition=lfkEmbeddedColumnDefinition.getEmbeddedRowDefinition();
            }
        }
        if (rfkColumnDefinition instanceof YFkEmbeddedColumnDefinition) {
            YFkEmbeddedColumnDefinition rfkEmbeddedColumnDefinition=(YFkEmbeddedColumnDefinition)rfkColumnDefinition;
            if (rfkEmbeddedColumnDefinition.isEmbeddingUsed()) {
                rfkEmbeddedRowDefinition=rfkEmbeddedColumnDefinition.getEmbeddedRowDefinition();
            }
        }
        return super.createParamSelect(whereOption);
    }
}
