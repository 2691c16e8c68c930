package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YProgramException;
import norveBex.base.YUserException;
import norveBex.utils.YJsonScanner;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class YJsonKVFieldValue extends YFieldValue {
    
    // Abschnitt mit privaten Klassen
    private class StringPair {
        public String first;
        public String second;        
        public StringPair(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }
    
    private class JsonKVScanner extends YJsonScanner {

        private int keyLevel; // =1, wenn keyScanned() sich auf die Hauptebene bezieht.
        private String key;

        @Override
        protected void valueScanned(int valueType, int startIndex, int nextIndex, 
                String jsonString) throws YException {
            // Only pairs of the top-level object are stored. keyLevel rises on each key and falls
            // on each value, so values inside nested objects are skipped.
            if (keyLevel == 1) {
                String value;
                switch (valueType) {
                    // Strings are stored unquoted and converted, JSON null becomes the empty
                    // string, and any other value keeps its raw JSON text; for example, 42 stays
                    // 42.
                    case ValueType.STRING:
                        value = stringConvert(jsonString, startIndex, nextIndex);
                        break;
                    case ValueType.NULL:
                        value = "";
                        break;
                    default:
                        value = jsonString.substring(startIndex, nextIndex);
                        break;
                }
                kvList.add(new StringPair(key, value));
            }
            keyLevel--;
        }

        @Override
        protected void keyScanned(int startIndex, int nextIndex, String jsonString) throws YException {
            keyLevel++;
            if (keyLevel == 1) {
                key = stringConvert(jsonString, startIndex, nextIndex);
            }
        }
        
        public void scan(String jsonString) throws YException {
            // The list belongs to the enclosing field value and is rebuilt from scratch on every
            // scan.
            kvList.clear();
            keyLevel = 0;
            scanObject(jsonString, 0);
        }
    }    
    
    // Abschnitt mit Instanzvariablen
    private JsonKVScanner jsonKVScanner;
    /**
     * Edited pairs are kept here until getValue() writes them back as JSON.
     */
    private Vector<StringPair> kvList = new Vector<>(100);
    private boolean kvListChanged;   

    // Abschnitt mit Konstruktoren

    public YJsonKVFieldValue(YColumnDefinition columnDefinition) {
        super(columnDefinition);
        jsonKVScanner = new JsonKVScanner();
        kvListChanged = false;
    }
    
    // Abschnitt mit privaten Instanzmethoden

    /**
     * Setzt die Key-Value-Paare zu einem JSON-String zusammen.
     * Paare mit leerem Schlüssel oder leerem Wert werden ausgelassen.
     */
    private String kvListToValue() {
        StringBuilder json = new StringBuilder(600);
        boolean kv1 = true;
        json.append('{');
        Iterator<StringPair> it = kvList.iterator();
        while (it.hasNext()) {
            StringPair keyValue = it.next();
            String key = keyValue.first;
            String value = keyValue.second;
            // Emptied pairs are dropped here, which is how clearKeyValue() removes a pair. Every
            // value is written as a JSON string; for example, the pairs (a, 1), ("", x) and (b,
            // "") give {"a": "1"}.
            if (!key.isEmpty() && !value.isEmpty()) {
                if (kv1) {
                    json.append('\"');
                } else {
                    json.append(", \"");
                }
                // Backslashes and quotes are escaped as stringConvert() expects them on reading.
                json.append(key.replace("\\", "\\\\").replace("\"", "\\\""));
                json.append("\": \"");
                json.append(value.replace("\\", "\\\\").replace("\"", "\\\""));
                json.append('\"');                
                kv1 = false;
            }
        }            
        json.append('}');
        return json.toString();
    }
    /**
     * Überschreibt die Methode, damit die Key-Value-Paare aus dem
     * JSON-String gelesen werden.
     * @param value Der neue Wert für das Feld.
     * @throws norveBex.base.YException
     */
    @Override
    public void gotValue(String value) throws YException {
        // The parent stores the text first; the pairs are then rebuilt from it and match it, so no
        // rebuild is pending.
        super.gotValue(value);        
        jsonKVScanner.scan(value);
        kvListChanged = false;
    }

    /**
     * Ein int kann nicht in einen JSON-String konvertiert werden.
     * Diese Exception wird immer geworfen.
     * @param value unzulässig
     */
    @Override
    public void gotValue(int value) throws YProgramException {
        throw new YProgramException(this, "int kann nicht in JSON konvertiert werden.");
    }

    /**
     * Ein boolean kann nicht in einen JSON-String konvertiert werden.
     * Diese Exception wird immer geworfen.
     * @param value unzulässig
     */
    @Override
    public void gotValue(boolean value) throws YProgramException {
        throw new YProgramException(this, "boolean kann nicht in JSON konvertiert werden.");
    }

    /**
     * Liefert die Anzahl der Keys. Werden die Werte mit indexierte Methoden
     * abgerufen oder gesetzt, müssen Werte mit einem Index von 0 bis getKeyCount() - 1
     * gesetzt oder abgerufen werden.
     * @return Anzahl der Keys.
     */
    public int getKeyCount() {
        return kvList.size();
    }
    
    /**
     * Überschreibt die Methode, damit die Key-Value-Paare aus dem
     * JSON-String gelesen werden. 
     * Die Bedingungen sind im Funktionskopf von 
     * YFieldValue.modifyValue(String) beschrieben.
     * @param value Der neue Wert für das Feld.
     * @throws norveBex.base.YException
     */
    @Override
    public void modifyValue(String value) throws YException {
        super.modifyValue(value);        
        jsonKVScanner.scan(value);
        kvListChanged = false;
    }

    /**
     * Ändert den indizierten Wert des Feldes.
     * @param keyIndex Der Index des Wertes, dessen Text verändert wird.
     * @param value Der neue Wert für das Feld.
     * @throws norveBex.base.YException 
     */
    public void modifyValue(int keyIndex, String value) throws YException {
        try {
            kvList.get(keyIndex).second = value;
            kvListChanged = true;
        } catch (ArrayIndexOutOfBoundsException exc) {
            throw new YProgramException(this, "keyIndex außerhalb des gültigen Bereichs.");
        }
    }

    /**
     * Ändert den indizierten Schlüssel des Key-values-Paares.
     * Ist keyIndex gleich getKeyCount(), wird ein neues Paar angehängt.
     * @param keyIndex Der Index des Schlüssels, der geändert wird.
     * @param modifiedKey Der neue Schlüssel.
     * @throws norveBex.base.YException 
     */
    public void modifyKey(int keyIndex, String modifiedKey) throws YException {
        try {
            // An index equal to the count appends a pair with an empty value, which stays out of
            // the JSON until a value is set.
            if (keyIndex == getKeyCount()) {
                // Anhängen mit modifiedKey
                kvList.add(new StringPair(modifiedKey, ""));
            } else {
                kvList.get(keyIndex).first = modifiedKey;
            }
            kvListChanged = true;
        } catch (ArrayIndexOutOfBoundsException exc) {
            throw new YProgramException(this, "keyIndex außerhalb des gültigen Bereichs.");
        }
    }

    /**
     * Hängt ein neues Key-Value-Paar an.
     * @param key Der Schlüssel des Paares.
     * @param value Der Wert des Paares.
     */
    public void appendKeyValue(String key, String value) {                
        kvList.add(new StringPair(key, value));
        kvListChanged = true;
    }

    /**
     * Leert Schlüssel und Wert des Paares mit dem angegebenen Index.
     * @param keyIndex Der Index des zu leerenden Paares.
     */
    public void clearKeyValue(int keyIndex) throws YException {
        try {
            StringPair kv = kvList.get(keyIndex);
            kv.first = "";
            kv.second = "";
            kvListChanged = true;
        } catch (ArrayIndexOutOfBoundsException exc) {
            throw new YProgramException(this, "keyIndex außerhalb des gültigen Bereichs.");
        }
    }

    /**
     * Liefert den Wert des Feldes. Wurden die Key-Value-Paare geändert,
     * wird der JSON-String zuvor neu erzeugt.
     * @return Der Wert des Feldes.
     */
    @Override
    public String getValue() {
        // value is rebuilt lazily, so pair edits reach the value field only through this call.
        if (kvListChanged) {
            value = kvListToValue();
            kvListChanged = false;
        }
        return value;
    }

    public String getKey(int keyIndex) throws YException {
        try {
            return kvList.get(keyIndex).first;
        } catch (ArrayIndexOutOfBoundsException exc) {
            throw new YProgramException(this, "keyIndex außerhalb des gültigen Bereichs.");
        }
    }
    
    public String getValue(int keyIndex) throws YException {
        try {
            return kvList.get(keyIndex).second;
        } catch (ArrayIndexOutOfBoundsException exc) {
            throw new YProgramException(this, "keyIndex außerhalb des gültigen Bereichs.");
        }
    }
    
    @Override
    public boolean hasChanged() {
        // Pair edits are not yet in value, so the parent's comparison alone would miss them.
        if (kvListChanged) {
            return true;
        }
        return super.hasChanged();
    }
    
    @Override
    public void revert() throws YException {
        // The pairs are rebuilt from the restored original, which discards pair edits.
        super.revert();
        jsonKVScanner.scan(value);
        kvListChanged = false;
    }
    
    @Override
    public void verifyValue() throws YUserException {
        HashSet<String> keys = new HashSet<>(100);
        Iterator<StringPair> it = kvList.iterator();
        while (it.hasNext()) {
            StringPair keyValue = it.next();
            // Empty keys are skipped because such pairs are dropped on output.
            if (keyValue.first.isEmpty()) {
                continue;
            }
            // Keys are compared exactly, so a and A count as different keys.
            if (keys.contains(keyValue.first)) {
                throw new YUserException(String.format(
                        "Der Schlüssel \"%s\" wird bei \"%s\" mehrfach verwendet.", 
                                keyValue.first, columnDefinition.getLabel()));
            }
            keys.add(keyValue.first);
        }
    }

    /**
     * Nimmt den aktuellen Wert als Originalwert an.
     * Es wird keine Propagierung an Abhängigkeiten durchgeführt.
     * @return Wahr, wenn sich die Anzahl der Keys durch das erneute Einlesen geändert hat.
     */
    @Override
    boolean localCommit() throws YException {
        // The count is taken before the rescan; a different count afterwards means pairs were
        // dropped, such as cleared ones.
        int nKeys = kvList.size();
        
        // value is read directly, so pair edits are committed only after getValue() has rebuilt
        // it. A deleted row commits as NULL.
        if (((commitFlags & IS_DELETED) != 0) && (value.length() > 0)) {
            value = "";
        }
        jsonKVScanner.scan(value);
        value0 = value;
        commitFlags = 0;
        return nKeys != kvList.size();
    }
}
