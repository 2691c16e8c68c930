/*
 * Turns a parsed report template into HTML filled from database queries. handleTag collects YPSQL,
 * YFIELD, YPFILTER and YPLABEL tags into query definers keyed by sqlid, but only when isReRun() is
 * false. The loop, table and text callbacks then read rows through getQueryList. getQueryList
 * binds the select parameters of each list, either through the subclass's askParameter or from the
 * active row of the master list named by joinsqlid. Table callbacks keep a stack of lists, so YTR
 * and YTD always use the innermost table. endTable, nextLoop and prepareReRun unset active rows so
 * that the next use fetches again.
 */
package norveBex.report;

import norveBex.base.YException;
import norveBex.base.YUnimplementedException;
import norveBex.base.YUserException;
import norveBex.database.YColSpec;
import norveBex.database.YFieldValue;
import norveBex.database.YQueryDefiner;
import norveBex.database.YQueryList;
import norveBex.database.YSession;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.EmptyStackException;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Generiert einen Report aus Datenbankeinträgen. Das Format der eigentlichen 
 * HTML-Datei wird durch YHTMLTag-Objekte vorgegeben. Ein Report kann mehrere
 * YQueryList-Objekte enthalten. Gehört eine YQueryList über eine master-Spalte
 * zu der YQueryList einer anderen YPSQL, wird sie als Tabellenannex 
 * eingehängt.
 */
public abstract class YHTMLReportGenerator extends YHTMLGenerator {

    /**
     * Handed to every YQueryDefiner created for a YPSQL tag.
     */
    private YSession session;
    /**
     * The most recently defined YPSQL. YFIELD, YPFILTER and YPLABEL tags without a ysqlid
     * attribute attach to it.
     */
    private YQueryDefiner lastQueryDefiner;
    // Mapping der sqlids zu den QueryLists.
    private Hashtable<String, YQueryDefiner> queryDefiners;
    // YQueryLists der umgebenden Tabellen,  in die ein YTD-Wert eingefügt wird.
    private Stack<YQueryList> tableLists;

    /**
    * Konstruktor mit HTML-Ausgabe in einen OutputStream. 
    * @param output Ausgabe-Stream für den erzeugten HTML-Text.
    */
    protected YHTMLReportGenerator(OutputStream output, YSession session) {

        // A null output leaves the stream unset. nextLoop and startTable then return false, so
        // such a run only collects the query definitions.
        if (output != null) {
            setOutputStream(output);
        }
        this.session = session;
        lastQueryDefiner = null;
        queryDefiners = new Hashtable<String, YQueryDefiner>(5);
        tableLists = new Stack<YQueryList>();
    }

    //-- zur Verwendung mit YHttpReportServer ------------------------------//

    YHTMLReportGenerator(YHttpReportDBSession session) {

        // Starts without an output stream, so the first run over the template only registers
        // definitions.
        this((OutputStream) null, session);
    }
    //----------------------------------------------------------------------//

    /**
     * Konstruktor mit HTML-Ausgabe in ein File. 
     * @param nameOutputFile Name der auszugebenden Report-Datei.
     */
    protected YHTMLReportGenerator(String nameOutputFile, YSession session) throws FileNotFoundException {

        super(nameOutputFile);
        this.session = session;
        lastQueryDefiner = null;
        queryDefiners = new Hashtable<String, YQueryDefiner>(5);
        tableLists = new Stack<YQueryList>();
    }

    /**
     * Returns the list for sqlid with its select parameters bound. A list with an active row is
     * returned unchanged. For a root query, the parameters are asked for only if a notNull
     * parameter still has no value. For a detail query, the master is resolved recursively first,
     * and its active row supplies the single join parameter. Throws YUserException for a null or
     * unknown sqlid and when the user cancels.
     */
    private YQueryList getQueryList(String sqlid) throws YException {
    
        YQueryDefiner queryDefiner = sqlid == null ? null : queryDefiners.get(sqlid);
        if (queryDefiner == null) {

            throw new YUserException("Die sqlid '" + sqlid + "' ist nicht bekannt.");
        }

        YQueryList queryList = queryDefiner.getQueryList();
        // An active row means the list is being iterated, so its parameters stay as they are for
        // the current loop or table.
        if (queryList.getActiveRowIndex() >= 0) { 
            return queryList;
        }

        YColSpec[] paramArray = queryList.getParamArray();

        // sqlid now holds the master's id; null marks a root query.
        sqlid = queryDefiner.getMasterJoinSqlId();
        if (sqlid == null) {

            boolean ok = true;
            for (YColSpec colSpec : paramArray) {
                // Example: one notNull parameter whose paramValue is null sets ok to false, so
                // askParameter is called.
                if (colSpec.notNull && colSpec.paramValue == null) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                return queryList;
            }

            if (!askParameter(paramArray)) {
                throw new YUserException("Reportgenerierung vom Benutzer abgebrochen.");
            }
    
            for (int i = 0; i < paramArray.length; i++) {
    
                // Only parameters that have a value are passed to the query list; the others are
                // not touched here.
                if (paramArray[i].hasValue()) {
                    queryList.setSelectParamValue(paramArray[i].getName(),
                        paramArray[i].paramValue);
                }
            }
        } else {

            // The join value is read from the master's active row, so the detail query follows
            // whichever master row is current.
            YQueryList masterList = getQueryList(sqlid);

            if (paramArray.length != 1) {
                throw new YUnimplementedException(this, "YPSQL mit Anzahl masterfield <> 1");
            }
            // The single parameter gets the master row's value in the masterfield column,
            // converted to a string.
            queryList.setSelectParamValue(paramArray[0].getName(),
                masterList.getActiveRowValues().getAsString(queryDefiner.getMasterJoinColumnName()));
        }

        return queryList;
    }

    /**
     * Wird für jeden nötigen SELECT-Parameter des Reports aufgerufen.
     * Implementiere diese Methode je nach der Umgebung in der der Report
     * generiert wird. Während der Ausführung dieser Methode werden die 
     * SELECT-Parameter-Werte in den YQueryLists spezifiziert.
     * @param paramArray Array der Parameter-Beschreibungen.
     * @return true, wenn alles in Ordnung war.
     */
    protected abstract boolean askParameter(YColSpec[] paramArray) throws YException;

    /**
     * Returns the master YQueryList.
     */
    public YQueryList getMasterQuery() throws YUserException {

        // Returns the first definer without a joinsqlid in Hashtable iteration order. If there are
        // several root queries, which one is returned does not depend on the order of the tags.
        for (String sqlid : queryDefiners.keySet()) {

            YQueryDefiner queryDefiner = queryDefiners.get(sqlid);
            if (queryDefiner.getMasterJoinSqlId() == null) {

                return queryDefiner.getQueryList();
            }
        }
        throw new YUserException("Kein YPSQL ohne Master gefunden.");
    }

    @Override
    protected void handleTag(YHTMLParser.YHTMLTag tag) throws YException {
        
        String tagname = tag.getName();
        YHTMLParser.YHTMLTagAttributes attrs = tag.getAttributes();

        // On a rerun the definers already exist; skipping keeps them and their fetched lists
        // instead of replacing them.
        if (isReRun()) {
            return;
        }

        if (tagname.equals("YPSQL")) {
        
            String sqlid = tag.getAttributeValue("id");
            String param_sql = tag.getAttributeValue("sql");

            YQueryDefiner queryDefiner = new YQueryDefiner(session);
            queryDefiner.setParamSelect(param_sql);

            queryDefiner.setMasterJoinSqlId(attrs.getAttributeValue("joinsqlid"));
            String joinField = attrs.getAttributeValue("masterfield");
            // joinsqlid and masterfield must appear together or not at all.
            if ((queryDefiner.getMasterJoinSqlId() != null && joinField == null) ||
                (queryDefiner.getMasterJoinSqlId() == null && joinField != null)) {

                throw new YUserException("Zeile " + tag.getILine() + "(YPSQL '" + sqlid + "'):joinsqlid erfordert masterfield und umgekehrt.");
            }
            if (queryDefiner.getMasterJoinSqlId() != null) {
                queryDefiner.setMasterJoinColumnName(joinField);
            }

            // A repeated id replaces the earlier definer under that key.
            queryDefiners.put(sqlid, queryDefiner);
            lastQueryDefiner = queryDefiner;

        } else if (tagname.equals("YFIELD")) {
    
            if (lastQueryDefiner == null) {
                throw new YException("Zeile " + tag.getILine() + ": YFIELD ohne vorhergehendes YPSQL.");
            }

            String fName = tag.getAttributeValue("id");
            String fType = attrs.getAttributeValue("type");
            if (fType == null) {
                // Fields without a type attribute are treated as INT.
                fType = "INT";
            }
            String label = attrs.getAttributeValue("label");
            String format = attrs.getAttributeValue("format");

            String sqlid = attrs.getAttributeValue("ysqlid");
            YQueryDefiner queryDefiner = null;
            // Without ysqlid, the field belongs to the latest YPSQL above it.
            if (sqlid == null) {
                queryDefiner = lastQueryDefiner;
            } else {
                queryDefiner = queryDefiners.get(sqlid);
                if (queryDefiner == null) {
                    throw new YUserException("");
                }
            }
            queryDefiner.addColSpec(fName, fType, label, format);
    
        } else if (tagname.equals("YPFILTER")) {

            String sqlid = attrs.getAttributeValue("ysqlid");
            YQueryDefiner queryDefiner = null;
            if (sqlid == null) {
                queryDefiner = lastQueryDefiner;
            } else {
                queryDefiner = queryDefiners.get(sqlid);
            }
            // This single check covers both an unknown ysqlid and a YPFILTER with no YPSQL before
            // it.
            if (queryDefiner == null) {
                throw new YUserException("Zeile " + tag.getILine() + ": YPFILTER ohne zugehöriges YPSQL.");
            }

            String name = tag.getAttributeValue("id");
            String sql = tag.getAttributeValue("sql");
            queryDefiner.addFilter(name, sql);

        } else if (tagname.equals("YPLABEL")) {

            String name = tag.getAttributeValue("id");
            String label = tag.getAttributeValue("label");
        
            String sqlid = attrs.getAttributeValue("ysqlid");
            YQueryDefiner queryDefiner = null;
            if (sqlid == null) {
                queryDefiner = lastQueryDefiner;
            } else {
                queryDefiner = queryDefiners.get(sqlid);
                if (queryDefiner == null) {
                    throw new YUserException("");
                }
            }
            // Reached with null only when there is no ysqlid and no YPSQL before this tag.
            if (queryDefiner == null) {
                throw new YUserException("Zeile " + tag.getILine() + ": YPLABEL ohne vorhergehendes YPSQL.");
            }
            queryDefiner.setSelectParamLabel(name, label);
        }
    }

    /**
     * Resolves the run tag's ysqlid and fetches only when no row is active. A list that an
     * enclosing loop is iterating is therefore not fetched again.
     */
    private YQueryList initYSQL() throws YException {

        String sqlid = getRunTag().getAttributeValue("ysqlid");

        YQueryList ysql = getQueryList(sqlid);
        int iRow = ysql.getActiveRowIndex();
        if (iRow < 0) {
            ysql.fetch();
        }
        return ysql;
    }

    @Override
    protected boolean nextLoop(YHTMLParser.YHTMLTagAttributes attrs) throws YException {

        if (!isOutputStreamSet()) {
            return false;
        }

        YQueryList ysql = initYSQL();
        int iRow = ysql.getActiveRowIndex();
        iRow++;
        if (iRow < ysql.getRowCount()) {
            ysql.setActiveRowIndex(iRow);
            return true;
       }
       // Unset as in endTable, so the next loop over this query evaluates it again.
       ysql.unsetActiveRow();
       return false;
    }
    
    @Override
    protected boolean startTable(YHTMLParser.YHTMLTagAttributes attrs) throws YException {

        if (!isOutputStreamSet()) {
            return false;
        }
        YQueryList ysql = initYSQL();
        if (ysql.getRowCount() == 0) {
            return false;
        }
        tableLists.push(ysql);
        return true;
    }

    @Override
    protected boolean nextRow(YHTMLParser.YHTMLTagAttributes attrs) throws YException {
        
        YQueryList ysql;
        try {
            ysql = tableLists.peek();
        } catch (EmptyStackException e) {
            throw new YException("Zeile " + getRunTag().getILine() + ": YTR außerhalb einer Tabelle.");
        }
        int iRow = ysql.getActiveRowIndex();
        iRow++;
        if (iRow < ysql.getRowCount()) {
            ysql.setActiveRowIndex(iRow);
            return true;
       }
       return false;
    }

    /**
     * Requires an id attribute. A null field writes only the ifnull text. Otherwise the prefix is
     * written plain, then the value escaped through writeAsHTML, then the postfix plain.
     */
    private void insertText(YQueryList evaluationList, YHTMLParser.YHTMLTagAttributes attrs) throws YException {

        String fieldName = attrs.getAttributeValue("id");
        if (fieldName == null) {
            throw new YException("Zeile " + getRunTag().getILine() + ": Fehlendes id-Attribut in Zeile.");
        }

        String textValue;
        YFieldValue fvValue = evaluationList.getActiveRowValues().getFieldValue(fieldName);
        if (fvValue.isNull()) {

            textValue = attrs.getAttributeValue("ifnull");
            if (textValue != null) {
                writePlain(textValue);
            }
        } else {

            textValue = attrs.getAttributeValue("prefix");
            if (textValue != null) {
                writePlain(textValue);
            }

            textValue = evaluationList.getActiveRowValues().getAsString(fieldName);
            writeAsHTML(textValue);

            textValue = attrs.getAttributeValue("postfix");
            if (textValue != null) {
                writePlain(textValue);
            }
        }
    }

    @Override
    protected void insertTD(YHTMLParser.YHTMLTagAttributes attrs) throws YException {
        
        YQueryList ysql;
        try {
            ysql = tableLists.peek();
        } catch (EmptyStackException e) {
            throw new YException("Zeile " + getRunTag().getILine() + ": YTD außerhalb einer Tabelle.");
        }

        insertText(ysql, attrs);
    }
    
    @Override
    protected void insertText(YHTMLParser.YHTMLTagAttributes attrs) throws YException {

        String sqlid = attrs.getAttributeValue("ysqlid");
        YQueryList ysql = getQueryList(sqlid);
        insertText(ysql, attrs);
    }

    @Override
    protected void endTable() throws YException {
        
        YQueryList ysql;
        try {
            // Popping and unsetting together make the next startTable over this list fetch it
            // again through initYSQL.
            ysql = tableLists.pop();
            ysql.unsetActiveRow();
        } catch (EmptyStackException e) {
            throw new YException("Zeile " + getRunTag().getILine() + ": YTABLE/ ohne zugehörigess Starttag.");
        }
    }

    @Override
    public void prepareReRun() throws YException {

        super.prepareReRun();

        for (String sqlid : queryDefiners.keySet()) {

            YQueryDefiner queryDefiner = queryDefiners.get(sqlid);
            queryDefiner.getQueryList().unsetActiveRow();
        }
    }
}
