/* Stand-in for the SmartFox client API (not served by any registry): a chat line to the joined room,
 * which the room server stand-in sends nowhere. */
package sfs2x.client.requests;

public class PublicMessageRequest {
	/**
	 * The message is dropped, while the library's request keeps it to send.
	 */
	public PublicMessageRequest(String message) {
	}
}
