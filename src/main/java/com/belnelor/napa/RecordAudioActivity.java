/*
 * Records a short microphone clip to a new file, plays it back and returns its path to the calling
 * activity. Clicks arrive in onClick, which starts or stops the MediaRecorder, starts or stops a
 * MediaPlayer, or finishes with a result, and switches which of the four buttons are enabled. Two
 * Runnables posted on Handlers drive the on-screen timer: one counts up while recording and stops
 * it at the length cap, the other counts down the clip length during playback. The isRecording
 * flag tells the stop button which of the two to end, and mFileName is shared by recording,
 * playback, saving and deletion.
 */
package com.belnelor.napa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnelor.utils.SDCardUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class RecordAudioActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Cap on recorded time in milliseconds, compared against the count that
	 * mUpdateDurationRunnable adds up rather than against real elapsed time.
	 */
	private static final long MAX_RECORDING_LENGTH = 20000;
	private static final long ONE_SECOND         = 1000;
	
	/**
	 * Values the caller may pass in the "origin" extra to pick the header text and icon.
	 */
	public static int ASK_MECHANIC =1, ACCIDENT_REPORT=2;
	
	Button btnRec, btnPlay, btnStop;
	Button btnSubmit;
	RelativeLayout startRec, pauseRec, playRec, saveRecording;
	ImageView blinkRec;
	private MediaPlayer   player  = null;
	private String mFileName = null;
	private MediaRecorder mRecorder = null;
	private TextView duration;
	private TextView tvHeader;
	Button btnSave;
	/**
	 * Chooses what the stop button ends: true means the recorder, false means playback.
	 * stopRecording sets it false and startRecording sets it true again.
	 */
	boolean isRecording = true;
	Handler mHandler = new Handler();
	/**
	 * Milliseconds counted by mUpdateDurationRunnable, one second per tick, reset to zero when a
	 * recording starts.
	 */
	long mRecordedDuration = 0;
	
	/**
	 * Created anew for each playback in playRecording and null until the first one, which is why
	 * the stop and destroy paths check it.
	 */
	Handler handler;
	/**
	 * Remaining playback time in milliseconds shown by timeUpdateRunnable, counted down one second
	 * per tick.
	 */
	long totalDuration;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_audio);
		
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
	        
	        // Only recording is possible at first; stop, play and save need a recording to exist.
	        btnStop.setEnabled(false);
			btnPlay.setEnabled(false);
			btnSave.setEnabled(false);
			
			Bundle b = getIntent().getExtras();
			if(b==null) return;
			// getInt returns 0 when the extra is missing, which matches neither origin constant,
			// so the layout's own header stays.
			int origin = b.getInt("origin");
			if(origin==ASK_MECHANIC){
				tvHeader.setText("ASK MY TECHNICIAN");
				
				Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.icon_askemechanic);
				// setCompoundDrawables draws with the drawable's own bounds, so they must be set
				// first, here 100 by 70 pixels.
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
				
				// If startRecording throws, the button changes below are skipped and the exception
				// is only printed, leaving the screen as it was.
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
			
			
			
			// isRecording is false after any stop, so this branch ends a recording in progress and
			// the else branch ends playback.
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
				 
				 // Removing the callback stops the countdown so it can't overwrite the reset
				 // display or re-enable buttons later.
				 duration.setText("00:00");
				 if (handler != null) {
					 handler.removeCallbacks( timeUpdateRunnable );
				 }
				 btnRec.setEnabled(true);
					btnPlay.setEnabled(true);
					
					btnSave.setEnabled(true);
					btnStop.setEnabled(false);
			}
			
		}else if(v.getId() == R.id.btn_audio_save){
			Intent i = new Intent();
			// The caller receives the absolute path of the recorded file under the key file_path.
			i.putExtra("file_path", mFileName);
			setResult(RESULT_OK, i);
			finish();
		} else if ( v.getId() == R.id.cancel) {
			
			// The file is deleted before finishing so a cancelled recording leaves nothing behind.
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
	 // A previous player is stopped and released first so two players never hold the file at once;
	 // errors here are ignored.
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
	// create returns null when the file can't be opened or prepared, and then the buttons go back
	// to their idle state.
	player = MediaPlayer.create(RecordAudioActivity.this, Uri.parse(mFileName));
	if (player == null) {
		btnRec.setEnabled(true);
		btnPlay.setEnabled(true);
		btnSave.setEnabled(true);
		btnStop.setEnabled(false);
		return;
	}
	  player.start();
	  	handler = new Handler();
	  	// The first tick comes one second after start, which is why totalDuration below is the
	  	// clip length minus one second. For a 5000 ms clip the ticks show 00:04 down to 00:00,
	  	// then the count drops below zero and the buttons reset.
	  	handler.postDelayed(timeUpdateRunnable,ONE_SECOND);


       //Total duration
       totalDuration = player.getDuration() - ONE_SECOND;
	
}


/**
 * Replaces any earlier recording with a new one in a freshly created file. Recording only begins
 * when that file exists; otherwise the method returns without starting anything.
 */
private void startRecording() throws Exception {

	//Make sure that the file doesn't already exists
	deleteCurrentRecording();
	
	File dirAudio = SDCardUtils.createAudioStorageFolders(getApplicationContext());
	File testAudio = SDCardUtils.createEmptyFile(dirAudio, ".mp3");
	  if(testAudio!=null && testAudio.exists()){
           mFileName = testAudio.getAbsolutePath();
           mRecorder = new MediaRecorder();
           // MediaRecorder needs the source set before the output format, and the format before
           // the encoder and prepare; calling them out of order throws IllegalStateException.
           mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
           mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
           mRecorder.setOutputFile(mFileName);
           // The audio is AMR narrowband inside an MPEG-4 container.
           mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

           try {
               mRecorder.prepare();
           } catch (IOException e) {
               Log.e("Recording", "prepare() failed");
               // The recorder is released and cleared before rethrowing so stopRecording and
               // onPause never touch a half-built recorder.
               mRecorder.release();
               mRecorder = null;
               throw e;
           }
           mRecorder.start();
           isRecording = true;
           mRecordedDuration = 0;
           mHandler.removeCallbacks(mUpdateDurationRunnable);
           // Any earlier tick chain is cancelled so only one counts. The first tick comes after
           // two seconds, later ones every second.
           mHandler.postDelayed(mUpdateDurationRunnable, 2000);
           
	  }
}
 


/**
 * Each tick while recording toggles the blinking indicator and adds one second. With the 20000 ms
 * cap, the twentieth tick reaches the limit, about 21 seconds after start given the two-second
 * first delay, and stops the recording.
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
		// Milliseconds become mm:ss, so 20000 ms is 20 seconds and shows 00:20.
		duration.setText(String.format("%02d",(int)TimeUnit.MILLISECONDS.toSeconds(mRecordedDuration) / 60)+":"+String.format("%02d",(int)TimeUnit.MILLISECONDS.toSeconds(mRecordedDuration) % 60));
	}
};

/**
 * Counts the playback display down from the value playRecording sets; once the count falls below
 * zero it stops reposting and restores the idle button states.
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
	
	// Cleared first so a pending duration tick stops counting and the stop button's next press
	// goes to playback.
	isRecording = false;
	// The recorder may already have been released in onPause
	if (mRecorder != null) {
		try {
			// MediaRecorder.stop throws a RuntimeException when no audio data was captured, for
			// example when stopped right after start; it is logged and the recorder is still
			// released.
			mRecorder.stop();
		} catch (RuntimeException e) {
			Log.e("Recording", "stop() failed");
		}
		mRecorder.release();
		mRecorder = null;
	}
    
}


public void deleteCurrentRecording() {
	if(mFileName!=null){
		File file = new File(mFileName);
		// File.delete returns false rather than throwing when the file is absent.
		file.delete();
	}
	
}

@Override
public void onPause() {
    super.onPause();
    // Releasing here frees the microphone when the screen leaves the foreground; stopRecording
    // then finds the recorder null and skips it.
    if (mRecorder != null) {
        mRecorder.release();
        mRecorder = null;
    }
    
    
}

@Override
protected void onDestroy() {
    // The countdown callback is removed so it can't touch the views after the activity is gone.
    if (handler != null) {
        handler.removeCallbacks(timeUpdateRunnable);
    }
    if (player != null) {
        player.release();
        player = null;
    }
    super.onDestroy();
}

/**
 * Its background step returns null without doing any work.
 */
public class BackgroundSound extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

}

}
