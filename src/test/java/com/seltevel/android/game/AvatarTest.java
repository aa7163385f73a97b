/*
 * Follows an avatar picture through AvatarImageActivity, opened from MainActivity or the user
 * record. The picture is picked from the gallery or camera, turned, saved into the files
 * directory, and uploaded when the opener receives the result. Pictures are built in code with
 * known colors, so turns can be checked by pixel. NATIVE graphics mode gives real decoding and
 * real pixel values. The last test checks BitmapUtil.makeAvatarCache on its own.
 */
package com.seltevel.android.game;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.seltevel.android.game.host.GameServer;
import com.seltevel.android.game.host.Host;
import com.seltevel.android.game.host.NativeLog;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.util.Util;
import com.valroren.android.game.vo.OnlineGameUser;
import com.valroren.android.util.BitmapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {
	/**
	 * The upload service path, used both to set the server's reply and to read back the recorded
	 * request.
	 */
	private static final String UPLOAD = "upload_avatar";
	/**
	 * The data of the gallery result, whose stream is registered on the content resolver.
	 */
	private static final Uri PICTURE = Uri.parse("content://media/external/images/media/7");

	@Test
	public void galleryPictureIsRotatedSavedAndUploadedFromMain() throws Exception {
		// A signed-in main activity is needed, since the upload sends the user's id.
		MainActivity main = UserRecordTest.signedIn("60");
		main.editAvatarImage();
		Host.idle();
		// This intent is kept so the result can later be delivered back to main under it.
		Intent intent = shadowOf(main).getNextStartedActivity();
		AvatarImageActivity avatar = Robolectric.buildActivity(AvatarImageActivity.class, intent).setup().get();

		// A 600x200 picture, red on its left half and blue on its right, comes from the gallery.
		Bitmap picture = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
		// Blue background first, then the left 300 columns overwritten with red.
		picture.eraseColor(Color.BLUE);
		int[] red = new int[300 * 200];
		Arrays.fill(red, Color.RED);
		// Offset 0, stride 300, written at (0, 0) over a 300x200 area.
		picture.setPixels(red, 0, 300, 0, 0, 300, 200);
		byte[] png = png(picture);
		shadowOf(avatar.getContentResolver()).registerInputStreamSupplier(PICTURE, () -> new ByteArrayInputStream(png));
		// Granted up front, so choose_gallery starts the picker at once instead of asking.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		avatar.onContextItemSelected(new RoboMenuItem(R.id.choose_gallery));
		Intent pick = shadowOf(avatar).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICTURE));
		// Shown 200 wide with the proportion kept: 200 * 200 / 600 is 66.67, cut to 66.
		assertSize(200, 66, shown(avatar));

		// A left turn brings the right (blue) side up; two right turns the left (red) side.
		avatar.findViewById(R.id.rotateLeftBtn).performClick();
		assertSize(66, 200, shown(avatar));
		// Point (33, 20) is near the top of the 66x200 image. A left turn brings the picture's
		// right half there.
		assertEquals(Color.BLUE, shown(avatar).getPixel(33, 20));
		avatar.findViewById(R.id.rotateRightBtn).performClick();
		avatar.findViewById(R.id.rotateRightBtn).performClick();
		assertEquals(Color.RED, shown(avatar).getPixel(33, 20));

		// Confirms the picture: the activity saves it and finishes with RESULT_OK.
		avatar.findViewById(R.id.header_right_btn).performClick();
		assertTrue(avatar.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(avatar).getResultCode());
		// The upload file holds the turned picture at its shown 66x200 size.
		Bitmap saved = decode(new FileInputStream(new File(avatar.getFilesDir(), "avatar_upload.png")));
		assertSize(66, 200, saved);
		assertEquals(Color.RED, saved.getPixel(33, 20));
		// A second file, the avatar cache, is 130x130.
		assertSize(130, 130, decode(new FileInputStream(new File(avatar.getFilesDir(), GameConfig.AVATAR_CACHE_FILE))));

		// The reply must be set before main gets the result, since receiving RESULT_OK is what
		// starts the upload; a canceled result sends none.
		GameServer.reply(UPLOAD, "{\"errorCode\":0,\"avatarUrl\":\"http://127.0.0.1/avatars/u9.png\"}");
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		Host.await(() -> NativeLog.contains("nativeOnAvatarBitmapReady"));
		GameServer.Request upload = GameServer.requests(UPLOAD).get(0);
		// The first argument is the user id in Base64.
		assertEquals(Util.NonNullBase64String(OnlineGameUser.getInstance().getUserId()), upload.arg(0));
		// The image parameter is decoded with the MIME decoder, which skips line breaks in the
		// Base64, and holds the 66x200 picture.
		assertSize(66, 200, decode(new ByteArrayInputStream(Base64.getMimeDecoder().decode(upload.params.get("image")))));
		// The URL from the reply becomes the user's avatar URL.
		assertEquals("http://127.0.0.1/avatars/u9.png", OnlineGameUser.getInstance().getAvatarUrl());
		assertEquals("Picture uploaded.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cameraPictureFromTheUserRecordIsUploadedAndShown() throws Exception {
		MainActivity main = UserRecordTest.signedIn("60");
		UserRecordActivity record = UserRecordTest.openRecord(main);
		record.findViewById(R.id.changeAvatarBtn).performClick();
		// The record starts the avatar activity itself, so the result goes back to the record.
		Intent intent = shadowOf(record).getNextStartedActivity();
		AvatarImageActivity avatar = Robolectric.buildActivity(AvatarImageActivity.class, intent).setup().get();

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		avatar.onContextItemSelected(new RoboMenuItem(R.id.take_photo));
		Intent chooser = shadowOf(avatar).getNextStartedActivity();
		// take_photo starts a chooser, and its EXTRA_INTENT is the image-capture intent.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// The camera answers with a small bitmap in the "data" extra.
		shadowOf(avatar).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888)));
		// The camera's 90x60 bitmap is shown at 200x200, unlike the gallery picture, which keeps
		// its proportion.
		assertSize(200, 200, shown(avatar));
		avatar.findViewById(R.id.header_right_btn).performClick();

		GameServer.reply(UPLOAD, "{\"errorCode\":0,\"avatarUrl\":\"http://127.0.0.1/avatars/u9.png\"}");
		// Passes on whatever result code the avatar activity finished with.
		shadowOf(record).receiveResult(intent, shadowOf(avatar).getResultCode(), null);
		// The record shows the new picture right away. The URL check below then waits for the
		// upload.
		assertSize(200, 200, ((BitmapDrawable) ((ImageView) record.findViewById(R.id.headImage)).getDrawable()).getBitmap());
		Host.await(() -> "http://127.0.0.1/avatars/u9.png".equals(OnlineGameUser.getInstance().getAvatarUrl()));
		// One result leads to exactly one upload.
		assertEquals(1, GameServer.requests(UPLOAD).size());
	}

	@Test
	public void cancelDeniedOrFailedStepsChangeNothing() throws Exception {
		MainActivity main = UserRecordTest.signedIn("60");
		main.editAvatarImage();
		Host.idle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		AvatarImageActivity avatar = Robolectric.buildActivity(AvatarImageActivity.class, intent).setup().get();
		// The gallery waits for the permission; a picture it cannot read changes nothing.
		avatar.onContextItemSelected(new RoboMenuItem(R.id.choose_gallery));
		// Without a granted permission, the gallery choice asks for it first.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(avatar).getNextStartedActivity().getAction());
		// Granting the permission starts the picker.
		avatar.onRequestPermissionsResult(922, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		Intent pick = shadowOf(avatar).getNextStartedActivity();
		Bitmap before = shown(avatar);
		shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICTURE));
		// No stream is registered for PICTURE yet, so the read fails and a toast shows while the
		// image stays as it was.
		assertEquals("No Access Permission", ShadowToast.getTextOfLatestToast());
		assertEquals(before, shown(avatar));
		// A picture whose provider fails on the second open, and a camera answer without a
		// picture, leave the shown one in place.
		byte[] small = png(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		// A one-element array lets the lambda count opens.
		int[] opens = {0};
		shadowOf(avatar.getContentResolver()).registerInputStreamSupplier(PICTURE, () -> {
			// The first open succeeds and later ones throw, so a step that reads the picture twice
			// fails partway through.
			if (opens[0]++ > 0)
				throw new IllegalStateException("provider gone");
			return new ByteArrayInputStream(small);
		});
		avatar.onActivityResult(1886, Activity.RESULT_OK, new Intent().setData(PICTURE));
		avatar.onActivityResult(1888, Activity.RESULT_OK, new Intent());
		assertEquals(before, shown(avatar));
		// The picture on show is not recycled when a new one fails.
		assertFalse(before.isRecycled());

		avatar.findViewById(R.id.cancelBtn).performClick();
		assertTrue(avatar.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(avatar).getResultCode());
		// Cancel writes no upload file.
		assertFalse(new File(avatar.getFilesDir(), "avatar_upload.png").exists());
		shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
		Host.idle();
		// A canceled result makes main send no upload.
		assertTrue(GameServer.requests(UPLOAD).isEmpty());

		// A turned default picture is saved, but its upload goes unanswered: the upload file goes.
		main.editAvatarImage();
		Host.idle();
		intent = shadowOf(main).getNextStartedActivity();
		avatar = Robolectric.buildActivity(AvatarImageActivity.class, intent).setup().get();
		// Once refused, the camera asks for its permission again.
		shadowOf(avatar.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		avatar.onContextItemSelected(new RoboMenuItem(R.id.take_photo));
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(avatar).getNextStartedActivity().getAction());
		avatar.findViewById(R.id.rotateRightBtn).performClick();
		avatar.findViewById(R.id.header_right_btn).performClick();
		File upload = new File(avatar.getFilesDir(), "avatar_upload.png");
		// Confirming the turned picture wrote the upload file.
		assertTrue(upload.exists());
		GameServer.fail(UPLOAD);
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		// Waits for the failure toast. After it, the upload file is gone, no avatar URL is set,
		// and the engine never hears of a new bitmap.
		Host.await(() -> "The picture upload failed.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(upload.exists());
		assertNull(OnlineGameUser.getInstance().getAvatarUrl());
		assertFalse(NativeLog.contains("nativeOnAvatarBitmapReady"));
	}

	private static Bitmap shown(AvatarImageActivity avatar) {
		// Expects the activity to show a BitmapDrawable; anything else fails the cast.
		return ((BitmapDrawable) ((ImageView) avatar.findViewById(R.id.imageView)).getDrawable()).getBitmap();
	}

	private static byte[] png(Bitmap bitmap) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality number, so the colors survive exactly.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	private static Bitmap decode(InputStream in) {
		return BitmapFactory.decodeStream(in);
	}

	private static void assertSize(int width, int height, Bitmap bitmap) {
		// Compared as "WxH" text so a failure shows both sizes together.
		assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	@Test
	public void avatarCacheIsTheCroppedRoundedPicture() throws Exception {
		Host.launch();
		Bitmap picture = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		// A 600x200 all-red picture is made into a 130x130 cache.
		Bitmap avatar = BitmapUtil.makeAvatarCache(new ByteArrayInputStream(png(picture)), 130, 130, "", false);
		assertSize(130, 130, avatar);
		// A transparent corner shows the rounding, and the red center at (65, 65) shows the
		// picture is kept inside it.
		assertEquals(Color.TRANSPARENT, avatar.getPixel(0, 0));
		assertEquals(Color.RED, avatar.getPixel(65, 65));
	}
}
