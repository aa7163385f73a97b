/*
 * Edits the player's avatar using two bitmap fields. srcBitmap holds the loaded or newly picked
 * source image. bitmap holds what is shown, and is the same object until the first rotation. Each
 * rotation redraws srcBitmap into a new bitmap at the running angle and frees the previous rotated
 * copy. The image source menu sends camera and gallery requests through a runtime permission
 * check, and onActivityResult downsamples the new image into both fields. Confirming writes a
 * reduced PNG to avatar_upload.png in private storage and rebuilds the avatar cache from that
 * file.
 */
package com.seltevel.android.game;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.util.Util;
import com.valroren.android.util.BitmapUtil;
import com.valroren.android.util.GameAccountUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user replace the avatar from the gallery or camera, rotate it in 90-degree steps and
 * save it. RESULT_OK is set only when the avatar changed, the user confirmed and it was saved.
 */
public class AvatarImageActivity extends GameBaseActivity {

    /**
     * Size limit in pixels used when reducing images. Gallery decodes and saves divide dimensions
     * by it, while camera images are scaled to exactly this square.
     */
    private static final int SAMPLE_SIZE = 200;
    /**
     * These request codes let onActivityResult and onRequestPermissionsResult tell the four
     * requests apart.
     */
    private static final int REQUEST_PICK_IMAGE = 1886;
    private static final int REQUEST_CAMERA_CAPTURE_IMAGE = 1888;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 921;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 922;
    /**
     * Source image that every rotation starts from; it changes only when an image is loaded or
     * picked.
     */
    private Bitmap srcBitmap = null;
    /**
     * Image currently shown and saved. It equals srcBitmap until a rotation replaces it with a
     * rotated copy.
     */
    private Bitmap bitmap;
    /**
     * Running sum of all rotation steps, never wrapped. For example, two right turns and one left
     * turn give 90.
     */
    private int rotateDegree = 0;
    /**
     * Set by any successful rotation or new image; saveAndFinish saves only when it is true.
     */
    private boolean isAvatarChanged = false;
    ImageView avatarImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.avatar_image);
        // setupView must run first, because loadImage sets the image on avatarImageView, which
        // setupView looks up.
        setupView();
        loadImage();
    }

    private void setupView() {
        avatarImageView = (ImageView) findViewById(R.id.imageView);

        final Button header_left_btn = (Button) findViewById(R.id.header_left_btn);
        // Registering the button lets openContextMenu on click show the image source menu built in
        // onCreateContextMenu.
        this.registerForContextMenu(header_left_btn);
        header_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarImageActivity.this.openContextMenu(header_left_btn);
            }
        });

        Button header_right_btn = (Button) findViewById(R.id.header_right_btn);
        header_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is shown before saveAndFinish, which saves on this main
                // thread and then finishes.
                ResourceHelper.showProgressDialog(AvatarImageActivity.this, R.string.Processing);
                saveAndFinish(true);
            }
        });
        Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish(false);
            }
        });

        ImageButton rotateRightBtn = (ImageButton) findViewById(R.id.rotateRightBtn);
        rotateRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateRight();
            }
        });
        ImageButton rotateLeftBtn = (ImageButton) findViewById(R.id.rotateLeftBtn);
        rotateLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateLeft();
            }
        });
    }

    /**
     * ACTION_GET_CONTENT with an image MIME type and CATEGORY_OPENABLE asks for an image that can
     * be opened as a stream; the result returns under REQUEST_PICK_IMAGE.
     */
    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    private void takePhoto() {
        // No output URI is passed, so the camera returns only a small bitmap in the "data" extra,
        // which onActivityResult reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CAMERA_CAPTURE_IMAGE);
    }

    private boolean rotateBitmap(float degree) {
        boolean result = false;
        try {
            if (srcBitmap != null) {
                rotateDegree += degree;
                int width = srcBitmap.getWidth();
                int height = srcBitmap.getHeight();
                // Odd quarter turns swap the edges. For example, a 300x200 source at 90 or -90
                // degrees gets a 200x300 target, while at 180 it stays 300x200.
                if (rotateDegree % 180 != 0) {
                    width = srcBitmap.getHeight();
                    height = srcBitmap.getWidth();
                }
                Bitmap targetBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
                Canvas canvas = new Canvas(targetBitmap);
                Matrix matrix = new Matrix();
                // Rotating about the source centre keeps that centre fixed. For 300x200 at 90
                // degrees it stays at (150,100), and the shift of ((200-300)/2, (300-200)/2) =
                // (-50, 50) moves it to (100,150), the centre of the 200x300 target.
                matrix.setRotate(rotateDegree, srcBitmap.getWidth() / 2, srcBitmap.getHeight() / 2);
                // center the rotated image in the target bitmap
                matrix.postTranslate((width - srcBitmap.getWidth()) / 2f, (height - srcBitmap.getHeight()) / 2f);
                canvas.drawBitmap(srcBitmap, matrix, new Paint());

                // Frees the previous rotated copy only after drawing is done. On the first
                // rotation bitmap is still srcBitmap, so nothing is freed.
                recycleWorkingBitmap();

                bitmap = targetBitmap;
                result = true;
            }
        } catch (Exception e) {
            Util.loge(e);
        }
        // Returns false when no source is loaded or an Exception is thrown; the caller then leaves
        // the view and the change flag as they are.
        return result;
    }

    /**
     * Returns true only when the upload file was written.
     */
    private boolean saveImage() {
        boolean saved = false;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Uses the same divisor rule as the gallery decode. For 450x300 the factors are 2 and
            // 1, so the image is saved at 225x150. Because of integer division the longer edge
            // ends below 400 rather than at 200; for example, 399 stays 399.
            int multiple_width = width <= SAMPLE_SIZE ? 1 : width / SAMPLE_SIZE;
            int multiple_height = height <= SAMPLE_SIZE ? 1 : height / SAMPLE_SIZE;
            int inSampleSize = Math.max(multiple_width, multiple_height);
            width = width / inSampleSize;
            height = height / inSampleSize;
            Bitmap avatar = Bitmap.createScaledBitmap(bitmap, width, height, true);
            String avatarUploadFileName = "avatar_upload.png";
            deleteFile(avatarUploadFileName);
            try (FileOutputStream fos = openFileOutput(avatarUploadFileName, Context.MODE_PRIVATE)) {
                // saved reflects only whether the PNG was written to the private file.
                saved = avatar.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }

            // The cache is rebuilt by reading back the file just written. If this step fails the
            // error is logged, but saved keeps the value compress returned.
            try (InputStream in = openFileInput(avatarUploadFileName)) {
                BitmapUtil.makeAvatarCache(in, GameConfig.AVATAR_CACHE_WIDTH, GameConfig.AVATAR_CACHE_HEIGHT, GameConfig.AVATAR_CACHE_FILE, true);
            }
        } catch (FileNotFoundException e) {
            Util.loge(e);
        } catch (Exception e) {
            Util.loge(e);
        } catch (Error e) {
            Util.loge(e);
        }
        return saved;
    }

    private void saveAndFinish(boolean needUpload) {
        // Cancel, or confirm without a change, finishes without saving and without setting a
        // result; so does a save that fails.
        if (isAvatarChanged && needUpload && saveImage()) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    private void rotateRight() {
        try {
            // The view and the change flag are updated only when the rotated bitmap was built.
            if (rotateBitmap(90)) {
                avatarImageView.setImageBitmap(bitmap);
                isAvatarChanged = true;
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    private void rotateLeft() {
        try {
            if (rotateBitmap(-90)) {
                avatarImageView.setImageBitmap(bitmap);
                isAvatarChanged = true;
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    private void loadImage() {
        try {
            String avatarFileName = GameConfig.AVATAR_CACHE_FILE;
            // Prefers a pending upload, then the local avatar, then the cache file. Existence is
            // checked through GameAccountUtil, but the file is opened by name from private storage
            // with openFileInput.
            if (GameAccountUtil.getAvatarUploadFile().exists()) {
                avatarFileName = "avatar_upload.png";
            } else if (GameAccountUtil.getAvatarLocalFile().exists()) {
                avatarFileName = "avatar_local.png";
            }
            try (InputStream in = openFileInput(avatarFileName)) {
                // decodeStream returns null for undecodable data without throwing, so such a file
                // does not reach the drawable fallback.
                bitmap = BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Util.loge(e);
            // Any failure to open or read the chosen file, including a missing cache file, falls
            // back to the bundled default avatar.
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar);
        }
        // Both fields start as the same object, so the first recycleWorkingBitmap call leaves this
        // image alone.
        srcBitmap = bitmap;
        avatarImageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    // The code starts as canceled and becomes OK only at the end of the try block.
                    // Any failure therefore shows the toast below, and super receives the
                    // rewritten code.
                    resultCode = Activity.RESULT_CANCELED;
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass reads only the dimensions. For a 4000x3000 image the
                        // factors are 20 and 15, so 20 is used, and the decoder may round it down
                        // to a power of two.
                        options.inJustDecodeBounds = true;
                        InputStream is = getContentResolver().openInputStream(data.getData());
                        BitmapFactory.decodeStream(is, null, options);
                        is.close();
                        int multiple_width = options.outWidth <= SAMPLE_SIZE ? 1 : options.outWidth / SAMPLE_SIZE;
                        int multiple_height = options.outHeight <= SAMPLE_SIZE ? 1 : options.outHeight / SAMPLE_SIZE;
                        int inSampleSize = Math.max(multiple_width, multiple_height);

                        options = new BitmapFactory.Options();
                        options.inSampleSize = inSampleSize;
                        Bitmap picked;
                        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                            picked = BitmapFactory.decodeStream(in, null, options);
                        }
                        // Clearing srcBitmap first lets recycleWorkingBitmap recycle the current
                        // bitmap even when it is the source. It runs only once the new image is
                        // decoded, so a failure leaves the shown image intact.
                        srcBitmap = null;
                        recycleWorkingBitmap();
                        bitmap = picked;
                        srcBitmap = bitmap;
                        avatarImageView.setImageBitmap(bitmap);
                        resultCode = Activity.RESULT_OK;
                        isAvatarChanged = true;
                    } catch (FileNotFoundException e) {
                        Util.loge(e);
                    } catch (IOException e) {
                        Util.loge(e);
                    } catch (OutOfMemoryError e) {
                    } catch (Exception e) {
                        Util.loge(e);
                    } catch (Error e) {
                        Util.loge(e);
                    }
                    // This toast appears for any failed decode, whatever the cause.
                    if (resultCode != Activity.RESULT_OK) {
                        ResourceHelper.showToast(AvatarImageActivity.this, "No Access Permission", Toast.LENGTH_LONG);
                    }
                    break;
                case REQUEST_CAMERA_CAPTURE_IMAGE:
                    resultCode = Activity.RESULT_CANCELED;
                    try {
                        Bundle extras = data.getExtras();
                        // Scaled to exactly SAMPLE_SIZE by SAMPLE_SIZE regardless of the camera
                        // bitmap's aspect ratio.
                        Bitmap initBitmap = (Bitmap) extras.get("data");
                        Bitmap scaled = Bitmap.createScaledBitmap(initBitmap, SAMPLE_SIZE, SAMPLE_SIZE, true);
                        // As for the gallery, the shown image goes only once the new one is made.
                        srcBitmap = null;
                        recycleWorkingBitmap();
                        bitmap = scaled;
                        srcBitmap = bitmap;
                        avatarImageView.setImageBitmap(bitmap);
                        resultCode = Activity.RESULT_OK;
                        isAvatarChanged = true;
                    } catch (Exception e) {
                        Util.loge(e);
                    } catch (OutOfMemoryError e) {
                    } catch (Error e) {
                        Util.loge(e);
                    }
                    if (resultCode != Activity.RESULT_OK) {
                        ResourceHelper.showToast(AvatarImageActivity.this, "No Access Permission", Toast.LENGTH_LONG);
                    }
                    break;
                default:
                    break;
            }
        }
        // super receives resultCode after it has been rewritten above, not the value the other
        // activity returned.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only header_left_btn is registered, so this menu is always the image source menu.
        menu.setHeaderTitle(R.string.imageSource);
        getMenuInflater().inflate(R.menu.camera_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Camera and gallery choices go through a permission check first; if a request is
            // needed, onRequestPermissionsResult continues the action.
            case R.id.take_photo:
                prepareTakePhoto();
                break;
            case R.id.choose_gallery:
                preparePickImage();
                break;
            case R.id.cancel:
                closeContextMenu();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    private boolean hasPermission(String permission, int requestCode) {
        boolean hasPermission = false;
        try {
            // Returns true only when the permission is already granted. Otherwise it fires a
            // request and returns false, and the answer comes back under requestCode.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    // No explanation is shown; the permission is asked for again.
                    ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
                }
            } else {
                hasPermission = true;
            }
        } catch (Exception e) {
            Util.loge(e);
        }
        return hasPermission;
    }

    private boolean hasTakenPermission(String[] permissions, int[] grantResults) {
        boolean hasPermission = false;
        try {
            // Only the first result is checked because each request asks for one permission; an
            // empty array, which Android gives when a request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            }
        } catch (Exception e) {
            Util.loge(e);
        }
        return hasPermission;
    }

    private void prepareTakePhoto() {
        // When the permission is not yet granted, takePhoto is not run here; it runs later from
        // onRequestPermissionsResult if the user grants it.
        if (hasPermission(Manifest.permission.CAMERA, MY_PERMISSIONS_REQUEST_CAMERA)) {
            takePhoto();
        }
    }

    private void preparePickImage() {
        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)) {
            pickImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA:
                if (hasTakenPermission(permissions, grantResults)) {
                    takePhoto();
                }
                break;
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                if (hasTakenPermission(permissions, grantResults)) {
                    pickImage();
                }
                break;
        }
    }

    private void recycleWorkingBitmap() {
        try {
            // Never frees the source, so later rotations can still draw from it. Clearing the
            // field makes a repeated call do nothing.
            if (bitmap != null && bitmap != srcBitmap) {
                bitmap.recycle();
                bitmap = null;
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The source is freed first; recycleWorkingBitmap then frees bitmap only if it is a
            // separate object, so neither bitmap is recycled twice.
            if (srcBitmap != null) {
                srcBitmap.recycle();
            }
            recycleWorkingBitmap();
        } catch (Exception e) {
            Util.loge(e);
        }
        super.onDestroy();
    }
}
