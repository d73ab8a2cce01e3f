/*
 * Exposes library operations to JavaScript under the name transactionManager. An add action turns
 * a type string into an operation from OperationFactory, and registerOperation stores it in
 * _allOperations by id, attaches shared signal handlers and announces it to the other mediators. A
 * later call action finds it by the id inside its path and starts, pauses, resumes, cancels or
 * suspends it. The handlers push state, step and progress updates to _allTransactions['id']. On
 * removal they send an error code if there is one and then a remove message. The handler fields
 * stay null until onActivate runs init, so registration depends on activation having happened
 * first.
 */
package com.prilano.marketing.jsapi;

import android.app.Activity;

import com.google.common.base.Strings;
import com.prilano.marketing.LibraryActivity;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.ViewerException;
import com.prilano.marketing.ViewerExceptionCode;
import com.prilano.marketing.auth.AuthenticationProvider;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.entitlement.exceptions.EntitlementException;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.library.operation.BaseFolioDownload;
import com.prilano.marketing.library.operation.FolioArchive;
import com.prilano.marketing.library.operation.FolioDownload;
import com.prilano.marketing.library.operation.FolioDownloadProgress;
import com.prilano.marketing.library.operation.FolioDownloadProgress.State;
import com.prilano.marketing.library.operation.FolioPurchase;
import com.prilano.marketing.library.operation.FolioUpdate;
import com.prilano.marketing.library.operation.GetFolioInfo;
import com.prilano.marketing.library.operation.LibraryUpdate;
import com.prilano.marketing.library.operation.LoadPreview;
import com.prilano.marketing.library.operation.Operation;
import com.prilano.marketing.library.operation.Operation.DoubleStartException;
import com.prilano.marketing.library.operation.OperationFactory;
import com.prilano.marketing.library.operation.OperationManager;
import com.prilano.marketing.library.operation.OperationOwner;
import com.prilano.marketing.library.operation.OperationState;
import com.prilano.marketing.library.operation.ViewFolio;
import com.prilano.marketing.library.operation.exceptions.DistributionException;
import com.prilano.marketing.library.operation.exceptions.FolioDownloadException;
import com.prilano.marketing.library.operation.exceptions.ManifestRetrievalFailedException;
import com.prilano.marketing.library.operation.exceptions.MetadataRetrievalFailedException;
import com.prilano.marketing.library.operation.exceptions.NetworkUnavailableException;
import com.prilano.marketing.library.operation.exceptions.OperationException;
import com.prilano.marketing.library.operation.exceptions.PartDownloadException;
import com.prilano.marketing.library.operation.exceptions.PurchasingException;
import com.prilano.marketing.library.operation.exceptions.SectionDownloadException;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.signal.Signal.Handler;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS API exposed as "transactionManager".
 * 
 * Lets JavaScript create and control library operations (library updates, previews, downloads,
 * views, updates, archives, purchases, sign-in/out and folio info lookups) and reports their
 * properties, state, progress, errors and removal back to JavaScript.
 */
@Singleton
public class TransactionApi extends JsApiService {

    /**
     * These fields are package-private so that the injection adapter in the same package can
     * assign them directly.
     */
    @Inject
    AuthenticationProvider _authenticationProvider;

    @Inject
    OperationFactory _libraryOperationFactory;

    @Inject
    OperationManager _operationManager;

    @Inject
    BackgroundExecutor _executor;
    
    @Inject
    LibraryModel _libraryModel;
    
    /**
     * There is one shared instance of each handler, registered on every operation of its kind, so
     * onOperationRemove can detach them by identity.
     */
    private Handler<Operation<Void>> _operationRemovedHandler; 
    private Handler<Operation<Void>> _operationStateChangeHandler = null;
    private Handler<Operation<FolioDownloadProgress>> _downloadCompleteHandler = null;
    private Handler<Operation<FolioDownloadProgress>> _downloadStateChangeHandler = null;
    private Handler<Operation<FolioDownloadProgress>> _downloadProgressHandler = null;
    
    /**
     * Maps the JavaScript transaction id to its operation. call looks operations up here, and
     * operationComplete removes them using operation.getId().
     */
    protected Map<String, Operation<?>> _allOperations = new HashMap<String, Operation<?>>();
    
    /**
     * The injection adapter calls this constructor and then fills the fields, so none of the
     * injected fields can be used here.
     */
    @Inject
    public TransactionApi() {
    }

    @Override
    public String getName() {
        // The same name is the path prefix that call strips off and that sendTransactionAdd
        // targets.
        return "transactionManager";
    }

    @Override
    public JSONObject onActivate() {
        // init must come first, so the handlers exist before anything is registered during or
        // after activation.
        init();
        
        return super.onActivate();
    }

    private void init() {
        _operationRemovedHandler = new Handler<Operation<Void>>() {
            @Override
            public void onDispatch(Operation<Void> operation) {
                onOperationRemove(operation);
            }
        };
        
        _operationStateChangeHandler = new Handler<Operation<Void>>() {
            @Override
            public void onDispatch(Operation<Void> operation) {
                onOperationStateChange(operation);
            }
        };

        /**
         * Set the method to be triggered when the removal signal of the Folio Download
         */
        _downloadCompleteHandler = new Handler<Operation<FolioDownloadProgress>>() {
            @Override
            public void onDispatch(Operation<FolioDownloadProgress> operation) {
                onOperationRemove(operation);
            }
        };
        
        _downloadStateChangeHandler = new Handler<Operation<FolioDownloadProgress>>() {
            @Override
            public void onDispatch(Operation<FolioDownloadProgress> operation) {
                onOperationStateChange(operation);
            }
        };

        /**
         * Set the handler to be run on the progress signal of the Folio Download
         */
        _downloadProgressHandler = new Handler<Operation<FolioDownloadProgress>>() {
            // One handler instance is registered on every download, so the last sent value is
            // kept per operation id. The first dispatch for an id always sends.
            private final Map<String, Integer> _lastProgress = new ConcurrentHashMap<String, Integer>();

            @Override
            public void onDispatch(Operation<FolioDownloadProgress> operation) {
                try {
                    FolioDownloadProgress progress = operation.getProgress();
                    // Progress is measured in tenths of a percent to throttle updates. For
                    // example, 512 of 2048 bytes gives 250, and further bytes send nothing until
                    // the value reaches 251. With zero total bytes the double division gives NaN
                    // or infinity, which the cast turns into 0 or Integer.MAX_VALUE.
                    int intProgress = (int)(progress.getBytesDownloaded() * 1000d / progress.getTotalBytes());

                    Integer lastProgress = _lastProgress.get(operation.getId());
                    if (lastProgress == null || intProgress != lastProgress) {
                        _lastProgress.put(operation.getId(), intProgress);

                        JSONObject json = new JSONObject();
                        json.put("step", getDownloadStep(operation));
                        // JavaScript receives a 0–100 percentage from normalizeProgress, not the
                        // 0–1000 value used for throttling.
                        json.put("progress", normalizeProgress(progress));

                        sendTransactionUpdate(json, operation);
                    }
                } catch (JSONException je) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, je);
                }
            }
        };
    }

	@Override
	protected JSONObject getInitJson() {
		// The method returns null when building the JSON fails, instead of returning a partial
		// object.
		JSONObject json = null;
		
		try {
			json = new JSONObject();
			json.put("path", getName());
			
			JSONObject inner = new JSONObject();
			JSONArray transactions = new JSONArray();
			
			// The operations are copied into a list, so the loop walks a snapshot rather than the
			// manager's own map.
			List<Operation<?>> operationsArray = new ArrayList<Operation<?>>(_operationManager.getCurrentOperations().values());
			for (Operation<?> operation : operationsArray) {
				OperationOwner owner = operation.getOwner();
				// Only operations owned by a Folio are reported. Library updates, sign-in,
				// sign-out and folio-info operations are left out of the initial list.
				if (owner != null && owner instanceof Folio) {
					Folio folio = (Folio)owner;	            	
					JSONObject details = getOperationPropsJSON(operation);
					details.put("id", operation.getId());
					details.put("folio", folio.getId());
					details.put("type", getOperationType(operation));
					transactions.put(details);
					// Each reported operation also enters _allOperations and gets handlers, so
					// JavaScript can call methods on it and receive its updates.
					registerSignalHandler(operation.getId(), operation);
				}
			}

			inner.put("_allTransactions", transactions);
			json.put("update", inner);
		} catch (JSONException je) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, je);
			json = null;
		}
		
		return json;
	}

	// adding an entry
    @Override
    protected void add(JsApiAction action) {
        try {
            Operation<?> operation = null;            
            
            // type and id are required, and a missing one throws JSONException, which is only
            // logged, so no remove signal reaches JavaScript. folio is optional, and optString
            // gives an empty string when it is absent.
            String type = action.data.getString("type");
            String id = action.data.getString("id");
            String folioId = action.data.optString("folio");
            JSONObject options = action.data;  
            // An unknown or absent folio id leaves folio null, which stops every folio-based type
            // below from creating an operation.
            Folio folio = Strings.isNullOrEmpty(folioId) ? null : _libraryModel.getFolios().get(folioId);
            
            if (type.equals("LibraryUpdateTransaction")) {                
                // Library-wide types are created only while the library model has no
                // state-changing operation running. Otherwise operation stays null and the id is
                // removed.
                if (_libraryModel.getCurrentStateChangingOperation() == null) {
                    operation = _libraryOperationFactory.createUpdate(id, _libraryModel);
                }
            } else if (type.equals("PreviewImageTransaction")) {
                if (folio != null) {
                    // Missing fields fall back to optBoolean false, which means landscape, and to
                    // optInt 0 for the width and height.
                    boolean forPortrait = action.data.optBoolean("isPortrait");
                    Orientation orientation = forPortrait ? Orientation.PORTRAIT : Orientation.LANDSCAPE;
                    int width = action.data.optInt("width");
                    int height = action.data.optInt("height");
                                        
                    operation = _libraryOperationFactory.createLoadPreview(id, folio, orientation, width, height);
                }
            } else if (type.equals("DownloadTransaction")) {
                // Download, update, archive and purchase also need the folio to allow a new
                // state-changing operation.
                if (folio != null && folio.isNewStateChangingOperationAllowed()) {
                    operation = _libraryOperationFactory.createFolioDownload(id, folio);                    
                }
            } else if (type.equals("ViewTransaction")) {               
                if (folio != null) {
                    operation = _libraryOperationFactory.createViewFolio(id, folio);                    
                }
            } else if (type.equals("UpdateTransaction")) {
                if (folio != null && folio.isNewStateChangingOperationAllowed()) {
                    operation = _libraryOperationFactory.createFolioUpdate(id, folio);                    
                }
            } else if (type.equals("ArchiveTransaction")) {
                if (folio != null && folio.isNewStateChangingOperationAllowed()) {
	                operation = _libraryOperationFactory.createFolioArchive(id, folio);
                }
            } else if (type.equals("PurchaseTransaction")) {
                if (folio != null && folio.isNewStateChangingOperationAllowed()) {
                    // A purchase needs the current activity to be a LibraryActivity. Any other
                    // activity, or none, leaves operation null.
                    Activity activity = MainApplication.getCurrentActivity();
                    if (activity instanceof LibraryActivity) {
	                    operation = _libraryOperationFactory.createFolioPurchase(id, folio, (LibraryActivity)activity);
                    }
                }
            } else if (type.equals("UserSigninTransaction")) {
                if (_libraryModel.getCurrentStateChangingOperation() == null) {
                    // Missing credentials become empty strings and are passed to the factory
                    // unchanged.
                    String username = action.data.optString("username");
                    String pswd = action.data.optString("password");
                    String token = action.data.optString("token");
                    operation = _libraryOperationFactory.createSignIn(id, username, pswd, token);
                }
            } else if (type.equals("UserSignoutTransaction")) {
                if (_libraryModel.getCurrentStateChangingOperation() == null) {
                    operation = _libraryOperationFactory.createSignOut(id);
                }
            } else if (type.equals("FolioInfoTransaction")) {
                if (_libraryModel.getCurrentStateChangingOperation() == null) {
                    String productId = action.data.optString("productId");
                    operation = _libraryOperationFactory.createGetFolioInfo(id, productId, _libraryModel);
                }
            } else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: transaction type received from javascript is not recognized");
            }
            
            // On success the operation is stored, gets handlers and is announced to the other
            // mediators, and then its initial properties are sent. On refusal, or with an
            // unrecognized type, JavaScript is told to drop the id.
            if (operation != null) {
	            registerOperation(id, operation, options);
	            sendOperationProperties(operation);
            } else {
                sendRemoveSignal(id);
            }                 
        } catch (JSONException je) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, je, "Method not found on add action");
        }
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            // The id is cut out of a path of the form transactionManager._allTransactions['id'].
            // For "transactionManager._allTransactions['T1']" (41 chars), the cut runs from 37 to
            // 39 and gives "T1". The code assumes exactly this shape.
            int pathBegins = "transactionManager._allTransactions['".length();
            int pathEnds = action.path.length() - "']".length();
            String id = action.path.substring(pathBegins, pathEnds);
            Operation<?> operation = _allOperations.get(id);
            // An unrecognized method name matches no branch and is ignored without a log entry.
            String method = action.data.getString("method");
            
            if (operation != null && method != null) {               
               if (method.equals("start")) {
                   try {
                        // The operation runs on the injected background executor, and a second
                        // start is only logged.
                        operation.start(_executor);
                    }
                    catch (DoubleStartException ex) {
                        //log error
                        DpsLog.w(DpsLogCategory.JS_BRIDGE, ex, "Unexpected double start");
                    }
                } else if (method.equals("pause")) {
                    // A refused pause, resume, cancel or suspend is only logged, and JavaScript
                    // gets no reply.
                    if (!operation.pause()) {
                        DpsLog.w(DpsLogCategory.JS_BRIDGE, "pause failed, operation id =%s", id);
                    }
                } else if (method.equals("resume")) {
                    if (!operation.resume()) {
                        DpsLog.w(DpsLogCategory.JS_BRIDGE, "resume failed, operation id =%s", id);
                    }
                } else if (method.equals("cancel")) {
                    if (!operation.cancel()) {
                        DpsLog.w(DpsLogCategory.JS_BRIDGE, "cancel failed, operation id =%s", id);
                    }
                } else if (method.equals("suspend")) {
                    if (!operation.suspend()) {
                        DpsLog.w(DpsLogCategory.JS_BRIDGE, "suspend failed, operation id =%s", id);
                    }
                }                 
            } else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the opertion id or method received from javascript is not recognized by native viewer");
            }
        } catch (JSONException je) {
        	DpsLog.w(DpsLogCategory.JS_BRIDGE, je, "Method not found on call action");
        }
    }

	/**
	 * Both callers use an id that matches operation.getId(): add passes the same id to the
	 * factory, and getInitJson uses getId. That match matters, because updates are addressed and
	 * entries removed by getId.
	 */
	protected void registerSignalHandler(String id, Operation<?> operation) {
		_allOperations.put(id, operation);

		// Downloads get the progress-typed handlers, including progress. Other operations get only
		// removal and state handlers. The raw Handler casts are unchecked and rely on
		// erasure.
		if (operation instanceof BaseFolioDownload) {
		    BaseFolioDownload download = (BaseFolioDownload)operation;
		    download.getRemovedSignal().add(_downloadCompleteHandler);
		    download.getStateChangeSignal().add(_downloadStateChangeHandler);
		    download.getProgressSignal().add(_downloadProgressHandler);
		} else {
		    operation.getRemovedSignal().add((Handler)_operationRemovedHandler);
		    operation.getStateChangeSignal().add((Handler)_operationStateChangeHandler);
		}
	}

    /**
     * A null json skips the add broadcast. From add, json is the original JavaScript message,
     * which is passed on to the other mediators.
     */
    protected void registerOperation(String id, Operation<?> operation, JSONObject json) throws JSONException {
    	registerSignalHandler(id, operation);    	
		
        if (json != null) {
        	sendTransactionAdd(json);
        }
    }

    /**
     * This gives JavaScript the operation's capabilities and first state right after creation. A
     * JSON failure is only logged.
     */
    private void sendOperationProperties(Operation<?> operation) {
        try {
            sendTransactionUpdate(getOperationPropsJSON(operation), operation);
        } catch (JSONException je) {
        	DpsLog.e(DpsLogCategory.JS_BRIDGE, je);
        }
    }

    /**
     * A null operation gives an empty object, and a JSON failure returns whatever was filled in
     * before the failure.
     */
    private JSONObject getOperationPropsJSON(Operation<?> operation) {
        JSONObject json = new JSONObject();
        
        if (operation != null) {
	        try {
	            json.put("isCancelable", operation.isCancelable());
	            json.put("isPausable", operation.isPausable());
	            json.put("isDeterminate", operation.isDeterminate());
	            json.put("state", getOperationState(operation));
	            
	            if (operation instanceof BaseFolioDownload) {
	            	json.put("step", getDownloadStep((BaseFolioDownload)operation));
	            	// Only downloads carry step and progress, and both are read from the same
	            	// progress snapshot.
	            	FolioDownloadProgress progress = (FolioDownloadProgress)operation.getProgress();	                
	                json.put("progress", normalizeProgress(progress));
	            }
	
	        } catch (JSONException je) {
	        	DpsLog.e(DpsLogCategory.JS_BRIDGE, je);
	        }
        }
        
        return json;
    }

    /**
     * Removing the entry first means later JavaScript calls for this id are logged as
     * unrecognized.
     */
    private void operationComplete(Operation<?> operation) {
        _allOperations.remove(operation.getId());

        try {
            Throwable throwable = operation.getThrowable();
            if (throwable != null) {
                JSONObject error = new JSONObject();

                // ViewerException subclasses get specific codes, and every other throwable falls
                // back to the generic mapping.
                if (throwable instanceof ViewerException) {
                    error.put("code", getErrorCode((ViewerException)throwable));
                } else {
                    error.put("code", getGenericErrorCode(throwable));
                }

                JSONObject json = new JSONObject();
                json.put("error", error);
                // The error goes to the transaction before the remove message, so JavaScript can
                // read it before discarding the entry.
                sendTransactionUpdate(json, operation);
            }

            sendRemoveSignal(operation.getId());
        } catch (JSONException je) {
        	DpsLog.e(DpsLogCategory.JS_BRIDGE, je);
        }
    }

	/**
	 * Removal is sent on the collection path _allTransactions, not on the transaction's own path,
	 * as {"remove": id}.
	 */
	private void sendRemoveSignal(String id) {
		try {
		    JSONObject json = new JSONObject();
		    json.put("remove", id);

		    sendUpdate(json, "_allTransactions");
		} catch (JSONException je) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, je);
		}
	}

    /**
     * Every state change sends the mapped state plus one extra field by type: the preview image
     * path, the download step, or the ids of the folios found by a completed GetFolioInfo.
     */
    private void onOperationStateChange(Operation<?> operation) {    	
    	DpsLog.d(DpsLogCategory.JS_BRIDGE, "operationStateChange, %s", operation.getState());
        try {
            JSONObject json = new JSONObject();

            json.put("state", getOperationState(operation));

            if (operation instanceof LoadPreview) {
                json.put("previewImageURL", ((LoadPreview)operation).getPreviewImagePath());
            } else if (operation instanceof BaseFolioDownload) {
            	json.put("step", getDownloadStep((BaseFolioDownload)operation));
            } else if (operation instanceof GetFolioInfo) {
            	// folios is sent only once the lookup completes and found a folio, and then it
            	// holds a single id.
            	if (operation.getState().equals(OperationState.COMPLETED)) {
            		Folio folio = ((GetFolioInfo)operation).getFolio();
            		if (folio != null) {
            			JSONArray folios = new JSONArray();
            			folios.put(folio.getId());
		                
		                json.put("folios", folios);
            		}
            	}
            }

            sendTransactionUpdate(json, operation);
        } catch (JSONException je) {
        	DpsLog.e(DpsLogCategory.JS_BRIDGE, je);
        }
    }

	/**
	 * Handlers are detached unless the operation failed without its failure being terminal. Such
	 * an operation stays subscribed so that a later retry still reports. operationComplete runs
	 * either way, so the id leaves _allOperations and JavaScript is told to remove it.
	 */
	private void onOperationRemove(Operation<?> operation) {
		DpsLog.d(DpsLogCategory.JS_BRIDGE, "operation[%s] removed", operation.getId());
	    if (operation instanceof BaseFolioDownload) {	    	
	        if (operation.getState() != OperationState.FAILED || operation.isFailureTerminal()) {
	            operation.getRemovedSignal().remove((Handler)_downloadCompleteHandler);
	            operation.getProgressSignal().remove((Handler)_downloadProgressHandler);
	            operation.getStateChangeSignal().remove((Handler)_downloadStateChangeHandler);	            
	        }
	    } else {
	        if (operation.getState() != OperationState.FAILED || operation.isFailureTerminal()) {
	            operation.getRemovedSignal().remove((Handler)_operationRemovedHandler);
	            operation.getStateChangeSignal().remove((Handler)_operationStateChangeHandler);	            
	        }
	    }

	    operationComplete(operation);
	}

	/**
	 * Wraps the fields as {"update": json} at the path _allTransactions['id'].
	 */
	private void sendTransactionUpdate(JSONObject json, Operation<?> operation) throws JSONException {
		JSONObject inner = new JSONObject();
	    inner.put("update", json);

	    String path = "_allTransactions['" + operation.getId() + "']";
	    sendUpdate(inner, path);
	}

    /**
     * Nothing is broadcast while the service is inactive.
     */
    private void sendTransactionAdd(JSONObject message) throws JSONException {
    	if (_active) {
	        String type = null;
	        String id = message.getString("id");
	
	        String[] arId;
	        // The text before the first '-' names the mediator that created the transaction, so
	        // "web-12" gives "web". For an id starting with "Native-", type stays null and every
	        // mediator receives the add.
	        if (!id.startsWith("Native-") && (arId = id.split("-")) != null && arId.length > 0)  {
	            type = arId[0];
	        }
	
	        // skip the mediator whose id matches the prefix of the transaction id
	        for (JsApiMediator mediator : _mediators) {
	        	DpsLog.d(DpsLogCategory.JS_BRIDGE, "TransactionManager.sendTransactionAdd, message.id=%s, mediatorId=%s", (type != null) ? type : "null", mediator.getId());
	            // The originating mediator is skipped, so it never gets its own add echoed back.
	            // An id without '-' is compared as a whole.
	            if (type == null || !type.equals(mediator.getId())) {
	                JSONArray array = new JSONArray();
	                array.put(message);
	
	                JSONObject json = new JSONObject();
	                json.put("add", array);
	
	                mediator.sendJsonUpdate(json, getName() + "._allTransactions");
	            }
	        }
    	}
    }

    /**
     * Returns a percentage from 0 to 100, for example 512 of 2048 bytes gives 25.0. It returns 0
     * when the total is 0, which avoids dividing by zero.
     */
    private float normalizeProgress(FolioDownloadProgress progress) {
        double totalProgress = progress.getTotalBytes();
        double amountProgress = progress.getBytesDownloaded();

        if (totalProgress == 0) {
            return 0f;
        }

        return (float)(amountProgress / totalProgress * 100);
    }
    
    /**
     * States map to JavaScript codes as follows: PAUSED 100, ACTIVE 200, COMPLETED 400, CANCELLED
     * and SUSPENDED -1, and INITIALIZED or any unlisted state 0. A failed download reports 100,
     * the same as paused, while other failures report -100.
     */
    private int getOperationState(Operation<?> operation) {
        OperationState state = operation.getState();
        int newState = 0;
        
        if (state != OperationState.INITIALIZED) {
	        if (state == OperationState.PAUSED) {
	            newState = 100;
	        } else if (state == OperationState.ACTIVE) {
	            newState = 200;
	        } else if (state == OperationState.COMPLETED) {
	            newState = 400;
	        } else if (state == OperationState.FAILED) {
	            newState = (operation instanceof BaseFolioDownload) ? 100 : -100;
	        } else if (state == OperationState.CANCELLED) {
	            newState = -1;
	        } else if (state == OperationState.SUSPENDED) {
                newState = -1;
            }
        }
        
        return newState;
    }
    
    /**
     * The step is 0 before DOWNLOADING, 1 while downloading and 2 after it. It depends on the
     * order in which the State enum is declared, so reordering that enum changes the results.
     */
    private int getDownloadStep(Operation<FolioDownloadProgress> operation) {
        State state = operation.getProgress().getState();
        int newStep;

        if (state.ordinal() < State.DOWNLOADING.ordinal()) {
            newStep = 0;
        } else if (state.ordinal() > State.DOWNLOADING.ordinal()) {
            newStep = 2;
        } else {
            newStep = 1;
        }

        return newStep;
    }    
    
    /**
     * The first matching instanceof wins, so a subclass of a type listed earlier gets the earlier
     * name. Sign-in, sign-out and other unmatched types give an empty string.
     */
    private String getOperationType(Operation<?> operation) {
    	return (operation instanceof FolioDownload) ? "DownloadTransaction" : 
    		(operation instanceof FolioUpdate) ? "UpdateTransaction" : 
    		(operation instanceof LoadPreview) ? "PreviewImageTransaction" : 
    		(operation instanceof LibraryUpdate) ? "LibraryUpdateTransaction" : 
    		(operation instanceof ViewFolio) ? "ViewTransaction" : 
    		(operation instanceof FolioArchive) ? "ArchiveTransaction" : 
    		(operation instanceof FolioPurchase) ? "PurchaseTransaction" : 
    		(operation instanceof GetFolioInfo) ? "FolioInfoTransaction" :
    		"";
    }
    
	/**
	 * An UnknownHostException gets -100, the same code that getErrorCode uses for
	 * NetworkUnavailableException. Everything else gets -900.
	 */
	private int getGenericErrorCode(Throwable throwable) {
		return (throwable instanceof UnknownHostException) ? -100 : -900;
	}    
    
    /**
     * The first matching exception class decides the code, and anything unmatched keeps -900. The
     * codes are -150 for ticket, entitlement or credential problems, -510 for bad responses or
     * failed retrieval, -500 for storage, -400 for an unsupported version, -300 for verification
     * and -210 for purchasing.
     */
    private int getErrorCode(ViewerException exception) {
    	int code = -900;
    	
        if (exception instanceof DistributionException) {
            if (((DistributionException)exception).getErrorCode() == ViewerExceptionCode.INVALID_TICKET) {
                code = -150;
            } else if (exception.getErrorCode() == ViewerExceptionCode.BAD_RESPONSE || 
                    exception.getErrorCode() == ViewerExceptionCode.UNEXPECTED_CONTENT_TYPE) {
                    code = -510;
            } else {
                code = -110;
            }
        } else if (exception instanceof FolioDownloadException) {
			// Download failures are split by their error code. Any code not listed falls to -900.
			switch (exception.getErrorCode()) {
				case SD_FILESYSTEM_ERROR:
				case NOT_ENOUGH_SPACE_TO_DOWNLOAD:
				case EXTERNAL_STORAGE_ERROR:
					code = -500;
					break;

				case APP_VERSION_NOT_SUPPORTED:
				case FOLIO_FORMAT_VERSION_NOT_SUPPORTED:
					code = -400;
					break;

				case ENTITLEMENT_VERIFICATION_FAILED:
					code = -150;
					break;

				case DOWNLOAD_COMPLETE_NOT_ACCEPTED:
					code = -100;
					break;

				case DOWNLOAD_VERIFICATION_FAILED:
					code = -300;
					break;
					
				default:
					code = -900;
					break;
			}
        } else if (exception instanceof EntitlementException) {
			switch (((EntitlementException)exception).getErrorCode()) {
				case INVALID_CREDENTIALS:
					code = -150;
					break;
					
				default:
					code = -900;
					break;
			}
        } else if (exception instanceof ManifestRetrievalFailedException ||
	            exception instanceof MetadataRetrievalFailedException
        	) {
        		code = -510;
        } else if (exception instanceof NetworkUnavailableException) {
        	code = -100;
        } else if (exception instanceof OperationException) {
        	code = -900;
        } else if (exception instanceof PurchasingException) {
        	code = -210;
        } else if (exception instanceof SectionDownloadException ||
	            exception instanceof PartDownloadException
        	) {
        		code = -510;
        }
        
        return code;
    }
}
