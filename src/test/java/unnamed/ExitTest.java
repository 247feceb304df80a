/*
 * Checks that the Exit soft key leaves a running download INTERRUPTED, closes the store and ends
 * the MIDlet context, and that a reopened store reads the INTERRUPTED status back.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import com.quatalia.dmmobile.DMMobile;

import emu.EmuRunner;

/**
 * The Exit soft key interrupts and saves running downloads, then ends the MIDlet.
 */
@RunWith(EmuRunner.class)
public class ExitTest {
    @Test
    public void exitInterruptsRunningDownloadsAndEnds() throws Exception {
        Ui.home();
        // 2000000 bytes keep the transfer running when the key is pressed.
        final Download running = DownloadsTest.add("exit.bin", 2000000, true);
        Ui.waitUntil("bytes", new Ui.Condition() {
            public boolean holds() {
                return running.getDownloadedBytes() > 0;
            }
        });
        DMMobile midlet = DMMobile.getMidlet();
        Ui.key(Ui.LEFT_SOFT);
        assertEquals(DownloadStatus.INTERRUPTED, running.getStatus());
        assertFalse(ObjectStore.isInitialized());
        assertNull(MIDletBridge.getMIDletContext(midlet));
        // Exit closed the store, so it is opened again before the saved copy is read.
        ObjectStore.init();
        assertEquals(DownloadStatus.INTERRUPTED, new Download(running.getId()).getStatus());
    }
}
