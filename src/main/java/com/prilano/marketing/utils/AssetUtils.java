/*
 * Checks the app's bundled assets for optional HTML content. Each method lists one asset folder
 * and reports whether it contains an index.html. If the listing fails, the method logs and returns
 * false.
 */
package com.prilano.marketing.utils;

import android.content.Context;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;

import java.io.IOException;
import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AssetUtils
{
    private Context _context;

    @Inject
    public AssetUtils(Context context)
    {
        _context = context;
    }

    public boolean evaluateBannerAvailability()
    {
        try
        {
            // list returns the folder's direct entries, so only an index.html placed directly in
            // banner counts, not one in a subfolder.
            String [] bannerFiles = _context.getAssets().list("banner");

            for(String file : bannerFiles)
            {
                if("index.html".equals(file))
                    return true;
            }
        }
        catch(IOException e)
        {
            DpsLog.e(DpsLogCategory.WEBVIEW, "Unable to evaluate existence of EntitlementBanner. No Banner will be shown.");
        }

        return false;
    }

    public boolean isHtmlLibraryAvailable()
    {
        try
        {
            String [] libraryFiles = _context.getAssets().list("library");

            // The same test as evaluateBannerAvailability, written as a list lookup instead of a
            // loop.
            return Arrays.asList(libraryFiles).contains("index.html");
        }
        catch(IOException e)
        {
            DpsLog.e(DpsLogCategory.WEBVIEW, "Unable to evaluate existence of HTML library.");
        }

        return false;
    }
}
