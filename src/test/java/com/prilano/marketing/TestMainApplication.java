package com.prilano.marketing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.prilano.marketing.persistence.ApplicationOpenHelper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Robolectric runs this in place of MainApplication (same package, "Test" prefix). Each test starts
 * the app again in one process, so the database helper's one-instance count and the tables' DAOs are
 * cleared first; the device gets mounted storage with free space and a Wi-Fi network; the app then
 * starts as MainApplication does, with TestGraph beside its module.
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
			// The tables' classes keep their DAO (on the test before's database) in a static field
			for (String table : "model.Folio model.Section model.Article model.OtherFolioPart model.Subscription library.operation.FolioDownload library.operation.FolioUpdate library.operation.FolioArchive library.operation.SectionDownload library.operation.SectionUpdate".split(" "))
			{
				Field dao = Class.forName("com.prilano.marketing." + table).getDeclaredField("_dao");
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
