/*
 * Puts a new catalogue, version files and a notification reply in the emulator's web folder, then
 * adds a download and waits for the updater's results. A Ui.Log counts the log lines. It checks
 * that a second download and direct updater calls produce no second notification or version check.
 * The list then offers the new version, and the catalogue shows 1.1.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.FileOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.quatalia.dmmobile.DMMobile;

import emu.EmuRunner;

/**
 * A download starts the updater, which updates the catalogue, records the available version
 * and sends its notification once; the download list then offers the new version.
 */
@RunWith(EmuRunner.class)
public class UpdatesTest {
    private static void write(String name, String text) throws Exception {
        // Overwrites the named file in the web folder with the text as UTF-8; the folder must
        // already exist.
        FileOutputStream out = new FileOutputStream(new File(EmuRunner.WWW, name));
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void aDownloadStartsTheUpdatesAndANewVersionIsOffered() throws Exception {
        Ui.home();
        write("directory-1.1.xml", "<directory version=\"1.1\"><category><name>News</name><icon><index>5</index></icon>"
                + "<file><name>Paper</name><description>Daily</description><url>" + EmuRunner.url("paper.pdf")
                + "</url><size>100</size><license>Free</license><author>Ed</author></file></category></directory>");
        // Each version file holds the version, a comma and a URL: the catalogue's points at its
        // XML, the program's at the jar.
        write("directory.version", "1.1," + EmuRunner.url("directory-1.1.xml"));
        write("version.txt", "1.1," + EmuRunner.url("dmmobile.jar"));
        write("notify.txt", "ok");
        Ui.Log log = new Ui.Log();
        final ProgramOptions options = ProgramOptions.getInstance();
        DownloadsTest.add("update.bin", 1000, true);
        // Polls for all three results together: the notification flag set, the catalogue at
        // version 1.1, and 1.1 stored as the available version.
        Ui.waitUntil("the updates", new Ui.Condition() {
            public boolean holds() {
                return options.getBoolean("update.sentnotification") && "1.1".equals(DMMobile.getDirectory().getVersion())
                        && "1.1".equals(options.getString("update.availableversion"));
            }
        });
        DownloadsTest.assertWhole(DownloadsTest.add("update2.bin", 1000, true));
        Updater.runNotification();
        log.close();
        // Exactly one notification line means neither the second download nor the direct call sent
        // it again.
        assertEquals(1, log.count("Sending notification"));
        // Not due again within the interval
        Updater.runDirectoryUpdate();
        assertEquals(1, log.count("Checking directory version"));
        // The next key on the download list offers the new version; yes hands its URL to the host
        Ui.key('1');
        Ui.waitFor(ConfirmDialog.class);
        assertEquals("Information\nVersion 1.1 is available. Download it from " + MiscUtils.getSiteUrl() + "?", Ui.text());
        Ui.key(Ui.RIGHT_SOFT);
        assertTrue(EmuRunner.printed("handle the following URL: " + EmuRunner.url("dmmobile.jad")));
        Ui.home();
        Ui.key('8');
        DirectoryScreen catalogue = (DirectoryScreen) Ui.waitFor(DirectoryScreen.class);
        // The catalogue now has the 1.1 title and its single News category.
        assertEquals("Catalogue 1.1", catalogue.getTitle());
        assertEquals(1, catalogue.getItemCount());
    }
}
