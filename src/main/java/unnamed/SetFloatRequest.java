/*
 * Event with code 201 and no target component, carrying a property code and the float value to
 * assign to it.
 */
package unnamed;

/**
 * Universal event-generated request to change a property's value to another floating-point number.
 */
public final class SetFloatRequest extends Event {

	/** Name of the property that we want to affect. */
	public short code;

	/** The floating-point value to set the property to. */
	public float value;

	public SetFloatRequest(short code, float value) {
		super(201, null);

		this.code = code;
		this.value = value;
	}

}
