/*
 * Registers a tab on a TabHost whose own content is an empty view, while the tab's real content is
 * a fragment the activity manages by tag. TabInfo carries the tag, fragment class and arguments
 * for that fragment. addTab records in it any fragment the FragmentManager has already restored
 * under the tag.
 */
package com.seltevel.android.game.util;

import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Tabs whose content is a fragment the activity attaches itself; the TabHost shows an empty view.
 */
public class TabUtil {
	public static class TabInfo {
		public final String tag;
		public final Class<?> clss;
		public final Bundle args;
		/**
		 * Null until a fragment exists for the tab. addTab fills it from the FragmentManager.
		 */
		public Fragment fragment;

		public TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	/**
	 * A fragment restored under the tab's tag is kept in tabInfo and detached, so only the
	 * selected tab's fragment is attached.
	 */
	public static void addTab(final FragmentActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
		tabSpec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				// A placeholder. The visible content is the fragment, not this view.
				return new View(activity);
			}
		});
		FragmentManager fm = activity.getSupportFragmentManager();
		tabInfo.fragment = fm.findFragmentByTag(tabInfo.tag);
		if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
			fm.beginTransaction().detach(tabInfo.fragment).commit();
			// Runs the detach at once instead of later, so it is finished before addTab below adds
			// the tab.
			fm.executePendingTransactions();
		}
		tabHost.addTab(tabSpec);
	}
}
