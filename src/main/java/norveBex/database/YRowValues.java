package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YLookUpValue;
import norveBex.base.YProgramException;

/**
 * Ein YRowValues-Objekt verwaltet die Spaltenwerte einer Tabellenzeile.<br><br>
 */

public class YRowValues {
    /**
     * Spaltendefinitionen
     */
    YRowDefinition rowDefinition;

    /**
     * Feldwerte der Zeile, indiziert über den fieldValueIndex der Spaltendefinition.
     */
    YFieldValue[] fieldValues;

    /**
     * Feldwerte, aus denen toString() gebildet wird.
     */
    YFieldValue[] toStringValues;

    private int rowId; // Id dieser Zeile in der Liste
    /**
     * 0 means the row has no master.
     */
    int masterRowId; // Id des Masters oder 0
    private boolean postMark; // Änderung oder Einfügung markiert
    private boolean deleteMark; // Löschung markiert
    private boolean checked;
    /**
     * This is set as a side effect of hasChanged() and hasAnyChanged().
     */
    YColumnDefinition coldefChanged; // Spaltendefinition des als erstes geänderten Wertes
    /**
     * YRowObjectList turns this on around its beforeRow and afterRow hooks.
     */
    boolean changeModeAuto; // set(...) ruft setDefault auf statt modifyValue.
    
    /**
     * Anlegen neuer leerer Zeilenwerte<br><br>
     * Die Feldwerte werden erst mit createFieldValue() angelegt.
     * @param rowDefinition Die Zeilendefinition die mit diesem Objekt verwaltet wird.
     * @param rowId Die Id dieses Objektes in der verwendeten Liste.
     */
    public YRowValues(YRowDefinition rowDefinition, int rowId) {
        // The array is sized from the column count, but its slots stay null until
        // createFieldValue() fills them.
        this.rowDefinition = rowDefinition;
        fieldValues = new YFieldValue[rowDefinition.getNColumns()];
        toStringValues = null;
        this.rowId = rowId;
        masterRowId = 0;
        postMark = false;
        deleteMark = false;
        checked = false;
        changeModeAuto = false;
    }
    
    /**
     * Erzeugt den zur Spaltendefinition passenden Feldwert
     */
    void createFieldValue(YColumnDefinition columnDefinition) throws YProgramException{
        // The order of the checks decides the field value class. A look-up column always gets a
        // look-up value, even if it is also an is-extension or alias column. An index outside the
        // array becomes a YProgramException naming the column.
        try {
            if (columnDefinition.isLookUp()) {
                if (columnDefinition.isDomain()) fieldValues[columnDefinition.getFieldValueIndex()] = new YLookUpDomainFieldValue(columnDefinition);
                else fieldValues[columnDefinition.getFieldValueIndex()] = new YLookUpDBFieldValue(columnDefinition);
            } else {
                if (columnDefinition instanceof YIsExtensionColumnDefinition) fieldValues[columnDefinition.getFieldValueIndex()] = 
                                                            new YIsExtensionFieldValue((YIsExtensionColumnDefinition)columnDefinition, this);
                else {
                    if (columnDefinition instanceof YAliasColumnDefinition) {
                        YAliasColumnDefinition aliasColumnDefinition = (YAliasColumnDefinition) columnDefinition;
                        fieldValues[columnDefinition.getFieldValueIndex()] = new YAliasFieldValue(aliasColumnDefinition);
                    } else if (columnDefinition.getFieldType().getDataType() == YColumnDefinition.FieldType.JSONKV)
                        fieldValues[columnDefinition.getFieldValueIndex()] = new YJsonKVFieldValue(columnDefinition);
                    else fieldValues[columnDefinition.getFieldValueIndex()] = new YFieldValue(columnDefinition);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {throw new YProgramException(this, columnDefinition.getName() + ": fieldValueIndex " + e.toString());}
    }

    public int getRowId() {return rowId;}

    /**
     * YFieldValue mit Spaltenindex.
     */
    public YFieldValue getFieldValue(int fieldValueIndex) throws YProgramException{
        // An index outside the array becomes a YProgramException. A valid slot that was never
        // created returns null.
        try {return fieldValues[fieldValueIndex];}
        catch (IndexOutOfBoundsException e) {throw new YProgramException(this, "Zugriff auf nicht vorhandenen YFieldValue Index=" + fieldValueIndex);}
    }

    /**
     * YFieldValue mit Spaltendefinition oder Alias.
     * @throws YProgramException Die Spalte liegt außerhalb der Zeile
     */
    public YFieldValue getFieldValue(YColumnDefinition columnDefinition) throws YProgramException{
        int fieldValueIndex = columnDefinition.getFieldValueIndex();
        // The bounds come from the row definition's column count, which also sized the array.
        if ((fieldValueIndex < 0) || (fieldValueIndex >= rowDefinition.getNColumns())) throw new YProgramException(this, "Die Spalte " +
                                                                                                          columnDefinition.getName() + " befindet sich außerhalb der Zeile.");
        return fieldValues[columnDefinition.getFieldValueIndex()];
    }

    /**
     * YFieldValue mit Feldnamen.
     */
    public YFieldValue getFieldValue(String fieldName) throws YProgramException{
        int fieldIndex = rowDefinition.getFieldValueIndex(fieldName);
        return fieldValues[fieldIndex];
    }

    /**
     * YFieldValue der Id der Liste.
     * @throws YProgramException Bei falscher Verwendung: Kein Id vorhanden
     */
    public YFieldValue getIdFieldValue() throws YProgramException{
        // Only postable row definitions carry an id column.
        if (!(rowDefinition instanceof YPostableRowDefinition)) throw new YProgramException(this, "Die Zeile hat kein Id-Feld");
        return getFieldValue(((YPostableRowDefinition) rowDefinition).getIdColumnDefinition());
    }

    /**
     * Setzt einen Wert.
     * @throws YProgramException Ungültiger Index oder Feldwert nicht initialisiert
     */
    private void setAsString(int fieldValueIndex, String value) throws YException{
        try {
            // changeModeAuto selects setDefault over modifyValue. A missing slot and a bad index
            // are both turned into YProgramException.
            if (changeModeAuto) fieldValues[fieldValueIndex].setDefault(value);
            else fieldValues[fieldValueIndex].modifyValue(value);
        } catch (NullPointerException e) {throw new YProgramException(this, "Zugriff auf nicht initialisierten YFieldValue.");}
        catch (IndexOutOfBoundsException e) {throw new YProgramException(this, "Zugriff auf nicht vorhandenen YFieldValue Index=" + fieldValueIndex);}
    }

    /**
     * Einen Zeichenkettenwert setzen.
     * @param fieldName Name des Feldes
     * @param value Zeichenkette
     */
    public void setAsString(String fieldName, String value) throws YException{
        int fieldIndex = rowDefinition.getFieldValueIndex(fieldName);

        setAsString(fieldIndex, value);
    }
    
    /**
     * Setzt den Feldwert auf eine leere Zeichenkette
     */
    private void clear(String fieldName) throws YException{
        // This goes through setAsString, so it honours changeModeAuto and writes an empty string.
        // It is unrelated to the public clear(), which clears every field.
        setAsString(fieldName, "");
    }

    /**
     * Einen Integerwert setzen<br><br>
     * Im Prinzip ist dies eine Kurzform für <code>setAsString()</code>.
     * @param fieldName Name des Feldes
     * @param value Integerwert
     */
    public final void setAsInt(String fieldName, int value) throws YException{
        int fieldIndex = rowDefinition.getFieldValueIndex(fieldName);

        // The int is stored in decimal form, e.g. -5 as "-5".
        setAsString(fieldIndex, Integer.toString(value));
    }
    
    /**
     * Einen Booleschen Wert setzen<br><br>
     * @param fieldName Name des Feldes
     * @param value Boolescher Wert
     */
    public final void setAsBool(String fieldName, boolean value) throws YException{
        int fieldIndex = rowDefinition.getFieldValueIndex(fieldName);

        // The boolean is stored as the literal strings "true" or "false".
        setAsString(fieldIndex, value ? "true" : "false");
    }

    /**
     * Setzt einen Feldwert aus einer anderen Zeile.
     * @param fieldName Name des zu setzenden Feldes
     * @param rowValues YRowValues-Derivat, null ist zulässig
     * @param rowFieldName Name des Quellfeldes in rowValues
     */
    public void setFromRow(String fieldName, Object rowValues, String rowFieldName) throws YException{
        try {
            // A null source clears the target field. A source of the wrong class becomes a
            // YProgramException naming that class.
            if (rowValues == null) clear(fieldName);
            else setAsString(fieldName, ((YRowValues) rowValues).getAsString(rowFieldName));
        } catch (ClassCastException e) {throw new YProgramException(this, rowValues.getClass().getName() + " kann nicht in YRowValues konvertiert werden.");}
    }

    /**
     * Setzt einen Feldwert auf den Wert eines YLookUpValue.
     * @param fieldName Name des zu setzenden Feldes
     * @param lookUpValue YLookUpValue-Derivat, null ist zulässig
     */
    public void setFromLookUpValue(String fieldName, Object lookUpValue) throws YException{
        try {
            // A null look-up value clears the field. A wrong class becomes a YProgramException
            // naming it.
            if (lookUpValue == null) clear(fieldName);
            else setAsString(fieldName, ((YLookUpValue) lookUpValue).getValue());
        } catch (ClassCastException e) {throw new YProgramException(this, lookUpValue.getClass().getName() + " kann nicht in YLookUpValue konvertiert werden.");}
    }

    /**
     * Holt einen Zeichenkettenwert.
     * @return Zeichenkette
     * @throws YProgramException Ungültiger Index oder Feldwert nicht initialisiert
     */
    public String getAsString(int fieldValueIndex) throws YException{
        try {return fieldValues[fieldValueIndex].getValue();}
        catch (NullPointerException e) {throw new YProgramException(this, "Zugriff auf nicht initialisierten YFieldValue.");}
        catch (IndexOutOfBoundsException e) {throw new YProgramException(this, "Zugriff auf nicht vorhandenen YFieldValue Index=" + fieldValueIndex);}
    }

    /**
     * Holt einen Zeichenkettenwert.
     * @param fieldName Name des Feldes
     * @return Zeichenkette
     */
    public String getAsString(String fieldName) throws YException{
        int fieldIndex = rowDefinition.getFieldValueIndex(fieldName);

        return getAsString(fieldIndex);
    }

    /**
     * Holt einen Integerwert.
     * @param fieldName Name des Feldes
     * @return Integerwert
     */
    public int getAsInt(String fieldName) throws YException{
        int fieldIndex = rowDefinition.getFieldValueIndex(fieldName);

        // A non-numeric value is reported as a plain YException, i.e. a data error rather than a
        // program error. parseInt also rejects a null string.
        try {return Integer.parseInt(getAsString(fieldIndex));}
        catch (NumberFormatException e) {throw new YException("Kein gültiger Integer in Spalte '" + fieldName + "'");}
    }

    /**
     * Holt einen Integerwert und liefert einen Defaultwert bei NULL
     * @param fieldName Name des Feldes
     * @param ifNull Integerwert für den Fall dass das Feld <code>NULL</code> ist
     */
    public int getAsInt(String fieldName, int ifNull) throws YException{
        YFieldValue fv;
        fv = fieldValues[rowDefinition.getFieldValueIndex(fieldName)];
        // NULL returns ifNull before any parsing. For example, getAsInt("x", -1) on a NULL field
        // gives -1.
        if (fv.isNull()) return ifNull;

        try {return Integer.parseInt(fv.getValue());
        } catch (NumberFormatException e) {throw new YException("'" + fv.getValue() + "' ist kein gültiger Integerwert.");}
    }

    /**
     * Einen booleschen Wert holen.
     */
    public boolean getAsBool(String fieldName) throws YException{
        return getFieldValue(fieldName).getValueAsBool();
    }

    /**
     * Einen booleschen Wert holen oder <code>ifNull</code> wenn <code>null</code>.
     */
    public boolean getAsBool(String fieldName, boolean ifNull) throws YException{
        return getFieldValue(fieldName).getValueAsBool(ifNull);
    }

    /**
     * Konvertiert die Daten in eine Zeichenkette.
     */
    @Override
    public String toString() {
        // Without display fields the result is "<undefined>". A single field yields its value, or
        // "<leer>" when NULL.
        if ((toStringValues == null) || (toStringValues.length == 0)) return "<undefined>";

        if (toStringValues.length == 1) {
            if (toStringValues[0].isNull()) return "<leer>";
            else return toStringValues[0].getValue();
        } else {
            // Non-null values are joined with concatString: "A", NULL, "B" with ", " give "A, B".
            // Otherwise the first non-null value is returned. All NULL gives "<leer>".
            if (rowDefinition.concatToString) {
                StringBuffer s = new StringBuffer();
                for (int i = 0; i < toStringValues.length; i++) {
                    if (!toStringValues[i].isNull()) {
                        if (s.length() > 0) s.append(rowDefinition.concatString);
                        s.append(toStringValues[i].getValue());
                    }
                }
                return s.length() == 0 ? "<leer>" : s.toString();
            } else {
                for (int i = 0; i < toStringValues.length; i++) {
                    if (!toStringValues[i].isNull()) return toStringValues[i].getValue();
                }
                return "<leer>";
            }
        }
    }

    /**
     * Ruft reset() für alle Feldwerte auf.
     */
    public void reset() throws YException{
        for (int i = 0; i < rowDefinition.getNColumns(); i++) getFieldValue(i).reset();
    }

    /**
     * Ruft clear() für alle Feldwerte auf.
     */
    public void clear() throws YException{
        YFieldValue fieldValue;

        for (int i = 0; i < rowDefinition.getNColumns(); i++) {
            fieldValue = getFieldValue(i);
            fieldValue.clear();
        }
    }
    
    /**
     * Ruft clear0() für alle Feldwerte auf.
     */
    public void clear0() throws YException{
        YFieldValue fieldValue;

        for (int i = 0; i < rowDefinition.getNColumns(); i++) {
            fieldValue = getFieldValue(i);
            fieldValue.clear0();
        }
    }

    /**
     * Leert alle sichtbaren Feldwerte.
     */
    public void clearDispValues() throws YException{
        YFieldValue fieldValue;
        YColumnDefinition columnDefinition;

        for (int i = 0; i < rowDefinition.getNColumns(); i++) {
            fieldValue = getFieldValue(i);
            columnDefinition = fieldValue.getColumnDefinition();
            // Only visible fields are cleared; hidden ones keep their values.
            if (columnDefinition.isVisible()) fieldValue.clear();
        }
    }
    
    /**
     * Leert alle Feldwerte, die keine Aliasfelder sind.
     */
    public void clearThis() throws YException{
        YFieldValue fieldValue;

        for (int i = 0; i < rowDefinition.getNColumns(); i++) {
            fieldValue = getFieldValue(i);
            // Alias fields keep their values.
            if (!fieldValue.getColumnDefinition().isAlias()) fieldValue.clear();
        }
    }

    /**
     * Verwirft alle Änderungen an den Feldwerten.
     * @return true, wenn mindestens ein Feldwert geändert war
     */
    public boolean revert() throws YException{
        YFieldValue fieldValue;
        boolean changes = false;

        // Null slots are skipped. The result is true if any field reported a change before it was
        // reverted.
        for (int i = 0; i < fieldValues.length; ++i) {
            fieldValue = fieldValues[i];
            if (fieldValue == null) continue;
            changes |= fieldValue.hasChanged();
            if (fieldValue.columnDefinition instanceof YAliasColumnDefinition) fieldValue.revert();
            else fieldValue.revert();
        }
        return changes;
    }

    /**
     * Prüft, ob ein sichtbares Feld nicht <code>null</code> ist.
     * @throws YProgramException Es gibt keine sichtbaren Felder
     */
    public boolean hasVisibleNotNullValues() throws YProgramException{
        YFieldValue fieldValue;
        int nCols = rowDefinition.getNColumns();
        int nVisible;

        nVisible = 0;
        for (int iCol = 0; iCol < nCols; ++iCol) {
            fieldValue = fieldValues[iCol];
            // This returns true at the first visible non-null field. A row whose visible fields
            // are all NULL returns false. Only a row with no visible field at all throws.
            if (fieldValue.getColumnDefinition().visible) {
                if (!fieldValue.isNull()) return true;
                ++nVisible;
            }
        }
        if (nVisible == 0) throw new YProgramException(this, "Es gibt keine sichtbaren Felder.");

        return false;
    }

    /**
     * Prüft, ob die Zeile zu speichernde Werte ungleich <code>null</code> hat.<br><br>
     * Ohne sichtbare Felder zählen die unsichtbaren Felder außer dem Primärschlüssel.
     */
    public boolean hasNotNullValuesForPost() throws YProgramException{
        YFieldValue fieldValue;
        int nCols = rowDefinition.getNColumns();
        int nVisible;
        int nForPost;

        nVisible = 0;
        nForPost = 0;
        // A visible non-null field is enough. Hidden non-key fields count only when the row has no
        // visible column at all. With visible fields all NULL and a hidden value set, the result
        // is false. A primary key alone never counts. Unlike hasVisibleNotNullValues(), nothing is
        // thrown here.
        for (int iCol = 0; iCol < nCols; ++iCol) {
            fieldValue = fieldValues[iCol];
            if (fieldValue.getColumnDefinition().visible) {
                if (!fieldValue.isNull()) return true;
                ++nVisible;
            } else {
                if (!fieldValue.getColumnDefinition().primaryKey && !fieldValue.isNull()) ++nForPost;
            }
        }
        if ((nVisible == 0) && (nForPost > 0)) return true;

        return false;
    }

    /**
     * Markiert die Zeile zum Einfügen oder Ersetzen.
     */
    public void setPostMark() {
        postMark = true;
    }

    /**
     * Markiert die Zeile zum Löschen.
     */
    public void setDeleteMark() {
        // A delete mark always implies a post mark, so hasPostMark() is true for deleted rows too.
        deleteMark = true;
        postMark = true;
    }
    
    /**
     * Markiert die Zeile zum Löschen und setzt alle Feldwerte auf 'gelöscht'.
     */
    public void setIsDeleted() {
        int nCols = rowDefinition.getNColumns();
        
        setDeleteMark();
        for (int iCol = 0; iCol < nCols; ++iCol) fieldValues[iCol].setIsDeleted();
    }
    
    /**
     * Prüft ob die Zeile zum Einfügen oder ersetzen markiert ist.
     */
    public boolean hasPostMark() {
        return postMark;
    }

    /**
     * Prüft, ob die Zeile zum Löschen markiert ist.
     */
    public boolean hasDeleteMark() {
        return deleteMark;
    }

    /**
     * Ruft localCommit() für alle Felder auf und entfernt die Markierungen.
     * @return true, wenn ein Feld Änderungen meldet
     */
    public boolean localCommit() throws YException{
        int nCols = rowDefinition.getNColumns();
        boolean changes = false;

        // The |= does not short-circuit, so every field is committed even after a change was
        // found. Both marks are cleared only after all fields succeeded.
        for (int iCol = 0; iCol < nCols; ++iCol) changes |= fieldValues[iCol].localCommit();
        postMark = false;
        deleteMark = false;
        return changes;
    }

    /**
     * Ruft localRollback() für alle Felder auf.
     */
    public void localRollback() throws YException{
        int nCols = rowDefinition.getNColumns();

        for (int iCol = 0; iCol < nCols; ++iCol) fieldValues[iCol].localRollback();
        // A rollback also drops both marks.
        postMark = false;
        deleteMark = false;
    }

    /**
     * Markiert die Zeile als gecheckt.
     */
    protected void setChecked(boolean b) {
        checked = b;
    }

    /**
     * Prüft, ob die zeile als gecheckt markiert ist.
     */
    protected boolean isChecked() {
        return checked;
    }

    /**
     * Prüft, ob ein Feldwert, der kein Aliasfeld ist, geändert wurde.
     */
    public boolean hasChanged() {
        for (int iCol = 0; iCol < rowDefinition.getNColumns(); ++iCol) {
            // The first changed non-alias field is recorded. When nothing changed, coldefChanged
            // is reset to null, so it only reflects the latest call.
            if (!fieldValues[iCol].isAlias() && fieldValues[iCol].hasChanged()) {
                coldefChanged = fieldValues[iCol].getColumnDefinition();
                return true;
            }
        }
        coldefChanged = null;
        return false;
    }
    
    /**
     * Prüft, ob ein Feldwert geändert wurde.<br><br>
     * Entgegen hasChanged() prüft hasAnyChanged auch Aliasfelder.
     */
    public boolean hasAnyChanged() {
        for (int iCol = 0; iCol < rowDefinition.getNColumns(); ++iCol) {
            if (fieldValues[iCol].hasChanged()) {
                coldefChanged = fieldValues[iCol].getColumnDefinition();
                return true;
            }
        }
        coldefChanged = null;
        return false;
    }

    /**
     * Spaltendefinition des ersten geänderten Wertes aus dem letzten Aufruf von hasChanged() oder
     * hasAnyChanged(), sonst null.
     */
    public YColumnDefinition getColdefChanged() {
        return coldefChanged;
    }

    /**
     * Ergebnis ist true, wenn this zu rowDefinition passt.
     */
    public boolean isSameAs(YRowDefinition rowDefinition) {
        // This compares identity; an equal but separate definition gives false.
        return this.rowDefinition == rowDefinition;
    }
    
    /**
     * Alle Felder in der Zielzeile, die namens- und typgleiche Felder in der Quellzeile haben, werden zugewiesen.
     */
    public void assign(YRowValues otherRowValues) throws YException {
        int nOtherFields;
        int nFields;
        YColumnDefinition columnDefinition;
        YColumnDefinition otherColumnDefinition;
        YColumnDefinition.FieldType fieldType;
        String fieldName;
        YColumnDefinition.FieldType otherFieldType;
        String otherFieldName;
        YFieldValue fieldValue;
        YFieldValue otherFieldValue;        
        int iField;
        int iOtherField;
        
        // For each target field the source is searched by name and type, with aliases resolved to
        // their root definition on both sides. The first match wins, and unmatched target fields
        // stay unchanged. Values are written with modifyValue even when changeModeAuto is on.
        nFields = fieldValues.length;
        nOtherFields = otherRowValues.fieldValues.length;
        for (iField = 0; iField<nFields; ++iField) {
            fieldValue = fieldValues[iField];
            columnDefinition = fieldValue.getColumnDefinition();
            
            if (columnDefinition instanceof YAliasColumnDefinition)
                columnDefinition = ((YAliasColumnDefinition)columnDefinition).getRootDefinition();
            fieldType = columnDefinition.getFieldType();
            fieldName = columnDefinition.getName();
            
            for (iOtherField = 0; iOtherField<nOtherFields; ++iOtherField) {
                otherFieldValue = otherRowValues.fieldValues[iOtherField];
                otherColumnDefinition = otherFieldValue.getColumnDefinition();
                if (otherColumnDefinition instanceof YAliasColumnDefinition)
                    otherColumnDefinition = ((YAliasColumnDefinition)otherColumnDefinition).getRootDefinition();
                otherFieldType = otherColumnDefinition.getFieldType();
                otherFieldName = otherColumnDefinition.getName();
                
                if ((otherFieldType.equals(fieldType)) && (otherFieldName.equals(fieldName))) {
                    fieldValue.modifyValue(otherFieldValue.getValue());
                    break;
                } 
            }
        }
    }
}
