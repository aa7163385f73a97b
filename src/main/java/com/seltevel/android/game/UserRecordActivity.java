/*
 * Shows the player's profile, signed in or guest: avatar, nickname, an expandable list of account
 * and game statistics, and a daily-bonus button. onResume registers the handler with
 * GameAccountUtil and redraws the user and the record; onPause unregisters it, so daily-bonus
 * messages reach this screen only while it is in front. The bonus button asks GameAccountUtil for
 * the bonus, and an ON_GET_DAILY_BONUS message makes the handler redraw the record. Nickname edits
 * go through a managed dialog and are uploaded. Avatar edits start AvatarImageActivity; on success
 * the image is uploaded and the local photo is shown again.
 */
package com.seltevel.android.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.AsyncDownloadImageTask;
import com.seltevel.android.game.util.GameUtil;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.util.Util;
import com.valroren.android.game.vo.OnlineGameUser;
import com.valroren.android.util.GameAccountUtil;

import java.io.InputStream;

public class UserRecordActivity extends CustomTitleActivity {
    private static final int DIALOG_ID_NICKNAME = 10021;
    private static final int REQUEST_CODE_AVATAR_IMAGE = 1888;

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled on
     * the main thread's looper.
     */
    private Handler handler = new HandlerExtension(this);
    private LayoutInflater inflater;
    private ExpandableListView list;
    private View nicknameEditView;
    private EditText nicknameEditText;
    private ImageView headImage;

    /**
     * Static nested handler that holds the activity in a field. It acts only on
     * ON_GET_DAILY_BONUS, redrawing the record from the current user, and any exception during
     * drawing is logged rather than thrown.
     */
    protected static final class HandlerExtension extends Handler {
        private UserRecordActivity activity;

        private HandlerExtension(UserRecordActivity activity) {
            this.activity = activity;
        }

        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case GameAccountUtil.ON_GET_DAILY_BONUS:
                    activity.showRecord(OnlineGameUser.getInstance());
                    break;

                default:
                    break;
                }
            } catch (Exception e) {
                Util.loge(e);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.user_record);
        ViewGroup rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
        // The list is built in code with no group or child indicators and appended to rootLayout;
        // showRecord expands every group.
        list = new ExpandableListView(this);
        list.setGroupIndicator(null);
        list.setChildIndicator(null);
        rootLayout.addView(list);

        headImage = (ImageView) findViewById(R.id.headImage);
        // Tapping the photo and tapping the change-avatar button both open the avatar editor.
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAvatarImage();
            }
        });

        ((Button) findViewById(R.id.changeNicknameBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editNickname();
            }
        });

        ((Button) findViewById(R.id.changeAvatarBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAvatarImage();
            }
        });

        ((Button) findViewById(R.id.getDailyBonusBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts the request; the record is redrawn when the handler receives
                // ON_GET_DAILY_BONUS.
                GameAccountUtil.getDailyBonus();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is registered before drawing, and onPause sets it back to null.
        GameAccountUtil.setDailyBonusHandler(handler);

        OnlineGameUser gameUser = OnlineGameUser.getInstance();
        showUser(gameUser);
        showRecord(gameUser);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so the paused screen gets no more redraw messages; onResume
        // redraws from the current user anyway.
        GameAccountUtil.setDailyBonusHandler(null);
        super.onPause();
    }

    private void showUser(OnlineGameUser gameUser) {
        // The stored local photo is shown first; for a valid user, the downloaded avatar may
        // replace it once AsyncDownloadImageTask finishes.
        showUserLocalPhoto();

        ImageView photo = (ImageView) findViewById(R.id.headImage);
        // getInstance never returns null; a guest is a user without a server id.
        if (gameUser.isValid()) {
            // download avatar url
            if (gameUser.getAvatarUrl() != null && photo != null) {
                new AsyncDownloadImageTask(this, photo, "avatar_download.png").execute(gameUser.getAvatarUrl());
            }

            // A registered user's photo is 160dp square, converted to pixels.
            float px = GameUtil.convertDp2Pixel(this, 160);
            photo.getLayoutParams().width = photo.getLayoutParams().height = (int) px;

            TextView nickname = (TextView) findViewById(R.id.nickname);
            nickname.setText(gameUser.getNickname());
        } else {
            // A guest's photo is 80dp, capped at 160 pixels. Example: at density 3.0, 80dp is 240
            // px and becomes 160; at density 1.5 it is 120 px and stays 120.
            float px = GameUtil.convertDp2Pixel(this, 80);
            photo.getLayoutParams().width = photo.getLayoutParams().height = Math.min(160, (int) px);

            TextView guestname = (TextView) findViewById(R.id.guestname);
            guestname.setText(R.string.guest);
        }
    }

    private void showRecord(OnlineGameUser gameUser) {
        // When no bonus is available, the button is hidden and also given height 0 to shrink the
        // space it takes.
        Button dailyBonusBtn = (Button) findViewById(R.id.getDailyBonusBtn);
        if (gameUser.isNextDailyBonusAvail()) {
            dailyBonusBtn.setVisibility(View.VISIBLE);
        } else {
            dailyBonusBtn.setVisibility(View.INVISIBLE);
            dailyBonusBtn.setHeight(0);
        }

        String groupData[] = {
                getString(R.string.record_section_title_1), getString(R.string.record_section_title_2)
            };
        final String nextDailyBonusTimeStr = gameUser.getNextDailyBonusTimeStr();
        // The next-bonus-time row is added only when a time string exists and the bonus is not yet
        // available, giving five account rows instead of four.
        String accountRows[] = nextDailyBonusTimeStr == null || gameUser.isNextDailyBonusAvail() ? new String[] {
                String.format("%s: %s", getString(R.string.record_chips), ResourceHelper.getNumberString(gameUser.getPointamt(), false)),
                String.format("%s: %s", getString(R.string.record_score), ResourceHelper.getNumberString(gameUser.getScore(), false)),
                String.format("%s: %s", getString(R.string.record_rank), ResourceHelper.getNumberString(gameUser.getRank(), false)),
                String.format("%s: %s", getString(R.string.Available_Freerolls), ResourceHelper.getNumberString(gameUser.getFreerollCount(), false))} : new String[] {
                String.format("%s: %s", getString(R.string.record_chips), ResourceHelper.getNumberString(gameUser.getPointamt(), false)),
                String.format("%s: %s", getString(R.string.record_score), ResourceHelper.getNumberString(gameUser.getScore(), false)),
                String.format("%s: %s", getString(R.string.record_rank), ResourceHelper.getNumberString(gameUser.getRank(), false)),
                String.format("%s: %s", getString(R.string.Available_Freerolls), ResourceHelper.getNumberString(gameUser.getFreerollCount(), false)),
                String.format("%s: %s", getString(R.string.Next_Time_To_Get_Free_Bonus), nextDailyBonusTimeStr)};

        String gameRecordRows[] = {
                String.format("%s: %s", getString(R.string.PlayCount), ResourceHelper.getNumberString(gameUser.getPlayHand(), false)),
                String.format("%s: %s", getString(R.string.WinCount), ResourceHelper.getNumberString(gameUser.getWinHand(), false))
            };

        // Child rows match groupData by index: account rows under the first title, play and win
        // counts under the second.
        String childData[][] = {
                accountRows, gameRecordRows
            };

        // A new adapter is set on each call and replaces the old rows; expanding every group shows
        // all statistics without tapping.
        SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(this, groupData, childData, list, false);

        list.setAdapter(adapter);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            list.expandGroup(i);
        }
    }

    /**
     * Reads avatar_upload.png if GameAccountUtil's upload file exists, else avatar_local.png if
     * its local file exists, else GameConfig.AVATAR_CACHE_FILE, opening the name from app-private
     * storage with openFileInput. Any failure, such as a missing file, falls back to the bundled
     * avatar drawable.
     */
    private void showUserLocalPhoto() {
        ImageView photo = (ImageView) findViewById(R.id.headImage);
        try {
            if (photo != null) {
                String filename = GameConfig.AVATAR_CACHE_FILE;
                if (GameAccountUtil.getAvatarUploadFile().exists()) {
                    filename = "avatar_upload.png";
                } else if (GameAccountUtil.getAvatarLocalFile().exists()) {
                    filename = "avatar_local.png";
                }
                // try-with-resources closes the stream after decoding.
                try (InputStream in = openFileInput(filename)) {
                    photo.setImageBitmap(BitmapFactory.decodeStream(in));
                }
            }
        } catch (Exception e) {
            photo.setImageResource(R.drawable.avatar);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_CODE_AVATAR_IMAGE:
            // Only a successful result uploads and redisplays; any other result code leaves the
            // photo as it was. The local photo is shown right after the upload call, without
            // waiting for it.
            if (resultCode == RESULT_OK) {
                GameAccountUtil.uploadAvatarImage(this);
                showUserLocalPhoto();
            }
            break;
        }
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_ID_NICKNAME:
            // Inflated once and kept so the OK listener reads the same EditText. The current
            // nickname is filled in when the dialog is built, which Android does once per id
            // before reusing the dialog.
            if (nicknameEditView == null) {
                nicknameEditView = inflater.inflate(R.layout.enter_nickname, null);
                nicknameEditText = (EditText) nicknameEditView.findViewById(R.id.editText);
            }
            if (nicknameEditText != null) {
                nicknameEditText.setText(OnlineGameUser.getInstance().getNickname());
            }

            dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(String.format("%s: %s", getString(R.string.app_name), getString(R.string.changeNickname)))
                .setView(nicknameEditView).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // nothing
                    }
                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        changeNickname(nicknameEditText.getText().toString());
                    }
                }).create();
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    private void editNickname() {
        showDialog(UserRecordActivity.DIALOG_ID_NICKNAME);
    }

    /**
     * The label changes at once, before uploadNickname is called.
     */
    private void changeNickname(String nickname) {
        ((TextView) findViewById(R.id.nickname)).setText(nickname);
        GameAccountUtil.uploadNickname(this, nickname);
    }

    /**
     * The result comes back to onActivityResult under REQUEST_CODE_AVATAR_IMAGE.
     */
    private void editAvatarImage() {

        Intent intent = new Intent(this, AvatarImageActivity.class);
        startActivityForResult(intent, REQUEST_CODE_AVATAR_IMAGE);
    }

}
