/*
 * Fetches a zip package over HTTP on an AsyncTask, writes it to downloadDir/downloadFileName,
 * extracts it into the same folder with install, then deletes the archive. startDownload calls
 * onPrepare on the caller's thread and starts the task. Progress percentages reach the listener
 * through onProgressUpdate and the final result through onPostExecute. The listener may be null,
 * and then every callback is skipped.
 */
package com.valvavo.util;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a content package, a zip archive, to downloadDir/downloadFileName and installs it by
 * extracting it into downloadDir over what was there. The listener hears of each step on the UI
 * thread.
 */
public class FileDownloader {

	/**
	 * Calls come in this order: onPrepare, then any number of onProgressUpdate, then either
	 * onError followed by onComplete(false), or onComplete(true) alone.
	 */
	public interface OnDownloadListener {
		public void onPrepare();
		public void onProgressUpdate(int percent);
		public void onError();
		public void onComplete(boolean isSuccess);
	}

	private String mUrl;
	private String mDownloadDir;
	private String mDownloadFileName;
	private OnDownloadListener mDownloadListener;

	public FileDownloader(String url, String downloadDir, String downloadFileName) {
		mUrl = url;
		mDownloadDir = downloadDir;
		mDownloadFileName = downloadFileName;
	}

	public void setDownloadListener(OnDownloadListener listener) {
		mDownloadListener = listener;
	}

	/**
	 * Must be called on the UI thread: onPrepare runs at once, the rest in the background.
	 */
	public void startDownload() {
		if (mDownloadListener != null) {
			mDownloadListener.onPrepare();
		}
		new DownloadTask().execute();
	}

	class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			HttpURLConnection conn = null;
			try {
				File dir = new File(mDownloadDir);
				dir.mkdirs();
				File archive = new File(dir, mDownloadFileName);

				conn = (HttpURLConnection) new URL(mUrl).openConnection();
				conn.connect();
				// Any status other than 200 ends the task with false before the archive file is
				// created.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}

				// getContentLength gives -1 when the size is unknown, and then no percentage is
				// sent until the final 100. With 8192 bytes expected and 4096 received, received *
				// 100 / length is 50; the product is computed in long.
				long length = conn.getContentLength();
				long received = 0;
				byte[] buffer = new byte[8192];
				InputStream input = conn.getInputStream();
				OutputStream output = new FileOutputStream(archive);
				try {
					for (int count = input.read(buffer); count != -1; count = input.read(buffer)) {
						output.write(buffer, 0, count);
						received += count;
						if (length > 0) {
							publishProgress((int) (received * 100 / length));
						}
					}
				} finally {
					output.close();
					input.close();
				}
				publishProgress(100);

				// Extraction reads the archive from disk after both streams are closed. The task's
				// result is whether deleting the archive afterwards succeeded.
				install(archive, dir);
				return archive.delete();
			} catch (Exception e) {
				// Any exception, including one in the middle of extraction, gives false; files
				// extracted before it stay in place.
				e.printStackTrace();
				return false;
			} finally {
				if (conn != null)
					conn.disconnect();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (mDownloadListener != null) {
				mDownloadListener.onProgressUpdate(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mDownloadListener != null) {
				if (!result) {
					mDownloadListener.onError();
				}
				mDownloadListener.onComplete(result);
			}
		}
	}

	/**
	 * Extracts every entry of the archive under dir, replacing files of the same name.
	 */
	private void install(File archive, File dir) throws Exception {
		ZipInputStream zip = new ZipInputStream(new FileInputStream(archive));
		byte[] buffer = new byte[8192];
		try {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				File target = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are made here as well, since an archive need not list a folder
				// entry before its files.
				target.getParentFile().mkdirs();
				OutputStream output = new FileOutputStream(target);
				try {
					for (int count = zip.read(buffer); count != -1; count = zip.read(buffer)) {
						output.write(buffer, 0, count);
					}
				} finally {
					output.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
