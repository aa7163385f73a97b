/* Stand-in for the SmartFox client API (not served by any registry): a user of the zone, made by the
 * room server stand-in (sfs2x.client.StandInServer). */
package sfs2x.client.entities;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.entities.variables.Variable;

public class SFSUser implements User {
	private final int id;
	private final String name;
	private final Set<Room> playerRooms = ConcurrentHashMap.newKeySet();

	public SFSUser(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isPlayerInRoom(Room room) {
		return playerRooms.contains(room);
	}

	public void setPlayerInRoom(Room room, boolean player) {
		if (player)
			playerRooms.add(room);
		else
			playerRooms.remove(room);
	}

	/**
	 * The stand-in's users carry no variables.
	 */
	public Variable getVariable(String name) {
		return null;
	}
}
