package com.selrotor.booster;

/**
 * Configuration object for download requests
 * Holds the parameters of a download, such as name and URL
 * Uses builder pattern via nested Builder class
 */
public class DownloadRequest implements RequestConfig {
	// Download identification
	private String name;
	private String url;
	private String fileName;
	private String savePath;
	private String title;
	private String description;
	private String iconUrl;
	private String packageName;
	private String versionName;
	
	// Additional data for download
	private String headers;
	private String extras;
	private String userAgent;
	
	// File information
	private String md5;  // MD5 hash
	private String mimeType;
	
	private String referer;
	private String appName;
	private String label;
	private String channel;
	private String category;
	private String source;
	private Object tag;
	private int retryCount;
	private boolean showNotification;
	private boolean autoInstall;
	private boolean allowMobile;
	private boolean resumable;

	/**
	 * Fields keep Java defaults here (null, 0, false), so all four flags start false, unlike the
	 * Builder where they start true.
	 */
	public DownloadRequest() {}

	/**
	 * Private constructor used by the Builder
	 * 
	 * @param builder Builder instance with all configuration values
	 */
	private DownloadRequest(Builder builder) {
		// Copies the builder's values once, so later builder calls do not change this request; tag
		// is the same object reference the builder held.
		name = builder.name;
		url = builder.url;
		fileName = builder.fileName;
		savePath = builder.savePath;
		title = builder.title;
		description = builder.description;
		iconUrl = builder.iconUrl;
		packageName = builder.packageName;
		versionName = builder.versionName;
		headers = builder.headers;
		extras = builder.extras;
		userAgent = builder.userAgent;
		md5 = builder.md5;
		mimeType = builder.mimeType;
		referer = builder.referer;
		appName = builder.appName;
		label = builder.label;
		channel = builder.channel;
		category = builder.category;
		source = builder.source;
		tag = builder.tag;
		retryCount = builder.retryCount;
		showNotification = builder.showNotification;
		autoInstall = builder.autoInstall;
		allowMobile = builder.allowMobile;
		resumable = builder.resumable;
	}

	/**
	 * Builder class for creating DownloadRequest instances
	 * Follows builder pattern for flexible object construction
	 */
	public static final class Builder {
		// Download identification
		private String name;
		private String url;
		private String fileName;
		private String savePath;
		private String title;
		private String description;
		private String iconUrl;
		private String packageName;
		private String versionName;
		
		// Additional data for download
		private String headers;
		private String extras;
		private String userAgent;
		
		// File information
		private String md5;  // MD5 hash
		private String mimeType;
		
		private String referer;
		private String appName;
		private String label;
		private String channel;
		private String category;
		private String source;
		private Object tag;
		/**
		 * Defaults to 0, and setRetryCount stores any int without range checks, negatives
		 * included.
		 */
		private int retryCount;
		/**
		 * These four flags start true, so a built request shows a notification, auto-installs,
		 * allows mobile and is resumable unless a setter turns one off.
		 */
		private boolean showNotification = true;
		private boolean autoInstall = true;
		private boolean allowMobile = true;
		private boolean resumable = true;

		/**
		 * Set download name
		 * 
		 * @param val Download name
		 * @return This builder for chaining
		 */
		public Builder setName(String val) {
			name = val;
			return this;
		}

		/**
		 * Set download URL
		 * 
		 * @param val Download URL
		 * @return This builder for chaining
		 */
		public Builder setUrl(String val) {
			url = val;
			return this;
		}

		/**
		 * Set expected MD5 hash of the file
		 * 
		 * @param val MD5 hash string
		 * @return This builder for chaining
		 */
		public Builder setMd5(String val) {
			md5 = val;
			return this;
		}

		/**
		 * Set MIME type of the file
		 * 
		 * @param val MIME type string (e.g., "application/zip")
		 * @return This builder for chaining
		 */
		public Builder setMimeType(String val) {
			mimeType = val;
			return this;
		}

		/**
		 * Set referer
		 * 
		 * @param referer Referer string
		 * @return This builder for chaining
		 */
		public Builder setReferer(String referer) {
			this.referer = referer;
			return this;
		}

		/**
		 * Set application name
		 * 
		 * @param appName Application name
		 * @return This builder for chaining
		 */
		public Builder setAppName(String appName) {
			this.appName = appName;
			return this;
		}

		/**
		 * Set label
		 * 
		 * @param val Label string
		 * @return This builder for chaining
		 */
		public Builder setLabel(String val) {
			label = val;
			return this;
		}

		/**
		 * Set category
		 * 
		 * @param category Category string
		 * @return This builder for chaining
		 */
		public Builder setCategory(String category) {
			this.category = category;
			return this;
		}

		/**
		 * Set retry count
		 * 
		 * @param val Retry count
		 * @return This builder for chaining
		 */
		public Builder setRetryCount(int val) {
			retryCount = val;
			return this;
		}

		/**
		 * Set whether a notification is shown
		 * 
		 * @param val Notification flag
		 * @return This builder for chaining
		 */
		public Builder setShowNotification(boolean val) {
			showNotification = val;
			return this;
		}

		/**
		 * Set whether the download is installed automatically
		 * 
		 * @param val Auto install flag
		 * @return This builder for chaining
		 */
		public Builder setAutoInstall(boolean val) {
			autoInstall = val;
			return this;
		}

		/**
		 * Set whether the download can be resumed
		 * 
		 * @param val Resumable flag
		 * @return This builder for chaining
		 */
		public Builder setResumable(boolean val) {
			resumable = val;
			return this;
		}

		/**
		 * Build the DownloadRequest instance with current builder configuration
		 * 
		 * @return New DownloadRequest instance
		 */
		public DownloadRequest build() {
			// Each call returns a new request, so one builder can produce several; they share the
			// same tag object.
			return new DownloadRequest(this);
		}
	}
}
