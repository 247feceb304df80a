/*
 * Keeps a Vector of ResultListener objects and calls each, in the order added, with this notifier
 * and a result when a subclass calls notifyListeners.
 */
package unnamed;

import java.util.Vector;

/**
 * Notifies added listeners when this object dispatches an event.
 */
public class EventNotifier {

    private Vector listeners = null;

    public EventNotifier() {
        listeners = new Vector();
    }

    /**
     * Null is ignored; a listener added twice is notified twice, and removeElement drops only one
     * copy.
     */
    public void addListener(ResultListener l) {
        if ((listeners != null) && (l != null)) {
            listeners.addElement(l);
        }
    }

    public void removeListener(ResultListener l) {
        if ((listeners != null) && (l != null)) {
            listeners.removeElement(l);
        }
    }

    protected void notifyListeners(Object eventResult) {
        for (int pos = 0; pos < listeners.size(); pos++) {
            ((ResultListener) listeners.elementAt(pos)).onResult(this, eventResult);
        }
    }

}
