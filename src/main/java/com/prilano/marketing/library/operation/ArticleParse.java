/*
 * An Operation that reads one article's Folio.xml from the article's root directory, parses it
 * with FolioXmlReader, and applies the resulting descriptor to the article. A missing file or a
 * reader error is reported through a LoggingService event and a DpsLog error, then rethrown
 * unchanged. The injected fields are set from outside after construction and must be in place
 * before doWork runs.
 */
package com.prilano.marketing.library.operation;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.parser.FolioReaderException;
import com.prilano.marketing.foliomodel.parser.FolioXmlReader;
import com.prilano.marketing.logging.LoggingService;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.vo.ArticleDescriptor;
import com.prilano.marketing.persistence.PersistenceManager;
import com.prilano.marketing.utils.FileUtils;
import com.prilano.marketing.utils.factories.StreamFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URISyntaxException;

import javax.inject.Inject;

public class ArticleParse extends Operation<Void>
{
    // Inject

    @Inject LoggingService _loggingService;
    @Inject FileUtils _fileUtils;
    @Inject StreamFactory _streamFactory;
    @Inject PersistenceManager _persistenceManager;
    @Inject FolioXmlReader _folioXmlReader;

    // Global

    boolean _isRightBinding = false;
    private Article _article = null;

    // Constructors

    public ArticleParse(final Article article, boolean isRightBinding)
    {
        super(true);
        _article = article;
        _isRightBinding = isRightBinding;
        setOwner(article);
    }

    // Overriding Methods

    @Override
    public void doWork() throws FileNotFoundException, URISyntaxException, FolioReaderException, Throwable
    {
        try
        {
            File articlePath = _article.getRoot();

            // The manifest is expected directly under the article root. A root of /data/a1 gives
            // /data/a1/Folio.xml.
            File folioXmlFile =
                _fileUtils.createFile(articlePath.getAbsolutePath()
                                      + File.separatorChar
                                      + "Folio.xml");
            InputStream folioXmlStream = _streamFactory.createFileInputStream(folioXmlFile);
            ArticleDescriptor articleDescriptor =
                _folioXmlReader.readArticleFolioXml(folioXmlStream, articlePath, _isRightBinding);
            // _key comes from Operation and is handed to the article along with the parsed
            // descriptor.
            _article.updateWith(_key, articleDescriptor);
        }
        catch (FileNotFoundException e)
        {
            // A missing manifest is reported as MISSING_DATA, tagged with the folio and article
            // ids.
            _loggingService.createLogBuilder()
                .setIssueId(_article.getFolio().getId())
                .setClientEvent(LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR)
                .setClientEventErrorType(LoggingService.ClientEventErrorType.MISSING_DATA)
                .setArticleId(_article.getId())
                .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_LOAD_ARTICLE)
                .send();

            // The manifest path is rebuilt here only for the log message.
            DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, e, "Article manifest was not found %s",
                new Object[]{_article.getRoot().getAbsolutePath() + File.separatorChar + "Folio.xml"});
            // Rethrown so the failure still leaves doWork after logging.
            throw e;
        }
        catch (FolioReaderException e)
        {
            // A parse failure is reported the same way but as XML_PARSE. Other exceptions, such as
            // URISyntaxException, pass through without either log.
            _loggingService.createLogBuilder()
                .setIssueId(_article.getFolio().getId())
                .setClientEvent(LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR)
                .setClientEventErrorType(LoggingService.ClientEventErrorType.XML_PARSE)
                .setArticleId(_article.getId())
                .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_LOAD_ARTICLE)
                .send();

            DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, e, "Exception thrown while reading folio.");
            throw e;
        }
    }
}
