/*
 * Holds the localized OK and Cancel labels and three fonts in the device's default face, all read
 * once when the theme is constructed. The text and bar fonts are both plain and small, so they
 * look identical; the bold font differs only in style.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * UI theme item.
 */
public class UiTheme extends Theme {
  // Button labels.
  private String cancelLabel;
  private String okLabel;

  // UI fonts.
  private Font normalFont;
  private Font smallFont;
  private Font boldFont;

  public UiTheme() {
    // Retrieve localized button labels.
    this.cancelLabel = LocalizationSupport.getMessage("cmd.cancel");
    this.okLabel = LocalizationSupport.getMessage("cmd.ok");

    // Build fonts.
    int face = Font.getDefaultFont().getFace();
    this.normalFont = Font.getFont(face, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    this.smallFont = Font.getFont(face, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    this.boldFont = Font.getFont(face, Font.STYLE_BOLD, Font.SIZE_SMALL);
  }

  public String getCancelLabel() {
    return cancelLabel;
  }

  public String getOkLabel() {
    return okLabel;
  }

  public Font getTextFont() {
    return normalFont;
  }

  public Font getBarFont() {
    return smallFont;
  }

  public Font getBoldFont() {
    return boldFont;
  }
}
