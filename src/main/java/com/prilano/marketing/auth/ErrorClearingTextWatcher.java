/*
 * A TextWatcher tied to one view ID and one error message. It reacts only after an edit: it hands
 * the view ID, the message and itself to the authentication fragment's clearTransientError. The
 * fragment must be non-null, since afterTextChanged calls it without a check.
 */
package com.prilano.marketing.auth;

import android.text.Editable;
import android.text.TextWatcher;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;

/**
 * Watcher used to clear a validation error once the text changes. After the user enters text following a
 * validation error the error message should be removed.
 *
 */
public class ErrorClearingTextWatcher implements TextWatcher
{
    private String _errorText = null;
    private int _myViewId = -1;
    private AuthenticationFragment _authFragment = null;

    public ErrorClearingTextWatcher(AuthenticationFragment fragment, int viewId, String errorText)
    {
        _authFragment = fragment;
        _myViewId = viewId;
        _errorText = errorText;

        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating TW for view ID [%d] with message [%s].", _myViewId, _errorText);
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // This fires on every change, including deletions, so any edit to the field asks for the
        // error to be cleared.
        _authFragment.clearTransientError(_myViewId, this, _errorText);

        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Calling to remove TW for view ID [%d] with message [%s].", _myViewId, _errorText);
    }

    /**
     * These callbacks are intentionally empty; only afterTextChanged acts.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    /**
     * Returns the message given to the constructor, unchanged.
     */
    public String getErrorText() {
        return _errorText;
    }
}
