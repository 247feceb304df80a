package com.quatalia.dmmobile;

import javax.microedition.midlet.MIDlet;

import unnamed.ActionController;
import unnamed.AboutScreen;
import unnamed.AddDownloadScreen;
import unnamed.AlertScreen;
import unnamed.AppContext;
import unnamed.ConfirmDialog;
import unnamed.Directory;
import unnamed.DirectoryScreen;
import unnamed.Download;
import unnamed.DownloadDirectory;
import unnamed.DownloadForm;
import unnamed.DownloadInfoScreen;
import unnamed.DownloadList;
import unnamed.DownloadScreen;
import unnamed.DownloadStatus;
import unnamed.FeedbackScreen;
import unnamed.FileUtils;
import unnamed.HandlerUI;
import unnamed.HandlerUIIFace;
import unnamed.HelpScreen;
import unnamed.LocalizationSupport;
import unnamed.LogViewScreen;
import unnamed.Logger;
import unnamed.MenuEntry;
import unnamed.MenuList;
import unnamed.MenuScreen;
import unnamed.MiscUtils;
import unnamed.ObjectStore;
import unnamed.OptionsScreen;
import unnamed.ProgramOptions;
import unnamed.RecoveryScreen;
import unnamed.RmsLogWriter;
import unnamed.ScreenManager;
import unnamed.SelectionManager;
import unnamed.UiTheme;
import unnamed.WaitScreen;

/**
 * The main midlet class.
 */
public class DMMobile extends MIDlet implements HandlerUIIFace {

    /**
     * Display the "not implemented" alert.
     */
    public static final int UI_NOT_IMPLEMENTED_ACTION = 0;
    /**
     * Exit the application.
     */
    public static final int UI_EXIT_ACTION = 1;
    /**
     * Display the "about" screen.
     */
    public static final int UI_ABOUT_ACTION = 2;
    /**
     * Display the help screen.
     */
    public static final int UI_HELP_ACTION = 3;
    /**
     * Display the options screen.
     */
    public static final int UI_OPTIONS_ACTION = 4;
    /**
     * Display the download directory.
     */
    public static final int UI_DIRECTORY_ACTION = 5;
    /**
     * Display the "add download" form.
     */
    public static final int UI_ADD_DOWNLOAD_ACTION = 6;
    /**
     * Resume the selected download.
     */
    public static final int UI_RESUME_ACTION = 7;
    /**
     * Resume all downloads.
     */
    public static final int UI_RESUME_ALL_ACTION = 8;
    /**
     * Pause the selected download.
     */
    public static final int UI_PAUSE_ACTION = 9;
    /**
     * Pause all downloads.
     */
    public static final int UI_PAUSE_ALL_ACTION = 10;
    /**
     * Delete the selected download.
     */
    public static final int UI_DELETE_ACTION = 11;
    /**
     * Delete all downloads.
     */
    public static final int UI_DELETE_ALL_ACTION = 12;
    /**
     * Display information about the selected download.
     */
    public static final int UI_INFO_ACTION = 13;
    /**
     * Display the main menu.
     */
    public static final int UI_MENU_ACTION = 14;
    /**
     * Display the parameters form for the selected download.
     */
    public static final int UI_PARAMS_ACTION = 15;
    /**
     * Display the log.
     */
    public static final int UI_VIEW_LOG_ACTION = 16;
    /**
     * Delete all completed downloads.
     */
    public static final int UI_DELETE_COMPLETED_ACTION = 17;
    /**
     * Select all downloads.
     */
    public static final int UI_SELECT_ALL_ACTION = 18;
    /**
     * Remove all the selected downloads from the selection.
     */
    public static final int UI_REMOVE_SELECTION_ACTION = 19;
    /**
     * Exit the application with no questions asked.
     */
    public static final int UI_FORCED_EXIT_ACTION = 20;
    /**
     * Display the feedback form.
     */
    public static final int UI_FEEDBACK_ACTION = 21;
    /**
     * Open the selected download file.
     */
    public static final int UI_OPEN_ACTION = 22;
    
    /**
     * The controller of actions.
     */
    private static ActionController controller = new ActionController();
    /**
     * The midlet.
     */
    public static DMMobile midlet = null;
    /**
     * The screen manager.
     */
    private static ScreenManager screenManager = new ScreenManager();
    /**
     * The downloads directory.
     */
    private static Directory directory = null;
    /**
     * The application version.
     */
    private static String version = null;
    /**
     * Indicator of application pause state.
     */
    private boolean paused;
    /**
     * The main menu.
     */
    private MenuScreen mainMenu;
    /**
     * "Back" menu item.
     */
    private MenuEntry backItem;
    /**
     * "Help" menu item.
     */
    private MenuEntry helpItem;
    /**
     * "About" menu item.
     */
    private MenuEntry aboutItem;
    /**
     * "Exit" menu item.
     */
    private MenuEntry exitItem;
    /**
     * "Options" menu item.
     */
    private MenuEntry optionsItem;
    /**
     * "Select all" menu item.
     */
    private MenuEntry selectAllItem;
    /**
     * "Remove selection" menu item.
     */
    private MenuEntry removeSelectionItem;
    /**
     * The "Download" submenu.
     */
    private MenuScreen downloadMenu;
    /**
     * "Resume" menu item.
     */
    private MenuEntry resumeItem;
    /**
     * "Pause all" menu item.
     */
    private MenuEntry pauseAllItem;
    /**
     * "Pause" menu item.
     */
    private MenuEntry pauseItem;
    /**
     * "Delete" menu item.
     */
    private MenuEntry deleteItem;
    /**
     * "Info" menu item.
     */
    private MenuEntry infoItem;
    /**
     * "Parameters" menu item.
     */
    private MenuEntry parametersItem;
    /**
     * "Delete completed" menu item.
     */
    private MenuEntry deleteCompletedItem;
    /**
     * "Log" menu item.
     */
    private MenuEntry logItem;
    /**
     * "Feedback" menu item.
     */
    private MenuEntry feedbackItem;
    /**
     * "Open" menu item.
     */
    private MenuEntry openItem;
    /**
     * The "Help" submenu.
     */
    private MenuScreen helpMenu;
    /**
     * The "Help main screen" menu item.
     */
    private MenuEntry helpMainItem;
    /**
     * The "Help add download" menu item.
     */
    private MenuEntry helpAddDownloadItem;
    /**
     * The "Help options" menu item.
     */
    private MenuEntry helpOptionsItem;
    /**
     * "Help directory" menu item.
     */
    private MenuEntry helpDirectoryItem;
    /**
     * The menu of actions on the selected downloads.
     */
    private MenuList selectionMenu;
    /**
     * The "about" screen.
     */
    AboutScreen aboutScreen;
    /**
     * The "help" screen.
     */
    HelpScreen helpScreen;
    /**
     * The options screen.
     */
    OptionsScreen optionsScreen;
    /**
     * The download info screen.
     */
    DownloadInfoScreen infoScreen;
    /**
     * The parameters form.
     */
    DownloadForm parametersScreen;
    /**
     * The download manager screen.
     */
    DownloadScreen downloadList;
    /**
     * The log view screen.
     */
    LogViewScreen logScreen;
    /**
     * The recovery screen.
     */
    RecoveryScreen supportScreen;
    /**
     * The UI handler.
     */
    HandlerUI H;
    
    /**
     * Executes an operation with the given code on all the selected downloads.
     *
     * @param      code  the operation code.
     */
    private void runOnSelection(int code) {
        // Runs the operation once, with all selected ids packed into a single array argument. If
        // getSelectedIds returns null, nothing is dispatched and no error is shown. Callers still
        // pop the menu themselves.
        int[] ids = getDownloadList().getSelectedIds();
        if(ids != null) {
            controller.dispatch(code, new Object[] { ids });
        }
    }
    
    /**
     * Asks for the confirmation before executing an action in a new thread.
     *
     * @param      code      the operation code to execute.
     * @param      confTitle the title for the confirmation dialog.
     * @param      confText  the test for the confirmation dialog.
     * @param      waitTitle the title for the waiting screen.
     * @param      waitText  the test for the waiting screen.
     * @param      stacked   indicates, if the waiting screen should
     *                       be displayed on a stack (as a substitution
     *                       of the current screen) or simply be displayed.
     */
    public void executeLengthyActionWithConfirmation(int code,
                                                     String confTitle,
                                                     String confText,
                                                     String waitTitle,
                                                     String waitText,
                                                     boolean stacked)
    {
        // The wait title and text go into the callback, so the waiting screen can appear only
        // after the user confirms. With stacked true the dialog is shown with show(); otherwise it
        // is pushed on the screen manager's stack.
        ConfirmDialog dialog
                = new ConfirmDialog(confTitle, confText,
                                    new LengthyActionCallback(this, code, waitTitle,
                                                              waitText, stacked));
        if (stacked) {
            dialog.show();
        } else {
            screenManager.pushScreen(dialog);
        }
    }

    /**
     * Executes an action in a new thread while displaying a waiting screen.
     *
     * @param      code      the operation code to execute.
     * @param      waitTitle the title for the waiting screen.
     * @param      waitText  the text for the waiting screen.
     * @param      stacked   indicates, if the waiting screen should
     *                       be displayed on a stack (as a substitution
     *                       of the current screen) or simply be displayed.
     */
    public void executeLengthyAction(int code, String waitTitle,
                                     String waitText, boolean stacked)
    {
        // The two nulls stand where checkRequirements passes an icon path and a cancel label. The
        // task gets the same stacked flag that decides how this wait screen is opened here.
        WaitScreen wait
                = new WaitScreen(waitTitle, waitText, null, null,
                                 new ActionTask(this, stacked, code), false);
        if (stacked) {
            wait.show();
        } else {
            screenManager.pushScreen(wait);
        }
    }
    
    /**
     * Asks a yes/no confirmation and if positive executes an action.
     *
     * @param      code          the operation code to execute.
     * @param      confTitle     the title for the confirmation dialog.
     * @param      confText      the test for the confirmation dialog.
     * @param      stacked       indicates, if the waiting screen should
     *                           be displayed on a stack (as a substitution
     *                           of the current screen) or simply be displayed.
     */
    public void executeActionWithConfirmation(int code, String confTitle,
                                              String confText, boolean stacked)
    {
        // The stacked flag travels inside the callback. When stacked is false, the callback pops
        // this pushed dialog itself after either answer.
        ConfirmDialog dialog
                = new ConfirmDialog(confTitle, confText,
                                    new ExecuteActionCallback(this, code,
                                                              stacked));
            if (stacked) {
                dialog.show();
            } else {
                screenManager.pushScreen(dialog);
            }
    }
    
    /**
     * Executes an action with the given code.
     *
     * @param      code          the operation code.
     * @param      stacked       if false, the origin screen will
     *                           be removed after this method call.
     */
    public void executeAction(int code, boolean stacked) {
        // All branches share one convention. Menu entries' execute() passes stacked true, so a
        // screen is opened with show() or the menu is popped after the work. With false, the
        // screen is pushed on the manager's stack instead. Any exception from any branch reaches
        // the catch below and is not rethrown.
        try {
            Download d;
            switch (code) {
                case UI_NOT_IMPLEMENTED_ACTION: {
                    screenManager.pushScreen(new AlertScreen(0,
                                              LocalizationSupport
                                                      .getMessage("alert.error"),
                                              LocalizationSupport
                                                      .getMessage("misc.notimplemented"),
                                              null));
                    break;
                }
                case UI_EXIT_ACTION: {
                    // destroyApp runs the shutdown sequence before the platform is told the midlet
                    // is gone. UI_FORCED_EXIT_ACTION skips that step.
                    destroyApp(true);
                    notifyDestroyed();
                    break;
                }
                case UI_ABOUT_ACTION: {
                    if(stacked) {
                        getAboutScreen().show();
                    } else {
                        screenManager.pushScreen(getAboutScreen());
                    }
                    break;
                }
                case UI_HELP_ACTION: {
                    // Always pushes the help screen with the FAQ topic, whatever the value of
                    // stacked.
                    showHelp("help.faq");
                    break;
                }
                case UI_OPTIONS_ACTION: {
                    // The options screen instance is cached and reused, so its settings are
                    // reloaded on every visit before it is displayed.
                    getOptionsScreen().loadSettings();
                    if(stacked) {
                        getOptionsScreen().show();
                    } else {
                        screenManager.pushScreen(getOptionsScreen());
                    }
                    break;
                }
                case UI_DIRECTORY_ACTION: {
                    if(stacked) {
                        getDirectoryScreen().show();
                    } else {
                        screenManager.pushScreen(getDirectoryScreen());
                    }
                    break;
                }
                case UI_ADD_DOWNLOAD_ACTION: {
                    if(stacked) {
                        getAddDownloadScreen().show();
                    } else {
                        screenManager.pushScreen(getAddDownloadScreen());
                    }
                    break;
                }
                case UI_RESUME_ACTION: {
                    runOnSelection(UI_RESUME_ALL_ACTION);
                    if(stacked) {
                        // pop the menu
                        screenManager.popScreen();
                    }
                    break;
                }
                case UI_RESUME_ALL_ACTION: {
                    // A null argument array is passed here, unlike runOnSelection, which wraps the
                    // selected ids.
                    controller.dispatch(9, null);
                    if(stacked) {
                        // pop the menu
                        screenManager.popScreen();
                    }
                    break;
                }
                case UI_PAUSE_ACTION: {
                    runOnSelection(2);
                    if(stacked) {
                        // pop the menu
                        screenManager.popScreen();
                    }
                    break;
                }
                case UI_PAUSE_ALL_ACTION: {
                    controller.dispatch(6, null);
                    if(stacked) {
                        // pop the menu
                        screenManager.popScreen();
                    }
                    break;
                }
                case UI_DELETE_ACTION: {
                    runOnSelection(1);
                    if(stacked) {
                        // pop the menu
                        screenManager.popScreen();
                    }
                    break;
                }
                case UI_DELETE_ALL_ACTION: {
                    controller.dispatch(7, null);
                    if(stacked) {
                        // pop the menu
                        screenManager.popScreen();
                    }
                    break;
                }
                case UI_INFO_ACTION: {
                    // -1 means the list has no target download. In that case only the menu is
                    // popped and no info screen appears. The info screen is cached, so
                    // setDownloadIndex has to run before each display.
                    int id = getDownloadList().getFocusedDownloadId();
                    if(id != -1) {
                        getInfoScreen().setDownloadIndex(id);
                        if(stacked) {
                            getInfoScreen().show();
                        } else {
                            screenManager.pushScreen(getInfoScreen());
                        }
                    } else {
                        if(stacked) {
                            // pop the menu
                            screenManager.popScreen();
                        }
                    }
                    break;
                }
                case UI_MENU_ACTION: {
                    // The main menu is pushed regardless of stacked.
                    screenManager.pushScreen(mainMenu);
                    break;
                }
                case UI_PARAMS_ACTION: {
                    int id = getDownloadList().getFocusedDownloadId();
                    if(id != -1) {
                        // The form instance is cached, so it is reloaded for the target id every
                        // time before it is shown.
                        getParametersScreen().loadDownload(id);
                        if(stacked) {
                            getParametersScreen().show();
                        } else {
                            screenManager.pushScreen(getParametersScreen());
                        }
                    } else {
                        if(stacked) {
                            // pop the menu
                            screenManager.popScreen();
                        }
                    }
                    break;
                }
                case UI_VIEW_LOG_ACTION: {
                    if(stacked) {
                        getLogScreen().show();
                    } else {
                        screenManager.pushScreen(getLogScreen());
                    }
                    break;
                }
                case UI_DELETE_COMPLETED_ACTION: {
                    controller.dispatch(11,
                                        null);
                    if(stacked) {
                        // pop the menu
                        screenManager.popScreen();
                    }
                    break;
                }
                case UI_SELECT_ALL_ACTION: {
                    getDownloadList().selectAll();
                    if(stacked) {
                        screenManager.popScreen();
                    }
                    break;
                }
                case UI_REMOVE_SELECTION_ACTION: {
                    getDownloadList().deselectAll();
                    if(stacked) {
                        screenManager.popScreen();
                    }
                    break;
                }
                case UI_FORCED_EXIT_ACTION: {
                    // Ends the midlet without calling destroyApp, so shutdown's dispatch and the
                    // store clean-up do not run.
                    notifyDestroyed();
                    break;
                }
                case UI_FEEDBACK_ACTION: {
                    if(stacked) {
                        getFeedbackScreen().show();
                    } else {
                        screenManager.pushScreen(getFeedbackScreen());
                    }
                    break;
                }
                case UI_OPEN_ACTION: {
                    int id = getDownloadList().getFocusedDownloadId();
                    if(id != -1) {
                        d = DownloadList.getInstance().getDownload(id);
                        // Only a completed download is opened; any other status is ignored
                        // without a message. Opening runs on its own thread, so executeAction
                        // returns without waiting for FileUtils.openFile. The menu is popped in
                        // either case.
                        if (d.getStatus() == DownloadStatus.COMPLETED) {
                            new Thread(new OpenDownloadTask(this, d)).start();
                        }
                    }
                    if (stacked) {
                        screenManager.popScreen();
                    }
                    break;
                }
            }
        } catch (Exception e) {
                // The failure is logged with its exception text. It is then reported through the
                // "error.action" message, opened with the same stacked rule as the screens above.
                Logger.error("[DMMobile.executeAction()]"
                             + " Error performing operation: "
                             + e.toString());
                AlertScreen error
                        = new AlertScreen(0,
                                          LocalizationSupport
                                                  .getMessage("alert.error"),
                                          LocalizationSupport
                                                  .getMessageWith("error.action",
                                                                  e),
                                          null);
                if (stacked) {
                    error.show();
                } else {
                    screenManager.pushScreen(error);
                }
        }
    }
    
    /**
     * Returns the parameters form.
     *
     * @return the parameters form instance.
     */
    private DownloadForm getParametersScreen() {
        // Created on first use and then reused for the life of the midlet. The about, help,
        // options, info, log and recovery getters follow the same pattern.
        if(parametersScreen == null) {
            parametersScreen = new DownloadForm();
        }
        return parametersScreen;
    }
    
    /**
     * Returns the "AboutMe" screen
     *
     * @return the "AboutMe" screen instance.
     */
    private AboutScreen getAboutScreen() {
        if(aboutScreen == null) {
            aboutScreen = new AboutScreen();
        }
        return aboutScreen;
    }
    
    /**
     * Returns the "Help" screen
     *
     * @return the "Help" screen instance.
     */
    private HelpScreen getHelpScreen() {
        if(helpScreen == null) {
            helpScreen = new HelpScreen();
        }
        return helpScreen;
    }
    
    /**
     * Returns the options screen
     *
     * @return the options screen instance.
     */
    private OptionsScreen getOptionsScreen() {
        if(optionsScreen == null) {
            optionsScreen = new OptionsScreen();
        }
        return optionsScreen;
    }
    
    /**
     * Returns a new feedback screen
     *
     * @return the feedback screen instance.
     */
    private FeedbackScreen getFeedbackScreen() {
        // Returns a fresh instance on every call, so no field state carries over between visits.
        // The add-download and directory screens are built the same way.
        return new FeedbackScreen();
    }
    
    /**
     * Returns a new "Add download" screen
     *
     * @return the "Add download" screen instance.
     */
    private AddDownloadScreen getAddDownloadScreen() {
        return new AddDownloadScreen();
    }
    
    /**
     * Returns the screen with information about the selected download
     *
     * @return the screen with information about the selected download
     */
    private DownloadInfoScreen getInfoScreen() {
        if(infoScreen == null) {
            infoScreen = new DownloadInfoScreen();
        }
        return infoScreen;
    }

    /**
     * Returns the list of downloads UI
     *
     * @return the list of downloads UI instance.
     */
    private DownloadScreen getDownloadList() {
        if(downloadList == null) {
            downloadList = new DownloadScreen();
            // The panel is attached only when the screen is first created; setPanel is never
            // called again afterwards. selectionMenu must therefore already exist at the first
            // call, or the cached screen keeps a null panel.
            downloadList.setPanel(selectionMenu);
        }
        return downloadList;
    }
    
    /**
     * Returns the log view screen
     *
     * @return the log view screen instance.
     */
    private LogViewScreen getLogScreen() {
        if(logScreen == null) {
            logScreen = new LogViewScreen();
        }
        return logScreen;
    }
    
    /**
     * Returns a new directory screen.
     *
     * @return the directory screen.
     */
    private DirectoryScreen getDirectoryScreen() {
        return new DirectoryScreen();
    }
    
    /**
     * Returns the tech support recovery screen
     *
     * @return the tech support recovery screen.
     */
    private RecoveryScreen getSupportScreen() {
        if(supportScreen == null) {
            supportScreen = new RecoveryScreen();
        }
        return supportScreen;
    }
    
    /**
     * Returns the midlet instance.
     *
     * @return the midlet.
     */
    public static DMMobile getMidlet() {
        // Null until startPoint's first full run assigns it.
        return midlet;
    }
    
    /**
     * Returns the MIDlet version number.
     *
     * @return the version number.
     */
    public static String getVersion() {
        // Null until startPoint's first full run reads "MIDlet-Version" from the application
        // properties.
        return version;
    }
    
    /**
     * Returns the downloads directory.
     *
     * @return the downloads directory.
     */
    public static Directory getDirectory() {
        // Null until initializeUi creates it, unless setDirectory is called earlier.
        return directory;
    }
    
    /**
     * Sets the downloads directory.
     *
     * @param      directory     the downloads directory.
     */
    public static void setDirectory(Directory directory) {
        DMMobile.directory = directory;
    }
    
    /**
     * Returns the downloads controller.
     *
     * @return the downloads controller.
     */
    public static ActionController getController() {
        return controller;
    }

    /**
     * Returns the screen manager.
     *
     * @return the screen manager.
     */
    public static ScreenManager getScreenManager() {
        return screenManager;
    }
    
    /**
     * Initializes the UI.
     */
    private void initializeUi() {
        // Core set-up runs first, then the directory, then the menus.
        Logger.info("Initializing the core...");
        MiscUtils.initUserAgent(this);
        SelectionManager.ensureInstance();
        Logger.info("Done initializing the core");
        Logger.info("Initializing directory...");
        // Initialize the downloads directory instance.
        directory = new Directory(false);
        Logger.info("Done initializing directory");
        Logger.info("Initializing UI...");
        // Initialize actions
        helpItem = new HelpMenuItem(this);
        aboutItem = new AboutMenuItem(this);
        exitItem = new ExitMenuItem(this);
        optionsItem = new OptionsMenuItem(this);
        backItem = new BackMenuItem(this);
        resumeItem = new ResumeMenuItem(this);
        pauseAllItem = new PauseAllMenuItem(this);
        pauseItem = new PauseDownloadAction(this);
        deleteItem = new DeleteDownloadAction(this);
        infoItem = new InfoAction(this);
        parametersItem = new ParametersAction(this);
        helpMainItem = new HelpMainAction(this);
        helpAddDownloadItem = new HelpAddDownloadAction(this);
        helpOptionsItem = new HelpOptionsAction(this);
        helpDirectoryItem = new HelpDirectoryAction(this);
        logItem = new LogMenuItem(this);
        feedbackItem = new FeedbackMenuItem(this);
        deleteCompletedItem = new DeleteCompletedAction(this);
        selectAllItem = new SelectAllAction(this);
        removeSelectionItem = new RemoveSelectionAction(this);
        openItem = new OpenDownloadAction(this);
        // Initialize the selection tracker
        selectionMenu = new MenuList();
        // Initialize menus
        mainMenu = new MenuScreen(LocalizationSupport.getMessage("menu"),
                                  getDownloadList());
        // mainMenu, built just above, takes the download list as its parent. That call to
        // getDownloadList comes after selectionMenu is created, so the list gets a non-null
        // panel.
        downloadMenu
                = new MenuScreen(LocalizationSupport
                                     .getMessage("menu.download"),
                                 mainMenu);
        // Build the download menu
        downloadMenu.addItem(resumeItem);
        downloadMenu.addItem(openItem);
        downloadMenu.addItem(pauseAllItem);
        downloadMenu.addItem(pauseItem);
        downloadMenu.addItem(deleteItem);
        downloadMenu.addItem(deleteCompletedItem);
        downloadMenu.addItem(infoItem);
        downloadMenu.addItem(parametersItem);
        // Build the selection menu
        selectionMenu.addItem(openItem);
        // The selection tracker holds a subset of the download menu, without resume and
        // delete-completed, and serves as the download list's panel.
        selectionMenu.addItem(pauseAllItem);
        selectionMenu.addItem(pauseItem);
        selectionMenu.addItem(deleteItem);
        selectionMenu.addItem(infoItem);
        selectionMenu.addItem(parametersItem);
        // Build the main menu
        mainMenu.addSubmenu(downloadMenu);
        mainMenu.addItem(selectAllItem);
        mainMenu.addItem(removeSelectionItem);
        mainMenu.addItem(optionsItem);
        mainMenu.addItem(exitItem);
        mainMenu.addItem(logItem);
        mainMenu.addItem(feedbackItem);
        mainMenu.addItem(helpItem);
        mainMenu.addItem(aboutItem);
        // Build the help menu
        helpMenu = new MenuScreen(LocalizationSupport.getMessage("menu.help"),
                                  getDownloadList());
        // This submenu's parent is the download list. The main menu's help entry opens the FAQ
        // topic directly instead.
        helpMenu.addItem(helpMainItem);
        helpMenu.addItem(helpAddDownloadItem);
        helpMenu.addItem(helpOptionsItem);
        helpMenu.addItem(helpDirectoryItem);
        // The help topics are a submenu of the main menu, which ends with the back entry.
        mainMenu.addSubmenu(helpMenu);
        mainMenu.addItem(backItem);
        Logger.info("Done initializing UI");
    }

    /**
     * Shows the help page with the given topic.
     *
     * @param      topic         the topic key for the help page.
     */
    private void showHelp(String topic) {
        HelpScreen helpScreen
                = getHelpScreen();
        // The help screen is shared, so each call replaces the topic. The screen is always pushed.
        helpScreen.setTopic(topic);
        screenManager.pushScreen(helpScreen);
    }
    
    /**
     * Shuts down the application.
     */
    private void shutdown() {
        // Dispatches the same code as pauseApp. This happens before the object store and download
        // directory are cleaned up.
        controller.dispatch(4, null);
        // closes the object store
        ObjectStore.cleanUp();
        DownloadDirectory.cleanUp();
    }
    
    /**
     * Starts the downloads directory.
     */
    private void startDirectory() {
        // On resume only this dispatch runs; none of the one-time set-up in startPoint is
        // repeated.
        controller.dispatch(5, null);
    }
    
    /**
     * Loads application components.
     */
    private void checkRequirements() {
        // check and initialize
        if (!FileUtils.isFileConnectionSupported()) {
            // Without the file connection API only this alert appears. StartupCallback is never
            // created, so the UI and the download list are not built.
            new AlertScreen(0,
                            LocalizationSupport
                                    .getMessage("alert.error"),
                            LocalizationSupport
                                    .getMessage("error.noapi"),
                            null).show();
        } else {
            // Start-up continues behind this wait screen. StartupCallback handles cancel, failure,
            // loading and the ready state.
            new WaitScreen(LocalizationSupport.getMessage("window.startup.title"),
                           LocalizationSupport.getMessage("window.startup.message"),
                           "/resources/images/icon.png",
                           LocalizationSupport.getMessage("cmd.cancel"),
                           new StartupCallback(this),
                           false).show();
        }
    }
    
    /**
     * The operation start point.
     */
    public void startPoint() {
        try {
            // Only pauseApp sets paused, so a start after a pause takes this branch and skips the
            // one-time set-up.
            if (paused) {
                startDirectory();
            } else {
                // Get version
                version = getAppProperty("MIDlet-Version");
                // Set the midlet
                AppContext.setMidlet(this);
                // Set the theme
                AppContext.setTheme(new UiTheme());
                
                // The midlet and the AppContext are set before anything else. ObjectStore.init
                // runs before the log writer is installed and before ProgramOptions is read for
                // the log level and locale.
                midlet = this;
                ObjectStore.init();
                // init the logger
                Logger.setLogWriter(new RmsLogWriter());
                // The log level comes from the default value stored under "debug.loglevel".
                Logger.setLevel(ProgramOptions.getInstance().
                                getDefaultInt("debug.loglevel"));
                Logger.info("Initialized logger");
                Logger.info("Initializing localization support...");
                String lang
                        = ProgramOptions.
                        getInstance().getString("misc.locale");
                // A null, empty or "detect" setting means the locale is detected through
                // initLocale. Any other value is loaded as a language name.
                if(lang == null || lang.equals("detect") || lang.equals("")) {
                    LocalizationSupport.initLocale();
                } else {
                    LocalizationSupport.loadMessages(lang);
                }
                Logger.info("Done initializing localization support");
                checkRequirements();
            }
        } catch (Exception tmp) {
                // Logs the error
                Logger.error("[DMMobile.startApp()] Error: "
                             + tmp.toString());
                // Shows this error to the user
                new AlertScreen(0,
                                LocalizationSupport
                                        .getMessage("alert.error"),
                                MiscUtils.getSecurityMessage(tmp)
                                + LocalizationSupport
                                        .getMessageWith("error.init", tmp),
                                getSupportScreen())
                        .show();
        }
        // Cleared even when start-up failed. After a failed resume, the next call therefore runs
        // the full set-up instead of only restarting the directory.
        paused = false;
    }
    
    /**
     * Pause the downloads system.
     */
    public void pauseApp() {
        try {
            // A failure here is only logged. paused is still set, so the next startPoint takes the
            // resume branch.
            controller.dispatch(4, null);
        } catch (Exception e) {
            // Logs the error
            Logger.error("[DMMobile.pauseApp()] Error: "
                         + e.toString());
        }
        paused = true;
    }
    
    /**
     * Destroy the downloads system.
     *
     * @param      unconditional if true when this method is called, the
     * MIDlet
     *                           must cleanup and release all resources. If
     * false the MIDlet
     *                           may throw MIDletStateChangeException to
     * indicate it does not
     *                           want to be destroyed at this time.
     */
    public void destroyApp(boolean unconditional) {
        // unconditional is ignored: shutdown always runs and no MIDletStateChangeException is
        // thrown.
        shutdown();
    }

    /**
     * These static helpers give the menu entries and callbacks in this package access to private
     * members of the midlet.
     */
    static DownloadScreen getDownloadListOf(DMMobile object) {
        return object.getDownloadList();
    }

    static ScreenManager getManager() {
        return screenManager;
    }

    static RecoveryScreen getSupportScreenOf(DMMobile object) {
        return object.getSupportScreen();
    }

    static void initializeUiOf(DMMobile object) {
        object.initializeUi();
    }

    static void showHelpOf(DMMobile object, String topic) {
        object.showHelp(topic);
    }

    /**
     * The platform calls startApp again when resuming from a pause. Each call builds a new handler
     * and replaces the previous one.
     */
    public void startApp() {
        // starts the handler.
        H = new HandlerUI(this);
    }
}
