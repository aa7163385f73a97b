/* Stand-in for the SmartFox client API (not served by any registry): the users the client knows, by id. */
package sfs2x.client.entities.managers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.entities.User;

public class UserManager {
	private final Map<Integer, User> users = new ConcurrentHashMap<>();

	/**
	 * Null for an unknown id.
	 */
	public User getUserById(int id) {
		return users.get(id);
	}

	public void addUser(User user) {
		users.put(user.getId(), user);
	}

	public void removeUser(User user) {
		users.remove(user.getId());
	}
}
