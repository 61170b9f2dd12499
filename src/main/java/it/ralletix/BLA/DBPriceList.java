/*
 * Loads per-country prices for purchasable items from a CSV asset and turns them into display
 * strings for the device locale. The constructor asks the game to open the price file. The bytes
 * arrive through setSource, and ParsePriceCSV finds the ID and price columns from the header row,
 * then builds one DBPrice for each data row. Each DBPrice keeps its item ID and a list of country
 * and price pairs, with prices held as integers that the code divides by 1000000 for display.
 * GetLocalizedPriceString puts the currency code in front and pads the amount to the width of the
 * country's highest price.
 */
package it.ralletix.BLA;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

class DBPriceList extends AssetsUser	// This class manages the game items prices per country
{
    private final String	PRICE_FILE_NAME	= "Data/purchase/ANDROID/market.awb";

	// Those below are for parsing the price file.
    private final String	ID_TAB_NAME		= "\"Product ID\"";
    private final String 	PRICE_TAB_NAME	= "\"Price\"";
   
    class DBPrice    //This helper class is used store and parse the prices
    {
    	class CountryPriceStruct {    	    	 
    		private String	m_szCountry		= null;
    		private long	m_lPrice		= 0;
    		
    		protected CountryPriceStruct(final String i_szCountry, final long i_lPrice)
    		{
    			m_szCountry	= i_szCountry;
    			m_lPrice	= i_lPrice;
    		}
			protected String getCountry() { return m_szCountry; }
			protected long getPrice() { return m_lPrice; }
    	};

    	private String		m_szID					= null;
    	private ArrayList<CountryPriceStruct> m_poCountryPriceStruct = new ArrayList<CountryPriceStruct> ();  // this holds a list of country prices
	     
    	/**
    	 * Expects "quoted ID",price list: the ID loses its first and last characters and the price
    	 * list its last two before parsing; anything after a second comma is not used.
    	 */
    	protected DBPrice(final String i_szParameters)  //constructor
     	{
     		final String[] szRowData	= i_szParameters.split(",");
     		m_szID = szRowData[0].substring(1, szRowData[0].length() - 1);
     		ParsePrice(szRowData[1].substring(0, szRowData[1].length() - 2));
     	}
     	
     	protected void ParsePrice(final String i_szCurrencyList)
     	{
         	// Tokens alternate country and price, e.g. "US; 990000; IT; 890000" yields (US,
         	// 990000) and (IT, 890000); the length - 1 bound skips a trailing unpaired token, and
         	// a non-numeric price throws NumberFormatException.
         	final String[] szRowData = i_szCurrencyList.split(";");
         	for (int iIndex = 0; iIndex < szRowData.length - 1; iIndex += 2)
         	{
         		final String szCountry 	= szRowData[iIndex].trim();
         		final long	 lPrice		= Long.parseLong(szRowData[iIndex+1].trim());
         		AddElement(szCountry, lPrice);
         	}
         }
     	
    	 protected void     AddElement  (final String i_szCountry, final long i_lPrice)
    	 {
    		 m_poCountryPriceStruct.add(new CountryPriceStruct(i_szCountry, i_lPrice));    		
    	 }
    	 
     	/**
     	 * Linear search where the first pair for the country wins; a missing country logs an error
     	 * and returns 0, which callers read as unsupported or as no price.
     	 */
     	protected long 	GetPrice	(final String i_szCountry)
     	{
     		CountryPriceStruct	poCountryPriceStruct	= null;     	    
     	    for (int iIndex = 0; iIndex < m_poCountryPriceStruct.size(); ++iIndex)
     	    {
     	    	poCountryPriceStruct = m_poCountryPriceStruct.get(iIndex);
     	    	if(poCountryPriceStruct.getCountry().equals(i_szCountry))
     	    	{
     	    		return poCountryPriceStruct.getPrice(); 
     	    	}
     	    }
     	    Log.e("GetPrice","Country not found");
     		return 0;
     	}
     	 
     	protected String GetID() 
     	{
     		return m_szID;
     	}    	 
    }

    private ArrayList<DBPrice>	m_poPriceDB;

    /**
     * The list must exist before openFile, since setSource adds to it.
     */
    protected DBPriceList(final game i_poGameActivity) 
    {
		super(i_poGameActivity);
		
		m_poPriceDB = new ArrayList<DBPrice> ();		
		super.openFile(PRICE_FILE_NAME);
    }

    public int GetNumPrices()
    {
    	return m_poPriceDB.size();
    }
    
    /**
     * index must be below GetNumPrices().
     */
    public String GetPriceId(final int index)
    {
    	return m_poPriceDB.get(index).GetID();
    }
    
    /**
     * Parses the given range and reports success even when parsing only logged an error.
     */
    @Override
    protected boolean setSource(final FileDescriptor i_pFileDescriptor, final long i_iStart, final long i_iLength) 
    {
    	ParsePriceCSV (i_pFileDescriptor, i_iStart, i_iLength);
    	return true;
    }
    
    //-------------------------------------------------------------------------
    protected void ParsePriceCSV(final FileDescriptor i_pFileDescriptor, final long i_iStart, final long i_iLength)
    {
         // The descriptor can hold more than this asset, so its bytes are found by skipping to the
         // start offset and reading length bytes into memory.
         final FileInputStream 	poFileInputStream 	= new FileInputStream(i_pFileDescriptor);
         try
         {
             final byte[]             aRawData        = new byte[(int) i_iLength];
             poFileInputStream.skip(i_iStart);
             poFileInputStream.read(aRawData, 0, (int) i_iLength);
             final ByteArrayInputStream   poByteArrayInputStream = new ByteArrayInputStream(aRawData);
             final DataInputStream   	poDataStream    = new DataInputStream(poByteArrayInputStream);
             
             boolean bFirstRow  = true;
             String  szLine     = null;
             int     iIndexID    = 0;
             int     iIndexPrice = 0;
             {
                 
                 // The first line is the header; every later line is a data row.
                 while ((szLine = poDataStream.readLine()) != null)
                 {
                     if(true == bFirstRow)
                     {
                         final String[] szRowData = szLine.split(",");
                         for(int iIndex = 0; iIndex < szRowData.length; ++iIndex)
                         {
                             if(szRowData[iIndex].equals(ID_TAB_NAME))
                             {
                                 iIndexID = iIndex;
                             }
                             else if(szRowData[iIndex].equals(PRICE_TAB_NAME))
                             {
                                 iIndexPrice = iIndex;
                             }
                         }
                         // Both indexes start at 0, so if neither header is found they stay equal
                         // and the error is logged; parsing goes on either way.
                         if(iIndexID == iIndexPrice)
                         {
                             Log.e("ParsePriceCSV","Error finding CSV required attributes. Maybe something in the market format has changed");
                         }
                         bFirstRow = false;                      
                     }
                     else    // we are parsing magic numbers here and that's bad.
                     {
                         // Rows are split on comma-quote so a comma inside a quoted cell does not
                         // start a new cell, e.g. "a","b" gives "a" and b"; the ID cell keeps both
                         // quotes and later cells keep only the closing one, which DBPrice strips.
                         final String[] szRowData               = szLine.split(",\"");
                         // Rebuilds the ID and price cells into the comma-joined text that
                         // DBPrice's constructor parses.
                         final String   szPriceParameter        = szRowData[iIndexID] + "," + szRowData[iIndexPrice];
                         // Rows are logged only when the native side is a debug build.
                         if(game.nativeCppTargetIsDebug() == true)
                         {
                             Log.v("ParsePriceCSV","szPriceParameters = " + szPriceParameter);                               
                         }
                         m_poPriceDB.add(new DBPrice(szPriceParameter)); // this will call indirectly some other constructors
                     }            
                 }
             }
         }
         catch (final IOException e)
         {
             // An I/O error stops parsing, and rows already added stay in the list.
             Log.e("ralletix", "Error: " + e.getMessage() + " " + e.getCause());
         }
         finally
         {
             try
             {
                 poFileInputStream.close();
             }
          	 catch (final IOException e)
          	 {
          		 Log.e("ralletix", "Error: " + e.getMessage() + " " + e.getCause());
          	 }
         }
     }        
    //-------------------------------------------------------------------------    
    private String AlignPrice(final String i_szPrice, final String i_szCountry, final Locale i_poLocale)
    {
    	// Pads the price on the left with spaces to the width of the largest price any item has
    	// for this country, formatted the same way; e.g. with a maximum of 19990000, "19.99" has 5
    	// characters, so "0.99" gets one space and becomes " 0.99".
    	String szAlignedPrice = "";
    	long lMaxPrice = 0;
    	for(int iIndex = 0; iIndex < m_poPriceDB.size(); ++iIndex)
    	{
    		long lPrice = m_poPriceDB.get(iIndex).GetPrice(i_szCountry);
    		if(lPrice > lMaxPrice)
    		{
    			lMaxPrice = lPrice;
    		}
    	}
    	final double dMaxPrice = (double)lMaxPrice / 1000000;
    	final NumberFormat 	poNumberFormat		= NumberFormat.getNumberInstance(i_poLocale);
    	final String		szFormattedPrice	= poNumberFormat.format(dMaxPrice);
    	final int			iDeltaLength		= szFormattedPrice.length() - i_szPrice.length();
    	for(int iIndex = 0; iIndex < iDeltaLength; ++iIndex)
    	{
    		szAlignedPrice += " ";    		
    	}
    	
    	return szAlignedPrice + i_szPrice;
    }
    /**
     * Returns an empty string when the locale has no country or the country is not supported;
     * otherwise the currency code, a space and the aligned amount, e.g. "USD 0.99" for en_US and a
     * stored 990000.
     */
    protected String GetLocalizedPriceString (final String i_szID, final Locale i_poSystemLocale)
    {
		String szLocalizedPrice = "";		
    	String szCountry = i_poSystemLocale.getCountry();
    	if(!szCountry.equals("") && IsCountrySupported(szCountry))
    	{
    		Currency poCurrency = Currency.getInstance(i_poSystemLocale);
    		String szCurrency = poCurrency.getCurrencyCode();
    		double dPrice = (double)GetPrice(i_szID, szCountry)/ 1000000;
    		NumberFormat poNumberFormat = NumberFormat.getNumberInstance(i_poSystemLocale);
    		String szFormattedPrice = poNumberFormat.format(dPrice);
    		String szAlignedPrice = AlignPrice(szFormattedPrice, szCountry, i_poSystemLocale);
    		szLocalizedPrice = szCurrency + " " + szAlignedPrice;
    	}
		return szLocalizedPrice;
	}
    /**
     * Support is judged from the first item only, so the list must not be empty, and a country
     * whose price for that item is 0 counts as unsupported.
     */
    protected boolean IsCountrySupported (final String i_szCountry) 
	{
		return m_poPriceDB.get(0).GetPrice(i_szCountry) != 0;
	}
	/**
	 * Finds the item by ID, then the country within it; an unknown ID logs an error and returns 0,
	 * as an unknown country does.
	 */
	protected long GetPrice(final String i_szID, final String i_szCountry)
    {
        for(int iIndex = 0; iIndex < m_poPriceDB.size(); ++iIndex)
        {
            if(m_poPriceDB.get(iIndex).GetID().equals(i_szID))
            {
                return m_poPriceDB.get(iIndex).GetPrice(i_szCountry);
            }
        }
        Log.e("GetPrice","Invalid Currency");
        return 0;
    }
}
