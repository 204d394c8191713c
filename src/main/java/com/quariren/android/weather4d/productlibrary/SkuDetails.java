package com.quariren.android.weather4d.productlibrary;

/**
 * Store listing of one product: its formatted price.
 */
public final class SkuDetails
{
  public final String price;

  public SkuDetails(String price)
  {
    this.price = price;
  }
}
