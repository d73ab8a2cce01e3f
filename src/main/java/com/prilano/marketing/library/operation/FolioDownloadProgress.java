/*
 * Holds download progress together with the current download phase and the number of requested
 * bytes. A new instance starts in QUOTA_PENDING with zero requested bytes. There are no setters:
 * cloneForUpdate returns a new copy in which each null argument keeps the current value. equals
 * and hashCode add both fields to the base comparison.
 */
package com.prilano.marketing.library.operation;

public class FolioDownloadProgress extends DownloadProgress {
	public static enum State {
		QUOTA_PENDING,
		QUOTA,
		ENTITLEMENT,
		METADATA,
		DOWNLOADING,
		NONCE,
		COMPLETED,
	}

	private State _state;
	private long _totalRequestedBytes;

	public FolioDownloadProgress(long totalBytes) {
		super(totalBytes);
		this._state = FolioDownloadProgress.State.QUOTA_PENDING;
		this._totalRequestedBytes = 0L;
	}

	public FolioDownloadProgress.State getState() {
		return this._state;
	}

	public long getTotalRequestedBytes() {
		return this._totalRequestedBytes;
	}

	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (this._state == null?0:this._state.hashCode());
		// Folds the 64-bit count into an int by XORing its high and low halves.
		result = 31 * result + (int)(this._totalRequestedBytes ^ this._totalRequestedBytes >>> 32);
		return result;
	}

	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		} else if(!super.equals(obj)) {
			return false;
		} else if(this.getClass() != obj.getClass()) {
			return false;
		} else {
			FolioDownloadProgress other = (FolioDownloadProgress)obj;
			return this._state != other._state?false:this._totalRequestedBytes == other._totalRequestedBytes;
		}
	}

	/**
	 * For example, cloneForUpdate(null, 500L, null, null, null, DOWNLOADING) keeps the byte totals
	 * and sets 500 requested bytes and the DOWNLOADING state.
	 */
	public FolioDownloadProgress cloneForUpdate(Long totalBytes, Long totalRequestedBytes, Long bytesDownloaded, Long bytesFailed, Long bytesSkipped, FolioDownloadProgress.State state) {
		FolioDownloadProgress result = new FolioDownloadProgress(totalBytes != null?totalBytes.longValue():this.getTotalBytes());
		// The base fields are filled by DownloadProgress.override before the two fields of this
		// class.
		super.override(result, totalBytes, bytesDownloaded, bytesFailed, bytesSkipped);
		this.override(result, totalRequestedBytes, state);
		return result;
	}

	protected void override(FolioDownloadProgress result, Long totalRequestedBytes, FolioDownloadProgress.State state) {
		result._totalRequestedBytes = totalRequestedBytes != null?totalRequestedBytes.longValue():this._totalRequestedBytes;
		result._state = state == null?this._state:state;
	}
}
