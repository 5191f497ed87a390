/* Stand-in for JSR-211 (Content Handler API), which no registry serves: only the members this project calls. */
package javax.microedition.content;

public interface ContentHandler {
    String getID();
}
