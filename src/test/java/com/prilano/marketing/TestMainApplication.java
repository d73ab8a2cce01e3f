package com.prilano.marketing;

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

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Robolectric runs this in place of MainApplication (same package, "Test" prefix). Each test starts
 * the app again in one process, so the database helper's one-instance count and the DAOs the
 * persisted classes keep (on the last test's database) are cleared first; the app then starts as
 * MainApplication does, with TestGraph beside its module.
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
		super.onCreate();
	}

	@Override
	protected List<Object> getModules()
	{
		return Arrays.asList(new Object[] { new ApplicationModule(this), new TestGraph() });
	}
}
