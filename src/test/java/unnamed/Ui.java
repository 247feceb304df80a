package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * Drives the program as a user does: keys on the current screen's canvas, and waits.
 */
public class Ui {
    public static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -21, RIGHT_SOFT = -22;

    public static BaseScreen screen() {
        return AppContext.getCurrentScreen();
    }

    /** Presses and releases a key on the displayed canvas. */
    public static void key(int code) {
        Displayable shown = AppContext.getDisplay().getCurrent();
        ScreenCanvas canvas = (ScreenCanvas) shown;
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        pause(50);
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits up to ten seconds for a screen of the type, and returns it. */
    public static BaseScreen waitFor(Class type) {
        for (int i = 0; i < 200; i++) {
            if (type.isInstance(screen())) {
                return screen();
            }
            pause(50);
        }
        throw new AssertionError("expected " + type.getName() + ", showing " + screen());
    }

    /** Moves the focus of a list to the item at the index. */
    public static void focus(int index) {
        ((ItemList) screen()).setSelectedIndex(index);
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
            } else if (item instanceof TextField) {
                buf.append('\n').append(((TextField) item).getLabel()).append(' ').append(((TextField) item).getText());
            }
        }
        return buf.toString();
    }
}
