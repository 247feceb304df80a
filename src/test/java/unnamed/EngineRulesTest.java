/*
 * Checks engine rules below the user interface: following redirects, falling back when a resume
 * cannot continue, numbering repeated names, allowed status changes, and reading stored downloads
 * across format versions. Downloads are created through the controller by start with the start
 * choice set, or by DownloadsTest.add when they must stay idle.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.quatalia.dmmobile.DMMobile;
import emu.EmuRunner;
import emu.OddServer;

/**
 * The rules the download engine rests on: redirects, servers without ranges, unique names, status
 * changes and the store's read and write.
 */
@RunWith(EmuRunner.class)
public class EngineRulesTest {
    @Before
    public void home() {
        Ui.home();
    }

    private static Download start(String url) {
        DMMobile.getController().dispatch(0, new Object[] { url, Boolean.TRUE, null, null });
        return Ui.download(url);
    }

    @Test
    public void redirectsAreFollowedAndAServerWithoutRangesRestartsTheFile() throws Exception {
        // The served file and OddServer share the same 40000 bytes, so both redirect targets must
        // yield identical files.
        Ui.serve("redirected.bin", 40000);
        byte[] whole = Ui.read(new java.io.File(EmuRunner.WWW, "redirected.bin"));
        OddServer server = new OddServer(whole);
        try {
            Download absolute = start(server.url("/moved/absolute"));
            Download relative = start(server.url("/moved/relative"));
            // Names come from the last segment of the requested URL, not the redirect target,
            // giving absolute and relative.
            Ui.waitUntil("the renamed file", new Ui.Condition() {
                public boolean holds() {
                    return new java.io.File(Ui.CARD, "Downloads/relative").exists();
                }
            });
            assertEquals("absolute", absolute.getFileName());
            assertTrue(java.util.Arrays.equals(whole, Ui.read(new java.io.File(Ui.CARD, "Downloads/absolute"))));
            assertTrue(java.util.Arrays.equals(whole, Ui.read(new java.io.File(Ui.CARD, "Downloads/relative"))));
            // /whole sends no Accept-Ranges, so the download is not resumable, and a copy read
            // fresh from the store holds all 40000 bytes.
            assertFalse(relative.isResumable());
            assertEquals(40000, new Download(relative.getId()).getDownloadedBytes());
        } finally {
            server.stop();
        }
    }

    @Test
    public void resumesThatCannotContinueStartOverAndEndWhole() throws Exception {
        // The part file is gone
        String url = Ui.serve("gone.bin", 600000);
        Download gone = start(url);
        DownloadsTest.waitBytes(gone);
        DMMobile.getController().dispatch(2, new Object[] { new int[] { gone.getId() } });
        Ui.pause(300);
        // The part file must exist to be deleted while paused, so the resume finds nothing to
        // continue from and still has to end with the whole file.
        assertTrue(new File(Ui.CARD, "Downloads/gone.bin.prt").delete());
        DMMobile.getController().dispatch(8, new Object[] { new int[] { gone.getId() } });
        DownloadsTest.assertWhole(gone);
        // The server says it takes ranges but answers the resume with the whole file
        byte[] whole = new byte[400000];
        // A fixed seed gives the same 400000 bytes on each run. At 20 ms per 8192-byte chunk,
        // OddServer takes about a second, enough time to pause midway.
        new java.util.Random(1).nextBytes(whole);
        OddServer server = new OddServer(whole);
        try {
            Download ranged = start(server.url("/ranged"));
            DownloadsTest.waitBytes(ranged);
            DMMobile.getController().dispatch(2, new Object[] { new int[] { ranged.getId() } });
            Ui.pause(300);
            // A count below 400000 confirms the pause hit mid-transfer. /ranged then answers the
            // resume with status 200 and the whole body, and the stored file must equal it
            // exactly.
            assertTrue(ranged.getDownloadedBytes() < whole.length);
            DMMobile.getController().dispatch(8, new Object[] { new int[] { ranged.getId() } });
            Ui.waitStatus(ranged, DownloadStatus.COMPLETED);
            assertTrue(java.util.Arrays.equals(whole, Ui.read(new File(Ui.CARD, "Downloads/ranged"))));
        } finally {
            server.stop();
        }
    }

    @Test
    public void sameNamesGetNumberedAndMissingFilesEndInError() throws Exception {
        String url = Ui.serve("twice.txt", 500);
        Download first = start(url);
        DownloadsTest.assertWhole(first);
        Download second = start(url);
        DownloadsTest.assertWhole(second);
        // The second copy of twice.txt gets (0) before the extension because the first name is
        // taken.
        assertEquals("twice(0).txt", second.getFileName());
        // missing.bin was never served, so the server's Not Found becomes an ERROR status with
        // that message.
        Download missing = start(EmuRunner.url("missing.bin"));
        Ui.waitStatus(missing, DownloadStatus.ERROR);
        assertEquals("The server returned an error: Not Found", missing.getErrorMessage());
    }

    @Test
    public void statusChangesFollowTheRules() throws Exception {
        Download one = DownloadsTest.add("rules.bin", 1000, false);
        assertNull(one.getErrorMessage());
        one.queue();
        assertEquals(DownloadStatus.QUEUED, one.getStatus());
        one.pause();
        assertEquals(DownloadStatus.PAUSED, one.getStatus());
        try {
            one.reset(DownloadStatus.COMPLETED);
            fail();
        } catch (IllegalArgumentException e) {
        }
        one.start();
        DownloadsTest.assertWhole(one);
        // Once the download is completed, pause, queue and start leave the status at COMPLETED,
        // and no download counts as active.
        one.pause();
        one.queue();
        one.start();
        assertEquals(DownloadStatus.COMPLETED, one.getStatus());
        assertEquals(0, Download.getActiveCount());
        // The controller command marks the download CANCELLED but keeps it in the list, and cancel
        // on it then removes it.
        DMMobile.getController().dispatch(1, new Object[] { new int[] { one.getId() } });
        assertEquals(DownloadStatus.CANCELLED, one.getStatus());
        one.cancel();
        assertNull(DownloadList.getInstance().getDownload(one.getId()));
    }

    @Test
    public void theStoreReadsWhatItWroteAndRefusesOtherVersions() throws Exception {
        Download one = DownloadsTest.add("stored.bin", 1000, false);
        // The edit carries the id as a string, the new file name at index 2 and the user agent at
        // index 4.
        DMMobile.getController().dispatch(3, new Object[] { String.valueOf(one.getId()), null, "kept.bin", null, "UA/1" });
        // Edits reach the store with the next change of status
        one.queue();
        Download read = new Download(one.getId());
        assertEquals("kept.bin", read.getFileName());
        assertEquals("UA/1", read.getUserAgent());
        assertEquals(one.getUrl(), read.getUrl());
        assertEquals(one.getCreatedDate(), read.getCreatedDate());
        // The older format, without the part file name, is still read
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        one.writeTo(new DataOutputStream(bytes));
        byte[] data = bytes.toByteArray();
        // ISO-8859-1 maps each byte to one char and back, so the replace changes only the version
        // tag. Download-0.5 and Download-0.4 have the same length, so every other byte keeps its
        // offset.
        String old = new String(data, "ISO-8859-1").replace("Download-0.5", "Download-0.4");
        // The last two bytes are dropped so the data ends where the 0.4 layout ends.
        byte[] older = old.substring(0, old.length() - 2).getBytes("ISO-8859-1");
        read.readFrom(new DataInputStream(new java.io.ByteArrayInputStream(older)));
        assertEquals("kept.bin", read.getFileName());
        try {
            read.readFrom(new DataInputStream(new java.io.ByteArrayInputStream(
                    old.replace("Download-0.4", "Download-0.9").getBytes("ISO-8859-1"))));
            fail();
        } catch (AppException e) {
            assertEquals(ObjectStore.ERROR_OTHER, e.getCode());
        }
    }
}
