/*
 * Wraps an IabHelper billing client for the game activity and reports outcomes to native code
 * through the native methods. The constructor starts helper setup and a background task that loads
 * the price list; when that task ends, each price id goes into mItemMap and native SetInitialized
 * is called. Queries and purchase launches run on the UI thread, and owned or newly bought items
 * go through consumePurchase, whose callback calls NotifyPurchase with the SKU. mItemMap is shared
 * state: the init task fills it, the inventory queries read it, and a successful purchase query
 * clears it, so the order of calls decides which ids are seen.
 */
package it.ralletix.BLA;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import it.ralletix.BLA.services.util.IabHelper;
import it.ralletix.BLA.services.util.IabResult;
import it.ralletix.BLA.services.util.Inventory;
import it.ralletix.BLA.services.util.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class InAppBillingInterface
{
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	
	/**
	 * Keyed by price id; true means consumable, which QueryPurchaseFinishedListener consumes,
	 * while false only triggers NotifyPurchase. The init task is the only writer and stores true
	 * for every id.
	 */
	private HashMap<String, Boolean> mItemMap;
	private IabHelper mHelper = null;
	private String mSecureRandomString = null;
	private game mGame = null;
	private DBPriceList m_poDBPriceList = null;
	private AsyncTask<Void, Void, Integer> m_poInitPriceListTask = null;
	private AsyncTask<Void, Void, Integer> m_poCheckBillingSupportedTask = null;
	/**
	 * Set true when the price-list task posts its result and false when StopInitialization cancels
	 * it; IsInitialized returns it.
	 */
	private boolean m_bBillingInitialized = false;
	private boolean m_bConnectionRequested = false;
	
	/**
	 * Request code passed to launchPurchaseFlow; the purchase result reaches the helper through
	 * HandleActivityResult.
	 */
	static final int RC_REQUEST = 5891245;

	public InAppBillingInterface( game i_poGameActivity )
	{
		mGame = i_poGameActivity;
		mItemMap = new HashMap<String, Boolean>();

		String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";
		mHelper = new IabHelper(i_poGameActivity, base64EncodedPublicKey );

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            // A failed setup is only logged and success is not recorded, so later calls still go
            // through mHelper.
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e("RalleTix", "Problem setting up In-app Billing: " + result);
                    return;
                }
            }
        });
        
        // Load the price list in the background, then fill the item map with its ids
        m_poInitPriceListTask = new AsyncTask<Void, Void, Integer>() 
        {
			@Override
			protected Integer doInBackground(Void... params)
			{
				// Built on a worker thread; GetLocalizedPrice and onPostExecute read this field,
				// so GetLocalizedPrice needs the task to have finished first.
				m_poDBPriceList = new DBPriceList(game.getInstance());
				return 1;
			}
			protected void onPostExecute(Integer result) 
			{
				// Runs on the UI thread after doInBackground. The task reference is cleared so
				// StopInitialization does nothing once loading is done.
				m_bBillingInitialized = true;
				SetInitialized();
				m_poInitPriceListTask = null;
				int iNumPrices = m_poDBPriceList.GetNumPrices();
				for (int i = 0; i < iNumPrices; i++)
				{
					mItemMap.put(m_poDBPriceList.GetPriceId(i), true);
				}
			}
		};
		m_poInitPriceListTask.execute();
        
	}
	
	/**
	 * Queries owned purchases without notifying non-consumables; as every map entry is true, any
	 * owned item found is consumed and reported by the consume callback.
	 */
	public void Init()
	{
		//check if there's any non-consumed product		
		checkItemsPurchased(false);
	}
	
	/**
	 * Only acts while loading is still pending; a cancelled AsyncTask does not run onPostExecute,
	 * so the map stays empty and SetInitialized is never called.
	 */
	public void StopInitialization()
	{
		if (m_poInitPriceListTask != null)
		{
			m_poInitPriceListTask.cancel(true);
			m_poInitPriceListTask = null;
			m_bBillingInitialized = false;
		}
	}
	
	/**
	 * Makes no service call; it only raises the native connected flag.
	 */
	public void ConnectToService()
	{
		//just raise the connected flag
		SetConnected(true);
	}
	
	public void DisconnectFromService()
	{

	}
	
	/**
	 * After this, every listener sees mHelper as null and returns early, and HandleActivityResult
	 * returns false.
	 */
	public void DestroyService()
	{
		if (mHelper != null)
		{
			mHelper.dispose();
			mHelper = null;
		}
	}
    
    /**
     * Requests item details for every id in the map; QueryInventoryFinishedListener only logs
     * failures and does not use the inventory.
     */
    public void getItemsInfo()
    {
		if (mHelper != null) 
		{
			mGame.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					try 
					{
						Log.e("RalleTix","Run on ui thread executed");
						ArrayList<String> oItemList = new ArrayList<String>();
						//Fill the list to query
						for( String szItemId : mItemMap.keySet() )
						{
							oItemList.add(szItemId);
						}
						// Clears the helper's in-progress flag so the new async operation is not
						// refused while an earlier one is still marked running.
						mHelper.flagEndAsync();
						mHelper.queryInventoryAsync(true, oItemList, new QueryInventoryFinishedListener());
					} 
					catch (Exception e) 
					{
						Log.e("RalleTix", "queryInventoryAsync error: " + e.getMessage());
					}
				}
			});
		}
    }
    
    // Launches the purchase flow for the given item
    public void PurchaseItem(String i_szItemId)
    {
    	// The game's purchase flag is raised before the helper check, so it is set even when no
    	// purchase flow starts.
    	game.s_poGame.SetPurchaseFlag(true);
    	if (mHelper != null)
    	{
    		if (mGame != null)
    		{
	    		try
	    		{
		    		mGame.runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							String payload = "";
							Log.e("RalleTix", "Launching purchase flow");
							try
							{
								mHelper.flagEndAsync();
								// The listener keeps the item id so cancel and error callbacks can
								// name the item.
								mHelper.launchPurchaseFlow(mGame, i_szItemId, RC_REQUEST, new OnIabPurchaseFinishedListener(i_szItemId), payload);
							}
							catch(Exception e)
							{
								Log.e("RalleTix", "IllegalStateException");
							}
						}
					});
	    		}
	    		catch(Exception e)
				{
					Log.e("RalleTix", "IllegalStateException");
				}
    		}
    		else
    		{
    			Log.e("RalleTix", "Activity pointer is null!");
    		}
    	}
    }
    
    /**
     * Tries the device locale first and falls back to Locale.US when that gives an empty string;
     * e.g. with no entry for the item in the device locale, the US string is returned.
     */
    public String GetLocalizedPrice(String i_szID)
    {
    	Locale loc = game.s_poGame.getResources().getConfiguration().locale;
    	String szLocalizedPrice = m_poDBPriceList.GetLocalizedPriceString(i_szID, loc); //try using the default locale
    	
    	if (szLocalizedPrice.equals(""))
    	{
    		szLocalizedPrice = m_poDBPriceList.GetLocalizedPriceString(i_szID, Locale.US);
    	}
    	return szLocalizedPrice;
    }

    class OnIabPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener
    {
    	public String mItemStoreKey;
    	
    	public OnIabPurchaseFinishedListener(String itemStoreKey)
    	{
    		mItemStoreKey = itemStoreKey;
    	}
    	
    	/** Called when the purchase is finished */
    	public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            Log.e("RalleTix", "onIabPurchaseFinished: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) 
            {
            	int responseCode = result.getResponse();

            	// Response 7 means the item is already owned, so the existing purchase is
            	// consumed, which lets the consume callback credit it.
            	if (responseCode == 7) //item already owned
            	{
            		//The user already bought the item!
            		consumePurchase(purchase);
            	}
            	else if (responseCode == -1005) //purchase cancelled
            	{
            		// PurchaseCancelled only returns -1; it is not native, so nothing reaches the
            		// game.
            		PurchaseCancelled(mItemStoreKey);
            	}
            	else //Some error
            	{
            		NotifyError(mItemStoreKey, result.getMessage());
                }
                return;
            }
            //Consume the payment and notify the game the resources were added correctly
            consumePurchase(purchase);
        }
    };
    
    public boolean IsInitialized()
    {
    	return m_bBillingInitialized;
    }
    
    public int PurchaseCancelled(String i_szStoreKey)
    {
    	return -1;
    }
    
    public void NotifyError(String i_szStoreKey, String i_szerror)
    {

    }
  
    public native void CloseView();
    public native int NotifyPurchase(String i_szStoreKey);
    public native void Resume();
    public native void SetConnected(boolean i_bConnected);
    public native void SetInitialized();
    public native void Stop();
    
    /**
     * Queries without item details; the flag decides whether owned non-consumables are reported.
     */
    public void checkItemsPurchased(boolean i_bNotifyPurchase)
    {
    	if (mHelper != null) 
		{
			mGame.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					try 
					{
						mHelper.queryInventoryAsync(false, null, new QueryPurchaseFinishedListener(i_bNotifyPurchase));
					} 
					catch (Exception e) 
					{
						Log.e("RalleTix", "queryInventoryAsync error: " + e.getMessage());
					}
				}
			});
		}
    }
    
    //Gets the result of the PurchaseFinished activity and send it to the helper
    public boolean HandleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returns false when the helper is disposed or does not handle this request.
        return mHelper != null &&
               mHelper.handleActivityResult(requestCode, resultCode, data);
    }
    
    
    class QueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener
    {
    	public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
    	{
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) 
            {
                Log.e("RalleTix", "Failed to query inventory: " + result);
            }
        }
    };
    
    //here's where we check if there's any non consumed purchase
    class QueryPurchaseFinishedListener implements IabHelper.QueryInventoryFinishedListener
    {
    	private boolean mNotifyPurchase;
    	
    	public QueryPurchaseFinishedListener(boolean notifyPurchase)
    	{
    		mNotifyPurchase = notifyPurchase;
    	}
    	
    	public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
    	{
            Log.e("RalleTix", "Query Items Finished: " + result);

            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) 
            {
                Log.e("RalleTix", "Failed to query inventory: " + result);
            }
            else
            {
            	// Only ids in the map are checked; owned consumables are consumed, other owned
            	// items are reported only when mNotifyPurchase is true.
            	for( String szItemId : mItemMap.keySet() )
                {
                	Purchase oPurchase = inventory.getPurchase(szItemId);
                	if (oPurchase != null)
                	{
                		//if the item is consumable we consume it
                		if(mItemMap.get(szItemId)) 
                		{
                			consumePurchase(oPurchase);
                		}
                		else if(mNotifyPurchase) 
                		{
                			NotifyPurchase(szItemId);
                		}
                	}
                } 
            	
            	// Cleared only after a successful query, so later queries and getItemsInfo iterate
            	// no ids; a failed query leaves the map for a retry.
            	mItemMap.clear();
            }
        }
    };
    
    private void consumePurchase(Purchase i_oPurchase)
    {
    	// Called from purchase and query callbacks, so the in-progress flag is cleared first to
    	// let consumeAsync start.
    	mHelper.flagEndAsync();
    	try
		{
    		mHelper.consumeAsync(i_oPurchase, mConsumeFinishedListener);
		}
		catch(Exception e)
		{
			Log.e("RalleTix", e.getMessage());
		}
    }
    
    // Callback for when a purchase is consumed
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
    {
        public void onConsumeFinished(Purchase purchase, IabResult result) 
        {
            if (result.isFailure()) 
            {
                //error occured while consuming the item.
                Log.e("RalleTix", "Error while consuming: " + result);
            }
            else
            {
            	// The SKU of the consumed purchase is what the native side receives as the store
            	// key.
            	NotifyPurchase(purchase.getSku());
            }
        }
    };

}
