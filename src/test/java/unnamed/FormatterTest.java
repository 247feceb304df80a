/*
 * Checks the text helpers against fixed inputs: placeholder, size, speed, percent, decimal, time
 * and date formatting, URL and escape decoding, property file parsing, version comparison and the
 * bounded event queue.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * The text rules the screens rest on: formatting, property files, versions and the event queue.
 */
public class FormatterTest {
    @Test
    public void placeholdersAreFilledInOrderAndUnknownOnesStay() {
        assertEquals("a of b", Formatter.format("{0} of {1}", new Object[] { "a", "b" }));
        // A placeholder without an argument, such as {1} with one argument, or a non-numeric one
        // like {x}, is left as written, and an unclosed {0 stays too.
        assertEquals("3 {1} {x}", Formatter.format("{0} {1} {x}", new Object[] { new Integer(3) }));
        assertEquals("{0", Formatter.format("{0", new Object[] { "a" }));
    }

    @Test
    public void sizesSpeedsAndTimes() {
        assertEquals("512 B", Formatter.formatSize(512));
        // Sizes step by 1024 with one decimal, so 1536 / 1024 gives 1.5 KB and 2147483648, which
        // is 2 × 1024³, gives 2.0 GB.
        assertEquals("1.5 KB", Formatter.formatSize(1536));
        assertEquals("585.9 KB", Formatter.formatSize(600000));
        assertEquals("2.0 GB", Formatter.formatSize(2147483648.0));
        assertEquals("1.0 MB/s", Formatter.formatSpeed(1048576));
        assertEquals("25.0%", Formatter.formatPercent(25f, 1));
        // 2.345 rounds up to 2.35 at two decimals, and both NaN and a negative time print ?.
        assertEquals("2.35", Formatter.formatDecimal(2.345f, 2));
        assertEquals("-0.5", Formatter.formatDecimal(-0.5f, 1));
        assertEquals("?", Formatter.formatDecimal(Float.NaN, 1));
        // 3725 seconds are 1 hour, 2 minutes and 5 seconds.
        assertEquals("1:02:05", Formatter.formatTime(3725));
        assertEquals("?", Formatter.formatTime(-1));
        assertEquals("2026-01-02 03:04:05", Formatter.formatDate(new java.util.GregorianCalendar(2026, 0, 2, 3, 4, 5).getTime()));
    }

    @Test
    public void decodingAndSplitting() {
        assertEquals("a b\u00e9", Formatter.decodeUrl("a%20b%C3%A9"));
        assertEquals("100%", Formatter.decodeUrl("100%"));
        assertEquals("a\nb\t=\u0416\\", Formatter.decode("a\\nb\\t\\=\\u0416\\\\"));
        assertTrue(Formatter.parseBoolean("TRUE"));
        assertFalse(Formatter.parseBoolean(null));
        assertArrayEquals(new String[] { "1", "2", "" }, Formatter.split("1.2.", "."));
    }

    @Test
    public void propertyFilesWithCommentsContinuationsAndEscapes() throws Exception {
        PropertyLoader loader = new PropertyLoader();
        // A trailing backslash continues the key line onto the next line, whose leading spaces are
        // dropped. Spaces around key and value are trimmed, an escaped = stays in the key, : also
        // separates, and the later repeat wins.
        loader.load(new ByteArrayInputStream(("# comment\n! other\n  key = value \\\n    continued\r\n"
                + "a\\=b:c\nempty\nrepeat=1\nrepeat=2\nend=\\\\").getBytes("ISO-8859-1")));
        assertEquals("value continued", loader.getValue("key"));
        assertEquals("c", loader.getValue("a=b"));
        assertEquals("", loader.getValue("empty"));
        assertEquals("2", loader.getValue("repeat"));
        assertEquals("\\", loader.getValue("end"));
        assertNull(loader.getValue("# comment"));
    }

    @Test
    public void versionsCompareBySegment() {
        assertEquals(1, MiscUtils.compareVersions("1.1", "1.0"));
        assertEquals(-1, MiscUtils.compareVersions("0.0", "1.0"));
        assertEquals(0, MiscUtils.compareVersions("1.10", "1.10"));
        // Segments compare as numbers, so 10 beats 9, while a non-numeric segment or a null
        // version gives 0.
        assertEquals(1, MiscUtils.compareVersions("1.10", "1.9"));
        assertEquals(0, MiscUtils.compareVersions("1.a", "1.0"));
        assertEquals(0, MiscUtils.compareVersions(null, "1.0"));
    }

    @Test
    public void theEventQueueHoldsAHundredInOrder() {
        EventQueue queue = new EventQueue();
        // Two full rounds show positions are reused after a cycle. 100 items fill the queue, one
        // more throws QueueFullException, and pops return items in push order.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 100; i++) {
                queue.push(new Integer(i));
            }
            assertTrue(queue.isFull());
            try {
                queue.push("more");
                fail();
            } catch (QueueFullException e) {
            }
            for (int i = 0; i < 100; i++) {
                assertEquals(new Integer(i), queue.pop());
            }
        }
        try {
            queue.pop();
            fail();
        } catch (QueueEmptyException e) {
        }
    }
}
