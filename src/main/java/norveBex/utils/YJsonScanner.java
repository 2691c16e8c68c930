package norveBex.utils;

import norveBex.base.YException;
import norveBex.base.YUnimplementedException;

/**
 * Scans a JSON string and reports each parsed part through the hooks below. Scan methods return
 * the index just past what they read, or the given startIndex when nothing matched, and callers
 * test for that.
 */
public abstract class YJsonScanner {

	public static class ValueType {

		public  static final int STRING    = 1;
		public  static final int NUMBER    = 2;
		public  static final int OBJECT    = 3;
		public  static final int ARRAY     = 4;
		public  static final int BOOLEAN   = 5;
		public  static final int NULL      = 6;
		public  static final int UNDEFINED = 7;
		private static final int RESERVED  = 8;
	}

	/**
	 * Type of the value last matched by scanValue(), passed on to valueScanned().
	 */
	private int valueType = ValueType.UNDEFINED;

	// Diese Funktionen werden aufgerufen, nachdem eine Komponente einer JSON Struktur
	// durch den Scanner geparst wurde. Abgeleitete Klassen können sie überschreiben.

	// Simple Typen und Strukturen
	protected void numberScanned(   final int startIndex,final int nextIndex,final String jsonString) throws YException {}

	/**
	 * Hook ranges are half open: startIndex is the first character and nextIndex is one past the
	 * last. For strings, the range includes both quotes.
	 */
	protected void stringScanned(   final int startIndex,final int nextIndex,final String jsonString) throws YException {}

	protected void arrayScanned(    final int startIndex,final int nextIndex,final String jsonString) throws YException {}


	protected void valueScanned(final int valueType,final int startIndex,final int nextIndex,
		                          final String jsonString) throws YException {}

	// Objekte bestehen aus einem Key und einem Value. Der Value wieder ist von einem ValueType.
	protected void  keyScanned(final int startIndex, final int nextIndex,final String jsonString) throws YException {}

	protected void objectScanned(final int startIndex,final int nextIndex,final String jsonString) throws YException {}


	/**
	 * Returns the index of the first character at or after startIndex that is not a tab, line
	 * feed, carriage return, form feed or space. Returns -1 when only such characters remain.
	 */
	private int skipSpace(final String jsonString,final int startIndex) {

		char ch;
		int  index;

		index = startIndex;
		while(index < jsonString.length()) {
			ch = jsonString.charAt(index);
			if(ch == '\t') index++;       // Tabulator
			else if(ch == '\n') index++;  // Zeilenfeed
			else if(ch == '\r') index++;  // Wagenrücklauf
			else if(ch == '\f') index++;  // Formularfeed
			else if(ch == ' ') index++;   // Leerzeichen
			else return index;
		}
		return -1;
	}


	/**
	 * Returns the text between the quotes of the range [startIndex,nextIndex). Only a backslash
	 * before a quote or a backslash is removed; any other backslash is kept together with the
	 * following character.
	 */
	public static String stringConvert(final String jsonString,int startIndex,int nextIndex) throws YException {

		char          ch,chn;
		StringBuilder buf = new StringBuilder(nextIndex - startIndex);

		// From here on nextIndex points at the closing quote, so the loop covers only the content.
		nextIndex--;

		// The range must hold at least two characters, the first and the last a quote. For
		// example, "\"\"" gives "".
		if((nextIndex <= startIndex) || (jsonString.charAt(startIndex) != '"') || (jsonString.charAt(nextIndex) != '"')) {
			throw new YException("'" + jsonString.substring(startIndex,nextIndex+1) + "' ist kein gültiger JSON String.");
		}
		for(int index = startIndex + 1;index < nextIndex;index++) {
			ch = jsonString.charAt(index);
			if(ch == '\\') {
				if(++index < nextIndex) {
					chn = jsonString.charAt(index);
					if((chn == '"') || (chn == '\\')) {
						ch = chn;
					} else index--;
				}
			}
			buf.append(ch);
		}
		return buf.toString();
	}


	/**
	 * Returns the index of the first character at or after index that is not a digit.
	 */
	private static int skipDigits(final String jsonString,int index) {

		while((index < jsonString.length()) && (jsonString.charAt(index) >= '0') && (jsonString.charAt(index) <= '9')) index++;
		return index;
	}


	/**
	 * A number is an optional minus, digits, an optional fraction and an optional exponent, e.g.
	 * -12.5e+3. Without digits in any of these parts it counts as no match.
	 */
	private int scanNumber(final String jsonString,int startIndex) throws YException {

		int  index,numberStart,digitsStart;

		index = numberStart = skipSpace(jsonString,startIndex);

		if(index < 0) return startIndex;
		if(jsonString.charAt(index) == '-') index++;
		digitsStart = index;
		if((index = skipDigits(jsonString,index)) == digitsStart) return startIndex;
		if((index < jsonString.length()) && (jsonString.charAt(index) == '.')) {
			digitsStart = ++index;
			if((index = skipDigits(jsonString,index)) == digitsStart) return startIndex;
		}
		if((index < jsonString.length()) && ((jsonString.charAt(index) == 'e') || (jsonString.charAt(index) == 'E'))) {
			index++;
			if((index < jsonString.length()) && ((jsonString.charAt(index) == '+') || (jsonString.charAt(index) == '-'))) index++;
			digitsStart = index;
			if((index = skipDigits(jsonString,index)) == digitsStart) return startIndex;
		}
		numberScanned(numberStart,index,jsonString);
		return index;
	}


	/**
	 * An unterminated string counts as no match, and the hook is then not called.
	 */
	private int scanString(final String jsonString,int startIndex) throws YException {

		char ch;
		int  index,stringStart;

		index = stringStart = skipSpace(jsonString,startIndex);

		if((index < 0) || (jsonString.charAt(index) != '"')) return startIndex;

		while(true) {
			if(++index >= jsonString.length()) return startIndex;
			ch = jsonString.charAt(index);
			if(ch == '"') {
				stringScanned(stringStart,index+1,jsonString);
				return index+1;
			}
			// Skipping the escaped character keeps \" from ending the string.
			if(ch == '\\') {
				// Das maskierte Zeichen überspringen
				if(++index >= jsonString.length()) return startIndex;
			}
		}
	}


	private int scanArray(final String jsonString,int startIndex) throws YException {

		char ch;
		int  index;

		index = skipSpace(jsonString,startIndex);

		ch = jsonString.charAt(index);
		if(ch != '[') return startIndex;

		throw new YUnimplementedException(this,"scanArray()");
	}


	/**
	 * The alternatives are tried in this order. Whitespace before the value is skipped.
	 */
	private int scanValue(final String jsonString,int startIndex) throws YException {

		int  index;

		this.valueType = ValueType.UNDEFINED;

		if((index = scanString(jsonString,startIndex)) > startIndex) {
			this.valueType = ValueType.STRING;
		} else if((index = scanNumber(jsonString,startIndex)) > startIndex) {
			this.valueType = ValueType.NUMBER;
		} else if((index = scanObject(jsonString,startIndex)) > startIndex) {
			this.valueType = ValueType.OBJECT;
		} else if((index = scanArray(jsonString,startIndex)) > startIndex) {
			this.valueType = ValueType.ARRAY;
		} else {

			index = skipSpace(jsonString,startIndex);

			if(jsonString.substring(index).startsWith("true")) {
				this.valueType = ValueType.BOOLEAN;
				return index + 4;
			}
			if(jsonString.substring(index).startsWith("false")) {
				this.valueType = ValueType.BOOLEAN;
				return index + 5;
			}
			if(jsonString.substring(index).startsWith("null")) {
				this.valueType = ValueType.NULL;
				return index + 4;
			}
			return startIndex;
		}

		return index;
	}


	/**
	 * Keys must be strings. Key and value hooks fire as each member is read, so hooks for inner
	 * objects run before objectScanned() of the outer one. On a syntax error this returns
	 * startIndex, but hooks already called stay called.
	 */
	public int scanObject(final String jsonString,int startIndex) throws YException {

		int          index,objectStart,keyEnd,valueEnd;

		objectStart = index = skipSpace(jsonString,startIndex);

		if((index < 0) || (jsonString.charAt(index) != '{')) return startIndex;
		// An empty object has no members.
		if(((index = skipSpace(jsonString,index + 1)) >= 0) && (jsonString.charAt(index) == '}')) {
			objectScanned(objectStart,index + 1,jsonString);
			return index + 1;
		}
		index = objectStart;
		do {
			index = skipSpace(jsonString,index + 1);
			if((index < 0) || ((keyEnd = scanString(jsonString,index)) == index)) return startIndex;
			keyScanned(index,keyEnd,jsonString);
			index = skipSpace(jsonString,keyEnd);
			if((index < 0) || (jsonString.charAt(index) != ':')) return startIndex;
			index = skipSpace(jsonString,index + 1);
			if((index < 0) || ((valueEnd = scanValue(jsonString,index)) == index)) return startIndex;
			valueScanned(this.valueType,index,valueEnd,jsonString);

			index = skipSpace(jsonString,index = valueEnd);
		} while((index > 0) && (jsonString.charAt(index) == ','));

		if((index < 0) || (jsonString.charAt(index) != '}')) return startIndex;
		// objectStart is the '{' itself, so the reported range excludes leading whitespace.
		objectScanned(objectStart,index + 1,jsonString);
		return index + 1;
	}
}
