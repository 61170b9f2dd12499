/*
 * Wraps Google Play's in-app billing service for one-off "inapp" items. startSetup binds and
 * checks support, and only then may queries, consumes and purchases run. Every operation passes
 * through start, which allows one at a time through the m_bAsync flag. Queries and consumes run
 * their Work on an AsyncTask and report back on the UI thread. A purchase hands off to an activity
 * and ends when the host forwards its result to handleActivityResult. Purchase data counts only
 * once its RSA signature verifies against the Base64 public key given to the constructor, and
 * dispose makes later callbacks return silently.
 */
package it.ralletix.BLA.services.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

// Client of Google Play's in-app billing service (API 3, "inapp" items). Queries and consumes run
// off the UI thread; listeners are called on the UI thread. One async operation at a time.
public class IabHelper
{
	public interface OnIabSetupFinishedListener		{ void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener	{ void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnIabPurchaseFinishedListener	{ void onIabPurchaseFinished(IabResult result, Purchase info); }
	/**
	 * The argument order differs from the other listeners: the purchase comes first, then the
	 * result.
	 */
	public interface OnConsumeFinishedListener		{ void onConsumeFinished(Purchase purchase, IabResult result); }

	/**
	 * One background step of a query or consume; any RemoteException or JSONException it throws
	 * becomes a REMOTE_EXCEPTION or BAD_RESPONSE result in async.
	 */
	private interface Work { IabResult run(IInAppBillingService i_oService) throws RemoteException, JSONException; }

	/**
	 * API is the billing API version sent with every service call; BILLING_UNAVAILABLE is reported
	 * when binding is refused or the service interface is null.
	 */
	private static final int	API = 3, BILLING_UNAVAILABLE = 3;
	private static final String	TYPE = "inapp";
	// The helper's own response codes
	private static final int	REMOTE_EXCEPTION = -1001, BAD_RESPONSE = -1002, VERIFICATION_FAILED = -1003,
								SEND_INTENT_FAILED = -1004, USER_CANCELLED = -1005, UNKNOWN_RESULT = -1006, MISSING_TOKEN = -1007;

	private final Context					m_oContext;
	private final String					m_szPublicKey;
	/**
	 * m_bAsync is held from start until flagEndAsync; m_bSetupDone is set only when
	 * isBillingSupported answered 0; m_bDisposed never goes back to false.
	 */
	private boolean							m_bDebug, m_bSetupDone, m_bDisposed, m_bAsync;
	private IInAppBillingService			m_oService;
	private ServiceConnection				m_oConnection;
	/**
	 * Request code and listener of the purchase flow in flight; a non-null m_oPurchaseListener is
	 * what lets handleActivityResult claim a result.
	 */
	private int								m_iRequestCode;
	private OnIabPurchaseFinishedListener	m_oPurchaseListener;

	public IabHelper(final Context i_oContext, final String i_szBase64PublicKey)
	{
		// The application context is kept, so the binding does not depend on any one activity and
		// dispose unbinds through the same context that bound.
		m_oContext		= i_oContext.getApplicationContext();
		m_szPublicKey	= i_szBase64PublicKey;
	}

	public void enableDebugLogging(final boolean i_bEnable) { m_bDebug = i_bEnable; }

	private void log(final String i_szMessage)
	{
		if (m_bDebug) Log.d("IabHelper", i_szMessage);
	}

	// Binds to Play's billing service, then checks that it supports API 3 "inapp" billing
	public void startSetup(final OnIabSetupFinishedListener i_oListener)
	{
		if (m_bDisposed) return;
		m_oConnection = new ServiceConnection()
		{
			public void onServiceConnected(final ComponentName i_oName, final IBinder i_oBinder)
			{
				// A connection that arrives after dispose is ignored, and the setup listener is
				// then never called.
				if (m_bDisposed) return;
				m_oService = IInAppBillingService.Stub.asInterface(i_oBinder);
				// Stays BILLING_UNAVAILABLE when asInterface gives null, so setup fails instead of
				// throwing.
				int iResponse = BILLING_UNAVAILABLE;
				try
				{
					if (m_oService != null) iResponse = m_oService.isBillingSupported(API, m_oContext.getPackageName(), TYPE);
				}
				catch (final RemoteException e)
				{
					iResponse = REMOTE_EXCEPTION;
				}
				// Only a 0 answer marks setup done; start checks this before every operation.
				m_bSetupDone = iResponse == 0;
				final IabResult oResult = new IabResult(iResponse, m_bSetupDone ? "Setup successful." : "In-app billing not supported.");
				log(oResult.toString());
				i_oListener.onIabSetupFinished(oResult);
			}

			// With m_oService null, start throws IllegalStateException until a new connection sets
			// it again.
			public void onServiceDisconnected(final ComponentName i_oName) { m_oService = null; }
		};
		// An explicit intent limited to the Play Store package, since bindService needs an
		// explicit intent on current Android.
		final Intent oIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// When binding is refused, the listener hears BILLING_UNAVAILABLE at once, on the calling
		// thread.
		if (!m_oContext.bindService(oIntent, m_oConnection, Context.BIND_AUTO_CREATE))
			i_oListener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
	}

	// Unbinds; later calls do nothing and pending results are dropped
	public void dispose()
	{
		// Unbinds once, and only if startSetup created a connection; clearing the purchase
		// listener makes handleActivityResult return false from then on.
		if (m_oConnection != null && !m_bDisposed) m_oContext.unbindService(m_oConnection);
		m_bDisposed			= true;
		m_oService			= null;
		m_oPurchaseListener	= null;
	}

	/**
	 * Public, so a caller can release the one-operation lock itself; the async and purchase paths
	 * call it before notifying their listeners.
	 */
	public void flagEndAsync() { m_bAsync = false; }

	// Marks an async operation started; null when disposed
	private IInAppBillingService start(final String i_szOperation)
	{
		// A disposed helper returns null without throwing, and each caller treats null as "do
		// nothing".
		if (m_bDisposed) return null;
		// Both checks throw on the calling thread before any work starts; a second operation
		// issued while a consume is still running hits the busy check.
		if (!m_bSetupDone || m_oService == null) throw new IllegalStateException("IAB helper is not set up, can't " + i_szOperation);
		if (m_bAsync) throw new IllegalStateException("Can't " + i_szOperation + ": another async operation is in progress");
		// Cleared in onPostExecute, on launchPurchaseFlow's failure path, or in
		// handleActivityResult.
		m_bAsync = true;
		log("Starting async operation: " + i_szOperation);
		return m_oService;
	}

	// Runs i_oWork in the background and hands its result to i_oDone on the UI thread
	private void async(final String i_szOperation, final Work i_oWork, final Consumer<IabResult> i_oDone)
	{
		// The service is captured now, so the background work keeps it even if
		// onServiceDisconnected clears the field meanwhile.
		final IInAppBillingService oService = start(i_szOperation);
		if (oService == null) return;
		new AsyncTask<Void, Void, IabResult>()
		{
			protected IabResult doInBackground(final Void... i_aNone)
			{
				try
				{
					return i_oWork.run(oService);
				}
				catch (final RemoteException e)
				{
					return new IabResult(REMOTE_EXCEPTION, "Remote exception, can't " + i_szOperation + ".");
				}
				catch (final JSONException e)
				{
					return new IabResult(BAD_RESPONSE, "Bad response, can't " + i_szOperation + ".");
				}
			}

			protected void onPostExecute(final IabResult i_oResult)
			{
				// After dispose the result is dropped and the listener is never called.
				if (m_bDisposed) return;
				flagEndAsync();
				log(i_szOperation + ": " + i_oResult);
				i_oDone.accept(i_oResult);
			}
		}.execute();
	}

	// The owned purchases whose signature verifies, and with i_bDetails the details of i_oSkus
	public void queryInventoryAsync(final boolean i_bDetails, final List<String> i_oSkus, final QueryInventoryFinishedListener i_oListener)
	{
		// The Inventory exists before the work runs and is filled by it, so the listener also gets
		// it on failure, possibly partly filled.
		final Inventory oInventory = new Inventory();
		// Details are fetched only when i_bDetails is set; otherwise null is passed and the
		// getSkuDetails step is skipped.
		async("query inventory", s -> queryInventory(s, oInventory, i_bDetails ? i_oSkus : null), r -> i_oListener.onQueryInventoryFinished(r, oInventory));
	}

	private IabResult queryInventory(final IInAppBillingService i_oService, final Inventory o_oInventory, final List<String> i_oSkus) throws RemoteException, JSONException
	{
		final String szPackage = m_oContext.getPackageName();
		boolean bUnverified = false;
		String szContinuation = null;
		// Pages through owned items: each getPurchases call may return a continuation token, and
		// the loop repeats until the token is null or empty.
		do
		{
			final Bundle oOwned = i_oService.getPurchases(API, szPackage, TYPE, szContinuation);
			final int iResponse = response(oOwned);
			if (iResponse != 0) return new IabResult(iResponse, "Error querying owned items.");
			final ArrayList<String> oData = oOwned.getStringArrayList("INAPP_PURCHASE_DATA_LIST"), oSignatures = oOwned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The data and signature lists are parallel: entry i of one belongs to entry i of the
			// other.
			for (int i = 0; i < oData.size(); ++i)
			{
				if (verify(oData.get(i), oSignatures.get(i)))
				{
					final Purchase oPurchase = new Purchase(oData.get(i));
					// Keyed by sku, so a later entry for the same sku replaces an earlier one.
					o_oInventory.m_oPurchases.put(oPurchase.getSku(), oPurchase);
				}
				else
					bUnverified = true;
			}
			szContinuation = oOwned.getString("INAPP_CONTINUATION_TOKEN");
		}
		while (szContinuation != null && !szContinuation.isEmpty());

		// An empty list skips the details call, just as null does.
		if (i_oSkus != null && !i_oSkus.isEmpty())
		{
			final Bundle oQuery = new Bundle();
			oQuery.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(i_oSkus));
			final Bundle oDetails = i_oService.getSkuDetails(API, szPackage, TYPE, oQuery);
			final int iResponse = response(oDetails);
			if (iResponse != 0) return new IabResult(iResponse, "Error querying item details.");
			// Details stay as raw JSON strings, keyed by their productId.
			for (final String szJson : oDetails.getStringArrayList("DETAILS_LIST"))
				o_oInventory.m_oDetails.put(new JSONObject(szJson).getString("productId"), szJson);
		}
		return bUnverified ? new IabResult(VERIFICATION_FAILED, "Purchase signature verification failed.") : new IabResult(0, "Inventory refresh successful.");
	}

	// Asks the service for the buy intent and starts it for a result with i_iRequestCode
	public void launchPurchaseFlow(final Activity i_oActivity, final String i_szSku, final int i_iRequestCode, final OnIabPurchaseFinishedListener i_oListener, final String i_szPayload)
	{
		// Takes the same one-operation lock as the async paths; it stays held until
		// handleActivityResult or the failure path below releases it.
		final IInAppBillingService oService = start("buy " + i_szSku);
		if (oService == null) return;
		IabResult oResult;
		try
		{
			final Bundle oBuy = oService.getBuyIntent(API, m_oContext.getPackageName(), i_szSku, TYPE, i_szPayload);
			final int iResponse = response(oBuy);
			if (iResponse == 0)
			{
				// Stored only once a buy intent exists, so a failed request never leaves a
				// listener for handleActivityResult to claim.
				m_iRequestCode		= i_iRequestCode;
				m_oPurchaseListener	= i_oListener;
				// The fill-in Intent and zero flags change nothing in the PendingIntent, and the
				// activity result comes back with i_iRequestCode.
				i_oActivity.startIntentSenderForResult(((PendingIntent) oBuy.getParcelable("BUY_INTENT")).getIntentSender(), i_iRequestCode, new Intent(), 0, 0, 0);
				return;
			}
			oResult = new IabResult(iResponse, "Unable to buy item.");
		}
		catch (final RemoteException e)
		{
			oResult = new IabResult(REMOTE_EXCEPTION, "Remote exception, can't buy.");
		}
		catch (final IntentSender.SendIntentException e)
		{
			oResult = new IabResult(SEND_INTENT_FAILED, "Failed to send the buy intent.");
		}
		// Each failure path frees the lock and reports synchronously with a null purchase.
		m_oPurchaseListener = null;
		flagEndAsync();
		i_oListener.onIabPurchaseFinished(oResult, null);
	}

	// Claims only the running purchase flow's request code; a purchase counts once its signature verifies
	public boolean handleActivityResult(final int i_iRequestCode, final int i_iResultCode, final Intent i_oData)
	{
		final OnIabPurchaseFinishedListener oListener = m_oPurchaseListener;
		// A result is claimed only while a purchase flow is pending and its code matches;
		// otherwise false lets the host handle it. For example, with a flow started with 7, a
		// result with 8 returns false and the flow keeps waiting.
		if (oListener == null || i_iRequestCode != m_iRequestCode) return false;
		// Cleared before notifying, so each flow ends once, even if the listener starts another
		// purchase.
		m_oPurchaseListener = null;
		flagEndAsync();
		// A missing RESPONSE_CODE counts as 0; null data gives BAD_RESPONSE, which matters only
		// when the result code is RESULT_OK.
		final int iResponse = response(i_oData == null ? null : i_oData.getExtras());
		Purchase oPurchase = null;
		IabResult oResult;
		// The result code is judged first: a cancel gives USER_CANCELLED whatever the data says,
		// and only RESULT_OK with response 0 and a verifying signature yields a Purchase.
		if (i_iResultCode == Activity.RESULT_CANCELED)
			oResult = new IabResult(USER_CANCELLED, "User canceled.");
		else if (i_iResultCode != Activity.RESULT_OK)
			oResult = new IabResult(UNKNOWN_RESULT, "Unknown purchase result.");
		else if (iResponse != 0)
			oResult = new IabResult(iResponse, "Problem purchasing item.");
		else if (!verify(i_oData.getStringExtra("INAPP_PURCHASE_DATA"), i_oData.getStringExtra("INAPP_DATA_SIGNATURE")))
			oResult = new IabResult(VERIFICATION_FAILED, "Signature verification failed.");
		else try
		{
			oPurchase	= new Purchase(i_oData.getStringExtra("INAPP_PURCHASE_DATA"));
			oResult		= new IabResult(0, "Success.");
		}
		catch (final JSONException e)
		{
			oResult = new IabResult(BAD_RESPONSE, "Bad purchase data.");
		}
		log("Purchase: " + oResult);
		oListener.onIabPurchaseFinished(oResult, oPurchase);
		return true;
	}

	public void consumeAsync(final Purchase i_oPurchase, final OnConsumeFinishedListener i_oListener)
	{
		if (m_bDisposed) return;
		// The token is read before the work starts; an absent token is read as "" by optString and
		// gives MISSING_TOKEN without calling the service.
		final String szToken = i_oPurchase.m_szToken;
		async("consume " + i_oPurchase.getSku(), s -> {
			final int iResponse = szToken.isEmpty() ? MISSING_TOKEN : s.consumePurchase(API, m_oContext.getPackageName(), szToken);
			return new IabResult(iResponse, iResponse == 0 ? "Consumed." : "Error consuming.");
		}, r -> i_oListener.onConsumeFinished(i_oPurchase, r));
	}

	// The bundle's response code: absent means OK
	private static int response(final Bundle i_oBundle)
	{
		// A null bundle counts as BAD_RESPONSE and a missing key as 0; the value is read as any
		// Number, so both Integer and Long work.
		final Object oCode = i_oBundle == null ? BAD_RESPONSE : i_oBundle.get("RESPONSE_CODE");
		return oCode == null ? 0 : ((Number) oCode).intValue();
	}

	// RSA with SHA-1 against the public key; a key, data or signature that does not parse verifies nothing
	private boolean verify(final String i_szData, final String i_szSignature)
	{
		try
		{
			// The Signature and key are built anew on each call, so nothing is shared between the
			// background and UI threads.
			final Signature oSignature = Signature.getInstance("SHA1withRSA");
			oSignature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(m_szPublicKey, Base64.DEFAULT))));
			oSignature.update(i_szData.getBytes(StandardCharsets.UTF_8));
			return oSignature.verify(Base64.decode(i_szSignature, Base64.DEFAULT));
		}
		catch (final Exception e)
		{
			// Any failure, such as null data, bad Base64 or an unparsable key, returns false, so
			// the item counts as unverified instead of throwing.
			return false;
		}
	}
}
