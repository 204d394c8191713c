/*
 * Configures the expansion-file DownloaderService for this app by supplying its public key, the
 * salt array and W4DAlarmReceiver as the class that receives its alarms.
 */
package com.quariren.android.weather4d;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class W4DDownloaderService extends DownloaderService {    
   public static final byte[] salt = new byte[]{
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20
    };

   @Override
   public final String getPublicKey() {
      return "YOUR_BASE64_PUBLIC_KEY";
   }

   @Override
   public final byte[] getSALT() {
      return salt;
   }

   @Override
   public final String getAlarmReceiverClassName() {
      return W4DAlarmReceiver.class.getName();
   }
}
