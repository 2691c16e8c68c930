package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YLookUpDomain;
import norveBex.base.YProgramException;

/**
 * Wertobjekt für LookUp-Felder einer LookUpDomain.
 * <p>
 * Der Wert des Feldes referenziert einen Eintrag der Domäne. YLookUpDomainFieldValue
 * macht diesen Eintrag durch {@link #toString()} sichtbar. {@link #modifyLookUpValue(String)}
 * setzt den Wert des Feldes entsprechend.
 * </p>
 *
 */

public class YLookUpDomainFieldValue extends YLookUpFieldValue {
    private YLookUpDomain lookUpDomain;

    /**
     * Erzeugt das Wertobjekt
     *
     * @param columnDefinition Spaltendefinition mit LookUp-Domäne
     */
    public YLookUpDomainFieldValue(YColumnDefinition columnDefinition) throws YProgramException {
        super(columnDefinition);
        if (columnDefinition.lookUpDomain==null) {
            throw new YProgramException(this,"YLookUpDomainFieldValue kann nur mit einer Spaltendefinition erzeugt werden, der eine LookUp-Domäne zugewiesen wurde.");
        }
        lookUpDomain=columnDefinition.lookUpDomain;
    }

    /**
     * Konvertiert den Inhalt des Feldes in einen für die Anzeige geeigneten String.
     * 
     * Referenziert der Wert des Feldes einen Eintrag der LookUp-Domäne, wird der entsprechende String zurückgegeben;
     * im Falle eines fehlenden Wertes oder eines fehlenden Eintrags wird ein "" zurückgegeben.
     * 
     * @return String-Repräsentation des Wertes
     */
    public String toString() {
        try {
            for (int i=0;i<lookUpDomain.getValueCount();i++) {
                if (lookUpDomain.getValue(i).equals(getValue())) {
                    return lookUpDomain.getLookUpValue(i);
                }
            }
            return "";
        }
        // unexpected Exception
        catch (YException e) {return "";}
    }

    /**
     * Setzt den Wert des Feldes aus der LookUp-Domäne anhand der String-Repräsentation,
     * die durch toString() gewonnen wird.
     * Wenn dieser String in der LookUp-Domäne nicht vorkommt, bleibt das Feld ohne Wert.
     */
    public void modifyLookUpValue(String lookUpValue) {
        try {
            for (iLookUpRow=0;iLookUpRow<lookUpDomain.getValueCount();iLookUpRow++) {
                if (lookUpDomain.getLookUpValue(iLookUpRow).toString().equals(lookUpValue)) {
                    modifyValue(lookUpDomain.getValue(iLookUpRow));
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
