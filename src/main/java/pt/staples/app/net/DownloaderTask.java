package pt.staples.app.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.sylario.android.utils.BlissLogger;
import com.sylario.android.utils.BlissNetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pt.staples.app.custom.StaplesConstants;

/**
 * Downloads the first URL into the external cache's pdf_cache folder. Subclasses supply the UI
 * callbacks before and after the download.
 */
public abstract class DownloaderTask extends AsyncTask<String, Integer, File> {

	private static final String LOG_TAG = "DownloaderTask";
	
	private Context context;

	public DownloaderTask(Context context) {
		this.context = context;
	}

	@Override
	protected abstract void onPreExecute();

	@Override
	protected File doInBackground(String... sUrl) {
		
		File result = null;
		// With no URL or no connectivity, null is returned before any wake lock is taken.
		if (sUrl.length == 0) return result;
		
		if (!BlissNetworkUtils.isConnected(context)) return result;
		
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	    // A partial wake lock keeps the CPU running during the transfer. The finally block
	    // releases it on every path after acquire.
	    PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
	    mWakeLock.acquire();
	    
	    InputStream input = null;
	    OutputStream output = null;
	    HttpURLConnection connection = null;
	    try {
		    String cacheDirPath = context.getExternalCacheDir().toString();
		    String downloadUrl = sUrl[0];
		    File cacheDir = new File(cacheDirPath, StaplesConstants.PDF_CACHE);
		    if (!cacheDir.exists()) {
		    	cacheDir.mkdir();
		    }
		    
		    BlissLogger.d(LOG_TAG, "Downloading " + downloadUrl);
	    	try {
	    		// The file name comes from the URL's hash, so different URLs can share a file.
	    		// Math.abs(Integer.MIN_VALUE) stays negative, giving the name -2147483648.pdf.
	    		int urlHash = Math.abs(downloadUrl.hashCode());
	    		File pdfFile = new File(cacheDir, urlHash + ".pdf");
	    		File partFile = new File(cacheDir, urlHash + ".part");
	    		result = partFile;
	    		// An existing file counts as a cache hit and is returned without contacting the
	    		// server.
	    		if (pdfFile.exists()) {
	    			return pdfFile;
	    		}
	    		
			    // The download goes to a part file, renamed to the PDF's name only once complete, so
			    // a partial file (even one left by a killed process) never becomes a cache hit. A
			    // non-200 response, a cancellation or an exception deletes it.
			    partFile.createNewFile();
			    
				URL url = new URL(downloadUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
	
				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					BlissLogger.e(LOG_TAG, "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
					partFile.delete();
					return null;
				}
	
				// this will be used to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();
	
				// download the file
				input = connection.getInputStream();
				
				output = new FileOutputStream(partFile);
	
				byte data[] = new byte[102400];
				long total = 0;
				long timeWriting = 0;
				long start = System.currentTimeMillis();
				int count;
				while ((count = input.read(data)) != -1) {
					// allow canceling
					if (isCancelled()) {
						// Cancellation is checked once per chunk of up to 100 KB.
						partFile.delete();
						return null;
					}
					// total is a long, so total * 100 cannot overflow. For example, 51200 of
					// 204800 bytes publishes 25.
					total += count;
					
					// publishing the progress....
					if (fileLength > 0) // only if total length is known
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
				// Covers the whole read-and-write loop, not just the writes.
				timeWriting += (System.currentTimeMillis() - start);
				BlissLogger.d(LOG_TAG, "Total Time Writing: " + (timeWriting / 1000.0));
				if (!partFile.renameTo(pdfFile)) throw new IOException("Could not rename " + partFile);
				result = pdfFile;
			} catch (Exception e) {
				// Any failure after the file was chosen deletes it and returns null.
				if (null != result) {
					result.delete();
				}
				result = null;
			}
	    } finally {
	    	// Close errors are ignored; if output.close() throws, input is left unclosed.
	    	try {
	    		if (output != null) {
	    			output.close();
	    		}
		    	if (input != null) {
		    		input.close();
		    	}
	    	} catch (IOException ignored) {
	    		
	    	}
	    	if (connection != null) {
	    		connection.disconnect();
	    	}
	    	
	    	mWakeLock.release();
	    }
	    
		return result;
	}

	@Override
	protected abstract void onPostExecute(File result);

}
