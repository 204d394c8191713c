/*
 * Turns strings into Base64 DES ciphertext and back, building the key from a password's UTF-8
 * bytes. Both methods return null when either argument is null or when any step throws, such as a
 * password shorter than eight bytes, malformed Base64 or a wrong key, so callers must test for
 * null instead of catching exceptions.
 */
package com.quariren.android.weather4d;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class DesCipher
{
  // member variables
  private String charsetName = "UTF8";
  private String algorithm = "DES";
  private int base64Flags = Base64.DEFAULT;

  public final String encrypt(String password, String unencryptedString)
  {
    String encryptedString = null;

    try
    {
      if (password != null && unencryptedString != null)
      {
        // DESKeySpec uses the first eight bytes of the password and throws InvalidKeyException
        // when fewer are given, which the catch turns into a null result.
        DESKeySpec keySpec = new DESKeySpec(password.getBytes(charsetName));
        SecretKey key = SecretKeyFactory.getInstance(algorithm)
            .generateSecret(keySpec);
        byte[] cleartext = unencryptedString.getBytes(charsetName);
        // No mode or padding is named, so the provider's default for DES applies; decrypt relies
        // on resolving to the same default.
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        encryptedString = Base64.encodeToString(cipher.doFinal(cleartext),
                                                base64Flags);
      }
    }
    catch (Exception e)
    {

    }

    return encryptedString;
  }

  public final String decrypt(String decPassword, String encryptedString)
  {
    String decryptedString = null;

    try
    {
      if (decPassword != null && encryptedString != null)
      {
        byte[] encryptedWithoutB64 = Base64.decode(encryptedString,
                                                   base64Flags);
        DESKeySpec keySpec = new DESKeySpec(decPassword.getBytes(charsetName));
        SecretKey key = SecretKeyFactory.getInstance(algorithm)
            .generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] plainText = cipher.doFinal(encryptedWithoutB64);
        // Decodes with the platform default charset, which on Android is UTF-8, the charset
        // encrypt used for the plaintext.
        decryptedString = new String(plainText);
      }
    }
    catch (Exception e)
    {
    }

    return decryptedString;
  }
}
