/*
 * Gives Robolectric one back-facing camera with a 1280x720 high-quality camcorder profile, then
 * runs VideoRecorderHelper through enable, start and stop, and enables and starts it a second
 * time. The helper's recorder field is read through ShadowMediaRecorder. The test checks that the
 * recorder records into a numbered mp4 under the public DCIM folder at the profile's size, and
 * that stopping releases both the recorder and its camera. A second enable and start must then
 * give a camera that is not released.
 */
package com.valroren.android.util;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording the back camera into a preview, at the high-quality camcorder profile.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecorderHelperTest {
	@Test
	public void recordsToItsFileAtTheProfileSizeUntilStoppedAndAgainLater() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera id 0 is the back-facing one, and the profile below is added for the same id 0.
		ShadowCamera.addCameraInfo(0, back);
		// Among the profile's values the frame size is 1280 by 720, which the size assertions
		// below expect.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
				30, CamcorderProfile.QUALITY_HIGH, 2, 2, 12000000, 30, 1280, 720, 3, 96000, 44100, 2));
		VideoRecorderHelper helper = new VideoRecorderHelper();
		SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());

		helper.enableRecording(view);
		helper.startRecording();
		ShadowMediaRecorder recorder = shadowOf(helper.recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		String dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
		// The path must be the DCIM folder, then videocapture_example_, one or more digits and
		// .mp4. Pattern.quote keeps characters in the DCIM path from acting as regex syntax, and
		// the path itself is the failure message.
		assertTrue(recorder.getOutputPath(), recorder.getOutputPath().matches(Pattern.quote(dcim) + "/videocapture_example_\\d+\\.mp4"));
		assertEquals(1280, recorder.getVideoWidth());
		assertEquals(720, recorder.getVideoHeight());

		helper.stopRecording();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertTrue(shadowOf(recorder.getCamera()).isReleased());

		// A later session records again, from the camera it opens.
		helper.enableRecording(view);
		helper.startRecording();
		// Read again from the helper's field, since the earlier shadow belongs to the recorder
		// that was read before the stop.
		recorder = shadowOf(helper.recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertFalse(shadowOf(recorder.getCamera()).isReleased());
	}
}
