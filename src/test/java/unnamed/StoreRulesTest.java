/*
 * Checks the rules beneath the screens without key presses. It covers ProgramOptions defaults,
 * stored overrides and error codes, and parses catalogue XML into a Directory, checking its sort
 * order and its binary store round trip. It also checks the ScreenManager back stack and the
 * RmsLogWriter ring of 100 records. The options, stack and log tests call Ui.home first, so
 * start-up has reached the download list.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.quatalia.dmmobile.DMMobile;

import emu.EmuRunner;

/**
 * The rules the screens rest on: options and their defaults, the catalogue's XML and store form,
 * the screen stack and the log's ring of records.
 */
@RunWith(EmuRunner.class)
public class StoreRulesTest {
    @Test
    public void optionsFallBackToDefaultsThatAreThenStored() {
        Ui.home();
        ProgramOptions options = ProgramOptions.getInstance();
        // update.interval has a default and debug.username has none, so hasOption also reports
        // keys that were never stored.
        assertTrue(options.hasOption("update.interval"));
        assertFalse(options.hasOption("debug.username"));
        assertEquals(86400000L, options.getLong("update.interval"));
        // Every value is set as a string, including one that is not a number. Clearing the
        // instance and reading again shows that the values were stored, while getDefaultLong still
        // returns the built-in default.
        options.setString("update.interval", "5");
        options.setString("dmmobile.usecategories", "TRUE");
        options.setString("downloads.maxsimultaneous", "many");
        ProgramOptions.clearInstance();
        options = ProgramOptions.getInstance();
        assertEquals(5L, options.getLong("update.interval"));
        assertEquals(86400000L, options.getDefaultLong("update.interval"));
        assertTrue(options.getBoolean("dmmobile.usecategories"));
        // A stored non-number fails with invalid format, a key containing "=" fails with invalid
        // key, and an unknown key fails with not found.
        assertCode(ProgramOptions.ERROR_INVALID_FORMAT, options, "downloads.maxsimultaneous");
        assertCode(ProgramOptions.ERROR_INVALID_KEY, options, "a=b");
        assertCode(ProgramOptions.ERROR_NOT_FOUND, options, "no.such.option");
        // reset brings back the defaults, which a fresh instance shows as 1 simultaneous download
        // and categories off.
        options.reset();
        assertEquals(1, ProgramOptions.getInstance().getInt("downloads.maxsimultaneous"));
        assertFalse(ProgramOptions.getInstance().getBoolean("dmmobile.usecategories"));
    }

    /**
     * Passes only if getInt throws an AppException with the code; a normal return fails and names
     * the key.
     */
    private static void assertCode(int code, ProgramOptions options, String key) {
        try {
            options.getInt(key);
            fail(key);
        } catch (AppException e) {
            assertEquals(code, e.getCode());
        }
    }

    private static Directory parse(String xml) throws Exception {
        // Parses the UTF-8 bytes of the text into a new Directory made with true.
        Directory directory = new Directory(true);
        directory.parseDirectory(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        return directory;
    }

    @Test
    public void theCatalogueIsParsedSortedAndStored() throws Exception {
        // Two categories in document order. Tunes has a default name and a uk name, the fresh
        // attribute makes it featured, and its icon index is read despite the whitespace around
        // it.
        Directory parsed = parse("<directory version=\"2.1\">\n <category fresh=\"true\">\n  <name>Tunes</name>"
                + "<name lang=\"uk\">Pisni</name><description>Songs</description><icon> <index>1</index> </icon>"
                + "<file><name>Zed</name><author>Bee</author><url>http://h/z.mp3</url><size>10</size></file>"
                + "<file><name>Alpha</name><author>Cee</author><url>http://h/a.mp3</url><size>20</size></file>"
                + "</category><category><name>Apps</name><icon><index>4</index></icon>"
                + "<file fresh=\"true\"><name>Zed</name><url>http://h/z.jar</url><size>1</size></file>"
                + "<file><name>Alpha</name><url>http://h/a.jar</url><size>2</size></file></category></directory>");
        assertEquals("2.1", parsed.getVersion());
        Enumeration categories = parsed.getEntries();
        DirectoryCategory tunes = (DirectoryCategory) categories.nextElement();
        DirectoryCategory apps = (DirectoryCategory) categories.nextElement();
        assertEquals("Tunes", tunes.getLocalizedName());
        assertEquals("Pisni", tunes.getName("uk"));
        assertTrue(tunes.isFeatured());
        assertEquals("1", tunes.getIconId());
        // Music sorts by author, the others by name
        assertEquals("Zed", ((DirectoryFile) tunes.getFileEnumeration().nextElement()).getLocalizedName());
        DirectoryFile first = (DirectoryFile) apps.getFileEnumeration().nextElement();
        assertEquals("Alpha", first.getLocalizedName());
        assertEquals(2, first.getSize());
        // The store form reads back the same
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        parsed.writeTo(new DataOutputStream(bytes));
        Directory read = new Directory(true);
        read.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals("2.1", read.getVersion());
        assertEquals(parsed.toString(), read.toString());
        // Each input must throw XmlException: a file outside any category, a name with two
        // attributes, an icon without an index, and a root other than directory.
        String[] broken = { "<directory><file/></directory>", "<directory><category><name a=\"1\" b=\"2\">x</name></category></directory>",
                "<directory><category><icon><size>1</size></icon></category></directory>", "<list/>" };
        for (int i = 0; i < broken.length; i++) {
            try {
                parse(broken[i]);
                fail(broken[i]);
            } catch (XmlException e) {
            }
        }
    }

    @Test
    public void theScreenStackReturnsToPushedScreensOnly() {
        DownloadScreen list = Ui.home();
        ScreenManager manager = DMMobile.getScreenManager();
        HelpScreen help = new HelpScreen();
        AlertScreen alert = new AlertScreen("note");
        manager.pushScreen(help);
        assertSame(help, Ui.screen());
        // replaceScreen swaps the alert in for help, so a single pop goes back to the list; a
        // further pop finds nothing and throws with emptyStackCode.
        manager.replaceScreen(alert);
        assertSame(alert, Ui.screen());
        manager.popScreen();
        assertSame(list, Ui.screen());
        try {
            manager.popScreen();
            fail();
        } catch (AppException e) {
            assertEquals(ScreenManager.emptyStackCode, e.getCode());
        }
    }

    @Test
    public void theLogRingGivesTheNewestRecordsInOrder() throws Exception {
        Ui.home();
        RmsLogWriter log = (RmsLogWriter) Logger.getLogWriter();
        // Exactly full: all of it, then only what follows a count already seen
        while (log.getRecordCount() % 100 != 0) {
            log.write("fill");
        }
        assertEquals(100, log.getRecordsFrom(0).length);
        // After one more write, reading from the count already seen returns only the new record.
        int seen = log.getRecordCount();
        log.write("next");
        assertEquals("[next]", java.util.Arrays.asList(log.getRecordsFrom(seen)).toString());
        // Wrapped: the newest 100, oldest first, from both readers
        StringBuffer newest = new StringBuffer();
        // 150 writes wrap the ring, so only ring 50 to ring 149 remain, oldest first.
        // writeAllRecords must produce the same lines, each ending in a newline, as UTF-8.
        for (int i = 0; i < 150; i++) {
            log.write("ring " + i);
            if (i >= 50) {
                newest.append("ring " + i).append('\n');
            }
        }
        String[] records = log.getRecordsFrom(0);
        StringBuffer read = new StringBuffer();
        for (int i = 0; i < records.length; i++) {
            read.append(records[i]).append('\n');
        }
        assertEquals(newest.toString(), read.toString());
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        log.writeAllRecords(all);
        assertEquals(newest.toString(), all.toString("UTF-8"));
    }
}
