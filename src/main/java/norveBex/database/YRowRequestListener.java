package norveBex.database;

import norveBex.base.YException;

/**
 * Listener für Anforderungen von Zeilenwerten.
 */
public interface YRowRequestListener {
    /**
    * Wird für eine Zeile aufgerufen, deren Werte angefordert werden.
    * @param rowValues Betroffene Zeile
    */
    void requestRowValues(YRowValues rowValues) throws YException;
}
