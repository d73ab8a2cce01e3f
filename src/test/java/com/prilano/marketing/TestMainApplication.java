package com.prilano.marketing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.prilano.marketing.library.operation.FolioArchive;
import com.prilano.marketing.library.operation.FolioDownload;
import com.prilano.marketing.library.operation.FolioUpdate;
import com.prilano.marketing.library.operation.SectionDownload;
import com.prilano.marketing.library.operation.SectionUpdate;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.OtherFolioPart;
import com.prilano.marketing.model.Section;
import com.prilano.marketing.model.Subscription;
import com.prilano.marketing.persistence.ApplicationOpenHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Robolectric runs this in place of MainApplication (same package, "Test" prefix). Each test starts
 * the app again in one process, so the database helper's one-instance count and the DAOs the
 * persisted classes keep (on the last test's database) are cleared first; the device gets mounted
 * storage with free space, a Wi-Fi network and a tablet's heap; the app then starts as MainApplication does, with
 * TestGraph beside its module.
 */
public class TestMainApplication extends MainApplication
{
	@Override
	public void onCreate()
	{
		try
		{
			Field count = ApplicationOpenHelper.class.getDeclaredField("_instanceCount");
			count.setAccessible(true);
			((AtomicInteger) count.get(null)).set(0);
			for (Class<?> type : new Class<?>[] { Folio.class, Section.class, Article.class, OtherFolioPart.class, Subscription.class,
					FolioDownload.class, FolioUpdate.class, FolioArchive.class, SectionDownload.class, SectionUpdate.class })
			{
				Field dao = type.getDeclaredField("_dao");
				dao.setAccessible(true);
				dao.set(null, null);
			}
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
		// The device: its shared storage mounted (1 GB, half free) and its network not metered (Wi-Fi), as on a phone.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageState(getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(getExternalFilesDir(null), 262144, 131072, 131072);
		// A removable card, mounted with free space, where the build's SECONDARY_STORAGE points.
		ShadowEnvironment.setExternalStorageState(new File(System.getenv("SECONDARY_STORAGE")), Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(System.getenv("SECONDARY_STORAGE"), 262144, 131072, 131072);
		// A tablet's heap, so that the reader's memory budget holds the pages and overlays near the one shown.
		ShadowSystemProperties.override("dalvik.vm.heapsize", "256m");
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		super.onCreate();
	}

	@Override
	protected List<Object> getModules()
	{
		return Arrays.asList(new Object[] { new ApplicationModule(this), new TestGraph() });
	}
}
