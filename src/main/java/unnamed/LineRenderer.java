package unnamed;

import javax.microedition.lcdui.Graphics;

public class LineRenderer extends BaseComponent {
    private int thickness;
    private double widthRatio;

    public LineRenderer() {
        this.thickness = 1;
        this.widthRatio = 0.9d;
        // Centered by default; LEFT puts the line at the left, and any other value right-aligns
        // it.
        setHorizontalAlignment(Graphics.HCENTER);
    }

    public int getPreferredHeight() {
        // Height equals thickness, so by default the line is 1 px tall and horizontal.
        return this.thickness;
    }

    protected void paintContent(Graphics g, Theme skin, int w, int h, boolean selected) {
        int x1;
        // With the 0.9 ratio, w 200 gives a 180 px line, which starts at 10 when centered.
        int lineWidth = (int) (w * this.widthRatio);
        switch (getHorizontalAlignment()) {
            case Graphics.HCENTER:
                x1 = (w - lineWidth) / 2;
                break;
            case Graphics.LEFT:
                x1 = 0;
                break;
            default:
                x1 = w - lineWidth;
                break;
        }
        g.setColor(skin.getHighlightColor());
        g.drawLine(x1, 0, x1 + lineWidth - 1, h - 1);
    }

    protected int[] computePreferredSize(Theme skin, int w, int h) {
        return new int[]{w, this.thickness};
    }
}
