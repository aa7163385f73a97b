package com.valroren.android.util;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.seltevel.util.Util;

import java.io.File;

/**
 * Records camera video into a SurfaceView preview. enableRecording must run before startRecording
 * so the holder and recorder exist.
 */
public class VideoRecorderHelper {

	MediaRecorder recorder;
	SurfaceHolder holder;

	boolean recording = false;

	Camera mCamera;
	SurfaceView cameraView;

	private void initRecorder() {
		try {

			mCamera = Camera.open();

			// The camera must be unlocked and attached before the video source is set, and this
			// happens only when the recorder is first created.
			if (recorder == null) {
				recorder = new MediaRecorder();
				mCamera.unlock();
				recorder.setCamera(mCamera);
			}
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

			// The profile can only be applied after both sources are set.
			CamcorderProfile cpHigh = CamcorderProfile
					.get(CamcorderProfile.QUALITY_HIGH);
			recorder.setProfile(cpHigh);

		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}

	/**
	 * This is static, so file numbers keep increasing across instances.
	 */
	private static int counter = 0;

	private void prepareRecorder() {
		try {
			String filename = "videocapture_example_" + counter + ".mp4";
			File file = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
					filename);
			String outfile = file.getAbsolutePath();
			outfile = "/sdcard/" + filename;
			counter++;
			recorder.setOutputFile(outfile);
			recorder.setPreviewDisplay(holder.getSurface());
			recorder.prepare();
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}

	/**
	 * Restarting stops the current take first, and each take gets a new file.
	 */
	public void startRecording() {
		try {
			if (recording) {
				recorder.stop();
				recording = false;
			}
			prepareRecorder();
			recording = true;
			recorder.start();
		}
		catch (Exception ex) {
			Util.loge(ex);
		}

	}
	
	public void stopRecording() {
		try {
			if (recording) {
				recorder.stop();
				recording = false;
			}

			recorder.release();
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}
	
	public void enableRecording(SurfaceView cameraView) {
		try {
			this.cameraView = cameraView;
	
			SurfaceHolder surfaceHolder = cameraView.getHolder();
			holder = surfaceHolder;
			
			initRecorder();
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}
	
}
