package norveBex.report;

import norveBex.base.YException;
import norveBex.base.YProgramException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Generator für HTML-Vorlagendateien.
 */
public class YHTMLGenerator {

	private OutputStream output;
	private OutputStreamWriter writer;
	/**
	 * Set by YHTMLParser.run() before each tag callback and reset to null when the run ends. It is
	 * package-visible so the parser can set it.
	 */
	YHTMLParser.YHTMLTag runTag;
	private boolean reRun;

	/**
	 * Konstruktor, der durch einen Instanz einer abgeleiteten Klasse verwendet werden kann.
	 */
	protected YHTMLGenerator() {
		// Without a stream both write methods return without output until setOutputStream() is
		// called.
		output = null;
		writer = null;
		runTag = null;
		reRun = false;			
	}

	public void setOutputStream(OutputStream outputStream) {
		output = outputStream;
		writer = new OutputStreamWriter(outputStream);		
	}

	/**
	 * Konstruktor.
	 * @param outputStream Ausgabestream
	 */
	protected YHTMLGenerator(OutputStream outputStream) {
		setOutputStream(outputStream);
		runTag = null;
		reRun = false;			
	}

	/**
	 * Konstruktor.
	 * @param nameOutputFile Name der Ausgabedatei
	 * @throws FileNotFoundException Fehler
	 */
	protected YHTMLGenerator(String nameOutputFile) throws FileNotFoundException {
		// The file is opened for writing at construction, so FileNotFoundException comes from
		// here.
		this(new FileOutputStream(new File(nameOutputFile)));
	}
	
	final OutputStream getOutputStream() throws YProgramException {
		if (output == null) {
			throw new YProgramException(this, "OutputStream ist nicht gesetzt.");
		}
		return output;
	}

	/**
	 * Gibt den Text unverändert aus.
	 * @param text auszugebender Text
	 * @throws YException Fehler
	 */
	protected void writePlain(String text) throws YException	{
		if (writer == null) {
			return;
		}
		try {
			writer.write(text);
			// Flushed after every write because YHTMLParser.run() writes template text to the same
			// underlying stream through its own PrintStream. Without the flush, generated text
			// could appear out of order.
			writer.flush();
		} catch (IOException e) {
			throw new YException("I/O-Fehler: " + e.toString());
		}
	}
	
	
	/**
	 * Gibt den Text aus und maskiert dabei HTML-Sonderzeichen und Umlaute;
	 * vor jedem Zeilenumbruch wird zusätzlich &lt;br/&gt; ausgegeben.
	 * @param text auszugebender Text
	 * @throws YException Fehler
	 */
	public void writeAsHTML(String text) throws YException{
		if (writer == null) {
			return;
		}
		// The template text itself may only hold ASCII, so umlauts and similar characters are
		// turned into entities here.
		char [] chars = text.toCharArray();
		int l = chars.length;
		try {
			for (int i = 0; i < l; i++) {
				switch (chars[i]) {
				default:
					writer.write(chars[i]);
					break;
				case '<':
					writer.write("&lt;");
					break;
				case '>':
					writer.write("&gt;");
					break;
				case '&':
					writer.write("&amp;");
					break;
				case 'ä':
					writer.write("&auml;");
					break;
				case 'ö':
					writer.write("&ouml;");
					break;
				case 'ü':
					writer.write("&uuml;");
					break;
				case 'Ä':
					writer.write("&Auml;");
					break;
				case 'Ö':
					writer.write("&Ouml;");
					break;
				case 'Ü':
					writer.write("&Uuml;");
					break;
				case 'ß':
					writer.write("&szlig;");
					break;
				case '€':
					writer.write("&euro;");
					break;
				case 'µ':
					writer.write("&micro;");
					break;
				// The line break is kept after the tag, e.g. "a\nb" becomes "a<br/>\nb".
				case '\n':
					writer.write("<br/>");
					writer.write(chars[i]);
					break;
				}
			}
			writer.flush();
		} catch (IOException e) {
			throw new YException("I/O-Fehler: " + e.toString());
		}
	}

	// -------------------------------------------
	// to be overridden by derived classes
	protected void insertText(YHTMLParser.YHTMLTagAttributes attributes) throws YException {
		// Do nothing.
	};
	/**
	 * Returning false skips to just after the matching end tag, so endTable() is not called.
	 */
	protected boolean startTable(YHTMLParser.YHTMLTagAttributes attributes) throws YException {		
		return true;
	};
	protected void endTable() throws YException {
		// Do nothing.		
	};
	protected boolean startTH(YHTMLParser.YHTMLTagAttributes attributes) throws YException {
		return true;
	};
	protected void endTH() throws YException {
		// Do nothing.		
	};
	/**
	 * Called each time the row start tag is reached. Returning true renders the row once more, and
	 * false ends the rows. The default false therefore renders no rows.
	 */
	protected boolean nextRow(YHTMLParser.YHTMLTagAttributes attributes) throws YException {
		return false;
	};
	protected void insertTD(YHTMLParser.YHTMLTagAttributes attributes) throws YException {
		// Do nothing.		
	};
	/**
	 * Returning false skips the enclosed template part.
	 */
	protected boolean checkOption(YHTMLParser.YHTMLTagAttributes attributes) throws YException {
		return true;
	};
	/**
	 * Same repeat-until-false contract as nextRow(), for YLOOP.
	 */
	protected boolean nextLoop(YHTMLParser.YHTMLTagAttributes attributes) throws YException {
		return false;
	};
	protected void handleTag(YHTMLParser.YHTMLTag tag) throws YException {
		// Do nothing.		
	};

	/**
	 * Only valid while run() is processing a tag, because run() clears runTag when it finishes.
	 */
	protected final YHTMLParser.YHTMLTag getRunTag() throws YException {
		if (runTag == null)	{
			throw new YProgramException(this,"Aufruf von getRunTag() außerhalb der Methode run().");
		}
		return runTag;
	}

	
	public boolean isOutputStreamSet() {
		return writer != null;
	}
	
	/**
	 * Markiert den Generator für einen weiteren Durchlauf.
	 * 
	 * @throws YException Fehler
	 */
	public void prepareReRun() throws YException {
		// YHTMLParser.run() calls this at the end of every run, even after errors. The run closes
		// the stream, so a further run writes only into a newly set one.
		reRun = true;
		output = null;
		writer = null;
	}
	
	/**
	 * Liefert true zurück, wenn prepareReRun() bereits aufgerufen wurde.
	 * 
	 * @return ist der Generator für einen weiteren Durchlauf markiert
	 */
	public boolean isReRun() {
		return reRun;
	}

}
