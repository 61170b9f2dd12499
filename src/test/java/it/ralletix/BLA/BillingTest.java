/*
 * Robolectric tests of billing, both through the game's InAppBillingInterface and through
 * IabHelper directly, with the game driven by the Host helpers and Host.s_oPlay setting what the
 * billing service reports. Outcomes are read from the log lines each operation writes. log()
 * collects and clears these lines, so each assertion sees only what happened since the previous
 * call. The last test signs its own purchase data to check that the helper claims only its own
 * request code and credits only data whose signature verifies.
 */
package it.ralletix.BLA;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.InAppBillingStandIn;

import it.ralletix.BLA.services.util.IabHelper;
import it.ralletix.BLA.services.util.IabResult;
import it.ralletix.BLA.services.util.Purchase;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	/** The billing interface's log lines since the last call. */
	private static String log()
	{
		// Reads only the "RalleTix" tag, then clears the shadow log so the next call starts empty.
		StringBuilder oLog = new StringBuilder();
		for (ShadowLog.LogItem oItem : ShadowLog.getLogsForTag("RalleTix"))
			oLog.append(oItem.msg).append('\n');
		ShadowLog.clear();
		return oLog.toString();
	}

	@Test
	public void priceAndPurchaseFlow() throws Exception
	{
		RuntimeEnvironment.setQualifiers("en-rGB");
		Host.launch();
		InAppBillingInterface oBilling = game.getInAppBillingInterface();
		// The en-rGB qualifier set above selects the GBP price.
		assertEquals("GBP  0.79", oBilling.GetLocalizedPrice("item1"));
		// Drops the launch's log lines, so the next assertion sees only the purchase.
		log();
		oBilling.PurchaseItem("item1");
		Host.idle();
		Host.buyScreen();
		// -1005 is the helper's USER_CANCELLED, the outcome of a RESULT_CANCELED activity result.
		assertTrue(log().contains("onIabPurchaseFinished: IabResult: User canceled. (response: -1005)"));
		oBilling.Init();
		Host.idle();
		assertTrue(log().contains("Query Items Finished: IabResult: Inventory refresh successful. (response: 0)"));
		// Neither the cancelled purchase nor the query reached the engine's purchase notification.
		assertFalse(Host.engine().toString().contains("NotifyPurchase"));
	}

	@Test
	public void ownedOrPaidItemsWithoutValidSignatureAreNotCredited() throws Exception
	{
		Host.launch();
		InAppBillingInterface oBilling = game.getInAppBillingInterface();
		Host.s_oPlay.own("item2");
		oBilling.Init();
		Host.idle();
		// The owned item2 fails signature verification, so the query reports -1003 and leaves it
		// out of the inventory.
		assertTrue(log().contains("Query Items Finished: IabResult: Purchase signature verification failed. (response: -1003)"));
		Host.s_oPlay.setPaid(true);
		oBilling.PurchaseItem("item1");
		Host.idle();
		Host.buyScreen();
		// Reaching this message means the activity returned RESULT_OK with response 0, and the
		// data's signature then failed.
		assertTrue(log().contains("onIabPurchaseFinished: IabResult: Signature verification failed. (response: -1003)"));
		oBilling.PurchaseItem("item2");
		Host.idle();
		// A nonzero getBuyIntent response, here 7, goes through launchPurchaseFlow's synchronous
		// failure path.
		assertTrue(log().contains("onIabPurchaseFinished: IabResult: Unable to buy item. (response: 7)"));
		assertFalse(Host.engine().toString().contains("NotifyPurchase"));
	}

	@Test
	public void activityResultsAndDispose() throws Exception
	{
		Host.launch();
		InAppBillingInterface oBilling = game.getInAppBillingInterface();
		final int RC = InAppBillingInterface.RC_REQUEST;
		assertFalse(oBilling.HandleActivityResult(RC, Activity.RESULT_CANCELED, null));	// no purchase flow running
		oBilling.PurchaseItem("item1");
		Host.idle();
		// A different request code is not claimed, and the flow stays pending.
		assertFalse(oBilling.HandleActivityResult(RC + 1, Activity.RESULT_CANCELED, null));
		oBilling.DestroyService();
		assertEquals(1, shadowOf(Host.app()).getUnboundServiceConnections().size());
		// After DestroyService the pending listener is gone, so even the matching code is not
		// claimed.
		assertFalse(oBilling.HandleActivityResult(RC, Activity.RESULT_CANCELED, null));
		// Kept so the test can show that no new buy request starts after the helper is disposed.
		ShadowActivity.IntentSenderRequest oBuy = shadowOf(Host.s_oGame.get()).getLastIntentSenderRequest();
		log();
		oBilling.PurchaseItem("item2");
		oBilling.Init();
		Host.idle();
		assertSame(oBuy, shadowOf(Host.s_oGame.get()).getLastIntentSenderRequest());
		// Neither the purchase nor Init after DestroyService starts a buy request or writes a log
		// line.
		assertEquals("", log());
	}

	@Test
	public void priceListRules() throws Exception
	{
		RuntimeEnvironment.setQualifiers("ja-rJP");
		Host.launch();
		assertEquals("USD  0.99", game.getInAppBillingInterface().GetLocalizedPrice("item1"));	// no JP price
		DBPriceList oList = new DBPriceList(game.getInstance());
		assertEquals(3, oList.GetNumPrices());
		assertEquals("item3", oList.GetPriceId(2));
		assertEquals(15990000, oList.GetPrice("item3", "GB"));
		// A region without a price, or an unknown item, gives 0.
		assertEquals(0, oList.GetPrice("item3", "JP"));
		assertEquals(0, oList.GetPrice("item9", "US"));
		assertEquals("EUR 17,99", oList.GetLocalizedPriceString("item3", Locale.GERMANY));
		assertEquals("EUR  4,49", oList.GetLocalizedPriceString("item2", Locale.ITALY));
		// A locale without a priced country, including a language-only locale, formats as an empty
		// string.
		assertEquals("", oList.GetLocalizedPriceString("item1", Locale.JAPAN));
		assertEquals("", oList.GetLocalizedPriceString("item1", Locale.ENGLISH));
		// Price found by its header name, in a region that starts at an offset
		File oCsv = File.createTempFile("market", ".awb");
		Files.writeString(oCsv.toPath(), "skip\"Product ID\",\"Price\",\"Title\"\n\"a\",\"US;1000000;GB;2500000;\",\"A\"\n");
		// Empties the parsed list, so index 0 is the row parsed next.
		ReflectionHelpers.setField(oList, "m_poPriceDB", new ArrayList<>());
		// Offset 4 skips the four characters of "skip", so parsing starts at the header, and the
		// length covers the rest of the file.
		oList.ParsePriceCSV(new FileInputStream(oCsv).getFD(), 4, oCsv.length() - 4);
		assertEquals("a", oList.GetPriceId(0));
		assertEquals(2500000, oList.GetPrice("a", "GB"));
		// The US value 1000000 formats as "USD 1".
		assertEquals("USD 1", oList.GetLocalizedPriceString("a", Locale.US));
	}

	@Test
	public void helperClaimsItsResultsAndVerifiesSignatures() throws Exception
	{
		Host.launch();
		KeyPair oKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// The test signs its own purchase data, so the helper gets the matching public key,
		// Base64-encoded.
		IabHelper oHelper = new IabHelper(Host.app(), Base64.encodeToString(oKeys.getPublic().getEncoded(), Base64.DEFAULT));
		// Single-element arrays let the lambdas store results that the test reads afterwards.
		IabResult[] aResult = new IabResult[1];
		Purchase[] aPurchase = new Purchase[1];
		Purchase oBought = null;
		oHelper.startSetup(r -> aResult[0] = r);
		Host.idle();
		assertTrue(aResult[0].isSuccess());
		String szData = "{\"productId\":\"item1\",\"purchaseToken\":\"item1\"}";
		Signature oSigner = Signature.getInstance("SHA1withRSA");
		oSigner.initSign(oKeys.getPrivate());
		oSigner.update(szData.getBytes());
		Intent oPaid = new Intent().putExtra("INAPP_PURCHASE_DATA", szData)
				.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(oSigner.sign(), Base64.DEFAULT));
		// The signature stays the same over altered data, so verification must fail.
		Intent oForged = new Intent(oPaid).putExtra("INAPP_PURCHASE_DATA", szData.replace("1", "2"));
		// {result code, expected response}: paid gives 0, forged gives -1003, cancelled gives
		// -1005.
		int[][] aCases = { { Activity.RESULT_OK, 0 }, { Activity.RESULT_OK, -1003 }, { Activity.RESULT_CANCELED, -1005 } };
		for (int[] aCase : aCases)
		{
			oHelper.launchPurchaseFlow(Host.s_oGame.get(), "item1", 7, (r, p) -> { aResult[0] = r; aPurchase[0] = p; }, "");
			// Code 8 is not the flow's 7, so it is ignored and the flow stays open for the next
			// line.
			assertFalse(oHelper.handleActivityResult(8, Activity.RESULT_OK, oPaid));
			assertTrue(oHelper.handleActivityResult(7, aCase[0], aCase[1] == -1003 ? oForged : oPaid));
			assertEquals(aCase[1], aResult[0].getResponse());
			if (aCase[1] == 0)
				oBought = aPurchase[0];
		}
		// An owned item is consumed once; one async operation at a time
		assertEquals("item1", oBought.getSku());
		Host.s_oPlay.own("item1");
		Purchase oPurchase = oBought;
		// The first consume of the purchase gets 0; the second gets response 8 from the service.
		for (int iExpected : new int[] { 0, 8 })
		{
			oHelper.consumeAsync(oPurchase, (p, r) -> aResult[0] = r);
			// While the consume is running, start throws for any other operation.
			assertThrows(IllegalStateException.class, () -> oHelper.queryInventoryAsync(false, null, null));
			Host.idle();
			assertEquals(iExpected, aResult[0].getResponse());
		}
	}
}
