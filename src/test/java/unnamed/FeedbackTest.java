package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

import emu.EmuRunner;

/**
 * The feedback form is posted to the feedback URL, and its name and e-mail come back.
 */
@RunWith(EmuRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FeedbackTest {
    private DownloadScreen list;

    @Before
    public void home() {
        list = Ui.home();
    }

    private void openFeedback() {
        Ui.key(Ui.RIGHT_SOFT);
        Ui.choose("Feedback");
        Ui.waitFor(FeedbackScreen.class);
    }

    @Test
    public void aFeedbackIsPostedAndTheNameComesBack() throws Exception {
        // Listing the files before sending lets the one new post- file afterwards be identified as
        // this post's body.
        final List before = Arrays.asList(EmuRunner.WWW.list());
        openFeedback();
        Ui.focus(0);
        Ui.type("Ann");
        Ui.focus(1);
        Ui.type("ann@example.org");
        Ui.focus(2);
        Ui.type("Hello there");
        Ui.key(Ui.RIGHT_SOFT);
        Ui.waitUntil("the result", new Ui.Condition() {
            public boolean holds() {
                return Ui.screen() instanceof AlertScreen;
            }
        });
        assertEquals("Information\nThank you! Your feedback was sent.", Ui.text());
        String[] now = EmuRunner.WWW.list();
        String body = null;
        for (int i = 0; i < now.length; i++) {
            if (now[i].startsWith("post-") && !before.contains(now[i])) {
                body = new String(Ui.read(new File(EmuRunner.WWW, now[i])), "UTF-8");
            }
        }
        // The body opens with the platform property and 1.0 in brackets followed by the message.
        // Each field label follows, with its value on the next line.
        assertTrue(body, body.startsWith("[" + System.getProperty("microedition.platform") + ", 1.0] Hello there\n"
                + "Name: \nAnn\nE-mail: \nann@example.org\nMessage:\nHello there\n\nSystem info:\n"));
        assertTrue(body, body.indexOf("\nOptions:\n") != -1);
        // The program's log records follow their heading
        assertTrue(body, body.indexOf("] [INFO] Initialized logger\n", body.indexOf("\nLog records:\n")) != -1);
        Ui.key(Ui.LEFT_SOFT);
        // The first left soft key closes the alert, and the second leaves the form for the list.
        Ui.key(Ui.LEFT_SOFT);
        assertSame(list, Ui.screen());
        openFeedback();
        // On reopening, name and e-mail are filled in again while the message is empty.
        assertEquals("Feedback\nName: Ann\nE-mail: ann@example.org\nMessage: ", Ui.text());
    }

    @Test
    public void bWithTheServerDownTheErrorShows() {
        EmuRunner.stopServer();
        openFeedback();
        Ui.key(Ui.RIGHT_SOFT);
        Ui.waitUntil("the result", new Ui.Condition() {
            public boolean holds() {
                return Ui.screen() instanceof AlertScreen;
            }
        });
        assertTrue(Ui.text(), Ui.text().startsWith("Error\nCould not send the feedback: "));
    }
}
