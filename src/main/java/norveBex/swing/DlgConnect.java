/*
 * Shows a two-tab Swing dialog for database login: "Login" takes user name and password,
 * "Verbindung" takes JDBC driver and URL. A constructor builds the form in initComponents, makes
 * Login the default button, binds Escape to the cancel handler, and, when a config file is given,
 * preloads driver and URL from it and enables the store button. execute centres the dialog, clears
 * OK, shows it and returns OK once the dialog is disposed. Login sets OK only when the URL differs
 * from the placeholder; Cancel, Escape and the window close button leave it false. Callers read
 * the entered values afterwards through the getters.
 */
package norveBex.swing;

import norveBex.base.YException;
import norveBex.utils.YConfigFile;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Bildschirmformular zur Einstellung der Verbindungswerte.
 */
public class DlgConnect extends JDialog {
 /**
  *   Zeiger auf Konfigurationsfile. Wird nur benoetigt,
  *   wenn der Benutzer die Daten speichern will.
  */
  private YConfigFile  configFile;

 /**
  *   Datenbankspezifisches Muster der URL; solange es unveraendert ist, ist kein Login moeglich.
  */
  final static String urlPattern = 
                           "jdbc:postgresql://[Server]:[Port]/[Datenbank]";

  /**
   * false, wenn Abbruch.
   */
  private boolean OK;

  /**
   *   Actionobjekt zur Abbruchsaktion.
   */
  AbstractAction  actClose;

  /**
   * The components are created in initComponents, which the main constructor calls first, so none
   * of them is null once construction has finished.
   */
  private JButton cmdCancel;
  private JButton cmdLogin;
  private JButton cmdStore;
  private JTextField fldDriver;
  private JPasswordField fldPassword;
  private JTextField fldURL;
  private JTextField fldUser;
  private JLabel lblDriver;
  private JLabel lblPassword;
  private JLabel lblURL;
  private JLabel lblUser;
  private JPanel panAnmeldedaten;
  private JTabbedPane panConnect;
  private JPanel panConnection;
  private JPanel panLogin;
  private JPanel panVerbindungsdaten;
  /**
   * Erzeugt ein Dialog-Objekt (nicht sichtbar)
   * @param parent Elternfenster
   * @param titel Titelzeile des Fensters.
   * @param configFile Zeiger auf Konfigurationsdatei. null -> Keine Speichermöglichkeit für Werte.
   * @param modal modaler Zustand
   */
  public DlgConnect(Frame parent, String titel, YConfigFile configFile, boolean modal) {
    super(parent, titel, modal);
    // Must run before the lines below, because setDefaultButton and the Escape binding use
    // cmdLogin and cmdCancel, which are still null until initComponents creates them.
    initComponents();
    // Pressing Enter in any field of the dialog triggers Login.
    getRootPane().setDefaultButton(cmdLogin);
    actClose = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        // bei Buttons Button-Methode aufrufen.
        cmdCancelActionPerformed( evt );
      }
    };
    // Escape schliesst den Dialog wie Abbruch.
    cmdCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "schliessen");
    // The key "schliessen" links the Escape entry in the input map to actClose.
    // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component has the focus.
    cmdCancel.getActionMap().put("schliessen",actClose);
    if( configFile != null )
    {
      // findValue results are only tested by length; an empty value keeps the defaults that
      // initComponents set in the driver and URL fields.
      String  sJDBCDriver  = configFile.findValue("JDBCDriver");
      String  sDBURL       = configFile.findValue("DBURL");
      if( sJDBCDriver.length() > 0 )
        fldDriver.setText( sJDBCDriver );
      if( sDBURL.length()      > 0 )
        fldURL.setText(sDBURL);
      // configFile is only stored in this branch. Otherwise the store button is disabled, so
      // cmdStoreActionPerformed cannot be reached by a click while configFile is null.
      this.configFile = configFile;
      cmdStore.setEnabled(true);
    }
    else
       cmdStore.setEnabled(false);
  }

   /**
    * Erzeugt ein Dialog-Objekt (nicht sichtbar)
    * @param parent Elternfenster
    * @param titel Titelzeile des Fensters.
    * @param configFile Zeiger auf Konfigurationsdatei. null -> Keine Speichermöglichkeit für Werte.
    */
   public DlgConnect(Frame parent, String titel, YConfigFile configFile) {
      // All the shorter constructors end in the four-argument one, with an empty title and modal =
      // true unless given. Example: DlgConnect() goes to this(null, "", true), then this(null, "",
      // null, true).
      this( parent, titel, configFile, true );
   }

   /**
    * Erzeugt ein Dialog-Objekt (nicht sichtbar)
    * @param parent Elternfenster
    * @param configFile Zeiger auf Konfigurationsdatei. null -> Keine Speichermöglichkeit für Werte.
    */
   public DlgConnect(Frame parent, YConfigFile configFile) {
      this( parent, "", configFile, true );
   }


  /**
    * Erzeugt ein Dialog-Objekt (nicht sichtbar)
    * @param parent Elternfenster
    * @param titel Titelzeile des Fensters.
    * @param modal modaler Zustand
    */
  public DlgConnect(Frame parent, String titel, boolean modal) {
    this(parent,titel, null, modal);
  }


  /**
   * Erzeugt ein Dialog-Objekt (nicht sichtbar)
   * @param parent Elternfenster
   */
 public DlgConnect(Frame parent) {
   this(parent,"",true);
 }

 
 /**
  * Erzeugt ein Dialog-Objekt (nicht sichtbar)
  * @param configFile Zeiger auf Konfigurationsdatei. null -> Keine Speichermöglichkeit für Werte.
  */
public DlgConnect(YConfigFile configFile) {
  this(null,"", configFile, true);
}


 /**
  *    Erzeugt ein DlgConnect-Objekt (nicht sichtbar)
  */
public DlgConnect() {
  this(null, "", true);
}

/**
  *   Führt das Dialogfenster aus.
  * @return true -> OK, false -> Abbruch.
  */
public boolean execute() {
  // Uses the size fixed by pack in initComponents; a window larger than the screen is centred as
  // if it were screen-sized.
  Utils.centerWindow(this);
  // Fokus auf den Benutzernamen, solange er leer ist, sonst auf das Passwort.
  if( fldUser.getText().length() == 0 )
    fldUser.requestFocusInWindow();
  else
   fldPassword.requestFocusInWindow();
  // For a modal dialog, setVisible blocks until dispose. With modal = false it returns at once.
  // OK is reset first, so only a Login in this run returns true.
  OK = false;
  setVisible(true);
  // OK is true only if cmdLoginActionPerformed passed its URL check during this run.
  return OK;
}


public void setDriver( String driver ) {
  this.fldDriver.setText(driver);
}


public String getDriver() {
  return fldDriver.getText();
}

public void setURL( String url ) {
  this.fldURL.setText(url);
}

public String getURL() {
  return fldURL.getText();
}

public void setUser( String user ) {
  this.fldUser.setText(user);
}

public String getUser() {
  return fldUser.getText();
}

/**
 * JPasswordField returns a char array, which is copied into a new String here.
 */
public String getPassword() {
  return new String(fldPassword.getPassword());
}

/** This method is called from within the constructor to
 * initialize the form.
 */
private void initComponents() {
  panConnect = new JTabbedPane();
  panLogin = new JPanel();
  panAnmeldedaten = new JPanel();
  fldPassword = new JPasswordField();
  lblPassword = new JLabel();
  fldUser = new JTextField();
  lblUser = new JLabel();
  cmdLogin = new JButton();
  cmdCancel = new JButton();
  panConnection = new JPanel();
  panVerbindungsdaten = new JPanel();
  lblURL = new JLabel();
  fldURL = new JTextField();
  lblDriver = new JLabel();
  fldDriver = new JTextField();
  cmdStore = new JButton();

  // Closing the window disposes it without touching OK, so execute then returns false, the same
  // result as Abbruch.
  setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
  setAlwaysOnTop(true);
  setResizable(false);
  getContentPane().setLayout(new GridBagLayout());

  panConnect.setFont(new Font("Dialog", Font.PLAIN, 12));
  // Keeps the tabbed pane from shrinking below 177 by 300 pixels in the GridBagLayout.
  panConnect.setMinimumSize(new Dimension(177, 300));
  panLogin.setLayout(new GridBagLayout());

  panAnmeldedaten.setBorder(BorderFactory.createTitledBorder("Ihre Anmeldedaten"));
  panAnmeldedaten.setLayout(new GridBagLayout());

  fldPassword.setFont(new Font("SansSerif", Font.PLAIN, 12));
  GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
  gridBagConstraints1.gridx = 0;
  gridBagConstraints1.gridy = 3;
  gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
  gridBagConstraints1.insets = new Insets(0, 5, 5, 5);
  // In the Anmeldedaten panel the password field sits in row 3, below its label in row 2; the user
  // field is in row 1.
  panAnmeldedaten.add(fldPassword, gridBagConstraints1);

  lblPassword.setFont(new Font("Dialog", Font.PLAIN, 12));
  lblPassword.setText("Passwort:");
  lblPassword.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
  gridBagConstraints1 = new GridBagConstraints();
  gridBagConstraints1.gridx = 0;
  gridBagConstraints1.gridy = 2;
  gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
  gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
  gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
  panAnmeldedaten.add(lblPassword, gridBagConstraints1);

  fldUser.setFont(new Font("SansSerif", Font.PLAIN, 12));
  gridBagConstraints1 = new GridBagConstraints();
  gridBagConstraints1.gridx = 0;
  gridBagConstraints1.gridy = 1;
  gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
  // weightx = 1.0 on the user field lets the single column of the panel take up extra width.
  gridBagConstraints1.weightx = 1.0;
  gridBagConstraints1.insets = new Insets(0, 5, 5, 5);
  panAnmeldedaten.add(fldUser, gridBagConstraints1);

  lblUser.setFont(new Font("Dialog", Font.PLAIN, 12));
  lblUser.setText("Bearbeiter:");
  lblUser.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
  gridBagConstraints1 = new GridBagConstraints();
  gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
  gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
  panAnmeldedaten.add(lblUser, gridBagConstraints1);

  gridBagConstraints1 = new GridBagConstraints();
  // The data panel spans both button columns (gridwidth 2), so Login (column 0) and Abbruch
  // (column 1) share row 1 beneath it.
  gridBagConstraints1.gridwidth = 2;
  gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
  gridBagConstraints1.weightx = 1.0;
  gridBagConstraints1.weighty = 1.0;
  panLogin.add(panAnmeldedaten, gridBagConstraints1);

  cmdLogin.setFont(new Font("Dialog", Font.PLAIN, 12));
  cmdLogin.setMnemonic('L');
  cmdLogin.setText("Login");
  cmdLogin.addActionListener(new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent evt) {
      cmdLoginActionPerformed(evt);
    }
  });

  gridBagConstraints1 = new GridBagConstraints();
  gridBagConstraints1.gridx = 0;
  gridBagConstraints1.gridy = 1;
  gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
  gridBagConstraints1.weightx = 1.0;
  gridBagConstraints1.insets = new Insets(5, 2, 3, 0);
  panLogin.add(cmdLogin, gridBagConstraints1);

  cmdCancel.setFont(new Font("Dialog", Font.PLAIN, 12));
  cmdCancel.setMnemonic('A');
  cmdCancel.setText("Abbruch");
  cmdCancel.addActionListener(new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent evt) {
      cmdCancelActionPerformed(evt);
    }
  });

  gridBagConstraints1 = new GridBagConstraints();
  gridBagConstraints1.gridx = 1;
  gridBagConstraints1.gridy = 1;
  gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
  gridBagConstraints1.weightx = 1.0;
  gridBagConstraints1.insets = new Insets(5, 0, 3, 2);
  panLogin.add(cmdCancel, gridBagConstraints1);

  panConnect.addTab("Login", panLogin);

  panConnection.setLayout(new GridBagLayout());

  panVerbindungsdaten.setBorder(BorderFactory.createTitledBorder("Ihre Verbindungsdaten"));
  panVerbindungsdaten.setLayout(new GridBagLayout());

  lblURL.setFont(new Font("Dialog", Font.PLAIN, 12));
  lblURL.setText("JDBC URL:");
  lblURL.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
  gridBagConstraints1 = new GridBagConstraints();
  gridBagConstraints1.gridx = 0;
  gridBagConstraints1.gridy = 2;
  gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
  gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
  gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
  panVerbindungsdaten.add(lblURL, gridBagConstraints1);

  fldURL.setFont(new Font("SansSerif", Font.PLAIN, 12));
  // This text must stay identical to urlPattern: cmdLoginActionPerformed compares the URL with
  // urlPattern, so if only one of them is changed the placeholder is no longer rejected.
  fldURL.setText("jdbc:postgresql://[Server]:[Port]/[Datenbank]");
  gridBagConstraints1 = new GridBagConstraints();
  gridBagConstraints1.gridx = 0;
  gridBagConstraints1.gridy = 3;
  gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
  gridBagConstraints1.weightx = 1.0;
  gridBagConstraints1.insets = new Insets(0, 5, 5, 5);
  panVerbindungsdaten.add(fldURL, gridBagConstraints1);

  lblDriver.setFont(new Font("Dialog", Font.PLAIN, 12));
  lblDriver.setText("JDBC Treiber:");
  lblDriver.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
  gridBagConstraints1 = new GridBagConstraints();
  gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
  gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
  gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
  panVerbindungsdaten.add(lblDriver, gridBagConstraints1);

  fldDriver.setFont(new Font("SansSerif", Font.PLAIN, 12));
  // Default driver class, replaced in the constructor when the config file has a non-empty
  // JDBCDriver.
  fldDriver.setText("org.postgresql.Driver");
  gridBagConstraints1 = new GridBagConstraints();
  gridBagConstraints1.gridx = 0;
  gridBagConstraints1.gridy = 1;
  gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
  gridBagConstraints1.weightx = 1.0;
  gridBagConstraints1.insets = new Insets(0, 5, 5, 5);
  panVerbindungsdaten.add(fldDriver, gridBagConstraints1);

  gridBagConstraints1 = new GridBagConstraints();
  gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
  gridBagConstraints1.weightx = 1.0;
  gridBagConstraints1.weighty = 1.0;
  panConnection.add(panVerbindungsdaten, gridBagConstraints1);

  cmdStore.setFont(new Font("Dialog", Font.PLAIN, 12));
  cmdStore.setMnemonic('S');
  cmdStore.setText("Speichern");
  cmdStore.addActionListener(new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent evt) {
      cmdStoreActionPerformed(evt);
    }
  });

  gridBagConstraints1 = new GridBagConstraints();
  gridBagConstraints1.gridx = 0;
  gridBagConstraints1.gridy = 1;
  gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
  gridBagConstraints1.insets = new Insets(5, 2, 2, 0);
  panConnection.add(cmdStore, gridBagConstraints1);

  panConnect.addTab("Verbindung", panConnection);

  gridBagConstraints1 = new GridBagConstraints();
  gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
  gridBagConstraints1.weightx = 1.0;
  gridBagConstraints1.weighty = 1.0;
  getContentPane().add(panConnect, gridBagConstraints1);

  // pack computes the dialog size that execute later passes to Utils.centerWindow.
  pack();
}

  /**
   * Only driver and URL are written to the config file, never user or password. An error is shown
   * in a message box and the dialog stays open.
   */
  private void cmdStoreActionPerformed(ActionEvent evt)
  {
    try
    {
      configFile.setEntry("JDBCDriver", fldDriver.getText() );
      configFile.setEntry("DBURL", fldURL.getText() );
      // Both entries are set before write, so a single write stores the driver and the URL
      // together.
      configFile.write();
    }
    catch( YException r )
    {
      JOptionPane.showMessageDialog(this, r.toString(),"Fehler",JOptionPane.ERROR_MESSAGE);
    }
  }

  private void cmdLoginActionPerformed(ActionEvent evt)
  {
    // Hier muss die URL angegeben sein.
    if( fldURL.getText().equals(urlPattern))
    {
      JOptionPane.showMessageDialog(this,"Die URL der Datenbank mu\u00df angegeben werden.","Hinweis",JOptionPane.WARNING_MESSAGE);
      // Switches to the "Verbindung" tab so the URL field can receive the focus, and returns
      // without closing the dialog.
      panConnect.setSelectedComponent(panConnection);
      fldURL.requestFocusInWindow();
      return;
    }
    // OK is set before dispose, because dispose lets setVisible in execute return and execute then
    // reads OK.
    OK = true;
    dispose();
  }

  private void cmdCancelActionPerformed(ActionEvent evt)
  {
    // Also reached through Escape via actClose.
    OK = false;
    dispose();
  }

  
}
