package unnamed;

import java.util.TimerTask;

/**
 * Advances the spinner to its next animation frame on each tick
 */
final class TickTask extends TimerTask {
	private final Spinner owner;

	TickTask(final Spinner owner) {
		this.owner = owner;
	}

	public void run() {
		// The frame cycles 0 to 11, wrapping to 0.
		Spinner.setFrame(this.owner, (Spinner.getFrame(this.owner) + 1) % 12);
		this.owner.refresh();
	}
}
