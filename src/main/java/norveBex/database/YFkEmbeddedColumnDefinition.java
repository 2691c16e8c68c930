package norveBex.database;

import norveBex.base.YProgramException;

/**
 * Klasse für einen Fremdschlüssel, auf einen Embedded-Datensatz.
 * Ist dieser Schlüssel Primärschlüssel, wird die Klasse YPFkEmbeddedColumnDefinition
 * verwendet.
 * Eine abgeleitete Klasse muß definiert werden, welche createEmbeddedRowDefinition
 * implementiert.
 */
public abstract class YFkEmbeddedColumnDefinition extends YFkColumnDefinition 
        implements YEmbeddedColumnDefinition {

    /**
     * Der erzeugte Embedded-Datensatz.
     */
    private YStandardRowDefinition embeddedRowDefinition = null;

    /**
     * Wenn wahr, wird der Embedded-Datensatz als implizit abhängig gekennzeichnet.
     */
    private boolean definesImplicitDependency;

    // Abschnitt mit Instanzvariablen

    /**
     * Die Zeilendefinition, die als Parent-Definition des Embedded-Datensatzes
     * gesetzt wird.
     */
    YPostableRowDefinition rowDefinition;

    // Abschnitt mit Konstruktoren

    /**
     * Basiskonstruktor.
     * @param name
     * @param explicitDependency
     * @param definesImplicitDependency
     * @param primaryKey
     * @throws YProgramException
     */
    YFkEmbeddedColumnDefinition(String name, YExplicitDependency explicitDependency,
            boolean definesImplicitDependency, boolean primaryKey) throws YProgramException {
        super(name, explicitDependency, primaryKey);
        this.definesImplicitDependency = definesImplicitDependency;
    }

    /**
     * Hiermit wird ein Fremdschlüssel ohne explizite Abhängigkeit erzeugt.
     * Der Embedded-Datensatz wird als implizite Abhängigkeit definiert
     * oder bleibt unabhängig.
     * @param name
     * @param definesImplicitDependency
     * @throws YProgramException
     */
    protected YFkEmbeddedColumnDefinition(String name, boolean definesImplicitDependency)
            throws YProgramException {
        // A key made here is never a primary key and never has an explicit dependency.
        this(name,  YExplicitDependency.NO, definesImplicitDependency, false);
    }

    /**
     * Erzeugt einen Fremdschlüssel mit der angegebenen expliziten Abhängigkeit.
     * Ist eine Abhängigkeit definiert, darf der Fremdschlüssel nicht NULL sein.
     * @param name
     * @param explicitDependency
     * @throws norveBex.base.YProgramException 
    */
    protected YFkEmbeddedColumnDefinition(String name, YExplicitDependency explicitDependency)
            throws YProgramException {
        this(name, explicitDependency, false, false);
        // A key with explicit dependency must always reference a row, so NULL is forbidden; the
        // implicit flag stays false.
        if (explicitDependency != YExplicitDependency.NO) {
            setNotNull();
        }
    }

    // Abschnitt mit abstrakten Methoden

    /**
     * Diese Methode wird von einer abgeleiteten Klasse implementiert und
     * erzeugt die Embedded-RowDefinition, die von der
     * Foreign-Key-ColumnDefinition als Fremdschlüssel referenziert wird.
     * @return Embedded-RowDefinition
     * @throws norveBex.base.YProgramException
    */
    protected abstract YStandardRowDefinition createEmbeddedRowDefinition()
            throws YProgramException;

    /**
     * Erzeugt beim ersten Aufruf die RowDefinition über
     * createEmbeddedRowDefinition() und liefert sie danach unverändert.
     * @return Embedded-RowDefinition
     * @throws norveBex.base.YProgramException
     */
    @Override
    public YStandardRowDefinition getEmbeddedRowDefinition() throws YProgramException {
        // The definition is created once and cached, and identity comparisons on it rely on
        // getting the same instance back. rowDefinition is read only here on the first call, so it
        // must be assigned before; a later assignment does not reach the created definition.
        if (embeddedRowDefinition == null) {
            embeddedRowDefinition = createEmbeddedRowDefinition();
            if (definesImplicitDependency) {
                embeddedRowDefinition.setImplicitDependent();
            }
            embeddedRowDefinition.parentDefinition = rowDefinition;
        }
        return embeddedRowDefinition;
    }

    public boolean definesImplicitDependency() {
        return definesImplicitDependency;
    }

    @Override
    public boolean isEmbeddingUsed() {
        // True only after getEmbeddedRowDefinition() has run once.
        return embeddedRowDefinition != null;
    }
            
   /**
     * Testet, ob diese YFkEmbeddedColumnDefinition unmittelbar die 
     * angegebene YRowDefinition verwendet oder diese über eine 
     * embedded YFkEmbeddedColumnDefinition verwendet.
     * @param rowDefinition Die YRowDefinition, deren Verwendung getestet wird.
     * @return Wahr, wenn die YRowDefinition die embeddedRowDefinition ist
     * oder rekursiv über deren Fremdschlüssel verwendet wird.
     * @throws norveBex.base.YProgramException
     */
    public boolean isUsed(YPostableRowDefinition rowDefinition) throws YProgramException {
        // Embeddings not yet created are not searched, so no row definition is created just to
        // test it.
        if (!isEmbeddingUsed()) {
            return false;
        }
        if (embeddedRowDefinition == rowDefinition) {
            return true; 
        }
        // Recurses into each embedded key column of the embedded definition, so a use two or more
        // levels deep is found as well.
        for (int nColdefs = embeddedRowDefinition.getNColumns(), iColdef = 0;
                 iColdef < nColdefs; iColdef++) {
            YColumnDefinition columnDefinition = embeddedRowDefinition.getColumnDefinition(iColdef);
            if (columnDefinition instanceof YFkEmbeddedColumnDefinition) {
                YFkEmbeddedColumnDefinition fkEmbeddedColumnDefinition =
                        (YFkEmbeddedColumnDefinition) columnDefinition;
                if (fkEmbeddedColumnDefinition.isUsed(rowDefinition)) {
                    return true;
                }
            }
        }
        return false;
    }

}
