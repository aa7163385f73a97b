/*
 * Shows a screen of bonus offers and lets the player send their share code by email. onCreate
 * inflates the layout, fills bonusList in initData and then builds one row per BonusInfo in
 * showContent, which only walks the list and so must come second. Each row's text comes from
 * BonusInfo.getDesp, which appends a note holding the player's rnCode, and its button is enabled
 * only when that code is non-empty. A button click checks the code again and opens an email app
 * with a subject and HTML body built from string resources.
 */
package com.seltevel.android.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.seltevel.android.game.pontoon21.R;
import com.valroren.android.game.vo.OnlineGameUser;

import java.util.ArrayList;

public class InviteFriendsActivity extends CustomTitleActivity implements View.OnClickListener {
	
	private LayoutInflater inflater;
	private ViewGroup rootLayout;
	
	/**
	 * One bonus row: its text from a resource id or a format string, a note resource, format
	 * arguments, and the row view once inflated.
	 */
	private class BonusInfo {
		private int bonusDespResId;
		private int bonusDespNoteResId;
		private String bonusDesp;
		private Object[] despParams;
		
		private View view;
		
		public BonusInfo(int bonusDespResId, int bonusDespNoteResId, String bonusDesp, Object[] despParams) {
			this.bonusDespResId = bonusDespResId;
			this.bonusDespNoteResId = bonusDespNoteResId;
			this.bonusDesp = bonusDesp;
			this.despParams = despParams;
		}
		
		public String getDesp() {
			String desp = null;
			try {
				// An empty bonusDesp selects the resource text; otherwise bonusDesp is used as a
				// format string, both filled with despParams.
				if(TextUtils.isEmpty(bonusDesp)) {
					desp = InviteFriendsActivity.this.getString(bonusDespResId, despParams);
				}else {
					desp = String.format(bonusDesp, despParams);
				}
				OnlineGameUser gameUser = OnlineGameUser.getInstance();
				if(gameUser != null) {
					String rnCode = gameUser.getRnCode();
					// Without a share code the note shows the login_first string in its place.
					if(TextUtils.isEmpty(rnCode)) {
					    rnCode = InviteFriendsActivity.this.getString(R.string.login_first);
					}
					// The note is appended only when a game user exists; any exception leaves desp
					// as it stood at that point, which can be null.
					desp = desp + InviteFriendsActivity.this.getString(bonusDespNoteResId, rnCode);
				}
			}catch(Exception e) {
			}
			return desp;
		}
		
		public int getButtonTextResId() {
			return R.string.bonus_btn_sendShareCode;
		}
		
		public boolean isButtonEnabled() {
			OnlineGameUser gameUser = OnlineGameUser.getInstance();
			return gameUser != null && !TextUtils.isEmpty(gameUser.getRnCode());
		}
	}

	/**
	 * Rows in display order; initData clears and refills it.
	 */
	private ArrayList<BonusInfo> bonusList = new ArrayList<BonusInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.extra_bonus);
		
		rootLayout = (ViewGroup)findViewById(R.id.rootLayout);
		
		initData();
		showContent();
	}
	
	private void initData() {
		bonusList.clear();
		bonusList.add(new BonusInfo(R.string.bonus_desp_sendShareCode, R.string.bonus_desp_sendShareCode_note, null, null));
	}

    private void showContent() {
    	for(BonusInfo info : bonusList) {
    		// The view is kept in the BonusInfo so a later showContent call updates the existing
    		// row instead of adding a second one.
    		View layout = info.view;
    		if(layout == null) {
    			layout = inflater.inflate(R.layout.extra_bonus_item, rootLayout, false);
    			info.view = layout;
    			rootLayout.addView(layout);
    		}
    		TextView tv = (TextView)layout.findViewById(R.id.textView);
    		tv.setMovementMethod(LinkMovementMethod.getInstance());
    		// The description is parsed as HTML, and the link movement method makes links in it
    		// clickable.
    		tv.setText(Html.fromHtml(info.getDesp()));
    		
    		Button btn = (Button)layout.findViewById(R.id.button);
    		btn.setText(info.getButtonTextResId());
    		btn.setTag(info);
    		btn.setOnClickListener(this);
    		btn.setEnabled(info.isButtonEnabled());
    	}
    }

	@Override
	public void onClick(View view) {
		// Every button goes to the same handler; the tag set in showContent is not read here.
		onSendShareCode();
	}
	
	private void onSendShareCode() {
		OnlineGameUser gameUser = OnlineGameUser.getInstance();
		if(gameUser != null) {
			String rnCode = gameUser.getRnCode();
			// The code is checked again because the button's enabled state was set only when the
			// rows were built.
			if(!TextUtils.isEmpty(rnCode)) {
					sendShareCode();
			}
		}
	
	}
	
	private void sendShareCode() {
		try {
			OnlineGameUser gameUser = OnlineGameUser.getInstance();
			
		    // ACTION_SENDTO with a mailto: URI limits the choice to email apps.
		    Intent intent = new Intent(Intent.ACTION_SENDTO);
		    intent.setType("text/html");
		    // mailto uri
		    intent.setData(Uri.parse("mailto:"));

		    // The app's version name goes into the subject next to the app name.
		    String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;	    
		    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sendShareCode_email_subject, getString(R.string.app_name), versionName));

		    // The body is built from the app name, the player's share code and a store link formed
		    // from the package name, then parsed as HTML.
		    Spanned emailContent = Html.fromHtml(getString(R.string.sendShareCode_email_content, getString(R.string.app_name), gameUser.getRnCode(), "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
		    intent.putExtra(Intent.EXTRA_TEXT, emailContent);
		    
    	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    // Any failure here, such as no app able to take the intent, is swallowed and nothing
    	    // is shown.
    	    startActivity(intent);
		    
		}catch(Exception e) {}
	}
	
}
