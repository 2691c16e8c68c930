package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YProgramException;

/**
 * Wertobjekt für Felder mit einer LookUp-Liste.
 * Der Wert des Feldes referenziert einen Datensatz der Liste. YLookUpDBFieldValue
 * macht diesen Datensatz durch toString() sichtbar. {@link #modifyLookUpValue(String)}
 * setzt den Wert des Feldes entsprechend.
 *
 */

public class YLookUpDBFieldValue extends YLookUpFieldValue {

    /**
     * Erzeugt das Wertobjekt
     *
     * @param columnDefinition Spaltendefinition mit LookUp-Liste
     */
    public YLookUpDBFieldValue(YColumnDefinition columnDefinition) throws YProgramException {
        super(columnDefinition);
        if (columnDefinition.lookUpList==null) {
            throw new YProgramException(this,"YLookUpDBFieldValue kann nur mit einer Spaltendefinition erzeugt werden, der eine LookUp-Liste zugewiesen wurde.");
        }
    }

    public String toString() {
        try {
            if (iLookUpRow>=0 && iLookUpRow<columnDefinition.lookUpList.getRowCount()) {
                YRowValues rowValues=columnDefinition.lookUpList.getRowValues(iLookUpRow);
                if (rowValues.getAsString(columnDefinition.lookUpValueFieldValueIndex).equals(getValue())) {
                    return rowValues.toString();
                }
            }
            iLookUpRow=columnDefinition.lookUpList.find(getValue(),columnDefinition.lookUpValueFieldName);
            return iLookUpRow<0?"":columnDefinition.lookUpList.getRowValues(iLookUpRow).toString();
        }
        // unexpected Exception
        catch (YException e) {return "";}
    }

    /**
     * Setzt den Wert des Feldes aus der LookUp-Liste anhand der String-Repräsentation,
     * die durch toString() gewonnen wird.
     * Wenn dieser String in der LookUp-Liste nicht vorkommt, bleibt das Feld ohne Wert.
     */
    public void modifyLookUpValue(String lookUpValue) {
        try {
            for (iLookUpRow=0;iLookUpRow<columnDefinition.lookUpList.getRowCount();iLookUpRow++) {
                if (columnDefinition.lookUpList.getRowValues(iLookUpRow).toString().equals(lookUpValue)) {
                    modifyValue(columnDefinition.lookUpList.getRowValues(iLookUpRow).getFieldValue(columnDefinition.lookUpValueFieldValueIndex).toString());
                    return;
                }
            }
            modifyValue("");
            iLookUpRow=-1;
        }
        // unexpected Exception
        catch (YException e) {iLookUpRow=-1;}
    }

}
