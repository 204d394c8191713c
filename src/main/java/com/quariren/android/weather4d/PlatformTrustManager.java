/*
 * X509 trust manager for the grib downloader that forwards every client and server certificate
 * check to the platform's default trust manager. That manager is looked up anew on each call, from
 * a TrustManagerFactory using the default algorithm and key store. A failure to build or find it
 * surfaces as CertificateException, so the check throws.
 */
package com.quariren.android.weather4d;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class PlatformTrustManager implements X509TrustManager {
  final GribDownloader owner;

  PlatformTrustManager(GribDownloader downloader) {
    owner = downloader;
  }

  // Certificate checks are delegated to the platform's default trust store.
  private static X509TrustManager systemTrustManager() throws CertificateException {
    try {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory use the system's default trusted certificates.
      factory.init((KeyStore) null);
      // The first X509TrustManager among the factory's managers is returned.
      for (TrustManager manager : factory.getTrustManagers()) {
        if (manager instanceof X509TrustManager) {
          return (X509TrustManager) manager;
        }
      }
    } catch (GeneralSecurityException e) {
      // NoSuchAlgorithmException or KeyStoreException from the factory is wrapped, so callers see
      // only CertificateException.
      throw new CertificateException(e);
    }
    throw new CertificateException("No default X509TrustManager available");
  }

  @Override
  public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    systemTrustManager().checkClientTrusted(chain, authType);
  }

  @Override
  public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    systemTrustManager().checkServerTrusted(chain, authType);
  }

  @Override
  public final X509Certificate[] getAcceptedIssuers() {
    try {
      return systemTrustManager().getAcceptedIssuers();
    } catch (CertificateException e) {
      // getAcceptedIssuers cannot throw, so a lookup failure yields an empty issuer array.
      return new X509Certificate[0];
    }
  }
}
