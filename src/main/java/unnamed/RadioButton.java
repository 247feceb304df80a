package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A Radio Button is an option button, usually part of a group with one option
 * selected from its peers.
 * 
 * This implementation uses TextField to render the text selected for the radio
 * button. The option list is shown in a separate screen.
 */
public class RadioButton extends BaseComponent {
	
	/**
	 * The label (can be null)
	 */
	private HelpText label;
	
	/**
	 * List of choices on the menu
	 */
	protected Vector choices;
	
	/**
	 * The (index of the) currently selected choice.
	 */
	protected int selectedIndex;
	
	/**
	 * Renders the current selection only; key and pointer input reach this component, not
	 * textInput.
	 */
	private TextField textInput;

	/**
	 * Initializes this object with an empty list of choices.
	 */
	public RadioButton() {
		// selectedIndex starts at 0 even with no choices, so reading the selection before
		// addChoice throws.
		choices = new Vector();
		textInput = new TextField();
	}
	
	public String getLabel() {
		if (label == null) {
			return null;
		} else {
			return label.getText();
		}
	}
	
	/**
	 * Returns the number of choices currently in this Radio Button.
	 * 
	 * @return the number of elements in this Radio Button
	 */
	public int getChoiceCount() {
		return choices.size();
	}
	
	/**
	 * Returns the <code>String</code> menu element represented by the
	 * specified <code>elementNum</code>.
	 * 
	 * @param elementNum the index of menu element to be queried.
	 * @return text string at the specified position
	 */
	public String getChoice(int elementNum) {
		// Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to size -
		// 1.
		return (String) choices.elementAt(elementNum);
	}
	
	/**
	 * Appends the specified element to the end of this Radio Button's
	 * menu. Enumerated menu elements are numbered starting from 0.
	 * 
	 * @param stringElement the element to be appended.
	 * @return the index of the appended item.
	 */
	public int addChoice(String stringElement) {
		// Choices are cast back to String when read and when the menu is built, so only non-null
		// Strings go in.
		if(stringElement == null) {
			throw new IllegalArgumentException("Cannot append null choice");
		}
		choices.addElement(stringElement);
		// Index of the new element; e.g. the first call returns 0 and the third returns 2.
		return choices.size() - 1;
	}
	
	/**
	 * Returns the zero-based index of the currently selected menu item.
	 * 
	 * @return the selected index value.
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	/**
	 * Returns the String menu element currently selected.
	 * 
	 * @return the selected item.
	 */
	public String getSelectedChoice() {
		return getChoice(selectedIndex);
	}
	
	/** 
	 * Sets the selected index property for this Radio Button.
	 * 
	 * @param elementNum the index of the menu element to select.
	 */
	public void setSelectedIndex(int elementNum) {
		// Only indexes of existing choices are accepted, so choices must be added before one is
		// selected.
		if ((elementNum < 0) || (elementNum >= choices.size())) {
			throw new IndexOutOfBoundsException("elementNum not a possible choice");
		}
		selectedIndex = elementNum;
	}

	protected void onActivate() {
		// Activate the label, if it exists
		if (label != null) {
			label.setActive(true);
		}
		
		textInput.setActive(true);
		
		super.onActivate();
	}
	
	protected void onDeactivate() {
		// Deactivate the label
		if (label != null) {
			label.setActive(false);
		}
				
		textInput.setActive(false);
		
		super.onDeactivate();
	}

	/**
	 * Painting needs a selection to show, so at least one choice must exist before the first
	 * paint.
	 */
	protected void paintContent(Graphics graphics, Theme theme, int w, int h, boolean focused) {
		// Make sure there is at least one value
		if(getChoiceCount() == 0) {
			throw new IllegalStateException("RadioButton has no values");
		}
		
		int yOffset = 0;
		
		// Draw the label
		if (label != null) {
			label.setHorizontalAlignment(getHorizontalAlignment());
			label.paintClipped(graphics, theme, getParent(), 0, 0, w, h, focused);
			
			// Shift (and shrink) the area
			yOffset = label.getHeight();
			// The label takes the top label.getHeight() pixels and the field is drawn in what
			// remains below it.
			h -= yOffset;
		}
				
		// Get the current selection
		String selection = getSelectedChoice();
		
		// The shared field is refilled on every paint so it always shows the current selection.
		textInput.setText(selection);
		textInput.paintClipped(graphics, theme, getParent(), 0, yOffset, w, h, focused);
	}
	
	protected int[] computePreferredSize(Theme theme, int w, int h) {
		// Determine the preferred size of the radio button
		int[] prefSize = textInput.getPreferredSize(theme, w, h);
		
		// Consider the label if we have one
		if (label != null) {
			int[] labelPrefSize = label.computePreferredSize(theme, w, h);
			// Heights add because the label sits above the field; the width is the field's alone.
			prefSize[1] += labelPrefSize[1];
		}
		
		return prefSize;
	}
	
	public boolean isFocusable() {
		return true;
	}
	
	public void onKeyPressed(int keyCode) {
		// Key codes -1 and -6 go to the superclass unchanged; every other key opens the choice
		// list.
		if (keyCode == -1 || keyCode == -6) {
			// Just let ItemList process these
			super.onKeyPressed(keyCode);
		} else {
			// Open up the choice list
			openChoiceMenu();
		}
	}
	
	public void onPointerPressed(int x, int y) {
		openChoiceMenu();
	}
	
	/**
	 * A new menu is built on each call; each RadioChoice gets the Vector position of its text,
	 * matching getChoice.
	 */
	protected void openChoiceMenu() {
		// Just present a menu
		MenuScreen menuScreen = new MenuScreen(getLabel(), getParent());
		Enumeration e = choices.elements();
		int index = 0;
		
		while (e.hasMoreElements()) {
			String choice = (String) e.nextElement();
			menuScreen.addItem(new RadioChoice(this, choice, index));
			index++;
		}
		
		// Set the (default) selected index
		menuScreen.setSelectedIndex(getSelectedIndex());
		
		// Show the menu
		menuScreen.show();
	}
	
}
