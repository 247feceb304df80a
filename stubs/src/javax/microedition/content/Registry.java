/*
 * Stand-in for the phone's content-handler registry (JSR-211).
 * It opens nothing: invoke only prints the invocation to System.out.
 */
package javax.microedition.content;

import java.io.IOException;

/**
 * Stand-in for the JSR-211 content-handler registry. It registers no
 * handlers and opens nothing; an invocation is only printed.
 */
public class Registry {

    /**
     * Creates a registry; use {@link #getRegistry(String)}.
     */
    private Registry() {
    }

    /**
     * Returns the registry for an application class.
     *
     * @param classname the application class name (ignored)
     * @return a registry
     */
    public static Registry getRegistry(String classname) {
        return new Registry();
    }

    /**
     * Prints the invocation as one line of the form
     * <code>Content handler: &lt;action&gt; &lt;url&gt;</code>.
     *
     * @param invocation the invocation to print
     * @return false, since the application never has to exit
     * @throws IOException never thrown by this stand-in
     */
    public boolean invoke(Invocation invocation) throws IOException {
        System.out.println("Content handler: " + invocation.getAction() + " "
                + invocation.getURL());
        return false;
    }

    /**
     * Returns the suffixes handled by the registered handlers.
     *
     * @return an empty array, as this stand-in registers no handler
     */
    public String[] getSuffixes() {
        return new String[0];
    }
}
