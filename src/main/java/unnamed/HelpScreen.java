package unnamed;

import com.quatalia.dmmobile.DMMobile;

import javax.microedition.lcdui.Graphics;

/**
 * A very, very simple help screen.
 */
public class HelpScreen extends ItemList {
  private String topic;
  private HelpText helpText;

  public HelpScreen() {
    super();
    helpText = new HelpText();
    setTitle(LocalizationSupport.getMessage("help.title"));
    helpText.setHorizontalAlignment(Graphics.LEFT);
    addItem(helpText);
    setSoftKeys(LocalizationSupport.getMessage("cmd.back"), null);
  }

  public void onLeftSoftKey() {
    // Go back to the previous screen, or exit if there is none.
    if (!DMMobile.getScreenManager().empty()) {
      DMMobile.getScreenManager().popScreen();
    }
    else {
      DMMobile.getMidlet().notifyDestroyed();
    }
  }

  /**
   * The topic is also the localization key, and the text is looked up once here.
   */
  public void setTopic(String topic) {
    this.topic = topic;
    helpText.setText(LocalizationSupport.getMessage(topic));
  }
}
