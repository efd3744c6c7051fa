/*
 * Saves and loads bitmaps as files in one cache folder, with no size limit, behind Volley's
 * image-cache interface. The constructor picks the folder once: the external cache if it is
 * mounted, otherwise the internal cache. Each read and each write first checks a storage state
 * worked out from that folder and the current mount state. Reads decode on the caller's thread,
 * while each put copies its settings into a descriptor and hands it to a background task that
 * compresses and writes the file.
 */
package com.sylario.android.volley.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.android.volley.toolbox.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Disk image cache without size limit; writes happen on a background task.
 */
public class UnlimitedDiskCache implements ImageLoader.ImageCache {

	/**
	 * Read buffer size in bytes, 8 * 1024 = 8192.
	 */
	private static int IO_BUFFER_SIZE = 8 * 1024;
	String directory;
	String uniqueName;
	Bitmap.CompressFormat compressFormat;
	int qualityCompress;
	/** Whether the internal cache directory was picked, which needs no external storage. */
	boolean internal;

	/**
	 * uniqueName must be set before buildCacheDirectory runs, because the folder path is built
	 * from it; that call also sets internal.
	 */
	public UnlimitedDiskCache(Context c, String uniqueName, Bitmap.CompressFormat compressFormat, int diskQualityCompress) {
		this.uniqueName = uniqueName;
		this.compressFormat = compressFormat;
		this.qualityCompress = diskQualityCompress;
		this.directory = buildCacheDirectory(c);
	}

	@Override
	public Bitmap getBitmap(String url) {
		return readBitmap(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		// The settings are copied so the background write uses the values of this moment; the
		// bitmap itself is shared by reference.
		FileWriterDescriptor fileInfo = new FileWriterDescriptor();
		fileInfo.name = url;
		fileInfo.directory = directory;
		fileInfo.bitmap = bitmap;
		fileInfo.compressFormat = compressFormat;
		fileInfo.qualityCompress = qualityCompress;

		// Returns at once, so a read of the same key straight after may not find the file yet.
		new WriterTask().execute(fileInfo);
	}

	private Bitmap readBitmap(String name) {
		Bitmap bitmap = null;
		// Yields null when storage is unreadable, the file is absent, or the file cannot be opened
		// or decoded.
		if (availableForRead()) {
			// File names are the encoded key plus the format's enum name, for example "12345.JPEG".
			// The encoding keeps a URL's slashes and colons from naming subfolders.
			File file = new File(directory, Uri.encode(name) + "." + compressFormat.toString());

			if (file.exists()) {
				try (FileInputStream is = new FileInputStream(file)) {
					BufferedInputStream buffIn = new BufferedInputStream(is, IO_BUFFER_SIZE);
					bitmap = BitmapFactory.decodeStream(buffIn);
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	private boolean availableForWrite() {
		// Writes are allowed when the directory is internal or external storage is mounted read-write.
		return StorageState.ReadWrite.equals(getExternalStorageState());
	}

	private boolean availableForRead() {
		StorageState currState = getExternalStorageState();
		return StorageState.Read.equals(currState) || StorageState.ReadWrite.equals(currState);
	}

	private StorageState getExternalStorageState() {
		StorageState state;
		// A null or blank directory counts as unavailable, whatever the mount state.
		if (directory == null || "".equals(directory.trim())) {
			state = StorageState.NotAvailable;
		} else if (internal) {
			state = StorageState.ReadWrite;
		} else {
			String mediaState = Environment.getExternalStorageState();
			// Example: MEDIA_MOUNTED gives ReadWrite, MEDIA_MOUNTED_READ_ONLY gives Read, and any
			// other state gives NotAvailable.
			state = Environment.MEDIA_MOUNTED.equals(mediaState) ? StorageState.ReadWrite : Environment.MEDIA_MOUNTED_READ_ONLY.equals(mediaState) ? StorageState.Read : StorageState.NotAvailable;
		}

		return state;
	}

	private String buildCacheDirectory(Context c) {
		String dirPath;

		// The mount state is checked only here; if it changes later, the chosen folder stays and
		// getExternalStorageState governs access.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dirPath = c.getExternalCacheDir().getAbsolutePath();
		} else {
			dirPath = c.getCacheDir().getAbsolutePath();
			internal = true;
		}
		// Example: with uniqueName "image-cache", files go in the cache directory's "image-cache"
		// subfolder.
		dirPath = dirPath + File.separator + uniqueName;

		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return dirPath;
	}

	/**
	 * Access levels: reads accept Read or ReadWrite, while writes accept only ReadWrite.
	 */
	public enum StorageState {
		NotAvailable, Read, ReadWrite;
	}
	
	/**
	 * Each execute call runs one write on AsyncTask's background executor, and only the first
	 * descriptor passed is used.
	 */
	private class WriterTask extends AsyncTask<FileWriterDescriptor, Void, Void> {

		@Override
		protected Void doInBackground(FileWriterDescriptor... params) {
			FileWriterDescriptor info = params[0];
			writeBitmap(info);

			return null;
		}

		private void writeBitmap(FileWriterDescriptor fileInfo) {
			// Storage is checked again on the worker thread, so the write is skipped if storage
			// stopped being writable after the put.
			if (availableForWrite()) {
				// Uses the same name scheme as readBitmap, so a later read finds this file.
				File file = new File(fileInfo.directory, Uri.encode(fileInfo.name) + "." + fileInfo.compressFormat.toString());

				// Opening the stream replaces any existing file of the same name.
				try (FileOutputStream fOut = new FileOutputStream(file)) {
					fileInfo.bitmap.compress(fileInfo.compressFormat, fileInfo.qualityCompress, fOut);
					fOut.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Carries one write's inputs from the calling thread to WriterTask.
	 */
	private class FileWriterDescriptor {
		public Bitmap bitmap;
		public String directory;
		public String name;
		int qualityCompress;
		Bitmap.CompressFormat compressFormat;
	}

}
