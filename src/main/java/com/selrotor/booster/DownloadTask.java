package com.selrotor.booster;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Task configuration for download operations
 * Holds download state flags and configuration parameters
 */
public class DownloadTask implements TaskInterface {
	// Range download parameters
	private long startOffset;
	/**
	 * Both offsets default to 0 and accept any long; nothing checks that endOffset is not below
	 * startOffset.
	 */
	private long endOffset;
	
	// Basic download configuration
	private String md5;  // MD5 hash
	private String mimeType;
	private String referer;
	private boolean paused;
	private boolean resumable;
	private List<String> urls;  // Download URLs list
	private String title;
	private String description;
	private String userAgent;
	private Map<String, String> headers;
	private boolean allowMobile;
	private boolean allowRoaming;
	private boolean tag;
	private boolean notify;
	private String packageName;
	private String versionName;
	private JSONObject metadata;
	
	// Retry configuration
	private int retryCount;
	private RetryStrategy strategy;
	
	/**
	 * Private constructor used by the Builder
	 * 
	 * @param builder Builder instance with all configuration values
	 */
	private DownloadTask(Builder builder) {
		// urls, headers and metadata are copied as references, so changing the list, map or JSON
		// object later also changes this task.
		startOffset = builder.startOffset;
		endOffset = builder.endOffset;
		resumable = builder.resumable;
		retryCount = builder.retryCount;
		md5 = builder.md5;
		mimeType = builder.mimeType;
		referer = builder.referer;
		strategy = builder.strategy;
		urls = builder.urls;
		metadata = builder.metadata;
		title = builder.title;
		description = builder.description;
		userAgent = builder.userAgent;
		headers = builder.headers;
		allowMobile = builder.allowMobile;
		allowRoaming = builder.allowRoaming;
		tag = builder.tag;
		notify = builder.notify;
		packageName = builder.packageName;
		versionName = builder.versionName;
		paused = builder.paused;
	}

	/**
	 * Builder class for creating DownloadTask instances
	 * Follows builder pattern for flexible object construction
	 */
	public static final class Builder {
		// Range download parameters
		private long startOffset;
		private long endOffset;
		
		// Basic download configuration
		private String md5;  // MD5 hash
		private String mimeType;
		private String referer;
		private boolean paused;
		/**
		 * Builder defaults are resumable, allowMobile, allowRoaming and notify true; paused and
		 * tag false.
		 */
		private boolean resumable = true;
		private List<String> urls;  // Download URLs list
		private String title;
		private String description;
		private String userAgent;
		private Map<String, String> headers;
		private boolean allowMobile = true;
		private boolean allowRoaming = true;
		private boolean tag = false;
		private boolean notify = true;
		private String packageName;
		private String versionName;
		private JSONObject metadata;
		
		// Retry configuration
		private int retryCount;
		private RetryStrategy strategy;
		
		/**
		 * Set start offset for range download
		 * 
		 * @param val Start offset in bytes
		 * @return This builder for chaining
		 */
		public Builder setStartOffset(long val) {
			this.startOffset = val;
			return this;
		}
		
		/**
		 * Set end offset for range download
		 * 
		 * @param val End offset in bytes
		 * @return This builder for chaining
		 */
		public Builder setEndOffset(long val) {
			this.endOffset = val;
			return this;
		}

		/**
		 * Set expected MD5 hash of the file
		 * 
		 * @param val MD5 hash string
		 * @return This builder for chaining
		 */
		public Builder setMd5(String val) {
			this.md5 = val;
			return this;
		}

		/**
		 * Set MIME type of the file
		 * 
		 * @param val MIME type string (e.g., "application/zip")
		 * @return This builder for chaining
		 */
		public Builder setMimeType(String val) {
			this.mimeType = val;
			return this;
		}
		
		/**
		 * Set download title
		 * 
		 * @param val Download title
		 * @return This builder for chaining
		 */
		public Builder setTitle(String val) {
			this.title = val;
			return this;
		}
		
		/**
		 * Set download description
		 * 
		 * @param val Download description
		 * @return This builder for chaining
		 */
		public Builder setDescription(String val) {
			this.description = val;
			return this;
		}
		
		/**
		 * Set user agent string
		 * 
		 * @param val User agent string
		 * @return This builder for chaining
		 */
		public Builder setUserAgent(String val) {
			this.userAgent = val;
			return this;
		}
		
		/**
		 * Set request headers
		 * 
		 * @param val Headers map
		 * @return This builder for chaining
		 */
		public Builder setHeaders(Map<String, String> val) {
			// The map is stored as given, not copied, and null is accepted.
			this.headers = val;
			return this;
		}
		
		/**
		 * Set download URLs list
		 * 
		 * @param val Download URLs list
		 * @return This builder for chaining
		 */
		public Builder setUrls(List<String> val) {
			this.urls = val;
			return this;
		}

		/**
		 * Build the DownloadTask instance with current builder configuration
		 * 
		 * @return New DownloadTask instance
		 */
		public DownloadTask build() {
			// No validation is done; a task can be built with null urls or inverted offsets.
			return new DownloadTask(this);
		}
	}
}
