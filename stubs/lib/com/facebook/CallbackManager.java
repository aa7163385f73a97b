/* Stand-in for the Facebook SDK (not served by any registry): routes an activity result to what
 * was registered for its request code (the login registers LoginManager.LOGIN_REQUEST_CODE);
 * answers false for any other code. */
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new Registry();
		}
	}

	interface ResultHandler {
		void onActivityResult(int resultCode, Intent data);
	}

	final class Registry implements CallbackManager {
		private final SparseArray<ResultHandler> handlers = new SparseArray<>();

		public void register(int requestCode, ResultHandler handler) {
			handlers.put(requestCode, handler);
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			ResultHandler handler = handlers.get(requestCode);
			if (handler == null)
				return false;
			handler.onActivityResult(resultCode, data);
			return true;
		}
	}
}
