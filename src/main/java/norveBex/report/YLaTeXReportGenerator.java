package norveBex.report;

import norveBex.base.YException;
import norveBex.base.YUnimplementedException;
import norveBex.base.YUserException;
import norveBex.database.YColSpec;
import norveBex.database.YFieldValue;
import norveBex.database.YQueryDefiner;
import norveBex.database.YQueryList;
import norveBex.database.YSession;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.EmptyStackException;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Der ReportGenerator ist eine von YLaTeXGenerator abgeleitete Klasse, welche f&uuml;r die Generierung von
 * Berichten vorgesehene Spracherweiterungen besitzt.
 *
 * Tags
 *<table border="1">
 *  <tr>
 *    <td>Tag</td>
 *    <td>Argumente</td>
 *    <td>Bedeutung</td>
 *  </tr>
 *  <tr>
 *    <td>&lt;YPSQL&gt;</td>
 *    <td>
 *     id <br>
 *     sql <br>
 *     joinsqlid <br>
 *     masterfield
 *    </td>
 *    <td>
 *      Definition eines parametrisierten SQL-Query-Statements unter der angegebenen id.
 *      Fehlende Parameter werden vom Benutzer erfragt (siehe askParameter).
 *      Wird joinsqlid angegeben, so ist auch masterfield anzugeben und umgekehrt.
 *      Der einzige Parameter des Statements wird dann aus der Spalte masterfield
 *      der aktiven Zeile der Query joinsqlid belegt.
 *   </td>
 *  </tr>
 *  <tr>
 *    <td>&lt;YFIELD&gt;</td>
 *    <td>
 *     id <br>
 *     type <br>
 *     label <br>
 *     format <br>
 *     ysqlid
 *    </td>
 *    <td>
 *     Definiert eine Ergebnisspalte der Query ysqlid bzw. der zuletzt mit YPSQL
 *     definierten Query.
 *      <ul>
 *      <li>id</li>
 *      <li>type<br>Typ des Feldes (Standard ist INT).</li>
 *      <li>label</li>
 *      <li>format<br>Ausgabeformatierung.</li>
 *      <li>ysqlid<br>id des SQL-Statements. Fehlt sie, gilt das zuletzt definierte YPSQL.</li>
 *      </ul>
 *      </td>
 *  </tr>
 *  <tr>
 *       <td>&lt;YPFILTER&gt;</td>
 *       <td>
 *        id <br>
 *        sql <br>
 *        ysqlid
 *       </td>
 *      <td>
 *      F&uuml;gt der Query ysqlid bzw. der zuletzt definierten Query einen Filter hinzu.
 *      </td>
 *</tr>
 *<tr>
 *   <td>&lt;YPLABEL&gt;</td>
 *   <td>
 *      id <br>
 *      label <br>
 *      ysqlid
 *   </td>
 *   <td>
 *       Setzt die Beschriftung eines Select-Parameters der Query ysqlid bzw. der
 *       zuletzt definierten Query.
 *  </td>
 *</tr>
 *</table>
 */

public abstract class YLaTeXReportGenerator extends YLaTeXGenerator {
   /**
    *   Session, die bei der Definition von Abfragen zum Tragen kommt.
    */

   private YSession session;

  /**
   * Letzte mit YPSQL definierte Query.
   * Ein Querydefiner steuert die Paramter- und Ergebniswerte eines SQL-Statements.
   * Der mit YPSQL definierte Statement ist dem Objekt bekannt.
   * Mit YFIELD koennen die Ergebniswerte modifiziert bzw. deren Ausgabeformat
   * definiert werden.
   */

   private YQueryDefiner  lastQueryDefiner;
   /**
    *  Alle Queryobjekte, die ueber/durch YPSQL definiert wurden.
    *   Der Schluessel ist die id.
    */
   private Hashtable<String,YQueryDefiner>  queryDefiners;
   /**
    * Stapel zur Speicherung der YQueryList-Objekte bei Table-Aufrufen.
    */
   private Stack<YQueryList>  tableLists;

   /**
    * ReportGenerator-Konstruktor.
    * @param TeXFile Ausgabedatei.
    * @param session Session, in der die SQL-Statements ausgefuehrt werden.
    *
    * @exception FileNotFoundException Stream nicht zu &Ouml;ffnen.
    */
   protected YLaTeXReportGenerator( File TeXFile, YSession session) throws FileNotFoundException
   {
      // Both constructors set up the same state. The tag and table methods rely on queryDefiners
      // and tableLists never being null, and on lastQueryDefiner being null until the first YPSQL.
      super(TeXFile);
      this.session       = session;
      lastQueryDefiner    = null;
      queryDefiners      = new Hashtable<String,YQueryDefiner>(5);
      tableLists         = new Stack<YQueryList>();
   }
   
   
   protected YLaTeXReportGenerator( String sTeXFile, YSession session) throws FileNotFoundException
   {
      super(sTeXFile);
      this.session       = session;
      lastQueryDefiner    = null;
      queryDefiners      = new Hashtable<String,YQueryDefiner>(5);
      tableLists         = new Stack<YQueryList>();
   }



   /**
    *   Holt die zur sqlid definierte Abfrage. Fehlen noch notwendige Parameter,
    *   so werden sie entweder beim Benutzer erfragt oder aus der aktiven Zeile
    *   der Masterabfrage uebernommen.
    * @param sqlId id der mit YPSQL definierten Abfrage.
    * @exception YException unbekannte sqlid, Abbruch durch den Benutzer oder Datenbankfehler.
    */
   private YQueryList getQueryList( String sqlId) throws YException {
        
      YQueryDefiner  queryDefiner = sqlId == null ? null : queryDefiners.get( sqlId );

      if( queryDefiner == null )
         throw new YUserException("Die sqlid '" + sqlId + "' ist nicht bekannt.");

      YQueryList  queryList = queryDefiner.getQueryList();
      // A list that already has an active row counts as resolved, so its parameters are not
      // checked again. endTable clears the row, and that makes the next call resolve the
      // parameters again.
      if( queryList.getActiveRowIndex() >= 0 )
         // schon alles gemacht.
         return queryList;

      // Kein Default-Datensatz vorhanden, Statement aber unter Umständen schon ausgeführt.

      YColSpec [] selectParamsArr = queryList.getParamArray();
      
      // Only parameters flagged notNull force a resolution. Optional parameters without a value do
      // not trigger the dialog or the master lookup.
      boolean garanteedThatEnoughParametersGiven = true;
         
      for( int i=0; i< selectParamsArr.length; i++) 
      {
         if( selectParamsArr[i].notNull && selectParamsArr[i].paramValue == null )
            garanteedThatEnoughParametersGiven = false;   
      } 
                 
      if( garanteedThatEnoughParametersGiven )
         // Alle Paramter sind schon bekannt.
         return queryList;

      // Aha - es wird etwas gebraucht, das man nicht weiß. Besorge das.
      String  sMasterJoinSqlId = queryDefiner.getMasterJoinSqlId();

      // Without joinsqlid the user is asked. askParameter may change the array, and only entries
      // that have a value afterwards are written back into the list.
      if( sMasterJoinSqlId == null )
      {
         // Der Benutzer muß befragt werden.
         if( !askParameter(selectParamsArr ) ) 
            throw new YUserException("Reportgenerierung vom Benutzer abgebrochen.");

         // A parameter the user left without a value is not written, so the list keeps whatever
         // value it already had for it.
         for( int i=0; i<selectParamsArr.length; i++)
            if( selectParamsArr[i].hasValue() )
               queryList.setSelectParamValue(selectParamsArr[i].getName(), selectParamsArr[i].paramValue);
                     
      }
      else
      {
         // Hole Parameterstatement
         YQueryList  selectStatementList 
                     = getQueryList( sMasterJoinSqlId );
         
         // Als Parameter ist nur eine ID erlaubt. Allgemeine Idee: Bei Masterjoins müssen
         // alle Spalten der Masterstatements als Parameter für den Slavejoin passen. Das funktioniert aber nicht.
         // Dann sollten alle als Ergebnisspalten dem Slavejoin angeboten werden. Wegen der Komplexität soll
         // das hier nicht implementiert werden.
         if( selectParamsArr.length !=  1 )
            throw new YUnimplementedException( this, "YPSQL mit Anzahl masterfield <> 1");

         // The value comes from the master's active row. The slave must therefore be evaluated
         // while the master is positioned on a row, for example inside its loop or table. The
         // recursive getQueryList call resolves the master's own parameters first. A joinsqlid
         // chain must end at a query without a master, or the recursion never stops.
         String  parId = selectParamsArr[0].getName();
         queryList.setSelectParamValue(parId, 
            selectStatementList.getActiveRowValues().getAsString( queryDefiner.getMasterJoinColumnName())
         );
      }
      
      // The statement is not fetched here. initYSQL fetches it when no row is active.
      return queryList;
   } // end of getQueryList


   /**
    *   Fragt Parameter vom Benutzer nach.
    *   @param selectParamsArr Parametermenge (kann selbst manipuliert werden), vorbelegt
    *   durch die bestehenden Werte der Query.
    *   @exception YException Fehler bei der Abfrage.
    *   @return true, wenn die Parameter ermittelt wurden, false bei Abbruch.
    */
   protected abstract boolean askParameter( YColSpec [] selectParamsArr) throws YException;




   
   

   /**
    * Fuehrt die fuer den Report-Generator relevanten Tags aus.
    * Behandelt werden YPSQL, YFIELD, YPFILTER und YPLABEL; andere Tags werden ignoriert.
    * @exception YException bei fehlerhaftem Tag.
    */
   @Override
   protected void handleTag( YLaTeXParser.YLaTeXTag tag) throws YException
   {
      String  sTag    = tag.getName();
      YLaTeXParser.YLaTeXTagAttributes  alLatexTagAttrs = tag.getAttributes();
      
      // Statement anlegen....
      if( sTag.equals("YPSQL") )
      {
         String  sId   = tag.getAttributeValue("id");
         String  sSQL  = tag.getAttributeValue("sql");
         
         YQueryDefiner   idQuery = new YQueryDefiner( session );
         idQuery.setParamSelect( sSQL );

         // Fremdjoin erkunden.
         idQuery.setMasterJoinSqlId( alLatexTagAttrs.getAttributeValue("joinsqlid"));
         // sSQL now holds the masterfield value. The statement text was already handed to
         // setParamSelect.
         sSQL = alLatexTagAttrs.getAttributeValue("masterfield");
         // joinsqlid and masterfield must be given together or not at all. Either one alone is
         // rejected with the tag's line number.
         if( idQuery.getMasterJoinSqlId() != null && sSQL == null 
          || idQuery.getMasterJoinSqlId() == null && sSQL != null )
            throw new YUserException("Zeile " + tag.getILine() 
            		                 + "(YPSQL '" + sId + "'):joinsqlid erfordert masterfield und umgekehrt.");

         if( idQuery.getMasterJoinSqlId() != null )
            idQuery.setMasterJoinColumnName( sSQL );

         // A later YPSQL with the same id replaces the earlier definer.
         queryDefiners.put( sId, idQuery );

         // The newest YPSQL becomes the target of every following YFIELD, YPFILTER and YPLABEL
         // that has no ysqlid.
         lastQueryDefiner = idQuery;
      }
      // Ergebnisspalte definieren.
      else if( sTag.equals("YFIELD"))
      {
         // This check runs even when ysqlid names an existing query, so YFIELD always needs some
         // earlier YPSQL.
         if( lastQueryDefiner == null )
            throw new YException("Zeile " + tag.getILine() + ": YFIELD ohne vorhergehendes YPSQL.");

         String sId	   = tag.getAttributeValue("id");
         String sType	= alLatexTagAttrs.getAttributeValue("type");
         if( sType == null )
        	 sType = "INT";
         String sLabel	= alLatexTagAttrs.getAttributeValue("label");
         String sFormat	= alLatexTagAttrs.getAttributeValue("format");

         String sysqlId	= alLatexTagAttrs.getAttributeValue("ysqlid");
         YQueryDefiner yqd = null;
         if( sysqlId == null )
            yqd = lastQueryDefiner;
         else
         {
            yqd = queryDefiners.get(sysqlId);
            // An unknown ysqlid raises YUserException instead of falling back to the last query.
            if( yqd == null )
               throw new YUserException("");
         }

         yqd.addColSpec( sId, sType, sLabel, sFormat );

      }// if yfield
      else if( sTag.equals("YPFILTER"))
      {
         // Without ysqlid the filter goes to the most recently defined YPSQL.
         String  sysqlId  = alLatexTagAttrs.getAttributeValue("ysqlid");
         YQueryDefiner  yqd = null;
         if( sysqlId == null )
            yqd = lastQueryDefiner;
         else
            yqd = queryDefiners.get(sysqlId);
         if( yqd == null )
            throw new YUserException("Zeile " + tag.getILine() + ": YPFILTER ohne zugeh\u00f6riges YPSQL.");

         String  sId   = tag.getAttributeValue("id");
         String  sSQL  = tag.getAttributeValue("sql");
         yqd.addFilter( sId, sSQL );
      }
      else if( sTag.equals("YPLABEL") )
      {
         String  sId	= tag.getAttributeValue("id");
         String  sLab	= tag.getAttributeValue("label");

         String  sysqlId 	= alLatexTagAttrs.getAttributeValue("ysqlid");
         YQueryDefiner  yqd = null;
         if( sysqlId == null )
            yqd = lastQueryDefiner;
         else
         {
            yqd = queryDefiners.get(sysqlId);
            if( yqd == null )
               throw new YUserException("");
         }
         if( yqd == null )
            throw new YUserException("Zeile " + tag.getILine() + ": YPLABEL ohne vorhergehendes YPSQL.");
         yqd.setSelectParamLabel( sId, sLab );
      }
   }
      

   /**
    * Holt die Abfrage zur ysqlid des aktuellen Tags und fuehrt sie aus,
    * falls noch keine Zeile aktiv ist.
    * @exception YException Datenbankfehler.
    */
   private YQueryList initYSQL() throws YException
   {
      // The ysqlid is read from the tag currently running, not from the attributes passed to
      // nextLoop or startTable.
      String          sysqlId    =  getRunTag().getAttributeValue("ysqlid");
      YQueryList  eval_list = getQueryList( sysqlId );
      int             icurr_row  =  eval_list.getActiveRowIndex();

      // fetch runs only while no row is active. A loop or table that is already positioned keeps
      // its result and its position.
      if( icurr_row < 0 )
      {
         eval_list.fetch();
      }

      return eval_list;
   }

   @Override
   protected boolean nextLoop( YLaTeXParser.YLaTeXTagAttributes tag ) throws YException
   {
      // This advances from the current active row; an index of -1 moves to row 0. Example: with 3
      // rows the calls set 0, 1, 2, and the fourth call returns false. The row is then unset, as
      // endTable does, so the next loop over this query evaluates it again.
      YQueryList  pList = initYSQL();
      int  icurr_row = pList.getActiveRowIndex();
      icurr_row++;
      if( icurr_row >= pList.getRowCount())
      {
         // keine weitere Zeile
         pList.unsetActiveRow();
         return false;
      }

      pList.setActiveRowIndex(icurr_row);

      return true;
   }

   /**
    * Fuehrt die Abfrage der Tabelle aus und legt sie auf den Tabellenstapel.
    * @exception YException SQL-Fehler.
    */
   @Override
   protected boolean startTable( YLaTeXParser.YLaTeXTagAttributes tag) throws YException
   {
      // An empty table is not pushed: the parser skips its end tag, so endTable never pops it.
      YQueryList   tableEl = initYSQL();
      if( tableEl.getRowCount() == 0 )
         return false;

      // Ablegen
      tableLists.push( tableEl );
      return true;
   }

   /*
    * Schaltet die aktuelle Tabelle auf die naechste Zeile weiter.
    * @exception YException YTR ausserhalb einer Tabelle.
    */
   @Override
   protected boolean nextRow( YLaTeXParser.YLaTeXTagAttributes tag) throws YException
   {
      YQueryList  eval_list;
      try
      {
         // Nested tables each push their own list. YTR always advances the innermost one.
         eval_list = tableLists.peek();
      }
      catch( EmptyStackException r )
      {
         throw new YException("Zeile " + getRunTag().getILine() +": YTR au\u00dferhalb einer Tabelle."); 
      }

      int  irow = eval_list.getActiveRowIndex();
      irow++;
      // On the end the active row remains on the last row and is not advanced past it.
      if( irow >= eval_list.getRowCount() )
         // die Tabelle ist erzeugt. Die Row steht noch auf dem letzten Element.
         return false;

      eval_list.setActiveRowIndex(irow);

      return true;
   }

   /*
    *   Schreibt den Wert der Spalte id aus der aktiven Zeile der Query,
    *   eingerahmt von prefix und postfix bzw. ifnull bei leerem Wert.
    *   @param sQueryEval Statement, dessen Results als Feldwerte eingefuegt werden sollen.
    *   @exception YException SQL-Fehler oder fehlendes id-Attribut.
    */
   private void insertText(YQueryList sQueryEval, YLaTeXParser.YLaTeXTagAttributes tag )   throws YException
   {
      String sqlColName = tag.getAttributeValue("id");
      if( sqlColName == null )
         throw new YException("Zeile " + getRunTag().getILine() + ": Fehlendes id-Attribut in Zeile.");
      
      // Output depends on the value: a null value writes only ifnull, if given. A non-null value
      // writes prefix, value and postfix. prefix, postfix and ifnull go out through writePlain,
      // the value through writeAsLaTeX.
      YFieldValue   value = sQueryEval.getActiveRowValues().getFieldValue( sqlColName );
        
      if( value.isNull() )
      {
         String  sText = tag.getAttributeValue("ifnull");
         if( sText != null )
            writePlain(sText);
      }
      else
      {
         // prefix drucken
         String  sText = tag.getAttributeValue("prefix");
         if( sText != null )
            writePlain(sText);

         // Wert drucken
         String    sFormat  = sQueryEval.getActiveRowValues().getAsString( sqlColName );
         writeAsLaTeX( sFormat );

         // postfix drucken
         sText = tag.getAttributeValue("postfix");
         if( sText != null )
            writePlain(sText);
      }
   }



   /*
    * Fuegt einen Feldwert der aktuellen Tabellenzeile ein.
    * @exception YException SQL-Fehler oder YTD ausserhalb einer Tabelle.
    */
   @Override
   protected void insertTD( YLaTeXParser.YLaTeXTagAttributes tag )  throws YException
   {
      YQueryList  evaluation_list;
      
      try
      {
         // YTD reads from the innermost open table, whatever ysqlid the tag carries.
         evaluation_list = tableLists.peek();
      }
      catch( EmptyStackException r )
      {
         throw new YException("Zeile " + getRunTag().getILine() + ": YTD au\u00dferhalb einer Tabelle."); 
      }
      insertText( evaluation_list, tag );
   }


   @Override
   protected void insertText( YLaTeXParser.YLaTeXTagAttributes tag ) throws YException
   {
      String sysqlId = tag.getAttributeValue("ysqlid");

      // This path goes through getQueryList, not initYSQL, so no fetch happens here. The query is
      // used in whatever row state it already has.
      YQueryList  esql     = getQueryList( sysqlId);
      
      insertText( esql, tag );
   }
   
   /**
    * Entfernt die aktuelle Tabellenabfrage vom Stapel und setzt
    * ihre aktive Zeile zurueck.
    * @exception YException Tabellenende ohne Tabellenanfang.
    */
   @Override
   protected void endTable() throws YException
   {
      YQueryList  eval_list = null;
      try
      {
         eval_list = tableLists.pop();
         // Clearing the active row lets a later table or loop fetch and iterate the same query
         // again from the start.
         eval_list.unsetActiveRow();
      }
      catch( EmptyStackException r )
      {
         throw new YException("Zeile " + getRunTag().getILine() + ": YTABLE/ ohne zugeh\u00f6rigess Starttag.");
      }
   }

}
