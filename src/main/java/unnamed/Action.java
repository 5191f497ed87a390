/*
 * Base for queued actions. Subclasses implement execute and read their configuration from
 * settings, while active and lastTime record whether they are still running and when they last
 * ran.
 */
package unnamed;

/**
 * Base class for any type of action a user may initiate.
 */
public abstract class Action {

	/** The action's settings. */
	public PropertyMap properties;

	/** Whether the action is still running. */
	public boolean active;

	/** Time that the last action was performed at. */
	public long lastTime;

	/** Resets the running state and the timing, applying the configured time offset. */
	public void reset() {
		this.active = false;
		this.lastTime = System.currentTimeMillis();

		Integer offset = null;
		// The optional Integer under code -1 shifts lastTime by that many milliseconds; with no
		// settings map or no value, the current time stands.
		if(this.properties!=null&& (offset=(Integer)properties.getValue((short) -1) )!=null ) {
			this.lastTime+=offset.longValue();
		}
	}

	/** Implementation method for the action's behaviour. */
	public abstract void execute();

}
