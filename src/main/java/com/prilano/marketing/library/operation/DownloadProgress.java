/*
 * Holds the byte counts for a download: total, downloaded, validated and extracted. Only total and
 * downloaded are set on this instance directly. override copies counts into another instance,
 * taking each given value or falling back to this one's. equals and hashCode cover all four
 * counts, so two snapshots with the same numbers are equal and hash alike.
 */
package com.prilano.marketing.library.operation;

public class DownloadProgress
{
    private long _totalBytes      = 0;
    private long _bytesDownloaded = 0;
    /**
     * Validated and extracted counts change only when another instance's override writes into this
     * one.
     */
    private long _bytesValidated  = 0;
    private long _bytesExtracted  = 0;

    public DownloadProgress(long totalBytes)
    {
        _totalBytes = totalBytes;
    }

    protected void setBytesDownloaded(final long bytesDownloaded)
    {
        _bytesDownloaded = bytesDownloaded;
    }

    public long getTotalBytes()
    {
        return (_totalBytes);
    }

    public long getBytesDownloaded()
    {
        return (_bytesDownloaded);
    }

    public long getBytesValidated()
    {
        return (_bytesValidated);
    }

    public long getBytesExtracted()
    {
        return (_bytesExtracted);
    }

    @Override
    public int hashCode()
    {
        final int prime  = 31;
        int       result = 1;
        // Folds each long's high 32 bits into its low bits, the same mixing Long.hashCode uses.
        result = prime * result + (int)(_bytesDownloaded ^ (_bytesDownloaded >>> 32));
        result = prime * result + (int)(_bytesExtracted ^ (_bytesExtracted >>> 32));
        result = prime * result + (int)(_bytesValidated ^ (_bytesValidated >>> 32));
        result = prime * result + (int)(_totalBytes ^ (_totalBytes >>> 32));
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        boolean result = true;
        if (this == obj)
        {
            result = true;
        }
        else if (obj == null)
        {
            result = false;
        }
        else if (getClass() != obj.getClass())
        {
            // The exact-class test means a subclass instance never equals a plain
            // DownloadProgress, even with identical counts.
            result = false;
        }
        else
        {
            final DownloadProgress other = (DownloadProgress)obj;
            if (_bytesDownloaded != other._bytesDownloaded)
            {
                result = false;
            }
            else if (_bytesExtracted != other._bytesExtracted)
            {
                result = false;
            }
            else if (_bytesValidated != other._bytesValidated)
            {
                result = false;
            }
            else if (_totalBytes != other._totalBytes)
            {
                result = false;
            }
        }
        return result;
    }

    /**
     * Writes into update, not this. A null argument copies this object's value instead. For
     * example, with this at total 100 and downloaded 40, override(u, null, 60L, null, null) leaves
     * u with total 100, downloaded 60, and this object's validated and extracted counts. Extracted
     * comes before validated in the parameter order.
     */
    protected void override(DownloadProgress update, Long totalBytes, Long bytesDownloaded, Long bytesExtracted,
                            Long bytesValidated)
    {
        update._totalBytes = (totalBytes != null) ? totalBytes : _totalBytes;
        update._bytesDownloaded =
            (bytesDownloaded != null) ? bytesDownloaded : _bytesDownloaded;
        update._bytesValidated = (bytesValidated != null) ? bytesValidated : _bytesValidated;
        update._bytesExtracted = (bytesExtracted != null) ? bytesExtracted : _bytesExtracted;
    }
}
