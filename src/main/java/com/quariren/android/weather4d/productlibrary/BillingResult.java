package com.quariren.android.weather4d.productlibrary;

/**
 * Outcome of a billing call: the store's response code (0 = OK) and a message.
 */
public final class BillingResult
{
  final int response;
  final String message;

  BillingResult(int response, String message)
  {
    this.response = response;
    this.message = message;
  }

  public final boolean isSuccess()
  {
    return response == BillingLibrary.RESPONSE_OK;
  }

  public final boolean isFailure()
  {
    return !isSuccess();
  }

  @Override
  public final String toString()
  {
    return "BillingResult: " + message + " (response " + response + ")";
  }
}
