/*
 * Keeps a filtered, sorted list of folios ready for display, rebuilt from LibraryModel and
 * announced through a changed signal. The constructor subscribes to model changes. When
 * currentStateChangingOperation becomes a LibraryUpdate or SignOut, a one-shot handler on that
 * operation's work-done signal starts a rebuild on the background executor, but only if the
 * operation finished without a throwable. updateDisplayableFolios copies the model's folios, drops
 * those that fail the visibility rules or the filter text, sorts the rest and dispatches only when
 * the result differs from the last list. The filter constraint is read and written under the
 * object's lock.
 */
package com.prilano.marketing.library.model;

import com.google.common.base.Strings;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.library.operation.FolioArchive;
import com.prilano.marketing.library.operation.FolioDownload;
import com.prilano.marketing.library.operation.FolioDownloadProgress;
import com.prilano.marketing.library.operation.LibraryUpdate;
import com.prilano.marketing.library.operation.Operation;
import com.prilano.marketing.library.operation.OperationManager;
import com.prilano.marketing.library.operation.SignOut;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.PropertyChange;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.RenditionUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance per object graph, shared by every class that injects it.
 */
@Singleton
public class LibraryViewModel
{
    // Inject

    @Inject
    LibraryModel _libraryModel;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    RenditionUtils _renditionUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    OperationManager _operationManager;

    // Globals

    private        List<Folio>                          _displayableFolios = null;
    /**
     * Null or empty means every folio passes the text filter.
     */
    private        String                               _filterConstraint  = null;
    /**
     * Dispatched with a null payload each time the displayable list changes.
     */
    private final  SignalFactory.SignalImpl<Void> _changedSignal;
    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler      =
        new Signal.Handler<List<PropertyChange<LibraryModel>>>()
        {
            @Override
            public void onDispatch(final List<PropertyChange<LibraryModel>> changes)
            {
                for (PropertyChange<LibraryModel> change : changes)
                {
                    // Only this property is acted on; all other property changes in the batch are
                    // ignored.
                    if (change.getPropertyName().equals("currentStateChangingOperation"))
                    {
                        Operation currentStateChangingOperation =
                            _libraryModel.getCurrentStateChangingOperation();

                        if ((currentStateChangingOperation instanceof LibraryUpdate) ||
                            (currentStateChangingOperation instanceof SignOut))
                        {
                            // addOnce removes the handler after one dispatch, so each new update
                            // or sign-out operation registers it afresh.
                            currentStateChangingOperation.getWorkDoneSignal().addOnce(_updateDoneHandler);
                        }
                    }
                }
            }
        };
    private final Signal.Handler<Operation<Void>>                  _updateDoneHandler           = new Signal.Handler<Operation<Void>>()
        {
            @Override
            public void onDispatch(final Operation<Void> operation)
            {
                // A failed operation (non-null throwable) leaves the current list untouched.
                if (operation.getThrowable() == null)
                {
                    updateDisplayableFoliosAsync();
                }
            }
        };
    private final Signal.Handler<Operation<FolioDownloadProgress>> _folioDownloadDoneHandler    =
        new Signal.Handler<Operation<FolioDownloadProgress>>()
        {
            @Override
            public void onDispatch(final Operation<FolioDownloadProgress> operation)
            {
            }
        };
    private final Signal.Handler<Operation<Void>>                  _folioArchiveDoneHandler     = new Signal.Handler<Operation<Void>>()
        {
            @Override
            public void onDispatch(final Operation<Void> operation)
            {
            }
        };
    private final Signal.Handler<List<Operation<?>>>               _operationAddedHandler       = new Signal.Handler<List<Operation<?>>>()
        {
            @Override
            public void onDispatch(List<Operation<?>> operations)
            {
                // Only the first operation in each dispatched batch is inspected. An empty batch
                // makes get(0) throw IndexOutOfBoundsException.
                Operation<?> operation = operations.get(0);
                if (operation != null)
                {
                    if (operation instanceof FolioDownload)
                    {
                        ((FolioDownload)operation).getRemovedSignal().add(_folioDownloadDoneHandler);
                    }
                    else if (operation instanceof FolioArchive)
                    {
                        ((FolioArchive)operation).getRemovedSignal().add(_folioArchiveDoneHandler);
                    }
                }
            }
        };

    // Constructors

    @Inject
    public LibraryViewModel(final SignalFactory signalFactory, final LibraryModel libraryModel)
    {
        // Injects this object's own fields before they are used. Without it, _operationManager on
        // the next line would still be null inside the constructor.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _operationManager.getCurrentOperations().getAddSignal().add(_operationAddedHandler);

        // Created before the model subscription so that any rebuild triggered by a model change
        // has a signal to dispatch on.
        _changedSignal = signalFactory.createSignal();

        // Subscribes through the constructor argument rather than _libraryModel. Both come from
        // the same binding.
        libraryModel.getChangedSignal().add(_changeHandler);
    }

    public SignalFactory.SignalImpl<Void> getChangedSignal()
    {
        return _changedSignal;
    }

    // Public Methods

    public void updateDisplayableFoliosAsync()
    {
        // The rebuild, and any changed-signal dispatch it makes, runs on the executor's thread
        // rather than the caller's.
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                updateDisplayableFolios();
            }
        });
    }

    public void updateDisplayableFolios()
    {
        // Read once through the synchronized getter, so the whole pass uses one constraint even if
        // setFilterConstraint runs meanwhile.
        String filterConstraint = getFilterConstraint();

        // Works on a copy so removals never touch the model's own map.
        List<Folio> displayableFolios = new ArrayList<Folio>(_libraryModel.getFolios().values());

        Iterator<Folio> iterator = displayableFolios.iterator();

        while (iterator.hasNext())
        {
            Folio folio = iterator.next();

            // In this mode a folio stays only if it is free or viewable, and it also matches the
            // filter.
            if (_settingsService.isAdobeContentViewer())
            {
                if (((!folio.isFree()) && (!folio.isViewable())) || (!folioMatchesConstraint(folio, filterConstraint)))
                {
                    iterator.remove();
                }
            }
            else if (((!folio.isViewable()) && (folio.getCurrentStateChangingOperation() == null) &&
                      (!folio.isFree()) && (Strings.isNullOrEmpty(folio.getEntitlementType())) && (Strings.isNullOrEmpty(folio.getPrice()))) ||
                     (!folioMatchesConstraint(folio, filterConstraint)))
            {
                // Otherwise a folio is dropped only if it is not viewable, has no current
                // operation, is not free, and has neither an entitlement type nor a price. For
                // example, a non-viewable folio with a price is kept. Any folio failing the filter
                // is dropped.
                iterator.remove();
            }
        }

        // Sorted before the comparison, so a change in order alone also counts as a change.
        Collections.sort(displayableFolios, _folioComparator);

        // List.equals compares element by element. The first rebuild always dispatches, because
        // the old list is null.
        if (!displayableFolios.equals(_displayableFolios))
        {
            _displayableFolios = displayableFolios;

            _changedSignal.dispatch(null);
        }
    }

    public List<Folio> getDisplayableFolios()
    {
        return _displayableFolios;
    }

    // Comparistors

    public final Comparator<Folio> _folioComparator =
        new Comparator<Folio>()
        {
            // Orders folios newest date first, with dated folios ahead of undated ones. Ties fall
            // back to magazine title ignoring case, then folio number ignoring case; a missing
            // title or number sorts first. Any remaining tie puts stage folios first.
            @Override public int compare(Folio lhs, Folio rhs)
            {
                int result;
                
                Date lhsDate = lhs.getDate();
                Date rhsDate = rhs.getDate();

                if (lhsDate == null && rhsDate == null)
                {
                    result = 0;
                }
                else if (lhsDate == null)
                {
                    // An undated folio sorts ahead of a dated one.
                    result = -1;
                }
                else if (rhsDate == null)
                {
                    // A dated folio sorts after an undated one.
                    result = 1;
                }
                else
                {
                    // Negated for newest first. If lhs is later, compareTo is positive, the result
                    // becomes negative, and lhs comes first.
                    result = -lhsDate.compareTo(rhsDate);
                }

                if (result == 0)
                {
                    String lhsTitle = lhs.getMagazineTitle();
                    String rhsTitle = rhs.getMagazineTitle();

                    if (lhsTitle == null && rhsTitle == null)
                    {
                        result = 0;
                    }
                    else if (lhsTitle == null)
                    {
                        result = -1;
                    }
                    else if (rhsTitle == null)
                    {
                        result = 1;
                    }
                    else
                    {
                        result = lhsTitle.compareToIgnoreCase(rhsTitle);
                    }

                    if (result == 0)
                    {
                        String lhsNumber = lhs.getFolioNumber();
                        String rhsNumber = rhs.getFolioNumber();

                        if (lhsNumber == null && rhsNumber == null)
                        {
                            result = 0;
                        }
                        else if (lhsNumber == null)
                        {
                            result = -1;
                        }
                        else if (rhsNumber == null)
                        {
                            result = 1;
                        }
                        else
                        {
                            result = lhsNumber.compareToIgnoreCase(rhsNumber);
                        }
                    }

                    // Reached only when dates and titles tie, after the folio-number comparison.
                    if (result == 0)
                    {
                        Boolean lhsIsStage = lhs.isStage();
                        Boolean rhsIsStage = rhs.isStage();

                        // Arguments are swapped so true sorts first. With lhs stage and rhs not,
                        // false.compareTo(true) gives -1 and lhs comes first.
                        result = rhsIsStage.compareTo(lhsIsStage);
                    }
                }

                return (result);
            }
        };	

    // Private Methods

    /**
     * Optionally matches only folios containing the specified constraint in the folio's magazine title, folio number, or product id
     */

    private boolean folioMatchesConstraint(Folio folio, CharSequence constraint)
    {
        // A null or empty constraint accepts every folio.
        boolean result = true;

        // If a valid constraint was passed in, perform the appropriate matching

        if (constraint != null && constraint.length() != 0)
        {
            // The constraint and each field are upper-cased so the substring test ignores case.
            // For example, "abc" matches the title "The ABC Issue".
            constraint = constraint.toString().toUpperCase();

            boolean magazineTitleMatch =
                ((folio.getMagazineTitle() != null) && (folio.getMagazineTitle().toUpperCase().contains(constraint)));
            boolean folioNumberMatch   =
                ((folio.getFolioNumber() != null) && (folio.getFolioNumber().toUpperCase().contains(constraint)));
            boolean productIdMatch     =
                ((folio.getProductId() != null) && (folio.getProductId().toUpperCase().contains(constraint)));

            // A match in any one of the three fields is enough to keep the folio.
            if (!magazineTitleMatch && !folioNumberMatch && !productIdMatch)
            {
                result = false;
            }
        }

        return (result);
    }

    /**
     * Setting the constraint does not trigger a rebuild; it takes effect on the next
     * updateDisplayableFolios call.
     */
    public synchronized void setFilterConstraint(String filterConstraint)
    {
        _filterConstraint = filterConstraint;
    }

    public synchronized String getFilterConstraint()
    {
        return (_filterConstraint);
    }
}
