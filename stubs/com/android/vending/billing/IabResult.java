/*
 * Stand-in for the app store's billing helper, which answers unpaid: the outcome of a call.
 */
package com.android.vending.billing;

public class IabResult
{
	private final boolean _success;
	private final String _message;

	public IabResult(boolean success, String message)
	{
		_success = success;
		_message = message;
	}

	public boolean isSuccess() { return _success; }

	public String getMessage() { return _message; }
}
