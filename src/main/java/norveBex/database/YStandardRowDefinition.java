package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YProgramException;

import java.util.Vector;

/**
 * ein Standard-YRowDefinition, ohne Besonderheiten, ausser daß es 
 * Erweiterungstabellen einbinden kann.
 */
public class YStandardRowDefinition extends YPostableRowDefinition {
	
	/**
	 * Erweiterungen einer externen Tabelle, diese werden als LEFT OUTER JOIN 
	 * transparent mit ausgeliefert.
	 */
	public abstract class Extension {
		private String name;
		private YExtensionRowDefinition rowDefinition;
		private YIsExtensionColumnDefinition isExtensionColumnDefinition;
		
		/**
		 * ein Extension-Eintrag für die Liste.
		 * @param name Name der Erweiterung. 
		 */
		public Extension(String name) {
			this.name = name;
			rowDefinition = null;
			isExtensionColumnDefinition = null;
		}
		
		/** 
		 * die RowDefinition der Erweiterung erzeugen; wird beim ersten Zugriff über getRowDefinition() aufgerufen.
		 */
		protected abstract YExtensionRowDefinition createRowDefinition() throws YProgramException;
		
		public String getName() {
			return name;
		}
		
		public YIsExtensionColumnDefinition getIsExtensionColumnDefinition() {
			return isExtensionColumnDefinition;
		}
		
		public YExtensionRowDefinition getRowDefinition() throws YProgramException {
			// Created lazily. Until this has returned a non-null value, isUsed() is false and the
			// extension is left out of aliases, joins and flag columns.
			if (rowDefinition==null)
				rowDefinition = createRowDefinition();
			return rowDefinition;
		}
		
		boolean isUsed() {
			return rowDefinition!=null;
		}
		
		boolean isNamedAs(String name) {
			return this.name.equals(name);
		}
	}
	
	/** alle registrierten Erweiterungen. */
	Vector extensions;

	/**
	 * Konstruktor über Tabellenname und PK-Spalte.
	 * @param tableName Tabellenname in der Datenbank
	 * @param pkDefinition Primärschlüsselspalte 
	 */
	YStandardRowDefinition(String tableName, YColumnDefinition pkDefinition) 
	throws YProgramException {
		super(tableName, pkDefinition);
		extensions = new Vector(10);
	}
	
	/**
	 * Konstruktor über Tabellenname und PK.
	 * @param tableName Tabellenname in der Datenbank
	 * @param pkName PK-Feldname.
	 */
	protected YStandardRowDefinition(String tableName, String pkName)
	throws YProgramException {
		super(tableName, pkName);
		extensions = new Vector(10);
	}
	
	/**
	 * legt die YIsExtensionColumnDefinition für die übergebene Extension an.
	 * @param extensionName der Name der Extension, zu der die Spalte gehören soll
	 * @param fieldValueIndex der Index des FieldValues (ist gleichzeitig auch der Index der Spalte)
	 * @return die YIsExtensionColumnDefinition
	 */
	protected YIsExtensionColumnDefinition createIsExtensionColumnDefinition(String extensionName, int fieldValueIndex) 
	throws YProgramException {
		YIsExtensionColumnDefinition isExtensionColumnDefinition;
		isExtensionColumnDefinition = new YIsExtensionColumnDefinition(fieldValueIndex, this, extensionName);
		isExtensionColumnDefinition.setEditable();
		return isExtensionColumnDefinition;
	}

	/**
	 * eine Erweiterung übergeben und diese registrieren.
	 * @param newExtension zu registrierende Extension
	 * @throws YProgramException wenn bereits eine gleichnamige Extension vorhanden ist
	 */
	protected Extension addExtension(Extension newExtension) 
	throws YProgramException {
		int nExt = extensions.size();
		for (int iExt=0; iExt<nExt; iExt++) {
			Extension extension = (Extension)extensions.get(iExt);
			// Names must be unique. The check is a linear, case-sensitive scan.
			if (extension.isNamedAs(newExtension.name))
				throw new YProgramException(this, "Zwei Erweiterungen namens '"+extension.name+"' sind nicht erlaubt.");
		}
		extensions.add(newExtension);
		// The flag column goes at the end: with 5 existing columns it gets index 5. The extension
		// is already registered, so if this throws it stays listed without a column.
		YIsExtensionColumnDefinition isExtensionColumnDefinition = createIsExtensionColumnDefinition(newExtension.name, getNColumns());
		// A subclass may return null. The extension then has no flag column.
		if (isExtensionColumnDefinition!=null) {
			newExtension.isExtensionColumnDefinition = isExtensionColumnDefinition;
			addColumnDefinition(isExtensionColumnDefinition);
		}
		return newExtension;
	}
	
	/**
	 * eine registrierte Erweiterung mit bestimmtem Namen herausfinden.
	 */
	public Extension getExtension(String name) 
	throws YProgramException {
		int nExt = extensions.size();
		for (int iExt=0; iExt<nExt; iExt++) {
			Extension extension = (Extension)extensions.get(iExt);
			if (extension.isNamedAs(name))
				return extension;
		}
		throw new YProgramException(this, "Die Zeile hat keine Erweiterung namens '"+name+"'");
	}
	
	/**
	 * Alias-Ids vergeben, auch für die benutzten Extensions und rekursiv deren Kinder.
	 */
	protected int organizeAliasIds(int startWithAlias) throws YProgramException {
		// Each used extension gets the next id, and its children are numbered right after it. If
		// super returns 3 and two used extensions have no children, they get 3 and 4 and 5 is
		// returned.
		int continueWithAlias = super.organizeAliasIds(startWithAlias);
		int nExt = extensions.size();
		for (int iExt=0; iExt<nExt; iExt++) {
			Extension extension = (Extension)extensions.get(iExt);
			// Extensions first used after this call receive no alias id here. Ids must be settled
			// before appendJoins and appendMoreAsColumns read aliasId.
			if (extension.isUsed()) {
				YExtensionRowDefinition rowDefinition = extension.getRowDefinition();
				rowDefinition.aliasId = continueWithAlias++;
				continueWithAlias = rowDefinition.organizeAliasIds(continueWithAlias);
			}
		}
		return continueWithAlias;
	}
	
	/**
	 * für jede benutzte Extension eine Spalte anhängen, die anzeigt, ob die Erweiterung vorhanden ist.
	 */
	protected void appendMoreAsColumns(StringBuffer sql) 
	throws YProgramException {
		int nExt = extensions.size();
		for (int iExt=0; iExt<nExt; iExt++) {
			Extension extension = (Extension)extensions.get(iExt);
			if (extension.isUsed()) {
				YPostableRowDefinition embeddedRowDefinition = extension.getRowDefinition();
				// Adds e.g. ", (t3.id IS NOT NULL) AS ext_flag". This is true only when the outer
				// join found an extension row.
				sql.append(", ("+ 
					"t"+embeddedRowDefinition.aliasId+"."+embeddedRowDefinition.getIdColumnDefinition().getName()+
					" IS NOT NULL"+ 
				") AS "+ 
				extension.getIsExtensionColumnDefinition().getName()
				);
			}
		}
	}
	
	/**
	 * die Joins von eingebetteten Tabellen und benutzten Extensions anhängen.
	 */
	protected void appendJoins(StringBuffer sql) 
	throws YProgramException {
		String rowAlias;
		// The root row uses plain "t". Any other row uses "t" plus its alias id.
		if (aliasId==0)
			rowAlias = "t";
		else
			rowAlias = "t"+aliasId;
		
		super.appendJoins(sql);
		
		int nExt = extensions.size();
		for (int iExt=0; iExt<nExt; iExt++) {
			Extension extension = (Extension)extensions.get(iExt);
			if (extension.isUsed()) {
				YPostableRowDefinition embeddedRowDefinition = extension.getRowDefinition();
				String tableName = embeddedRowDefinition.getTableName();
				// An extension shares the main row's id, e.g. " LEFT OUTER JOIN ext t4 ON
				// (t4.id=t.id)". LEFT OUTER keeps rows that have no extension.
				sql.append(" LEFT OUTER JOIN "+tableName+" t"+embeddedRowDefinition.aliasId+" ON ("+ 
					"t"+embeddedRowDefinition.aliasId+"."+embeddedRowDefinition.getIdColumnDefinition().getName()+"="+
					rowAlias+"."+getIdColumnDefinition().getName()+
					")");
				// The extension's own joins follow directly, so the tables they refer to are
				// already joined.
				super.appendJoins(sql, embeddedRowDefinition);
			}
		}
	}
	
	/** 
	 * Test, ob die AliasColumnDefinition zu dieser Zeilendefinition gehört oder
	 * rekursiv in einer benutzten eingebetteten Zeilendefinition verwendet wird.
	 * @param aliasColumnDefinition abzufragende AliasColumnDefinition
	 * @return true, wenn diese AliasColumnDefinition hier oder in einer eingebetteten Zeile verwendet wird
	 */
	private boolean isUsedHere(YAliasColumnDefinition aliasColumnDefinition) 
	throws YException {
		int nCols = getNColumns();
		
		if (aliasColumnDefinition.getRootRowDefinition()==this) 
			return true;
		
		for (int iCol=0; iCol<nCols; iCol++) {
			YColumnDefinition columnDefinition = getColumnDefinition(iCol);
			if (columnDefinition instanceof YFkEmbeddedColumnDefinition) {
				YFkEmbeddedColumnDefinition fkEmbeddedColumnDefinition = (YFkEmbeddedColumnDefinition)columnDefinition;
				// Recurses only through FK embeddings in use. Extensions are covered by
				// findUsedBy.
				if (fkEmbeddedColumnDefinition.isEmbeddingUsed() &&
					fkEmbeddedColumnDefinition.getEmbeddedRowDefinition().isUsedHere(aliasColumnDefinition)
				) return true;
			}
		}
		return false;
	}
	
	/**
	 * alle AliasColumnDefinitions der Main-Zeilendefinition sammeln, die in dieser 
	 * Zeilendefinition oder rekursiv in ihren benutzten Extensions verwendet werden.
	 * @param columnDefinitions der Vector, in den die gefundenen AliasColumnDefinitions eingetragen werden
	 * @param mainRowDefinition die Main-Zeilendefinition
	 */
	public void findUsedBy(Vector columnDefinitions, YRowDefinition mainRowDefinition)
	throws YException {
		int nCols = mainRowDefinition.getNColumns();
		int nExt = extensions.size();
		
		for (int iCol=0; iCol<nCols; iCol++) {
			YColumnDefinition columnDefinition = mainRowDefinition.getColumnDefinition(iCol);
			if (columnDefinition instanceof YAliasColumnDefinition) {
				YAliasColumnDefinition aliasColumnDefinition = (YAliasColumnDefinition)columnDefinition;
				if (isUsedHere(aliasColumnDefinition))
					columnDefinitions.add(aliasColumnDefinition);
			}
		}
		
		for (int iExt=0; iExt<nExt; iExt++) {
			Extension extension = (Extension)extensions.get(iExt);
			if (extension.isUsed())
				extension.getRowDefinition().findUsedBy(columnDefinitions, mainRowDefinition);
		}
	}
}
