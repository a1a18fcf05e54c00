/*
 * Records a short clip through ExtAudioRecorder into a new file, plays it back with MediaPlayer
 * and returns its path to the calling activity. onCreate first checks runtime permissions; when
 * the check fails it asks for them and skips building the screen, and onRequestPermissionsResult
 * recreates the activity after a grant so onCreate runs again. After that, onClick drives
 * recording, playback, stopping and saving, enabling the four buttons to match each state. Two
 * Handler-posted Runnables keep the timer text current, counting up while recording and down while
 * playing, and isRecording tells the stop button which one to end.
 */
package com.belnelor.napa;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnelor.bl.ExtAudioRecorder;
import com.belnelor.utils.SDCardUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class RecordAudioActivity2 extends Activity implements View.OnClickListener {
	
	/**
	 * Upper limit in milliseconds for a recording, checked against the tick count in
	 * mUpdateDurationRunnable.
	 */
	private static final long MAX_RECORDING_LENGTH = 20000;
	private static final long ONE_SECOND         = 1000;
	
	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	private static final int REQUEST_PERMISSIONS = 101;
	/**
	 * Origin values read from the "origin" extra to pick header text and icon.
	 */
	public static int ASK_MECHANIC =1, ACCIDENT_REPORT=2;
	
	Button btnRec, btnPlay, btnStop;
	Button btnSubmit;
	RelativeLayout startRec, pauseRec, playRec, saveRecording;
	ImageView blinkRec;
	private MediaPlayer   player  = null;
	private String mFileName = null;
    /**
     * Created in startRecording; stopRecording stops and releases it whenever it isn't null.
     */
    private ExtAudioRecorder extAudioRecorder = null;

	private TextView duration;
	private TextView tvHeader;
	Button btnSave;
	/**
	 * True while recording; decides whether the stop button ends the recording or the playback.
	 */
	boolean isRecording = true;
	Handler mHandler = new Handler();
	long mRecordedDuration = 0;
	
	/**
	 * Handler for the playback countdown, made in playRecording and null before the first
	 * playback.
	 */
	Handler handler;
	long totalDuration;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_audio);
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this,
				Manifest.permission.RECORD_AUDIO)
				!= PackageManager.PERMISSION_GRANTED
				&&
		ActivityCompat.checkSelfPermission(this,
				Manifest.permission.CAPTURE_AUDIO_OUTPUT)
				!= PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// All five permissions are requested together. Returning here leaves the views unset,
			// so nothing on screen reacts until the activity is recreated after a grant.
			ActivityCompat.requestPermissions(this, new String[] {
							Manifest.permission.CAMERA,
							Manifest.permission.RECORD_AUDIO,
							Manifest.permission.CAPTURE_AUDIO_OUTPUT,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE
					},
					REQUEST_PERMISSIONS);
			return;
		}

		initViews();

	}

	private void initViews() {
		startRec = (RelativeLayout)findViewById(R.id.start_recording);
		pauseRec = (RelativeLayout)findViewById(R.id.pause_recording);
		playRec  = (RelativeLayout)findViewById(R.id.play_recording);
		saveRecording = (RelativeLayout)findViewById(R.id.save_recording);
		blinkRec = (ImageView)findViewById(R.id.blick_rec);
		
		 duration = (TextView) findViewById(R.id.duration);
		 
		 tvHeader = (TextView)findViewById(R.id.tv_header);
		 
		 	btnStop = (Button)findViewById(R.id.btn_audio_stop);
	        btnPlay = (Button)findViewById(R.id.btn_audio_play);
	        btnRec = (Button)findViewById(R.id.btn_audio_record);
	        btnSave = (Button)findViewById(R.id.btn_audio_save);
	        btnSubmit = (Button)findViewById(R.id.submit_ask_mechanic);
	        
	        btnRec.setOnClickListener(this);
	        btnStop.setOnClickListener(this);
	        btnPlay.setOnClickListener(this);
	        btnSave.setOnClickListener(this);
	        btnSubmit.setOnClickListener(this);
	        
	        btnStop.setEnabled(false);
			btnPlay.setEnabled(false);
			btnSave.setEnabled(false);
			
			Bundle b = getIntent().getExtras();
			// Without extras the header keeps its layout text. A missing origin reads as 0 and
			// matches neither constant.
			if(b==null) return;
			int origin = b.getInt("origin");
			if(origin==ASK_MECHANIC){
				tvHeader.setText("ASK MY TECHNICIAN");
				
				Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.icon_askemechanic);
				// Bounds are needed because setCompoundDrawables uses them as they stand.
				drawable.setBounds(0, 0, 100, 70);
				tvHeader.setCompoundDrawables(drawable, null, null, null);
				
				
			}else if(origin==ACCIDENT_REPORT){
				tvHeader.setText("ACCIDENT REPORT");
				Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.icon_accidentreport);
				drawable.setBounds(0, 0, 100, 70);
				tvHeader.setCompoundDrawables(drawable, null, null, null);
			}
	}
	
	@Override
	public void onClick(View v) {
			
			if (v.getId() == R.id.btn_audio_record) {
			try {
				
				// A failure in startRecording skips the button changes below and is only printed.
				startRecording();
				btnRec.setEnabled(false);
				btnPlay.setEnabled(false);
				btnSave.setEnabled(false);
				btnStop.setEnabled(true);
				
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}  
		else if(v.getId() == R.id.btn_audio_stop){
			
			
			
			// After any stop isRecording is false, so this branch ends a live recording and the
			// else branch ends playback.
			if(isRecording){
				stopRecording();
				btnRec.setEnabled(true);
				btnPlay.setEnabled(true);
				btnStop.setEnabled(false);
				btnSave.setEnabled(true);
				blinkRec.setVisibility(View.GONE);
			}else{
				 if (player != null) {
			            try {
			                if (player.isPlaying()) {
			                    player.stop();
			                }
			                
			                player.release();
			                
			                  player = null;
			            } catch (Exception e) {
			            	
			            }
			        }
				 
				 duration.setText("00:00");
				 // Cancelling the countdown keeps it from writing over 00:00 or flipping the
				 // buttons later.
				 if (handler != null) handler.removeCallbacks( timeUpdateRunnable );
				 btnRec.setEnabled(true);
					btnPlay.setEnabled(true);
					
					btnSave.setEnabled(true);
					btnStop.setEnabled(false);
			}
			
		}else if(v.getId() == R.id.btn_audio_save){
			Intent i = new Intent();
			// The path is returned under the key file_path for the caller to read.
			i.putExtra("file_path", mFileName);
			setResult(RESULT_OK, i);
			finish();
		} else if ( v.getId() == R.id.cancel) {
			
			// The recorded file is removed so cancelling leaves no file behind.
			deleteCurrentRecording();
			setResult(RESULT_CANCELED);
			finish();
			
		} else if(v.getId() == R.id.btn_audio_play){
			
			btnRec.setEnabled(false);
			btnPlay.setEnabled(false);
			btnSave.setEnabled(false);
			btnStop.setEnabled(true);
			playRecording();
			
		}
	}

private void playRecording() {
	 // Any earlier player is stopped and released before a new one opens the same file; exceptions
	 // here are swallowed.
	 if (player != null) {
         try {
             if (player.isPlaying()) {
                 player.stop();
             }
             
             player.release();
             
               player = null;
         } catch (Exception e) {
         	
         }
     }
	player = MediaPlayer.create(RecordAudioActivity2.this, Uri.parse(mFileName));
	// MediaPlayer.create gives null when the file can't be played, and the buttons return to idle.
	if (player == null) {
		btnRec.setEnabled(true);
		btnPlay.setEnabled(true);
		btnSave.setEnabled(true);
		btnStop.setEnabled(false);
		return;
	}
	  player.start();
	  	handler = new Handler();
	  	// The first tick fires one second in, so totalDuration is set to the length minus one
	  	// second: a 3000 ms clip shows 00:02, 00:01, 00:00, then the count goes negative and the
	  	// buttons reset.
	  	handler.postDelayed(timeUpdateRunnable,ONE_SECOND);


       //Total duration
       totalDuration = player.getDuration() - ONE_SECOND;
	
}


/**
 * Deletes the previous recording, then records into a fresh empty file. If that file can't be
 * created, nothing starts and no exception is raised.
 */
private void startRecording() throws Exception {

	//Make sure that the file doesn't already exists
	deleteCurrentRecording();
	
	File dirAudio = SDCardUtils.createAudioStorageFolders(getApplicationContext());
	File testAudio = SDCardUtils.createEmptyFile(dirAudio, ".mp3");
	  if(testAudio!=null && testAudio.exists()){
           mFileName = testAudio.getAbsolutePath();
		   extAudioRecorder = ExtAudioRecorder.getInstanse(false);
		   extAudioRecorder.setOutputFile(mFileName);
		   extAudioRecorder.prepare();
		   extAudioRecorder.start();
           isRecording = true;
           mRecordedDuration = 0;
           mHandler.removeCallbacks(mUpdateDurationRunnable);
           // Earlier ticks are cancelled so only one chain runs; the first tick waits two seconds,
           // later ones one second.
           mHandler.postDelayed(mUpdateDurationRunnable, 2000);
           
	  }
}
 


/**
 * Each tick while recording flips the blink indicator and adds one second. At the 20000 ms cap,
 * reached on the twentieth tick roughly 21 seconds after start, it stops the recording and enables
 * replay and save.
 */
Runnable mUpdateDurationRunnable = new Runnable() {
	
	@Override
	public void run() {
		
		if(isRecording){
			if(blinkRec.getVisibility()==View.VISIBLE)
				blinkRec.setVisibility(View.GONE);
			else blinkRec.setVisibility(View.VISIBLE);
			
			mRecordedDuration +=ONE_SECOND;
			if (mRecordedDuration < MAX_RECORDING_LENGTH) {
				mHandler.postDelayed(this, ONE_SECOND);
			}else{
				stopRecording();
				btnRec.setEnabled(true);
				btnPlay.setEnabled(true);
				btnStop.setEnabled(false);
				btnSave.setEnabled(true);
				blinkRec.setVisibility(View.GONE);
			}
		}
		// Milliseconds become mm:ss: 20000 ms is 20 seconds, giving 00:20.
		duration.setText(String.format("%02d",(int)TimeUnit.MILLISECONDS.toSeconds(mRecordedDuration) / 60)+":"+String.format("%02d",(int)TimeUnit.MILLISECONDS.toSeconds(mRecordedDuration) % 60));
	}
};

/**
 * Playback countdown seeded by playRecording; once the count goes below zero it stops reposting
 * and puts the buttons back to idle.
 */
public Runnable timeUpdateRunnable =  new Runnable() {

    @Override
    public void run() {
    	//Update UI
        
    	duration.setText(String.format("%02d",(int)TimeUnit.MILLISECONDS.toSeconds(totalDuration) / 60)+":"+String.format("%02d",(int)TimeUnit.MILLISECONDS.toSeconds(totalDuration) % 60));
    	totalDuration -= ONE_SECOND;
    	
        //Apply again
        if (totalDuration >= 0 ) {
            handler.postDelayed( this, ONE_SECOND );
        }else{
        	btnRec.setEnabled(true);
			btnPlay.setEnabled(true);
			btnSave.setEnabled(true);
			btnStop.setEnabled(false);
        }
    }
};
private void stopRecording() {
	
	// Cleared first so a pending duration tick no longer counts or blinks.
	isRecording = false;
	if (extAudioRecorder != null) {
		extAudioRecorder.stop();
		extAudioRecorder.release();
	}
    
}


public void deleteCurrentRecording() {
	if(mFileName!=null){
		File file = new File(mFileName);
		file.delete();
	}
	
}

@Override
public void onPause() {
    super.onPause();
    // Leaving the foreground ends any recording through the same path as the stop button, which
    // also sets isRecording false.
    stopRecording();
    
    
}

@Override
protected void onDestroy() {
    // Removes the pending countdown so it cannot run against a destroyed activity.
    if (handler != null) {
        handler.removeCallbacks(timeUpdateRunnable);
    }
    if (player != null) {
        player.release();
        player = null;
    }
    super.onDestroy();
}

@Override
public void onRequestPermissionsResult(int requestCode,
									   String permissions[], int[] grantResults) {
	super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	// Only the code sent from onCreate is handled; other codes fall through without action.
	switch (requestCode) {
		case REQUEST_PERMISSIONS: {
			// Every entry but CAPTURE_AUDIO_OUTPUT must be granted. An empty array, which a
			// cancelled request delivers, finishes the activity.
			if (grantResults.length > 4
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED
					&& grantResults[3] == PackageManager.PERMISSION_GRANTED
					&& grantResults[4] == PackageManager.PERMISSION_GRANTED) {
				// recreate runs onCreate again, which now passes the permission check and builds
				// the views.
				recreate();
			} else {
				finish();
			}
			return;
		}
	}
}


}
