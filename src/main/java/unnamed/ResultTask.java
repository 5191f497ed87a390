package unnamed;

/**
 * <code>ResultTask</code> delivers an <code>Integer</code> value
 * through <code>StaticTask</code> when executed.
 * 
 */
public final class ResultTask extends StaticTask {
    /** A value to deliver to the task. */
    private Integer value;

    /** Initializes a new <code>ResultTask</code> with the specified <code>Integer</code> value. */
    public ResultTask(Integer value) {
        this.value = value;
    }
    
    /** Asynchronous callback method to execute */
    public final void execute() {
        StaticTask.reorderChildren(value);
    }
}
