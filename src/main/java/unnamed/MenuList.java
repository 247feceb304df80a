/*
 * Draws a centered pop-up menu half the screen wide and routes key and pointer input to its
 * entries. paint stores the width and height that every geometry helper reads, so hit testing uses
 * the size from the last paint. Keys -6 and -1 move the selection with wrap-around and ask the
 * listener to refresh. Key -8 or a pointer press tells the listener to exit full screen and then
 * runs the chosen entry; any other key only tells the listener to exit full screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuList {
    private final Vector items = new Vector();
    private int selectedIndex;
    private MenuListener listener = null;
    private int width;
    private int height;

    public MenuList() {
        this.selectedIndex = 0;
    }

    public void addItem(MenuEntry item) {
        this.items.addElement(item);
    }

    private int getTotalHeight() {
        return this.items.size() * getItemHeight();
    }

    /**
     * Centers the block vertically: with h=200 and 4 items of 18 px, the total is 72, so the top
     * is 100-36=64.
     */
    private int getTopY() {
        return (this.height / 2) - (getTotalHeight() / 2);
    }

    private int getListWidth() {
        return getHalfWidth();
    }

    /**
     * Row height is the bar font height times 1.2, truncated; a 15 px font gives 18 px rows.
     */
    private int getItemHeight() {
        return (int) (AppContext.getTheme().getBarFont().getHeight() * 1.2d);
    }

    private int getHalfWidth() {
        return this.width / 2;
    }

    /**
     * Centers the half-width list: with w=240 the list is 120 px wide and starts at 120-60=60.
     */
    private int getLeftX() {
        return (this.width / 2) - (getListWidth() / 2);
    }

    public void setListener(MenuListener l) {
        this.listener = l;
    }

    public void paint(Graphics g, int w, int h) {
        // Stored first because getLeftX, getTopY and the other helpers read these fields.
        this.height = h;
        this.width = w;
        int leftX = getLeftX();
        int topY = getTopY();
        try {
            g.setColor(0xFFFFFF);
            // The list is filled white and then outlined in the theme's dark color before the rows
            // are drawn on top.
            g.fillRect(leftX, topY, getListWidth(), getTotalHeight());
            g.setColor(AppContext.getTheme().getDarkColor());
            g.drawRect(leftX, topY, getListWidth(), getTotalHeight());
            for (int i = 0; i < this.items.size(); i++) {
                paintItem(g, leftX, topY, this.items.elementAt(i), this.selectedIndex == i);
                topY += getItemHeight();
            }
        } catch (Exception e) {
        }
    }

    // Cuts characters off the end until the text plus "..." fits into the given width.
    private String truncateText(String text, Font font, int w) {
        String truncated = text;
        // Text that already fits is returned unchanged; the loop below uses a strict < test
        // instead.
        if (font.stringWidth(truncated) <= w) {
            return truncated;
        }
        int sub = truncated.length() - 1;
        while (true) {
            // Once every character is removed, "..." is returned even if it is wider than w; for
            // "Settings" this happens only after trying "Setting...", "Settin..." and so on down
            // to "...".
            if (sub < 0) {
                return new StringBuffer().append(truncated).append("...").toString();
            }
            truncated = truncated.substring(0, truncated.length() - 1);
            if (font.stringWidth(new StringBuffer().append(truncated).append("...").toString()) < w) {
                return new StringBuffer().append(truncated).append("...").toString();
            }
            sub--;
        }
    }

    private void paintItem(Graphics g, int startX, int startY, Object item, boolean selected) {
        Theme theme = AppContext.getTheme();
        if (selected) {
            int color = g.getColor();
            g.setColor(theme.getSelectionColor());
            // The fill is inset by 1 px so the border stays visible, and the previous color is
            // restored for the text.
            g.fillRect(startX + 1, startY + 1, getListWidth() - 1, getItemHeight() - 1);
            g.setColor(color);
        }
        if (item != null && (item instanceof MenuEntry)) {
            // The baseline sits yOffset+2 px above the row's bottom edge, so the text is roughly
            // centered vertically.
            int yOffset = (getItemHeight() - theme.getTextFont().getBaselinePosition()) / 2;
            // Text gets 3 px padding on each side.
            g.drawString(truncateText(((MenuEntry) item).getLabel(), g.getFont(), getListWidth() - 6), startX + 3, (startY + getItemHeight()) - yOffset - 2, Graphics.BASELINE | Graphics.LEFT);
        }
    }

    /**
     * The listener is told to exit full screen; with no listener, nothing happens.
     */
    private void notifyAction() {
        if (this.listener != null) {
            this.listener.exitFullScreen();
        }
    }

    private void notifyFocusChanged() {
        if (this.listener != null) {
            this.listener.refresh();
        }
    }

    public void handleKey(int code) {
        switch (code) {
            case -6:
                this.selectedIndex++;
                // Moving past the last entry wraps to the first.
                if (this.selectedIndex == this.items.size()) {
                    this.selectedIndex = 0;
                }
                notifyFocusChanged();
                return;
            case -1:
                this.selectedIndex--;
                // Moving before the first entry wraps to the last.
                if (this.selectedIndex == -1) {
                    this.selectedIndex = this.items.size() - 1;
                }
                notifyFocusChanged();
                return;
            case -8:
                // The listener is notified before the entry runs.
                notifyAction();
                activateItem(this.selectedIndex);
                return;
            default:
                notifyAction();
                return;
        }
    }

    private int itemAt(int x, int y) {
        int topY = getTopY();
        int leftX = getLeftX();
        int width = getListWidth();
        int height = getTotalHeight();
        // Edges are exclusive, so a press on the border counts as outside and returns -1.
        if (x <= leftX || x >= leftX + width || y <= topY || y >= topY + height) {
            return -1;
        }
        // Row index: with topY 64, 18 px rows and y=100, (100-64)/18 = 2, the third entry.
        return (y - topY) / getItemHeight();
    }

    private void activateItem(int index) {
        // -1 means no row was hit, so nothing runs.
        if (index != -1) {
            Object item = this.items.elementAt(index);
            if (item != null) {
                // CommandItem is checked first: the panel was never pushed, so command items run
                // quietly, without popping a screen.
                if (item instanceof CommandItem) {
                    ((CommandItem) item).executeQuietly();
                } else if (item instanceof MenuEntry) {
                    ((MenuEntry) item).execute();
                }
            }
        }
    }

    public void handlePointerPress(int x, int y) {
        // A press outside the list still notifies the listener but runs no entry.
        int index = itemAt(x, y);
        notifyAction();
        activateItem(index);
    }
}
