package norveBex.report;

import norveBex.base.YException;
import norveBex.base.YProgramException;
import norveBex.base.YUserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser für HTML-Vorlagendateien mit insbesondere folgender Syntax:<Br>
 * <code>&lt;!--YYY--&gt; ... &lt;!--/YYY--&gt;</code> (wird nicht ausgegeben)<br>
 * <code>&lt;!--YTEXT/ name="wert"--&gt;</code><br>
 * <code>&lt;!--YOPTION name="wert"--&gt; ... &lt;!--/YOPTION--&gt;</code><br>
 * <code>&lt;!--YTABLE--&gt; ...  &lt;!--/YTABLE--&gt;</code><br>
 * <code>&lt;!--YTH--&gt; ...  &lt;!--/YTH--&gt;</code><br>
 * <code>&lt;!--YTR--&gt; ...  &lt;!--/YTR--&gt;</code><br>
 * <code>&lt;!--YTD/ name="wert"--&gt;</code><br>
 * <code>&lt;!--YLOOP name="wert"--&gt; ... &lt;!--/YLOOP--&gt;</code><br>
 * <br>
 * Alle anderen Tags der Form <code>&lt;!--Y...--&gt;</code> müssen gleichzeitig Start und Ende sein
 * und werden an {@link YHTMLGenerator#handleTag} übergeben.
 * Es gibt keine Vollständigkeitsprüfung, keine DTD-Analyse oder Ähnliches.
 * Es ist auf jeden Fall empfehlenswert, eine komplett und gut getestete HTML-Vorlage zu verwenden.
 * 
 * @see YHTMLGenerator
 */
public class YHTMLParser {
	
	public abstract class YHTMLItem {
		abstract boolean isHtmlTag();
		abstract boolean isHtmlText();
	}
	
	public class YHTMLTagAttibute	{
		private String name;
		private String value;

		/**
		 * Surrounding quotes are stripped only when both are present, e.g. "\"a b\"" gives a b. A
		 * lone "\"" stays unchanged.
		 */
		private YHTMLTagAttibute(String aName, String aValue)	{
			this.name = aName;
			// Since the value could be a string with spaces, we remember to remove double quotes.
			if( (aValue.length() >= 2) && (aValue.startsWith("\"") && (aValue.endsWith("\""))) )	{ 
				value = aValue.substring(1,aValue.length()-1);
			}	else	{
				value = aValue;
			}
		}
		
		public final String getName() {
			return name;
		}
		
		public final String getValue() {
			return value;
		}
	}
	
	public class YHTMLTagAttributes	{
		private Vector<YHTMLTagAttibute> attributes;
		
		private YHTMLTagAttributes() {
			attributes = new Vector<YHTMLTagAttibute>(10);
		}
		
		private void add(YHTMLTagAttibute attribute)	{
			attributes.add(attribute);
		}
		
		public final int getCount() {
			return attributes.size();
		}
		
		/**
		 * The first attribute with this name wins. Returns null when it is absent.
		 */
		public final String getAttributeValue(String aName)	{
			for (int iAttr = 0; iAttr < attributes.size() ; iAttr++)	{
				if (attributes.get(iAttr).getName().equals(aName))	{
					return attributes.get(iAttr).getValue();
				}
			}
			return null;
		}
		
	}
		
	public class YHTMLTag extends YHTMLItem	{
		private String name;
		private boolean isStartTag;
		private boolean isEndTag;
		private int itemIndex;
		private int startItemIndex;
		private int endItemIndex;
		private YHTMLTagAttributes attributes;
		private int iLine;
			
		private YHTMLTag(String aName, boolean atIsStartTag, boolean atIsEndTag, int aItemIndex, YHTMLTagAttributes aAttributes, int aiLine)
				throws YProgramException {
			this.name = aName;
			this.isStartTag = atIsStartTag;
			this.isEndTag = atIsEndTag;
			// Every tag is a start tag, an end tag, or both when it is self-closing.
			if (!(isStartTag || isEndTag))	{
				throw new YProgramException(this,"YHTMLTag ist weder Start- noch Endtag.");
			}
			this.itemIndex = aItemIndex;
			this.startItemIndex = -1;
			this.endItemIndex = -1;
			this.attributes = aAttributes;
			this.iLine = aiLine;
		}
		
		final boolean isHtmlTag()	{
			return true;
		}

		final boolean isHtmlText()	{
			return false;
		}

		public final String getName() {
			return name;
		}
		
		public final boolean isStartTag() {
			return isStartTag;
		}
		
		public final boolean isEndTag() {
			return isEndTag;
		}
		
		private int getItemIndex() {
			return itemIndex;
		}
		
		/**
		 * Only a pure end tag records the item index of its start tag. Set during compile() when
		 * the pair is matched.
		 */
		private void setStartItemIndex(int aStartItemIndex) throws YProgramException {
			if( isStartTag )  {
				throw new YProgramException(this,"Ein Starttag kann keinen Index für ein zugehöriges Starttag haben.");
			}
			if( !isEndTag )  {
				throw new YProgramException(this,"Nur ein Endtag kann einen Index für ein zugehöriges Starttag haben.");
			}
			this.startItemIndex = aStartItemIndex;
		}
		

		private int getStartItemIndex() throws YProgramException	{
			if (startItemIndex == -1) {
				throw new YProgramException(this,"Abruf eines nicht definierten startItemIndex");
			}
			return startItemIndex;
		}
		
		/**
		 * Only a pure start tag records the item index of its end tag.
		 */
		private void setEndItemIndex(int aEndItemIndex) throws YProgramException	{
			if (isEndTag)	{
				throw new YProgramException(this,"Ein Endtag kann keinen Index für ein zugehöriges Endtag haben.");
			}
			if (!isStartTag)	{
				throw new YProgramException(this,"Nur ein Starttag kann einen Index für ein zugehöriges Endtag haben.");
			}
			this.endItemIndex = aEndItemIndex;
		}
		
		private int getEndItemIndex() throws YProgramException	{
			if (endItemIndex == -1) {
				throw new YProgramException(this, in.getLineNumber() + ": Abruf eines nicht definierten endItemIndex");
			}
			return endItemIndex;
		}
		
		public final YHTMLTagAttributes getAttributes() {
			return attributes;
		}
		
		public final int getILine() {
			return iLine;
		}
		
		public final String getAttributeValue(String aName) throws YException {
			String pAttributeValue = attributes.getAttributeValue(aName);
			if (pAttributeValue == null) {
				throw new YException("Zeile " + iLine + ", "+name+": Fehlendes Attribut '" + aName + "'.");
			}
			return pAttributeValue;
		}
		
	}
	
	class YHTMLText extends YHTMLItem {
		private String text;
		
		private YHTMLText(String aText) throws YException {
			text = aText;
			for (int i = 0; i < aText.length(); i++)	{
				// Template text must be plain ASCII. Non-ASCII characters have to be written as
				// HTML entities in the template.
				if (text.charAt(i) > 127) {
					throw new YUserException("Ungültiges HTML-Zeichen '" + text.charAt(i) + "' in der HTML-Vorlage.");
				}
			}				
		}
		
		final boolean isHtmlTag() {
			return false;
		}
		
		final boolean isHtmlText() {
			return true;
		}
		
		private String getText() {
			return text;
		}
	}
	
	private LineNumberReader in;
	private PrintStream out; // if out == null : no output stream.
	private Vector<YHTMLItem> items;
	
	/**
	 * Konstruktor bereitet den Parser für den Durchlauf durch einen Eingabestream vor.
	 * 
	 * @param vorlage HTML-Vorlage
	 * @throws YException Fehler
	 */
	public YHTMLParser(InputStream vorlage) throws YException {
		items = new Vector<YHTMLItem>(50,20);
		compile(vorlage);
	}
	
	private void compile(InputStream vorlage) throws YException {
	// The parser uses a vector to store text passages as well as <!--Y .... --> tags.
	// Tags and their attributes are recognized with the regular expressions patTag and patAttribut.
	// During compile(inputStream), out == null. 
		in = new LineNumberReader(new InputStreamReader(vorlage));
		// The tag name consists of uppercase letters after Y. The reluctant .*? ends the tag at
		// the first "-->". Because input is matched line by line, a tag cannot span lines.
		Pattern patTag = Pattern.compile("<!--/?Y[A-Z]+/?.*?-->");
		// Attribute names are lowercase letters only. A value is either unquoted without blanks or
		// fully quoted.
		Pattern patAttribut = Pattern.compile("[a-z]+=([^\" ]+|\"[^\"]*\")");
			// ([^\" ]+|\"[^\"]*\") means the following: a string without double-quote nor spaces OR
			//   begin by a double quote followed with a string not including a double quote followed by
			//   an end by a double quote.		
		String line;
		int iLine;
		StringBuffer htmlText;
		Stack<YHTMLTag> htmlTags = new Stack<YHTMLTag>();
		YHTMLTag htmlTag;
		String tag;
		String tagName;
		String tagAttribute;
		int iPosLine;
		YHTMLTagAttributes attributes;
		int sampleLevel;
		boolean isStartTag;
		boolean isEndTag;
		boolean isStandardTag;

		try {
			items.clear();
			htmlText = new StringBuffer(2000);
			sampleLevel = 0;
			iLine = 1;
			for(;;)	{
				line = in.readLine();
				if (line == null)	{
					if (htmlText.length() > 0)	{
						items.add(new YHTMLText(htmlText.toString()));
					}					
					break;
				}
				int startScanLine = 0;
				Matcher matcherTag = patTag.matcher(line);
				// find(start) resets the matcher and searches from startScanLine. The length check
				// stops scanning when a tag ends the line.
				while (startScanLine < line.length() && matcherTag.find(startScanLine)) {
					// collects the text in front of the tag.
					if (matcherTag.start() > startScanLine && sampleLevel == 0) {
						htmlText.append(line.substring(startScanLine, matcherTag.start()));
					}
					// Pending text becomes its own item before each tag, so items keep document
					// order.
					if (htmlText.length() > 0) {
						items.add(new YHTMLText(htmlText.toString()));
						htmlText.setLength(0);
					}
					// after adding text, we work on a tag.
					startScanLine = matcherTag.end();
					/* example of tag:
					 * <!--YTD/ name="wert"-->
					 * ----^    <-------->
					 * tagName  tagAttribute
					 */
					// We extract a tag
					tag = line.substring(matcherTag.start()+4, matcherTag.end()-3);
					// Removes the useless blank of the form " = ".
					tag = tag.replaceAll(" *= *", "=");
					// Removes the useless last blank.
					tag = tag.replaceFirst(" *$", "");
					/* -- Extracts the Name and attributes of the tag --
					 */
					// Splits tag in two substrings using the first blank.
					iPosLine = tag.indexOf(' ');
					// Without a blank the tag has no attributes.
					if (iPosLine > 0) {
						tagName = tag.substring(0, iPosLine);
						tagAttribute = tag.substring(iPosLine+1);
					} else {
						tagName = tag;
						tagAttribute = "";
					}
					
					/* -- Analyse the kind of tag --
					 */ 
					isEndTag = tagName.startsWith("/");
					isStartTag = !isEndTag;	
					if (isStartTag) {
						isEndTag = tagName.endsWith("/");		// Recall that startTag can end with '/'
						if (isEndTag) {
							tagName = tagName.substring(0, tagName.length()-1);
								// Tag name without the trailing '/'
						}
					} else {
						tagName = tagName.substring(1);
							// Tag name without the leading '/'
					}
					
					/* -- Analyse attributes --
					 * Collects all attributes of the tag.
					 */
					attributes = new YHTMLTagAttributes();
					Matcher matcherAttribut = patAttribut.matcher(tagAttribute);
					int startScanAttriute = 0;
					while (startScanAttriute < tagAttribute.length()  && matcherAttribut.find(startScanAttriute)) {
						// The next search begins one character past the match, skipping the
						// separating blank.
						startScanAttriute = matcherAttribut.end()+1;
						// Values containing "=" are split too and rejoined below, e.g. url="a?b=c"
						// splits into url, "a?b and c", which are rejoined as "a?b=c".
						String[] attribWert = tagAttribute.substring(matcherAttribut.start(), matcherAttribut.end()).split("=");
						if (attribWert.length > 2) {		// Recomposition of "=" of attributes, Ex : url="http://test.php?use=user"
							for (int i = 2; i < attribWert.length; i++) {
								attribWert[1] += "="+attribWert[i];
							}
						}
						attributes.add(new YHTMLTagAttibute(attribWert[0],attribWert[1]));
					}
					
					// items.size() is the index this tag gets when it is added below.
					htmlTag = new YHTMLTag(tagName, isStartTag, isEndTag, items.size(), attributes, iLine);
						// Recall that items.size() equals the item index of this tag.
					
					/* ------------------------------------------------
					 * HTML syntax tests
					 * ------------------------------------------------
					 */
					// Check YYY YTABLE, YTH, YTR, YOPTION and YLOOP
					isStandardTag = false;
					// Block tags must have a separate start and end tag. YTEXT and YTD, like all
					// non-standard tags, must be self-closing.
					if (   tagName.equals("YYY") || tagName.equals("YTABLE") || tagName.equals("YTH")
						|| tagName.equals("YTR") || tagName.equals("YOPTION") || tagName.equals("YLOOP")) {
						if (isStartTag && isEndTag) {
							throw new YException(in.getLineNumber() + ": " + tagName + " kann nicht gleichzeitig Start und Ende sein.");
						}
						isStandardTag = true;
					}
					if (   tagName.equals("YTEXT") || tagName.equals("YTD")) {
						if (!(isStartTag && isEndTag)) {
							throw new YException(in.getLineNumber() + ": " + tagName + " muß gleichzeitig Start und Ende sein.");
						}
						isStandardTag = true;
					}
					if (!(isStandardTag)) {
						if (!(isStartTag && isEndTag)) {
							throw new YException(in.getLineNumber() + ": Nicht-Standard-Tag " + tagName + " muß gleichzeitig Start und Ende sein.");
						}
					}
					// Checking that nested tags are right.
					if (htmlTag.isStartTag() && !htmlTag.isEndTag()) {
						htmlTags.push(htmlTag);
					} else if (htmlTag.isEndTag() && !htmlTag.isStartTag())	{
						if (htmlTags.isEmpty()) {
							throw new YException(in.getLineNumber() + ": Starttag zu " + htmlTag.getName() + "/ fehlt.");
						}
						YHTMLTag startTag = htmlTags.pop();
						if (!startTag.getName().equals(htmlTag.getName())) {
							throw new YException(in.getLineNumber() + ": Verschachtelungsfehler: " + htmlTag.getName()
												 + "/ paßt nicht zu " + startTag.getName());
						}
						htmlTag.setStartItemIndex(startTag.getItemIndex());
						startTag.setEndItemIndex(htmlTag.getItemIndex());
					}
					// The counter rises before the add and falls after it, so both YYY tags are
					// left out of items. Nested YYY sections are counted.
					if (isStartTag && tagName.equals("YYY")) {
						sampleLevel++;
							// YYY tag is never considered in output.
					}
					if (sampleLevel == 0) {
						items.add(htmlTag);		// Tags of the vorlage are added here.
					}
					if (isEndTag && tagName.equals("YYY")) {
						sampleLevel--;
					}
				}
				// startScanLine stays 0 only when no tag was found, because a matched tag always
				// ends after position 0.
				if (startScanLine == 0) {
					// an anlyzable tag was not found in the line 
					if (sampleLevel == 0) {
						htmlText.append(line);
						htmlText.append('\n');
					}
				} else {
					if (sampleLevel == 0) {
						if (line.length() > startScanLine)	{
							htmlText.append(line.substring(startScanLine));
						}
						htmlText.append('\n');
					}
				}
				iLine++;				
			}
		} catch (IOException e) {
			throw new YException("I/O-Fehler: " + e.toString());
		}
	}
	
	
	/**
	 * Führt den Konvertierungsprozess durch. Hierzu müssen alle benötigten Informationen bei der
	 * Instantiierung des Generators hinterlegt worden sein.
	 * 
	 * @param outputStream OutputStream für Ausgabe des generierten HTML-Codes. Ist er null, wird
	 * in den Stream des Generators geschrieben; hat dieser keinen, wird der Text der Vorlage nicht
	 * ausgegeben und es werden nur die Methoden des Generators aufgerufen.
	 * @param pTemplate Generator für die Konvertierung
	 * @throws YException Fehler
	 */
	public final void run(OutputStream outputStream, YHTMLGenerator pTemplate) throws YException {
		try {
			if (outputStream != null) {
				pTemplate.setOutputStream(outputStream);
			}
			out = pTemplate.isOutputStreamSet() ? new PrintStream(pTemplate.getOutputStream()) : null;
			for (int iItem = 0; iItem < items.size(); iItem++) {
				YHTMLItem pItem = items.get(iItem);
				if (pItem.isHtmlText()) {
					if (out != null) {
						YHTMLText pText = (YHTMLText) pItem;
						out.write(pText.getText().getBytes(), 0, pText.getText().getBytes().length);
					}
				} else {
					YHTMLTag pTag = (YHTMLTag) pItem;
					pTemplate.runTag = pTag;
					String tagName = pTag.getName();
					YHTMLTagAttributes pAttributes = pTag.getAttributes();
					if (tagName.equals("YTEXT")) {
						pTemplate.insertText(pAttributes);
					} else if (tagName.equals("YTABLE")) {
						if (pTag.isStartTag()) {
							if (!pTemplate.startTable(pAttributes)) {
								// The jump goes to the end tag's index, and the loop's increment
								// then moves past it.
								iItem = pTag.getEndItemIndex();
							}
						} else if (pTag.isEndTag()) {
							pTemplate.endTable();
						}
					} else if (tagName.equals("YTH")) {						
						if (pTag.isStartTag()) {
							if (!pTemplate.startTH(pAttributes)) {
								iItem = pTag.getEndItemIndex();
							}	
						} else if (pTag.isEndTag) {
							pTemplate.endTH();
						}
					} else if (tagName.equals("YTR")) {
						if (pTag.isStartTag()) {
							if (!pTemplate.nextRow(pAttributes)) {
								iItem = pTag.getEndItemIndex();
							}
						} else if (pTag.isEndTag()) {
							// Setting the index to one before the start tag makes the increment
							// revisit it, so nextRow() is asked again. Rows repeat until it
							// returns false.
							iItem = pTag.getStartItemIndex()-1;	
						}
					} else if (tagName.equals("YTD")) {
						pTemplate.insertTD(pAttributes);
					} else if (tagName.equals("YOPTION")) {
						// A false result skips everything up to and including the matching end
						// tag.
						if (pTag.isStartTag() && !pTemplate.checkOption(pAttributes)) {
							iItem = pTag.getEndItemIndex();
						}
					} else if (tagName.equals("YLOOP")) {
						if (pTag.isStartTag())	{
							if (!pTemplate.nextLoop(pAttributes))	{
								iItem = pTag.getEndItemIndex();
							}
						} else if (pTag.isEndTag())	{
							iItem = pTag.getStartItemIndex()-1;	
						}
					} else {
						pTemplate.handleTag(pTag);
					}
				}
			}
		} catch (YException e) {
			// With an output stream, the error is written into the report, the document is closed,
			// and the exception is not rethrown.
			if (out == null) {
				// Without output stream the error can't be written into the report.
				throw e;
			}
			out.println("Fehler bei der Report-Generierung:<br/>");
			pTemplate.writeAsHTML(e.toString());
			out.println("</body>");
			out.println("</html>");
			return;
		} finally {
			// Always runs: runTag is cleared so getRunTag() fails outside run(). Closing the
			// PrintStream also closes the caller's output stream.
			pTemplate.runTag = null;
			pTemplate.prepareReRun();
			if (out != null) {
				// Terminate the stream.
				out.flush();
				out.close();
			}
		}
	}
	

	/**
	 * Writes into the generator's own stream; a generator without one gets no template text, only
	 * the callbacks run.
	 */
	public final void run(YHTMLGenerator pTemplate) throws YException {
		run(null, pTemplate);
	}
	
}
