package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YProgramException;
import norveBex.database.YDBOChangeEvent.ChangeEventType;
import norveBex.database.YDBOChangeEvent.ChangeEventReason;

import java.util.Vector;

/**
 * Liste von Zeilenobjekten auf Basis einer Postable-Tabelle.<br><br>
 * Vorbereitung und Speichern der Zeilen werden über einen YRowForwarder abgewickelt.
 */
public abstract class YRowObjectList extends YPostableDBList {
    /**
     * Leitet Vorbereitung und Speichern der Zeilen weiter.
     */
    protected YRowForwarder rowForwarder;

    /**
     * Bei finalizeLevel 0 wird die Definition direkt konstruiert und abgeschlossen, erbende Klassen erhöhen
     * den Level.
     */
    YRowObjectList(int finalizeLevel, YSession session, YPostableRowDefinition postableRowDefinition, String masterExtensionName, YViewPort viewPort) throws YProgramException{
        // The level passed upward is raised by one, following the rule that inheriting classes
        // raise it. Only the outermost call, at level 0, runs construct() and finalizeDefinition()
        // here.
        super(finalizeLevel + 1, session, postableRowDefinition, masterExtensionName, viewPort);
        // Assertion failures during construction are rethrown as YProgramException, so callers
        // only ever see the checked exception.
        try {
            if (finalizeLevel == 0) {
                construct();
                finalizeDefinition();
            }            
        } catch (java.lang.AssertionError e) {throw new YProgramException(this, e.toString());}
    }

    
    /**
     * Liste mit eigenem ViewPort anlegen.
     */
    protected YRowObjectList(YSession session, YPostableRowDefinition postableRowDefinition, String masterExtensionName) throws YProgramException{
        // The list gets its own viewport backed by a Vector with capacity 50 that grows by 30 at a
        // time (50, 80, 110, ...).
        this(0, session, postableRowDefinition, masterExtensionName, new YViewPort(new Vector<>(50,30)));
    }

    /**
     * Liste ohne Master-Spalte anlegen.
     */
    protected YRowObjectList(YSession session, YPostableRowDefinition postableRowDefinition) throws YProgramException{
        // A null masterExtensionName means the list has no master column.
        this(session, postableRowDefinition, null);
    }
    
    /**
     * Rekursive Erweiterung der Joinbedingung
     */
    protected void appendSubListJoin(int level, StringBuilder sqlSelect, String masterExtensionName) {
        // Each level joins the same table once more under the alias m<level+1> and links it to the
        // previous alias through masterExtensionName. With table T, id column id and extension
        // parent, level 0 gives " JOIN T m1 ON (m1.id=t.parent)" and level 1 gives " JOIN T m2 ON
        // (m2.id=m1.parent)".
        sqlSelect.append(" JOIN ").append(postableRowDefinition.getTableName()).append(" m").append(level + 1);
        sqlSelect.append(" ON (m").append(level + 1).append('.').append(postableRowDefinition.getIdColumnDefinition().getName());
        if (level == 0) sqlSelect.append("=t");
        else sqlSelect.append("=m").append(level);
        sqlSelect.append(".").append(masterExtensionName).append(')');
        
        // With a master, the newest alias is restricted to the master parameter :mid:.
        if (masterColdef != null) {
            sqlSelect.append(" WHERE ");
            if (masterColdef != null) sqlSelect.append("m").append(level + 1).append('.').append(masterColdef.getName()).append(" = :mid:");
        }        
    }

    /**
     * Übernimmt die Master-Spalte aus der Zeilendefinition und legt den rowForwarder an.
     * @exception YProgramException Master-Spalte von Liste und Zeilendefinition passen nicht zusammen
     */
    @Override
    protected void checkFinalized() throws YProgramException{
        try {
            // The master column is taken over only when the row definition has one. A master
            // column already set on the list must be the very same object, since the check
            // compares identity.
            if (postableRowDefinition.hasMaster()) {
                // This check runs only with assertions enabled. Without them, the definition's
                // master column simply replaces the list's.
                assert (masterColdef == null) || (masterColdef == postableRowDefinition.masterColdef) : "Übereinstimmungsfehler bei masterColdef zwischen Zeilen- und Zeilenobjektdefinition";
                masterColdef = postableRowDefinition.masterColdef;
            }
            // The order is master column, then the parent check, then the forwarder. If either
            // earlier step throws, rowForwarder is never created.
            super.checkFinalized();
            rowForwarder = new YRowForwarder(this);
        } catch (java.lang.AssertionError e) {throw new YProgramException(this, e.toString());}
    }


    /**
     * @return SQL Query String, mit Parameter für den Master, wenn die Liste einen Master hat
     * @exception YProgramException Falsches Datenbankdesign                  
     */
    @Override
    protected String generateSqlSelect() throws YProgramException{
        String sqlSelect;
        
        // The select form depends only on whether a master column is set.
        if (masterColdef != null) sqlSelect = postableRowDefinition.createParamSelect(YPostableRowDefinition.WHERE_MASTER);
        else sqlSelect = postableRowDefinition.createParamSelect(YPostableRowDefinition.OMIT_WHERE);
        return sqlSelect;
    }
    
    /**
     * Ermittelt den IdColumnDefinition
     * @return IdColumnDefinition                  
     * @exception YProgramException Falsches Datenbankdesign              
     */
    @Override
    public YColumnDefinition getIdColumnDefinition() throws YProgramException{
        return postableRowDefinition.getIdColumnDefinition();
    }
    
    /**
     * Ruft für jede Ergebniszeile rowForwarder auf. rowForwarder kann dabei modifizieren.
     */
    @Override
    protected boolean prepareThis() throws YException{
        YRowValues rowValues;
        int iRow;
        int nRows;
        YFieldValue fvPos;
        boolean changes = false;
        boolean renumber;
        int iPos = 0;
        
        // Positions are counted only over rows that have values to post. Rows A, empty, B with
        // positions 1, 5, 7 become 1, (skipped), 2. When renumbering, an empty row is also not
        // passed to prepareRow.
        nRows = getAbsRowCount();
        renumber = posColdef != null; 
        for (iRow = 0; iRow < nRows; ++iRow) {
            rowValues = getAbsRowValues(iRow);
            if (renumber) {
                if (!rowValues.hasNotNullValuesForPost()) continue;
                ++iPos;
                fvPos = rowValues.getFieldValue(posColdef);
                // Only a position that differs is rewritten, and the rewrite is recorded in
                // changes.
                if (fvPos.getValueAsInt(0) != iPos) {
                    fvPos.setDefault(String.valueOf(iPos));
                    changes = true;
                } 
            }
            // The |= keeps changes true once any row reported a change. The forwarder is still
            // called for every remaining row.
            changes |= rowForwarder.prepareRow(getLabel(), rowValues, masterColdef);
        }
        return changes;
    }

    /**
     * Die Ereignismethode wird vor dem Speichern einer Zeile ausgelöst.<br><br>
     * Während des Aufrufs setzen Änderungen an der Zeile nur Defaultwerte.
     * @param iAbsRow Index der Zeile in der Liste
     * @param rowValues Die Werte der Zeile die gespeichert wird
     * @exception YException 
     */
    protected void beforeRow(int iAbsRow, YRowValues rowValues) throws YException {}

    /**
     * Die Ereignismethode wird nach dem Speichern einer Zeile ausgelöst.<br><br>
     * Während des Aufrufs setzen Änderungen an der Zeile nur Defaultwerte.
     * @param iAbsRow Index der Zeile in der Liste
     * @param rowValues Die Werte der Zeile die gespeichert wurde
     * @exception YException 
     */
    protected void afterRow(int iAbsRow, YRowValues rowValues) throws YException {}
    
    /**
     * Speichert die Zeilen der Liste über den rowForwarder.
     * @param pass1 true um nur Zeilen ohne Id zu speichern, false um nur Zeilen ohne postMark zu speichern.
     * @exception YException
     */
    @Override
    protected void postThis(boolean pass1) throws YException{
        YRowValues rowValues;
        int iRow;
        int nRows;
        boolean postRow;
        
        // YException passes through unchanged; any other exception from the loop is wrapped in
        // YProgramException.
        nRows = getAbsRowCount();
        try {
            if (masterColdef == null) {
                for (iRow = 0; iRow < nRows; ++iRow) {
                    rowValues = getAbsRowValues(iRow);
                    // Pass 1 takes rows whose id is still NULL. The other pass takes rows without
                    // a postMark. A row therefore is picked by a pass according to its own state,
                    // not its index.
                    if (pass1) postRow = rowValues.getIdFieldValue().wasNull();
                    else postRow = !rowValues.hasPostMark();
                    if (postRow) {
                        
                        try {
                            // While the hook runs, set calls on the row write defaults instead of
                            // modifying the value. The finally restores normal mode even if the
                            // hook throws, so postRow and later edits run in normal mode.
                            rowValues.changeModeAuto = true;
                            
                            beforeRow(iRow, rowValues);
                        } finally {rowValues.changeModeAuto = false;}
                        rowForwarder.postRow(rowValues);
                        try {
                            rowValues.changeModeAuto = true;
                            afterRow(iRow, rowValues);
                        } finally {rowValues.changeModeAuto = false;}
                    }
                }
            } else {
                // A list with a master can only post under a known master, and masterId 0 counts
                // as unknown.
                if (masterId == 0) throw new YProgramException(this, "Aufruf von post() für Attributliste bei unbekannter masterId.");
                for (iRow = 0; iRow < nRows; ++iRow) {
                    rowValues = getAbsRowValues(iRow);
                    if (pass1) postRow = rowValues.getIdFieldValue().wasNull();
                    else postRow = !rowValues.hasPostMark();
                    if (postRow) {
                        try {
                            rowValues.changeModeAuto = true;
                            beforeRow(iRow, rowValues);
                        } finally {rowValues.changeModeAuto = false;}
                        rowForwarder.postRow(rowValues, masterId);
                        try {
                            rowValues.changeModeAuto = true;
                            afterRow(iRow, rowValues);
                        } finally {rowValues.changeModeAuto = false;}
                    }
                }
            }
        } catch (YException e) {throw e;}
        catch (Exception e) {throw new YProgramException(this, e.toString());}
    }
    
    /**
     * Einen Fremdschlüsselwert einer Zeile der Liste ändern.
     * @param iRow Die Nummer der Zeile in der Liste.
     * @param fkExtensionName Name des Feldes das geändert werden soll.
     * @param fkValueNew Der neue Wert des Fremdschlüssels
     * @throws YException
     */
    public void setFkEmbedded(int iRow, String fkExtensionName, int fkValueNew, boolean fetchRemove) throws YException{
        // Listeners are notified only after the value was set. If setting throws, no change event
        // is fired.
        YRowValues rowValues = getRowValues4Set(iRow);

        setFkEmbedded(rowValues, fkExtensionName, fkValueNew, fetchRemove);
        fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED, ChangeEventReason.ANY, getRowCount(), 0, getActiveRowIndex(), rowValues));
    }
     /**
     * Einen Fremdschlüsselwert einer Zeile der Liste ändern.
     * @param iRow Die Nummer der Zeile in der Liste.
     * @param fkExtensionName Name des Feldes das geändert werden soll.
     * @param fkValueNew Der neue Wert des Fremdschlüssels
     * @throws YException
     */
    public void setFkEmbedded(int iRow, String fkExtensionName, int fkValueNew) throws YException{
        // Same as the four-argument form with fetchRemove false.
        setFkEmbedded(iRow, fkExtensionName, fkValueNew, false);
    }
    
    /**
     * Markiert die Zeile als Erweiterung.
     */
    public void setIsExtension(int iRow, String isExtensionColdef, boolean b) throws YException{
        YRowValues rowValues;

        rowValues = getRowValues4Set(iRow);
        setIsExtension(rowValues, isExtensionColdef, b);
    }
    
    /**
     * Setzt den Verknüpfungsschlüssel einer Zeile, wenn die Liste auf einer Verknüpfungstabelle basiert.
     * @throws YProgramException Die Liste basiert nicht auf einer Verknüpfungstabelle
     */
    public void setRFkValue(int iRow, int rfkValue) throws YException{
        YLinkRowDefinition linkRowDefinition;

        // Only lists on a link table have a reverse key. Its value goes through the ordinary
        // foreign key path under the reverse key column's name, so it also fires a change event.
        if (!(postableRowDefinition instanceof YLinkRowDefinition)) throw new YProgramException(this, "Aufruf von setRFkVaue() bei einer Liste, die " +
                                                                                                "nicht auf einer Verknüpfungstabelle basiert.");
        linkRowDefinition = (YLinkRowDefinition) postableRowDefinition;
        setFkEmbedded(iRow, linkRowDefinition.getRFkDefinition().getName(), rfkValue);
    } 
}
