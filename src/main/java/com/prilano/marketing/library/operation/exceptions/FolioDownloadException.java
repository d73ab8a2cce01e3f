/*
 * Exception for folio download failures whose user-facing text is picked from seven known error
 * codes.
 */
package com.prilano.marketing.library.operation.exceptions;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.ViewerException;
import com.prilano.marketing.ViewerExceptionCode;

public class FolioDownloadException extends ViewerException {
    private static final long serialVersionUID = 1L;

    /**
     * The message is passed through unchanged, and no cause is kept.
     */
    public FolioDownloadException(ViewerExceptionCode errorCode, String message) {
        super(errorCode, message);
    }

    @Override
    public String getUserFacingErrorMessage() {
        // This stays null for any code not listed below, so callers of getUserFacingErrorMessage
        // must handle a null result.
        String userFacingErrorMessage = null;

        switch (getErrorCode()) {
            case APP_VERSION_NOT_SUPPORTED:
                userFacingErrorMessage = MainApplication.getResourceString(R.string.alert_app_version_not_supported_message);
                break;
            case DOWNLOAD_VERIFICATION_FAILED:
                userFacingErrorMessage = MainApplication.getResourceString(R.string.alert_download_verification_failed_message);
                break;
            case ENTITLEMENT_VERIFICATION_FAILED:
                userFacingErrorMessage = MainApplication.getResourceString(R.string.alert_entitlement_verification_error_message);
                break;
            // NOT_ENOUGH_SPACE_TO_DOWNLOAD shows the same free-disk-space text that
            // SectionDownloadException uses for NO_FREE_DISK_SPACE.
            case NOT_ENOUGH_SPACE_TO_DOWNLOAD:
                userFacingErrorMessage = MainApplication.getResourceString(R.string.alert_no_free_disk_space_message);
                break;
            case SD_FILESYSTEM_ERROR:
                userFacingErrorMessage = MainApplication.getResourceString(R.string.alert_sd_filesystem_error_message);
                break;
            // EXTERNAL_STORAGE_ERROR gets the external-storage-not-found text, which
            // SectionDownloadException shows for SD_FILESYSTEM_ERROR, while SD_FILESYSTEM_ERROR
            // here has its own string.
            case EXTERNAL_STORAGE_ERROR:
                userFacingErrorMessage = MainApplication.getResourceString(R.string.alert_external_storage_not_found_message);
                break;
            case FOLIO_FORMAT_VERSION_NOT_SUPPORTED:
                userFacingErrorMessage = MainApplication.getResourceString(R.string.alert_folio_format_version_not_supported_message);
                break;
            default:
                break;
        }

        return userFacingErrorMessage;
    }
}
