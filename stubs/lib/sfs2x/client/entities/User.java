/* Stand-in for the SmartFox client API (not served by any registry): a user of the zone. */
package sfs2x.client.entities;

import sfs2x.client.entities.variables.Variable;

public interface User {
	int getId();

	String getName();

	/**
	 * True while the user is a player (not a spectator) in that room.
	 */
	boolean isPlayerInRoom(Room room);

	/**
	 * Null when the user has no variable of that name.
	 */
	Variable getVariable(String name);
}
