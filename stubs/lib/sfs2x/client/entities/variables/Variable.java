/* Stand-in for the SmartFox client API (not served by any registry): the value of a room or user
 * variable. */
package sfs2x.client.entities.variables;

/**
 * The getters cast the value, so reading a variable as the wrong type throws ClassCastException.
 */
public class Variable {
	private final Object value;

	public Variable(Object value) {
		this.value = value;
	}

	public int getIntValue() {
		return (Integer) value;
	}

	public String getStringValue() {
		return (String) value;
	}
}
