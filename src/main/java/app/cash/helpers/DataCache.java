/*
 * Stores string and JSON values as files in a cache directory, with one instance per directory and
 * process, bounded by total bytes and by file count. CacheUtils parses an optional header of save
 * time and lifetime at the start of a value. CacheStore keeps byte and file totals and per-file
 * access times, so that the least recently touched file is evicted when a new one would exceed a
 * limit. CacheStore's startup count runs on a background thread under the store's lock.
 */
package app.cash.helpers;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class DataCache {
	/**
	 * Keyed by absolute path plus the process id, e.g. a directory /x/ACache in process 1234 maps
	 * to "/x/ACache_1234".
	 */
	private static Map<String, DataCache> instances = new HashMap<>();

	private CacheStore store;

	public static DataCache getDefault(Context context) {
		return getNamed(context, "ACache");
	}

	public static DataCache getNamed(Context context, String cacheName) {
		File f = new File(context.getCacheDir(), cacheName);
		// Named caches are limited to 50,000,000 bytes and are effectively unlimited in count.
		return getInstance(f, 50000000L, Integer.MAX_VALUE);
	}

	public static DataCache getInstance(File cacheDir, long max_size,
			int max_count) {
		DataCache manager = instances.get(cacheDir.getAbsoluteFile()
				+ pidSuffix());
		if (manager == null) {
			manager = new DataCache(cacheDir, max_size, max_count);
			instances.put(cacheDir.getAbsolutePath() + pidSuffix(),
					manager);
		}
		return manager;
	}

	private static String pidSuffix() {
		return "_" + android.os.Process.myPid();
	}

	private DataCache(File cacheDir, long max_size, int max_count) {
		if ((!cacheDir.exists()) && (!cacheDir.mkdirs())) {
			throw new RuntimeException("can't make dirs in "
					+ cacheDir.getAbsolutePath());
		}
		this.store = new CacheStore(cacheDir, max_size, max_count);
	}

	public JSONObject getAsJSONObject(String key) {
		String JSONString = getAsString(key);
		// Missing, expired and malformed values all end as null, since any exception from parsing
		// is caught.
		try {
			return new JSONObject(JSONString);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public String getAsString(String key) {
		// Touching the file first marks it as recently used for eviction, even when it then turns
		// out to be expired.
		File file = this.store.touchFile(key);
		if (!file.exists())
			return null;
		boolean removeFile = false;
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));
			String readString = "";
			char[] buffer = new char[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				readString = readString + new String(buffer, 0, count);
			}
			// Text without a valid header counts as unexpired and is returned unchanged, so values
			// written by putString, which adds no header, never expire on their own.
			if (!CacheUtils.isExpiredText(readString)) {
				return CacheUtils.stripTimestamp(readString);
			}

			removeFile = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		if (removeFile)
			remove(key);
		return null;
	}

	/** Throws when the value can't be written; nothing is cached under the key then. */
	public void putString(String key, String value) throws IOException {
		// Removing first lets the store subtract the old size and count before the new file is
		// added.
		remove(key);
		File file = this.store.getFile(key);
		BufferedWriter out = null;
		IOException error = null;
		try {
			out = new BufferedWriter(new FileWriter(file), 1024);
			out.write(value);
		} catch (IOException e) {
			error = e;
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					if (error == null)
						error = e;
				}
			}
			// Only a fully written file is registered with the store, which may evict older files;
			// after a failed write the partial file is deleted instead.
			if (error == null)
				this.store.addFile(file);
			else
				file.delete();
		}
		if (error != null)
			throw error;
	}

	public void putJSONObject(String key, JSONObject jsonObj) throws IOException {
		putString(key, jsonObj.toString());
	}

	/**
	 * Returns false when the file couldn't be deleted, including when no value exists for the key.
	 */
	public boolean remove(String key) {
		return this.store.deleteEntry(key);
	}

	private static class CacheUtils {
		/**
		 * Example: "0000000005000-60 hello" becomes "hello"; text without a valid header is
		 * returned as is.
		 */
		private static String stripTimestamp(String inputString) {
			if ((inputString != null) && (hasValidHeader(inputString.getBytes()))) {
				inputString = inputString.substring(
						inputString.indexOf(' ') + 1, inputString.length());
			}
			return inputString;
		}

		private static byte[] copyRange(byte[] original, int from, int to) {
			int newLength = to - from;
			if (newLength < 0)
				throw new IllegalArgumentException(from + " > " + to);
			byte[] copy = new byte[newLength];
			System.arraycopy(original, from, copy, 0,
					Math.min(original.length - from, newLength));
			return copy;
		}

		/**
		 * Returns the 13-character save time and the lifetime text between index 14 and the first
		 * space, or null when there is no valid header.
		 */
		private static String[] splitHeader(byte[] byteStream) {
			if (hasValidHeader(byteStream))
				return new String[] {
						new String(copyRange(byteStream, 0, 13)),
						new String(copyRange(byteStream, 14,
								indexOfChar(byteStream, ' '))) };
			return null;
		}

		// A header is 13 digits of save time, a '-', the lifetime in seconds and a space.
		private static boolean hasValidHeader(byte[] byteStream) {
			return ((byteStream) != null)
					&& (byteStream.length > 15)
					&& (byteStream[13] == (byte) 45)
					&& (indexOfChar(byteStream, ' ') > 14);
		}

		private static int indexOfChar(byte[] byteStream, char toMatch) {
			for (int i = 0; i < byteStream.length; ++i) {
				if (byteStream[i] == toMatch)
					return i;
			}
			return -1;
		}

		private static boolean isExpiredText(String inputString) {
			return isExpiredBytes(inputString.getBytes());
		}

		private static boolean isExpiredBytes(byte[] byteStream) {
			String[] header = splitHeader(byteStream);
			if (header != null) {
				if (header.length == 2) {
					while (header[0].startsWith("0"))
						header[0] = header[0].substring(1,
								header[0].length());

					long savedAt = Long.valueOf(header[0]);
					long lifetimeSeconds = Long.valueOf(header[1]);
					long nowMillis = System.currentTimeMillis();
					// For "0000000005000-60 ...", savedAt is 5000 ms, and the value expires once
					// the clock passes 5000 + 60 × 1000 = 65000 ms.
					if (nowMillis > savedAt + lifetimeSeconds * 1000L)
						return true;
				}
			}
			return false;
		}
	}

	public class CacheStore {
		private final Map<File, Long> fileTimes = Collections
				.synchronizedMap(new HashMap<File, Long>());

		protected File cacheDir;
		private final long maxSize;
		private final int maxCount;
		private final AtomicLong currentSize;
		private final AtomicInteger currentCount;
		private CacheStore(File file, long size, int count) {
			this.cacheDir = file;
			this.maxSize = size;
			this.maxCount = count;
			this.currentSize = new AtomicLong();
			this.currentCount = new AtomicInteger();
			loadExistingFiles();
		}

		private void loadExistingFiles() {
			new Thread(new Runnable() {
				public void run() {
					// Holding the store's lock makes addFile and deleteEntry wait when the scan
					// takes the lock first; the scan then sets the totals outright rather than
					// adding to them.
					synchronized (CacheStore.this) {
						int size = 0;
						int i = 0;
						File[] files = cacheDir.listFiles();
						if (files != null) {
							int fileCount = files.length;

							for (int index = 0; index < fileCount; ++index) {
								File f = files[index];
								size += fileSize(f);
								++i;
								fileTimes.put(f, f.lastModified());
							}
							currentSize.set(size);
							currentCount.set(i);
						}
					}
				}
			}).start();
		}

		private long fileSize(File file) {
			return file.length();
		}

		private File touchFile(String key) {
			File file = getFile(key);
			long currentTime = System.currentTimeMillis();
			// setLastModified fails for a missing file, so no time is recorded for keys without a
			// value.
			if (file.setLastModified(currentTime))
				this.fileTimes.put(file, currentTime);
			return file;
		}

		private File getFile(String key) {
			// Uri.encode turns characters such as '/' into escapes, e.g. key "a/b" becomes file
			// "a%2Fb", keeping each key a single name inside cacheDir.
			return new File(this.cacheDir, Uri.encode(key));
		}

		private synchronized void addFile(File file) {
			// First evicts the oldest files until one more file fits under maxCount, lowering the
			// byte total by each freed size and the count by one.
			for (int curCacheCount = this.currentCount.get(); curCacheCount + 1 > this.maxCount; curCacheCount = this.currentCount
					.addAndGet(-1)) {
				long freedSize = evictOldest();
				this.currentSize.addAndGet(-freedSize);
			}
			this.currentCount.addAndGet(1);
			long valueSize = fileSize(file);
			// Then evicts until the new file's size fits, e.g. with maxSize 100, 80 in use and a
			// 30-byte file, files go until at most 70 bytes remain.
			for (long curCacheSize = this.currentSize.get(); curCacheSize
					+ valueSize > this.maxSize; curCacheSize = this.currentSize
					.addAndGet(-evictOldest())) {
			}
			this.currentSize.addAndGet(valueSize);
			long currentTime = System.currentTimeMillis();
			file.setLastModified(currentTime);
			this.fileTimes.put(file, currentTime);
		}

		private synchronized boolean deleteEntry(String key) {
			File file = getFile(key);
			// Size is read before deleting, since a missing file reports length 0; the time entry
			// is dropped whether or not the delete succeeds.
			long size = fileSize(file);
			this.fileTimes.remove(file);
			if (!file.delete())
				return false;
			this.currentSize.addAndGet(-size);
			this.currentCount.addAndGet(-1);
			return true;
		}

		private long evictOldest() {
			if (this.fileTimes.isEmpty()) {
				return 0L;
			}
			Set<Map.Entry<File, Long>> entries = this.fileTimes.entrySet();
			File oldestFile = null;
			Long oldestTime = null;
			// Iterating a synchronized map requires holding the lock on the map itself.
			synchronized (this.fileTimes) {
				Iterator<Map.Entry<File, Long>> iterator = entries.iterator();
				while (iterator.hasNext()) {
					Map.Entry<File, Long> entry = iterator.next();
					if (oldestFile == null) {
						oldestFile = entry.getKey();
						oldestTime = entry.getValue();
					} else {
						Long value = entry.getValue();
						if (value < oldestTime) {
							oldestTime = value;
							oldestFile = entry.getKey();
						}
					}
				}
			}

			long fileSize = fileSize(oldestFile);
			// The time entry is dropped when the file is gone afterwards; the size measured
			// beforehand is returned either way.
			if (oldestFile.delete() || !oldestFile.exists())
				this.fileTimes.remove(oldestFile);

			return fileSize;
		}
	}
}
