/*
 * Stand-in for an invocation of the phone's content-handler registry
 * (JSR-211). It opens nothing: Registry.invoke only prints it.
 */
package javax.microedition.content;

/**
 * Stand-in for a JSR-211 invocation: a URL and an action.
 */
public class Invocation {

    /** The URL of the content to act on. */
    private final String url;

    /** The action to perform, for example "open". */
    private String action;

    /** Whether a response is required. */
    private boolean responseRequired;

    /**
     * Creates an invocation for a URL.
     *
     * @param url the URL of the content
     */
    public Invocation(String url) {
        this.url = url;
    }

    /**
     * Returns the URL of the content.
     *
     * @return the URL
     */
    public String getURL() {
        return url;
    }

    /**
     * Returns the action to perform.
     *
     * @return the action, or null if none was set
     */
    public String getAction() {
        return action;
    }

    /**
     * Sets the action to perform.
     *
     * @param action the action, for example "open"
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Sets whether a response is required.
     *
     * @param responseRequired true if a response is required
     */
    public void setResponseRequired(boolean responseRequired) {
        this.responseRequired = responseRequired;
    }
}
