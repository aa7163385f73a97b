/* Stand-in for the Google ads consent SDK (not served by any registry): the consent form. load()
 * readies it; show() on a ready form opens it and closes it with the choice a run sets (setChoice;
 * by default UNKNOWN, no ad-free), which becomes the stored consent status. A choice the form does
 * not offer closes as UNKNOWN. Events come on the main looper. */
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public final class ConsentForm {
	private static ConsentStatus choice = ConsentStatus.UNKNOWN;
	private static boolean choiceAdFree = false;

	private final ConsentFormListener listener;
	private final boolean personalizedOption;
	private final boolean nonPersonalizedOption;
	private final boolean adFreeOption;
	private boolean loaded = false;

	private ConsentForm(Builder builder) {
		listener = builder.listener;
		personalizedOption = builder.personalizedOption;
		nonPersonalizedOption = builder.nonPersonalizedOption;
		adFreeOption = builder.adFreeOption;
	}

	/** What the user picks when a form is shown. */
	public static void setChoice(ConsentStatus consentStatus, boolean userPrefersAdFree) {
		choice = consentStatus;
		choiceAdFree = userPrefersAdFree;
	}

	public void load() {
		post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				listener.onConsentFormLoaded();
			}
		});
	}

	public void show() {
		if (!loaded) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onConsentFormError("Consent form is not ready to be displayed.");
				}
			});
			return;
		}
		loaded = false;
		ConsentStatus picked = choice;
		if ((picked == ConsentStatus.PERSONALIZED && !personalizedOption)
				|| (picked == ConsentStatus.NON_PERSONALIZED && !nonPersonalizedOption))
			picked = ConsentStatus.UNKNOWN;
		final ConsentStatus closedWith = picked;
		final boolean adFree = adFreeOption && choiceAdFree;
		post(new Runnable() {
			@Override
			public void run() {
				listener.onConsentFormOpened();
				ConsentInformation.setStatus(closedWith);
				listener.onConsentFormClosed(closedWith, adFree);
			}
		});
	}

	private void post(final Runnable event) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					event.run();
			}
		});
	}

	public static class Builder {
		private ConsentFormListener listener;
		private boolean personalizedOption = false;
		private boolean nonPersonalizedOption = false;
		private boolean adFreeOption = false;

		/**
		 * The context and privacy URL are dropped in this stub, unlike the SDK's Builder, which
		 * keeps them to load the form's web page and its privacy policy link.
		 */
		public Builder(Context context, URL privacyUrl) {
		}

		public Builder withListener(ConsentFormListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder withPersonalizedAdsOption() {
			personalizedOption = true;
			return this;
		}

		public Builder withNonPersonalizedAdsOption() {
			nonPersonalizedOption = true;
			return this;
		}

		public Builder withAdFreeOption() {
			adFreeOption = true;
			return this;
		}

		public ConsentForm build() {
			return new ConsentForm(this);
		}
	}
}
