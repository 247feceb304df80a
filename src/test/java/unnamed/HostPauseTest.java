/*
 * Calls the MIDlet's pauseApp and startApp directly and runs ResumeTask by hand to check how
 * running and interrupted downloads are stopped and brought back. Both tests first get a transfer
 * under way with the DownloadsTest helpers.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.quatalia.dmmobile.DMMobile;

import emu.EmuRunner;

/**
 * The host's pause interrupts running downloads and its resume restarts them; at a start,
 * interrupted downloads resume only with the resume-on-start option.
 */
@RunWith(EmuRunner.class)
public class HostPauseTest {
    private DownloadScreen list;

    @Before
    public void home() {
        list = Ui.home();
    }

    @Test
    public void hostPauseInterruptsAndResumeRestarts() throws Exception {
        Download one = DownloadsTest.add("host.bin", 600000, true);
        DownloadsTest.waitBytes(one);
        DMMobile midlet = DMMobile.getMidlet();
        // pauseApp sets INTERRUPTED before returning, and startApp sets DOWNLOADING again, so both
        // are asserted without waiting.
        midlet.pauseApp();
        assertEquals(DownloadStatus.INTERRUPTED, one.getStatus());
        Ui.pause(500);
        midlet.startApp();
        assertEquals(DownloadStatus.DOWNLOADING, one.getStatus());
        DownloadsTest.assertWhole(one);
    }

    @Test
    public void atStartInterruptedDownloadsResumeOnlyWithTheOption() throws Exception {
        Download one = DownloadsTest.add("start.bin", 600000, true);
        DownloadsTest.waitBytes(one);
        // A download stored while running reads back as interrupted, as after a crash
        assertEquals(DownloadStatus.INTERRUPTED, new Download(one.getId()).getStatus());
        DMMobile.getController().dispatch(4, null);
        Ui.pause(500);
        ProgramOptions.getInstance().setBoolean("dmmobile.automaticresumeonstart", false);
        // With the option off, ResumeTask leaves the interrupted download PAUSED. It is then
        // started, and after the same steps, the option on makes ResumeTask set it DOWNLOADING.
        new ResumeTask(list).run();
        assertEquals(DownloadStatus.PAUSED, one.getStatus());
        one.start();
        Ui.pause(300);
        DMMobile.getController().dispatch(4, null);
        Ui.pause(500);
        ProgramOptions.getInstance().setBoolean("dmmobile.automaticresumeonstart", true);
        new ResumeTask(list).run();
        assertEquals(DownloadStatus.DOWNLOADING, one.getStatus());
        DownloadsTest.assertWhole(one);
    }
}
