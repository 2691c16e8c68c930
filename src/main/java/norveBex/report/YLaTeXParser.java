package norveBex.report;

import norveBex.base.YException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.LinkedHashMap;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser für LaTeX-Vorlagendateien. Die Tags sind die von {@link YHTMLParser}, ohne
 * Kommentarzeichen:<br>
 * <code>&lt;YYY&gt; ... &lt;/YYY&gt;</code> (wird nicht ausgegeben)<br>
 * <code>&lt;YTEXT/ ysqlid=q id=name&gt;</code><br>
 * <code>&lt;YTABLE ysqlid=q&gt; ... &lt;/YTABLE&gt;</code><br>
 * <code>&lt;YTR&gt; ... &lt;/YTR&gt;</code><br>
 * <code>&lt;YTD/ id=name&gt;</code><br>
 * <code>&lt;YLOOP ysqlid=q&gt; ... &lt;/YLOOP&gt;</code><br>
 * <br>
 * Alle anderen Tags der Form <code>&lt;Y...&gt;</code> müssen gleichzeitig Start und Ende sein
 * und werden an {@link YLaTeXGenerator#handleTag} übergeben.
 * 
 * @see YLaTeXGenerator
 */
public class YLaTeXParser {

	public class YLaTeXTagAttributes {
		private LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();

		/**
		 * The first attribute with this name wins. Returns null when it is absent.
		 */
		public final String getAttributeValue(String aName) {
			return attributes.get(aName);
		}
	}

	public class YLaTeXTag {
		private String name;
		private boolean isEndTag;
		// Index of the matching end tag for a start tag, of the start tag for an end tag.
		private int partnerIndex;
		private YLaTeXTagAttributes attributes;
		private int iLine;

		private YLaTeXTag(String aName, boolean aIsEndTag, YLaTeXTagAttributes aAttributes, int aiLine) {
			name = aName;
			isEndTag = aIsEndTag;
			partnerIndex = -1;
			attributes = aAttributes;
			iLine = aiLine;
		}

		public final String getName() {
			return name;
		}

		public final YLaTeXTagAttributes getAttributes() {
			return attributes;
		}

		public final int getILine() {
			return iLine;
		}

		public final String getAttributeValue(String aName) throws YException {
			String pAttributeValue = attributes.getAttributeValue(aName);
			if (pAttributeValue == null) {
				throw new YException("Zeile " + iLine + ", " + name + ": Fehlendes Attribut '" + aName + "'.");
			}
			return pAttributeValue;
		}
	}

	// Text passages as String, tags as YLaTeXTag, in document order.
	private Vector<Object> items;

	/**
	 * Konstruktor bereitet den Parser für den Durchlauf durch einen Eingabestream vor.
	 * 
	 * @param vorlage LaTeX-Vorlage
	 * @throws YException Fehler
	 */
	public YLaTeXParser(InputStream vorlage) throws YException {
		items = new Vector<Object>(50, 20);
		compile(vorlage);
	}

	private void compile(InputStream vorlage) throws YException {
		// A quoted attribute value may hold '>', e.g. sql="... WHERE id >= :minid:".
		Pattern patTag = Pattern.compile("</?Y[A-Z]+/?(?:[^>\"]|\"[^\"]*\")*>");
		Pattern patAttribut = Pattern.compile("([a-z]+) *= *([^\" ]+|\"[^\"]*\")");
		LineNumberReader in = new LineNumberReader(new InputStreamReader(vorlage));
		StringBuilder text = new StringBuilder(2000);
		Stack<YLaTeXTag> openTags = new Stack<YLaTeXTag>();
		int sampleLevel = 0;
		String line;
		try {
			while ((line = in.readLine()) != null) {
				int iLine = in.getLineNumber();
				int startScanLine = 0;
				Matcher matcherTag = patTag.matcher(line);
				while (matcherTag.find(startScanLine)) {
					if (sampleLevel == 0) {
						text.append(line, startScanLine, matcherTag.start());
					}
					startScanLine = matcherTag.end();
					String tag = line.substring(matcherTag.start() + 1, matcherTag.end() - 1);
					boolean isEndTag = tag.startsWith("/");
					boolean isStartTag = !isEndTag;
					int iPos = tag.indexOf(' ');
					String tagName = iPos > 0 ? tag.substring(0, iPos) : tag;
					String tagAttribute = iPos > 0 ? tag.substring(iPos + 1) : "";
					if (isEndTag) {
						tagName = tagName.substring(1);
					} else if (tagName.endsWith("/")) {
						isEndTag = true;
						tagName = tagName.substring(0, tagName.length() - 1);
					}
					YLaTeXTagAttributes attributes = new YLaTeXTagAttributes();
					Matcher matcherAttribut = patAttribut.matcher(tagAttribute);
					while (matcherAttribut.find()) {
						String value = matcherAttribut.group(2);
						if (value.startsWith("\"")) {
							value = value.substring(1, value.length() - 1);
						}
						attributes.attributes.putIfAbsent(matcherAttribut.group(1), value);
					}
					YLaTeXTag latexTag = new YLaTeXTag(tagName, isEndTag, attributes, iLine);

					// Check YYY, YTABLE, YTR and YLOOP; all other tags are start and end at once.
					boolean isBlockTag = tagName.equals("YYY") || tagName.equals("YTABLE")
						|| tagName.equals("YTR") || tagName.equals("YLOOP");
					if (isBlockTag && isStartTag && isEndTag) {
						throw new YException(iLine + ": " + tagName + " kann nicht gleichzeitig Start und Ende sein.");
					}
					if (!isBlockTag && !(isStartTag && isEndTag)) {
						throw new YException(iLine + ": " + tagName + " muß gleichzeitig Start und Ende sein.");
					}
					if (tagName.equals("YYY")) {
						sampleLevel += isEndTag ? -1 : 1;
					}
					if (isBlockTag && !isEndTag) {
						openTags.push(latexTag);
					} else if (isBlockTag) {
						if (openTags.isEmpty()) {
							throw new YException(iLine + ": Starttag zu " + tagName + "/ fehlt.");
						}
						YLaTeXTag startTag = openTags.pop();
						if (!startTag.getName().equals(tagName)) {
							throw new YException(iLine + ": Verschachtelungsfehler: " + tagName
								+ "/ paßt nicht zu " + startTag.getName());
						}
						latexTag.partnerIndex = items.indexOf(startTag);
					}
					// YYY tags and everything between them are left out.
					if (sampleLevel == 0 && !tagName.equals("YYY")) {
						if (text.length() > 0) {
							items.add(text.toString());
							text.setLength(0);
						}
						if (latexTag.partnerIndex >= 0) {
							((YLaTeXTag) items.get(latexTag.partnerIndex)).partnerIndex = items.size();
						}
						items.add(latexTag);
					}
				}
				if (sampleLevel == 0) {
					text.append(line.substring(startScanLine)).append('\n');
				}
			}
			if (!openTags.isEmpty()) {
				throw new YException(openTags.peek().getILine() + ": Endtag zu " + openTags.peek().getName() + " fehlt.");
			}
			if (text.length() > 0) {
				items.add(text.toString());
			}
		} catch (IOException e) {
			throw new YException("I/O-Fehler: " + e.toString());
		}
	}

	/**
	 * Führt den Konvertierungsprozess durch: der Text der Vorlage und die Werte der Tags werden
	 * über den Generator in dessen Datei geschrieben, die am Ende geschlossen wird.
	 * 
	 * @param pTemplate Generator für die Konvertierung
	 * @throws YException Fehler
	 */
	public final void run(YLaTeXGenerator pTemplate) throws YException {
		try {
			for (int iItem = 0; iItem < items.size(); iItem++) {
				Object pItem = items.get(iItem);
				if (pItem instanceof String) {
					pTemplate.writePlain((String) pItem);
					continue;
				}
				YLaTeXTag pTag = (YLaTeXTag) pItem;
				pTemplate.runTag = pTag;
				String tagName = pTag.getName();
				YLaTeXTagAttributes pAttributes = pTag.getAttributes();
				if (tagName.equals("YTEXT")) {
					pTemplate.insertText(pAttributes);
				} else if (tagName.equals("YTD")) {
					pTemplate.insertTD(pAttributes);
				} else if (tagName.equals("YTABLE")) {
					if (pTag.isEndTag) {
						pTemplate.endTable();
					} else if (!pTemplate.startTable(pAttributes)) {
						// The loop's increment then moves past the end tag.
						iItem = pTag.partnerIndex;
					}
				} else if (tagName.equals("YTR") || tagName.equals("YLOOP")) {
					if (pTag.isEndTag) {
						// The increment revisits the start tag, which asks its hook again.
						iItem = pTag.partnerIndex - 1;
					} else if (!(tagName.equals("YTR") ? pTemplate.nextRow(pAttributes) : pTemplate.nextLoop(pAttributes))) {
						iItem = pTag.partnerIndex;
					}
				} else {
					pTemplate.handleTag(pTag);
				}
			}
		} finally {
			pTemplate.runTag = null;
			pTemplate.close();
		}
	}
}
