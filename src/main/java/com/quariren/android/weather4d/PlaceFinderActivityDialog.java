/*
 * Adds no members, so it runs PlaceFinderActivity's code unchanged.
 */
package com.quariren.android.weather4d;

public class PlaceFinderActivityDialog extends PlaceFinderActivity
{ }
