package com.prilano.marketing.purchasing;

import android.os.Bundle;
import android.util.Base64;

import com.amazon.inapp.purchasing.Item;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.library.model.Marketplace;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model class that describes the purchase receipt from one of the in-app purchase stores.
 * <p>
 * This class abstracts the marketplace-specific receipts, wrapping them in a uniform data object.
 */
public class Receipt {

    /**
     * A Google receipt takes this from "productId" and an Amazon receipt from getSku(). A Samsung
     * receipt takes it from "adobeProductId", the internal id, and not from the Samsung product
     * id.
     */
    public final String productId;      //Google: "productId". Amazon: ".getSku()".

    //Google: signature of the original JSON receipt. Amazon: none.
    public final String googleSignature;

    //Google: entire receipt as a string. Amazon: none.
    public final String googleOriginalJson;

    //Google: the order ID. Amazon: none.
    public final String googleOrderId;

    //Google: "purchaseToken" of the receipt. Amazon: ".getPurchaseToken()".
    public final String purchaseToken; 

    //Amazon and Samsung: the associated user id. Google:N/A
    public final String userId; 

    //Google only. Package name of the app for which the purchase occurred
    public final String googlePackageName; 

    //Google only.
    public final Date googlePurchaseTime; 

    public enum State {
        PURCHASED(0),
        CANCELLED(1),
        REFUNDED(2);

        private final int _state;

        private State(int state) {
            _state = state;
        }

        public int toInt() {
            return _state;
        }

        public static State fromInt(int state) {
            for(State purchaseState : State.values()) {
                if(purchaseState.toInt() == state) {
                    return purchaseState;
                }
            }

            // Thrown for any value other than 0, 1 or 2. A Google receipt with such a
            // purchaseState therefore fails in its constructor with this unchecked exception, not
            // with JSONException.
            throw new IllegalArgumentException("Unknown purchase state");
        }
    }

    //Google only.
    public final State googlePurchaseState;   

    public final Product.Type type;
    public final Date subscriptionStartDate;
    public final Date subscriptionEndDate;  
    public final Marketplace marketplace;

    //Google only. Developer payload of the transaction.
    public final String googlePayload;      

    //Samsung receipt & product details
    public final String samsungDeviceId;
    public final String samsungPublisherId;
    public final String samsungProductId;
    public final boolean samsungIsTest;

    /** 
     * Constructs a {@link Receipt} object from the Google plain text receipt data.
     * 
     * @param originalJson the original, PLAIN JSON formatted String containing purchase transaction receipt.
     * @param signature the SECURITY SIGNATURE of the receipt.
     * @throws JSONException if the receipt data is not valid JSON
     */
    public Receipt (String originalJson, String signature) throws JSONException {      
        marketplace = Marketplace.GOOGLE;
        
        googleOriginalJson = originalJson;
        googleSignature = signature;
        
        // Only malformed JSON throws here. The opt getters below return defaults for missing keys,
        // so a receipt with no fields still builds.
        JSONObject jsonData = new JSONObject(googleOriginalJson);
        
        productId = jsonData.optString("productId");
        purchaseToken = jsonData.optString("purchaseToken");
        googleOrderId = jsonData.optString("orderId");
        googlePackageName = jsonData.optString("packageName");
        // A missing purchaseTime gives 0, which is the epoch date, not null.
        googlePurchaseTime = new Date(jsonData.optLong("purchaseTime"));
        // A missing purchaseState reads as 0, so the receipt counts as PURCHASED.
        googlePurchaseState = State.fromInt(jsonData.optInt("purchaseState"));
        googlePayload = jsonData.optString("developerPayload");
        
        //Amazon & Samsung only
        userId = null;
        // Google receipts are always treated as single purchases, so the subscription dates stay
        // null.
        type = Product.Type.SINGLE;     
        subscriptionStartDate = null;
        subscriptionEndDate = null;
        
        samsungDeviceId = null;
        samsungPublisherId = null;
        samsungProductId = null;
        samsungIsTest = false;
    }

    /**
     * Constructs a {@link Receipt} object from the Amazon receipt source.
     * 
     * @param NC_or_S_Receipt the NonConsumableReceipt, or SubscriptionReceipt, received from the 
     * Amazon PurchasingService.
     * @param userId the associated user id for the receipt
     * @throws IllegalArgumentException if the receipt is null
     */
    public Receipt (com.amazon.inapp.purchasing.Receipt NC_or_S_Receipt, String userId)
    throws IllegalArgumentException {

        if (NC_or_S_Receipt==null) throw new IllegalArgumentException("receipt should not be null");
        
        marketplace = Marketplace.AMAZON;
        
        this.userId = userId;
        purchaseToken = NC_or_S_Receipt.getPurchaseToken();

        productId = NC_or_S_Receipt.getSku();

        // Only subscription receipts carry a subscription period. Every other item type is stored
        // as SINGLE with null dates.
        if (NC_or_S_Receipt.getItemType() == Item.ItemType.SUBSCRIPTION) {
            type = Product.Type.SUBSCRIPTION;
            subscriptionStartDate = NC_or_S_Receipt.getSubscriptionPeriod().getStartDate();
            subscriptionEndDate = NC_or_S_Receipt.getSubscriptionPeriod().getEndDate();
        } else {
            type = Product.Type.SINGLE;
            subscriptionStartDate = null;
            subscriptionEndDate = null;
        }
               
        //Google & Samsung only
        googleSignature = null;
        googleOriginalJson = null;
        googleOrderId = null;
        googlePackageName = null;
        googlePurchaseTime = null;
        googlePurchaseState = null;
        googlePayload = null;
        
        samsungDeviceId = null;
        samsungPublisherId = null;
        samsungProductId = null;
        samsungIsTest = false;
    }
    
    /**
     * Constructs a {@link Receipt} object from the Samsung receipt source bundle.
     * 
     * @param bundle receipt received from the Samsung iap client.
     * @throws IllegalArgumentException if the bundle is null
     */
    public Receipt (Bundle bundle) {
    	if (bundle==null) throw new IllegalArgumentException("receipt should not be null");
    	
    	marketplace = Marketplace.SAMSUNG;
    	
    	productId = bundle.getString("adobeProductId");   //our internal id   
    	purchaseToken = bundle.getString("purchaseId");
    	userId = bundle.getString("userId");
    	
    	samsungDeviceId = bundle.getString("deviceId");
    	// getBoolean and getInt return false and 0 for missing keys, so an absent "isTest" counts
    	// as not a test.
    	samsungIsTest = bundle.getBoolean("isTest");
    	samsungPublisherId = bundle.getString("publisherId"); //their id (Samsung)
    	samsungProductId = bundle.getString("samsungProductId"); //their id
    	
    	int orderType = bundle.getInt("orderType");
    	// Only 4 marks a subscription. Any other value, including 0 for a missing key, is stored
    	// as a single purchase.
    	if (orderType == 4) //1-Single purchase 4-Subscription
            type = Product.Type.SUBSCRIPTION;
        else type = Product.Type.SINGLE;
    	
    	//Not provided by Samsung receipts
    	subscriptionStartDate = null;
        subscriptionEndDate = null;
        googleOrderId = null;
        googleSignature = null;
        googlePackageName = null;
        googlePurchaseTime = null;
        googlePurchaseState = null;
        googlePayload = null;
        googleOriginalJson = null;
    }

    @Override
    public String toString() {
        JSONObject jsonData = new JSONObject();

        try {
        	// The output format depends on the marketplace. Google gives the signed JSON and its
        	// signature, Amazon gives the token and user, and Samsung gives the original bundle
        	// keys encoded as Base64. A null value leaves its key out of the JSON.
        	if (marketplace==Marketplace.GOOGLE) {
        		jsonData.put("signedData", googleOriginalJson); //the entire plain JSON receipt
                jsonData.put("signature", googleSignature);         
                return jsonData.toString();
        	} else if (marketplace==Marketplace.AMAZON) {
        		jsonData.put("purchaseToken", purchaseToken);
                jsonData.put("userId", userId);
                return jsonData.toString();
        	} else if (marketplace==Marketplace.SAMSUNG) {
        		jsonData.put("adobeProductId", productId);         
                jsonData.put("purchaseId", purchaseToken);     
                jsonData.put("userId", userId);
                // This writes back the same codes the Samsung constructor reads, 4 for a
                // subscription and 1 otherwise.
                jsonData.put("orderType", type==Product.Type.SUBSCRIPTION? 4 : 1);
                jsonData.put("deviceId", samsungDeviceId);         
                jsonData.put("publisherId", samsungPublisherId);     
                jsonData.put("samsungProductId", samsungProductId);
                jsonData.put("isTest", samsungIsTest);
                
                // Base64.DEFAULT inserts line breaks into longer output, so the string may contain
                // newlines.
                return Base64.encodeToString(jsonData.toString().getBytes("UTF-8"),Base64.DEFAULT);
        	}
        	
        } catch(JSONException e) {
        	DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unable to JSON encode Receipt", e);        	
        } catch (UnsupportedEncodingException e) {
        	DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unable to Base64 encode Receipt", e);
        }
        
        // Reached when encoding fails or the marketplace is none of the three, so callers can get
        // an empty string.
        return "";
    }
}
