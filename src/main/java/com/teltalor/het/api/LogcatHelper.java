/*
 * Captures the device log into a timestamped file on a background thread. getInstance builds one
 * shared helper, which picks the log directory through init and records the current process id.
 * start creates a LogDumper thread for that id and directory, and stop signals the thread and
 * drops it, so the next start builds a fresh one. The dumper runs a logcat command and keeps
 * non-empty lines that contain the process id. It appends each one with a date prefix until it is
 * stopped or the stream ends, then releases the process, reader and file.
 */
package com.teltalor.het.api;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogcatHelper {

	private static final String TAG = "LogcatHelper";
	/**
	 * Single shared helper, set on the first getInstance call; later calls ignore their context.
	 */
	private static LogcatHelper INSTANCE = null;
	private static final String LOG_FILE_DIR = "HetSdkBluetoothLog";
	private LogDumper mLogDumper = null;
	private int mPId;
	/**
	 * Static, so every helper and dumper writes to the directory chosen by the most recent init.
	 */
	private static String pathLogcat;

	/**
	 * 初始化目录
	 * */
	public void init(Context context) {
		Log.d(TAG, "init");
		// External storage is used only when its state is exactly mounted; otherwise the app's
		// private files directory holds the log folder.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Log.d(TAG, "has ExternalStorage");
			pathLogcat = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator + LOG_FILE_DIR;
		} else {
			Log.d(TAG, "not ExternalStorage");
			pathLogcat = context.getFilesDir().getAbsolutePath() + File.separator
					+ LOG_FILE_DIR;
		}

		File file = new File(pathLogcat);
		if (!file.exists()) {
			Log.d(TAG, "creat file");
			// mkdirs also creates missing parents; its result is not checked, so a failed creation
			// shows up later when the dumper cannot open its file.
			file.mkdirs();
		}
	}

	private LogcatHelper(Context context) {
		init(context);
		mPId = android.os.Process.myPid();
	}

	public static LogcatHelper getInstance(Context context) {
		if (INSTANCE == null) {
			Log.d(TAG, "INSTANCE == null");
			INSTANCE = new LogcatHelper(context);
		}
		Log.d(TAG, "INSTANCE != null");
		return INSTANCE;
	}

	/**
	 * A Thread can be started only once, so start must not be called again before stop has cleared
	 * mLogDumper.
	 */
	public void start() {
		if (mLogDumper == null) {
			Log.d(TAG, "mLogDumper == null");
			mLogDumper = new LogDumper(String.valueOf(mPId), pathLogcat);
		}
		mLogDumper.start();
	}

	public void stop() {
		if (mLogDumper != null) {
			// The thread only sees the flag after its current readLine returns, so capture can go
			// on until the next log line arrives.
			mLogDumper.stopRunning();
			mLogDumper = null;
		}
	}

	private class LogDumper extends Thread {

		private Process process;
		private BufferedReader reader = null;
		private boolean running = true;
		String command = null;
		private FileOutputStream logStream = null;
		private String filterTag;

		public LogDumper(String filterTag, String dir) {
			this.filterTag = filterTag;
			try {
				// If the file cannot be opened, logStream stays null and run reads lines without
				// writing any.
				logStream = new FileOutputStream(new File(dir, "logcat-"
						+ DateUtil.getFileName() + ".log"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			/**
			 * 日志等级：*:v , *:d , *:w , *:e , *:f , *:s
			 * 显示当前mPID程序的所有等级的日志.
			 * */
			command = "logcat *:* | grep \"(" + this.filterTag + ")\"";
		}

		public void stopRunning() {
			running = false;
		}

		@Override
		public void run() {
			try {
				process = Runtime.getRuntime().exec(command);
				reader = new BufferedReader(new InputStreamReader(
						process.getInputStream()), 1024);
				String line = "";
				while (running && (line = reader.readLine()) != null) {
					// Checked again because readLine can block for a long time; a stop requested
					// meanwhile drops the line just read.
					if (!running) {
						break;
					}
					if (line.length() == 0) {
						continue;
					}
					// Keeps lines containing the process id text; with pid 1234, any line
					// containing "1234" is kept. Each is written as the DateUtil date, two spaces,
					// the line and a newline.
					if (logStream != null && line.contains(filterTag)) {
						logStream.write((DateUtil.getDateEN() + "  " + line + "\n")
								.getBytes());
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs after a normal end, a stop or a read failure; it destroys the process, then
				// closes the reader and file, nulling each one.
				if (process != null) {
					process.destroy();
					process = null;
				}

				if (reader != null) {
					try {
						reader.close();
						reader = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (logStream != null) {
					try {
						logStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					logStream = null;
				}
			}
		}

	}

}
