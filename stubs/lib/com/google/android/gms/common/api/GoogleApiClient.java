/* Stand-in for Google Play services (not served by any registry): the client of Play services
 * APIs; connect() always succeeds, telling the connection callbacks on the main looper. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
	private final List<ConnectionCallbacks> connectionCallbacks;
	private boolean connecting = false;
	private boolean connected = false;

	private GoogleApiClient(Builder builder) {
		connectionCallbacks = new ArrayList<>(builder.connectionCallbacks);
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

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks.add(callbacks);
			return this;
		}

		/**
		 * The listener is dropped, since connect here never fails.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		/**
		 * The API and its options are ignored, unlike the SDK, which attaches them to the client.
		 */
		public <O> Builder addApi(Api<O> api, O options) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
