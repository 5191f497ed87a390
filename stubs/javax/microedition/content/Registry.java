/*
 * Stand-in for JSR-211 (Content Handler API), which no registry serves: only the members this project
 * calls. The emulated device has no content handlers installed, so every lookup finds none.
 */
package javax.microedition.content;

public class Registry {
    private Registry() {
    }

    public static Registry getRegistry(String classname) {
        return new Registry();
    }

    public ContentHandler forID(String id, boolean exact) {
        return null;
    }

    public ContentHandler[] forType(String type) {
        return new ContentHandler[0];
    }

    public ContentHandler[] forSuffix(String suffix) {
        return new ContentHandler[0];
    }

    public boolean invoke(Invocation invocation) {
        return false;
    }
}
