/*
 * Runs the program under the emulator runner and drives its screens through Ui with key presses,
 * taps, menu choices and focus moves. It then checks which screen object is current and the text
 * each list screen shows. Before each test, home returns to the download list with an empty back
 * stack and no marks, so tests do not depend on what earlier tests left behind. Downloads are
 * created by dispatching to the program's controller with a served file, and are found again by
 * their URL.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.quatalia.dmmobile.DMMobile;

import emu.EmuRunner;

/**
 * The menus and screens reached from the download list, run with keys.
 */
@RunWith(EmuRunner.class)
public class ScreensTest {
    /**
     * The list that home returned, kept so tests can check that backing out lands on this same
     * instance.
     */
    private DownloadScreen list;

    @Before
    public void home() {
        list = Ui.home();
    }

    /**
     * Dispatches action 0 with the URL of a served 1000-byte file and FALSE, then looks the
     * download up by URL; the lookup runs right after the dispatch and gives null if nothing with
     * that URL exists yet.
     */
    private Download paused(String name) throws Exception {
        DMMobile.getController().dispatch(0, new Object[] { Ui.serve(name, 1000), Boolean.FALSE, null, null });
        return Ui.download(EmuRunner.url(name));
    }

    @Test
    public void mainMenuAndDownloadSubmenuOpenAndCancelBack() {
        // The right soft key opens the main menu. Ui.text joins the title and item labels with
        // newlines, so the exact string pins both the entries and their order, including the two
        // Help entries.
        Ui.key(Ui.RIGHT_SOFT);
        MenuScreen menu = (MenuScreen) Ui.waitFor(MenuScreen.class);
        assertEquals("Menu\nDownload\nSelect all\nRemove selection\nOptions\nExit\nLog\nFeedback\nHelp\nAbout\nHelp\nBack",
                Ui.text());
        Ui.choose("Download");
        assertEquals("Download\nResume\nOpen\nPause all\nPause\nDelete\nDelete completed\nInfo\nParameters", Ui.text());
        // The left soft key cancels the submenu and must return the very same main menu object,
        // not a new one.
        Ui.key(Ui.LEFT_SOFT);
        assertSame(menu, Ui.screen());
        Ui.choose("Back");
        assertSame(list, Ui.screen());
    }

    @Test
    public void marksDriveTheSelection() throws Exception {
        Download a = paused("mark-a.bin");
        Ui.focus(a);
        // The focus stays on a when b comes in above it
        Download b = paused("mark-b.bin");
        // The 5 key toggles the mark of the focused row; the focus is still on a, so exactly one
        // id, a's, is selected.
        Ui.key('5');
        assertEquals(1, list.countSelected());
        assertEquals(a.getId(), list.getSelectedIds()[0]);
        Ui.key(Ui.RIGHT_SOFT);
        Ui.choose("Select all");
        assertSame(list, Ui.screen());
        // Select all closes the menu and marks every row, so the count equals the item count;
        // after Remove selection the count is 1, not 0.
        assertEquals(list.getItemCount(), list.countSelected());
        Ui.key(Ui.RIGHT_SOFT);
        Ui.choose("Remove selection");
        assertEquals(1, list.countSelected());
        // The selection panel runs its entries quietly over the list: delete the two marked ones.
        Ui.mark(new Download[] { a, b });
        // FIRE on the list opens the full-screen selection panel; three Downs move to the fourth
        // entry, which the next FIRE runs, closing the panel and asking for confirmation.
        Ui.key(Ui.FIRE);
        assertTrue(list.isFullScreen());
        Ui.key(Ui.DOWN);
        Ui.key(Ui.DOWN);
        Ui.key(Ui.DOWN);
        Ui.key(Ui.FIRE);
        assertFalse(list.isFullScreen());
        Ui.waitFor(ConfirmDialog.class);
        // The right soft key confirms. Deletion ends in the background, so the test polls until
        // neither URL is found and then waits for the list to be shown again.
        Ui.key(Ui.RIGHT_SOFT);
        Ui.waitUntil("both deleted", new Ui.Condition() {
            public boolean holds() {
                return Ui.download(EmuRunner.url("mark-a.bin")) == null && Ui.download(EmuRunner.url("mark-b.bin")) == null;
            }
        });
        Ui.waitFor(DownloadScreen.class);
    }

    @Test
    public void optionsAreSavedAndShownAgain() throws Exception {
        // Gives the card's Downloads folder a Pick subfolder, so the file chooser has an entry to
        // list.
        new File(Ui.CARD, "Downloads/Pick").mkdirs();
        ProgramOptions options = ProgramOptions.getInstance();
        Ui.key('9');
        OptionsScreen screen = (OptionsScreen) Ui.waitFor(OptionsScreen.class);
        // Only the text up to and including the first slash before a newline is compared, which
        // ends the match at the folder line; items after it are not pinned.
        assertEquals("Options\nSimultaneous downloads: 1\nDownload folder: file:///c/Downloads/",
                Ui.text().substring(0, Ui.text().indexOf("/\n") + 1));
        Ui.focus(0);
        // Item 0 is the simultaneous downloads field; type opens its editor, replaces the value
        // with 3 and commits.
        Ui.type("3");
        // The folder comes from the file chooser on the memory card
        Ui.focus(2);
        // The chooser reads its entries in the background, so the test waits until Pick/ appears
        // before it checks the list.
        Ui.key(Ui.FIRE);
        final FileChooser chooser = (FileChooser) Ui.waitFor(FileChooser.class);
        Ui.waitUntil("folder entries", new Ui.Condition() {
            public boolean holds() {
                return Ui.text().indexOf("Pick/") != -1;
            }
        });
        assertEquals("Downloads/\n..\nPick/", Ui.text());
        // The chooser lists ".." at index 0 and Pick/ at index 1; the right soft key accepts Pick/
        // and returns to the same options screen.
        Ui.focus(1);
        Ui.key(Ui.RIGHT_SOFT);
        assertSame(screen, Ui.screen());
        // Language, categories and resume on start
        Ui.focus(5);
        Ui.key(Ui.FIRE);
        Ui.waitFor(MenuScreen.class);
        Ui.choose("Українська");
        assertSame(screen, Ui.screen());
        Ui.focus(7);
        Ui.key(Ui.FIRE);
        Ui.focus(8);
        Ui.key(Ui.FIRE);
        // The right soft key saves the options and shows an alert; the values are read through the
        // instance fetched before the edit.
        Ui.key(Ui.RIGHT_SOFT);
        Ui.waitFor(AlertScreen.class);
        assertEquals(3, options.getInt("downloads.maxsimultaneous"));
        assertEquals("file:///c/Downloads/Pick/", options.getString("downloads.directory"));
        assertEquals("uk", options.getString("misc.locale"));
        assertTrue(options.getBoolean("dmmobile.usecategories"));
        assertFalse(options.getBoolean("dmmobile.automaticresumeonstart"));
        Ui.key(Ui.LEFT_SOFT);
        assertSame(list, Ui.screen());
        // Shown again, also after the options are read back from the store as at a start
        ProgramOptions.clearInstance();
        assertEquals("uk", ProgramOptions.getInstance().getString("misc.locale"));
        Ui.key('9');
        Ui.waitFor(OptionsScreen.class);
        assertTrue(Ui.text().startsWith("Options\nSimultaneous downloads: 3\nDownload folder: file:///c/Downloads/Pick/"));
        Ui.key(Ui.LEFT_SOFT);
        assertSame(list, Ui.screen());
        // The next start loads the chosen language
        LocalizationSupport.loadMessages(ProgramOptions.getInstance().getString("misc.locale"));
        assertEquals("\u041c\u0435\u043d\u044e", LocalizationSupport.getMessage("menu"));
        // English is loaded again so later tests still find the English labels they match on.
        LocalizationSupport.loadMessages("en");
    }

    @Test
    public void catalogueAddsADownload() {
        // Key 8 opens the catalogue, titled with its version and listing three entries. One FIRE
        // opens the first entry's files and a second FIRE opens the first file's details.
        Ui.key('8');
        Ui.waitFor(DirectoryScreen.class);
        assertEquals("Catalogue 1.0", ((ItemList) Ui.screen()).getTitle());
        assertEquals(3, ((ItemList) Ui.screen()).getItemCount());
        Ui.key(Ui.FIRE);
        DirectoryScreen files = (DirectoryScreen) Ui.screen();
        assertEquals(3, files.getItemCount());
        Ui.key(Ui.FIRE);
        Ui.waitFor(DirectoryFileScreen.class);
        String details = Ui.text();
        assertTrue(details, details.indexOf("http://localhost:8080/") != -1);
        Ui.key(Ui.RIGHT_SOFT);
        Ui.waitFor(AlertScreen.class);
        String url = details.substring(details.indexOf("http://"), details.indexOf('\n', details.indexOf("http://")) == -1
                ? details.length() : details.indexOf('\n', details.indexOf("http://")));
        Download added = Ui.download(url);
        assertNotNull(added);
        assertEquals(DownloadStatus.PAUSED, added.getStatus());
        // The new download is paused and sits in the list's top row.
        assertSame(added, ((DownloadLabel) list.getItem(0)).getDownload());
        Ui.key(Ui.LEFT_SOFT);
        assertSame(files, Ui.screen());
        // From the files screen, two more left soft keys go back to the catalogue and then to the
        // list.
        Ui.key(Ui.LEFT_SOFT);
        Ui.key(Ui.LEFT_SOFT);
        assertSame(list, Ui.screen());
    }

    @Test
    public void helpShowsTheFaqAndEveryTopic() {
        Ui.key(Ui.RIGHT_SOFT);
        MenuScreen menu = (MenuScreen) Ui.waitFor(MenuScreen.class);
        Ui.choose("Help");
        Ui.waitFor(HelpScreen.class);
        assertEquals("Help\n" + LocalizationSupport.getMessage("help.faq"), Ui.text());
        // A tap beside the text leaves nothing focused, and Up on the long text still scrolls
        assertTrue(((ItemList) Ui.screen()).hasScrollBar());
        // A tap at x=1, y=40 lands beside the text, and Up must still scroll the long text without
        // losing the screen.
        Ui.tap(1, 40);
        Ui.key(Ui.UP);
        Ui.key(Ui.LEFT_SOFT);
        assertSame(menu, Ui.screen());
        // Help is the second-to-last main menu entry; the last one is Back.
        Ui.focus(menu.getItemCount() - 2);
        Ui.key(Ui.FIRE);
        MenuScreen topics = (MenuScreen) Ui.waitFor(MenuScreen.class);
        // Each pair links a topic label to its message key. Each topic's page is checked and then
        // left, returning to the same topics menu.
        String[][] help = { { "Download list", "help.main" }, { "Adding a download", "help.adddownload" },
                { "Options", "help.options" }, { "Catalogue", "help.directory" } };
        for (int i = 0; i < help.length; i++) {
            Ui.choose(help[i][0]);
            Ui.waitFor(HelpScreen.class);
            assertEquals("Help\n" + LocalizationSupport.getMessage(help[i][1]), Ui.text());
            Ui.key(Ui.LEFT_SOFT);
            assertSame(topics, Ui.screen());
        }
        Ui.key(Ui.LEFT_SOFT);
        assertSame(list, Ui.screen());
    }

    @Test
    public void aboutHandsTheSiteToTheHost() throws Exception {
        Ui.key(Ui.RIGHT_SOFT);
        Ui.choose("About");
        Ui.waitFor(AboutScreen.class);
        // The About screen shows an image first, then text with the version and a localhost
        // address.
        assertTrue(((ItemList) Ui.screen()).getItem(0) instanceof ImageItem);
        assertTrue(Ui.text(), Ui.text().indexOf("1.0 ") != -1 && Ui.text().indexOf("http://localhost:") != -1);
        Ui.key(Ui.RIGHT_SOFT);
        // The right soft key hands the site URL to the host, which the emulator prints.
        assertTrue(EmuRunner.printed("handle the following URL: " + MiscUtils.getSiteUrl()));
        Ui.key(Ui.LEFT_SOFT);
        assertSame(list, Ui.screen());
    }

    /** Opens the log, checks it shows the writer's newest records, each once, and goes back. */
    private String assertLogShowsTheNewestRecords() {
        Ui.key(Ui.RIGHT_SOFT);
        Ui.choose("Log");
        Ui.waitFor(LogViewScreen.class);
        String[] records = ((RmsLogWriter) Logger.getLogWriter()).getRecordsFrom(0);
        StringBuffer newest = new StringBuffer("Log");
        // Expects at most the newest 50 records: with 120 stored, the loop starts at index 70 and
        // shows 70 to 119, oldest first.
        for (int i = Math.max(0, records.length - 50); i < records.length; i++) {
            newest.append('\n').append(records[i]);
        }
        assertEquals(newest.toString(), Ui.text());
        Ui.key(Ui.LEFT_SOFT);
        assertSame(list, Ui.screen());
        return newest.toString();
    }

    @Test
    public void logShowsTheRecordsAndAddsTheNewOnes() throws Exception {
        // The first stored record must end with the logger's start message.
        assertTrue(((RmsLogWriter) Logger.getLogWriter()).getRecordsFrom(0)[0].endsWith("[INFO] Initialized logger"));
        assertLogShowsTheNewestRecords();
        // A download is added and deleted
        Download added = paused("logged.bin");
        // Action 1 takes an int array of ids. The log must then show this id changing to
        // Cancelled, and the comma after the id keeps, for example, id 1 from matching 12.
        DMMobile.getController().dispatch(1, new Object[] { new int[] { added.getId() } });
        String shown = assertLogShowsTheNewestRecords();
        assertTrue(shown, shown.indexOf("Download state changed (Status: Cancelled, ID: " + added.getId() + ",") != -1);
    }
}
