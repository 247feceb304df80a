/*
 * Drives the download list through simulated keys, menus and controller commands, then checks
 * statuses, folders and stored files. Each test starts from the home screen held in list. add
 * hands a served file to the controller, waitBytes waits until a transfer is under way, and
 * assertWhole waits for completion and compares the stored file byte for byte with the served one.
 * EngineRulesTest, ExitTest and HostPauseTest reuse these helpers.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.quatalia.dmmobile.DMMobile;

import emu.EmuRunner;

/**
 * Downloads added, paused, resumed, deleted, shown, edited and opened with the keys and
 * menus of the download list, against the stand-in server. One download runs at a time.
 */
@RunWith(EmuRunner.class)
public class DownloadsTest {
    private DownloadScreen list;

    @Before
    public void home() {
        list = Ui.home();
    }

    /** Adds a download through the controller, as the catalogue does. */
    static Download add(String name, int size, boolean start) throws Exception {
        // The URL points at a file in EmuRunner.WWW under the given name, which is where
        // assertWhole reads the original back.
        String url = Ui.serve(name, size);
        // The Boolean is the start choice, and tests pass false to keep a download idle until they
        // start or resume it.
        DMMobile.getController().dispatch(0, new Object[] { url, new Boolean(start), null, null });
        return Ui.download(url);
    }

    static void assertWhole(final Download download) throws Exception {
        // Completion is awaited rather than asserted, since the transfer runs on its own thread.
        Ui.waitStatus(download, DownloadStatus.COMPLETED);
        // Completed is set just before the part file gets its name
        Ui.waitUntil("the renamed file", new Ui.Condition() {
            public boolean holds() {
                return new File(Ui.CARD, download.getFilePath().substring("file:///c/".length())).exists();
            }
        });
        File stored = new File(Ui.CARD, download.getFilePath().substring("file:///c/".length()));
        // The served original is found by the URL's last path segment, and both files must match
        // byte for byte.
        assertTrue(Arrays.equals(Ui.read(new File(EmuRunner.WWW, FileUtils.getLastPathSegment(download.getUrl()))),
                Ui.read(stored)));
    }

    static void waitBytes(final Download download) {
        Ui.waitUntil("bytes of " + download, new Ui.Condition() {
            public boolean holds() {
                // Any byte received shows the transfer has begun, so a pause that follows lands
                // mid-file.
                return download.getDownloadedBytes() > 0;
            }
        });
    }

    private void menu(String entry) {
        Ui.key(Ui.RIGHT_SOFT);
        Ui.choose("Download");
        Ui.choose(entry);
    }

    @Test
    public void addFormFetchesAPartFileIntoTheDefaultFolder() throws Exception {
        // Into the empty list, where it takes the focus
        DMMobile.getController().dispatch(7, null);
        String url = Ui.serve("added.bin", 500000);
        // The star key opens the add form, field 1 takes the typed URL, and the right soft key
        // submits it back to the same list, where the new entry is item 0 and selected.
        Ui.key(Ui.STAR);
        Ui.waitFor(AddDownloadScreen.class);
        Ui.focus(1);
        Ui.type(url);
        Ui.key(Ui.RIGHT_SOFT);
        assertSame(list, Ui.screen());
        final Download added = Ui.download(url);
        assertSame(added, ((DownloadLabel) list.getItem(0)).getDownload());
        assertEquals(0, list.getSelectedIndex());
        assertEquals("file:///c/Downloads/", added.getDirectory());
        // While bytes arrive they go to the name plus .prt. assertWhole then waits for the final
        // name, and the .prt must be gone.
        Ui.waitUntil("the part file", new Ui.Condition() {
            public boolean holds() {
                return new File(Ui.CARD, "Downloads/added.bin.prt").exists();
            }
        });
        assertWhole(added);
        assertEquals("added.bin", added.getFileName());
        assertFalse(new File(Ui.CARD, "Downloads/added.bin.prt").exists());
    }

    @Test
    public void addFormWithAChosenFolderAndStartOffWaitsPaused() throws Exception {
        new File(Ui.CARD, "Chosen").mkdirs();
        String url = Ui.serve("chosen.bin", 20000);
        Ui.key(Ui.STAR);
        Ui.waitFor(AddDownloadScreen.class);
        Ui.focus(1);
        Ui.type(url);
        Ui.focus(3);
        Ui.key(Ui.FIRE);
        Ui.waitFor(FileChooser.class);
        Ui.waitUntil("the roots", new Ui.Condition() {
            public boolean holds() {
                return Ui.text().indexOf("c/") != -1;
            }
        });
        Ui.focus(0);
        Ui.key(Ui.FIRE);
        Ui.waitUntil("the folders of c/", new Ui.Condition() {
            public boolean holds() {
                return Ui.text().indexOf("Chosen/") != -1;
            }
        });
        // Item indexes skip the screen's first text line. If Chosen/ appears only in that line,
        // item 0 is taken, otherwise its line index minus one, so Chosen/ on the third line
        // selects item 1.
        Ui.focus(Ui.text().substring(Ui.text().indexOf('\n') + 1).indexOf("Chosen/") == -1 ? 0
                : Arrays.asList(Ui.text().split("\n")).indexOf("Chosen/") - 1);
        Ui.key(Ui.RIGHT_SOFT);
        Ui.waitFor(AddDownloadScreen.class);
        assertTrue(Ui.text(), Ui.text().indexOf("Download folder: file:///c/Chosen/") != -1);
        // FIRE on field 5 turns the start choice off, so the right soft key adds the download
        // paused, as asserted below.
        Ui.focus(5);
        Ui.key(Ui.FIRE);
        Ui.key(Ui.RIGHT_SOFT);
        Download added = Ui.download(url);
        assertEquals("file:///c/Chosen/", added.getDirectory());
        assertEquals(DownloadStatus.PAUSED, added.getStatus());
        // The resume key then fetches it into that folder
        Ui.focus(added);
        Ui.key('0');
        assertWhole(added);
        assertTrue(new File(Ui.CARD, "Chosen/chosen.bin").exists());
    }

    @Test
    public void aBadUrlShowsTheErrorAndTheFormStays() {
        Ui.key(Ui.STAR);
        AddDownloadScreen form = (AddDownloadScreen) Ui.waitFor(AddDownloadScreen.class);
        Ui.focus(1);
        // An empty URL makes adding fail with an error alert. The left soft key closes it, and the
        // same form instance is back.
        Ui.type("");
        Ui.key(Ui.RIGHT_SOFT);
        Ui.waitFor(AlertScreen.class);
        assertTrue(Ui.text(), Ui.text().startsWith("Error\nCould not add the download: "));
        Ui.key(Ui.LEFT_SOFT);
        assertSame(form, Ui.screen());
        // Another scheme is refused as it stands, not glued behind http://
        Ui.type("https://localhost/x.bin");
        Ui.key(Ui.RIGHT_SOFT);
        Ui.waitFor(AlertScreen.class);
        assertTrue(Ui.text(), Ui.text().indexOf("(https://localhost/x.bin)") != -1);
        Ui.key(Ui.LEFT_SOFT);
        assertSame(form, Ui.screen());
        // A second left soft key leaves the form for the list.
        Ui.key(Ui.LEFT_SOFT);
        assertSame(list, Ui.screen());
    }

    @Test
    public void aSecondDownloadQueuesUntilTheFirstEnds() throws Exception {
        // 300000 bytes keep the first transfer running while the second is added, so the second
        // must wait as QUEUED.
        Download first = add("first.bin", 300000, true);
        Download second = add("second.bin", 20000, true);
        assertEquals(DownloadStatus.DOWNLOADING, first.getStatus());
        assertEquals(DownloadStatus.QUEUED, second.getStatus());
        assertWhole(first);
        assertWhole(second);
    }

    @Test
    public void withCategoriesMusicGoesToTheMusicFolder() throws Exception {
        new File(Ui.CARD, "Music").mkdirs();
        // Options are shared by every test, so the finally block turns categories off again even
        // when an assertion fails.
        ProgramOptions.getInstance().setBoolean("dmmobile.usecategories", true);
        try {
            Download song = add("tune.mp3", 10000, true);
            assertEquals("file:///c/Music/", song.getDirectory());
            assertWhole(song);
        } finally {
            ProgramOptions.getInstance().setBoolean("dmmobile.usecategories", false);
        }
    }

    @Test
    public void pauseAndResumeContinueFromTheByteCount() throws Exception {
        Download one = add("paused.bin", 600000, true);
        waitBytes(one);
        Ui.focus(one);
        // The hash key pauses the focused download at once, so the status is asserted without
        // waiting.
        Ui.key(Ui.HASH);
        assertEquals(DownloadStatus.PAUSED, one.getStatus());
        long kept = one.getDownloadedBytes();
        Ui.pause(300);
        // After 300 ms the count is below the full 600000 and unchanged, which shows the transfer
        // stopped midway.
        assertTrue(kept < 600000 && one.getDownloadedBytes() == kept);
        // The 0 key resumes. 100 ms later the count has not dropped below the kept one, and
        // assertWhole checks that the resumed file ends intact.
        Ui.key('0');
        assertEquals(DownloadStatus.DOWNLOADING, one.getStatus());
        Ui.pause(100);
        assertTrue(one.getDownloadedBytes() >= kept);
        assertWhole(one);
        // Paused and resumed at once, while its thread still reads, one thread goes on
        Download quick = add("quick.bin", 600000, true);
        waitBytes(quick);
        int[] ids = new int[] { quick.getId() };
        // Both commands go back to back on the same id array, with no wait between them.
        DMMobile.getController().dispatch(2, new Object[] { ids });
        DMMobile.getController().dispatch(8, new Object[] { ids });
        assertWhole(quick);
    }

    @Test
    public void severalMarkedDownloadsPauseAndResumeBehindTheWaitScreen() throws Exception {
        Download a = add("several-a.bin", 600000, true);
        Download b = add("several-b.bin", 30000, true);
        waitBytes(a);
        // With two downloads marked, the hash key goes through a wait screen, so the list is
        // awaited and the statuses are polled.
        Ui.mark(new Download[] { a, b });
        Ui.key(Ui.HASH);
        Ui.waitFor(DownloadScreen.class);
        Ui.waitStatus(a, DownloadStatus.PAUSED);
        Ui.waitStatus(b, DownloadStatus.PAUSED);
        Ui.key('0');
        assertWhole(a);
        assertWhole(b);
    }

    @Test
    public void pauseAllPausesRunningAndQueued() throws Exception {
        Download a = add("all-a.bin", 600000, true);
        Download b = add("all-b.bin", 30000, true);
        waitBytes(a);
        // Pause all acts before the menu returns, so both the running and the queued status are
        // asserted right away.
        menu("Pause all");
        assertSame(list, Ui.screen());
        assertEquals(DownloadStatus.PAUSED, a.getStatus());
        assertEquals(DownloadStatus.PAUSED, b.getStatus());
    }

    @Test
    public void deletingMarkedDownloadsAsksForYes() throws Exception {
        Download a = add("del-a.bin", 1000, false);
        Download b = add("del-b.bin", 1000, false);
        Ui.mark(new Download[] { a, b });
        // With downloads marked, the 7 key asks for confirmation, and the right soft key answers
        // yes.
        Ui.key('7');
        Ui.waitFor(ConfirmDialog.class);
        assertEquals("Confirmation\nDelete the selected downloads?", Ui.text());
        Ui.key(Ui.RIGHT_SOFT);
        Ui.waitUntil("both gone", new Ui.Condition() {
            public boolean holds() {
                return list.getItemCount() == DownloadList.getInstance().size() && Ui.download(EmuRunner.url("del-a.bin")) == null
                        && Ui.download(EmuRunner.url("del-b.bin")) == null;
            }
        });
        try {
            // The entries must also be gone from the store, so reading a's id has to fail with
            // ERROR_INVALID_ID.
            Download.getDownloadStore().get(a.getId(), new Download(b.getId()));
            fail("still stored");
        } catch (AppException e) {
            assertEquals(ObjectStore.ERROR_INVALID_ID, e.getCode());
        }
    }

    @Test
    public void deleteCompletedRemovesOnlyCompletedOnes() throws Exception {
        Download done = add("done.bin", 1000, true);
        // done is awaited to completion before waiting is added with the start choice off, so only
        // done is COMPLETED when Delete completed runs.
        Ui.waitStatus(done, DownloadStatus.COMPLETED);
        Download waiting = add("waiting.bin", 1000, false);
        menu("Delete completed");
        Ui.waitFor(ConfirmDialog.class);
        Ui.key(Ui.RIGHT_SOFT);
        Ui.waitUntil("completed ones gone", new Ui.Condition() {
            public boolean holds() {
                return DownloadList.getInstance().countByState(DownloadStatus.COMPLETED) == 0;
            }
        });
        Ui.waitFor(DownloadScreen.class);
        assertSame(waiting, Ui.download(waiting.getUrl()));
        assertNull(Ui.download(done.getUrl()));
    }

    @Test
    public void infoShowsTheDownloadAndRefreshes() throws Exception {
        final Download one = add("info.bin", 600000, true);
        waitBytes(one);
        Ui.focus(one);
        menu("Info");
        Ui.waitFor(DownloadInfoScreen.class);
        final String first = Ui.text();
        assertTrue(first, first.startsWith("Download info\nURL: " + one.getUrl() + "\nFolder: file:///c/Downloads/\nAdded: "));
        // 600000 bytes show as 585.9 KB, since 600000 / 1024 = 585.94, rounded to one decimal.
        assertTrue(first, first.indexOf("Resumable: Yes\nSize: 585.9 KB\nDownloaded: ") != -1);
        assertTrue(first, first.indexOf("Status: Downloading") != -1);
        // The info text must change on its own while the transfer runs, which shows the screen
        // refreshes.
        Ui.waitUntil("a refresh", new Ui.Condition() {
            public boolean holds() {
                return !Ui.text().equals(first);
            }
        });
        Ui.key(Ui.LEFT_SOFT);
        assertSame(list, Ui.screen());
        Ui.waitStatus(one, DownloadStatus.COMPLETED);
    }

    @Test
    public void parametersAreSavedAndLockedOnceComplete() throws Exception {
        // Once bytes are in, the URL is locked but a new file name is still saved
        Download part = add("part.bin", 600000, true);
        waitBytes(part);
        Ui.focus(part);
        Ui.key(Ui.HASH);
        menu("Parameters");
        Ui.waitFor(DownloadForm.class);
        Ui.focus(1);
        // Field 1 holds the file name, and the new name is kept even though bytes are already
        // stored.
        Ui.type("part-renamed.bin");
        Ui.key(Ui.RIGHT_SOFT);
        assertSame(list, Ui.screen());
        assertEquals("part-renamed.bin", part.getFileName());
        // This download is added without starting, so its file name in field 1 and its user agent
        // in field 4 are changed before any bytes arrive.
        Download one = add("params.bin", 1000, false);
        Ui.focus(one);
        menu("Parameters");
        Ui.waitFor(DownloadForm.class);
        Ui.focus(1);
        Ui.type("renamed.bin");
        Ui.focus(4);
        Ui.type("Agent/2.0");
        Ui.key(Ui.RIGHT_SOFT);
        assertSame(list, Ui.screen());
        assertEquals("renamed.bin", one.getFileName());
        assertEquals("Agent/2.0", one.getUserAgent());
        Ui.key('0');
        Ui.waitStatus(one, DownloadStatus.COMPLETED);
        assertTrue(new File(Ui.CARD, "Downloads/renamed.bin").exists());
        // A completed download's fields open read-only
        menu("Parameters");
        Ui.waitFor(DownloadForm.class);
        Ui.focus(0);
        Ui.key(Ui.FIRE);
        TextBox editor = (TextBox) AppContext.getDisplay().getCurrent();
        // FIRE on field 0 opens a TextBox for the value, and the UNEDITABLE bit in its constraints
        // marks it read-only.
        assertTrue((editor.getConstraints() & javax.microedition.lcdui.TextField.UNEDITABLE) != 0);
    }

    @Test
    public void openHandsTheFileToTheContentHandler() throws Exception {
        Download one = add("open.txt", 1000, true);
        Ui.waitStatus(one, DownloadStatus.COMPLETED);
        Ui.focus(one);
        menu("Open");
        assertSame(list, Ui.screen());
        // Opening succeeds when the content handler's line with the file URL has been printed.
        assertTrue(EmuRunner.printed("Content handler: open file:///c/Downloads/open.txt"));
    }
}
