/* Stand-in for the SmartFox client API (not served by any registry): a room of the zone, which a run
 * makes and hands to the room server stand-in (sfs2x.client.StandInServer). */
package sfs2x.client.entities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.entities.variables.Variable;

/**
 * A class here, while in the SmartFox client Room is an interface implemented by SFSRoom.
 */
public class Room {
	private final String name;
	private final Map<String, Variable> variables = new ConcurrentHashMap<>();

	public Room(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Null when the room has no variable of that name.
	 */
	public Variable getVariable(String name) {
		return variables.get(name);
	}

	/**
	 * A variable with a null value removes the variable.
	 */
	public void setVariable(String name, Object value) {
		if (value == null)
			variables.remove(name);
		else
			variables.put(name, new Variable(value));
	}
}
