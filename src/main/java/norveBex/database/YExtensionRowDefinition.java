/*
 * Describes a table whose rows extend another row definition through an embedded primary/foreign
 * key column, which is passed to the superclass and also kept here. The extended definition is
 * taken from that key column on first request and then cached. Aliases that point into the
 * extended definition take over the not-null condition of the column they stand for.
 */
package norveBex.database;

import norveBex.base.YProgramException;

import java.util.Vector;

/**
 * Eine RowDefinition, die eine andere RowDefinition über einen
 * eingebetteten Primär-/Fremdschlüssel erweitert.
 */
public class YExtensionRowDefinition extends YStandardRowDefinition {

    // Abschnitt mit Instanzvariablen
    private YFkEmbeddedColumnDefinition pfkEmbeddedColumnDefinition;
    private YStandardRowDefinition extendedRowDefinition;
    private Vector multipleExtensions;

    // Abschnitt mit Konstruktoren
    protected YExtensionRowDefinition(String tableName,
            YPFkEmbeddedColumnDefinition pfkDefinition) throws YProgramException {
        super(tableName, pfkDefinition);
        this.pfkEmbeddedColumnDefinition = pfkDefinition;
        this.extendedRowDefinition = null;
    }

    // Abschnitt mit Instanzmethoden
    @Override
    public boolean isExtension() {
        return true;
    }

    public YStandardRowDefinition getExtendedRowDefinition() throws YProgramException {
        if (extendedRowDefinition == null) {
            // The key column creates its embedded definition only once, so repeated calls here and
            // there return the same object.
            extendedRowDefinition = pfkEmbeddedColumnDefinition.getEmbeddedRowDefinition();
        }
        return extendedRowDefinition;
    }

    @Override
    public YAliasColumnDefinition addAliasDefinition(String aliasName, 
            YPostableRowDefinition rootRowDefinition,
            String rootColumnName) throws YProgramException {
        YAliasColumnDefinition aliasColumnDefinition = super.addAliasDefinition(
                aliasName,
                rootRowDefinition,
                rootColumnName);
        // Identity comparison: only aliases whose root is exactly the definition embedded through
        // the key column inherit the condition, while all others keep what the superclass set.
        if (rootRowDefinition == pfkEmbeddedColumnDefinition.getEmbeddedRowDefinition()) {
            aliasColumnDefinition.notNullCondition = aliasColumnDefinition.getAliasFor().notNullCondition;
        }

        return aliasColumnDefinition;
    }

}
