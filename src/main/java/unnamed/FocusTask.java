package unnamed;

/**
 * <code>FocusTask</code> moves the focus to the component of a given
 * identifier through <code>FocusAction</code> when executed.
 * 
 */
public final class FocusTask extends FocusAction {
    /** Identifier of the component to focus. */
    private Integer componentId;

    /** Initializes a new <code>FocusTask</code> for the specified component identifier. */
    public FocusTask(Integer componentId) {
        this.componentId = componentId;
    }
    
    /** Asynchronous callback method to execute */
    public final void execute() {
        FocusAction.moveFocus(componentId);
    }
}
