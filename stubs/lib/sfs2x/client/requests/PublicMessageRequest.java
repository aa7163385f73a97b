/* Stand-in for the SmartFox client API (not served by any registry): a chat line to the joined room. */
package sfs2x.client.requests;

public class PublicMessageRequest {
	private final String message;

	public PublicMessageRequest(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
