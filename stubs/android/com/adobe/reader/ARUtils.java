// Stand-in for the native PDF engine's utilities, which can't be had: the one the app calls writes
// a bitmap to a PNG file on external storage (for memory debugging).
package com.adobe.reader;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ARUtils
{
    public static void saveBitmapToSdCard(int counter, Bitmap bitmap)
    {
        File file = new File(Environment.getExternalStorageDirectory(), "bitmap_" + counter + ".png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (IOException e)
        {
            // A debugging aid only.
        }
    }
}
