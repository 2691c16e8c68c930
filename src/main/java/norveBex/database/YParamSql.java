package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YProgramException;
import norveBex.database.YColumnDefinition.FieldType;

import java.util.Vector;

/**
* Hilfsklasse zur Aufspaltung von SQL mit parametralisierten Filterkriterien.
*/
public class YParamSql
	{
	private Vector<SqlPart> sqlParts;
	private String sql;
  private YColSpec[] paramArray;

  class SqlPart
    {
    /**
     * For the trailing text part paramName and paramType are null.
     */
    public String sql;                //sql, das unmittelbar vor diesem Parameter steht
    public String paramName;          //Es handelt sich um einen Parameter und der Parameter heisst so
    public FieldType paramType;       //Typ des Parameters, null bei einem Filter
    public Filter filter;                 //Der Parameter ist ein Filter ==>  dies ist seine Definition
    public String paramValue;         //Wert des Parameters, beim Filter mit dessen SQL-String gefüllt
    public boolean isNull;

    public SqlPart(String sql, String paramName, FieldType paramType)
      {
      this.sql = sql;
      this.paramName = paramName;
      this.paramType = paramType;
      this.filter = null;
      this.paramValue = null;
      isNull = false;
      }

    public SqlPart(String sql, String paramName, Filter filter)
      {
      this.sql = sql;
      this.paramName = paramName;
      this.paramType = null;
      this.filter = filter;
      this.paramValue = null;
      }
    }

  /**
  * Repräsentation einer Filterauswahl mit dem Namen <i>fName</i> und dem
  * parametralisierten SQL <i>paramSql</i>.
  */
  public static class Filter
    {
    String fName;
    String paramSql;
    Vector sqlParts;

    public Filter(String fName, String paramSql) throws YProgramException
      {
      this.fName = fName;
      this.paramSql = paramSql;
      // Stays null until a YParamSql first uses the filter.
      this.sqlParts = null;
      }
    }

	public String toString()
		{
    return sql;
		}    


  private Vector<SqlPart> splitParamSql(String paramSql, Filter[] filter) throws YProgramException
    {
    boolean[] filterBenutzt = filter == null ? null : new boolean[filter.length];
    boolean isString = false;
    int iSql = 0, i0para = -1;
    Vector<SqlPart> newSqlParts = new Vector<SqlPart>(10, 2);
    for (int i = 0; i < paramSql.length(); i++)
      {
      char c = paramSql.charAt(i);
      if (c == '\'')
        isString = !isString;
      else if (c == ':' && !isString)
        if (i0para < 0 && i+1 < paramSql.length() && paramSql.charAt(i+1) == ':')
          i++; //Entwertung von Doppelpunkt
        else if (i0para < 0) //Wenn dies der vordere Doppelpunkt ist
          i0para = i;
        else
          {
          String param = paramSql.substring(i0para+1, i);
          String sqlPartSql = paramSql.substring(iSql, i0para);
          FieldType paramType;
          String paramName;
          int iAuf = param.indexOf('(');
          int iZu = param.indexOf(')');
          // A name is required before "(" and the type between the brackets needs at least two
          // characters; e.g. "a(XY)" gives iAuf 1, iZu 4. Without any brackets the default type
          // applies; every other bracket use is rejected.
          if (iAuf <= 0 || iZu <= 0 || iZu - iAuf < 3)
            if (iAuf < 0 && iZu < 0)
              {
              //Standardtyp für Parameter ohne Typangabe.
              paramType = new FieldType(FieldType.INT);
              paramName = param;
              }
            else
              throw new YProgramException(this, "Fehlerhafter Abfrageparameter: ':" + param + ":'");
          else
            {
            String strParamType = param.substring(iAuf + 1, iZu);
            // FEXPR marks a filter reference only when filters were passed. Inside a filter's own
            // SQL they are null, so filters cannot nest and FEXPR goes to FieldType.valueOf like
            // any type.
            if (filter != null && strParamType.equals("FEXPR"))
              {
              paramType = null;
              }
            else
              try {paramType = new FieldType(FieldType.valueOf(strParamType));}
              catch (IllegalArgumentException e) {throw new YProgramException(this, e.getMessage());}
            paramName = param.substring(0, iAuf);
            }
          // paramType is null only after FEXPR with filters given, so filter is not null here.
          if (paramType == null)
            {
            //Zur Abwicklung einer Filterauswahl die Parts sicherstellen
            int iFilter = 0;
            while (iFilter < filter.length)
              if (!filter[iFilter].fName.equals(paramName))
                iFilter++;
              else
                {
                // Only the first filter with a matching name is marked; a second filter of the
                // same name stays unused and fails the check below.
                filterBenutzt[iFilter] = true;
                //Die Filter werden erst bei ihrer Benutzung aufgeteilt.
                if (filter[iFilter].sqlParts == null)
                  //Filter muss noch in SqlParts aufgeteilt werden.
                  filter[iFilter].sqlParts = splitParamSql(filter[iFilter].paramSql, null);
                break;
                }
            if (iFilter >= filter.length)
              throw new YProgramException(this, "Filterausdruck nicht definiert: " + paramName);
            newSqlParts.add(new SqlPart(sqlPartSql, paramName, filter[iFilter]));
            }
          else
            newSqlParts.add(new SqlPart(sqlPartSql, paramName, paramType));
          // The next text part starts after the closing colon.
          iSql = i+1;
          i0para = -1;
          }
      }
    // Text after the last parameter becomes a part without a name. An opening colon that is never
    // closed stays in this text unchanged.
    if (iSql < paramSql.length())
      newSqlParts.add(new SqlPart(paramSql.substring(iSql), null, (FieldType)null));
    // Every filter handed in must be referenced in paramSql, otherwise construction fails.
    if (filterBenutzt != null)
      for (int iFilter = 0; iFilter < filterBenutzt.length; iFilter++)
        if (!filterBenutzt[iFilter])
          throw new YProgramException(this, "Filter \"" + filter[iFilter].fName + "\" (" + filter[iFilter] + ") fehlt beim SELECT.");
    return newSqlParts;
    }


  /**
  * Ermittelt alle Sql-Parameter als Spaltenspezifikationen.
  */
  private YColSpec[] createParamArray()
    {
    Vector<YColSpec> paramColSpecs = new Vector<YColSpec>(20);
    for (int iPart = 0; iPart < sqlParts.size(); iPart++)
      {
      SqlPart sqlPart = sqlParts.get(iPart);
      if (sqlPart.filter != null)
        {
        for (int iFPart = 0; iFPart < sqlPart.filter.sqlParts.size(); iFPart++)
          {
          SqlPart sqlSubPart = (SqlPart) sqlPart.filter.sqlParts.get(iFPart);
          if (sqlSubPart.paramName != null)
            addParamColSpec(paramColSpecs, new YColSpec(sqlSubPart.paramName, sqlSubPart.paramType.getDataType()));
          }
        }
      else if (sqlPart.paramName != null)
        addParamColSpec(paramColSpecs, new YColSpec(sqlPart.paramName, sqlPart.paramType.getDataType()).setNotNull());
      }
    YColSpec[] aParamColSpecs = new YColSpec[paramColSpecs.size()];
    paramColSpecs.toArray(aParamColSpecs);
    return aParamColSpecs;
    }

  /**
  * Each name is listed once, with the spec of its first occurrence. Direct parameters are not
  * null; those inside a filter stay nullable since the filter may be dropped.
  */
  private static void addParamColSpec(Vector<YColSpec> paramColSpecs, YColSpec newColSpec)
    {
    //nur hinzufügen, wenn dieser noch nicht zuvor vorkommt
    for (YColSpec colSpec : paramColSpecs)
      if (colSpec.getName().equals(newColSpec.getName()))
        return;
    paramColSpecs.add(newColSpec);
    }


	/** Erzeugt aus paramSql und den Filterdefinitionen filter durch Parsing eine
	** Repräsentation der Filterauswahl vorne erwähnten Typs.
	**
	** <p>In paramSql dürfen Filterauswahlen in beliebiger Mischung mit normalem SQL
	** auftreten. Filter und SqlParameter werden nur wie folgt akzeptiert.
	** Doppelte Doppelpunkte werden als einfacher Doppelpunkt "<code>::</code>" interpretiert.
	** <br>Deklaration eines Sql-Parameters: "<code>:<i>ParaName</i>:</code>". Es wird
	**       der Standardtyp unterstellt.
	** <br>Deklaration eines typisierten Parameters: "<code>:<i>ParaName</i>(<i>Typ</i>):</code>".
	** <br>Deklaration einer Benutzung eines Filters: "<code>:<i>fname</i>(<b>FEXPR</b>):</code>".
	** Jeder übergebene Filter muss in paramSql benutzt werden.
  */
  public YParamSql(String paramSql, Filter[] filter) throws YProgramException
		{
    sqlParts = splitParamSql(paramSql, filter);
    paramArray = createParamArray();
    // toString returns this parametrized text, not the rendered SQL.
    sql = paramSql;
		}
    

	/** Erzeugt aus paramSql durch Parsing eine Repräsentation ohne Filter. */
  public YParamSql(String paramSql) throws YProgramException
    {
    this(paramSql, null);
    }


  /**
  * Liefert alle Sql-Parameter als Spaltenspezifikationen.
  */
  public YColSpec[] getParamArray()
    {
    return paramArray;
    }
    

  /**
  * Setzt das Label einer Spaltenspezifikation.
  * @param paramName Name der Spaltenspezifikation.
  * @param paramLabel Label des Parameters.
  */
  public void setParamLabel(String paramName, String paramLabel) throws YProgramException
    {
    // paramArray holds each name only once, so the first match is the only one.
    for (YColSpec colSpec: paramArray)
      if (colSpec.getName().equals(paramName))
        {
        colSpec.label = paramLabel;
        return;
        }
    throw new YProgramException(this, "Den Parameter '" + paramName + "' gibt es nicht in diesem SELECT.");
    }


  /**
  * Löscht alle Parameterwerte.
  */
  public void clearParamValues()
    {
    for (int iPart = 0; iPart < sqlParts.size(); iPart++)
      {
      SqlPart sqlPart = sqlParts.get(iPart);
      sqlPart.paramValue = null;
      sqlPart.isNull = false;
      if (sqlPart.filter != null)
        for (int iFPart = 0; iFPart < sqlPart.filter.sqlParts.size(); iFPart++)
          {
          SqlPart sqlFPart = (SqlPart) sqlPart.filter.sqlParts.get(iFPart);
          sqlFPart.paramValue = null;
          sqlFPart.isNull = false;
          }
      }
    }


	/** Setzt den Wert den Parameter paramName - auch in den Filtern. */
  public void setParamValue(String paramName, String paramValue) throws YProgramException
    {
    boolean paramFound = false;
    for (int iPart = 0; iPart < sqlParts.size(); iPart++)
      {
      SqlPart sqlPart = sqlParts.get(iPart);
      // Only the trailing text part has no name and it is always last, so the scan can stop. A
      // name may occur several times; every occurrence gets the value.
      if (sqlPart.paramName == null)
        break;
      if (sqlPart.filter != null)
        for (int iFPart = 0; iFPart < sqlPart.filter.sqlParts.size(); iFPart++)
          {
          SqlPart sqlFPart = (SqlPart) sqlPart.filter.sqlParts.get(iFPart);
          if (sqlFPart.paramName == null)
            break;
          if (sqlFPart.paramName.equals(paramName))
            {
            sqlFPart.paramValue = paramValue;
            // A null value inside a filter makes createSQL leave the filter out, whatever isNull
            // says.
            sqlFPart.isNull = paramValue == null;
            paramFound = true;
            }
          }
      else if (sqlPart.paramName.equals(paramName))
        {
        sqlPart.paramValue = paramValue;
        sqlPart.isNull = paramValue == null;
        paramFound = true;
        }
      }
    if (!paramFound)
      throw new YProgramException(this, "Unbekannter Parameter: '" + paramName + "'");
    }
       
      
	/** Erzeugt ein gültiges SQL für database aus der parametralisierten SQL-Definition samt
	** den dazu durch setParamValue() gesetzten Parametern. */
	public String createSQL(YDatabaseData databaseData) throws YProgramException
    {
    StringBuffer sqlBuffer = new StringBuffer(400);
    try
      {
      for (int iPart = 0; iPart < sqlParts.size(); iPart++)
        {
        SqlPart sqlPart = sqlParts.get(iPart);
        sqlBuffer.append(sqlPart.sql);
        if (sqlPart.paramName != null)
          {
          if (sqlPart.filter != null)
            {
            //sqlPart.paramValue wird zum SQL des Filters.
            //Im folgenden wird überprüft, ob der Filter gebraucht wird, und um den übergebenen Wert
            //einzubinden.
            StringBuffer sqlFBuffer = new StringBuffer(60);
            int iFPart = 0;
            for (; iFPart < sqlPart.filter.sqlParts.size(); iFPart++)
              {
              SqlPart sqlFPart = (SqlPart) sqlPart.filter.sqlParts.get(iFPart);
              sqlFBuffer.append(sqlFPart.sql);
              if (sqlFPart.paramName != null)
                {
                if (sqlFPart.paramValue == null)
                  break;
                else
                  sqlFBuffer.append(databaseData.sqlValue(sqlFPart.paramValue, sqlFPart.paramType));
                }
              }
            // If any parameter inside the filter has no value, the whole filter text is left out,
            // so a filter acts as an optional clause; e.g. "AND x = :x:" with x unset adds nothing
            // here.
            if (iFPart < sqlPart.filter.sqlParts.size())
              //Wert für Filter fehlt, er war optional. So wird der ganze Einschub entfernt.
              continue; //nichts anhängen; weiter mit nächstem Part.
            else
              sqlPart.paramValue = sqlFBuffer.toString();
              //Und nun abwickeln als normalen String:
            }
          //Einfache Parameter
          if (sqlPart.paramValue == null && !sqlPart.isNull)
            throw new YProgramException(this, "Kein Wert für Parameter: '" + sqlPart.paramName + "'");
          if (sqlPart.filter != null)
            sqlBuffer.append(sqlPart.paramValue);
            //bereits in SQL-Stringform in Wertform
            //==> nicht erneut analysieren!
          else
            sqlBuffer.append(databaseData.sqlValue(sqlPart.paramValue, sqlPart.paramType));
          }
        }
      return sqlBuffer.toString();
      }
    catch (YException e) {throw new YProgramException(this, e.toString());}
    }

  }
