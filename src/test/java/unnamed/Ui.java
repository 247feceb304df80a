package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import com.quatalia.dmmobile.BehindCheck;
import com.quatalia.dmmobile.DMMobile;

import emu.EmuRunner;

/**
 * Drives the program as a user does: keys on the current screen's canvas, the text editor, and
 * waits; and reads what the program left on the stand-in server and the memory card.
 */
public class Ui {
    public static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -21, RIGHT_SOFT = -22;
    public static final int STAR = 42, HASH = 35;
    /** The memory card's root c/ on the host. */
    public static final File CARD = new File("target/fs-home/.microemulator/filesystem/c");

    /** A condition to wait for. */
    public interface Condition {
        boolean holds();
    }

    public static BaseScreen screen() {
        return AppContext.getCurrentScreen();
    }

    /** The current screen's canvas, once the screen is drawn. */
    private static ScreenCanvas canvas() {
        ScreenCanvas canvas;
        try {
            java.lang.reflect.Field field = BaseScreen.class.getDeclaredField("canvas");
            field.setAccessible(true);
            canvas = (ScreenCanvas) field.get(screen());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        canvas.paint(javax.microedition.lcdui.Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
        return canvas;
    }

    /** Presses and releases a key on the current screen's canvas, once the screen is drawn. */
    public static void key(int code) {
        ScreenCanvas canvas = canvas();
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        pause(50);
    }

    /** Taps the current screen's canvas at the point. */
    public static void tap(int x, int y) {
        ScreenCanvas canvas = canvas();
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
        pause(50);
    }

    /** Opens the editor of the focused text field, types the text over its content and commits. */
    public static void type(String text) {
        key(FIRE);
        Displayable editor = AppContext.getDisplay().getCurrent();
        ((javax.microedition.lcdui.TextBox) editor).setString(text);
        try {
            java.lang.reflect.Field ok = editor.getClass().getDeclaredField("commitCommand");
            ok.setAccessible(true);
            ((CommandTextBox) editor).commandAction((Command) ok.get(editor), editor);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        waitUntil("the screen back", new Condition() {
            public boolean holds() {
                return AppContext.getDisplay().getCurrent() instanceof ScreenCanvas;
            }
        });
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits up to twenty seconds for the condition. */
    public static void waitUntil(String what, Condition condition) {
        for (int i = 0; i < 400; i++) {
            if (condition.holds()) {
                return;
            }
            pause(50);
        }
        throw new AssertionError("timed out waiting for " + what + ", showing " + screen());
    }

    /** Waits for a screen of the type, and returns it. */
    public static BaseScreen waitFor(final Class type) {
        waitUntil(type.getName(), new Condition() {
            public boolean holds() {
                return type.isInstance(screen());
            }
        });
        return screen();
    }

    /**
     * Waits until the start's resume task has made the download folder and set its path, and
     * returns the path; the test thread does not make the folder itself.
     */
    public static String folder() {
        waitUntil("the download folder", new Condition() {
            public boolean holds() {
                return directoryPath() != null;
            }
        });
        return directoryPath();
    }

    private static String directoryPath() {
        try {
            java.lang.reflect.Field path = DownloadDirectory.class.getDeclaredField("directoryPath");
            path.setAccessible(true);
            return (String) path.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Returns to the download list, with nothing marked and an empty back stack. */
    public static DownloadScreen home() {
        waitUntil("the download list", new Condition() {
            public boolean holds() {
                return BehindCheck.list() != null && BehindCheck.list().isCurrent() || screen() instanceof ItemList
                        && !(screen() instanceof WaitScreen) && BehindCheck.list() != null;
            }
        });
        folder();
        DownloadScreen list = BehindCheck.list();
        DMMobile.getScreenManager().removeAllElements();
        list.show();
        list.deselectAll();
        if (list.isFullScreen()) {
            list.exitFullScreen();
        }
        return list;
    }

    /** Moves the focus of the list to the item at the index. */
    public static void focus(int index) {
        ItemList list = (ItemList) screen();
        // Not while the display thread lays the list out
        synchronized (list) {
            list.hasScrollBar();
            list.setSelectedIndex(index);
        }
    }

    /** Moves the focus of the download list to the download's row. */
    public static void focus(Download download) {
        DownloadScreen list = BehindCheck.list();
        synchronized (list) {
            list.hasScrollBar();
            for (int i = 0; i < list.getItemCount(); i++) {
                if (((DownloadLabel) list.getItem(i)).getDownload() == download) {
                    list.setSelectedIndex(i);
                    return;
                }
            }
        }
        throw new AssertionError("not in the list: " + download);
    }

    /** Marks each download with the 5 key on its row. */
    public static void mark(Download[] downloads) {
        for (int i = 0; i < downloads.length; i++) {
            focus(downloads[i]);
            key('5');
        }
    }

    /** The texts a list screen shows: its title and the text of its items. */
    public static String text() {
        ItemList list = (ItemList) screen();
        StringBuffer buf = new StringBuffer(String.valueOf(list.getTitle()));
        for (int i = 0; i < list.getItemCount(); i++) {
            BaseComponent item = list.getItem(i);
            if (item instanceof HelpText) {
                buf.append('\n').append(((HelpText) item).getText());
            } else if (item instanceof ChoiceItem) {
                buf.append('\n').append(((ChoiceItem) item).getLabel());
            } else if (item instanceof ListItem && ((ListItem) item).getValue() instanceof String) {
                buf.append('\n').append(((ListItem) item).getValue());
            } else if (item instanceof TextField) {
                buf.append('\n').append(((TextField) item).getLabel()).append(' ').append(((TextField) item).getText());
            }
        }
        return buf.toString();
    }

    /** Selects the menu entry with the label on the current menu screen. */
    public static void choose(String label) {
        ItemList menu = (ItemList) waitFor(MenuScreen.class);
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (((ChoiceItem) menu.getItem(i)).getLabel().equals(label)) {
                menu.setSelectedIndex(i);
                key(FIRE);
                return;
            }
        }
        throw new AssertionError("no entry " + label + " in " + text());
    }

    /** Puts a file of random bytes on the stand-in server and returns its URL. */
    public static String serve(String name, int size) throws IOException {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File file = new File(EmuRunner.WWW, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return EmuRunner.url(name);
    }

    public static byte[] read(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        int done = 0;
        while (done < data.length) {
            done += in.read(data, done, data.length - done);
        }
        in.close();
        return data;
    }

    /** The download of the URL, or null. */
    public static Download download(String url) {
        Download[] all = DownloadList.getInstance().getDownloads();
        for (int i = 0; i < all.length; i++) {
            if (all[i].getUrl().equals(url)) {
                return all[i];
            }
        }
        return null;
    }

    public static void waitStatus(final Download download, final int status) {
        waitUntil("status " + status + " of " + download, new Condition() {
            public boolean holds() {
                return download.getStatus() == status;
            }
        });
    }

    /** Collects what the program logs. */
    public static class Log implements LogWriter {
        public final Vector lines = new Vector();
        private final LogWriter previous = Logger.getLogWriter();

        public Log() {
            Logger.setLogWriter(this);
        }

        public synchronized void write(String message) {
            lines.addElement(message);
            previous.write(message);
        }

        public synchronized int count(String part) {
            int n = 0;
            for (int i = 0; i < lines.size(); i++) {
                if (((String) lines.elementAt(i)).indexOf(part) != -1) {
                    n++;
                }
            }
            return n;
        }

        public void close() {
            Logger.setLogWriter(previous);
        }
    }
}
