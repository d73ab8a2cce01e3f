/*
 * Holds app-wide static state: the Context given to init, a bitmap-pool wrapper built around the
 * statically injected BitmapPool, and a lazily cached heap budget. Static injection must fill
 * _bitmapPool and _deviceUtils before init and getDeviceScreenDimension run. init must precede
 * close and every method that reaches getAppContext, including the memory queries. Memory figures
 * come from ActivityManager: getCurrentMemoryUsage reports this process's PSS, while
 * getMaxHeapLimit scales the memory class to kilobytes.
 */
package com.adobe.reader;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.image.BitmapPool;
import com.prilano.marketing.utils.DeviceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.inject.Inject;

/**
 * Simple holder for static app-wide info 
 */
public class ARApp
{
    private static final int HONEYCOMB = 11, ICE_CREAM_SANDWICH = 14;
    private static final String NEXUS_7 = "Nexus 7";
    /**
     * Fractions of the memory class kept as the usable heap budget in getMaxHeapLimit, chosen by
     * API level.
     */
    private static final double POST_HONEYCOMB_MAX_HEAP_LIMIT = 0.80;
    private static final double PRE_HONEYCOMB_MAX_HEAP_LIMIT = 0.70;
    @Inject 
    static BitmapPool _bitmapPool;
    @Inject
    static DeviceUtils _deviceUtils;
	private static ARBitmapPool _arBitmapPool = null;
    private static Context _context = null;
    /**
     * Zero means not yet computed; getMaxHeapLimit fills it once and reuses it for the life of the
     * process.
     */
    private static double sMaxHeapLimit = 0;

    public static void init(Context context)
    {
        _context = context;
        // Wraps the injected pool, so static injection must already have set _bitmapPool.
        _arBitmapPool = new ARBitmapPool(_bitmapPool);
    }

    public static void close()
    {
    	// Throws NullPointerException if init has not run, since _arBitmapPool starts null.
    	_arBitmapPool.clear();
        _context = null;
    }

    public static final Context getAppContext()
    {
		// Null before init or after close; callers that chain getSystemService on the result fail
		// in that case.
		if(_context == null) {
			Log.e("ARApp", "NULL context");
			return null;
		} else {
			return _context.getApplicationContext();
		}
    }

    /**
     * @return true if this is the first time the application was launched.
     */
    public static boolean checkAndUpdateFirstLaunch()
    {
        return false;
    }

    /**
     * Determine the current memory usage
     * @return the allocated heap space in kilobytes (PSS).  
     */
    public static int getCurrentMemoryUsage()
    {
        int myPid = android.os.Process.myPid();
        // getProcessMemoryInfo takes an array of pids and returns one entry per pid, so index 0 is
        // this process.
        int [] myMempid = new int [] {myPid};
        Debug.MemoryInfo[] memoryInfoArray = 
          ((ActivityManager) ARApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getProcessMemoryInfo(myMempid);
        int memUsage = 0;
        // From API 14 the Dalvik PSS is read directly; earlier it is taken as total PSS minus
        // native PSS, e.g. 30000 total and 8000 native give 22000 KB.
        if(ARApp.runningOnICSOrAbove()) {
            memUsage = memoryInfoArray[0].dalvikPss;
        } else {
            memUsage = memoryInfoArray[0].getTotalPss() - memoryInfoArray[0].nativePss;           
        } 
        Log.d("ARApp.getCurrentMemoryUsage", "memUsage = " + memUsage + "  dalvikPss = " + memoryInfoArray[0].dalvikPss + "  otherPss = " + memoryInfoArray[0].otherPss + "  nativePss = " + memoryInfoArray[0].nativePss + "  totalPss = " + memoryInfoArray[0].getTotalPss());
        return memUsage;
    }

    public static boolean runningOnHoneycombOrAbove()
    {
        return android.os.Build.VERSION.SDK_INT >= HONEYCOMB;
    }

    public static boolean isNexus7()
    {
        return android.os.Build.MODEL.equalsIgnoreCase(NEXUS_7);
    }

    /**
     * Get the maximum heap limit for an application.
     * @return the memory class in KB, scaled by the pre-Honeycomb or post-Honeycomb heap limit factor
     */
    public static double getMaxHeapLimit()
    {
        // The memory class is in megabytes: a class of 64 on API 11 or above gives 64 * 1024 *
        // 0.80 = 52428.8 KB, and below API 11 gives 64 * 1024 * 0.70 = 45875.2 KB.
        if(sMaxHeapLimit == 0){
            int heapLimit = ARApp.getMemoryClass();
            if(ARApp.runningOnHoneycombOrAbove()){
                sMaxHeapLimit = heapLimit * 1024 * POST_HONEYCOMB_MAX_HEAP_LIMIT;
            } else {
                sMaxHeapLimit = heapLimit * 1024 * PRE_HONEYCOMB_MAX_HEAP_LIMIT;
            }
            Log.d("MemoryLog ARApp.getMaxHeapLimit", "Actual heap limit = " + heapLimit + "  maxHeapLimit = " + sMaxHeapLimit + "  API level = " + android.os.Build.VERSION.SDK_INT);
        }
        return sMaxHeapLimit;
    }

    private static int getMemoryClass(){
        ActivityManager am = ((ActivityManager) ARApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE));
        int memClass = am.getMemoryClass();
        int largeMemClass = memClass;
        if(ARApp.runningOnHoneycombOrAbove()){
            // on failure the standard memory class is used
            try {
                // getLargeMemoryClass is looked up and called by reflection, so the code holds no
                // direct reference to it; any caught exception leaves largeMemClass equal to
                // memClass.
                Method m = ActivityManager.class.getMethod("getLargeMemoryClass");
                largeMemClass = (Integer) m.invoke(am);
            } catch (NoSuchMethodException e) {
            }
              catch (IllegalArgumentException e) {
              }
              catch (IllegalAccessException e) {
              }
              catch (InvocationTargetException e) {
              }
        }
        Log.d("MemoryLog ARApp.getMemoryClass", "Memory class = " + memClass + "  Large memory class = " + largeMemClass);
        // The large class, not the standard one, feeds getMaxHeapLimit whenever the reflective
        // call succeeds.
        return largeMemClass;
    }

    public static boolean runningOnICSOrAbove()
    {
        return android.os.Build.VERSION.SDK_INT >= ICE_CREAM_SANDWICH;
    }

    // profile preference management
    
    public static void setViewModePreference(int displayViewMode)
    {
        // stub - profile preference not implemented
    }

    public static int getViewModePreference()
    {
        // Fixed view mode value; setViewModePreference stores nothing, so this result never
        // changes.
        return 2;
    }

    public static void setNightModePreference(boolean shouldUseNightMode)
    {
        // stub - profile preference not implemented
    }

    public static boolean getNightModePreference()
    {
        return false;
    }
    
    public static ARBitmapPool getBitmapPool()
    {
    	return _arBitmapPool;
    }

	public static Dimension getDeviceScreenDimension() {
		// Depends on static injection having set _deviceUtils.
		return _deviceUtils.getUsableScreenDimensions();
	}
}
