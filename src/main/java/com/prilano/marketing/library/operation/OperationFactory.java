package com.prilano.marketing.library.operation;

import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.FolioPart;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.model.Section;
import com.prilano.marketing.purchasing.PurchasingActivity;
import com.prilano.marketing.purchasing.PurchasingService;
import com.prilano.marketing.purchasing.Receipt;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton responsible for injecting and returning {@link Operation}s for the system
 * <p>
 * This factory will, by default, inject dependencies into all constructed objects using the {@link ObjectGraph}
 * 
 */
@Singleton
public class OperationFactory
{
    /**
     * The application's {@link ObjectGraph} necessary for injecting dependencies into constructed assets.
     */
    @Inject
    ObjectGraph _applicationGraph;

    /**
     * Instantiates a new {@link OperationFactory}
     */
    @Inject
    public OperationFactory()
    {

    }

    /**
     * Returns a new {@link LibraryUpdate} {@link Operation} with a null ID which will be assigned when it gets executed
     * through the {@link OperationManager}
     * <p>
     * Constructor dependencies will be injected and you are free to interact directly with these dependencies
     * 
     * @param model {@link LibraryModel} to update
     * @return a new {@link Operation} instance for performing this task instantiated with the dependencies injected
     */
    public LibraryUpdate createUpdate(LibraryModel model)
    {
       // Delegates with a null ID so that OperationManager assigns one when the operation is
       // registered.
       return createUpdate(null, model);
    }

    /**
     * Returns a new {@link LibraryUpdate} {@link Operation} with the given ID.
     * <p>
     * Constructor dependencies will be injected and you are free to interact directly with these dependencies
     * 
     * @param id ID for the {@link Operation}
     * @param model {@link LibraryModel} to update
     * 
     * @return a new {@link Operation} instance for performing this task instantiated with the dependencies injected
     */
    public LibraryUpdate createUpdate(String id, LibraryModel model)
    {
        // Every factory method follows the same order: construct, set the ID, inject, then
        // postConstruct. Injection comes before postConstruct so that postConstruct runs with the
        // injected fields filled in. The ID is set first, so it is already present during both.
        LibraryUpdate p = new LibraryUpdate(model);
        p.setId(id);
        // If this factory is constructed directly rather than obtained from the graph,
        // _applicationGraph is unset and this call throws a NullPointerException.
        _applicationGraph.inject(p);
        p.postConstruct();
        return p;
    }

    /**
     * Returns a new {@link SignIn} {@link Operation} with a null ID which will be assigned when it gets executed
     * through the {@link OperationManager}
     * <p>
     * Constructor dependencies will be injected and you are free to interact directly with these dependencies
     * 
     * @param endPoint
     *            the server which will be communicated with
     * @param username
     *            the username for the account in question
     * @param password
     *            the password for the account in question
     * 
     * @return a new {@link Operation} instance for performing this task instantiated with the dependencies injected
     */
    public SignIn createSignIn(String endPoint, String username, String password)
    {
        return createSignIn(null, endPoint, username, password);
    }

    /**
     * Returns a new {@link SignIn} {@link Operation} with the given ID.
     * <p>
     * Constructor dependencies will be injected and you are free to interact directly with these dependencies
     * 
     * @param id ID for the {@link Operation}
     * @param endPoint
     *            the server which will be communicated with
     * @param username
     *            the username for the account in question
     * @param password
     *            the password for the account in question
     * 
     * @return a new {@link Operation} instance for performing this task instantiated with the dependencies injected
     */
    public SignIn createSignIn(String id, String endPoint, String username, String password)
    {
        // The credentials go through the constructor, so they are present when postConstruct runs.
        SignIn p = new SignIn(endPoint, username, password);
        p.setId(id);
        _applicationGraph.inject(p);
        p.postConstruct();
        return p;
    }

    /**
     * Returns a new {@link SignOut} {@link Operation} with a null ID which will be assigned when it gets executed
     * through the {@link OperationManager}
     * <p>
     * Constructor dependencies will be injected and you are free to interact directly with these dependencies
     *
     * @return a new {@link Operation} instance for performing this task instantiated with the dependencies injected
     */
    public SignOut createSignOut()
    {
        return createSignOut(null);
    }

    /**
     * Returns a new {@link SignOut} {@link Operation} with the given ID.
     * <p>
     * Constructor dependencies will be injected and you are free to interact directly with these dependencies
     *
     * @param id ID for the {@link Operation}
     *
     * @return a new {@link Operation} instance for performing this task instantiated with the dependencies injected
     */
    public SignOut createSignOut(String id)
    {
        SignOut p = new SignOut();
        p.setId(id);
        _applicationGraph.inject(p);
        p.postConstruct();
        return p;
    }

    /**
     * Returns a new {@link Subscribe} {@link Operation}
     * <p>
     * Constructor dependencies will be injected and you are free to interact directly with these dependencies
     * 
     * @param model {@link LibraryModel} to bind to
     * @param sku Product identifier for purchase
     * @param response {@link PurchasingService.PurchaseResponse} purchase response emitter
     * @return a new {@link Operation} instance for performing this task instantiated with the dependencies injected
     */
    public Subscribe createSubscribe(LibraryModel model, String sku, PurchasingService.PurchaseResponse response)
    {
        // No ID is set here, and unlike most factory methods there is no overload that accepts
        // one.
        Subscribe p = new Subscribe(model, sku, response);
        _applicationGraph.inject(p);
        p.postConstruct();
        return p;
    }

    /**
     * Returns a new {@link FolioDownload} {@link Operation} with a null ID which will be assigned when it gets executed
     * through the {@link OperationManager}
     * <p>
     * Constructor dependencies will be injected and you are free to interact directly with these dependencies
     * 
     * @param folio
     *            the folio to be downloaded
     * 
     * @return a new {@link Operation} instance for performing this task instantiated with the dependencies injected
     */
    public FolioDownload createFolioDownload(Folio folio)
    {
        return createFolioDownload(null, folio);
    }

    /**
     * Returns a new {@link FolioDownload} {@link Operation}
     * <p>
     * Constructor dependencies will be injected and you are free to interact directly with these dependencies
     * 
     * @param id
     *            ID for the {@link Operation}
     * @param folio
     *            the folio to be downloaded
     * 
     * @return a new {@link Operation} instance for performing this task instantiated with the dependencies injected
     */
    public FolioDownload createFolioDownload(String id, Folio folio)
    {
        // FolioDownload is built without arguments and gets its folio after postConstruct, so
        // anything postConstruct does runs before a folio is present.
        FolioDownload p = new FolioDownload();
        p.setId(id);
        _applicationGraph.inject(p);
        p.postConstruct();
        p.setFolio(folio);
        return p;
    }

    /**
     * Returns a new {@link FolioUpdate} {@link Operation} with a null ID which will be assigned when it gets executed
     * through the {@link OperationManager}
     * <p>
     * Constructor dependencies will be injected and you are free to interact directly with these dependencies
     * 
     * @param folio
     *            the folio to be updated
     * 
     * @return a new {@link Operation} instance for performing this task instantiated with the dependencies injected
     */
    public FolioUpdate createFolioUpdate(Folio folio) {
        return createFolioUpdate(null, folio);
    }

    /**
     * Returns a new {@link FolioUpdate} {@link Operation}
     * <p>
     * Constructor dependencies will be injected and you are free to interact directly with these dependencies
     * 
     * @param id
     *            ID for the {@link Operation}
     * @param folio
     *            the folio to be updated
     * 
     * @return a new {@link Operation} instance for performing this task instantiated with the dependencies injected
     */
    public FolioUpdate createFolioUpdate(String id, Folio folio)
    {
        // Same order as FolioDownload: the folio is attached after postConstruct has run.
        FolioUpdate p = new FolioUpdate();
        p.setId(id);
        _applicationGraph.inject(p);
        p.postConstruct();
        p.setFolio(folio);
        return p;
    }

    /**
     * Returns a new {@link FolioPurchase} {@link Operation} with a null ID which will be assigned when it gets executed
     * through the {@link OperationManager}
     * <p>
     * Constructor dependencies will be injected and you are free to interact directly with these dependencies
     * 
     * @param folio
     *            the folio to be purchased
     * @param purchasingActivity
     *            the first entity to be used to initialize the purchasing handshake
     * 
     * @return a new {@link Operation} instance for performing this task instantiated with the dependencies injected
     */
    public FolioPurchase createFolioPurchase(Folio folio, PurchasingActivity purchasingActivity) {
        return createFolioPurchase(null, folio, purchasingActivity);
    }

    /**
     * Returns a new {@link FolioPurchase} {@link Operation}
     * <p>
     * Constructor dependencies will be injected and you are free to interact directly with these dependencies
     * 
     * @param id
     *            ID for the {@link Operation}
     * @param folio
     *            the folio to be purchased
     * @param purchasingActivity
     *            the first entity to be used to initialize the purchasing handshake
     * 
     * @return a new {@link Operation} instance for performing this task instantiated with the dependencies injected
     */
    public FolioPurchase createFolioPurchase(String id, Folio folio, PurchasingActivity purchasingActivity) {
        // Here the folio and purchasing activity are constructor arguments, unlike in the download
        // and update operations, so they are present during postConstruct.
        FolioPurchase p = new FolioPurchase(folio, purchasingActivity);
        p.setId(id);
        _applicationGraph.inject(p);
        p.postConstruct();
        return p;
    }

    /**
     * Returns a new {@link RegisterReceipt} {@link Operation} with a null ID which will be assigned when it gets executed
     * through the {@link OperationManager}
     * <p>
     * Constructor dependencies will be injected and you are free to interact directly with these dependencies
     * 
     * @param folio
     *            the folio the receipt belongs to
     * @param receipt
     *            the receipt to be registered
     * 
     * @return a new {@link Operation} instance for performing this task instantiated with the dependencies injected
     */
    public RegisterReceipt createRegisterReceipt(Folio folio, Receipt receipt) {
        // No ID is set and no overload takes one, so the ID can only come from registration.
        RegisterReceipt p = new RegisterReceipt(folio, receipt);
        _applicationGraph.inject(p);
        p.postConstruct();
        return p;
    }
    /**
     * Returns a new FolioArchive Operation with a null ID, which OperationManager assigns when the
     * operation is registered.
     */
    public FolioArchive createFolioArchive(Folio folio) {
        return createFolioArchive(null, folio);
    }

    /**
     * Returns a new {@link FolioArchive} {@link Operation}
     * <p>
     * Constructor dependencies will be injected and you are free to interact directly with these dependencies
     *
     * @param id
     *            ID for the {@link Operation}
     * @param folio
     *            the folio to be archived
     *
     * @return a new {@link Operation} instance for performing this task instantiated with the dependencies injected
     */
    public FolioArchive createFolioArchive(String id, Folio folio) {
        // As with downloads and updates, the folio is set after postConstruct.
        FolioArchive p = new FolioArchive();
        p.setId(id);
        _applicationGraph.inject(p);
        p.postConstruct();
        p.setFolio(folio);
        return p;
    }

    /**
     * Returns a new {@link LoadPreview} {@link Operation} with the given ID.
     * <p>
     * Constructor dependencies will be injected and you are free to interact directly with these dependencies
     * 
     * @param folioId
     *            ID for the {@link Operation}
     * @param folio
     *            The {@link Folio} for which a preview Bitmap is needed
     * @param orientation
     *            The orientation for the Bitmap to load
     * @param width
     *            The width for the Bitmap to load
     * @param height
     *            The height for the Bitmap to load
     * 
     * @return a new {@link Operation} instance for performing this task instantiated with the dependencies injected
     */
    public LoadPreview createLoadPreview(String folioId, Folio folio, Orientation orientation, int width, int height) {
        // The folio ID becomes the operation ID. OperationManager keys current operations by ID,
        // so two previews of the same folio, for example at different sizes, share one key while
        // both are active.
        LoadPreview op = new LoadPreview(folio, orientation, width, height);
        op.setId(folioId);
        _applicationGraph.inject(op);
        op.postConstruct();
        return op;
    }

    /**
     * Returns a new {@link ViewFolio} {@link Operation} with the given ID.
     * <p>
     * Constructor dependencies will be injected and you are free to interact directly with these dependencies
     * 
     * @param folioId
     *            ID for the {@link Operation}
     * @param folio
     *            The {@link Folio} for which the viewing counter is to be incremented
     * 
     * @return a new {@link Operation} instance for performing this task instantiated with the dependencies injected
     */
    public ViewFolio createViewFolio(String folioId, Folio folio) {
        // As in createLoadPreview, the operation ID is the folio ID.
        ViewFolio op = new ViewFolio(folio);
        op.setId(folioId);
        _applicationGraph.inject(op);
        op.postConstruct();
        return op;
    }

    /**
     * Returns a new {@link SectionDownload} {@link Operation} with a null ID which will be assigned when it gets executed
     * through the {@link OperationManager}.
     * <p>
     * Constructor dependencies will be injected and you are free to interact directly with these dependencies
     *
     * @param section
     *            the section to be downloaded
     *
     * @return a new {@link Operation} instance for performing this task instantiated with the dependencies injected
     */
    public SectionDownload createSectionDownload(Section section) {
        // Neither section method sets an ID. The section is set after postConstruct, as with folio
        // downloads.
        SectionDownload p = new SectionDownload();
        _applicationGraph.inject(p);
        p.postConstruct();
        p.setSection(section);
        return p;
    }

    /**
     * Returns a new {@link SectionUpdate} {@link Operation} with a null ID which will be assigned when it gets executed
     * through the {@link OperationManager}.
     * <p>
     * Constructor dependencies will be injected and you are free to interact directly with these dependencies
     *
     * @param section
     *            the section to be updated
     *
     * @return a new {@link Operation} instance for performing this task instantiated with the dependencies injected
     */
    public SectionUpdate createSectionUpdate(Section section) {
        // Same order as createSectionDownload: the section is attached after postConstruct.
        SectionUpdate p = new SectionUpdate();
        _applicationGraph.inject(p);
        p.postConstruct();
        p.setSection(section);
        return p;
    }

    /**
     * Returns a new {@link PartDownload} {@link Operation} with a null ID which will be assigned when it gets executed
     * through the {@link OperationManager}.
     * <p>
     * Constructor dependencies will be injected and you are free to interact directly with these dependencies
     *
     * @param operationOwner
     *            the owner of the operation.
     *
     * @return a new {@link Operation} instance for performing this task instantiated with the dependencies injected
     */
    public PartDownload createPartDownload(FolioPart<?> operationOwner) {
        // The owner is a constructor argument, so it is available during postConstruct. No ID is
        // set.
        PartDownload p = new PartDownload(operationOwner);
        _applicationGraph.inject(p);
        p.postConstruct();
        return p;
    }

    /**
     * Returns a new {@link FolioParse} {@link Operation} with a null ID which will be assigned when it gets executed
     * through the {@link OperationManager}.
     * <p>
     * Constructor dependencies will be injected and you are free to interact directly with these dependencies
     *
     * @param operationOwner
     *            the owner of the operation.
     *
     * @return a new {@link Operation} instance for performing this task instantiated with the dependencies injected
     */
    public FolioParse createFolioParse(Folio operationOwner, int sectionIndex) {
        // sectionIndex is passed straight to the FolioParse constructor. No ID is set.
        FolioParse p = new FolioParse(operationOwner, sectionIndex);
        _applicationGraph.inject(p);
        p.postConstruct();
        return p;
    }

    /**
     * Returns a new {@link ArticleParse} {@link Operation} with a null ID which will be assigned when it gets executed
     * through the {@link OperationManager}.
     * <p>
     * Constructor dependencies will be injected and you are free to interact directly with these dependencies
     *
     * @param article
     *            the article to be parsed.
     *
     * @return a new {@link Operation} instance for performing this task instantiated with the dependencies injected
     */
    public ArticleParse createArticleParse(Article article, boolean parseInProcess) {
        // parseInProcess is passed straight to the ArticleParse constructor. No ID is set.
        ArticleParse p = new ArticleParse(article, parseInProcess);
        _applicationGraph.inject(p);
        p.postConstruct();
        return p;
    }

    /**
     * Returns a new {@link GetFolioInfo} {@link Operation} with the given ID.
     * <p>
     * Constructor dependencies will be injected and you are free to interact directly with these dependencies
     *
     * @param id
     *            ID for the {@link Operation}
     * @param folioId
     *            ID for the {@link Folio}
     * @param model
     *            {@link LibraryModel} to bind to
     *
     * @return a new {@link Operation} instance for performing this task instantiated with the dependencies injected
     */
    public GetFolioInfo createGetFolioInfo(String id, String folioId, LibraryModel model) {
        // The constructor takes the model before the folio ID, which is the reverse of this
        // method's parameter order. Keep the arguments matched when editing.
        GetFolioInfo p = new GetFolioInfo(model, folioId);
        p.setId(id);
        _applicationGraph.inject(p);
        p.postConstruct();
        return p;
    }

}
