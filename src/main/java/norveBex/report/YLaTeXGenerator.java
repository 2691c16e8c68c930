package norveBex.report;

import norveBex.base.YException;
import norveBex.base.YProgramException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Generator für LaTeX-Vorlagendateien.
 * 
 * @see YLaTeXParser
 */
public class YLaTeXGenerator {

	private OutputStreamWriter writer;
	/**
	 * Set by YLaTeXParser.run() before each tag callback and reset to null when the run ends.
	 */
	YLaTeXParser.YLaTeXTag runTag;

	/**
	 * Konstruktor.
	 * @param texFile Ausgabedatei
	 * @throws FileNotFoundException Fehler
	 */
	protected YLaTeXGenerator(File texFile) throws FileNotFoundException {
		writer = new OutputStreamWriter(new FileOutputStream(texFile));
		runTag = null;
	}

	/**
	 * Konstruktor.
	 * @param nameTeXFile Name der Ausgabedatei
	 * @throws FileNotFoundException Fehler
	 */
	protected YLaTeXGenerator(String nameTeXFile) throws FileNotFoundException {
		this(new File(nameTeXFile));
	}

	/**
	 * Gibt den Text unverändert aus.
	 * @param text auszugebender Text
	 * @throws YException Fehler
	 */
	protected void writePlain(String text) throws YException {
		try {
			writer.write(text);
		} catch (IOException e) {
			throw new YException("I/O-Fehler: " + e.toString());
		}
	}

	/**
	 * Gibt den Text aus und maskiert dabei die LaTeX-Sonderzeichen; Umlaute und ß werden als
	 * LaTeX-Befehle ausgegeben, vor jedem Zeilenumbruch wird zusätzlich \\ ausgegeben.
	 * @param text auszugebender Text
	 * @throws YException Fehler
	 */
	protected void writeAsLaTeX(String text) throws YException {
		StringBuilder latex = new StringBuilder(text.length() + 20);
		for (char c : text.toCharArray()) {
			switch (c) {
			default:
				latex.append(c);
				break;
			case '\\':
				latex.append("\\textbackslash{}");
				break;
			case '{':
			case '}':
			case '$':
			case '&':
			case '#':
			case '%':
			case '_':
				latex.append('\\').append(c);
				break;
			case '^':
				latex.append("\\textasciicircum{}");
				break;
			case '~':
				latex.append("\\textasciitilde{}");
				break;
			case 'ä':
				latex.append("\\\"a");
				break;
			case 'ö':
				latex.append("\\\"o");
				break;
			case 'ü':
				latex.append("\\\"u");
				break;
			case 'Ä':
				latex.append("\\\"A");
				break;
			case 'Ö':
				latex.append("\\\"O");
				break;
			case 'Ü':
				latex.append("\\\"U");
				break;
			case 'ß':
				latex.append("\\ss{}");
				break;
			case '\n':
				latex.append("\\\\\n");
				break;
			}
		}
		writePlain(latex.toString());
	}

	/** Schließt die Ausgabedatei; YLaTeXParser.run() ruft es am Ende auf. */
	void close() throws YException {
		try {
			writer.close();
		} catch (IOException e) {
			throw new YException("I/O-Fehler: " + e.toString());
		}
	}

	// -------------------------------------------
	// to be overridden by derived classes
	protected void insertText(YLaTeXParser.YLaTeXTagAttributes attributes) throws YException {
		// Do nothing.
	}
	/**
	 * Returning false skips to just after the matching end tag, so endTable() is not called.
	 */
	protected boolean startTable(YLaTeXParser.YLaTeXTagAttributes attributes) throws YException {
		return true;
	}
	protected void endTable() throws YException {
		// Do nothing.
	}
	/**
	 * Called each time the row start tag is reached. Returning true renders the row once more, and
	 * false ends the rows. The default false therefore renders no rows.
	 */
	protected boolean nextRow(YLaTeXParser.YLaTeXTagAttributes attributes) throws YException {
		return false;
	}
	protected void insertTD(YLaTeXParser.YLaTeXTagAttributes attributes) throws YException {
		// Do nothing.
	}
	/**
	 * Same repeat-until-false contract as nextRow(), for YLOOP.
	 */
	protected boolean nextLoop(YLaTeXParser.YLaTeXTagAttributes attributes) throws YException {
		return false;
	}
	protected void handleTag(YLaTeXParser.YLaTeXTag tag) throws YException {
		// Do nothing.
	}

	/**
	 * Only valid while run() is processing a tag, because run() clears runTag when it finishes.
	 */
	protected final YLaTeXParser.YLaTeXTag getRunTag() throws YException {
		if (runTag == null) {
			throw new YProgramException(this, "Aufruf von getRunTag() außerhalb der Methode run().");
		}
		return runTag;
	}
}
