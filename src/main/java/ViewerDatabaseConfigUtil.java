/*
 * Writes an ORMLite table configuration file named ormlite_config.txt when run as a standalone
 * program through main, covering each class listed in CLASSES.
 */
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.prilano.marketing.library.operation.FolioArchive;
import com.prilano.marketing.library.operation.FolioDownload;
import com.prilano.marketing.library.operation.FolioUpdate;
import com.prilano.marketing.library.operation.SectionDownload;
import com.prilano.marketing.library.operation.SectionUpdate;
import com.prilano.marketing.library.preview.FolioPreviewRecord;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.OtherFolioPart;
import com.prilano.marketing.model.Section;
import com.prilano.marketing.model.Subscription;

public class ViewerDatabaseConfigUtil extends OrmLiteConfigUtil {

	/**
	 * Every persisted class whose table configuration belongs in the file; a class left out of
	 * this array gets no entry in it.
	 */
	private static final Class<?>[] CLASSES = new Class<?>[] {
		FolioPreviewRecord.class,
		Folio.class,
		Article.class,
		Section.class,
		OtherFolioPart.class,
		SectionDownload.class,
		FolioDownload.class,
		FolioUpdate.class,
		FolioArchive.class,
		SectionUpdate.class,
		Subscription.class
	};

	public static void main(String[] args) throws Exception {
		writeConfigFile("ormlite_config.txt", CLASSES);
	}
}
