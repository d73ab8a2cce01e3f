/*
 * Log categories, each holding a tag and an enabled flag that DpsLog checks before logging.
 * Categories made with only a tag are enabled. The two-argument constructor overrides this, so
 * BITMAP_POOLING and PERFORMANCE are set to enabled explicitly, while PREVIEW_IMAGES and RENDERER
 * are disabled.
 */
package com.prilano.marketing.debug.log;

/**
 * Categories to group by layer, concept or specific properties for log messages.
 * Enables categorized filtering of log messages.
 */
public enum DpsLogCategory {
    ACTIVITY( "ACTIVITY" ),
    ANALYTICS( "ANALYTICS" ),
    AUDIO( "AUDIO" ),
    AUTHENTICATION( "AUTHENTICATION" ),
    AUTH_VIEW( "AUTH VIEW" ),
    BACKGROUND_SERVICE( "BACKGROUND SERVICE" ),
    BITMAP_POOLING( "BITMAP POOLING", true ),
    CONFIG( "CONFIG" ),
    CONTENT_LIFECYCLE( "CONTENT LIFECYCLE" ),
    DATABASE( "DATABASE" ),
    DISTRIBUTION( "DISTRIBUTION" ),
    DOWNLOAD( "DOWNLOAD" ),
    ENTITLEMENT( "ENTITLEMENT" ),
    EXTERNAL_INTENT_HANDLER( "EXTERNAL INTENT HANDLER" ),
    FOLIO_ARCHIVE( "FOLIO ARCHIVE" ),
    FOLIO_CACHE_STRATEGY( "FOLIO CACHE STRATEGY" ),
    FOLIO_CONTROLLER( "FOLIO CONTROLLER" ),
    FOLIO_PROCESSING( "FOLIO PROCESSING" ),
    FOLIO_VIEW( "FOLIO VIEW" ),
    FOLIO_VIEWMODEL( "FOLIO VIEWMODEL" ),
    GESTURE( "GESTURE" ),
    PURCHASING( "PURCHASING" ),
    HYPERLINKS( "HYPERLINKS" ),
    IMAGE_VIEW_LOADING( "IMAGE VIEW LOADING" ),
    JS_BRIDGE( "JS BRIDGE" ),
    LIBRARY_UPDATE( "LIBRARY_UPDATE" ),
    LIBRARY_VIEW( "LIBRARY VIEW" ),
    LOG_TEST( "LOG TEST" ),
    MEMORY( "MEMORY" ),
    MODEL( "MODEL" ),
    MSO( "MSO" ),
    NETWORK( "NETWORK" ),
    OPERATIONS( "OPERATIONS" ),
    OVERLAYS( "OVERLAYS" ),
    PDF( "PDF" ),
    PREVIEW_IMAGES( "PREVIEW IMAGES", false ),
    REMOTE_IMAGE_SERVICE( "REMOTE IMAGE SERVICE" ),
    RENDERER( "RENDERER", false ),
    SDK( "SDK" ),
    SETTINGS( "SETTINGS" ),
    TOC( "TOC" ),
    TEMPORARY( "TEMPORARY" ),
    PERFORMANCE("PERFORMANCE", true),
    UTILS( "UTILS" ),
    VIDEO( "VIDEO" ),
    WEBVIEW( "WEBVIEW" ),
    LOGGING( "LOGGING" ),
    HTML( "HTML" );

    /**
     * Not final, because the two-argument constructor assigns it after delegating to the
     * one-argument one.
     */
    private boolean _isEnabled = true;
    private final String _tag;

    private DpsLogCategory( String tag ) {
        // A null tag is replaced, so getTag never returns null.
        if( tag == null ){ tag = "INVALIDTAG"; }

        // ensure tags are below the maximum allowed character limit
        if( tag.length() > 23 ){
            // A tag longer than 23 characters keeps only its first 23. The longest tag here,
            // "EXTERNAL INTENT HANDLER", is exactly 23 characters, so it is kept whole.
            _tag = tag.substring( 0, 23 );
        } else {
            _tag = tag;
        }
    }

    private DpsLogCategory( String tag, boolean enabled ){
        this( tag );
        // This assignment runs after this(tag), so it overrides the field's default of true.
        _isEnabled = enabled;
    }

    public boolean isEnabled(){
        return _isEnabled;
    }

    public String getTag() {
        return _tag;
    }
}
