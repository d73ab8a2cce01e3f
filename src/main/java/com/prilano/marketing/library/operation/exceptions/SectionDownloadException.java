/*
 * Combines the failures collected while downloading a section into one exception. The constructor
 * reduces the list to a single dominant error code through getDominantCauseError, which classifies
 * each failure with getErrorCodeFromThrowable. getUserFacingErrorMessage then turns that code into
 * alert text. A single failure becomes the cause, and with several failures the stack-trace
 * overrides print each one after the main trace.
 */
package com.prilano.marketing.library.operation.exceptions;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.ViewerException;
import com.prilano.marketing.ViewerExceptionCode;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SectionDownloadException extends ViewerException {
    private static final long serialVersionUID = 1L;

    /**
     * The list is stored as passed and is read again each time a stack trace is printed.
     */
    private final List<Throwable> _throwables;

    public SectionDownloadException(String message, List<Throwable> throwables) {
        // throwables must not be null, because size() is called on it here; an empty list gives
        // UNKNOWN_ERROR and no cause.
        super(getDominantCauseError(throwables), message, throwables.size() == 1 ? throwables.iterator().next() : null);
        _throwables = throwables;
    }

    @Override
    public void printStackTrace(PrintStream out) {
        super.printStackTrace(out);
        // A single failure has already been printed by super as the cause, so the loop runs only
        // for two or more.
        if (_throwables.size() > 1) {
            for (Throwable e : _throwables) {
                out.append("\tSuppressed: ");
                e.printStackTrace(out);
            }
        }
    }

    @Override
    public void printStackTrace(PrintWriter writer) {
        super.printStackTrace(writer);
        if (_throwables.size() > 1) {
            for (Throwable e : _throwables) {
                writer.append("\tSuppressed: ");
                e.printStackTrace(writer);
            }
        }
    }

    @Override
    public String getUserFacingErrorMessage() {
        String userFacingErrorMessage;

        // FULFILLMENT_ERROR and every unlisted code, UNKNOWN_ERROR included, share the
        // download-verification text, and SD_FILESYSTEM_ERROR is shown as external storage not
        // found.
        switch (getErrorCode()) {
            case NETWORK_UNAVAILABLE:
                userFacingErrorMessage = MainApplication.getResourceString(R.string.alert_network_unavailable_message);
                break;
            case INVALID_MD5:
                userFacingErrorMessage = MainApplication.getResourceString(R.string.alert_invalid_md5_message);
                break;
            case SD_FILESYSTEM_ERROR:
                userFacingErrorMessage = MainApplication.getResourceString(R.string.alert_external_storage_not_found_message);
                break;
            case NO_FREE_DISK_SPACE:
                userFacingErrorMessage = MainApplication.getResourceString(R.string.alert_no_free_disk_space_message);
                break;
            case FULFILLMENT_ERROR:
                userFacingErrorMessage = MainApplication.getResourceString(R.string.alert_download_verification_failed_message);
                break;
            case ENTITLEMENT_ERROR:
                userFacingErrorMessage = MainApplication.getResourceString(R.string.alert_entitlement_verification_error_message);
                break;
            default:
                userFacingErrorMessage = MainApplication.getResourceString(R.string.alert_download_verification_failed_message);
                break;
        }

        return userFacingErrorMessage;
    }

    /**
     * Classifies one failure. Any DistributionException becomes FULFILLMENT_ERROR. A
     * PartDownloadException keeps NETWORK_UNAVAILABLE or INVALID_MD5 and folds its filesystem and
     * extraction codes into SD_FILESYSTEM_ERROR. Everything else, other ViewerExceptions included,
     * becomes UNKNOWN_ERROR.
     */
    private static ViewerExceptionCode getErrorCodeFromThrowable(Throwable throwable) {
        ViewerExceptionCode viewerExceptionCode;
        if (throwable instanceof DistributionException) {
            viewerExceptionCode = ViewerExceptionCode.FULFILLMENT_ERROR;
        } else if (throwable instanceof PartDownloadException) {
            PartDownloadException partException = (PartDownloadException) throwable;

            switch (partException.getErrorCode()) {
                case NETWORK_UNAVAILABLE:
                    viewerExceptionCode = ViewerExceptionCode.NETWORK_UNAVAILABLE;
                    break;
                case INVALID_MD5:
                    viewerExceptionCode = ViewerExceptionCode.INVALID_MD5;
                    break;
                case SD_FILESYSTEM_ERROR:
                case INTERNAL_FILESYSTEM_EXCEPTION:
                case EXTRACTION_EXCEPTION:
                    viewerExceptionCode = ViewerExceptionCode.SD_FILESYSTEM_ERROR;
                    break;
                default:
                    viewerExceptionCode = ViewerExceptionCode.UNKNOWN_ERROR;
                    break;
            }
        } else {
            viewerExceptionCode = ViewerExceptionCode.UNKNOWN_ERROR;
        }
        return viewerExceptionCode;
    }

    public static ViewerExceptionCode getDominantCauseError(List<Throwable> throwables) {
        int numDistrFailures, numNetworkFailures, numMiscFailures;
        numDistrFailures = numNetworkFailures = numMiscFailures = 0;

        ViewerExceptionCode viewerExceptionCode;

        if (throwables == null || throwables.size() == 0) {
            // sanity check
            viewerExceptionCode = ViewerExceptionCode.UNKNOWN_ERROR;
        } else if (throwables.size() == 1) {
            // weight toward the only error
            viewerExceptionCode = getErrorCodeFromThrowable(throwables.get(0));
        } else {
            // With several failures, a single SD_FILESYSTEM_ERROR wins at once whatever the others
            // are; otherwise every code is gathered for counting.
            Collection<ViewerExceptionCode> codes = new ArrayList<ViewerExceptionCode>();
            for (Throwable t : throwables) {
                if (getErrorCodeFromThrowable(t) == ViewerExceptionCode.SD_FILESYSTEM_ERROR) {
                    // this one is always valid, just return this error
                    return ViewerExceptionCode.SD_FILESYSTEM_ERROR;
                } else {
                    codes.add(getErrorCodeFromThrowable(t));
                }
            }

            // get the majority failure, if none, then use logic to decide errorcode
            for (ViewerExceptionCode code : codes) {
                // INVALID_MD5 lands in the default branch, so in a list of several failures it
                // counts as miscellaneous and cannot be the result; it surfaces only when it is
                // the single failure.
                switch (code) {
                    case FULFILLMENT_ERROR:
                        ++numDistrFailures;
                        break;
                    case NETWORK_UNAVAILABLE:
                        ++numNetworkFailures;
                        break;
                    case UNKNOWN_ERROR:
                        ++numMiscFailures;
                        break;
                    default:
                        ++numMiscFailures;
                        break;
                }
            }

            // found a majority
            int half = (int) Math.floor(throwables.size() / 2d);
            // half is floor(n/2), so "more than half" means a strict majority, and third is
            // ceil(n/3). For n = 5, half = 2 and third = 2: counts of 2 network, 2 distribution
            // and 1 miscellaneous give no majority, but network and distribution both reach third,
            // so the result is NETWORK_UNAVAILABLE. For n = 2 with one network and one
            // miscellaneous failure, no test passes and the result is UNKNOWN_ERROR.
            int third = (int) Math.ceil(throwables.size() / 3d);
            // At most one count can be a strict majority, so the order of these three checks never
            // changes the result.
            if (numNetworkFailures > half)
                viewerExceptionCode = ViewerExceptionCode.NETWORK_UNAVAILABLE;
            else if (numMiscFailures > half)
                viewerExceptionCode = ViewerExceptionCode.UNKNOWN_ERROR;
            else if (numDistrFailures > half)
                viewerExceptionCode = ViewerExceptionCode.FULFILLMENT_ERROR;
            // just guess across the bad ones
            else if (numNetworkFailures >= third && numDistrFailures >= third)
                viewerExceptionCode = ViewerExceptionCode.NETWORK_UNAVAILABLE;
            else
                viewerExceptionCode = ViewerExceptionCode.UNKNOWN_ERROR;
        }

        return viewerExceptionCode;
    }
}
