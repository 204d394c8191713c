/*
 * Registers the device with Google Cloud Messaging on a background thread, making up to five
 * attempts. On success it stores registrationId on the activity, hides the HUD, calls onRegistered
 * and stops; on IOException it sleeps and retries with a doubling delay. The status string it
 * returns is not used by onPostExecute.
 */
package com.quariren.android.weather4d;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Random;

/** The Class RegisterDeviceTask. */
final class RegisterDeviceTask extends AsyncTask
{
    
    /** The activity. */
    final MainActivity activity;
    
    /** The random. */
    private final Random random;
    
    
    RegisterDeviceTask(MainActivity activity, Random r)
    {
    	this.activity = activity;
      random = r;
    }

    
    protected final Object doInBackground(Object[] args)
    {
      String status = "";
      // nextInt(1000) yields 0 to 999, so the first wait is 2000 to 2999 ms; starting at 2500 ms
      // the waits are 2500, 5000, 10000 and 20000, 37.5 s in all.
      long backoff = random.nextInt(1000) + 2000;
      for (int i = 1; i <= 5; i++)
      {
        try
        {
          if (activity.gcm == null)
          {
            activity.gcm = GoogleCloudMessaging.getInstance(activity);
          }
          // register blocks, which is why this runs in doInBackground; the activity fields are
          // written from this worker thread.
          activity.registrationId = activity.gcm.register(activity.senderId);
          status = "Device registered, registration ID=" + activity.registrationId;
          activity.hideHudDelayed();
          activity.onRegistered(activity, activity.registrationId);
          break;
        }
        catch (IOException e)
        {
          status = "Error :" + e.getMessage();
          // No sleep after the fifth failure, since no further attempt follows.
          if (i == 5)
          {
            break;
          }
          try
          {
            Thread.sleep(backoff);
          }
          catch (InterruptedException e1)
          {
            // Restores the interrupt flag cleared by the exception and stops retrying.
            Thread.currentThread().interrupt();
            break;
          }
          // increase backoff exponentially
          backoff *= 2;
        }
      }
      return status;
    }

  	
  	protected final void onPostExecute(Object message)
    {
    
      
    }
  }
