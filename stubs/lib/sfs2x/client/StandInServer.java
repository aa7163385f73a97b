/* Stand-in for the SmartFox room server that the client API (SmartFox) talks to; in-process, no
 * socket. A run sets it up (reachable game servers and their zones, users, rooms, room variables,
 * a login error), reads the login and extension requests the client sent, and pushes the server's
 * events. Events go to the client that connected last, on one event thread; flush() waits for them. */
package sfs2x.client;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.entities.managers.UserManager;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;

public final class StandInServer {
	private static final Map<String, String> zones = new HashMap<>();
	private static final List<ExtensionRequest> requests = new ArrayList<>();
	private static final List<LoginRequest> logins = new ArrayList<>();
	static volatile UserManager users = new UserManager();
	private static String loginError;
	private static int nextUserId = 1;
	private static SmartFox client;

	private static final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "SmartFox events");
		t.setDaemon(true);
		return t;
	});
	private static final Object idle = new Object();
	private static int pending;

	private StandInServer() {
	}

	// ---- set-up --------------------------------------------------------------------------------

	/**
	 * Forgets every server, user, request and login error; user ids start at 1 again.
	 */
	public static synchronized void reset() {
		zones.clear();
		requests.clear();
		logins.clear();
		users = new UserManager();
		loginError = null;
		nextUserId = 1;
		client = null;
	}

	/**
	 * Makes host:port reachable, serving the zone. Any other address refuses connections.
	 */
	public static synchronized void addGameServer(String host, int port, String zone) {
		zones.put(host + ":" + port, zone);
	}

	/**
	 * Every later login fails with this message (the client reads a code between angle brackets,
	 * e.g. "Banned <5>"); null lets logins succeed again.
	 */
	public static synchronized void setLoginError(String errorMessage) {
		loginError = errorMessage;
	}

	/**
	 * A user of the zone (another player) with the next free id, known to the client's user manager.
	 */
	public static synchronized User addUser(String name) {
		SFSUser user = new SFSUser(nextUserId++, name);
		users.addUser(user);
		return user;
	}

	// ---- events pushed to the client ---------------------------------------------------------

	/**
	 * The logged-in client's user joins the room as a player, and the room becomes its last joined
	 * room: "roomJoin" {room}.
	 */
	public static synchronized void joinRoom(Room room) {
		SmartFox c = loggedInClient();
		((SFSUser) c.mySelf).setPlayerInRoom(room, true);
		c.lastJoinedRoom = room;
		post(c, "roomJoin", "room", room);
	}

	/**
	 * Sets a room variable (a null value removes it). When it is the client's room, the client gets
	 * "roomVariablesUpdate" {room, changedVars}.
	 */
	public static synchronized void setRoomVariable(Room room, String name, Object value) {
		room.setVariable(name, value);
		if (client != null && client.lastJoinedRoom == room)
			post(client, "roomVariablesUpdate", "room", room, "changedVars", List.of(name));
	}

	/**
	 * "extensionResponse" {cmd, params, room}, room being the client's last joined room.
	 */
	public static synchronized void extensionResponse(String cmd, ISFSObject params) {
		SmartFox c = connectedClient();
		post(c, "extensionResponse", "cmd", cmd, "params", params, "room", c.lastJoinedRoom);
	}

	/**
	 * The user leaves the client's room: "userExitRoom" {user, room}.
	 */
	public static synchronized void userExitRoom(User user) {
		SmartFox c = loggedInClient();
		((SFSUser) user).setPlayerInRoom(c.lastJoinedRoom, false);
		post(c, "userExitRoom", "user", user, "room", c.lastJoinedRoom);
	}

	/**
	 * The user becomes a spectator in the client's room: "playerToSpectator" {user, room}.
	 */
	public static synchronized void playerToSpectator(User user) {
		SmartFox c = loggedInClient();
		((SFSUser) user).setPlayerInRoom(c.lastJoinedRoom, false);
		post(c, "playerToSpectator", "user", user, "room", c.lastJoinedRoom);
	}

	/**
	 * The server drops the client: "connectionLost" {reason: "unknown"}.
	 */
	public static synchronized void dropConnection() {
		disconnect(connectedClient(), "unknown");
	}

	// ---- what the client sent ----------------------------------------------------------------

	/**
	 * Every extension request received since the last reset, oldest first.
	 */
	public static synchronized List<ExtensionRequest> getExtensionRequests() {
		return new ArrayList<>(requests);
	}

	/**
	 * Every login request received since the last reset, oldest first.
	 */
	public static synchronized List<LoginRequest> getLoginRequests() {
		return new ArrayList<>(logins);
	}

	/**
	 * Waits until every event raised so far, and every event those raise, has been dispatched.
	 */
	public static void flush() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		synchronized (idle) {
			while (pending > 0) {
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					throw new IllegalStateException("SmartFox events still pending");
				idle.wait(left);
			}
		}
	}

	// ---- the client's side ---------------------------------------------------------------------

	static synchronized void connect(SmartFox c, String host, int port) {
		String zone = zones.get(host + ":" + port);
		if (zone == null) {
			post(c, "connection", "success", false, "errorMessage", "Connection refused: " + host + ":" + port);
			return;
		}
		c.serverZone = zone;
		client = c;
		post(c, "connection", "success", true);
	}

	static synchronized void disconnect(SmartFox c, String reason) {
		if (!c.isConnected())
			return;
		if (c.mySelf != null)
			users.removeUser(c.mySelf);
		c.serverZone = null;
		c.currentZone = null;
		c.mySelf = null;
		c.lastJoinedRoom = null;
		post(c, "connectionLost", "reason", reason);
	}

	static synchronized void login(SmartFox c, LoginRequest request) {
		if (!c.isConnected())
			return;
		logins.add(request);
		String zone = request.getZoneName();
		if (loginError != null) {
			post(c, "loginError", "errorMessage", loginError);
		} else if (!c.serverZone.equals(zone)) {
			post(c, "loginError", "errorMessage", "Zone " + zone + " does not exist");
		} else {
			int id = nextUserId++;
			String name = request.getUserName();
			SFSUser user = new SFSUser(id, name == null || name.isEmpty() ? "Guest#" + id : name);
			users.addUser(user);
			c.mySelf = user;
			c.currentZone = zone;
			post(c, "login", "user", user, "zone", zone, "data", new SFSObject());
		}
	}

	/**
	 * The request is only recorded and no server extension runs, so a reply comes only from a run
	 * calling extensionResponse.
	 */
	static synchronized void extension(SmartFox c, ExtensionRequest request) {
		if (c.isConnected())
			requests.add(request);
	}

	private static SmartFox connectedClient() {
		if (client == null || !client.isConnected())
			throw new IllegalStateException("no SmartFox client is connected");
		return client;
	}

	private static SmartFox loggedInClient() {
		SmartFox c = connectedClient();
		if (c.mySelf == null)
			throw new IllegalStateException("the SmartFox client is not logged in");
		return c;
	}

	/**
	 * Queues the event for c on the event thread; keysAndValues alternate argument name and value.
	 */
	private static void post(SmartFox c, String type, Object... keysAndValues) {
		Map<String, Object> arguments = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
		BaseEvent event = new BaseEvent(type, arguments);
		synchronized (idle) {
			pending++;
		}
		events.execute(() -> {
			try {
				c.dispatchEvent(event);
			} finally {
				synchronized (idle) {
					if (--pending == 0)
						idle.notifyAll();
				}
			}
		});
	}
}
