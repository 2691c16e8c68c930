package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YLookUpDomain;
import norveBex.base.YLookUpValue;
import norveBex.base.YNotFoundException;
import norveBex.base.YProgramException;
import norveBex.base.YUserException;
import norveBex.database.YColumnDefinition.FieldType;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Basisklasse für Datenbankobjekte (gemeinsame Oberklasse der Objekte mit Zeilendefinition,
 * parametrisierbarer SELECT-Anweisung und Änderungsbenachrichtigung).
 */
public abstract class YDatabaseData {

	/**
	 * Name der norveBex-DBO
	 */
	String name=null;

	protected YSession session;
	/**
	 * Parametrisierbare SELECT-Anweisung; wird in finalizeDefinition() erzeugt, falls sie nicht gesetzt wurde.
	 */
	protected YParamSql paramSelect;

	protected YRowDefinition rowDefinition;

	private boolean readOnly = false;

	/**
	 * Freie Beschriftung dieser DBO
	 */
	private String label;

	/** ObjektDefinition abgeschlossen, es werden keine weiteren Elemente hinzugefügt */
	boolean finalized;

	/**
	 * Query für SELECT
	 */
	protected YSQLQuery sqlQuery;

	/**
	 * Objekt für direkte SQL-DML-Operationen
	 */
	protected YSQLDml sqlDml;

	/**
	 * Liste der Row-Request-Event-Empfänger
	 */
	private Vector rowRequestListeners;
	/**
	 * Liste der Object-Change-Event-Empfänger
	 */
	private Vector dboChangeEventListeners;

	/**
	 * Änderungsebene; solange sie größer 0 ist, werden keine Änderungs-Events ausgelöst
	 */
	int changeLevel;
	/**
	 * Konstruktor der Oberklasse.
	 *
	 * @param finalizeLevel bei ungleich 0 werden construct() und finalizeDefinition() nicht ausgeführt
	 * @param session Datenbanksitzung
	 * @param readOnly nur Lesezugriff
	 * @throws YProgramException Ausnahmefehler
	 */
	YDatabaseData(final int finalizeLevel,final YSession session,final boolean readOnly)throws YProgramException{
		this.name = null;
		this.session=session;
		this.readOnly=readOnly;
		this.rowDefinition=null;
		this.sqlQuery=new YSQLQuery(session.getDatabase());
		this.sqlDml=new YSQLDml(session.getDatabase());
		dboChangeEventListeners=new Vector(20);
		rowRequestListeners=new Vector(20);
		this.changeLevel=0;
		this.label=this.getClass().getName();
		if(finalizeLevel==0){
			// construct() runs inside this superclass constructor, so subclass field initializers
			// and subclass constructor bodies have not run yet. Only the fields assigned above are
			// ready. When finalizeLevel is not 0, neither call happens here and isFinalized()
			// stays false.
			construct();
			finalizeDefinition();
		}
	}
	/**
	 * Konstruktor der Oberklasse.
	 *
	 * @param session Datenbanksitzung
	 * @param readOnly nur Lesezugriff
	 * @throws YProgramException Ausnahmefehler
	 */
	protected YDatabaseData(final YSession session,final boolean readOnly) throws YProgramException {
		this(0,session,readOnly);
	}
	/**
	 * Konstruktor der Oberklasse.
	 *
	 * @param session Datenbanksitzung
	 * @throws YProgramException Ausnahmefehler
	 */
	protected YDatabaseData(final YSession session) throws YProgramException {
		this(session,false);
	}
	/**
	 * Abstrakte Methode, die im Konstruktor der Oberklasse aufgerufen wird.
	 * Darin wird das Objekt vor finalizeDefinition() definiert.
	 *
	 * @throws YProgramException Ausnahmefehler
	 */
	protected abstract void construct() throws YProgramException;

	/**
	 * Setzt den Namen der DB-Tabelle bzw. eines anderen Objekt
	 *
	 * @param name DB-Tabellenname
	 * @throws YProgramException nach finalizeDefinition()
	 */
	protected void setName(String name) throws YProgramException{
		if(finalized)
			throw new YProgramException(this,"Verbotene Namensänderung nach finalizeDefinition().");
		this.name=name;
	}
	/**
	 * Name der DB-Tabelle
	 *
	 * @return Namen der DBO, ersatzweise der Klassenname
	 */
	public String getName(){
		// An unset name falls back to the fully qualified class name.
		if(name==null)
			return getClass().getName();
		return name;
	}

	/**
	 * Legt die Felder der Stringdarstellung fest; nur vor finalizeDefinition() erlaubt.
	 *
	 * @param fieldNames Feldnamen der Stringdarstellung
	 * @param concatWith String zur Verkettung der ermittelten Werte
	 * @throws YProgramException Ausnahmefehler
	 */
	protected void setToStringFields(final String[] fieldNames, final String concatWith) throws YProgramException {
		try{
			// This check only runs when assertions are enabled. The AssertionError is turned into
			// a YProgramException.
			assert !finalized:"Die Stringdarstellung muß bei construct() definiert werden.";
		}catch(AssertionError e){
			throw new YProgramException(this,e.toString());
		}
		// rowDefinition must already be set at this point, so construct() must create it first.
		rowDefinition.setToStringFields(fieldNames, concatWith);
	}

	/**
	 * Legt die Felder der Stringdarstellung fest.
	 *
	 * @see #setToStringFields(String[], String)
	 *
	 * @param fieldNames Feldnamen der Stringdarstellung
	 * @throws YProgramException Ausnahmefehler
	 */
	protected void setToStringFields(final String ... fieldNames) throws YProgramException {
		setToStringFields(fieldNames,null);
	}
	/**
	 * Legt ein Feld als Stringdarstellung fest.
	 *
	 * @see #setToStringFields(String[], String)
	 *
	 * @param fieldName Feldname der Stringdarstellung
	 * @throws YProgramException Ausnahmefehler
	 */
	protected void setToStringField(String fieldName) throws YProgramException {
		setToStringFields(new String[]{ fieldName },null);
	}

	/**
	 * Erfragt ob bei dieser norveBex-Datenbankobjektdefinition und ihren Instanzen nur Lesezugriff notwendig ist
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Erfragt ob die Definition abgeschlossen ist
	 * @return finalisiert?
	 */
	public boolean isFinalized(){
		return finalized;
	}

	/*-- Zeilen- und Objektkomponenten ----------------------------------------------*/
	/**
	 * Fügt einen Listener auf Änderung von DBObjekten hinzu, sofern er noch nicht angemeldet ist.
	 *
	 * @param listener Event-Empfänger
	 */
	public void addChangeEventListener(YDBOChangeEventListener listener){
		for(int i=0;i<dboChangeEventListeners.size();i++){
			YDBOChangeEventListener l=(YDBOChangeEventListener)dboChangeEventListeners.get(i);
			// Duplicates are detected by identity (==), so the same instance is registered only
			// once.
			if(l==listener) return;
		}
		dboChangeEventListeners.add(listener);
	}
	/**
	 * Fügt einen Listener für Zeilenanfragen hinzu, sofern er noch nicht angemeldet ist.
	 *
	 * @param listener Event-Empfänger
	 */
	public void addRowRequestListener(YRowRequestListener listener){
		for(int i=0;i<rowRequestListeners.size();i++){
			YRowRequestListener l=(YRowRequestListener)rowRequestListeners.get(i);
			// Duplicates are detected by identity (==), so the same instance is registered only
			// once.
			if(l==listener) return;
		}
		rowRequestListeners.add(listener);
	}

	/**
	 * Entfernt einen Listener auf Änderung von DBObjekten.
	 *
	 * @param listener Event-Empfänger
	 * @return YDBOChangeEventListener, falls erfolgreich, sonst null.
	 */
	public YDBOChangeEventListener removeDboChangeEventListener(YDBOChangeEventListener listener){
		if(dboChangeEventListeners.remove(listener)) return listener;
		return null;
	}
	/**
	 * Entfernt einen Listener für Zeilenanfragen.
	 *
	 * @param listener Event-Empfänger
	 * @return RowRequestListener, falls erfolgreich, sonst null.
	 */
	public YRowRequestListener removeRowRequestListener(YRowRequestListener listener){
		if(rowRequestListeners.remove(listener)) return listener;
		return null;
	}
	/**
	 * Löst einen Änderungs-Event aus, außer bei verschachtelten Änderungen
	 * @param changeEvent Event, das ausgelöst wird
	 *
	 * @throws YException Ausnahmefehler
	 */
	protected void fireChanged(YDBOChangeEvent changeEvent) throws YException{
		if(isNestedChange())
			return;
		// Listeners are called in registration order. An exception from one listener stops the
		// rest, and events fired during a nested change are dropped, not queued.
		for(int iListener=0;iListener<dboChangeEventListeners.size();iListener++){
			((YDBOChangeEventListener)dboChangeEventListeners.get(iListener)).dbObjectChanged(changeEvent);
		}
	}

	/**
	 * Fragt bei allen angemeldeten Listenern Werte für die Zeile an
	 *
	 * @param rowValues Zeile, deren Werte angefragt werden
	 *
	 * @throws YException Ausnahmefehler
	 */
	protected void requestRowValues(YRowValues rowValues) throws YException{
		// Unlike fireChanged(), this is not suppressed during nested changes.
		for(int iListener=0;iListener<rowRequestListeners.size();iListener++){
			((YRowRequestListener)rowRequestListeners.get(iListener)).requestRowValues(rowValues);
		}
	}

	/*-- Erweiterungsmethoden für parametrisierbare SELECT-Statements-----------------------------------------------*/
	/**
	 * Setzt die parametrisierbare SELECT-Anweisung.
	 *
	 * @param paramSelect SELECT-Anweisung mit SQL-Parametern.
	 *                                     Beispiele für SQL-Parameter:<i>
	 *                                      1. SELECT ... FROM ... WHERE ... = &ltid&gt oder
	 *                                      2. SELECT ... FROM ... WHERE ... LIKE &ltparam1&gt
	 *                                      </i>
	 * @throws YProgramException Ausnahmefehler
	 */
	protected final void setParamSelect(String paramSelect)throws YProgramException {
		this.paramSelect =new YParamSql(paramSelect);
	}
	/**
	 * Setzt die parametrisierbare SELECT-Anweisung mit Filtern.
	 *
	 * @param paramSelect SELECT-Anweisung mit SQL-Parametern.
	 *                                     Beispiele für SQL-Parameter:<i>
	 *                                      1. SELECT ... FROM ... WHERE ... = &ltid&gt oder
	 *                                      2. SELECT ... FROM ... WHERE ... LIKE &ltparam1&gt
	 *                                      </i>
	 * @param filter Filter für die SQL-Anweisung
	 * @throws YProgramException Ausnahmefehler
	 */
	protected final void setParamSelect(String paramSelect,YParamSql.Filter... filter)throws YProgramException {
		this.paramSelect =new YParamSql(paramSelect, filter);
	}
	/**
	 * Setzt die Beschriftung.
	 * @param label neuer Text für die Beschriftung
	 * @return Rückgabe für Setter-Kette
	 */
	public YDatabaseData setLabel(String label) {
		this.label=label;
		return this;
	}
	/**
	 *
	 * @return Beschriftung, ersatzweise der Klassenname
	 */
	public String getLabel() {
		// The label starts as the class name. After setLabel(null), this returns null.
		return label;
	}

	/**
	 * Löscht die gesetzten SQL-Parameterwerte der SELECT-Anweisung
	 */
	public void clearSelectParamValues() throws YProgramException {
		paramSelect.clearParamValues();
	}

	/**
	 * Setzt einen Parameterwert für die SELECT-Anweisung
	 *
	 * @param paramName SQL-Parametername
	 * @param paramValue SQL-Parameterwert (muß als text übergeben werden)
	 *
	 * @throws YProgramException Ausnahmefehler
	 */
	public void setSelectParamValue(String paramName, String paramValue) throws YProgramException {
		this.paramSelect.setParamValue(paramName,paramValue);
	}

	/**
	 * Generiert die SELECT-Anweisung anhand der Objektbeschreibung; hier nicht möglich.
	 *
	 * @return SQL-Select anhand der Objektbeschreibung
	 *
	 * @throws YProgramException Ausnahmefehler
	 */
	protected String generateSqlSelect()throws YProgramException {
		throw new YProgramException(this,"SELECT kann nicht automatisch erzeugt werden.");
	}
	/**
	 * Vervollständigt die Objektbeschreibung: fehlt die SELECT-Anweisung, wird sie generiert.
	 *
	 * @throws YProgramException Ausnahmefehler
	 */
	protected void checkFinalized() throws YProgramException {
		// The base generateSqlSelect() always throws, so an object whose class does not override
		// it must call setParamSelect() in construct().
		if(paramSelect==null)
			setParamSelect(generateSqlSelect());
	}
	/**
	 * Beendet die Definition des Objekts.
	 *
	 * @throws YProgramException Ausnahmefehler
	 */
	final void finalizeDefinition() throws YProgramException {
		// checkFinalized() runs before the flag is set, so overrides may still call setName() and
		// setParamSelect(). Once finalized is true, setName() throws.
		checkFinalized();
		finalized=true;
	}
	/*-- Aktuelle Werte -----------------------------------------------*/
	/**
	 * Liefert das Ergebnis der aktuellen Abfrage als String; Feld wird übergeben
	 *
	 * @param columnDefinition Spaltenbeschreibung des Feldes
	 * @throws YException Ausnahmefehler
	 *
	 * @return Wert als String, bei NULL leer
	 */
	protected String getQueryResult(YColumnDefinition columnDefinition)throws YException {
		StringBuffer result= new StringBuffer();
		String fieldName = columnDefinition.getName();
		boolean wasNull = true;
		if(columnDefinition.isArray()){
			String arrayValue=sqlQuery.getString(fieldName);
			if(sqlQuery.wasNull())
				return "";
			return arrayValue;
		}
		switch(columnDefinition.getFieldType().getDataType()){
		case FieldType.DATE:
			Date date=sqlQuery.getDate(fieldName);
			if(date!=null){
				DateFormat df=DateFormat.getDateInstance(DateFormat.MEDIUM,session.getLocale());
				result.append(df.format(date));
			}
			// wasNull() reports on the most recent getter, so it must follow the read. On NULL the
			// text built so far is discarded and "" is returned.
			wasNull=sqlQuery.wasNull();
			break;
		case FieldType.TIME:
			Date time=sqlQuery.getTime(fieldName);
			if(time!=null){
				DateFormat df=DateFormat.getTimeInstance(DateFormat.SHORT,session.getLocale());
				result.append(df.format(time));
			}
			wasNull=sqlQuery.wasNull();
			break;
		case FieldType.TIMESTAMP:
			// Zeitstempel wird gelesen, aber nicht ausgewertet
			sqlQuery.getTimestamp(fieldName);
			// A timestamp column always yields "".
			wasNull=true;
			break;
		case FieldType.STRING:
			// nachfolgende Leerzeichen werden abgeschnitten
			String string=sqlQuery.getString(fieldName);
			if(string!=null){
				char[] chars=string.toCharArray();
				int lastIndex=chars.length-1;
				int end;
				// Trailing blanks are trimmed from the end. "ab  " gives end=1 and the result
				// "ab". A value of only blanks gives end=-1 and the result "".
				for(end=lastIndex;end>=0&&chars[end]==' ';end--){}
				if(end<lastIndex)
					result.append(string.substring(0,end+1));
				else
					result.append(string);
			}
			wasNull=sqlQuery.wasNull();
			break;
		case FieldType.JSONKV:
			result.append(sqlQuery.getString(fieldName));
			wasNull=sqlQuery.wasNull();
			break;
		case FieldType.INT:
			result.append(sqlQuery.getInt(fieldName));
			wasNull=sqlQuery.wasNull();
			break;
		case FieldType.SHORT:
			result.append(sqlQuery.getShort(fieldName));
			wasNull=sqlQuery.wasNull();
			break;
		case FieldType.LONG:
			result.append(sqlQuery.getLong(fieldName));
			wasNull=sqlQuery.wasNull();
			break;
		case FieldType.FLOAT:
			// The column's pattern replaces the locale's default pattern, but the decimal symbols
			// still come from the locale. Pattern "0.00" with a German locale formats 1.5 as
			// "1,50".
			NumberFormat fmt = NumberFormat.getNumberInstance(session.getLocale());
			if (fmt instanceof DecimalFormat) {
				String numFormat=columnDefinition.getNumFormat();
				if(numFormat!=null)
				((DecimalFormat) fmt).applyPattern(numFormat);
			}
			result.append(fmt.format(sqlQuery.getFloat(fieldName)));
			wasNull=sqlQuery.wasNull();
			break;
		case FieldType.DOUBLE:
			fmt = NumberFormat.getNumberInstance(session.getLocale());
			if (fmt instanceof DecimalFormat) {
				String numFormat=columnDefinition.getNumFormat();
				if(numFormat!=null)
				((DecimalFormat) fmt).applyPattern(numFormat);
			}
			result.append(fmt.format(sqlQuery.getDouble(fieldName)));
			wasNull=sqlQuery.wasNull();
			break;
		case FieldType.BOOLEAN:
			result.append(sqlQuery.getBoolean(fieldName)?"true":"false");
			wasNull=sqlQuery.wasNull();
			break;
		// Unknown data types always yield "".
		default:
			wasNull=true;
			break;
		}
		if(wasNull)
			return "";
		return new String(result);
	}

	/**
	 * Übergibt Ergebnis der aktuellen Abfrage als String an ein YFieldValue-Objekt
	 *
	 * @param fieldValue Übernahme des Ergebnisse
	 * @throws YException Ausnahmefehler
	 */
	protected void getQueryResult(YFieldValue fieldValue)throws YException {
		fieldValue.gotValue(getQueryResult(fieldValue.getColumnDefinition()),this.sqlQuery.database);
	}
	/*-- Eingabe -----------------------------------------------*/
	/**
	 * Erzeugt für einen Feldwert einen passenden SQL-Wert für INSERT und UPDATE
	 *
	 * @param value Feldwert
	 * @param fieldType Feldtyp
	 * @throws YException Ausnahmefehler
	 *
	 * @return SQL-Eingabestring
	 */
	protected String sqlValue(String value,YColumnDefinition.FieldType fieldType)throws YException{
		// Both null and the empty string become the SQL literal null.
		if(value == null)
			return "null";
		else if(value.length()==0)
			return "null";
		else switch (fieldType.getDataType()){
		case FieldType.DATE:
			DateFormat df=DateFormat.getDateInstance(DateFormat.SHORT,session.getLocale());
			GregorianCalendar calendar=session.getCal();
			ParsePosition pos=new ParsePosition(0);
			Date date=df.parse(value,pos);
			// A null result means nothing could be parsed. An index short of the end means
			// trailing text, which is rejected as well.
			if(date==null||pos.getIndex()<value.length())
				throw new YUserException("Ungültiges Datum: "+value);
			calendar.setTime(date);
			int day=calendar.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH counts from 0, so 1 is added before the value is passed to sqlDate().
			int month=calendar.get(Calendar.MONTH)+1;
			int year=calendar.get(Calendar.YEAR);
			return session.getDatabase().sqlDate(day,month,year);
		case FieldType.TIME:
			df=DateFormat.getTimeInstance(DateFormat.SHORT,session.getLocale());
			calendar=session.getCal();
			pos=new ParsePosition(0);
			Date time=df.parse(value,pos);
			if(time==null||pos.getIndex()<value.length())
				throw new YUserException("Ungültige Uhrzeit: "+value);
			calendar.setTime(time);
			int hour=calendar.get(Calendar.HOUR_OF_DAY);
			int minute=calendar.get(Calendar.MINUTE);
			int second=calendar.get(Calendar.SECOND);
			return session.getDatabase().sqlTime(hour,minute,second);
		case FieldType.STRING:
		case FieldType.JSONKV:
			return session.getDatabase().sqlString(value);
		case FieldType.INT:
		case FieldType.SHORT:
		case FieldType.LONG:
			char[] chars=value.toCharArray();
			// Empty input never reaches here because it already returned "null", so chars[0]
			// exists. Only the first character may be a sign: "-12" and "+5" pass, while "1.5" and
			// "12a" are rejected.
			if(!(chars[0]<='9'&&chars[0]>='0'||chars[0]=='-'||chars[0]=='+'))
				throw new YUserException("'"+ value +"' ist keine ganze Zahl.");
			for(int i=1;i<chars.length;i++){
				if(chars[i]>'9'||chars[i]<'0')
					throw new YUserException("'"+ value +" ist keine ganze Zahl.");
			}
			// The checked text is returned as written, sign included.
			return value;
		case FieldType.FLOAT:
		case FieldType.DOUBLE:
			try {
				NumberFormat fmt = NumberFormat.getNumberInstance(session.getLocale());
				// The whole text must be a number; trailing text is rejected. With a German
				// locale, "1.234,5" gives 1234.5 and "3,0" gives the Long 3, which is returned as "3".
				pos=new ParsePosition(0);
				Number num=fmt.parse(value,pos);
				if(num==null||pos.getIndex()<value.length())
					throw new ParseException(value,pos.getIndex());
				return num.toString();
			} catch (ParseException e) {
				throw new YUserException("Ungültige Gleitkommazahl: "+value);
			}
		case FieldType.BOOLEAN:
			// Only the exact strings "true" and "false" are accepted, the same ones
			// getQueryResult() produces for BOOLEAN.
			if(value.equals("true"))
				return session.getDatabase().getTrue();
			else if(value.equals("false"))
				return session.getDatabase().getFalse();
			else
				throw new YException("Ungültiger boolscher String: "+value);
		default:
			throw new YProgramException(this,"Nicht unterstützter Datentyp "+fieldType.toString());
		}
	}
	/**
	 * Erzeugt für einen Feldwert einen passenden SQL-Wert für INSERT und UPDATE
	 *
	 * @param fieldValue Feldwert
	 * @throws YException Ausnahmefehler
	 *
	 * @return SQL-Eingabestring
	 */
	public String sqlValue(YFieldValue fieldValue)throws YException{
		try{
			return sqlValue(fieldValue.getValue(),fieldValue.getColumnDefinition().getFieldType());
		}catch(YProgramException e){
			// Only YProgramException is rethrown, with the field name appended, for example "...,
			// Feld: price". Other exceptions pass through unchanged.
			throw new YProgramException(this,e.getMessage()+", Feld: "+fieldValue.getColumnDefinition().getName());
		}
	}

	/**
	 * Wandelt den Wert eines Feldes gemäß Locale der Sitzung in float um
	 *
	 * @param fieldValue Feld-Wert-Objekt, das konvertiert werden soll
	 * @return float-Wert
	 */
	public float parseFloat(YFieldValue fieldValue)throws YException{
		try {
			NumberFormat fmt = NumberFormat.getNumberInstance(session.getLocale());
			Number num=fmt.parse(fieldValue.getValue());
			return num.floatValue();
		} catch (ParseException e) {
			throw new YException("Ungültige Gleitkommazahl: "+fieldValue.getValue());
		}
	}

	/**
	 * Verknüpft Datum und Uhrzeit von zwei YFieldValue-Objekten zu einem Calendar-Objekt
	 *
	 * @param dateValue Datum
	 * @param timeValue Uhrzeit
	 *
	 * @return null, falls beide Feldwerte null sind, sonst Calendar-Objekt
	 */
	protected Calendar parseDateTime(YFieldValue dateValue, YFieldValue timeValue)throws YException{
		Calendar calendar=session.getCal();
		if(timeValue!=null){
			// The time must be hours and minutes separated by one colon.
			String[] hourMinutes=timeValue.getValue().split(":");
			if(hourMinutes.length!=2)
				throw new YException("Ungültige Uhrzeit: "+timeValue);
			try{
				int hours=Integer.parseInt(hourMinutes[0]);
				int minutes=Integer.parseInt(hourMinutes[1]);
				// Accepts 0:00 to 24:00, and 24 only with minutes 00. For example "24:00" passes,
				// while "24:01" and "7:60" are rejected. "12:30:00" already fails the two-part
				// check above.
				if(hours>24||minutes>59||(hours==24&&minutes>0)||hours<0||minutes<0)
					throw new YException("Ungültige Uhrzeit: "+timeValue);
			}catch(NumberFormatException e){
				throw new YException("Ungültige Uhrzeit: "+timeValue);
			}
		}
		String value;
		DateFormat df;
		if(dateValue==null){
			// When both values are null, the result is null and nothing is parsed.
			if(timeValue==null)
				return null;
			value=timeValue.getValue();
			df=DateFormat.getTimeInstance(DateFormat.SHORT,session.getLocale());
		}else if(timeValue==null){
			value=dateValue.getValue();
			df=DateFormat.getDateInstance(DateFormat.SHORT,session.getLocale());
		}else{
			value=dateValue.getValue()+" "+timeValue.getValue();
			df=DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT,session.getLocale());
		}
		ParsePosition pos=new ParsePosition(0);
		Date dateTime=df.parse(value,pos);
		// The parse must consume the whole text, so trailing characters are rejected. When both
		// values are given, the date and the time are joined with one space and parsed as a SHORT
		// date-time in the session locale.
		if(pos.getIndex()<value.length())
			throw new YException("Ungültiges Datum/Uhrzeit: "+value);
		calendar=session.getCal();
		calendar.setTime(dateTime);
		return calendar;
	}
	/**
	 * Formatiert eine Zahl (Float) für die Darstellung
	 */
	protected String format(float f){
		// Uses the plain locale format, with no column pattern applied.
		NumberFormat fmt = NumberFormat.getNumberInstance(session.getLocale());
		return fmt.format(f);
	}
	/*-- Wertebereichseigenschaften-----------------------------------------------*/
	private String lookUpAssertMessage="setLookUp() darf nach construct() nicht mehr ausgeführt werden.";

	/**
	 * Beschreibt einen Wertebereich, der zur direkten Auswahl angeboten wird
	 * @param fieldName für das der Wertebereich festgelegt wird
	 * @param lookUpDomain Wertebereich
	 *
	 * @throws YProgramException Ausnahmefehler
	 */
	public void setLookUp(String fieldName, YLookUpDomain lookUpDomain) throws YProgramException{
		// This check only runs when assertions are enabled, so without -ea a late call is not
		// stopped here.
		assert !finalized:lookUpAssertMessage;
		getColumnDefinition(fieldName).setLookUp(lookUpDomain);
	}

	/**
	 * Beschreibt einen Wertebereich, der zur direkten Auswahl angeboten wird
	 * @param fieldName für das der Wertebereich festgelegt wird
	 * @param lookUpValues Wertebereichsliste
	 * @throws YProgramException Ausnahmefehler
	 */
	public void setLookUp(String fieldName, YLookUpValue[] lookUpValues) throws YProgramException{
		assert !finalized:lookUpAssertMessage;
		getColumnDefinition(fieldName).setLookUp(lookUpValues);
	}

	/**
	 * Beschreibt einen Wertebereich, der zur direkten Auswahl angeboten wird
	 * @param fieldName für das der Wertebereich festgelegt wird
	 * @param lookUpStrings Wertebereichsliste
	 * @throws YProgramException Ausnahmefehler
	 */
	public void setLookUp(String fieldName,String[] lookUpStrings) throws YProgramException{
		assert !finalized:lookUpAssertMessage;
		getColumnDefinition(fieldName).setLookUp(lookUpStrings);
	}
	/**
	 * Beschreibt einen Wertebereich, der zur direkten Auswahl angeboten wird
	 * @param fieldName für das der Wertebereich festgelegt wird
	 * @param lookUpValues Wertebereichsliste
	 * @param lookUpTexts alternative Textliste
	 *
	 * @throws YProgramException Ausnahmefehler
	 */
	public void setLookUp(String fieldName, String[] lookUpValues, String[] lookUpTexts) throws YProgramException{
		assert !finalized:lookUpAssertMessage;
		getColumnDefinition(fieldName).setLookUp(lookUpValues,lookUpTexts);
	}
	/**
	 * Beschreibt einen Wertebereich, der zur direkten Auswahl angeboten wird
	 * @param fieldName für das der Wertebereich festgelegt wird
	 * @param lookUpList Objekt, das den Wertebereich darstellt
	 * @param valueFieldName Feldname, das im LookUp-Wertebereich für die zu speichernde Werte steht
	 * @param altFieldName Feldname, das im LookUp-Wertebereich für den Anzeigewert steht
	 */
	public void setLookUp(String fieldName, YDatabaseList lookUpList, String valueFieldName, String altFieldName) throws YProgramException{
		assert !finalized:lookUpAssertMessage;
		getColumnDefinition(fieldName).setLookUp(lookUpList,valueFieldName,altFieldName);
	}

	/**
	 * Beschreibt einen Wertebereich, der zur direkten Auswahl angeboten wird
	 * @param fieldName für das der Wertebereich festgelegt wird
	 * @param lookUpList Objekt, das den Wertebereich darstellt
	 * @param valueFieldName Feldname, das im LookUp-Wertebereich für die zu speichernde Werte steht
	 */
	public void setLookUp(String fieldName, YDatabaseList lookUpList, String valueFieldName) throws YProgramException{
		setLookUp(fieldName,lookUpList,valueFieldName,null);
	}

	/**
	 * Beschreibt einen Wertebereich, der zur direkten Auswahl angeboten wird;
	 * als Wertespalte wird die Id-Spalte der Liste verwendet
	 * @param fieldName für das der Wertebereich festgelegt wird
	 * @param lookUpList Objekt, das den Wertebereich darstellt
	 */
	public void setLookUp(String fieldName, YDatabaseList lookUpList) throws YProgramException{
		// Without a name for the value column, the list needs a postable row definition, and its
		// id column is used.
		if(!(lookUpList.getRowDefinition() instanceof YPostableRowDefinition))
			throw new YProgramException(this,"Der Name der Wertespalte muß angegeben werden.\n"+lookUpList.getName()+" hat keine Id-Spalte.");
		YPostableRowDefinition postableRowDefinition=(YPostableRowDefinition)lookUpList.getRowDefinition();
		setLookUp(fieldName,lookUpList,postableRowDefinition.getIdColumnDefinition().getName());
	}

	/*-- Feldoperationen-----------------------------------------------*/
	/**
	 * Ändert den Wert eines Float- oder Double-Feldes
	 * @param fieldValue Feldwert-Objekt
	 * @param value Zahl
	 * @return fieldValue für Verkettungsoperationen
	 */
	protected YFieldValue modifyFieldValue(YFieldValue fieldValue, float value) throws YException{
		YColumnDefinition columnDefinition=fieldValue.getColumnDefinition();
		YColumnDefinition.FieldType fieldType=columnDefinition.getFieldType();
		NumberFormat fmt = NumberFormat.getNumberInstance(session.getLocale());
		if(!fieldType.equals(FieldType.FLOAT)&&!fieldType.equals(FieldType.DOUBLE))
			throw new YProgramException(this,"Falscher Datentyp für modifyFieldValue(YFieldValue, float)");
		// The column's pattern, when present, replaces the locale's default pattern.
		if (fmt instanceof DecimalFormat) {
			String numFormat=fieldValue.getColumnDefinition().getNumFormat();
			if(numFormat!=null)
				((DecimalFormat) fmt).applyPattern(numFormat);
		}
		fieldValue.modifyValue(fmt.format(value));
		return fieldValue;
	}

	/**
	 * Zugriff auf Session des Objekts
	 *
	 * @return Session des Objekts
	 */
	public YSession getSession(){
		return session;
	}

	/**
	 * Liefert die Beschriftung einer Spalte
	 */
	public String getColumnLabel(String columnName)throws YProgramException{
		return getRowDefinition().getColumnDefinition(columnName).getLabel();
	}

	/**
	 * Ermittelt die laufende Position des Wertes für einen Feldnamen
	 * @param fieldName Feldname
	 * @throws YProgramException Ausnahmefehler
	 * @return laufende Position
	 */
	public int getFieldValueIndex(final String fieldName) throws YProgramException{
		return getRowDefinition().getFieldValueIndex(fieldName);
	}

	/**
	 * Liefert die aktuelle Spaltenzahl
	 *
	 * @return aktuelle Spaltenzahl
	 */
	public int getColumnCount(){
		return getRowDefinition().getNColumns();
	}

	/**
	 * Ermittelt Spaltenobjekt aus dem Namen
	 *
	 * @param fieldName Feldname
	 *
	 * @return Spaltenbeschreibung
	 */
	public YColumnDefinition getColumnDefinition(String fieldName)throws YProgramException{
		return rowDefinition.getColumnDefinition(fieldName);
	}
	/**
	 * Erfrage für eine Datenbanktabelle oder Sicht die Zeilendefinition
	 *
	 * @return die Zeilendefinition
	 */
	public YRowDefinition getRowDefinition(){
		return rowDefinition;
	}

	/**
	 * Erfrage für eine Datenbanktabelle oder Sicht die speicherbare Zeilendefinition
	 *
	 * @return speicherbare Zeilendefinition; hier immer YProgramException
	 */
	public YPostableRowDefinition getPostableRowDefinition()throws YProgramException{
		throw new YProgramException(this,"Dieses Objekt ist nicht speicherbar");
	}

	/*-- SQL-Befehl ---------------------------------------------------*/
	/**
	 * Führt einen SQL-DML-Befehl direkt aus.
	 *
	 * @param sqlDml SQL-DML-Befehl
	 *
	 * @return Anzahl der betroffenen Zeilen
	 *
	 * @throws YException Bei ungültigen SQL-Befehlen
	 */
	public int executeDml(final String sqlDml)throws YException{
		this.sqlDml.execute(sqlDml);
		// The count comes from the shared sqlDml object, so it reflects only this latest call.
		return this.sqlDml.rowsAffected;
	}

	/**
	 * Beginnt eine verschachtelte Änderung; bis zum zugehörigen endNestedChange() werden keine Änderungs-Events ausgelöst.
	 *
	 * @throws YException Ausnahmefehler
	 */
	protected void beginNestedChange()throws YException{
		// Every call needs a matching endNestedChange(). Otherwise change events stay suppressed
		// for this object.
		changeLevel++;
	}
	/**
	 * Beendet eine verschachtelte Änderung.
	 *
	 * @throws YProgramException ohne vorheriges beginNestedChange()
	 */
	protected void endNestedChange()throws YProgramException{
		// An unmatched end throws instead of letting the level go negative.
		if(changeLevel==0)
			throw new YProgramException(this,"Keine verschachtelte Änderung zum Beenden.");
		changeLevel--;
	}
	/**
	 * Fragt ob gerade eine verschachtelte Änderung läuft
	 */
	protected boolean isNestedChange() {
		return changeLevel>0;
	}
	/**
	 * Trägt für ein Fremdschlüsselfeld ein, das selbständig nicht verwaltet wird (eingebettete Zeile)
	 *
	 * @param rowValues Eingebettete Zeile
	 * @param fkColumnName Name der Spalte, das den Fremdschlüssel enthält (Beispiel: project_id)
	 * @param rfkValue Wert des Fremdschlüssels (ID des Objekts!)
	 * @param force auch bei unverändertem Wert eintragen
	 */
	protected void setFkEmbedded(YRowValues rowValues,String fkColumnName, int rfkValue,final boolean force)throws YException{
		// An alias column is resolved to its root definition before the type check, so aliases of
		// an embedded key column are accepted.
		YColumnDefinition columnDefinition=rowDefinition.getColumnDefinition(fkColumnName);
		if(columnDefinition instanceof YAliasColumnDefinition)
			columnDefinition=((YAliasColumnDefinition)columnDefinition).getRootDefinition();
		if(!(columnDefinition instanceof YFkEmbeddedColumnDefinition))
			throw new YProgramException(this,"setFkEmbedded() setzt eine eingebettete Zeilendefinition voraus.");
		if(!(rowDefinition instanceof YPostableRowDefinition))
			throw new YProgramException(this,"setFkEmbedded() kann nur bei speicherbaren Zeilen verwendet werden.");
		// getAsInt defaults to 0, so an empty key with rfkValue 0 returns here too. force skips
		// this shortcut.
		if(rowValues.getAsInt(fkColumnName,0)==rfkValue&&!force)
			return;
		YPostableRowDefinition postableRowDefinition=((YPostableRowDefinition)rowDefinition);
		if(rfkValue>0){
			// The first call, with null, only tests whether a linked SELECT exists. The second
			// call fills aliasNames with the columns to copy.
			String sqlSelect=postableRowDefinition.createLinkedSelect(fkColumnName,null);
			if(sqlSelect.length()>0){
				Vector aliasNames=new Vector(10,10);
				YParamSql paramSql=new YParamSql(postableRowDefinition.createLinkedSelect(fkColumnName,aliasNames));
				// The linked SELECT must use the parameter name id.
				paramSql.setParamValue("id",String.valueOf(rfkValue));
				sqlQuery.execute(paramSql.createSQL(this));
				if(!this.sqlQuery.next())
					throw new YNotFoundException("Das Objekt (id="+rfkValue+") existiert nicht.");
				for(int iCol=0;iCol<aliasNames.size();iCol++){
					YFieldValue fieldValue=rowValues.getFieldValue((String)aliasNames.get(iCol));
					if(fieldValue instanceof YAliasFieldValue){
						YAliasFieldValue aliasFieldValue=(YAliasFieldValue)fieldValue;
						// In auto change mode the looked-up values become defaults. Otherwise they
						// are taken as received values.
						if(rowValues.changeModeAuto)
							aliasFieldValue.setDefault(getQueryResult(fieldValue.getColumnDefinition()));
						else
							aliasFieldValue.localGotValue(getQueryResult(fieldValue.getColumnDefinition()));
					}else
						getQueryResult(fieldValue);
				}
			}
			// Fremdschlüssel erst nach den eingebetteten Werten setzen
			rowValues.setAsInt(fkColumnName,rfkValue);
		}else{
			// A key of 0 or less clears every embedded alias column and the key column itself.
			Vector aliasNames=new Vector(10,10);
			postableRowDefinition.getFkEmbeddedAliasColumnNames(fkColumnName,aliasNames);
			if(rowValues.changeModeAuto){
				for(int iCol=0;iCol<aliasNames.size();iCol++){
					YFieldValue fieldValue=rowValues.getFieldValue((String)aliasNames.get(iCol));
					fieldValue.setDefault("");
				}
				rowValues.getFieldValue(fkColumnName).setDefault("");
			}else{
				for(int iCol=0;iCol<aliasNames.size();iCol++){
					YFieldValue fieldValue=rowValues.getFieldValue((String)aliasNames.get(iCol));
					if(fieldValue instanceof YAliasFieldValue)
						((YAliasFieldValue)fieldValue).localGotValue("");
					else
						fieldValue.gotValue("");
				}
				rowValues.getFieldValue(fkColumnName).clear();
			}
		}
	}
	/**
	 * Trägt für ein Fremdschlüsselfeld ein, das selbständig nicht verwaltet wird (eingebettete Zeile)
	 *
	 * @param rowValues Eingebettete Zeile
	 * @param fkColumnName Name der Spalte, das den Fremdschlüssel enthält (Beispiel: project_id)
	 * @param rfkValue Wert des Fremdschlüssels (ID des Objekts!)
	 */
	protected void setFkEmbedded(YRowValues rowValues,String fkColumnName, int rfkValue)throws YException{
		setFkEmbedded(rowValues,fkColumnName, rfkValue,false);
	}

	/**
	 * Trägt einen Wert in eine IsExtension-Spalte der RowValues-Instanz ein
	 * @param rowValues einzutragende Daten
	 * @param isExtensionColumnName Name der IsExtension-Spalte
	 * @param isExtension Wert für die IsExtension-Spalte
	 */
	void setIsExtension(YRowValues rowValues,String isExtensionColumnName, boolean isExtension)throws YException{
		YColumnDefinition columnDefinition=this.getColumnDefinition(isExtensionColumnName);
		// Only IsExtension columns are accepted. The flag is written before usedChanged() receives
		// it.
		if(!(columnDefinition instanceof YIsExtensionColumnDefinition))
			throw new YProgramException(this,"setIsExtension() ist ausschließlich für IsExtension-Spalten.");
		rowValues.setAsBool(isExtensionColumnName,isExtension);
		YIsExtensionColumnDefinition isExtensionColumnDefinition=(YIsExtensionColumnDefinition)columnDefinition;
		isExtensionColumnDefinition.usedChanged(isExtension, rowValues);
	}
}
