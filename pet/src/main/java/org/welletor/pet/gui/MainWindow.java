/*
 * Builds and runs the main Swing frame of a Petri net editor. The frame holds a toolbar, menus, a
 * tabbed area of PetriDocument editors, a plugin tree with Configuration and Info tabs, and a
 * results panel below them. Buttons and menu items call private handlers that fetch the selected
 * document through getCurrentDocument and forward to its net (tools, zoom, colours, clipboard,
 * undo) or to file choosers for open, save and image export. A simulation runs on the document and
 * a SimChecker timer polls until it ends, then fills a results table whose rows restore markings
 * when selected. Plugins are loaded from a plugins folder, sorted into category nodes, and run
 * against the selected net, writing into the shared results panel. The frame, the document tabs
 * and the results panel sit in static fields so other classes can reach the one live window, and
 * simulationTable decides whether the export buttons serve simulation results or the current
 * plugin.
 */
package org.welletor.pet.gui;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.GraphConstants;
import org.welletor.pet.gui.dialogs.AboutDialog;
import org.welletor.pet.petrinet.Arc;
import org.welletor.pet.petrinet.Comment;
import org.welletor.pet.petrinet.PetriNet;
import org.welletor.pet.petrinet.PetriNetMarking;
import org.welletor.pet.petrinet.Place;
import org.welletor.pet.petrinet.Transition;
import org.welletor.pet.plugins.Plugin;
import org.welletor.pet.plugins.PluginManager;

/**
 * Main window Class.
 * 
 */
public class MainWindow extends JFrame {
    /**
     * Last state of the grid toggle. openFile applies it to each newly opened document, so new
     * tabs match the ones already open.
     */
    private boolean gridvisible = true;

    /**
     * Last state of the labels toggle, applied by openFile to new documents in the same way as
     * gridvisible.
     */
    private boolean labelsvisible = true;

    /**
     * Filled by displaySimulationResults from the net's reached markings. Entries alternate
     * between a fired transition and the marking that followed it, so the size is expected to be
     * even.
     */
    private Vector markings;

    /**
     * Set in the constructor before initComponents runs, so listeners and the static getter see
     * this window. A second MainWindow would replace it, along with the static tabs and
     * resultsPanel.
     */
    static MainWindow win;

    /**
     * Shown in the status bar at start. Each Reminder created by setStatus puts it back after the
     * temporary message.
     */
    public static final String STATUSBAR_MESSAGE = "PeT 0.3.2 - Copyright (c) 2004-05 Alex Example";

    /* Table containing simulation data */
    private JTable simulationTable;

    /* Progress bar */
    private JProgressBar bar;

    /**
     * Passed to plugins in init together with progresslabel, for reporting their progress.
     */
    private JProgressBar progressbar;

    /**
     * Set from the second command-line argument in main. When true, the plugin panel starts
     * visible and the PNML file choosers open in debugpath.
     */
    public static boolean debug = false;

    /**
     * First command-line argument. Once the window is visible, main opens it as a document.
     */
    public static String initialFileName = null;

    /**
     * Start folder for the open and save choosers, used only when debug is true.
     */
    private String debugpath = "/home/user/Documents/petri";

    /**
     * Scrolls resultsPanel inside the results area at the bottom of the window.
     */
    private JScrollPane jScrollPane2;

    private static final long serialVersionUID = -8606849182977482351L;

    /**
     * Doubles as the status bar text. setStatus writes a message here and a Reminder restores
     * STATUSBAR_MESSAGE later.
     */
    private JLabel aboutLabel;

    private JToggleButton areaButton;

    private JToggleButton arrowButton;

    private JButton borderButton;

    private JToggleButton commentButton;

    private JMenuItem editCopyItem;

    private JMenuItem editCutItem;

    private JMenuItem editDeleteItem;

    private JMenu editMenu;

    private JMenuItem editPasteItem;

    private JMenuItem editRedoItem;

    private JMenuItem editUndoItem;

    private JMenuItem exportEPSItem;

    private JMenuItem exportGIFItem;

    private JMenu exportMenu;

    private JMenuItem exportPNGItem;

    /**
     * Exports the simulation table as a Matlab file when one is shown, or else asks the current
     * plugin to export its results.
     */
    private JButton exportResultsButton;

    private JButton exportHtmlButton;

    private JMenuItem fileCloseAllItem;

    private JMenuItem fileCloseItem;

    private JMenuItem fileExitItem;

    private JMenu fileMenu;

    private JMenuItem fileNewItem;

    private JMenuItem fileOpenItem;

    private JMenuItem fileSaveAsItem;

    private JMenuItem fileSaveItem;

    private JButton fillButton;

    private JMenuItem helpAboutItem;

    private JMenu helpMenu;

    private JLabel titleresults;

    private JLabel titleplugin;

    private JMenuBar jMenuBar1;

    private JPanel jPanel1;

    private JPanel jPanel10;

    private JPanel jPanel11;

    /**
     * Taken from pluginPanel, not built here. renderPluginConfig clears it and lets the current
     * plugin draw its options into it.
     */
    private JPanel optionsPanel;

    private JPanel jPanel3;

    /**
     * Results area in the bottom half of hSplitPane. It is hidden at start and shown by
     * toggleResults or showResultsPanel.
     */
    private JPanel bottomPanel;

    private JPanel jPanel5;

    /**
     * Static and shared with plugins through getResultsPanel and Plugin.init. Both simulation
     * results and plugin results replace its contents.
     */
    private static JPanel resultsPanel;

    /**
     * Left half of vSplitPane; holds the plugin tabs. togglePlugins shows or hides it.
     */
    private JPanel leftPanel;

    private JPanel jPanel8;

    private JPanel jPanel9;

    private JScrollPane jScrollPane1;

    private JSeparator jSeparator1;

    private JSeparator jSeparator10;

    private JSeparator jSeparator11;

    private JSeparator jSeparator2;

    private JSeparator jSeparator3;

    private JSeparator jSeparator4;

    private JSeparator jSeparator5;

    private JSeparator jSeparator6;

    private JSeparator jSeparator7;

    private JSeparator jSeparator8;

    private JSeparator jSeparator9;

    /**
     * Left side holds the plugin panel and right side holds the document tabs. The divider is 10
     * pixels while a side is shown and 0 while it is hidden.
     */
    private JSplitPane vSplitPane;

    /**
     * Splits vertically despite its name: the top holds the plugins and documents, the bottom
     * holds the results. A resize weight of 1.0 gives extra height to the top.
     */
    private JSplitPane hSplitPane;

    /**
     * Tab order is fixed in initComponents: 0 Plugins, 1 Configuration, 2 Info. The change
     * listener, renderPluginConfig and showPluginInfo rely on these indices.
     */
    private JTabbedPane plugintabs;

    /**
     * Static tab pane of open documents. Every component added is a PetriDocument, and the
     * handlers cast to that type without checking.
     */
    private static JTabbedPane tabs;

    private JToggleButton toggleGrid;

    private JToggleButton toggleLabels;

    private JToolBar viewToolBar;

    private JToolBar mainToolBar;

    /**
     * Root node "Plugins" holds category nodes, and each category holds leaf nodes whose user
     * object is a Plugin.
     */
    private JTree pluginsTree;

    private JButton newButton;

    private JButton openButton;

    private JToggleButton placeButton;

    private JButton redoButton;

    private JButton saveAsButton;

    private JButton saveButton;

    private JButton simResetButton;

    private JButton simStartButton;

    /**
     * Starts disabled. enableSimulation enables it while a simulation runs and disables start and
     * reset at the same time.
     */
    private JButton simStopButton;

    private JMenuItem simulationAutoStartItem;

    private JMenu simulationMenu;

    private JMenuItem simulationResetItem;

    private JMenuItem simulationStartItem;

    private JMenuItem simulationStopItem;

    private JToggleButton toggleNet;

    private JToggleButton togglePlugins;

    private JToggleButton toggleResults;

    private JMenuItem toolAreaItem;

    private JMenuItem toolArrowItem;

    private JMenuItem toolCommentItem;

    private JMenu toolMenu;

    private JMenuItem toolPlaceItem;

    private JMenuItem toolTransitionItem;

    private JToggleButton transButton;

    private JButton undoButton;

    private JButton zoomInButton;

    private JButton zoomOutButton;

    private JButton zoomResetButton;

    /**
     * Plugin last clicked in the tree. It drives the Info page, the Configuration tab and the
     * export buttons when no simulation table is shown.
     */
    private Plugin currentPlugin = null;

    /**
     * Handed to plugins in init together with progressbar.
     */
    private JLabel progresslabel;

    /**
     * Read-only HTML view in the Info tab, filled by infoPlugin and showPluginInfo.
     */
    private JEditorPane browser;

    /**
     * Configuration tab. renderPluginConfig calls setPlugin on it with the current plugin, or with
     * null when no document is open.
     */
    private PluginPanel pluginPanel;

    /* The plugin Manager */
    private PluginManager pm;

    /** Creates the main window. */
    public MainWindow() {
        // If the Windows look and feel cannot be set, the exception is dropped and Swing keeps its
        // default look.
        try {
            UIManager.setLookAndFeel(new WindowsLookAndFeel());
        } catch (Exception e) {
        }

        // Must come before initComponents: the components it creates reach the window through this
        // static field.
        MainWindow.win = this;
        setTitle("PeT");
        setIconImage(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/icon.gif"))
                .getImage());
        // The plugin toggle is set only after initComponents has built it. togglePlugins then
        // applies it, so the plugin panel is visible at start only in debug mode.
        initComponents();

        togglePlugins.setSelected(MainWindow.debug);
        togglePlugins();
    }

    /**
     * Gives code outside the frame the single live window, for example as the parent of dialogs.
     */
    public static MainWindow getMainWindow() {
        return MainWindow.win;
    }

    /**
     * Static access to the document tabs. Plugins receive the same pane in init.
     */
    public static JTabbedPane getTabs() {
        return MainWindow.tabs;
    }

    /**
     * Static access to the results panel that both simulation results and plugin results fill.
     */
    public static JPanel getResultsPanel() {
        return MainWindow.resultsPanel;
    }

    /**
     * Creates every component first, then wires the toolbar, status bar, split panes, plugin tabs,
     * results area and menus. Each button and menu item forwards to one private handler, and a
     * button and a menu item doing the same job share that handler. Plugins are loaded and the
     * tree listeners attached before pack, because the tree already exists at that point.
     */
    private void initComponents() {// GEN-BEGIN:initComponents
        mainToolBar = new JToolBar();
        newButton = new JButton();
        openButton = new JButton();
        saveButton = new JButton();
        saveAsButton = new JButton();
        jSeparator7 = new JSeparator();
        undoButton = new JButton();
        redoButton = new JButton();
        jSeparator8 = new JSeparator();
        placeButton = new JToggleButton();
        transButton = new JToggleButton();
        commentButton = new JToggleButton();
        areaButton = new JToggleButton();
        arrowButton = new JToggleButton();
        jSeparator9 = new JSeparator();
        simStartButton = new JButton();
        simStopButton = new JButton();
        simResetButton = new JButton();
        jSeparator10 = new JSeparator();
        zoomInButton = new JButton();
        zoomOutButton = new JButton();
        zoomResetButton = new JButton();
        toggleGrid = new JToggleButton();
        toggleLabels = new JToggleButton();
        jSeparator11 = new JSeparator();
        borderButton = new JButton();
        fillButton = new JButton();
        jPanel1 = new JPanel();
        aboutLabel = new JLabel();
        jPanel3 = new JPanel();
        hSplitPane = new JSplitPane();
        jPanel8 = new JPanel();
        vSplitPane = new JSplitPane();
        // Created here but stored in a static field, so each new window replaces the tabs that
        // getTabs returns.
        tabs = new JTabbedPane();
        leftPanel = new JPanel();
        viewToolBar = new JToolBar();
        toggleNet = new JToggleButton();
        togglePlugins = new JToggleButton();
        toggleResults = new JToggleButton();
        jPanel9 = new JPanel();
        plugintabs = new JTabbedPane();
        // Index 2 is the Info tab, so switching to it rebuilds the info page for currentPlugin. If
        // no plugin has been picked yet, infoPlugin does nothing.
        plugintabs.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                if (((JTabbedPane) evt.getSource()).getSelectedIndex() == 2) {
                    MainWindow.this.infoPlugin();
                }
            }
        });
        // The root has no plugins until loadPlugins runs addPlugin for each one.
        pluginsTree = new JTree(new DefaultMutableTreeNode("Plugins"));
        pluginPanel = new PluginPanel();
        // The options panel belongs to pluginPanel. Clearing or filling optionsPanel changes what
        // the Configuration tab shows.
        optionsPanel = pluginPanel.getOptionsPanel();
        jScrollPane1 = new JScrollPane();
        // Set to text/html so setText in infoPlugin renders the plugin's markup. It is not
        // editable, so it only displays.
        browser = new JEditorPane("text/html", "");
        browser.setEditable(false);
        jScrollPane1.setViewportView(browser);
        jPanel10 = new JPanel();
        titleplugin = new JLabel();
        bottomPanel = new JPanel();
        jPanel5 = new JPanel();
        titleresults = new JLabel();
        jPanel11 = new JPanel();
        exportResultsButton = new JButton();
        exportHtmlButton = new JButton();
        // The results panel sits in a scroll pane inside a holder with a 500 by 160 minimum, so
        // large plugin output scrolls instead of stretching the window.
        JPanel resultsHolder = new JPanel(new BorderLayout());
        MainWindow.resultsPanel = new JPanel(new BorderLayout());
        MainWindow.resultsPanel.setMinimumSize(new Dimension(500, 160));
        jScrollPane2 = new JScrollPane();
        jScrollPane2.setViewportView(MainWindow.resultsPanel);
        jScrollPane2.setMinimumSize(new Dimension(500, 160));
        resultsHolder.add(jScrollPane2, BorderLayout.CENTER);
        jMenuBar1 = new JMenuBar();
        fileMenu = new JMenu();
        fileNewItem = new JMenuItem();
        fileOpenItem = new JMenuItem();
        fileCloseItem = new JMenuItem();
        fileCloseAllItem = new JMenuItem();
        jSeparator1 = new JSeparator();
        fileSaveItem = new JMenuItem();
        fileSaveAsItem = new JMenuItem();
        exportMenu = new JMenu();
        exportPNGItem = new JMenuItem();
        exportGIFItem = new JMenuItem();
        exportEPSItem = new JMenuItem();
        jSeparator2 = new JSeparator();
        fileExitItem = new JMenuItem();
        editMenu = new JMenu();
        editUndoItem = new JMenuItem();
        editRedoItem = new JMenuItem();
        jSeparator3 = new JSeparator();
        editCutItem = new JMenuItem();
        editCopyItem = new JMenuItem();
        editPasteItem = new JMenuItem();
        editDeleteItem = new JMenuItem();
        simulationMenu = new JMenu();
        simulationStartItem = new JMenuItem();
        simulationAutoStartItem = new JMenuItem();
        jSeparator4 = new JSeparator();
        simulationStopItem = new JMenuItem();
        simulationResetItem = new JMenuItem();
        toolMenu = new JMenu();
        toolPlaceItem = new JMenuItem();
        toolTransitionItem = new JMenuItem();
        jSeparator5 = new JSeparator();
        toolCommentItem = new JMenuItem();
        toolAreaItem = new JMenuItem();
        jSeparator6 = new JSeparator();
        toolArrowItem = new JMenuItem();
        helpMenu = new JMenu();
        helpAboutItem = new JMenuItem();
        // Only one of the five tool toggles can be selected at a time. The tool handlers select
        // the matching toggle so the toolbar shows the active tool even when the menu chose it.
        ButtonGroup group = new ButtonGroup();
        group.add(placeButton);
        group.add(transButton);
        group.add(arrowButton);
        group.add(areaButton);
        group.add(commentButton);
        // Set again near the end of initComponents. formWindowClosing changes it on each close
        // attempt.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        mainToolBar.setFloatable(false);
        mainToolBar.setRollover(true);
        newButton.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/file_new.gif")));
        newButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The empty name tells openFile to create a new Untitled document instead of
                // loading one.
                MainWindow.this.openFile("");
            }
        });
        mainToolBar.add(newButton);
        openButton.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/file_open.gif")));
        openButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.fileOpen();
            }
        });
        mainToolBar.add(openButton);
        saveButton.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/file_save.gif")));
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.fileSave();
            }
        });
        mainToolBar.add(saveButton);
        saveAsButton.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/file_saveas.gif")));
        saveAsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.fileSaveAs();
            }
        });
        mainToolBar.add(saveAsButton);
        jSeparator7.setOrientation(SwingConstants.VERTICAL);
        jSeparator7.setMaximumSize(new Dimension(10, 32767));
        jSeparator7.setPreferredSize(new Dimension(5, 0));
        mainToolBar.add(jSeparator7);
        undoButton.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/edit_undo.gif")));
        undoButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.editUndo();
            }
        });
        mainToolBar.add(undoButton);
        redoButton.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/edit_redo.gif")));
        redoButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.editRedo();
            }
        });
        mainToolBar.add(redoButton);
        jSeparator8.setOrientation(SwingConstants.VERTICAL);
        jSeparator8.setMaximumSize(new Dimension(10, 32767));
        jSeparator8.setPreferredSize(new Dimension(5, 0));
        mainToolBar.add(jSeparator8);
        placeButton.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/tool_place.gif")));
        placeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.toolPlace();
            }
        });
        mainToolBar.add(placeButton);
        transButton.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/tool_transition.gif")));
        transButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.toolTransition();
            }
        });
        mainToolBar.add(transButton);
        commentButton.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/tool_comment.gif")));
        commentButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.toolComment();
            }
        });
        mainToolBar.add(commentButton);
        areaButton.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/tool_area.gif")));
        areaButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.toolArea();
            }
        });
        mainToolBar.add(areaButton);
        arrowButton.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/tool_arrow.gif")));
        arrowButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.toolSelect();
            }
        });
        mainToolBar.add(arrowButton);
        jSeparator9.setOrientation(SwingConstants.VERTICAL);
        jSeparator9.setMaximumSize(new Dimension(10, 32767));
        jSeparator9.setPreferredSize(new Dimension(5, 0));
        mainToolBar.add(jSeparator9);
        simStartButton.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/simulation_start.gif")));
        simStartButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The toolbar start button runs the automatic simulation. Manual simulation is
                // reachable only from the Simulation menu.
                MainWindow.this.simulationAutoStart();
            }
        });
        mainToolBar.add(simStartButton);
        simStopButton.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/simulation_stop.gif")));
        // Disabled until a simulation starts. enableSimulation keeps stop enabled only while start
        // and reset are disabled, and the other way round.
        simStopButton.setEnabled(false);
        simStopButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.simulationStop();
            }
        });
        mainToolBar.add(simStopButton);
        simResetButton.setIcon(new ImageIcon(getClass()
                .getResource("/org/welletor/pet/gui/images/simulation_reset.gif")));
        simResetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.simulationReset();
            }
        });
        mainToolBar.add(simResetButton);
        jSeparator10.setOrientation(SwingConstants.VERTICAL);
        jSeparator10.setMaximumSize(new Dimension(10, 32767));
        jSeparator10.setPreferredSize(new Dimension(5, 0));
        mainToolBar.add(jSeparator10);
        zoomInButton.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/zoom_in.gif")));
        zoomInButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.zoomIn();
            }
        });
        mainToolBar.add(zoomInButton);
        zoomOutButton.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/zoom_out.gif")));
        zoomOutButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.zoomOut();
            }
        });
        mainToolBar.add(zoomOutButton);
        zoomResetButton.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/zoom_reset.gif")));
        zoomResetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.zoomReset();
            }
        });
        mainToolBar.add(zoomResetButton);
        toggleGrid.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/view_grid.gif")));
        // Starts selected, matching gridvisible being true.
        toggleGrid.setSelected(true);
        toggleGrid.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.toggleGrid();
            }
        });
        mainToolBar.add(toggleGrid);
        toggleLabels.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/view_labels.gif")));
        // Starts selected, matching labelsvisible being true.
        toggleLabels.setSelected(true);
        toggleLabels.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.toggleLabels();
            }
        });
        mainToolBar.add(toggleLabels);
        jSeparator11.setOrientation(SwingConstants.VERTICAL);
        jSeparator11.setMaximumSize(new Dimension(10, 32767));
        jSeparator11.setPreferredSize(new Dimension(5, 0));
        mainToolBar.add(jSeparator11);
        borderButton.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/color_border.gif")));
        borderButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.colorChangeBorder();
            }
        });
        mainToolBar.add(borderButton);
        fillButton.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/color_fill.gif")));
        fillButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.colorChangeFill();
            }
        });
        mainToolBar.add(fillButton);
        getContentPane().add(mainToolBar, BorderLayout.NORTH);
        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));
        jPanel1.setBorder(new EtchedBorder());
        aboutLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        // The status bar starts with the product message. setStatus swaps it out for a short time.
        aboutLabel.setText(MainWindow.STATUSBAR_MESSAGE);
        jPanel1.add(aboutLabel);
        getContentPane().add(jPanel1, BorderLayout.SOUTH);
        jPanel3.setLayout(new BorderLayout());
        hSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // Weight 1.0 sends all extra height to the top component, so showing the results does not
        // shrink the editor when the window grows.
        hSplitPane.setResizeWeight(1.0);
        jPanel8.setLayout(new BorderLayout());
        vSplitPane.setRightComponent(MainWindow.tabs);
        leftPanel.setLayout(new BorderLayout());
        viewToolBar.setBorder(new EtchedBorder());
        viewToolBar.setFloatable(false);
        viewToolBar.setOrientation(SwingConstants.VERTICAL);
        viewToolBar.setRollover(true);
        toggleNet.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/view_graph.gif")));
        // The document tabs start visible, so the net toggle starts selected.
        toggleNet.setSelected(true);
        toggleNet.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.toggleNet();
            }
        });
        viewToolBar.add(toggleNet);
        togglePlugins.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/view_plugins.gif")));
        togglePlugins.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.togglePlugins();
            }
        });
        viewToolBar.add(togglePlugins);
        toggleResults.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/view_results.gif")));
        toggleResults.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.toggleResults();
            }
        });
        viewToolBar.add(toggleResults);
        getContentPane().add(viewToolBar, BorderLayout.WEST);
        jPanel9.setLayout(new BorderLayout());
        // Scroll layout keeps the three tabs on one row at the bottom, and the 250 pixel minimum
        // width stops the divider from collapsing the panel.
        plugintabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        plugintabs.setTabPlacement(JTabbedPane.BOTTOM);
        plugintabs.setMinimumSize(new Dimension(250, 47));
        plugintabs.addTab("Plugins", pluginsTree);
        plugintabs.addTab("Configuration", pluginPanel);
        plugintabs.addTab("Info", jScrollPane1);
        jPanel9.add(plugintabs, BorderLayout.CENTER);
        jPanel10.setLayout(new BorderLayout());
        titleplugin.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/view_results.gif")));
        titleplugin.setText("Plugins");
        jPanel10.add(titleplugin, BorderLayout.CENTER);
        jPanel9.add(jPanel10, BorderLayout.NORTH);
        leftPanel.add(jPanel9, BorderLayout.CENTER);
        vSplitPane.setLeftComponent(leftPanel);
        jPanel8.add(vSplitPane, BorderLayout.CENTER);
        hSplitPane.setTopComponent(jPanel8);
        bottomPanel.setLayout(new BorderLayout());
        jPanel5.setLayout(new BorderLayout());
        titleresults.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/view_results.gif")));
        titleresults.setText("Analysis / Simulation results");
        jPanel5.add(titleresults, BorderLayout.WEST);
        exportResultsButton.setIcon(new ImageIcon(getClass()
                .getResource("/org/welletor/pet/gui/images/plugin_export.gif")));
        exportResultsButton.setIconTextGap(0);
        // simulationTable is non-null only while simulation results are shown. renderPluginConfig
        // and setResultsTitle reset it to null so these buttons reach the current plugin instead.
        exportResultsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (MainWindow.this.simulationTable != null)
                    MainWindow.this.simulationExport();
                else if (MainWindow.this.currentPlugin != null)
                    MainWindow.this.currentPlugin.exportResults();
            }
        });
        exportHtmlButton.setIcon(new ImageIcon(getClass()
                .getResource("/org/welletor/pet/gui/images/plugin_exporthtml.gif")));
        exportHtmlButton.setIconTextGap(0);
        // Same choice as the results button: an HTML table of the simulation, or the plugin's own
        // HTML export.
        exportHtmlButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (MainWindow.this.simulationTable != null)
                    MainWindow.this.simulationExportHtml();
                else if (MainWindow.this.currentPlugin != null)
                    MainWindow.this.currentPlugin.exportHtml();
            }
        });
        jPanel11.add(exportHtmlButton);
        jPanel11.add(exportResultsButton);
        jPanel5.add(jPanel11, BorderLayout.EAST);
        bottomPanel.add(jPanel5, BorderLayout.NORTH);
        // Plugins lay out into a GridBagLayout. displaySimulationResults replaces it with a
        // BorderLayout before adding its table.
        MainWindow.resultsPanel.setLayout(new GridBagLayout());

        bottomPanel.add(resultsHolder, BorderLayout.CENTER);
        hSplitPane.setBottomComponent(bottomPanel);
        jPanel3.add(hSplitPane, BorderLayout.CENTER);
        getContentPane().add(jPanel3, BorderLayout.CENTER);
        fileMenu.setText("File");
        fileMenu.setName("fileMenu");
        fileNewItem.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/file_new.gif")));
        fileNewItem.setText("New");
        fileNewItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Same action as the toolbar New button: an empty name makes a fresh Untitled tab.
                MainWindow.this.openFile("");
            }
        });
        fileMenu.add(fileNewItem);
        fileOpenItem.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/file_open.gif")));
        fileOpenItem.setText("Open");
        fileOpenItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.fileOpen();
            }
        });
        fileMenu.add(fileOpenItem);
        fileCloseItem.setText("Close");
        fileCloseItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.fileClose();
            }
        });
        fileMenu.add(fileCloseItem);
        fileCloseAllItem.setText("Close All");
        fileCloseAllItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.fileCloseAll();
            }
        });
        fileMenu.add(fileCloseAllItem);
        fileMenu.add(jSeparator1);
        fileSaveItem.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/file_save.gif")));
        fileSaveItem.setText("Save");
        fileSaveItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.fileSave();
            }
        });
        fileMenu.add(fileSaveItem);
        fileSaveAsItem.setIcon(new ImageIcon(getClass()
                .getResource("/org/welletor/pet/gui/images/file_saveas.gif")));
        fileSaveAsItem.setText("Save as...");
        fileSaveAsItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.fileSaveAs();
            }
        });
        fileMenu.add(fileSaveAsItem);
        exportMenu.setText("Export");
        exportPNGItem.setText("As PNG image");
        exportPNGItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.exportToPNG();
            }
        });
        exportMenu.add(exportPNGItem);
        exportGIFItem.setText("As GIF image");
        exportGIFItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.exportToGIF();
            }
        });
        exportMenu.add(exportGIFItem);
        exportEPSItem.setText("As EPS image");
        exportEPSItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.exportToEPS();
            }
        });
        exportMenu.add(exportEPSItem);
        fileMenu.add(exportMenu);
        fileMenu.add(jSeparator2);
        fileExitItem.setText("Exit");
        fileExitItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.fileExit();
            }
        });
        fileMenu.add(fileExitItem);
        jMenuBar1.add(fileMenu);
        editMenu.setText("Edit");
        editUndoItem.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/edit_undo.gif")));
        editUndoItem.setText("Undo");
        editUndoItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.editUndo();
            }
        });
        editMenu.add(editUndoItem);
        editRedoItem.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/edit_redo.gif")));
        editRedoItem.setText("Redo");
        editRedoItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.editRedo();
            }
        });
        editMenu.add(editRedoItem);
        editMenu.add(jSeparator3);
        editCutItem.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/edit_cut.gif")));
        editCutItem.setText("Cut");
        editCutItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.editCut();
            }
        });
        editMenu.add(editCutItem);
        editCopyItem.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/edit_copy.gif")));
        editCopyItem.setText("Copy");
        editCopyItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.editCopy();
            }
        });
        editMenu.add(editCopyItem);
        editPasteItem.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/edit_paste.gif")));
        editPasteItem.setText("Paste");
        editPasteItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.editPaste();
            }
        });
        editMenu.add(editPasteItem);
        editDeleteItem.setIcon(new ImageIcon(getClass()
                .getResource("/org/welletor/pet/gui/images/edit_delete.gif")));
        editDeleteItem.setText("Delete");
        editDeleteItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.editDelete();
            }
        });
        editMenu.add(editDeleteItem);
        jMenuBar1.add(editMenu);
        simulationMenu.setText("Simulation");
        simulationStartItem.setIcon(new ImageIcon(getClass().getResource(
                "/org/welletor/pet/gui/images/simulation_start.gif")));
        // Manual and automatic simulation share the start icon but run different handlers.
        simulationStartItem.setText("Manual simulation");
        simulationStartItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.simulationManualStart();
            }
        });
        simulationMenu.add(simulationStartItem);
        simulationAutoStartItem.setIcon(new ImageIcon(getClass().getResource(
                "/org/welletor/pet/gui/images/simulation_start.gif")));
        simulationAutoStartItem.setText("Automatic (random) simulation");
        simulationAutoStartItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.simulationAutoStart();
            }
        });
        simulationMenu.add(simulationAutoStartItem);
        simulationMenu.add(jSeparator4);
        simulationStopItem.setIcon(new ImageIcon(getClass().getResource(
                "/org/welletor/pet/gui/images/simulation_stop.gif")));
        simulationStopItem.setText("Stop simulation");
        simulationStopItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.simulationStop();
            }
        });
        simulationMenu.add(simulationStopItem);
        simulationResetItem.setIcon(new ImageIcon(getClass().getResource(
                "/org/welletor/pet/gui/images/simulation_reset.gif")));
        simulationResetItem.setText("reset simulation");
        simulationResetItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.simulationReset();
            }
        });
        simulationMenu.add(simulationResetItem);
        jMenuBar1.add(simulationMenu);
        toolMenu.setText("Tool");
        toolPlaceItem.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/tool_place.gif")));
        toolPlaceItem.setText("Place");
        toolPlaceItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.toolPlace();
            }
        });
        toolMenu.add(toolPlaceItem);
        toolTransitionItem.setIcon(new ImageIcon(getClass().getResource(
                "/org/welletor/pet/gui/images/tool_transition.gif")));
        toolTransitionItem.setText("Transition");
        toolTransitionItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.toolTransition();
            }
        });
        toolMenu.add(toolTransitionItem);
        toolMenu.add(jSeparator5);
        toolCommentItem
                .setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/tool_comment.gif")));
        toolCommentItem.setText("Comment");
        toolCommentItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.toolComment();
            }
        });
        toolMenu.add(toolCommentItem);
        toolAreaItem.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/tool_area.gif")));
        toolAreaItem.setText("Dotted Area");
        toolAreaItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.toolArea();
            }
        });
        toolMenu.add(toolAreaItem);
        toolMenu.add(jSeparator6);
        toolArrowItem.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/tool_arrow.gif")));
        toolArrowItem.setText("Select");
        toolArrowItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.toolSelect();
            }
        });
        toolMenu.add(toolArrowItem);
        jMenuBar1.add(toolMenu);
        helpMenu.setText("Help");
        helpAboutItem.setIcon(new ImageIcon(getClass().getResource("/org/welletor/pet/gui/images/help_about.gif")));
        helpAboutItem.setText("About PeT");
        helpAboutItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MainWindow.this.helpAbout();
            }
        });
        helpMenu.add(helpAboutItem);
        jMenuBar1.add(helpMenu);
        // Only the document tabs are visible at start. Dividers of size 0 hide the split handles
        // until a panel is toggled on.
        bottomPanel.setVisible(false);
        leftPanel.setVisible(false);
        toggleNet.setSelected(true);
        togglePlugins.setSelected(false);
        toggleResults.setSelected(false);
        hSplitPane.setDividerSize(0);
        vSplitPane.setDividerSize(0);
        setJMenuBar(jMenuBar1);
        // The window packs to this 700 by 550 content size.
        getContentPane().setMinimumSize(new Dimension(700, 550));
        getContentPane().setPreferredSize(new Dimension(700, 550));
        // Must run after pluginsTree exists, because addPlugin inserts into its model.
        // createTreeListeners then attaches the click handling.
        loadPlugins();
        createTreeListeners();
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // JFrame passes the closing event to listeners before it applies the default close
        // operation. The value formWindowClosing sets therefore decides this close.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                MainWindow.this.formWindowClosing(evt);
            }
        });

        // Sizes the frame from the preferred size of the content pane.
        pack();
    }// GEN-END:initComponents

    /**
     * Runs for the frame's closing event. File > Exit goes through fileExit instead and does not
     * pass through here.
     */
    protected void formWindowClosing(WindowEvent evt) {// GEN-FIRST:event_formWindowClosing
        // With unsaved documents, only a Yes answer sets EXIT_ON_CLOSE. No, Cancel or closing the
        // dialog sets DO_NOTHING_ON_CLOSE and the window stays open. Without unsaved documents
        // the window closes.
        if (checkModified()) {
            if (JOptionPane.showConfirmDialog(this, "There are unsaved changes, close anyway?") == JOptionPane.YES_OPTION)
                setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            else
                setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        } else
            setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }// GEN-LAST:event_formWindowClosing

    /**
     * Only leaf nodes carry a Plugin, so clicks on the root or a category change nothing. A double
     * click first delivers a press with click count 1 and then one with count 2, so the plugin is
     * configured first and then run.
     */
    private void createTreeListeners() {
        // Single click selects a plugin, double click also runs it
        MouseAdapter treeMouseListener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // getRowForLocation returns -1 when the press misses every row. In that case
                // selPath is not used.
                int selRow = MainWindow.this.pluginsTree.getRowForLocation(e.getX(), e.getY());
                TreePath selPath = MainWindow.this.pluginsTree.getPathForLocation(e.getX(), e.getY());

                if (selRow != -1) if (e.getClickCount() == 1) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath.getLastPathComponent();
                    if (node.isLeaf()) {
                        // this is a leaf plugin node
                        MainWindow.this.currentPlugin = (Plugin) node.getUserObject();
                        MainWindow.this.renderPluginConfig(false);
                    }
                } else if (e.getClickCount() == 2) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath.getLastPathComponent();
                    if (node.isLeaf()) {
                        // this is a leaf plugin node
                        MainWindow.this.currentPlugin = (Plugin) node.getUserObject();
                        MainWindow.this.renderPluginConfig(true);
                    }
                }
            }
        };

        this.pluginsTree.addMouseListener(treeMouseListener);
    }

    /**
     * Shows or hides the document tabs from the toggle's state. A divider is shown only while the
     * tabs are visible, and resetToPreferredSizes puts it back at its preferred position.
     */
    private void toggleNet() {
        MainWindow.tabs.setVisible(this.toggleNet.isSelected());
        if (MainWindow.tabs.isVisible()) {
            this.vSplitPane.setDividerSize(10);
            this.vSplitPane.resetToPreferredSizes();
        } else
            this.vSplitPane.setDividerSize(0);
    }

    /**
     * ShowS / Hide plugins panel.
     * 
     */
    private void togglePlugins() {
        // Same scheme as toggleNet for the plugin panel. The constructor calls this once so the
        // debug flag takes effect.
        this.leftPanel.setVisible(this.togglePlugins.isSelected());
        if (this.leftPanel.isVisible()) {
            this.vSplitPane.setDividerSize(10);
            this.vSplitPane.resetToPreferredSizes();
        } else
            this.vSplitPane.setDividerSize(0);
    }

    /**
     * Same scheme on the horizontal split. showResultsPanel does the same steps but also forces
     * the toggle on.
     */
    private void toggleResults() {
        this.bottomPanel.setVisible(this.toggleResults.isSelected());
        if (this.bottomPanel.isVisible()) {
            this.hSplitPane.setDividerSize(10);
            this.hSplitPane.resetToPreferredSizes();
        } else
            this.hSplitPane.setDividerSize(0);
    }

    /**
     * Set the default tool for the current Document (Select tool).
     * 
     * @param document
     *            the current document.
     */
    private void setDefaultTool(PetriDocument document) {
        // A null document is ignored. Otherwise the net switches to the select tool and the arrow
        // toggle is selected to match.
        if (document != null) {
            document.getNet().setTool(PetriNet.TOOL_SELECT);
            this.arrowButton.setSelected(true);
        }
    }

    /**
     * Start simulation with current document. and ask for interval.
     */
    private void simulationAutoStart() {
        // Checks the net, then asks for the interval in milliseconds with 500 as the default.
        // Cancel returns null and does nothing, and a non-number such as "fast" shows an error and
        // returns. On a valid entry, the buttons switch to running mode, the net shows live
        // updates, the run starts, and a SimChecker polls until it ends.
        PetriDocument temp = getCurrentDocument();
        if (temp != null) {
            if (!isValidNet(temp.getNet())) {
                JOptionPane.showMessageDialog(MainWindow.win,
                        "Please add at least one place, one transition and one arc to the current net");
                return;
            }
            String input = JOptionPane.showInputDialog("Enter the firing interval (ms)", "500");
            if (input != null) {
                Integer interval;
                try {
                    interval = Integer.valueOf(input);
                } catch (NumberFormatException e) {
                    JOptionPane.showMessageDialog(MainWindow.win, "The firing interval must be a whole number of ms");
                    return;
                }
                enableSimulation(true);
                temp.getNet().setShowUpdate(true);
                temp.startAutoSimulation(interval);
                new SimChecker(temp);
            }
        }
    }

    /**
     * Disables stop, stops the run again, and rebuilds resultsPanel with a three-column table. It
     * pairs the alternating markings: six entries give three rows, each with the transition text,
     * the marking from toMatlab, and the PetriNetMarking object itself. Column 2 holds that object
     * so the selection listener can hand it back to the net. When no document is selected, an
     * empty table still gets the listener but is not added to the panel.
     */
    private void displaySimulationResults() {
        enableSimulation(false);
        MainWindow.resultsPanel.removeAll();
        this.titleresults.setText("Simulation results");
        this.simulationTable = new JTable(new DefaultTableModel());
        this.markings = new Vector();
        PetriDocument temp = getCurrentDocument();
        if (temp != null) {
            temp.stopSimulation();
            this.markings = temp.getNet().getReachedMarkings();

            String[] columnnames = { "Fired Transition", "Marking", "Detailed Marking" };
            Object[][] content = new Object[this.markings.size() / 2][columnnames.length];

            // markings alternate: fired transition, then the resulting marking
            for (int i = 0; i < this.markings.size(); i++, i++) {
                // i moves by two each pass, so row i/2 takes the transition at i and the marking
                // at i+1. With entries 0 to 5, the rows are 0, 1 and 2.
                content[i / 2][0] = this.markings.elementAt(i).toString();
                content[i / 2][1] = ((PetriNetMarking) this.markings.elementAt(i + 1)).toMatlab();
                content[i / 2][2] = this.markings.elementAt(i + 1);
            }
            this.simulationTable = new JTable(content, columnnames);
            MainWindow.resultsPanel.setLayout(new BorderLayout());
            MainWindow.resultsPanel.add(this.simulationTable, BorderLayout.CENTER);
            showResultsPanel();
        }
        this.simulationTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.simulationTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Waits for the final event of a selection change, so the marking is applied once
                // per selection and not on each adjusting step.
                if (e.getValueIsAdjusting()) return;

                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                if (!lsm.isSelectionEmpty()) {
                    int selectedRow = lsm.getMinSelectionIndex();
                    PetriNetMarking pnm = (PetriNetMarking) MainWindow.this.simulationTable.getModel().getValueAt(
                            selectedRow, 2);
                    // Puts the net back into the marking stored in column 2, so clicking a row
                    // replays that step of the run.
                    MainWindow.this.getCurrentDocument().getNet().setNetMarking(pnm);
                }
            }
        });
    }

    /**
     * Writes the table as a Matlab matrix named SimulationResults. A missing .m extension is
     * added, so "run" becomes "run.m", and the file is created first. Each table row becomes one
     * line of transition text and marking. An IOException while writing sets the failure message,
     * which setStatus shows.
     */
    private void simulationExport() {
        final String truemsg = "File exported.";
        String msg = truemsg;

        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new PetFileFilter("m", "Matlab Files"));
        int returnVal = chooser.showSaveDialog(MainWindow.win);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String filename = chooser.getSelectedFile().getAbsolutePath();
            if (!filename.toLowerCase().endsWith(".m"))
                filename += ".m";

            File selected = new File(filename);

            try {
                selected.createNewFile();
            } catch (IOException e2) {
                System.err.println("Cannot open " + selected.getAbsolutePath() + " for reading.");
                return;
            }

            // Write the exported file
            try {
                PrintWriter fw = new PrintWriter(new FileWriter(selected.getPath()), true);
                fw.println("SimulationResults = [");
                for (int i = 0; i < this.simulationTable.getModel().getRowCount(); i++) {
                    Object part = this.simulationTable.getModel().getValueAt(i, 0);
                    // Row 0 writes " - " in place of its transition text; later rows write their
                    // transition followed by a space.
                    if (i > 0)
                        fw.print(part.toString() + " ");
                    else
                        fw.print(" - ");
                    fw.println(this.simulationTable.getModel().getValueAt(i, 1).toString());
                }
                fw.println("]");
                fw.close();
            } catch (IOException ioe) {
                System.err.println("Unable to open file");
                msg = "Export FAILED!";
            }
            setStatus(msg);
        }
    }

    /**
     * HTML version of simulationExport. The same rows go into a two-column table, and row 0 shows
     * "-" in place of its transition. The .html extension is added when missing, and the status
     * bar reports the outcome.
     */
    private void simulationExportHtml() {
        final String truemsg = "File exported.";
        String msg = truemsg;

        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new PetFileFilter("html", "HTML Files"));
        int returnVal = chooser.showSaveDialog(MainWindow.win);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String filename = chooser.getSelectedFile().getAbsolutePath();
            if (!filename.toLowerCase().endsWith(".html"))
                filename += ".html";

            File selected = new File(filename);

            try {
                selected.createNewFile();
            } catch (IOException e2) {
                System.err.println("Cannot open " + selected.getAbsolutePath() + " for reading.");
                return;
            }

            // Write the exported file
            try {
                // The same rows as the Matlab export, as an HTML table.
                PrintWriter fw = new PrintWriter(new FileWriter(selected.getPath()), true);
                fw.println("<html>\n<body>\n<table border=\"1\">");
                fw.println("<tr><th>Fired Transition</th><th>Marking</th></tr>");
                for (int i = 0; i < this.simulationTable.getModel().getRowCount(); i++) {
                    Object part = this.simulationTable.getModel().getValueAt(i, 0);
                    if (i > 0)
                        fw.print("<tr><td>" + part.toString() + "</td>");
                    else
                        fw.print("<tr><td>-</td>");
                    fw.println("<td>" + this.simulationTable.getModel().getValueAt(i, 1).toString() + "</td></tr>");
                }
                fw.println("</table>\n</body>\n</html>");
                fw.close();
            } catch (IOException ioe) {
                System.err.println("Unable to open file");
                msg = "Export FAILED!";
            }
            setStatus(msg);
        }
    }

    /**
     * The message stays until a Reminder restores the default after 5 seconds. Each call starts
     * its own timer: a message set at 0 s and another at 3 s are both replaced at 5 s.
     */
    private void setStatus(String msg) {
        this.aboutLabel.setText(msg);
        new Reminder(5, this.aboutLabel, MainWindow.STATUSBAR_MESSAGE);
    }

    /**
     * Start manual simulation with current document.
     */
    private void simulationManualStart() {
        // Same net check as the automatic run. No interval is needed and no SimChecker is started,
        // so results come only from simulationStop.
        PetriDocument temp = getCurrentDocument();
        if (temp != null) {
            if (!isValidNet(temp.getNet())) {
                JOptionPane.showMessageDialog(MainWindow.win,
                        "Please add at least one place, one transition and one arc to the current net");
                return;
            }
            enableSimulation(true);
            temp.startManualSimulation();
        }
    }

    /**
     * Resets the simulation of the current document and clears the results panel.
     */
    private void simulationReset() {
        // Resets the document's simulation and re-enables start, then clears the results panel
        // even when no document is open. updateUI repaints the now empty panel.
        PetriDocument temp = getCurrentDocument();
        if (temp != null) {
            temp.resetSimulation();
            enableSimulation(false);
        }
        // Update the plugin table
        MainWindow.resultsPanel.removeAll();
        MainWindow.resultsPanel.updateUI();

    }

    /**
     * Stops the current simulation and show results.
     */
    private void simulationStop() {
        // displaySimulationResults disables the buttons and stops the run again, then fills the
        // table.
        PetriDocument temp = getCurrentDocument();
        if (temp != null) {
            enableSimulation(false);
            temp.stopSimulation();
            displaySimulationResults();
        }
    }

    /**
     * Start and reset are enabled exactly when stop is not. For example, true gives stop on, start
     * off, reset off.
     */
    private void enableSimulation(boolean enabled) {
        this.simStopButton.setEnabled(enabled);
        this.simResetButton.setEnabled(!enabled);
        this.simStartButton.setEnabled(!enabled);
    }

    /**
     * MainWindow entry point.
     */
    public static void main(String args[]) {
        // Arguments are positional: the first is a file to open, and the second must be exactly
        // "debug" to set the debug flag.
        if (args.length > 0)
            MainWindow.initialFileName = args[0];
        if (args.length > 1 && args[1].equals("debug"))
            MainWindow.debug = true;

        // The window is built and shown on the Swing event thread. The initial file is opened
        // after setVisible, so its tab appears in the visible frame.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                MainWindow win = new MainWindow();
                win.setVisible(true);
                if (MainWindow.initialFileName != null)
                    win.openFile(MainWindow.initialFileName);
            }
        });
    }

    /**
     * Null when loadPlugins could not create the manager.
     */
    public PluginManager getPluginManager() {
        return this.pm;
    }

    /**
     * Updates only the toolbar undo and redo buttons from the document's undo manager. The menu
     * items stay enabled either way. Nothing happens when no document is open.
     */
    public void setUndoRedo() {
        PetriDocument temp = getCurrentDocument();
        if (temp != null) {
            this.undoButton.setEnabled(temp.undoManager.canUndo());
            this.redoButton.setEnabled(temp.undoManager.canRedo());
        }
    }

    /**
     * Reset the zoom to original document size.
     */
    private void zoomReset() {
        // A scale of 1.0 is the document's own size.
        PetriDocument temp = getCurrentDocument();
        if (temp != null) temp.getNet().setScale(1.0);
    }

    /**
     * Multiplies the scale by 1.2 while it is below 8. Starting from 1.0, eleven steps give about
     * 7.43 and the twelfth gives about 8.92; after that, further calls change nothing. The
     * selected cell, if any, is scrolled back into view.
     */
    private void zoomIn() {
        PetriDocument temp = getCurrentDocument();
        if (temp != null) if (temp.getNet().getScale() < 8) {
            temp.getNet().setScale(temp.getNet().getScale() * 1.2);
            if (temp.getNet().getSelectionCell() != null) temp.getNet()
                    .scrollCellToVisible(temp.getNet().getSelectionCell());
        }
    }

    /**
     * Divides the scale by 1.2 per call, so 1.0 becomes about 0.833. The selection is then
     * scrolled into view as in zoomIn.
     */
    private void zoomOut() {
        PetriDocument temp = getCurrentDocument();
        if (temp != null) {
            temp.getNet().setScale(temp.getNet().getScale() / 1.2);
            if (temp.getNet().getSelectionCell() != null) temp.getNet()
                    .scrollCellToVisible(temp.getNet().getSelectionCell());
        }
    }

    /**
     * Check if the net is valid (at least one place, one transition and one arc).
     */
    private boolean isValidNet(PetriNet net) {
        // Null, or a net with an empty place, transition or arc array, fails. Both simulation
        // starts use this check.
        if (net == null) return false;
        if (net.getPlaces().length <= 0) return false;
        if (net.getTransitions().length <= 0) return false;
        if (net.getArcs().length <= 0) return false;
        return true;
    }

    /*
     * Get the currently active component in the tabbed pane.
     */
    private PetriDocument getCurrentDocument() {
        // plugintabs holds its three tabs once initComponents has run, so the result comes from
        // tabs.getSelectedComponent(), which is null when no document is open.
        if (this.plugintabs.getComponentCount() > 0)
            return (PetriDocument) MainWindow.tabs.getSelectedComponent();
        else
            return null;
    }

    /**
     * Show/hide the grid on all the panels.
     */
    private void toggleGrid() {
        // Stores the toggle state and applies it to every open document, not only the selected
        // one.
        this.gridvisible = this.toggleGrid.isSelected();
        for (int i = 0; i < MainWindow.tabs.getComponentCount(); i++)
            ((PetriDocument) MainWindow.tabs.getComponentAt(i)).getNet().setGridVisible(this.gridvisible);
    }

    /**
     * Show/hide labels on all the panels.
     */
    private void toggleLabels() {
        // Applies label visibility to every document. Each net's selection is cleared afterwards.
        this.labelsvisible = this.toggleLabels.isSelected();
        for (int i = 0; i < MainWindow.tabs.getComponentCount(); i++) {
            PetriDocument doc = (PetriDocument) MainWindow.tabs.getComponentAt(i);
            doc.setLablelsVisible(this.labelsvisible);
            doc.getNet().clearSelection();
        }
    }

    /**
     * Each tool method does nothing without an open document, so the toggle keeps its earlier
     * state in that case.
     */
    private void toolPlace() {
        if (getCurrentDocument() != null) {
            this.placeButton.setSelected(true);
            // The matching toggle is selected as well, so menu and toolbar choices stay in step
            // through the ButtonGroup.
            getCurrentDocument().getNet().setTool(PetriNet.TOOL_PLACE);
        }
    }

    /**
     * Selects the transition toggle and sets the transition tool on the current net.
     */
    private void toolTransition() {
        if (getCurrentDocument() != null) {
            this.transButton.setSelected(true);
            getCurrentDocument().getNet().setTool(PetriNet.TOOL_TRANSITION);
        }
    }

    /**
     * Also called, in effect, by setDefaultTool when a document is opened.
     */
    private void toolSelect() {
        if (getCurrentDocument() != null) {
            this.arrowButton.setSelected(true);
            getCurrentDocument().getNet().setTool(PetriNet.TOOL_SELECT);
        }
    }

    /**
     * Area tool draws the dotted areas offered in the Tool menu.
     */
    private void toolArea() {
        if (getCurrentDocument() != null) {
            this.areaButton.setSelected(true);
            getCurrentDocument().getNet().setTool(PetriNet.TOOL_AREA);
        }
    }

    /**
     * Selects the comment toggle and sets the comment tool on the current net.
     */
    private void toolComment() {
        if (getCurrentDocument() != null) {
            this.commentButton.setSelected(true);
            getCurrentDocument().getNet().setTool(PetriNet.TOOL_COMMENT);
        }
    }

    /**
     * Looks for an existing node whose text equals the plugin's category, creating one at its
     * sorted place under the root if none exists. The plugin leaf is then inserted at its sorted
     * place inside the category. The search covers every node, leaves included. When several
     * match, the last in depth-first order wins.
     */
    protected void addPlugin(Plugin p) {
        String name = p.getName();
        String category = p.getCategory();

        DefaultMutableTreeNode category_node = null;
        Vector nodes = new Vector();
        visitAllNodes((TreeNode) this.pluginsTree.getModel().getRoot(), nodes);
        for (int i = 0; i < nodes.size(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.elementAt(i);
            if (node.toString().equals(category)) category_node = node;
        }

        if (category_node == null) {
            // Computed before the category node exists, so the index counts only the existing
            // categories.
            int index = getPluginIndex(null, category);
            category_node = new DefaultMutableTreeNode(category);
            ((DefaultMutableTreeNode) this.pluginsTree.getModel().getRoot()).insert(category_node, index);
        }

        // insert plugin in the correct spot
        int index = getPluginIndex(category_node, name);
        category_node.insert(new DefaultMutableTreeNode(p), index);
    }

    /**
     * Depth-first, parent before children: the root comes first, then each category followed by
     * its plugin leaves.
     */
    private void visitAllNodes(TreeNode node, Vector v) {
        v.add(node);
        if (node.getChildCount() >= 0) {
            for (Enumeration e = node.children(); e.hasMoreElements();) {
                TreeNode treenode = (TreeNode) e.nextElement();
                visitAllNodes(treenode, v);
            }
        }
    }

    /**
     * Removes the folder and the last extension: "nets/a.b.pnml" gives "a.b", and a name with no
     * dot comes back whole.
     */
    private String basename(String filename) {
        File file = new File(filename);
        if (file.getName().lastIndexOf('.') == -1)
            return file.getName();
        else
            return file.getName().substring(0, file.getName().lastIndexOf('.'));
    }

    /**
     * True as soon as any open document reports a change. The close and exit paths use it to
     * decide whether to ask.
     */
    private boolean checkModified() {
        for (int i = 0; i < MainWindow.tabs.getComponentCount(); i++)
            if (((PetriDocument) MainWindow.tabs.getComponentAt(i)).hasChanged()) return true;
        return false;
    }

    /**
     * Null means the dialog was cancelled, and the colour handlers then change nothing.
     */
    private Color chooseColor() {
        return JColorChooser.showDialog(MainWindow.win, "Choose Color", null);
    }

    /**
     * Needs an open document with a non-empty selection. The chosen colour becomes the line,
     * border and foreground colour of every selected cell in one edit.
     */
    private void colorChangeBorder() {
        PetriDocument doc = getCurrentDocument();
        if (doc != null && !doc.getNet().isSelectionEmpty()) {
            Color color = chooseColor();

            if (color != null) {
                AttributeMap attr = new AttributeMap();
                GraphConstants.setLineColor(attr, color);
                GraphConstants.setBorderColor(attr, color);
                GraphConstants.setForeground(attr, color);

                // The map is copied, and any bounds or points entries are dropped, so the edit
                // carries only colour and leaves the cells' geometry as it is.
                Map nested = new Hashtable(attr);
                nested.remove("bounds");
                nested.remove("points");
                doc.getNet().getGraphLayoutCache().edit(doc.getNet().getSelectionCells(), nested);
            }
        }
    }

    /**
     * Same flow as colorChangeBorder, but only the background (fill) colour is set.
     */
    private void colorChangeFill() {
        PetriDocument doc = getCurrentDocument();
        if (doc != null && !doc.getNet().isSelectionEmpty()) {
            Color color = chooseColor();

            if (color != null) {
                AttributeMap attr = new AttributeMap();
                GraphConstants.setBackground(attr, color);

                Map nested = new Hashtable(attr);
                nested.remove("bounds");
                nested.remove("points");
                doc.getNet().getGraphLayoutCache().edit(doc.getNet().getSelectionCells(), nested);
            }
        }
    }

    /**
     * The name labels also stay deselected after the copy, because they are removed from the live
     * selection before the copy action runs.
     */
    private void editCopy() {
        PetriDocument doc = getCurrentDocument();
        if (doc != null) {
            Object[] cells = doc.getNet().getSelectionCells();
            // name labels are not copied, they are recreated on paste
            for (int i = 0; i < cells.length; i++)
                if (cells[i] instanceof Comment) if (((Comment) cells[i]).isName) doc.getNet()
                        .removeSelectionCell(cells[i]);
            TransferHandler.getCopyAction().actionPerformed(new ActionEvent(doc.getNet(), 0, "Copy"));
        }
    }

    /**
     * Runs Swing's cut action on the net, then collects every arc in the whole net with a null
     * source or target and removes them through the document.
     */
    private void editCut() {
        PetriDocument doc = getCurrentDocument();
        if (doc != null) {
            TransferHandler.getCutAction().actionPerformed(new ActionEvent(doc.getNet(), 0, "Cut"));
            // Arcs of a cut place or transition are left without that end; like Delete, Cut
            // removes them.
            Vector dangling = new Vector();
            Arc[] arcs = doc.getNet().getArcs();
            for (int i = 0; i < arcs.length; i++)
                if (arcs[i].getSource() == null || arcs[i].getTarget() == null) dangling.add(arcs[i]);
            doc.removeCells(dangling.toArray());
        }
    }

    /**
     * Removal goes through the document's removeCells, as Cut does for dangling arcs. An empty
     * selection is a no-op.
     */
    private void editDelete() {
        PetriDocument doc = getCurrentDocument();
        if (doc != null && !doc.getNet().isSelectionEmpty()) {
            doc.removeCells(doc.getNet().getSelectionCells());
        }
    }

    /**
     * After Swing's paste action, any place or transition without a label gets a new bold name
     * label. Its position is the element's bounds plus coffset and its size is csize: bounds at
     * (100,40), coffset (0,30) and csize (60,15) put the label at (100,70), 60 by 15. This
     * rebuilds the labels that editCopy left out.
     */
    private void editPaste() {
        PetriDocument doc = getCurrentDocument();
        if (doc != null) {
            TransferHandler.getPasteAction().actionPerformed(new ActionEvent(doc.getNet(), 0, "Paste"));

            Place[] places = doc.getNet().getPlaces();
            for (int i = 0; i < places.length; i++)
                if (places[i].getComment() == null) {
                    Comment comment = new Comment(doc.getNet(), places[i].getName());
                    comment.setBold();
                    comment.isName = true;
                    Rectangle bounds = places[i].getBounds();
                    Dimension coffset = places[i].coffset;
                    Dimension csize = places[i].csize;

                    comment.setBound(new Rectangle(bounds.x + coffset.width, bounds.y + coffset.height,
                            csize.width, csize.height));
                    places[i].setComment(comment);
                }
            Transition[] transitions = doc.getNet().getTransitions();
            for (int i = 0; i < transitions.length; i++)
                if (transitions[i].getComment() == null) {
                    Comment comment = new Comment(doc.getNet(), transitions[i].getName());
                    comment.setBold();
                    comment.isName = true;
                    Rectangle bounds = transitions[i].getBounds();
                    Dimension coffset = transitions[i].coffset;
                    Dimension csize = transitions[i].csize;

                    comment.setBound(new Rectangle(bounds.x + coffset.width, bounds.y + coffset.height,
                            csize.width, csize.height));
                    transitions[i].setComment(comment);
                }
        }
    }

    /**
     * Delegates to the document. The toolbar state is updated through setUndoRedo.
     */
    private void editRedo() {
        PetriDocument doc = getCurrentDocument();
        if (doc != null) doc.redo();
    }

    /**
     * Delegates to the document's undo.
     */
    private void editUndo() {
        PetriDocument doc = getCurrentDocument();
        if (doc != null) doc.undo();
    }

    // EPS export
    private void exportToEPS() {
        // Asks for a file, adds .eps when missing (the check ignores case, so "NET.EPS" is kept),
        // and lets the document write it. The boolean result picks the status message.
        PetriDocument temp = getCurrentDocument();
        if (temp != null) {
            JFileChooser chooser = new JFileChooser();
            chooser.setFileFilter(new PetFileFilter("eps", "EPS Files"));
            int returnVal = chooser.showSaveDialog(getMainWindow());
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                String filename = chooser.getSelectedFile().getAbsolutePath();
                if (!filename.toLowerCase().endsWith(".eps")) filename += ".eps";

                if (temp.exportToEPS(filename))
                    setStatus("File exported.");
                else
                    setStatus("Export FAILED.");
            }
        }
    }

    // GIF export
    private void exportToGIF() {
        // Same flow as exportToEPS with the .gif extension.
        PetriDocument temp = getCurrentDocument();
        if (temp != null) {
            JFileChooser chooser = new JFileChooser();
            chooser.setFileFilter(new PetFileFilter("gif", "GIF Files"));
            int returnVal = chooser.showSaveDialog(getMainWindow());
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                String filename = chooser.getSelectedFile().getAbsolutePath();
                if (!filename.toLowerCase().endsWith(".gif")) filename += ".gif";

                if (temp.exportToGIF(filename))
                    setStatus("File exported.");
                else
                    setStatus("Export FAILED.");
            }
        }
    }

    // PNG export
    private void exportToPNG() {
        // Same flow as exportToEPS with the .png extension.
        PetriDocument temp = getCurrentDocument();
        if (temp != null) {
            JFileChooser chooser = new JFileChooser();
            chooser.setFileFilter(new PetFileFilter("png", "PNG Files"));
            int returnVal = chooser.showSaveDialog(getMainWindow());
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                String filename = chooser.getSelectedFile().getAbsolutePath();
                if (!filename.toLowerCase().endsWith(".png")) filename += ".png";

                if (temp.exportToPNG(filename))
                    setStatus("File exported.");
                else
                    setStatus("Export FAILED.");
            }
        }
    }

    /**
     * An unchanged tab closes at once. A changed one closes only on Yes; No, Cancel or closing the
     * dialog keep it.
     */
    private void fileClose() {
        PetriDocument doc = getCurrentDocument();
        if (doc != null) {
            if (doc.hasChanged()) {
                if (JOptionPane.showConfirmDialog(this, "There are unsaved changes, close anyway?") == JOptionPane.YES_OPTION)
                    MainWindow.tabs.remove(doc);
            } else
                MainWindow.tabs.remove(doc);
        }
    }

    /**
     * One prompt covers all tabs: Yes removes every document, and any other answer keeps them all.
     */
    private void fileCloseAll() {
        boolean ok = false;
        if (!checkModified())
            ok = true;
        else if (JOptionPane.showConfirmDialog(this, "There are unsaved changes, close anyway?") == JOptionPane.YES_OPTION)
            ok = true;
        if (ok) MainWindow.tabs.removeAll();
    }

    /**
     * Exits the process directly with System.exit, without going through the window listener.
     */
    private void fileExit() {
        boolean ok = false;
        if (!checkModified())
            ok = true;
        else if (JOptionPane.showConfirmDialog(this, "There are unsaved changes, exit anyway?") == JOptionPane.YES_OPTION)
            ok = true;
        if (ok) System.exit(0);
    }

    /**
     * Opening a file already shown in a tab selects that tab instead of loading it twice; openFile
     * does the check.
     */
    private void fileOpen() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new PetFileFilter("pnml", "PNML Files"));
        if (MainWindow.debug) chooser.setCurrentDirectory(new File(this.debugpath));
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION)
            openFile(chooser.getSelectedFile().getAbsolutePath());
    }

    /**
     * An unchanged document is not written and only gets a status message. An Untitled document
     * asks for a file name, so "net" becomes "net.pnml"; cancelling returns without saving. After
     * a successful save, the tab title changes only if it still reads Untitled.
     */
    private void fileSave() {
        PetriDocument doc = getCurrentDocument();
        if (doc != null) {
            if (doc.hasChanged()) {
                String filename = null;

                if (doc.getFileName().equals("Untitled")) {
                    JFileChooser chooser = new JFileChooser();
                    chooser.setFileFilter(new PetFileFilter("pnml", "PNML Files"));
                    if (MainWindow.debug) chooser.setCurrentDirectory(new File(this.debugpath));
                    int returnVal = chooser.showSaveDialog(this);
                    if (returnVal != JFileChooser.APPROVE_OPTION)
                        return;
                    else {
                        filename = chooser.getSelectedFile().getAbsolutePath();
                        if (!filename.toLowerCase().endsWith(".pnml")) filename += ".pnml";
                    }
                } else
                    filename = doc.getFileName();

                if (doc.saveToFile(filename)) {
                    int index = MainWindow.tabs.getSelectedIndex();
                    setStatus("File saved.");
                    if (MainWindow.tabs.getTitleAt(index).equals("Untitled"))
                        MainWindow.tabs.setTitleAt(index, basename(filename));
                } else
                    setStatus("Save FAILED!");
            } else
                setStatus("File is unchanged");
            System.out.print(doc.getFileName());
        }
    }

    /**
     * Always asks for a file name, even for named documents. After a successful save, the tab
     * takes the new base name, so "/x/net2.pnml" gives "net2". Only success updates the status
     * bar.
     */
    private void fileSaveAs() {
        PetriDocument doc = getCurrentDocument();
        if (doc != null) {
            JFileChooser chooser = new JFileChooser();
            chooser.setFileFilter(new PetFileFilter("pnml", "PNML Files"));
            if (MainWindow.debug) chooser.setCurrentDirectory(new File(this.debugpath));
            int returnVal = chooser.showSaveDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                String filename = chooser.getSelectedFile().getAbsolutePath();
                if (!filename.toLowerCase().endsWith(".pnml")) filename += ".pnml";

                if (doc.saveToFile(filename)) {
                    int index = MainWindow.tabs.getSelectedIndex();
                    MainWindow.tabs.setTitleAt(index, basename(filename));
                    setStatus("File saved.");
                }
            }
        }
    }

    /**
     * Finds the correct spot where to place the plugin leaf in the tree, based on alphabetic order.
     * 
     * @param parent
     * @param example
     * @return the index for the new node
     */
    private int getPluginIndex(TreeNode parent, String example) {
        // Returns the index of the first child whose text sorts after example, using
        // case-sensitive compareTo, or the child count when none does. Inserting "Reach" among
        // "Analysis" and "Simulation" gives index 1.
        Enumeration children;
        if (parent == null)
            children = ((TreeNode) this.pluginsTree.getModel().getRoot()).children();
        else
            children = parent.children();

        int index = 0;
        while (children.hasMoreElements()) {
            TreeNode child = (TreeNode) children.nextElement();
            if (example.compareTo(child.toString()) < 0) return index;
            index++;
        }
        return index;
    }

    /**
     * Modal dialog: setVisible blocks until it is closed.
     */
    private void helpAbout() {
        AboutDialog dialog = new AboutDialog(MainWindow.win, true);
        dialog.setVisible(true);
    }

    /**
     * Rebuilds the Info page from the current plugin's name and info. The info text is inserted as
     * raw HTML. With no current plugin the page is left as it was.
     */
    private void infoPlugin() {
        if (this.currentPlugin != null) {

            String html = "";

            html += "<html><head> <STYLE TYPE=\"text/css\" MEDIA=screen>\n<!--\n"
                    + "body {margin:10px 10px 10px 10px; background:#FFFFFF; font-size: 11pt; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n"
                    + "table {text-align: left; border-collapse:collapse;}\n"
                    + "td {font-style: bold; text-align: left; border: thin solid #C0C0C0; font-size: 11pt; padding:5px; font-family: Monospace, 'Courier New', 'Andale Mono';}\n"
                    + "h1, h2, h3, h4 {font-style: bold; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n"
                    + "th {font-size: 11pt; background-color:#DDDDDD; border: thin solid #C0C0C0; padding:5px;}\n"
                    + "A:* { color: #668592;}\n" + "-->\n" + "</STYLE></head><body>\n";
            html += "<h3>" + this.currentPlugin.getName() + "</h3>";
            html += this.currentPlugin.getInfo() + "\n";
            html += "</body></html>";
            this.browser.setText(html);
            this.browser.setCaretPosition(0);
        }
    }

    /**
     * Plugins are read from a "plugins" folder in the working directory. If the manager cannot be
     * created, pm stays null and the method returns. The Hashtable returns plugins in no fixed
     * order, which is why addPlugin sorts each insert. The tree is expanded once all plugins are
     * in.
     */
    protected void loadPlugins() {
        File file = new File(".");
        String temp = file.getAbsolutePath()
                + System.getProperty("file.separator")
                + "plugins"
                + System.getProperty("file.separator");
        File directory = new File(temp);
        try {
            this.pm = new PluginManager(directory);
        } catch (Exception e) {
            // The window then starts with an empty plugin tree.
            System.out.println("Could not load Plugin Manager");
            return;
        }

        Hashtable plugins_hash = this.pm.getPlugins();
        for (Enumeration e = plugins_hash.keys(); e.hasMoreElements();) {
            addPlugin((Plugin) plugins_hash.get(e.nextElement()));
        }

        expandAll(this.pluginsTree, true);
    }

    /**
     * First looks for a tab whose file name equals filename and selects it if found. Otherwise it
     * adds a new PetriDocument tab: "" makes an Untitled one, and any other name loads that file.
     * Each new document gets the select tool, the current grid and label settings, and an empty
     * selection. New never matches an existing tab, because an Untitled document's name is
     * "Untitled", not "".
     */
    private void openFile(String filename) {
        PetriDocument doc = null;
        for (int i = 0; i < MainWindow.tabs.getComponentCount(); i++) {
            PetriDocument temp = (PetriDocument) MainWindow.tabs.getComponentAt(i);
            if (temp.getFileName().equals(filename)) doc = temp;
        }
        if (doc != null) {
            MainWindow.tabs.setSelectedComponent(doc);
            return;
        }

        if (doc == null) {
            String filebasename = "Untitled";
            if (filename != "") filebasename = basename(filename);
            doc = new PetriDocument(MainWindow.tabs);
            MainWindow.tabs.add(doc, filebasename);
        }
        MainWindow.tabs.setSelectedComponent(doc);
        if (filename != "")
            doc.loadFromFile(filename);
        else
            doc.setFileName("Untitled");
        setDefaultTool(doc);
        doc.getNet().setGridVisible(this.gridvisible);
        doc.setLablelsVisible(this.labelsvisible);
        doc.getNet().clearSelection();
    }

    /**
     * Does nothing while bar is null.
     */
    private void progress(int progress) {
        if (this.bar != null) this.bar.setValue(progress);
    }

    /**
     * With no open document, the Configuration tab is cleared. Otherwise the plugin is shown, its
     * options are rendered, and the results are reset. With run set, the net is checked first: a
     * valid net switches to Configuration, and an invalid one shows the plugin's message. A plugin
     * with no options is then checked again and run into resultsPanel. The second message appears
     * only if the first check passed, so the user never sees it twice. Plugins with options are
     * configured but not run here.
     */
    private void renderPluginConfig(boolean run) {
        if (getCurrentDocument() == null) {
            this.pluginPanel.setPlugin(null);
            return;
        }

        String valid = null, valid2 = null;
        if (this.currentPlugin != null) {

            this.pluginPanel.setPlugin(this.currentPlugin);
            this.optionsPanel.removeAll();
            if (run) {
                valid2 = this.currentPlugin.isValidNet(getCurrentDocument().getNet());
                if (valid2 == null)
                    this.plugintabs.setSelectedIndex(1);
                else
                    JOptionPane.showMessageDialog(MainWindow.win, valid2);
            }
            // Clearing results and dropping simulationTable hands the export buttons to this
            // plugin.
            MainWindow.resultsPanel.removeAll();
            this.simulationTable = null;
            this.titleplugin.setText(this.currentPlugin.getName());

            this.currentPlugin.renderOptions(this.optionsPanel);

            if ((!this.currentPlugin.hasOptions()) && run) {

                valid = this.currentPlugin.isValidNet(getCurrentDocument().getNet());

                if (valid == null) {
                    if (this.currentPlugin.hasResults()) {
                        showResultsPanel();
                        this.titleresults.setText("Plugin results: " + this.currentPlugin.getName() + " ("
                                + basename(getCurrentDocument().getFileName()) + ")");
                    }
                    // The plugin gets the document tabs, the progress widgets and the shared
                    // results panel before run is called.
                    this.currentPlugin.init(MainWindow.tabs, this.progressbar, this.progresslabel,
                            MainWindow.resultsPanel);
                    showResultsPanel();
                    this.currentPlugin.run();
                } else if (valid2 == null) JOptionPane.showMessageDialog(MainWindow.win, valid);
            }
        } else
            System.err.println("An error occurred while loading the plugin");
    }

    /**
     * Unlike toggleResults, this also selects the toggle, so the button matches the now visible
     * panel.
     */
    public void showResultsPanel() {
        this.toggleResults.setSelected(true);
        this.bottomPanel.setVisible(true);
        this.hSplitPane.setDividerSize(10);
        this.hSplitPane.resetToPreferredSizes();
    }

    /**
     * Polls the document every 500 ms on a java.util.Timer thread. It schedules one task at a
     * time, and each task schedules the next while the run is going on.
     */
    class SimChecker {
        Timer timer;

        PetriDocument doc;

        public SimChecker(PetriDocument temp) {
            this.doc = temp;
            this.timer = new Timer();
            this.timer.schedule(new RemindTask(), 500);
        }

        /**
         * Each run either queues one more check 500 ms later or ends the polling.
         */
        class RemindTask extends TimerTask {
            public void run() {
                // Once the simulation has ended, the timer is cancelled and results are shown.
                // This runs on the Timer's own thread, so the results are built on the Swing event
                // thread.
                if (SimChecker.this.doc.isSimulating() != false)
                    SimChecker.this.timer.schedule(new RemindTask(), 500);
                else {
                    // Stops the simulation
                    SimChecker.this.timer.cancel(); // Terminate the
                                                    // timer
                    // Show simulation results
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            displaySimulationResults();
                        }
                    });
                }
            }
        }
    }

    /**
     * Puts a label's text back after a delay, using its own Timer that ends after one run.
     */
    class Reminder {
        Timer timer;

        JLabel label;

        String msg;

        /**
         * seconds is turned into milliseconds: 5 gives 5000.
         */
        public Reminder(int seconds, JLabel label, String string) {
            this.msg = string;
            this.label = label;
            this.timer = new Timer();
            this.timer.schedule(new RemindTask(), seconds * 1000);
        }

        /**
         * Runs once on the timer thread, sets the stored text, and cancels the timer so its thread
         * ends.
         */
        class RemindTask extends TimerTask {
            public void run() {
                Reminder.this.label.setText(Reminder.this.msg);
                Reminder.this.timer.cancel(); // Terminate the timer thread
            }
        }
    }

    /**
     * Starts at the root so every node in the tree is expanded or collapsed.
     */
    public void expandAll(JTree tree, boolean expand) {
        TreeNode root = (TreeNode) tree.getModel().getRoot();

        // Traverse tree from root
        expandAll(tree, new TreePath(root), expand);
    }

    /**
     * Visits children before calling expandPath or collapsePath on the parent path.
     */
    private void expandAll(JTree tree, TreePath parent, boolean expand) {
        // Traverse children
        TreeNode node = (TreeNode) parent.getLastPathComponent();
        if (node.getChildCount() >= 0) for (Enumeration e = node.children(); e.hasMoreElements();) {
            TreeNode n = (TreeNode) e.nextElement();
            TreePath path = parent.pathByAddingChild(n);
            expandAll(tree, path, expand);
        }

        // Expansion or collapse must be done bottom-up
        if (expand)
            tree.expandPath(parent);
        else
            tree.collapsePath(parent);
    }

    /**
     * Builds the same page as infoPlugin from currentPlugin's name and info, then selects the Info
     * tab (index 2). That selection also fires the tab change listener, which calls infoPlugin and
     * sets the same HTML again.
     */
    public void showPluginInfo(Plugin p) {

        String html = "";

        html += "<html><head> <STYLE TYPE=\"text/css\" MEDIA=screen>\n<!--\n"
                + "body {margin:10px 10px 10px 10px; background:#FFFFFF; font-size: 11pt; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n"
                + "table {text-align: left; border-collapse:collapse;}\n"
                + "td {font-style: bold; text-align: left; border: thin solid #C0C0C0; font-size: 11pt; padding:5px; font-family: Monospace, 'Courier New', 'Andale Mono';}\n"
                + "h1, h2, h3, h4 {font-style: bold; font-family: Verdana, Arial, Helvetica, Sans-Serif;}\n"
                + "th {font-size: 11pt; background-color:#DDDDDD; border: thin solid #C0C0C0; padding:5px;}\n"
                + "A:* { color: #668592;}\n" + "-->\n" + "</STYLE></head><body>\n";
        html += "<h3>" + this.currentPlugin.getName() + "</h3>";
        html += this.currentPlugin.getInfo() + "\n";
        html += "</body></html>";
        this.browser.setText(html);
        this.browser.setCaretPosition(0);
        this.plugintabs.setSelectedIndex(2);

    }

    /**
     * The results title is updated only when both a current plugin and an open document exist. It
     * takes the form "Plugin results: name (file base name)".
     */
    public void setResultsTitle() {
        // The plugin's results replace the simulation's, so the export buttons reach the plugin.
        this.simulationTable = null;
        if ((this.currentPlugin != null && getCurrentDocument() != null))
            this.titleresults.setText("Plugin results: " + this.currentPlugin.getName() + " ("
                    + basename(getCurrentDocument().getFileName()) + ")");

    }

}
