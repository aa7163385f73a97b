/*
 * Shows a screen of bonus rows (currently one row, for entering a friend's share code) and sends
 * the code to the account service. onCreate fills bonusList in initData and then draws it in
 * showContent. showContent inflates each row's view once and keeps it on its BonusInfo, so later
 * calls only refresh the text and the button state. A row button opens the share-code dialog, and
 * confirming it calls getShareCodeBonus, which keeps a progress dialog in a field until the
 * listener reports a result code. Success redraws the rows from the current OnlineGameUser, and
 * each error code shows a message dialog whose text is passed through currentMsg.
 */
package com.seltevel.android.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.util.Util;
import com.valroren.android.game.vo.OnlineGameUser;
import com.valroren.android.util.GameAccountUtil;

import java.util.ArrayList;

public class ShareBonusActivity extends CustomTitleActivity implements View.OnClickListener {
    /**
     * Rows to draw, filled by initData; showContent walks them in order, and each entry keeps its
     * own inflated view.
     */
    private ArrayList<BonusInfo> bonusList = new ArrayList<BonusInfo>();
    private LayoutInflater inflater;
    private ViewGroup rootLayout;
    private View shareCodeEditView;
    private EditText shareCodeEditText;
    /**
     * Text for the next message dialog; showMessage sets it just before showDialog so that
     * onCreateDialog can read it while building the dialog.
     */
    private String currentMsg;
    /**
     * Progress dialog of the share-code request in flight; set in getShareCodeBonus and set back
     * to null by the listener result or by a thrown exception.
     */
    private ProgressDialog dialog;

    private static final int DIALOG_ID_ENTER_SHARECODE = 3;
    /**
     * Each error result has its own id because Android builds a managed dialog once per id and
     * then reuses it, with the message fixed at build time.
     */
    private static final int DIALOG_ID_SHOW_MESSAGE_1 = 101;
    private static final int DIALOG_ID_SHOW_MESSAGE_2 = 102;
    private static final int DIALOG_ID_SHOW_MESSAGE_3 = 103;
    private static final int DIALOG_ID_SHOW_MESSAGE_4 = 104;
    private static final int DIALOG_ID_SHOW_MESSAGE_5 = 105;

    /**
     * One bonus row: a description resource or a literal format string, optional format arguments,
     * a note resource added once a share code has been entered, and the view the row was drawn
     * into.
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

        /**
         * Builds the row's HTML text. A non-empty bonusDesp is used as the format string;
         * otherwise the resource bonusDespResId is formatted. If the user has already entered a
         * share code, the note resource is appended with that code and the friend's name as
         * arguments. Any exception is swallowed, and whatever was built so far, possibly null, is
         * returned.
         */
        public String getDesp() {
            String desp = null;
            try {
                if (TextUtils.isEmpty(bonusDesp)) {
                    desp = getString(bonusDespResId, despParams);
                } else {
                    desp = String.format(bonusDesp, despParams);
                }
                OnlineGameUser gameUser = OnlineGameUser.getInstance();
                if (gameUser != null && !TextUtils.isEmpty(gameUser.getEnterShareCode())) {
                    desp += getString(bonusDespNoteResId, gameUser.getEnterShareCode(), gameUser.getEnterFriendName());
                }
            } catch (Exception e) {
            }
            return desp;
        }

        public int getButtonTextResId() {
            return R.string.bonus_btn_inputShareCode;
        }

        /**
         * True only while a user exists and has no entered share code, so the button turns off as
         * soon as OnlineGameUser reports an entered code.
         */
        public boolean isButtonEnabled() {
            OnlineGameUser gameUser = OnlineGameUser.getInstance();
            return gameUser != null && TextUtils.isEmpty(gameUser.getEnterShareCode());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.extra_bonus);
        rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
        registerForContextMenu(rootLayout);

        // initData must run before showContent, which draws whatever is in bonusList.
        initData();
        showContent();
    }

    private void initData() {
        // Clearing first keeps a repeated call from adding a duplicate row.
        bonusList.clear();
        bonusList.add(new BonusInfo(R.string.bonus_desp_inputShareCode, R.string.bonus_desp_inputShareCode_note, null, null));
    }

    private void showContent() {
        for (BonusInfo info : bonusList) {
            View layout = info.view;
            // Views are inflated and attached only on the first pass. Later calls, such as the one
            // after a successful share-code result, reuse the stored view and only refresh its
            // text and button.
            if (layout == null) {
                layout = inflater.inflate(R.layout.extra_bonus_item, rootLayout, false);
                info.view = layout;
                rootLayout.addView(layout);
            }

            TextView tv = (TextView) layout.findViewById(R.id.textView);
            // LinkMovementMethod makes links in the HTML description clickable.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(Html.fromHtml(info.getDesp()));

            Button btn = (Button) layout.findViewById(R.id.button);
            btn.setText(info.getButtonTextResId());
            btn.setTag(info);
            btn.setOnClickListener(this);
            btn.setEnabled(info.isButtonEnabled());
        }
    }

    /**
     * The clicked view and its BonusInfo tag are not read; every row button opens the share-code
     * dialog.
     */
    @Override
    public void onClick(View v) {
        onEnterShareCode();
    }

    private void onEnterShareCode() {
        // Without a current user, no dialog opens.
        if (OnlineGameUser.getInstance() != null) {
            enterShareCode();
        }
    }

    private void showMessage(int dialogId, String msg) {
        currentMsg = msg;
        showDialog(dialogId);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // This local shadows the progress-dialog field; it holds only the dialog being built.
        Dialog dialog;
        switch (id) {
        case DIALOG_ID_ENTER_SHARECODE:
            // The input view is inflated once and kept in fields, so the listener below reads the
            // same EditText that the dialog shows.
            if (shareCodeEditView == null) {
                shareCodeEditView = inflater.inflate(R.layout.enter_share_code, null);
                shareCodeEditText = (EditText) shareCodeEditView.findViewById(R.id.editText);
            }
            dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(String.format("%s: %s", getString(R.string.app_name), getString(R.string.bonus_btn_inputShareCode)))
                .setView(shareCodeEditView).setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // nothing
                    }
                }).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // Submits the typed text as it is, with no trimming and no empty check.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        getShareCodeBonus(shareCodeEditText.getText().toString());
                    }
                }).create();
            break;

        case DIALOG_ID_SHOW_MESSAGE_1:
        case DIALOG_ID_SHOW_MESSAGE_2:
        case DIALOG_ID_SHOW_MESSAGE_3:
        case DIALOG_ID_SHOW_MESSAGE_4:
        case DIALOG_ID_SHOW_MESSAGE_5:
            // The message is read from currentMsg at build time. Each of these ids is only ever
            // shown with one fixed string, so a reused dialog still shows the right text.
            dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(String.format("%s: %s", getString(R.string.app_name), getString(R.string.Invite_Friends)))
                .setMessage(currentMsg).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // nothing
                    }
                }).create();
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    private void enterShareCode() {
        showDialog(DIALOG_ID_ENTER_SHARECODE);
    }

    private void getShareCodeBonus(String shareCode) {
        // The progress dialog goes into the field so that the asynchronous listener can hide it.
        dialog = ResourceHelper.showProgressDialog(this, R.string.Share_Bonus);

        try {
            GameAccountUtil.getShareCodeBonus(this, shareCode, new GameAccountUtil.ShareCodeBonusListener() {

                @Override
                public void onGetResult(int result, String shareCode, String friendName) {
                    ResourceHelper.hideProgressDialog(dialog);
                    dialog = null;

                    switch (result) {
                    case 0:
                        showContent();
                        break;
                    case 1:
                        showMessage(DIALOG_ID_SHOW_MESSAGE_1, getString(R.string.bonus_ShareCode_error1));
                        break;
                    case 2:
                        showMessage(DIALOG_ID_SHOW_MESSAGE_2, getString(R.string.bonus_ShareCode_error2));
                        break;
                    case 3:
                        showMessage(DIALOG_ID_SHOW_MESSAGE_3, getString(R.string.bonus_ShareCode_error3));
                        break;
                    default:
                        showMessage(DIALOG_ID_SHOW_MESSAGE_4, getString(R.string.unable_to_load_data));
                        break;
                    }
                }
            });
        } catch (Exception e) {
            // If starting the request throws, the progress dialog is hidden here and the error is
            // logged; no message dialog is shown.
            ResourceHelper.hideProgressDialog(dialog);
            dialog = null;
            Util.loge(e);
        }
    }

}
