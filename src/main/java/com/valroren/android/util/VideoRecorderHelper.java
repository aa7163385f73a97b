/*
 * Records camera video with sound to numbered MP4 files in the public DCIM folder, previewing on a
 * SurfaceView. enableRecording must be called first: it stores the view's holder and opens the
 * camera and recorder. startRecording then prepares a new file and starts, first stopping and
 * re-initialising if a recording is running. stopRecording releases both the recorder and the
 * camera.
 */
package com.valroren.android.util;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.seltevel.util.Util;

import java.io.File;
import java.io.IOException;

public class VideoRecorderHelper {

	MediaRecorder recorder;
	SurfaceHolder holder;

	boolean recording = false;

	Camera mCamera;
	SurfaceView cameraView;

	private void initRecorder() {
		try {
			// A camera still held from an earlier call is freed first, or it cannot be opened again.
			if (mCamera != null)
				stopRecording();
			mCamera = Camera.open();

			if (recorder == null) {
				recorder = new MediaRecorder();
				// The camera must be unlocked before the recorder can use it; stopRecording locks
				// it again before releasing it.
				mCamera.unlock();
				recorder.setCamera(mCamera);
			}
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

			// The sources are set before the profile because MediaRecorder requires that order.
			CamcorderProfile cpHigh = CamcorderProfile
					.get(CamcorderProfile.QUALITY_HIGH);
			recorder.setProfile(cpHigh);

		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}

	/**
	 * Shared by all instances and never saved, so file numbers start again at 0 each time the
	 * process starts.
	 */
	private static int counter = 0;

	private void prepareRecorder() throws IOException {
		try {
			String filename = "videocapture_example_" + counter + ".mp4";
			File file = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
					filename);
			String outfile = file.getAbsolutePath();
			counter++;
			recorder.setOutputFile(outfile);
			// Uses the holder stored by enableRecording.
			recorder.setPreviewDisplay(holder.getSurface());
			recorder.prepare();
		}
		catch (Exception ex) {
			Util.loge(ex);
			// Rethrown so that startRecording skips start and recording stays false.
			throw ex;
		}
	}

	public void startRecording() {
		try {
			if (recording) {
				recorder.stop();
				recording = false;
				// After stop the recorder is back in its initial state: it is set up again.
				initRecorder();
			}
			prepareRecorder();
			recorder.start();
			recording = true;
		}
		catch (Exception ex) {
			Util.loge(ex);
		}

	}
	
	public void stopRecording() {
		try {
			try {
				if (recording) {
					recording = false;
					recorder.stop();
				}
			}
			finally {
				// Runs even if stop throws, so the recorder and the camera are still released.
				recorder.release();
				recorder = null;
				mCamera.lock();
				mCamera.release();
				mCamera = null;
			}
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}
	
	public void enableRecording(SurfaceView cameraView) {
		try {
			this.cameraView = cameraView;
	
			holder = cameraView.getHolder();
			
			initRecorder();
		}
		catch (Exception ex) {
			Util.loge(ex);
		}
	}
	
}
