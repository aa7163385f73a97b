/* Stand-in for the SmartFox client API (not served by any registry): the client. It talks to the
 * in-process room server stand-in (StandInServer), whose events reach the listeners on one event
 * thread, in the order they were raised. */
package sfs2x.client;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.entities.managers.UserManager;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.PublicMessageRequest;

public class SmartFox {
	static final int DEFAULT_PORT = 9933;

	private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<>();
	private final boolean debug;
	// Set by StandInServer: the zone of the server connected to (null while not connected), the
	// zone logged in to, the local user and the last room joined.
	volatile String serverZone;
	volatile String currentZone;
	volatile User mySelf;
	volatile Room lastJoinedRoom;

	public SmartFox(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Empty, so the flag has no effect, while the SmartFox client uses it to allow falling back to
	 * HTTP tunnelling (BlueBox) when a socket connection fails.
	 */
	public void setUseBlueBox(boolean useBlueBox) {
	}

	public void addEventListener(String eventType, IEventListener listener) {
		listeners.computeIfAbsent(eventType, k -> new CopyOnWriteArrayList<>()).add(listener);
	}

	public void removeAllEventListeners() {
		listeners.clear();
	}

	public boolean isConnected() {
		return serverZone != null;
	}

	public void connect(String host) {
		connect(host, DEFAULT_PORT);
	}

	/**
	 * Answers with a "connection" event whose "success" says whether the server at host:port is up.
	 */
	public void connect(String host, int port) {
		StandInServer.connect(this, host, port);
	}

	/**
	 * When connected, a "connectionLost" event with reason "manual" follows.
	 */
	public void disconnect() {
		StandInServer.disconnect(this, "manual");
	}

	/**
	 * Null until a login succeeds.
	 */
	public String getCurrentZone() {
		return currentZone;
	}

	public User getMySelf() {
		return mySelf;
	}

	public Room getLastJoinedRoom() {
		return lastJoinedRoom;
	}

	public UserManager getUserManager() {
		return StandInServer.users;
	}

	/**
	 * Answers with a "login" or "loginError" event.
	 */
	public void send(LoginRequest request) {
		StandInServer.login(this, request);
	}

	public void send(ExtensionRequest request) {
		StandInServer.extension(this, request);
	}

	/**
	 * The stand-in server sends chat lines nowhere.
	 */
	public void send(PublicMessageRequest request) {
	}

	/**
	 * Runs on the event thread. A listener's exception is printed and the other listeners still
	 * get the event.
	 */
	void dispatchEvent(BaseEvent event) {
		if (debug)
			System.out.println("SmartFox event " + event.getType() + " " + event.getArguments());
		List<IEventListener> list = listeners.get(event.getType());
		if (list == null)
			return;
		for (IEventListener listener : list) {
			try {
				listener.dispatch(event);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
