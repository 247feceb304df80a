package unnamed;

import java.util.Stack;

/**
 * Maintains a list of screens and implements functionality which allows them to display and be provided to the user.
 */
public class ScreenManager extends Stack {
	public static final int emptyStackCode = AppException.nextId();

	/**
	 * Proxies a screen's show method, but adds it to the current stack in order to allow backwards navigation.
	 * @param screen the UI object that will be displayed to the user.
	 */
	public void pushScreen(final BaseScreen screen) {
		if (screen == null)
			throw new NullPointerException("[ScreenManager.pushScreen()] Null pointer");

		// Pushes the currently shown screen, not the new one, so popScreen returns to it.
		this.push(AppContext.getCurrentScreen());
		screen.show();
	}

	/**
	 * Proxies a screen's show method without adding the current screen to the stack, this is used when the current UI
	 * should be replaced not added to the navigation stack.
	 * @param screen the screen to be displayed.
	 */
	public void replaceScreen(final BaseScreen screen) {
		if (screen == null)
			throw new NullPointerException("[ScreenManager.replaceScreen()] Null pointer");

		// Nothing is pushed, so going back skips the replaced screen.
		screen.show();
	}

	/**
	 * Pops the last screen pushed onto the navigation stack and displays it, this is used to implement the backwards
	 * navigation functionality.
	 */
	public void popScreen() {
		if (!this.empty()) {
			final BaseScreen s = (BaseScreen) this.pop();

			// A null entry, pushed when no screen was current, is popped without showing anything.
			if (s != null)
				s.show();
		} else {
			// Popping with nothing to go back to is an error with emptyStackCode.
			throw new AppException(null, "ScreenManager", "popScreen", "Stack is empty", emptyStackCode);
		}
	}
}
