/* Stand-in for JSR-211 (Content Handler API), which no registry serves: only the members this project calls. */
package javax.microedition.content;

public class Invocation {
    private String id;

    private String url;

    private boolean responseRequired = true;

    public void setID(String id) {
        this.id = id;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public void setResponseRequired(boolean responseRequired) {
        this.responseRequired = responseRequired;
    }
}
