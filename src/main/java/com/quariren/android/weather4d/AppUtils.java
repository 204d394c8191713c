package com.quariren.android.weather4d;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * APP Specific generic utilities
 */
public final class AppUtils {

	/**
	 * Reads the memory statistics from the /proc/meminfo pseudo-file. Only
	 * looks at the system total memory, not at what is actually available to
	 * this app.
	 * 
	 * @return The total memory (in MB) available to the system as reported by
	 *         /proc/meminfo, or -1 if the action was unsuccessful.
	 */
	public static int readMemTotal() {
		// Stays -1 when the file cannot be opened or read.
		int total = -1;

		try {
			java.io.FileReader fr = new java.io.FileReader("/proc/meminfo");
			java.io.BufferedReader br = new java.io.BufferedReader(fr, 8192);

			// First line always starts with MemTotal, and the rest of the info
			// can be omitted.
			String[] firstLine = br.readLine().split("\\s+");
			// The first line splits into the "MemTotal:" label, the number and its unit, so index
			// 1 is the number. Only IOException is caught, so a non-numeric field throws out of
			// this method.
			int memTotal = Integer.valueOf(firstLine[1]).intValue();

			br.close();
			// The value is in kB, so 3,900,000 kB gives 3900.
			total = memTotal / 1000;
		} catch (java.io.IOException ioe) {
			// pass
		}

		return total;
	}

	/**
	 * Returns the name of the first account of type "com.google", or null when the device has
	 * none.
	 */
	public static String getGoogleAccountName(Activity activity) {
		AccountManager am = AccountManager.get(activity);
		Account[] arrayOfAccount = am.getAccountsByType("com.google");
		List Accounts = new LinkedList();
		for (Account c : arrayOfAccount) {
			Accounts.add(c.name);
		}

		// If no Accounts in Accounts return null
		if (Accounts.isEmpty() || (Accounts.get(0) == null)) {
			return null;
		} else {
			String[] _str = String.valueOf(Accounts.get(0)).split("@");
			if (_str.length > 0 && _str[0] != null) {

				return String.valueOf(Accounts.get(0));
			} else {
				return null;
			}
		}
	}

	/**
	 * Sets the height of the list view to the measured height of all its rows
	 * plus the dividers between them.
	 */
	public static void setListViewHeightToContent(android.widget.ListView mListView) {
		// With no adapter the height is left unchanged.
		ListAdapter adapter = mListView.getAdapter();
		if (adapter == null) {
			return;
		}

		// Get total height of all items
		int totalItemsHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, mListView);
			// A measure spec of 0 is UNSPECIFIED with size 0, so each row reports its natural
			// height.
			item.measure(0, 0);
			totalItemsHeight += item.getMeasuredHeight();
		}

		// Get total height of all item dividers
		int totalDividersHeight = mListView.getDividerHeight()
				* Math.max(adapter.getCount() - 1, 0);

		// Set list height
		ViewGroup.LayoutParams params = mListView.getLayoutParams();
		// Four rows of 50 px with a 2 px divider give 200 + 2 * 3 = 206 px.
		params.height = totalItemsHeight + totalDividersHeight;
		mListView.setLayoutParams(params);
		return;
	}

	/**
	 * The new index of the row at index once the row at from is dropped at to: that row goes to
	 * to, and a row between them moves one place towards from.
	 */
	static int indexAfterDrop(int index, int from, int to) {
		if (index == from) return to;
		if (from < index && index <= to) return index - 1;
		if (to <= index && index < from) return index + 1;
		return index;
	}

	/**
	 * Progress counts compressed bytes read from the archive, so it ends at the archive length set
	 * as the dialog maximum.
	 */
	public static void unzip(File file, File destination, ProgressDialog dialog) throws IOException {
		CountingInputStream countingInputStream = new CountingInputStream(
				new BufferedInputStream(new FileInputStream(file)));
		ZipInputStream zin = new ZipInputStream(countingInputStream);
		try {
			ZipEntry ze = null;
			String location = new StringBuilder(destination.getAbsolutePath())
					.append("/").toString();
			byte[] buffer = new byte[4096];
			int bufferLength = 0;
			long fileSize = file.length();
			ByteCounter bytesWritten = new ByteCounter();
			// The cast to int wraps for archives over Integer.MAX_VALUE bytes.
			dialog.setMax((int) fileSize);
			// The trailing separator stops a sibling such as "dest2" from passing the startsWith
			// check for "dest".
			String canonicalLocation = destination.getCanonicalPath() + File.separator;

			while ((ze = zin.getNextEntry()) != null) {
				// Entries whose name leads outside the destination folder are skipped.
				if (!new File(location, ze.getName()).getCanonicalPath().startsWith(canonicalLocation)) {
					// Skipped entries still advance the progress bar.
					dialog.setProgress(countingInputStream.getCount());
					continue;
				}

				if (ze.isDirectory()) {
					File unzipFile = new File(location, ze.getName());
					if (!unzipFile.exists()) {
						unzipFile.mkdirs();
					}
				} else {
					// An entry's folders need not come as entries of their own.
					new File(location + ze.getName()).getParentFile().mkdirs();
					FileOutputStream fout = new FileOutputStream(location
							+ ze.getName());

					// reading and writing
					try {
						while ((bufferLength = zin.read(buffer)) != -1) {
							bytesWritten.count += bufferLength;
							fout.write(buffer, 0, bufferLength);
						}
					} finally {
						fout.close();
					}
				}

				dialog.setProgress(countingInputStream.getCount());
			}
		} finally {
			zin.close();
		}
	}
	
	/**
	 * Both "tablet" and "bigTablet" screen_type values count as a tablet.
	 */
	public static boolean isTablet(Context context)
	{
	    String sizeString = context.getResources().getString(R.string.screen_type);
	    return sizeString.contentEquals("tablet") || sizeString.contentEquals("bigTablet");
	}
	
	public static boolean isNetworkConnected(Activity activity) {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// A missing active network gives false. A connection that is still being set up counts as
		// connected.
		return (info != null && info.isConnectedOrConnecting());
	}

	public static boolean isBigTablet(Context context)
	{
	    String sizeString = context.getResources().getString(R.string.screen_type);
	    return sizeString.contentEquals("bigTablet");
	}
}
