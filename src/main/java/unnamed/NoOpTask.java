package unnamed;

public final class NoOpTask extends Action {

    /**
     * An Action whose execute returns at once and changes nothing.
     */
    public final void execute() {
    }
}
