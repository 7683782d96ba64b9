/*
 * Runs one Worker thread at a time for the current period and keeps the in-memory state, the
 * database rows and the broadcasts in step with it. A start command or a binder call leads to
 * next() or resume(), which mark the row 200 and start a Worker. The Worker streams bytes into the
 * file and posts its outcome to the main thread. There finished() saves the size and moves on to
 * next(), while failed() leaves the period paused. The fields that tie this together (current,
 * worker, status) change only while the service's monitor is held. The Worker also writes each
 * buffer under that monitor, so halt() can stop it between two writes.
 */
package com.talraro.huixue.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.talraro.huixue.db.DownloadDao;
import com.talraro.huixue.model.DownloadInfo;
import com.talraro.huixue.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Downloads the queued periods one at a time, from DownloadDao's queue (download rows of status
 * 100), into &lt;external storage&gt;/huixueDownload/&lt;videoId&gt;.pcm. The running period is 200 while
 * it downloads and 300 while paused; a paused or interrupted file goes on from its length.
 * Every change of state is broadcast with action ACTION and int extras "status" and, on a
 * failure, "errorCode" (an ErrorCode value).
 */
public class DownloadService extends Service {

	/**
	 * Receivers tell a user's pause from a failure by whether "errorCode" is present, since both
	 * broadcast status 300.
	 */
	public static final String ACTION = "com.talraro.huixue.service.DownloadService";
	private static final String TAG = "DownloadService";
	/**
	 * Milliseconds for both the connect and the read timeout, so a stalled read ends after 15 s as
	 * a network error and pauses the period.
	 */
	private static final int TIMEOUT = 15000;

	private final DownloadBinder binder = new DownloadBinder();
	/**
	 * Main-thread handler through which a Worker hands back its result, so finished() and failed()
	 * never run on the download thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** The period being downloaded or paused; null while idle. */
	private DownloadInfo current;
	/**
	 * The thread downloading current; null while paused, idle or after a halt. A result posted by
	 * a Worker that is no longer this field is dropped.
	 */
	private Worker worker;
	/**
	 * Read only together with current: it keeps its last value after current becomes null.
	 */
	private int status;
	/**
	 * Percent 0 to 100, written by the Worker and read by the binder on other threads, hence
	 * volatile; stays 0 while the total length is unknown.
	 */
	private volatile int progress;
	/**
	 * Display text such as "1.50M", or "1.50M/5.00M" once the total is known.
	 */
	private volatile String progressText = "";

	@Override
	public void onCreate() {
		super.onCreate();
		// Gives DownloadDao this service's context once at creation, ahead of the static
		// DownloadDao calls the other methods make.
		DownloadDao.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start while a period is running or paused leaves it alone, so only an idle service
		// takes the next queued period.
		synchronized (this) {
			if (current == null) {
				next();
			}
		}
		// The system does not recreate the service by itself after killing it; onDestroy has
		// already put a running period back to 100 for the next explicit start.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		synchronized (this) {
			// Not a cancel, so the partial file stays and can be continued from its length later;
			// a paused period keeps its 300 row.
			halt(false);
			if (current != null && status == 200) { // back to the queue for the next start
				DownloadDao.updateDownloadStatus(100, current.getPeriodId());
			}
		}
		super.onDestroy();
	}

	/** Starts the next queued period, or stops the service when the queue is empty. */
	private void next() {
		DownloadInfo info = DownloadDao.getNextDownloadItem();
		if (info == null) {
			// Cleared before stopSelf so isStop() reports true and a later download() goes through
			// next() again.
			current = null;
			stopSelf();
			return;
		}
		current = info;
		// Progress starts from zero for each period; a continued file shows its earlier bytes once
		// the Worker writes its first buffer, because the Worker's count starts at the file
		// length.
		progress = 0;
		progressText = "0.00M";
		resume();
	}

	private void resume() {
		// Also continues a paused period: a Java thread cannot be started twice, so a new Worker
		// is made each time and it picks up from the file's length.
		status = 200;
		DownloadDao.updateDownloadStatus(200, current.getPeriodId());
		worker = new Worker(current);
		worker.start();
		broadcast(200, -1);
	}

	/** Stops the worker; after this it writes nothing more. A cancelled worker removes its file. */
	private void halt(boolean cancel) {
		// Callers hold the service monitor, and the Worker checks halted under that same monitor
		// before each write, so once this returns no further buffer reaches the file.
		if (worker != null) {
			worker.halted = true;
			worker.cancelled = cancel;
			// Closing the connection ends a read that is blocked on the network; the Worker then
			// gets an IOException, sees halted and exits without posting.
			worker.disconnect();
			// With the reference dropped, finished() and failed() ignore anything this Worker had
			// already posted.
			worker = null;
		}
	}

	private void broadcast(int status, int errorCode) {
		Intent intent = new Intent(ACTION);
		intent.putExtra("status", status);
		// -1 means no error, and the extra is then left out.
		if (errorCode != -1) {
			intent.putExtra("errorCode", errorCode);
		}
		sendBroadcast(intent);
	}

	private static File videoFile(String videoId) {
		// The path depends only on the video id, which is what lets a later Worker find and
		// continue a partial file.
		return new File(Environment.getExternalStorageDirectory(), "huixueDownload/" + videoId + ".pcm");
	}

	/** Runs on the main thread: the worker's period is complete. */
	private synchronized void finished(Worker w, long bytes) {
		// A Worker that was halted or replaced after posting no longer matches, so its period is
		// not marked finished.
		if (w != worker) {
			return;
		}
		worker = null;
		// Stored in megabytes: 5,242,880 bytes gives 5.0.
		current.setSize(bytes / 1048576f);
		DownloadDao.updateDownloadFinish(current);
		current = null;
		broadcast(400, -1);
		// Goes straight on to the next queued period, or stops the service when none is left.
		next();
	}

	/** Runs on the main thread: the worker's download failed, so its period is paused. */
	private synchronized void failed(Worker w, ErrorCode code) {
		if (w != worker) {
			return;
		}
		worker = null;
		// current stays set, so download(), or downloadChange() with the same id, resumes it from
		// the partial file.
		status = 300;
		DownloadDao.updateDownloadStatus(300, current.getPeriodId());
		broadcast(300, code.Value());
	}

	/** The queued period with this id, with its video's URL; null when it is not queued. */
	private DownloadInfo find(int periodId) {
		// The period must be in the downloading data, and its video URL comes from its course's
		// period rows fetched with 100; a period missing from either gives null.
		for (DownloadInfo info : DownloadDao.getDownloadingData()) {
			if (info.getPeriodId() == periodId) {
				List<Map<String, String>> periods = DownloadDao.getInstance(this)
						.getDownloadedPeriodData(info.getCourseId(), 100);
				for (Map<String, String> period : periods) {
					// The rows hold ids as text, so the int is compared as its decimal string.
					if (String.valueOf(periodId).equals(period.get("periodId"))) {
						info.setVideoUrl(period.get("videoUrl"));
						return info;
					}
				}
			}
		}
		return null;
	}

	/** Downloads one period's video over HTTP, going on from what its file already holds. */
	private class Worker extends Thread {
		private final DownloadInfo info;
		/**
		 * Set by halt() from another thread; volatile so that both the write loop and the end of
		 * run() see the change.
		 */
		volatile boolean halted;
		volatile boolean cancelled;
		/**
		 * Assigned on the Worker thread and read by disconnect() from the main thread.
		 */
		private volatile HttpURLConnection conn;

		Worker(DownloadInfo info) {
			this.info = info;
		}

		void disconnect() {
			// Read once into a local. If halt() comes before the connection is opened, nothing is
			// closed and halted alone stops the loop before its first write.
			HttpURLConnection c = conn;
			if (c != null) {
				c.disconnect();
			}
		}

		@Override
		public void run() {
			final File file = videoFile(info.getVideoId());
			ErrorCode error = null;
			long done = 0;
			try {
				// Creates huixueDownload when it is missing; a file that does not exist has length
				// 0 and is fetched whole.
				file.getParentFile().mkdirs();
				done = file.length();
				conn = (HttpURLConnection) new URL(info.getVideoUrl()).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				if (done > 0) {
					// Asks only for the bytes after what is on disk: with 1,048,576 bytes saved
					// the header is "bytes=1048576-".
					conn.setRequestProperty("Range", "bytes=" + done + "-");
				}
				// Sends the request and blocks until the headers arrive, or throws IOException on
				// a timeout.
				int code = conn.getResponseCode();
				if (code == 416 && done > 0) { // the file is already whole
					post(null, done);
					return;
				}
				// A 4xx means the request itself was refused, while 5xx and other unexpected codes
				// count as a processing failure; both pause the period through failed().
				if (code >= 400 && code < 500) {
					error = ErrorCode.INVALID_REQUEST;
				} else if (code != 200 && code != 206) {
					error = ErrorCode.PROCESS_FAIL;
				} else {
					// A 200 means the server ignored the Range and is sending the whole file, so
					// the count restarts at zero and the stream below overwrites instead of
					// appending.
					if (code == 200) {
						done = 0;
					}
					int length = conn.getContentLength();
					// The size of the whole file, not of this response: 1,048,576 bytes on disk
					// plus a 4,194,304-byte 206 body gives 5,242,880. It is -1 when the server
					// sends no length.
					long total = length < 0 ? -1 : done + length;
					InputStream in = conn.getInputStream();
					// Appends only when continuing with a 206 response.
					FileOutputStream out = new FileOutputStream(file, done > 0);
					try {
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) != -1) {
							// Same monitor as halt(), so a halt lands either before this buffer is
							// written and counted or after it.
							synchronized (DownloadService.this) {
								if (halted) {
									break;
								}
								out.write(buffer, 0, n);
								done += n;
								// 100 * done is long arithmetic, so large files do not overflow:
								// 1,048,576 of 5,242,880 gives 20.
								progress = total > 0 ? (int) (100 * done / total) : 0;
								progressText = total > 0 ? String.format("%.2fM/%.2fM", done / 1048576f, total / 1048576f)
										: String.format("%.2fM", done / 1048576f);
							}
						}
					} finally {
						out.close();
						in.close();
					}
				}
			} catch (IOException e) {
				LogUtil.error(TAG, "download " + info.getVideoId() + ": " + e);
				// Every I/O failure, including the one caused by disconnect(), becomes
				// NETWORK_ERROR. A halted Worker never reports it, because the check below comes
				// first.
				error = ErrorCode.NETWORK_ERROR;
			}
			// A halted Worker posts nothing. Only a cancelled one deletes its file; a paused one
			// leaves it for the next Worker to continue.
			if (halted) {
				if (cancelled) {
					file.delete();
				}
				return;
			}
			// A null error here means the stream ended normally, and finished() takes that as
			// complete at done bytes.
			post(error, done);
		}

		private void post(final ErrorCode error, final long bytes) {
			// Both outcomes run on the main thread, where finished() and failed() first check that
			// this Worker is still the current one.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (error == null) {
						finished(Worker.this, bytes);
					} else {
						failed(Worker.this, error);
					}
				}
			});
		}
	}

	/** What the downloading list asks of and tells the service. */
	public class DownloadBinder extends Binder {

		/** 200 downloading, 300 paused. */
		public int getDownloadStatus() {
			return status;
		}

		public void pause() {
			synchronized (DownloadService.this) {
				// Only a running period pauses; halt(false) keeps its partial file.
				if (current != null && status == 200) {
					halt(false);
					status = 300;
					DownloadDao.updateDownloadStatus(300, current.getPeriodId());
					broadcast(300, -1);
				}
			}
		}

		/** Resumes the paused period, or starts the queue when idle. */
		public void download() {
			synchronized (DownloadService.this) {
				if (current == null) {
					next();
				} else if (status == 300) {
					resume();
				}
			}
		}

		/** Downloads this period now; a running one goes back to the queue. */
		public void downloadChange(int periodId) {
			synchronized (DownloadService.this) {
				// For the current period this resumes it if it is paused and does nothing if it is
				// running.
				if (current != null && current.getPeriodId() == periodId) {
					download();
					return;
				}
				DownloadInfo info = find(periodId);
				// An unknown or unqueued id changes nothing, and the current period goes on.
				if (info == null) {
					return;
				}
				if (current != null) {
					halt(false);
					// Only a running period goes back to the queue as 100; a paused one keeps its
					// 300 row and waits.
					if (status == 200) {
						DownloadDao.updateDownloadStatus(100, current.getPeriodId());
					}
				}
				// The chosen period replaces current at once; resume() marks its row 200 and
				// starts its Worker.
				current = info;
				progress = 0;
				progressText = "0.00M";
				resume();
			}
		}

		/** True while no period is downloading or paused. */
		public boolean isStop() {
			return current == null;
		}

		public int getPeriodId() {
			// Copied once, so the null check and getPeriodId() use the same object even if
			// finished() clears current in between.
			DownloadInfo info = current;
			return info == null ? -1 : info.getPeriodId();
		}

		public int getProgress() {
			return progress;
		}

		public String getProgressText() {
			return progressText;
		}

		/** Drops the running period and its file and goes on with the next queued one; the caller removes its rows. */
		public void cancel() {
			synchronized (DownloadService.this) {
				// The Worker deletes the file itself once its loop ends; next() does not wait for
				// that and picks the next queued row at once.
				halt(true);
				next();
			}
		}
	}
}
