package com.quariren.android.weather4d;

/**
 * Adds nothing; it inherits all behaviour of MapsSubscriptionActivity.
 */
public class MapsSubscriptionActivityDialog extends MapsSubscriptionActivity
{

}
