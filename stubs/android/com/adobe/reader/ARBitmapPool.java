// Stand-in for the native PDF engine's bitmap pool, which can't be had: the engine would draw into
// bitmaps of the app's BitmapPool; with no engine it holds none, so there is nothing to drop.
package com.adobe.reader;

import com.prilano.marketing.image.BitmapPool;

public class ARBitmapPool
{
    public ARBitmapPool(BitmapPool bitmapPool)
    {
    }

    public void onNewPDFDocument()
    {
    }

    public void releaseResource()
    {
    }

    public void clear()
    {
    }
}
