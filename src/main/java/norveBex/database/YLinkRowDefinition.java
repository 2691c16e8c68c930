package norveBex.database;

import norveBex.base.YProgramException;

public class YLinkRowDefinition extends YPostableRowDefinition {

    static final boolean DEBUG=true;

    private YFkColumnDefinition lfkDefinition;
    private YPFkEmbeddedColumnDefinition rfkDefinition;
    
    /**
     * Erzeugung der Definition für eine Querverbindung zwischen Tabellen
     * 
     * <p>
     * LinkRowDefinitionen bestehen aus einem linken Fremdschlüssel, der generisch
     * als lfk bezeichnet ist, und einem rechten Fremdschlüssel (generisch rfk).
     * </p>
     *
     * @param tableName Name der Verbindungstabelle
     * @param lfkName Name des linken Fremdschlüssels
     * @param indirectExplicitDependency Explizite Dependenz des linken Fremdschlüssels
     * @param rfkDefinition Definition des rechten Fremdschlüssels
     * @throws YProgramException
     */
    protected YLinkRowDefinition(String tableName, String lfkName, YExplicitDependency indirectExplicitDependency, YPFkEmbeddedColumnDefinition rfkDefinition) throws YProgramException {
        super (tableName, rfkDefinition);
        lfkDefinition=addFkDefinition (lfkName, indirectExplicitDependency);
        this.rfkDefinition=rfkDefinition;
        explicitDependencyColdef=lfkDefinition;
    }

    protected YLinkRowDefinition(String tableName, YPFkEmbeddedColumnDefinition lfkDefinition, YPFkEmbeddedColumnDefinition rfkDefinition) throws YProgramException {
        super (tableName, rfkDefinition);
        lfkDefinition.setFieldValueIndex(getNColumns());
        addColumnDefinition(lfkDefinition);
        this.lfkDefinition=lfkDefinition;
        this.rfkDefinition=rfkDefinition;
        if (lfkDefinition.definesExplicitDependency()) {
            explicitDependencyColdef=lfkDefinition;
        }
    }

    @Override
    YColumnDefinition setMasterColumn (String masterColumnName) throws YProgramException  {
        if (rfkDefinition.getName().equals(masterColumnName)) {
            throw new YProgramException(this,"Der rechte Fremdschlüssel ("+rfkDefinition.getName()+") kann nicht als Master dienen, weil er der Verknüpfung mit "+rfkDefinition.getEmbeddedRowDefinition().getTableName()+" vorbehalten ist.");
        }
        else {
            return super.setMasterColumn(masterColumnName);
        }
    }

    @Override
    protected int organizeAliasIds() throws YProgramException {
        int continueWithAlias = super.organizeAliasIds(1);
        if (this.getIdColumnDefinition() instanceof YFkEmbeddedColumnDefinition) {

            YFkEmbeddedColumnDefinition embeddedRfkDefinition=(YFkEmbeddedColumnDefinition)this.getIdColumnDefinition();
            if (embeddedRfkDefinition.isEmbeddingUsed()) {
                YPostableRowDefinition embeddedRowDefinition=embeddedRfkDefinition.getEmbeddedRowDefinition();
                embeddedRowDefinition.aliasId=continueWithAlias++;
                if (DEBUG) {
                    System.out.print(this.getTableName());
                    System.out.print(" "+embeddedRowDefinition.getTableName()+" -> ");
                    System.out.println(embeddedRowDefinition.aliasId);
                }
                continueWithAlias=embeddedRowDefinition.organizeAliasIds(continueWithAlias);
            }
        }
        return continueWithAlias;
    }
        
    @Override
    protected void appendJoins (StringBuffer sql) throws YProgramException {
        super.appendJoins(sql);
    }

    @Override
    protected void appendWhere (StringBuffer sql, int whereOption) throws YProgramException {
        if (whereOption==WHERE_PK) {
            // Einschränkung über den linken Fremdschlüssel auf die ID des Mutterdatensatzes
            sql.append("t.").append(lfkDefinition.getName()).append("=:mid:");
            sql.append(" AND ");
        }
        super.appendWhere(sql, whereOption);
    }

    public YFkColumnDefinition getRFkDefinition() {
        return rfkDefinition;
    }
    /**
     * 
     * @return Embedded rechte Fremdschlüsseldefinition
     * @throws YProgramException, wenn der rechte Fremdschlüssel keine Einbettung ermöglicht
     */
    public YFkEmbeddedColumnDefinition getRFkEmbeddedDefinition() throws YProgramException {
        if (!(rfkDefinition instanceof YFkEmbeddedColumnDefinition )) {
            throw new YProgramException(this, rfkDefinition.getName()+" hat keine eingebettete Zeilendefinition.");
        }
        return rfkDefinition;
    }

    public YFkColumnDefinition getLFkDefinition() {
        return lfkDefinition;
    }

    @Override
    public boolean isExplicitDependent() throws YProgramException {
        // Hier wird nur gefordert, daß der Master entweder der lfk oder der rfk ist.
        return masterColdef==lfkDefinition||masterColdef==rfkDefinition;
    }

}
