/*
 * Holds keystore bytes built once at class load; getData returns that same array each time, not a
 * copy.
 */
package com.quariren.android.weather4d;

public final class KeyStoreData {
   // PKCS#12 keystore bytes (placeholder)
   private static byte[] data = toByteArray(new int[]{});

   public static byte[] getData() {
      return data;
   }

   private static byte[] toByteArray(int[] list) {
      byte[] arr = new byte[list.length];

      for(int i = 0; i < list.length; ++i) {
         // The cast keeps the low eight bits, so 200 becomes -56.
         arr[i] = (byte)list[i];
      }

      return arr;
   }
}
