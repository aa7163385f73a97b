/* Stand-in for Google Play services (not served by any registry): the client of Play services
 * APIs; connect() always succeeds, telling the connection callbacks on the main looper. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GoogleApiClient {
	private final List<ConnectionCallbacks> connectionCallbacks;
	private final Map<Api<?>, Object> apis;
	private boolean connecting = false;
	private boolean connected = false;

	private GoogleApiClient(Builder builder) {
		connectionCallbacks = new ArrayList<>(builder.connectionCallbacks);
		apis = new HashMap<>(builder.apis);
	}

	public boolean hasApi(Api<?> api) {
		return apis.containsKey(api);
	}

	public boolean isConnecting() {
		return connecting;
	}

	public boolean isConnected() {
		return connected;
	}

	public void connect() {
		if (connecting || connected)
			return;
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connecting = false;
				connected = true;
				for (ConnectionCallbacks callbacks : connectionCallbacks)
					callbacks.onConnected(null);
			}
		});
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
		private final Map<Api<?>, Object> apis = new HashMap<>();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			apis.put(api, options);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
