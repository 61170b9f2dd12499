package it.ralletix.BLA.services.util;

// Outcome of a billing call: Play's response code (0 = OK) or the helper's own (-1001 ...)
public class IabResult
{
	private final int		m_iResponse;
	private final String	m_szMessage;

	IabResult(final int i_iResponse, final String i_szMessage)
	{
		m_iResponse	= i_iResponse;
		m_szMessage	= i_szMessage + " (response: " + i_iResponse + ")";
	}

	public int		getResponse()	{ return m_iResponse; }
	public String	getMessage()	{ return m_szMessage; }
	public boolean	isSuccess()		{ return m_iResponse == 0; }
	public boolean	isFailure()		{ return !isSuccess(); }
	public String	toString()		{ return "IabResult: " + m_szMessage; }
}
