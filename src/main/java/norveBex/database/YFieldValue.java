package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YProgramException;
import norveBex.base.YUserException;

public class YFieldValue {

    // Abschnitt mit Instanzvariablen
    protected YColumnDefinition columnDefinition;
    /**
     * value0 holds the original value as last received or committed, and value holds the current
     * one. An empty string stands for NULL, see isNull() and wasNull().
     */
    protected String value0, value;
    /**
     * 0x01 bedeutet: Defaultwert gesetzt,
     * 0x02 bedeutet: AutoId gesetzt,
     * 0x04 bedeutet: Änderung gepostet,
     * 0x08 bedeutet: Datensatz gelöscht.
     * Ist beim localRollback() ein Defaultwert oder AutoId-Wert gesetzt,
     * wird der Wert zurückgezogen.
     */
    protected byte commitFlags;

    protected static final byte SET_AS_DEFAULT = 0x01;
    protected static final byte SET_AS_AUTO_ID = 0x02;

    protected static final byte IS_POSTED = 0x04;
    protected static final byte IS_DELETED = 0x08;

    // Abschnitt mit Konstruktoren

    public YFieldValue(YColumnDefinition columnDefinition) {
        this.columnDefinition = columnDefinition;
        this.value0 = "";
        this.value = "";
        this.commitFlags = 0;
    }

    // Abschnitt mit Instanzmethoden
    
    public YColumnDefinition getColumnDefinition() {
        return columnDefinition;
    }
    
    /**
     * 
     * @return Wahr, wenn mit diesem Feld ein Aliaswert verwaltet wird.
     */
    boolean isAlias() {
        return columnDefinition instanceof YAliasColumnDefinition;
    }
    
    /**
     * 
     * @return Wahr, wenn mit diesem Feld ein LookUp-Wert verwaltet wird.
     */
    boolean isLookUp() {
        return this instanceof YLookUpFieldValue;
    }

    /*------------------------------------------------------------------------
     Lesen des Wertes
     ------------------------------------------------------------------------*/
    
    public void verifyValue() throws YUserException {        
        switch (columnDefinition.fieldType.getDataType()) {
            default:
                return;
        }
    }

    /**
     * Liefert den Wert des Feldes ohne irgendeine Konvertierung.
     * @return Der Wert des Feldes.
     */
    public String getValue() {
        return value;
    }
    
    /**
     * Liefert den Wert des Feldes als Integer.
     * @return Der Wert des Feldes als Integer.
     * @throws YProgramException Wenn das Feld nicht in einen Integer konvertiert werden kann.
     */
    public int getValueAsInt() throws YProgramException {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException exc) {
            // An empty string means NULL, so it gets its own message naming the column.
            if (value.length() == 0) {
                throw new YProgramException(this, "NULL im Feld "
                        + columnDefinition.getName() + " ist nicht erlaubt.");
            } else {
                throw new YProgramException(this, "'" + value + "' ist kein gültiger Integer-Wert.");
            }
        }
    }

    /**
     * Liefert den Wert des Feldes als Integer.
     * @param ifNull Der Wert, der zurückgeliefert wird, wenn das Feld 
     * isNull() == true ist.
     * @return Dieser Wert oder derm Funktionswert von getValueAsInt().
     */
      public int getValueAsInt(int ifNull) throws YException {
		if (isNull()) {
			return ifNull;
		}
		return getValueAsInt();
	}
    
    public boolean getValueAsBool() throws YException {
        // Only the exact lowercase strings true and false are accepted, so an empty value throws
        // here; use the ifNull overload for NULL.
        if (value.equals("true")) {
            return true;
        }
        if (value.equals("false")) {
            return false;
        }
        throw new YProgramException(this, "'" + value + "' ist kein gültiger Boolean-Wert.");
    }

    public boolean getValueAsBool(boolean ifNull) throws YException {
        if (isNull()) {
            return ifNull;
        } else {
            return getValueAsBool();
        }    }

    /**
     * Liefert den Originalwert des Feldes als Integer.
     * @return Der Originalwert des Feldes als Integer.
     * @throws YException Wenn das Feld nicht in einen Integer konvertiert werden kann.
     */
    public int getValue0AsInt() throws YException {
        try {
            return Integer.parseInt(value0);
        } catch (NumberFormatException exc) {
            throw new YProgramException(this, "'" + value0 + "' ist kein gültiger Integer-Wert.");
        }
    }

    public int getValue0AsInt(int ifNull) throws YException {
        if (wasNull()) {
            return ifNull;
        }
        return getValue0AsInt();
    }

    /**
     * Liefert den Originalwert des Feldes als boolean.
     * @return Der Originalwert des Feldes als boolean.
     * @throws YException Wenn das Feld nicht in einen boolean konvertiert werden kann.
     */
    public boolean getValue0AsBool() throws YException {
        if (value0.equals("true")) {
            return true;
        }
        if (value0.equals("false")) {
            return false;
        }
        throw new YProgramException(this, "'" + value0 + "' ist kein gültiger Boolean-Wert.");
    }

    public boolean getValue0AsBool(boolean ifNull) throws YException {
        if (wasNull()) {
            return ifNull;
        }
        return getValue0AsBool();
    }

    @Override
    public String toString() {
        return value;
    }

    /*------------------------------------------------------------------------
     Lesen des Original-Wertes.
     -----------------------------------------------------------------------*/
    /**
     * Liefert den Originalwert des Feldes. 
     * @return Der Originalwert des Feldes.
     */
    public String getValue0() {
        return value0;
    }

    /*---------------------------------------------------------------------------------
     Wertzufuhr.
     ------------------------------------------------------------------------*/
    /**
     * Liefert dem Feld einen Wert, der als Original- und veränderter Wert
     * verarbeitet wird. Die Commit-Flags werden zurückgesetzt.
     * @param value Der Wert für das Feld.
     * @throws YException
     */
    public void gotValue(String value) throws YException {
        // Received values count as unchanged: both copies match, and all commit flags, including
        // posted and deleted, are dropped.
        this.value0 = value;
        this.value = value;
        this.commitFlags = 0;
    }

    /**
     * Liefert dem Feld einen Wert, der als Original- und veränderter Wert
     * verarbeitet wird.
     * @param value Der Wert für das Feld.
     * @param db Die Datenbank aus der der Wert geliefert wird.
     * @throws YException
     */
    public void gotValue(String value, YDatabase db) throws YException {
        gotValue(value);
    }

    /**
     * Liefert dem Feld einen Wert, der als Original- und veränderter Wert
     * verarbeitet wird.
     * @param value Der Wert für das Feld.
     * @throws YException
     */
    public void gotValue(int value) throws YException {
        gotValue(String.valueOf(value));
    }

    /**
     * Liefert dem Feld einen Wert, der als Original- und veränderter Wert
     * verarbeitet wird.
     * @param value Der Wert für das Feld.
     * @throws YException
     */
    public void gotValue(boolean value) throws YException {
        gotValue(value ? "true" : "false");
    }
    
    /**
     * Setzt das Feld auf den Originalzustand zurück, 
     * als hätte es noch keinen Wert erhalten.
     */
    final void reset() throws YException {
        gotValue("");
    }

    /**
     * Diese Methode setzt den aktuellen Wert eines schreibgeschützten Feldes
     * ohne Prüfung. Ein null-Wert wird als Leerstring gesetzt.
     * Wenn das Feld nicht schreibgeschützt ist, wird eine Exception geworfen.
     * @param value Der Wert für das Feld.
     */
    public void setROValue(String value) throws YException {
        // Only value is set and value0 stays, so hasChanged() reports the difference.
        if (!columnDefinition.isReadOnly()) {
            throw new YProgramException(this, "Das Feld "
                    + columnDefinition.getName() + " ist nicht schreibgeschützt.");
        }
        if (value == null) {
            this.value = "";
        } else {
            this.value = value;
        }
        this.commitFlags = 0;
    }

    /**
     * Ändert den Wert des Feldes.
     * Wenn die Spalte ein Primärschlüssel ist und schon einen Originalwert
     * besitzt, der vom neuen Wert verschieden ist, wird eine YException geworfen.
     * Die Länge des Strings wird nicht geprüft.
     * @param value Der neue Wert des Feldes.
     * @throws YException Wenn der Wert des Primärschlüssels geändert werden soll.
     */
    public void modifyValue(String value) throws YException {
        // A primary key whose original is set may not take a different non-empty value. Example:
        // with value0 "7", modifying to "8" throws, while "7" or "" passes. Commit flags are left
        // as they are.
        if (columnDefinition.isPrimaryKey()
                && value0.length() != 0
                && value != null
                && value.length() != 0
                && !value.equals(this.value)) {
            if (!value0.equals(value)) {
                throw new YException("Der Wert des Primärschlüssels kann nicht geändert werden.");
            }
        }
        this.value = (value == null) ? "" : value;
    }

    /**
     * Ändert den Wert des Feldes mit einem Integer-Wert.
     * Siehe modifyValue(String).
     * @param value Der neue Wert für das Feld.
     * @throws YException
     */
    public void modifyValue(int value) throws YException {
        modifyValue(String.valueOf(value));
    }

    /**
     * Ändert den Wert des Feldes mit einem boolean-Wert.
     * Siehe modifyValue(String).
     * @param value Der neue Wert für das Feld.
     * @throws YException
     */
    public void modifyValue(boolean value) throws YException {
        modifyValue(value ? "true" : "false");
    }

    /**
     * Zieht einen eventuell gemachten Wertänderung zurück, so daß der
     * Originalwert bestehen bleibt.
     */
    public void revert() throws YException {
        // All commit flags are dropped, so a pending default or auto id is forgotten as well.
        value = value0;
        commitFlags = 0;
    }

    /**
     * Wenn sich der aktuelle von dem Originalwert unterscheidet, liefert
     * diese Methode wahr zurück.
     * @return Wahr wenn der aktuelle Wert vom Orginalwert abweicht.
     */
    public boolean hasChanged() {
        return !value.equals(value0);
    }

    /**
     * Only the current value is emptied; value0 stays, so revert() can restore it.
     */
    public void clear() throws YException {
        value = "";
        commitFlags = 0;
    }

    /**
     * Only the original is emptied; afterwards hasChanged() is true for any non-empty current
     * value.
     */
    void clear0() throws YException {
        value0 = "";
        commitFlags = 0;
    }
    
    /**
     * Nimmt den aktuellen Wert als Originalwert an.
     * Es wird keine Propagierung an Abhängigkeiten durchgeführt.
     * @return Wahr, wenn der Wert als Defaultwert gesetzt war.
     */
    boolean localCommit() throws YException {
        // A changed value must have been posted before it may become the original; read-only
        // columns are exempt.
        if ((commitFlags & IS_POSTED) == 0 
            && !value.equals(value0)
            && !columnDefinition.isReadOnly()) {
            throw new YProgramException(this, "localCommit() für nicht gespeicherten Wert in Spalte "
                    + columnDefinition.getLabel());
        }
        // Read before the flags are cleared below, otherwise the result would always be false.
        boolean defaultSet = isSetAsDefault();
        // A deleted row commits as NULL.
        if (((commitFlags & IS_DELETED) != 0) && (value.length() > 0)) {
            value = "";
        }
        value0 = value;
        commitFlags = 0;
        return defaultSet;
    }

    /**
     * Zieht einen ggf. gesetzten Defaultwert oder AutoId-Wert zurück.
     */
    void localRollback() throws YException {
        // Only values filled in as default or auto id are withdrawn; posted user changes stay.
        if ((commitFlags & (SET_AS_DEFAULT | SET_AS_AUTO_ID)) != 0) {
            revert();
        }
    }

    /**
     * Wenn die Länge des Wert des Feldes null ist, liefert diese Methode wahr zurück.
     * @return Wahr, wenn der Wert die Länge 0 besitzt, sonst falsch.
     */
    public boolean isNull() {
        return value.length() == 0;
    }

    /**
     * Wenn die Länge des Originalwerts des Feldes null ist, liefert diese Methode
     * wahr zurück.
     * @return Wahr, wenn der Originalwert die Länge 0 besitzt, sonst falsch.
     */
    public boolean wasNull() {
        return value0.length() == 0;
    }

    /**
     * Liefert wahr, wenn der aktuelle Wert als Defaultwert der columnDefinition gesetzt
     * und noch nicht gecommittet wurde.
     * @return Wahr, wenn als Defaultwert gesetzt.
     */
    boolean isSetAsDefault() {
        return (commitFlags & SET_AS_DEFAULT) != 0;
    }

    /**
     * Liefert wahr, wenn der aktuelle Wert ein Auto-Id-Wert ist
     * und noch nicht gecommittet wurde.
     * @return Wahr, wenn das Flag als Auto-Id-Wert gesetzt ist.
     */
    boolean isSetAsAutoId() {
        return (commitFlags & SET_AS_AUTO_ID) != 0;
    }

    /**
     * Setzt den Defaultwert der Spalte, wenn aktueller Wert und Originalwert
     * leer sind und die Spalte einen Defaultwert besitzt.
     * @return Wahr, wenn der Defaultwert gesetzt wurde.
     */
    public boolean setDefaultIfNull() throws YException {
        // Applies only when the field is NULL both now and originally, so a value the user cleared
        // is not refilled.
        if (isNull() && wasNull() && (columnDefinition.getDefault() != null)) {
            setDefault(columnDefinition.getDefault());
            return true;
        }
        return false;
    }

    void setDefault(String dflt) {
        this.value = dflt;
        // The default and auto-id flags exclude each other, and the latest setter wins.
        commitFlags |= SET_AS_DEFAULT;
        commitFlags &= ~SET_AS_AUTO_ID;
    }

    public void setAutoId(int nextId) throws YException {
        this.value = String.valueOf(nextId);
        commitFlags |= SET_AS_AUTO_ID;
        commitFlags &= ~SET_AS_DEFAULT;
    }

    /**
     * Hiermit wird das Feld als gepostet gekennzeichnet.
     */
    public void setIsPosted() {
        // This must be set before localCommit() accepts a changed value.
        commitFlags |= IS_POSTED;
    }

    /**
     * Kennzeichnet das Feld als gepostet und gelöscht; beim localCommit()
     * wird der Wert geleert.
     */
    public void setIsDeleted() {
        // IS_POSTED is set as well, so localCommit() accepts the deleted field.
        commitFlags |= IS_POSTED | IS_DELETED;
    }

}
