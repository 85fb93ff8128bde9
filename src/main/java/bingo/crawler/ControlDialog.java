/*
 * Shows a modeless settings dialog that loads crawler, download, MIME-type and general options
 * from the shared SessionBuffer into Swing controls and writes them back. The constructor builds
 * four tabs of label/control pairs plus a sortable MIME table, then initStandard fills the
 * controls from the session. Button clicks reach actionPerformed: OK and Save first run
 * numbersValid, then commitSettings copies the controls into the session, and Save (or OK after a
 * display-language change) also persists the configuration. Restore Default resets the session and
 * reloads the controls. One instance is kept in a static field and handed out by getInstance.
 */
package bingo.crawler;

import bingo.language.LanguageConstants;
import bingo.util.BINGODesktop;
import bingo.util.MimeType;
import bingo.util.SessionBuffer;
import bingo.util.TableSorter;
import bingo.util.URLClassTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * The dialog is its own listener for the four buttons and for the offline-crawling checkbox.
 */
public class ControlDialog extends JDialog implements ActionListener, ItemListener {
    /**
     * Holds the live settings that initStandard reads and commitSettings writes.
     */
    SessionBuffer session = SessionBuffer.getInstance();
    private static LanguageConstants lc = LanguageConstants.getInstance();

    /**
     * Index 0 maps to session.softFocus and index 1 to session.hardFocus; see initStandard and
     * commitSettings.
     */
    private Object domain_cb1[] = {"Soft", "Hard"};
    private JComboBox cb1;
    private JCheckBox cb2 = new JCheckBox();
    /**
     * The selected index is stored as session.useSVMClassifier, so the order of these three
     * entries fixes what 0, 1 and 2 mean.
     */
    private Object domain_cb3[] = {"UNKNOWN", "SVM", "NONE"};
    private JComboBox cb3;
    private JTextField cb4 = new JTextField(10);
    private JTextField cb5 = new JTextField(10);
    private JCheckBox cb7 = new JCheckBox();
    private JTextField cb8 = new JTextField(10);
    private JTextField cb10 = new JTextField(10);
    private JCheckBox cb11 = new JCheckBox();
    private JTextField cb12 = new JTextField(10);
    /**
     * Likewise the index 0 to 5 is stored as session.crawlStrategy; reordering these strings
     * changes what stored values mean.
     */
    private Object domain_cb13[] = {"Classifier, Depth-First", "Classifier, Breadth-First", "Classifier", "Depth-First", "Breadth-First", "FIFO"};
    private JComboBox cb13;

    private JTextField cbr0 = new JTextField(10);
    private JTextField cbr1 = new JTextField(10);
    private JTextField cbr2 = new JTextField(10);
    private JTextField cbr5 = new JTextField(10);
    private JTextField cbr6 = new JTextField(10);
    private JCheckBox cbr7 = new JCheckBox();
    private JCheckBox cbr8 = new JCheckBox();
    private JTextField cbr9 = new JTextField(10);
    private JComboBox cbg1;
    private JComboBox cbg2;
    private JTextField cbg3 = new JTextField(3);
    private JCheckBox cbg4 = new JCheckBox();
    private JCheckBox cbg5 = new JCheckBox();
    private JTextField cbg6 = new JTextField(3);
    private JCheckBox cbg7 = new JCheckBox();

    /**
     * MIME table headers: column 0 description, 1 extension, 2 maximum size, 3 allowed flag,
     * matching the rows built in setMimeTypes and read in getAllowedMimes.
     */
    private String columnNames[] = {lc.get("cDCol_1"),
                                    lc.get("cDCol_2"),
                                    lc.get("cDCol_3"),
                                    lc.get("cDCol_4")};

    private TableSorter sorter;
    private final JTable table;
    private URLClassTableModel tableModel;
    /**
     * Overwritten in the constructor from SessionBuffer.dbConnect before initStandard reads it.
     */
    private boolean dbConnect = true;

    public ControlDialog() {
        // The false argument makes the dialog modeless, so the desktop stays usable while it is
        // open.
        super(BINGODesktop.getInstance(), lc.get("cDTitle"), false);
        dbConnect = SessionBuffer.dbConnect;

	this.setSize(400,400);
        // code for languages

	String languageSelection=lc.get("cDLanguageSelect");

        // i and j start at -1 so the first token gets index 0; indexDisplay and indexStemmer stay
        // -1 when no token equals the session value.
        int i=-1;
        int j=-1;
        int indexDisplay=-1;
        int indexStemmer=-1;
        // Each localized string lists the choices separated by ';', so "A; B" yields the trimmed
        // items "A" and "B".
        StringTokenizer tokDisplay=new StringTokenizer(languageSelection,";");
        StringTokenizer tokStemmer=new StringTokenizer(lc.get("cDstemmerLangSelect"),";");

        String token;
        cbg1 = new JComboBox();
        cbg2 = new JComboBox();

        while (tokDisplay.hasMoreTokens()) {
            i++;
            token = tokDisplay.nextToken().trim();
            cbg1.addItem(token);
            // Exact, case-sensitive match against the session's current display language.
            if (token.equals(session.langFile))
                indexDisplay=i;
        }

        while (tokStemmer.hasMoreTokens()) {
            j++;
            String sl=session.stemmerLanguage;
            token = tokStemmer.nextToken().trim();
            cbg2.addItem(token);
            if (token.equals(sl))
                indexStemmer=j;
        }

        // When the session value was not found the index is still -1, and getItemAt(-1) returns
        // null rather than throwing.
        cbg1.setSelectedItem(cbg1.getItemAt(indexDisplay));
        cbg2.setSelectedItem(cbg2.getItemAt(indexStemmer));

        cb1 = new JComboBox(domain_cb1);
        cb3 = new JComboBox(domain_cb3);
        cb13 = new JComboBox(domain_cb13);
        Container content = getContentPane();
        Container cont1 = new Container();
        Container cont2 = new Container();
        Container cont3 = new Container();
        Container cont4 = new Container();

        content.setLayout(new BorderLayout());
        // GridLayout with a nonzero row count derives the columns from the component count, so the
        // rows must match the pairs added below: 10 in cont1, 9 in cont2, 7 in cont4.
        cont1.setLayout(new GridLayout(10, 2, 14, 7));
        cont2.setLayout(new GridLayout(9, 2, 14, 7));
        cont3.setLayout(new BorderLayout());
        cont4.setLayout(new GridLayout(7, 2, 14, 7));

        JButton ok = new JButton(lc.get("ok"));
        JButton cancel = new JButton(lc.get("cancel"));
        JButton saveConfig = new JButton(lc.get("cDSaveConfig"));
        JButton restoreDefault = new JButton(lc.get("cDRestoreDefault"));
        JPanel buttonPanel = new JPanel();

        cb1.setBackground(Color.white);
        cb1.setForeground(Color.blue);
        cb3.setBackground(Color.white);
        cb5.setBackground(Color.white);
        cb8.setBackground(Color.white);
        cb13.setBackground(Color.white);
        cb13.setForeground(Color.blue);

        // Each row is a label followed by its control, filled left then right.
        cont1.add(l3); cont1.add(cb3);
        cont1.add(l11); cont1.add(cb11);
        cont1.add(l12); cont1.add(cb12);
        cont1.add(l1); cont1.add(cb1);
        cont1.add(l13); cont1.add(cb13);
        cont1.add(l4); cont1.add(cb4);
        cont1.add(l7); cont1.add(cb7);
        cont1.add(l10); cont1.add(cb10);
        cont1.add(l8); cont1.add(cb8);
        cont1.add(l2); cont1.add(cb2);

        cbr0.setBackground(Color.white);
        cbr1.setBackground(Color.white);
        cbr9.setBackground(Color.white);

        cont2.add(l5); cont2.add(cb5);
        cont2.add(lr0); cont2.add(cbr0);
        cont2.add(lr1); cont2.add(cbr1);
        cont2.add(lr9); cont2.add(cbr9);
        cont2.add(lr7); cont2.add(cbr7);
        cont2.add(lr8); cont2.add(cbr8);
        cont2.add(lr2); cont2.add(cbr2);
        cont2.add(lr5); cont2.add(cbr5);
        cont2.add(lr6); cont2.add(cbr6);

        cont4.add(lg1); cont4.add(cbg1);
        cont4.add(lg2); cont4.add(cbg2);
        cont4.add(lg3); cont4.add(cbg3);
        cont4.add(lg4); cont4.add(cbg4);
        cont4.add(lg5); cont4.add(cbg5);
        cont4.add(lg6); cont4.add(cbg6);
        cont4.add(lg7); cont4.add(cbg7);

        buttonPanel.add(ok);
        buttonPanel.add(cancel);
        buttonPanel.add(saveConfig);
        buttonPanel.add(restoreDefault);
        buttonPanel.setBackground(Color.gray);

        // Only column 3, the allowed flag, can be edited; description, extension and size are
        // read-only.
        tableModel=new URLClassTableModel() {
            public boolean isCellEditable(int row, int col) {
                return (col==3)?true:false;
            }
        };

        // The JTable views the model through the sorter, so header clicks reorder rows on screen
        // while getAllowedMimes reads rows from tableModel directly.
        sorter=new TableSorter(tableModel);

        tableModel.setColumnNames(columnNames);

        table = new JTable(sorter);

        sorter.addMouseListenerToHeaderInTable(table);

        // Must come after the model and sorter exist, since it clears and refills tableModel.
        setMimeTypes();

        table.setBackground(Color.gray);
        table.setForeground(Color.white);
        cont3.add(new JScrollPane(table),BorderLayout.CENTER);


        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab(lc.get("cDCrawler"), cont1);
        tabbedPane.addTab(lc.get("cDDownload"), cont2);
        tabbedPane.addTab(lc.get("cDMimeTypes"),cont3);
        tabbedPane.addTab(lc.get("cDGeneral"), cont4);

        content.add(tabbedPane, BorderLayout.CENTER);
        content.add(buttonPanel, BorderLayout.SOUTH);

        // A JButton's action command defaults to its label text, which is why actionPerformed
        // matches commands against the same lc keys used to create the buttons.
        ok.addActionListener(this);
        cancel.addActionListener(this);
        saveConfig.addActionListener(this);
        restoreDefault.addActionListener(this);
        // Runs after the controls are placed so they show the current session values; the item
        // listener is attached only afterwards.
        initStandard();
        cbr7.addItemListener(this);
        setLocationRelativeTo(BINGODesktop.getInstance());
        // Set last, so getInstance sees a fully built dialog; every construction, including the
        // one in main, overwrites this reference.
        controlDialog = this;
    }

    private void initStandard() {
        // Reverse of commitSettings: softFocus true selects index 0, "Soft", otherwise "Hard".
        cb1.setSelectedIndex(session.softFocus ? 0 : 1);
        cb2.setSelected(session.storeStreams);
        // setSelectedIndex throws IllegalArgumentException for an index outside the list, so
        // useSVMClassifier must be 0 to 2 and crawlStrategy below 0 to 5.
        cb3.setSelectedIndex(session.useSVMClassifier);
        cb4.setText(String.valueOf(session.maxTunnelDistance));
        cb5.setText(String.valueOf(session.maxCrawlingDepth));
        cb7.setSelected(session.useGoogle);
        cb8.setText(String.valueOf(session.numGoogleRelated));
        cb10.setText(String.valueOf(session.numGoogleLink));
        cb13.setSelectedIndex(session.crawlStrategy);
        cb11.setSelected(session.useIndicators);
        cb12.setText(String.valueOf(session.numIndicators));
        cbr0.setText(String.valueOf(session.downloadTimeout));
        cbr1.setText(String.valueOf(session.maxCrawlerThreads));
        cbr2.setText(String.valueOf(session.batchSize));
        cbr5.setText(String.valueOf(session.chunkSize));
        cbr6.setText(String.valueOf(session.maxQueueSize));
        cbr7.setSelected(session.offlineCrawling);
        cbr8.setSelected(session.hostCrawling);
        cbr9.setText(String.valueOf(session.linksPerDoc));
        cbg4.setSelected(session.ignoreNoSparse);
        cbg5.setSelected(session.useLinkTable);
        cbg6.setText(String.valueOf(session.maxVisiblePages));
        cbg3.setText(String.valueOf(session.getLogLevel()));
        cbg7.setSelected(session.getTraceFlag());

        // without a database connection the database-backed options are disabled
        if (!dbConnect) {
            cb2.setEnabled(false);
            cbr2.setEnabled(false);
            cbr5.setEnabled(false);
            cbr7.setEnabled(false);
            cb11.setEnabled(false);
            cb12.setEnabled(false);
            // The session flag is cleared as well, not only the control.
            session.offlineCrawling=false;
            l2.setEnabled(false);
            lr2.setEnabled(false);
            lr5.setEnabled(false);
            lr7.setEnabled(false);
        }
    }

    /**
     * Tells the user of the first numeric field whose text is no whole number and returns false;
     * OK and Save commit nothing then.
     */
    private boolean numbersValid() {
        // Parallel arrays: the label at index i names the field at index i in the error message,
        // and together they cover every field commitSettings parses. Example: cb4 holding "3x"
        // fails parseInt, the message shows l4's text and "3x", and false returns before later
        // fields are checked.
        JTextField fields[] = {cb12, cb4, cb5, cb10, cb8, cbr0, cbr9, cbr1, cbr2, cbr5, cbr6, cbg6, cbg3};
        JLabel labels[] = {l12, l4, l5, l10, l8, lr0, lr9, lr1, lr2, lr5, lr6, lg6, lg3};
        for (int i = 0; i < fields.length; i++) {
            try {
                // Only whether parsing succeeds matters; the value is discarded and no range is
                // checked, so "-5" passes.
                Integer.parseInt(fields[i].getText());
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(this, labels[i].getText() + ": " + fields[i].getText(),
                        lc.get("cDTitle"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Copies every control into the session in the order shown. Integer.parseInt throws
     * NumberFormatException on empty or non-numeric text, and then the fields assigned before the
     * bad one keep their new values while the later ones are not set; numbersValid() checks the
     * fields first.
     */
    public void commitSettings() {
        // Both flags come from one combo, so exactly one of them is true after a commit.
        session.softFocus = (cb1.getSelectedIndex() == 0);
        session.hardFocus = (cb1.getSelectedIndex() == 1);
        session.storeStreams = cb2.isSelected();
        session.useSVMClassifier = cb3.getSelectedIndex();
        session.useIndicators = cb11.isSelected();
        session.numIndicators = Integer.parseInt(cb12.getText());
        session.maxTunnelDistance = Integer.parseInt(cb4.getText());
        session.maxCrawlingDepth = Integer.parseInt(cb5.getText());
        session.useGoogle = cb7.isSelected();
        session.numGoogleLink = Integer.parseInt(cb10.getText());
        session.numGoogleRelated = Integer.parseInt(cb8.getText());
        session.downloadTimeout = Integer.parseInt(cbr0.getText());
        session.linksPerDoc = Integer.parseInt(cbr9.getText());
        session.maxCrawlerThreads = Integer.parseInt(cbr1.getText());
        session.batchSize = Integer.parseInt(cbr2.getText());
        session.chunkSize = Integer.parseInt(cbr5.getText());
        session.maxQueueSize = Integer.parseInt(cbr6.getText());
        session.offlineCrawling = cbr7.isSelected();
        session.hostCrawling = cbr8.isSelected();
        // Rebuilt from the table's checked rows, so unchecking a row removes that type from the
        // allowed map.
        session.allowedMimes = getAllowedMimes();

        // Stored as the selected entry text, which is what the constructor compares against when
        // preselecting.
        session.langFile = (String) cbg1.getSelectedItem();
        session.ignoreNoSparse = cbg4.isSelected();
        session.useLinkTable = cbg5.isSelected();
        session.maxVisiblePages = Integer.parseInt(cbg6.getText());
        session.setLogLevel(Integer.parseInt(cbg3.getText()));
        session.setTraceFlag(cbg7.isSelected());
        session.crawlStrategy = cb13.getSelectedIndex();

        // The stemmer language is stored as listed (e.g. "English"): it names the stemmer class
        // net.sf.snowball.ext.EnglishStemmer and the folder bingo/data/stopwords/English.
        String stemmerLanguage = ((String)cbg2.getSelectedItem()).trim();
        session.setStemmerLanguage(stemmerLanguage);

        // Reloads the table from the new allowedMimes, so rows of the allowed map are listed first
        // again.
        setMimeTypes();
        // Indicators are reloaded only when enabled, and after numIndicators has been updated
        // above.
        if (session.useIndicators)
            session.loadIndicators();
    }

    public void itemStateChanged(ItemEvent e) {

    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        // OK and Save both stop here on a bad number, leaving the session unchanged and the dialog
        // open.
        if ((cmd == lc.get("cDSaveConfig") || cmd == lc.get("ok")) && !numbersValid()) {
            return;
        }
        if (cmd == lc.get("cDSaveConfig")) {
            session.log("selectedItem ==> "+cbg1.getSelectedItem(),4);
            // The check runs before commitSettings because that call overwrites session.langFile
            // with the selected item.
            if (!session.langFile.equalsIgnoreCase((String) cbg1.getSelectedItem())) {
                    JOptionPane.showMessageDialog(this, lc.get("cDRestartInfo"),
                        lc.get("cDRestartTitle")+"!", JOptionPane.INFORMATION_MESSAGE);
            }
            commitSettings();
            // Save persists even without a language change, unlike OK.
            session.saveConfig();
        } else if (cmd == lc.get("cDRestoreDefault")) {
            int resume = JOptionPane.showConfirmDialog(this, lc.get("cDRestoreTitle"),
                    lc.get("cDRestoreInfo")+"?", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
            if (resume == JOptionPane.YES_OPTION) {
                // initStandard copies the reset values into the controls but does not touch the
                // two language combos, so they are set explicitly after it.
                session.restoreDefault();

                initStandard();
                cbg1.setSelectedItem(session.langFile);
                cbg2.setSelectedItem(session.stemmerLanguage);
            }
        } else if (cmd == lc.get("ok")) {
            // OK persists the configuration only when the display language changed; otherwise the
            // settings live just in the session.
            if (!session.langFile.equalsIgnoreCase((String) cbg1.getSelectedItem())) {
                JOptionPane.showMessageDialog(this, lc.get("cDRestartInfo"),
                        lc.get("cDRestartTitle")+"!", JOptionPane.INFORMATION_MESSAGE);
                commitSettings();
                session.saveConfig();
            } else {
                commitSettings();
            }
            // Hidden, not disposed, so getInstance can show the same dialog again.
            setVisible(false);
        } else if (cmd == lc.get("cancel")) {
            // Cancel commits nothing to the session.
            setVisible(false);
        }
    }

    /**
     * reference to the ControlDialog instance (Singleton)
     */
    private static ControlDialog controlDialog = null;

    /**
     * this method returns an instance of this class (Singleton) for global use
     */
    public static ControlDialog getInstance() {
        // The constructor stores itself into controlDialog, so the result of new is not needed
        // here.
        if (controlDialog == null)
            new ControlDialog();
        return controlDialog;
    }

    /**
     * These field initializers run before the constructor body despite their position, so the
     * layout code can add them.
     */
    JLabel l1 = new JLabel(lc.get("cDFocus"));
    JLabel l2 = new JLabel(lc.get("cDUploadStreams"));
    JLabel l3 = new JLabel(lc.get("cDClassifier"));
    JLabel l4 = new JLabel(lc.get("cDTunnel"));
    JLabel l5 = new JLabel(lc.get("cDDepth"));
    JLabel l7 = new JLabel(lc.get("cDGoogleQuery"));
    JLabel l8 = new JLabel(lc.get("cDGoogleRelated"));
    JLabel l10 = new JLabel(lc.get("cDGoogleLinks"));
    JLabel l11 = new JLabel(lc.get("cDUseIndicators"));
    JLabel l12 = new JLabel(lc.get("cDNumIndicators"));
    JLabel l13 = new JLabel(lc.get("cDStrategy"));
    JLabel lr0 = new JLabel(lc.get("cDTimeOut"));
    JLabel lr1 = new JLabel(lc.get("cDThreads"));
    JLabel lr2 = new JLabel(lc.get("cDBatch"));
    JLabel lr5 = new JLabel(lc.get("cDChunk"));
    JLabel lr6 = new JLabel(lc.get("cDQueue"));
    JLabel lr7 = new JLabel(lc.get("cDOffline"));
    JLabel lr8 = new JLabel(lc.get("cDHost"));
    JLabel lr9 = new JLabel(lc.get("cDLinksPerDoc"));
    JLabel lg1 = new JLabel(lc.get("cDLanguageLabel"));
    JLabel lg2 = new JLabel(lc.get("cDstemmerLangLabel"));
    JLabel lg3 = new JLabel(lc.get("cDLogLevel"));
    JLabel lg4 = new JLabel(lc.get("cDignoreNoSparse"));
    JLabel lg5 = new JLabel(lc.get("cDuseLinkTableLabel"));
    JLabel lg6 = new JLabel(lc.get("cDmaxVisiblePages"));
    JLabel lg7 = new JLabel(lc.get("cDshowStackTrace"));

    private void setMimeTypes() {
        // Clears every row before refilling, so repeated calls do not duplicate entries.
        tableModel.setDataVector(new Vector());
        Iterator it = session.allowedMimes.values().iterator();

        while (it.hasNext()) {
            MimeType m = (MimeType) it.next();
            // Column order follows columnNames; the size is boxed as Integer, which
            // getAllowedMimes casts back.
            Object row[] = {m.getDescription(), m.getExtension(), new Integer(m.getMaxSize()), m.isAllowed()};
            tableModel.addRow(row);
        }

        // then every known type that is not already listed as allowed
        it=session.allMimes.values().iterator();
        while(it.hasNext()){
             MimeType m=(MimeType)it.next();
             // Membership is tested by description, the same key getAllowedMimes uses for its map.
             if (session.allowedMimes.get(m.getDescription())==null){
                     Object row[]={m.getDescription(),m.getExtension(),new Integer(m.getMaxSize()),m.isAllowed()};
                tableModel.addRow(row);
             }
        }
    }

    /**
     * Builds a map from description to a new MimeType marked allowed, from only the rows whose
     * column 3 is true. Example: a checked row ("PDF", "pdf", 500, true) gives key "PDF" mapped to
     * MimeType("pdf", "PDF", true, 500); a later row with the same description replaces it.
     */
    private HashMap getAllowedMimes() {
        HashMap result = new HashMap();

        boolean allowed;
        String description, extension;
        try {
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                allowed = ((Boolean) tableModel.getValueAt(i, 3)).booleanValue();
                if (allowed) {
                    int size = 0;
                    try {
                        // If column 2 does not hold an Integer the cast fails, the error is logged
                        // and the size stays 0.
                        size = ((Integer) tableModel.getValueAt(i, 2)).intValue();
                    } catch (Exception e) {

                        session.log(e);
                    }
                    description = (String) tableModel.getValueAt(i, 0);
                    extension = (String) tableModel.getValueAt(i, 1);
                    result.put(description, new MimeType(extension, description, true, size));
                }
            }
        } catch (Exception e) {
            session.log(e);
        }
        return result;
    }

    /**
     * Returns the localized name rather than the default component description.
     */
    public String toString() {
        return lc.get("cDToString");
    }

    /**
     * Builds and shows the dialog on its own; this construction also becomes the singleton.
     */
    public static void main(String[] args) {
        ControlDialog cg = new ControlDialog();
        cg.setVisible(true);
    }
}
