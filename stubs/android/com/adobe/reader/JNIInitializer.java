// Stand-in for the native PDF engine's loader, which can't be had: the engine's library is not part
// of this build, so it reports that the engine is not there and the app keeps to the MuPDF path.
package com.adobe.reader;

import android.util.Log;

public class JNIInitializer
{
    public static boolean ensureInit(String libraryPath)
    {
        Log.w("JNIInitializer", "No native PDF engine in this build: " + libraryPath);
        return false;
    }
}
