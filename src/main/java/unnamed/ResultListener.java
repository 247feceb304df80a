/*
 * Callback receiving a result along with the EventNotifier that produced it.
 */
package unnamed;

public interface ResultListener {
	public void onResult(EventNotifier sender, Object result);
}
