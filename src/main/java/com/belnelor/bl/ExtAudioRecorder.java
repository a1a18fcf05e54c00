/*
 * Records the microphone into a WAV file in a fixed order of calls. prepare opens AudioRecord and
 * the file and writes a header with the current dataSize. start runs a writer thread that copies
 * audio buffers to the file and adds their length to dataSize. stop clears the volatile flag,
 * joins the thread and rewrites the header with the final sizes. release frees the recorder and
 * closes the file, so it must come after stop.
 */
package com.belnelor.bl;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone as an uncompressed PCM WAV file (44.1 kHz, mono, 16 bit) through
 * AudioRecord. Call setOutputFile, prepare, start, then stop and release.
 */
public class ExtAudioRecorder {

	private static final int SAMPLE_RATE = 44100;
	/**
	 * 44 bytes = the 12-byte RIFF header, plus the 24-byte fmt chunk, plus the 8-byte data chunk
	 * header.
	 */
	private static final int HEADER_SIZE = 44;

	AudioRecord audioRecord;
	RandomAccessFile file;
	String outputFile;
	Thread writer;
	/**
	 * volatile so that the writer thread sees stop clearing it.
	 */
	volatile boolean recording = false;
	/**
	 * Only the writer thread changes this. stop reads it after join, which makes the final count
	 * visible.
	 */
	int dataSize = 0;

	/**
	 * The app only records uncompressed (compressed false), which is the only form written here.
	 */
	public static ExtAudioRecorder getInstanse(boolean compressed) {
		return new ExtAudioRecorder();
	}

	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

	public void prepare() throws IOException {
		// At least 4096 bytes, so the recorder's buffer is never smaller than the writer's
		// 4096-byte reads.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), 4096);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// Fails early when AudioRecord cannot be set up, before any file is touched.
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			throw new IOException("Microphone unavailable");
		}
		file = new RandomAccessFile(outputFile, "rw");
		// Truncates anything left from an earlier recording at the same path.
		file.setLength(0);
		// The header is written again with the real sizes on stop.
		writeHeader();
	}

	public void start() {
		audioRecord.startRecording();
		recording = true;
		writer = new Thread() {
			@Override
			public void run() {
				byte[] buffer = new byte[4096];
				while (recording) {
					int count = audioRecord.read(buffer, 0, buffer.length);
					if (count > 0) {
						try {
							file.write(buffer, 0, count);
							dataSize += count;
						} catch (IOException e) {
							Log.e("ExtAudioRecorder", "write", e);
							recording = false;
						}
					}
				}
			}
		};
		writer.start();
	}

	public void stop() {
		if (!recording) {
			return;
		}
		recording = false;
		try {
			// The join comes first, so dataSize is final and no write can interleave with the
			// header's seek.
			writer.join();
			audioRecord.stop();
			writeHeader();
		} catch (Exception e) {
			Log.e("ExtAudioRecorder", "stop", e);
		}
	}

	public void release() {
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
		try {
			if (file != null) {
				file.close();
				file = null;
			}
		} catch (IOException e) {
			Log.e("ExtAudioRecorder", "release", e);
		}
	}

	private void writeHeader() throws IOException {
		file.seek(0);
		file.writeBytes("RIFF");
		// The RIFF size is the file length minus 8; for example, 1 s of audio is 88200 data bytes,
		// which gives 88236.
		file.writeInt(Integer.reverseBytes(36 + dataSize));
		file.writeBytes("WAVEfmt ");
		// reverseBytes is needed because RandomAccessFile writes big-endian while WAV fields are
		// little-endian.
		file.writeInt(Integer.reverseBytes(16));
		file.writeShort(Short.reverseBytes((short) 1)); // PCM
		file.writeShort(Short.reverseBytes((short) 1)); // mono
		file.writeInt(Integer.reverseBytes(SAMPLE_RATE));
		// 44100 samples × 2 bytes gives 88200 bytes per second.
		file.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2)); // bytes per second
		file.writeShort(Short.reverseBytes((short) 2)); // bytes per frame
		file.writeShort(Short.reverseBytes((short) 16)); // bits per sample
		file.writeBytes("data");
		file.writeInt(Integer.reverseBytes(dataSize));
		// Moves back to the end of the audio data, so later writes append after it instead of
		// overwriting it.
		file.seek(HEADER_SIZE + dataSize);
	}
}
