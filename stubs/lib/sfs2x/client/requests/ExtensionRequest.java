/* Stand-in for the SmartFox client API (not served by any registry): a command to the zone's or a
 * room's server extension. */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.entities.Room;

public class ExtensionRequest {
	private final String command;
	private final ISFSObject params;
	private final Room room;

	/**
	 * A zone-level command: its room is null.
	 */
	public ExtensionRequest(String command, ISFSObject params) {
		this(command, params, null);
	}

	public ExtensionRequest(String command, ISFSObject params, Room room) {
		this.command = command;
		this.params = params;
		this.room = room;
	}

	public String getCommand() {
		return command;
	}

	public ISFSObject getParams() {
		return params;
	}

	public Room getRoom() {
		return room;
	}
}
