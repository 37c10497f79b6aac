/*
 * Maps request URLs to cache entries, each with a file name and an expiry time, through one shared
 * instance. Payload bytes are stored as files in the external cache directory. The URL table is
 * saved as JSON in the internal cache directory. Entries that have expired are removed only when
 * they are looked up. loadCache restores the table, saveCache writes it out and cleanCache empties
 * it. Expiry times come from getExpirationForKey, which reads an asset config.
 */
package com.zalvolio.schneider.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;

public class CacheManager {

	/**
	 * Keyed by the exact URL string; each call replaces the entry for that key.
	 */
	private Hashtable<String, CacheData> mCacheTable = new Hashtable<String, CacheData>();
	private static CacheManager _instance = null;
	private ObjectMapper mJsonMapper = new ObjectMapper();

	private CacheManager() {

	}

	/**
	 * The instance is created on the first call; every later call returns the same object.
	 */
	public static CacheManager getInstance() {

		if (_instance == null) {

			_instance = new CacheManager();

		}

		return _instance;

	}

	private String getCacheFilenameForUrl(String urlCache) {

		String filename = null;

		if (urlCache != null) {

			// Equal URLs always give the same name; a negative hash gives a name such as
			// "-42.dat".
			filename = "" + urlCache.hashCode() + ".dat";

		}
		return filename;
	}

	/**
	 * Returns the stored bytes when the entry exists, has not expired and its file exists;
	 * otherwise it returns null.
	 */
	public byte[] getCacheForRequest(String urlCache, Context context) {

		byte[] data = null;

		if ((urlCache != null) && (context != null)) {

			CacheData dataCache = mCacheTable.get(urlCache);
			if (dataCache == null) {

			} else {

				Date now = new Date();
				// An expiry equal to now does not count as after it, so the entry is still valid
				// at that instant.
				if (now.after(dataCache.getExpiration())) {

					// Expired: drop the cached file and its entry
					String filename = dataCache.getData();
					if (filename != null) {
						File file = new File(
								context.getExternalCacheDir(), filename);
						if ((file != null) && file.exists()) {

							file.delete();

						}

					}

					// Removing the entry makes later calls for this URL return null at once.
					mCacheTable.remove(urlCache);

				} else {

					String filename = dataCache.getData();
					if (filename != null) {
						File file = new File(
								context.getExternalCacheDir(), filename);

						if ((file != null) && file.exists()) {

							try {

								BufferedInputStream bufferedStream = new BufferedInputStream(
										new FileInputStream(file));
								int cnt = 0;
								// Copies the whole file into memory in chunks of 256 bytes.
								byte[] buffer = new byte[256];
								ByteArrayOutputStream output = new ByteArrayOutputStream();

								while ((cnt = bufferedStream.read(buffer)) != -1) {
									output.write(buffer, 0, cnt);
								}

								bufferedStream.close();
								data = output.toByteArray();
								output.close();

							} catch (FileNotFoundException e) {

								e.printStackTrace();

							} catch (IOException e) {

								e.printStackTrace();

							}
						}
					}
				}

			}

		}

		return data;
	}

	/**
	 * Checks only the table entry, not whether a file exists, and drops the entry if it has
	 * expired.
	 */
	public boolean isRequestURL(String url, Context context) {

		boolean isRequested = false;

		if ((url != null) && (context != null)) {

			CacheData dataCache = mCacheTable.get(url);
			if (dataCache == null) {
				System.out.println("CACHE MANAGER:" + dataCache + " is null");

			} else {

				Date now = new Date();

				if (now.after(dataCache.getExpiration())) {
					mCacheTable.remove(url);
				} else {
					isRequested = true;
				}
			}
		}
		return isRequested;
	}

	/**
	 * Marks a URL as fetched until the expiry, without storing any payload.
	 */
	public void setRequestURL(String url, Date expiration, Context context) {

		if ((url != null) && (expiration != null) && (context != null)) {
			CacheData dataCache = new CacheData();
			dataCache.setData("");
			dataCache.setExpiration(expiration);
			mCacheTable.put(url, dataCache);
		}

	}

	public void setCacheForRequest(String urlCache, byte[] data,
			Date expiration, Context context) {

		if ((urlCache != null) && (expiration != null) && (context != null)) {

			File cacheDirectory = context.getExternalCacheDir();

			if (cacheDirectory != null) {

				if (!cacheDirectory.exists()) {
					cacheDirectory.mkdir();
				}

				String filename = getCacheFilenameForUrl(urlCache);

				File cacheFile = new File(cacheDirectory, filename);
				if (cacheFile.exists()) {
					// Deleting first lets createNewFile return true, so the write path runs; the
					// entry is added only after the write finishes.
					cacheFile.delete();
				}
				try {
					if (cacheFile.createNewFile()) {
						BufferedOutputStream bufferedStream = new BufferedOutputStream(
								new FileOutputStream(cacheFile));
						try {
							bufferedStream.write(data);
						} finally {
							bufferedStream.close();
						}

						CacheData dataCache = new CacheData();
						dataCache.setData(filename);
						dataCache.setExpiration(expiration);
						mCacheTable.put(urlCache, dataCache);

					}
				} catch (IOException e) {

					e.printStackTrace();
				}

			}
		}

	}

	public void setCacheImageForUrl(String urlCache, Bitmap mImageBitmal,
			Date expiration, Context context) {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		mImageBitmal.compress(Bitmap.CompressFormat.PNG, 100, bos);
		byte[] mData = bos.toByteArray();
		try {
			bos.close();
		} catch (IOException e) {

			e.printStackTrace();
		}

		setCacheForRequest(urlCache, mData, expiration, context);
	}

	/**
	 * Reads the config asset again on every call.
	 */
	public Date getExpirationForKey(String key, Context context) {

		Date mDate = null;

		if (context != null && key != null) {

			InputStream is;

			try {
				is = context.getAssets().open("cache_config.json");
				ObjectNode root = (ObjectNode) mJsonMapper.readTree(is);
				if (root == null) {

				} else {
					JsonNode expirationNode = root.get(key);
					if (expirationNode == null) {

					} else {
						// Config values are in seconds
						long expirationSecs = expirationNode.asLong();
						// A config value of 3600 gives a date 3,600,000 ms from now, one hour
						// ahead.
						mDate = new Date((new Date()).getTime() + expirationSecs
								* 1000);
					}
				}
			} catch (IOException e) {

				e.printStackTrace();
			}

		}

		return mDate;
	}

	public void saveCache(Context context) {

		if (context != null) {

			File cacheDirectory = context.getCacheDir();

			if (cacheDirectory != null) {
				File saveCacheFile = new File(cacheDirectory, "CacheTable.json");
				try {
					// Each entry is written through its CacheData getters, which give the file
					// name and the expiry in milliseconds.
					mJsonMapper.writeValue(saveCacheFile, mCacheTable);
				} catch (JsonGenerationException e) {

					e.printStackTrace();
				} catch (JsonMappingException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}

			}

		}

	}

	public void cleanCache(Context context) {
		if (context != null) {

			File cacheDirectory = context.getCacheDir();

			if (cacheDirectory != null) {

				File saveCacheFile = new File(cacheDirectory, "CacheTable.json");

				// Only the saved table file is removed here; the new empty table then makes every
				// URL read as not cached.
				saveCacheFile.delete();

			}
			mCacheTable = new Hashtable<String, CacheData>();
		}
	}

	public void loadCache(Context context) {

		if (context != null) {

			File cacheDirectory = context.getCacheDir();

			if (cacheDirectory != null) {

				File saveCacheFile = new File(cacheDirectory, "CacheTable.json");
				if (saveCacheFile.exists()) {
					try {
						// If parsing fails, the assignment never runs and the table in memory
						// stays as it was.
						mCacheTable = mJsonMapper
								.readValue(
										saveCacheFile,
										new TypeReference<Hashtable<String, CacheData>>() {
										});
					} catch (JsonParseException e) {

						e.printStackTrace();
					} catch (JsonMappingException e) {

						e.printStackTrace();
					} catch (IOException e) {

						e.printStackTrace();
					}

					// readValue gives null when the file holds a JSON null, so the table is reset
					// to empty.
					if (mCacheTable == null) {
						mCacheTable = new Hashtable<String, CacheData>();
					}
				}

			}

		}

	}
}
