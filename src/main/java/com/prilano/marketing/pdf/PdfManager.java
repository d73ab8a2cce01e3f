/*
 * Hands out one process-wide PDF library, either MuPdfLibrary or TetraPdfLibrary, chosen on each
 * call by PdfUtils.enableMuPDF. Each library lives in its own nested holder class, so it is built
 * with the application context only when that holder is first used. Class initialization
 * guarantees that happens once.
 */
package com.prilano.marketing.pdf;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.utils.PdfUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;
import com.prilano.marketing.utils.concurrent.PrioritizedTaskScheduler;

import javax.inject.Inject;
import javax.inject.Singleton;

/*
 File Name: PdfManager.java

 Abstract:
   Manager of PDF library wrapper.
 */
@Singleton
public class PdfManager
{
    @Inject BackgroundExecutor _backgroundExecutor;
    PrioritizedTaskScheduler<Integer> _taskScheduler = new PrioritizedTaskScheduler<Integer>(_backgroundExecutor, 1);

	@Inject
	public PdfManager()
	{
	}

    /**
     * Changing the flag between calls returns the other instance, so both libraries may end up
     * created.
     */
    public PdfLibrary getPdfLibrary()
    {
        // Switch between the MuPDF and tetra-PDF based on the global flag.
        return PdfUtils.enableMuPDF ? MuPdfLibraryHolder.muPdfLibraryInstance :
                TetraPdfLibraryHolder.tetraPdfLibraryInstance;
    }

    private static class TetraPdfLibraryHolder
    {
        public static final TetraPdfLibrary tetraPdfLibraryInstance =
                new TetraPdfLibrary(MainApplication.getAppContext());
    }

    private static class MuPdfLibraryHolder
    {
        public static final MuPdfLibrary muPdfLibraryInstance =
                new MuPdfLibrary(MainApplication.getAppContext());
    }

}
