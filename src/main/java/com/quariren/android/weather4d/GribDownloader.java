/*
 * Downloads GRIB forecast files for a zone's models over HTTPS and passes the finished zone to a
 * DownloadListener. startDownload checks access for any model not named "GFS", then creates a
 * DownloadTask and posts a ZoneSaveTask that holds it on the anchor view. The static
 * prepareModelUrls builds each model's request URL and local file name from grid-snapped bounds,
 * model codes and device and account details. The task can refresh the current-cycle lists and
 * skip up-to-date models. It streams each gzip response into a temp file and renames it, sending
 * UI work through runOnUiThread. The fields running, failed, progressDialog and bytesDownloaded
 * are shared between the UI thread and the background task.
 */
package com.quariren.android.weather4d;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public final class GribDownloader {

    /**
     * Held as MainActivity because the code reads its billingListener, cipher and wasPaused
     * members, so the constructor's cast throws if another Activity is passed.
     */
    MainActivity activity;
    ProgressDialog progressDialog;
    /**
     * When true, the status lists are not fetched again and no model is skipped as already
     * current; startDownload overwrites it on each online start.
     */
    boolean useCachedCycles = true;
    /**
     * Set true as a model download starts, and false on cancel, on error and at the end;
     * startDownload returns early while it is true.
     */
    public boolean running;
    Zone zone;
    DownloadListener listener;
    DownloadTask task;
    /**
     * Lines of the two status pages, read at a fixed index per model name in doInBackground; the
     * values keep their previous contents while cached cycles are used.
     */
    String[] gfsCycles;
    String[] arCycles;
    String kilobytesLabel;
    String megabytesLabel;

    View anchorView;

    int pendingCount;
    String pendingMessage;
    /**
     * Set by startDownload and cleared after each successfully renamed file; onPostExecute
     * notifies the listener only when it is false.
     */
    boolean failed;
    /**
     * Decompressed byte count of the model being downloaded, reset to zero at the start of each
     * file.
     */
    long bytesDownloaded = 0;

    /**
     * Receives the zone once its downloads are done, either from onPostExecute or directly from
     * startDownload when offline without cache.
     */
    public interface DownloadListener {
        void onZoneReady(Zone zone);
    }

    GribDownloader(Activity activity, DownloadListener listener) {
        this.activity = (MainActivity) activity;
        this.listener = listener;
        // Install the client certificate for all HTTPS connections
        try {
            // Builds a PKCS12 key store from the KeyStoreData bytes; its key managers present that
            // certificate, while PlatformTrustManager decides which servers to trust. Setting the
            // default socket factory affects every HttpsURLConnection opened later in the process,
            // including those in DownloadTask. If any step throws, the default factory stays as it
            // was.
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(new ByteArrayInputStream(KeyStoreData.getData()), "".toCharArray());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
            keyManagerFactory.init(keyStore, "".toCharArray());
            KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, new TrustManager[]{new PlatformTrustManager(this)}, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {

        }
    }

    /**
     * Wraps a longitude into [0, 360) by repeated steps of 360, e.g. -61.5 becomes 298.5 and 725
     * becomes 5.
     */
    private static double normalize(double d){
        while (d >= 360)
            d -= 360;
        while (d < 0)
            d += 360;
        return d;
    }

    /**
     * Reads the whole stream as UTF-8 text. readLine strips each line ending and a single "\n" is
     * appended, so CRLF input comes back with LF endings. On a read error it returns the text
     * gathered so far, and the stream is closed in every case.
     */
    private static String readStream(InputStream in) throws UnsupportedEncodingException {

        BufferedReader reader = null;
        reader = new BufferedReader( new InputStreamReader(in, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while (( line = reader.readLine()) != null)
            {
                sb.append( line + "\n" );
            }
        }
        catch ( IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                in.close();
            }
            catch ( IOException e)
            {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Returns an empty string on a malformed URL or an I/O failure, so a caller splitting the
     * result gets a single empty line.
     */
    public static String fetchUrl(String webAdd) {

        String data = "";
        try {
            URL url = new URL(webAdd);
            URLConnection urlc = url.openConnection();

            data = readStream(urlc.getInputStream());

        } catch (MalformedURLException e) {

        } catch (IOException e) {

        }
        return data;
    }

    /**
     * Fills in m.url and m.path for every model of the zone; nothing is downloaded here.
     */
    static void prepareModelUrls(GribDownloader downloader, Zone zone) {
        for (Zone.Model m : zone.models) {
            float gridStep = m.gridStep;
            // Snap the zone bounds to the model grid
            double lonSpan = (float) Math.floor((zone.lonMax - zone.lonMin) / gridStep) * gridStep;
            double latSpan = (float) Math.floor((zone.latMax - zone.latMin) / gridStep) * gridStep;
            // Example with gridStep 0.5, zone latMin 43.3 and latMax 47.9: latSpan is
            // floor(4.6/0.5)*0.5 = 4.5, latMin is floor(86.6)*0.5 = 43.0, and latMax is 47.5. The
            // span is floored from the raw span and not from the snapped edges, so the snapped max
            // can fall below the zone's max.
            double latMin = (float) Math.floor(zone.latMin / gridStep) * gridStep;
            double lonMin = (float) Math.floor(zone.lonMin / gridStep) * gridStep;
            double latMax = latMin + latSpan;
            double lonMax = lonSpan + lonMin;
            // Some model kinds divide timespan by 24 to send days, while others send it unchanged.
            int days = 0;
            // Only the eastern edge is tested: a snapped range of 350..370 becomes -10..10, while
            // a negative lonMin is left as it is.
            if (lonMax >= 360) {
                lonMin -= 360;
                lonMax -= 360;
            }
            String params = "";
            // Each name test below is a separate if on distinct names, so at most one matches; an
            // unknown name keeps days 0, an empty prefix and the 3-hour step.
            int step = 3;
            if (m.name.contentEquals("GFS")) {
                days = m.timespan / 24;
                params = "+B";
                // A nonzero timeStep in minutes becomes whole hours by integer division, e.g. 180
                // gives 3 and 90 gives 1.
                if (m.timeStep != 0)
                    step = m.timeStep / 60;
            }
            if (m.name.contentEquals("GFS025")) {
                days = m.timespan / 24;
                params = "+D";
                if (m.timeStep != 0)
                    step = m.timeStep / 60;
            }
            if (m.name.contentEquals("NAM")) {
                days = m.timespan;
                params = "+C";
                if (m.timeStep != 0)
                    step = m.timeStep / 60;
            }
            if (m.name.contentEquals("GEM")) {
                days = m.timespan / 24;
                params = "+6";
            }
            if (m.name.contentEquals("COAMPS Europe")) {
                days = m.timespan / 24;
                params = "+:";
                step = 6;
            }
            if (m.name.contentEquals("COAMPS West Atlantic")) {
                days = m.timespan / 24;
                params = "+7";
                step = 6;
            }
            if (m.name.contentEquals("COAMPS Central America")) {
                days = m.timespan / 24;
                params = "+8";
                step = 6;
            }
            if (m.name.contentEquals("COAMPS East Pacific")) {
                days = m.timespan / 24;
                params = "+9";
                step = 6;
            }
            if (m.name.contentEquals("WRF Europe")) {
                days = m.timespan;
                params = "+1";
                step = 1;
            }
            if (m.name.contentEquals("WRF France")) {
                days = m.timespan;
                params = "+;";
                step = 1;
            }
            if (m.name.contentEquals("WRF Greece")) {
                days = m.timespan;
                params = "+A";
                step = 1;
            }
            if (m.name.contentEquals("WRF NW Africa")) {
                days = m.timespan;
                params = "+2";
                step = 1;
            }
            if (m.name.contentEquals("WRF Azores")) {
                days = m.timespan;
                params = "+3";
                step = 1;
            }
            if (m.name.contentEquals("WRF Lesser Antilles")) {
                days = m.timespan;
                params = "+4";
                step = 1;
            }
            if (m.name.contentEquals("WRF Greater Antilles")) {
                days = m.timespan;
                params = "+5";
                step = 1;
            }
            if (m.name.contentEquals("FNMOC WW3 Euro")) {
                days = m.timespan;
                params = "+0W";
                step = 3;
            }
            if (m.name.contentEquals("FNMOC WW3 Global")) {
                days = m.timespan;
                params = "+0X";
                step = 3;
            }
            if (m.name.contentEquals("MyOcean Global HR")) {
                days = m.timespan;
                params = "+0H";
                step = 3;
            }
            if (m.name.contentEquals("MyOcean Global")) {
                days = m.timespan;
                params = "+0G";
                step = 3;
            }
            if (m.name.contentEquals("MyOcean IBI")) {
                days = m.timespan / 24;
                params = "+0I";
                step = 3;
            }
            if (m.name.contentEquals("MyOcean Med")) {
                days = m.timespan;
                params = "+0M";
                step = 3;
            }
            if (m.name.contentEquals("MyOcean Baltic")) {
                days = m.timespan;
                params = "+0N";
                step = 3;
            }
            if (m.name.contentEquals("Arome")) {
                days = m.timespan;
                params = "+E";
                step = 1;
            }
            if (m.name.contentEquals("Arpège Europe")) {
                days = m.timespan;
                params = "+F";
                step = 1;
            }
            if (m.name.contentEquals("Arome HD")) {
                days = m.timespan;
                params = "+G";
                step = 1;
            }
            if (m.name.contentEquals("Arome Antilles")) {
                days = m.timespan;
                params = "+E";
                step = 1;
            }
            if (m.name.contentEquals("Arome Guyane")) {
                days = m.timespan;
                params = "+G";
                step = 1;
            }
            if (m.name.contentEquals("Arome Polynesie")) {
                days = m.timespan;
                params = "+H";
                step = 1;
            }
            if (m.name.contentEquals("Arome Calédonie")) {
                days = m.timespan;
                params = "+i";
                step = 1;
            }
            if (m.name.contentEquals("Arome Indien")) {
                days = m.timespan;
                params = "+j";
                step = 1;
            }

            // Appends one code per requested parameter in m.params order; unknown names add
            // nothing and "UGRD VGRD" adds two letters, so a "+B" prefix with [UGRD VGRD, PRMSL]
            // gives "+BUVP".
            for (String p : m.params) {
                if (p.contentEquals("UGRD VGRD"))
                    params = params + "UV";
                if (p.contentEquals("GUST"))
                    params = params + "E";
                if (p.contentEquals("PRMSL"))
                    params = params + "P";
                if (p.contentEquals("TMP"))
                    params = params + "T";
                if (p.contentEquals("TCDC"))
                    params = params + "C";
                if (p.contentEquals("APCP"))
                    params = params + "R";
                if (p.contentEquals("CSNOW"))
                    params = params + "S";
                if (p.contentEquals("CAPE"))
                    params = params + "A";
            }

            // All fields start with defaults and are assigned in order inside one try, so the
            // first exception leaves every later field at its default. For example, a null from
            // getGoogleAccount makes URLEncoder.encode throw, and deviceId, locale and the billing
            // values stay empty.
            String deviceId = "";
            String osVersion = Build.VERSION.RELEASE;
            String locale = "";
            String deviceModel = "";
            String accountName = "";
            String appVersion = "";
            String info = "no";
            String orderId = "";
            String purchaseToken = "";
            try {
                PackageInfo pInfo = downloader.activity.getPackageManager()
                        .getPackageInfo(downloader.activity.getPackageName(), 0);
                appVersion = pInfo.versionName + "-" + pInfo.versionCode;
                deviceModel = URLEncoder.encode(Build.MODEL, "utf-8");
                accountName = URLEncoder.encode(downloader.getGoogleAccount(), "utf-8");
                deviceId = DeviceIdentifier.md5(DeviceIdentifier.resolveDeviceId(downloader.activity));
                locale = URLEncoder.encode(Locale.getDefault().toString(), "utf-8");
                // Billing values come only from a present billingListener; info otherwise stays
                // "no".
                if (downloader.activity.billingListener != null)
                    info = downloader.activity.billingListener.info;
                if (downloader.activity.billingListener != null)
                    purchaseToken = URLEncoder.encode(downloader.activity.billingListener.purchaseToken, "utf-8");
                else
                    purchaseToken = "";
                if (downloader.activity.billingListener != null)
                    orderId = URLEncoder.encode(downloader.activity.billingListener.orderId, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Uses the last fix from any enabled provider, or sends 0,0 when none is available.
            Location location = downloader.getLastKnownLocation();
            double latitude = 0;
            double longitude = 0;
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }

            // Without access, every model goes to "grib2". With access, the names listed here go
            // to "grib4" and all others to "grib". hasAccess is evaluated again for each model.
            String server = "grib";
            if (!downloader.hasAccess())
                server = "grib2";
            else if (m.name.contentEquals("Arome"))
                server = "grib4";
            else if (m.name.contentEquals("Arpège Europe"))
                server = "grib4";
            else if (m.name.contentEquals("Arome HD"))
                server = "grib4";
            else if (m.name.contentEquals("Arome Antilles"))
                server = "grib4";
            else if (m.name.contentEquals("Arome Guyane"))
                server = "grib4";
            else if (m.name.contentEquals("Arome Polynesie"))
                server = "grib4";
            else if (m.name.contentEquals("Arome Calédonie"))
                server = "grib4";
            else if (m.name.contentEquals("Arome Indien"))
                server = "grib4";

            // Each name routed to grib4 also gets its own servlet; only the Antilles one sends
            // longitudes normalized into [0, 360), and the others send the snapped values, which
            // may be negative.
            String servlet = "GribServ";
            double urlLonMin = lonMin;
            double urlLonMax = lonMax;
            if (m.name.contentEquals("Arome")) {
                servlet = "GribServArome";
            } else if (m.name.contentEquals("Arpège Europe")) {
                servlet = "GribServArpege";
            } else if (m.name.contentEquals("Arome HD")) {
                servlet = "GribServAromeHD";
            } else if (m.name.contentEquals("Arome Antilles")) {
                servlet = "GribServAromeAntilles";
                urlLonMin = normalize(lonMin);
                urlLonMax = normalize(lonMax);
            } else if (m.name.contentEquals("Arome Guyane")) {
                servlet = "GribServAromeGuyane";
            } else if (m.name.contentEquals("Arome Polynesie")) {
                servlet = "GribServAromePolynesie";
            } else if (m.name.contentEquals("Arome Calédonie")) {
                servlet = "GribServAromeCaledonie";
            } else if (m.name.contentEquals("Arome Indien")) {
                servlet = "GribServAromeIndien";
            }

            // Locale.US keeps '.' as the decimal separator whatever the device locale is. Bounds
            // use four decimals and Res uses two, and Key is always 0.
            m.url = String.format(Locale.US,
                    "https://%s.maritime-service.example/%s?LatMin=%.4f&LatMax=%.4f&LonMin=%.4f&LonMax=%.4f&Res=%.2f&Step=%d&Days=%d&Params=%s&UDID=%s&App=%s&Key=%d&Name=%s&Version=%s&Locale=%s&VersionOS=%s&Model=%s&Latitude=%f&Longitude=%f&beta=false&info=%s&io=%s&pt=%s",
                    server, servlet, latMin, latMax, urlLonMin, urlLonMax,
                    gridStep, step, days, params, deviceId, downloader.activity.getPackageName(),
                    0, accountName, appVersion, locale, osVersion, deviceModel, latitude, longitude,
                    info, orderId, purchaseToken);
            // The name is relative to the GRIBs folder that DownloadTask renames the finished temp
            // file into.
            m.path = zone.baseName + "-" + m.name + ".grb";
        }
    }

    /**
     * The key is the product id encrypted with an md5 of "W4D:" plus the account name (a null
     * account gives "W4D:null"). The stored value is decrypted unless it is the default "0", and
     * then parsed as epoch milliseconds. The result is true only when now is before that instant.
     * The default parses to the epoch start and yields false, and any exception also yields false.
     */
    private boolean hasPurchase(String base) {
        boolean rv = false;

        try {
            String code = DeviceIdentifier.md5("W4D:"+getGoogleAccount());

            base = activity.cipher.encrypt(code,base);
            String ldate = GlobalSettingsActivity.getValue(base, "0");
            if (!ldate.contentEquals("0")) {
                ldate = activity.cipher.decrypt(code, ldate);
            }

            Long l = Long.parseLong(ldate);

            Date expDate  = new Date(l);
            Calendar cal = Calendar.getInstance();
            cal.setTime(expDate);
            if (Calendar.getInstance().before(cal))
                rv = true;

        } catch (Exception e) {

        }


        return rv;
    }

    /**
     * Downloads the models in the first list argument one after another on a background thread,
     * publishing progress in kilobytes.
     */
    final class DownloadTask extends AsyncTask<ArrayList<Zone.Model>, Integer, String> {
        /**
         * Outer instance handed to the Runnable tasks posted to the UI thread.
         */
        final GribDownloader downloader = GribDownloader.this;

        protected String doInBackground(ArrayList<Zone.Model>... allmodels) {
            String rv = "";
            activity.runOnUiThread(new KeepScreenOnTask(this));

            // A failed fetch leaves one empty line, so parsing index 0 or reading any higher index
            // throws. That is caught below and leaves currTs at 0, so no model is skipped.
            if (!useCachedCycles) {
                String gfs_status = fetchUrl("http://grib.maritime-service.example/status/currentCycles.html");

                gfsCycles = gfs_status.split("\\r?\\n");

                String ar_status = fetchUrl("http://grib4.maritime-service.example/status/currentCycles.html");

                arCycles = ar_status.split("\\r?\\n");
            }
            // Cancellation is checked before each model; breaking out returns null and leads to
            // onCancelled.
            for (Zone.Model m : allmodels[0]) {
                if (isCancelled()) {
                    running = false;
                    break;
                }
                HttpsURLConnection connection = null;
                OutputStream output = null;
                GZIPInputStream gzin = null;
                CountingInputStream input = null;

                // Converts refDate, in epoch seconds, into a yyyyMMddHH number in GMT, matching
                // the form of the status lines. It stays -1 when refDate is missing or
                // unparseable.
                long downloadedTs = -1;
                if (m.refDate != null) {
                    try {
                        long refSeconds = Long.parseLong(m.refDate);

                        Date refDate = new Date(
                                refSeconds * 1000L);
                        SimpleDateFormat dateFormatter = new SimpleDateFormat(
                                "yyyyMMddHH");
                        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                        downloadedTs = Long.parseLong(dateFormatter
                                .format(refDate));
                    } catch (Exception e) {

                    }
                }

                // Picks the status line at a fixed index per name: the first list for most models
                // and the second for the grib4 names (both MyOcean global names read index 16).
                // Because both values are yyyyMMddHH numbers, plain numeric comparison orders them
                // in time. Any parse or index error leaves 0, which never causes a skip.
                long currTs = 0;
                try {
                    if (!useCachedCycles) {
                        if (m.name.contentEquals("GFS"))
                            currTs = Long.parseLong(gfsCycles[0]);
                        if (m.name.contentEquals("GFS025"))
                            currTs = Long.parseLong(gfsCycles[21]);
                        if (m.name.contentEquals("GEM"))
                            currTs = Long.parseLong(gfsCycles[7]);
                        if (m.name.contentEquals("COAMPS Europe"))
                            currTs = Long.parseLong(gfsCycles[11]);

                        if (m.name.contentEquals("COAMPS West Atlantic"))
                            currTs = Long.parseLong(gfsCycles[8]);

                        if (m.name.contentEquals("COAMPS Central America"))
                            currTs = Long.parseLong(gfsCycles[9]);

                        if (m.name.contentEquals("COAMPS East Pacific"))
                            currTs = Long.parseLong(gfsCycles[10]);

                        if (m.name.contentEquals("WRF Europe"))
                            currTs = Long.parseLong(gfsCycles[2]);
                        if (m.name.contentEquals("WRF France"))
                            currTs = Long.parseLong(gfsCycles[12]);
                        if (m.name.contentEquals("WRF Greece"))
                            currTs = Long.parseLong(gfsCycles[13]);

                        if (m.name.contentEquals("WRF NW Africa"))
                            currTs = Long.parseLong(gfsCycles[3]);
                        if (m.name.contentEquals("WRF Azores"))
                            currTs = Long.parseLong(gfsCycles[4]);
                        if (m.name.contentEquals("WRF Lesser Antilles"))
                            currTs = Long.parseLong(gfsCycles[5]);
                        if (m.name.contentEquals("WRF Greater Antilles"))
                            currTs = Long.parseLong(gfsCycles[6]);
                        if (m.name.contentEquals("FNMOC WW3 Euro"))
                            currTs = Long.parseLong(gfsCycles[14]);
                        if (m.name.contentEquals("FNMOC WW3 Global"))
                            currTs = Long.parseLong(gfsCycles[15]);
                        if (m.name.contentEquals("MyOcean Global HR"))
                            currTs = Long.parseLong(gfsCycles[16]);
                        if (m.name.contentEquals("MyOcean Global"))
                            currTs = Long.parseLong(gfsCycles[16]);
                        if (m.name.contentEquals("MyOcean IBI"))
                            currTs = Long.parseLong(gfsCycles[17]);
                        if (m.name.contentEquals("MyOcean Med"))
                            currTs = Long.parseLong(gfsCycles[18]);
                        if (m.name.contentEquals("MyOcean Baltic"))
                            currTs = Long.parseLong(gfsCycles[19]);
                        if (m.name.contentEquals("NAM"))
                            currTs = Long.parseLong(gfsCycles[20]);
                        if (m.name.contentEquals("Arome"))
                            currTs = Long.parseLong(arCycles[22]);
                        if (m.name.contentEquals("Arpège Europe"))
                            currTs = Long.parseLong(arCycles[23]);
                        if (m.name.contentEquals("Arome HD"))
                            currTs = Long.parseLong(arCycles[24]);
                        if (m.name.contentEquals("Arome Antilles"))
                            currTs = Long.parseLong(arCycles[25]);
                        if (m.name.contentEquals("Arome Guyane"))
                            currTs = Long.parseLong(arCycles[26]);
                        if (m.name.contentEquals("Arome Polynesie"))
                            currTs = Long.parseLong(arCycles[27]);
                        if (m.name.contentEquals("Arome Calédonie"))
                            currTs = Long.parseLong(arCycles[28]);
                        if (m.name.contentEquals("Arome Indien"))
                            currTs = Long.parseLong(arCycles[29]);
                    }
                } catch (Exception e) {

                }

                // Skip models whose local file is already from the current cycle
                if (currTs != 0 && currTs <= downloadedTs && !useCachedCycles)
                    continue;

                // Posted for each model as long as progressDialog is still null;
                // showProgressDialog is what assigns it.
                if (progressDialog == null) {
                    activity.runOnUiThread(new ModelSelectTask(this, m));
                }

                running = true;

                try {
                    // Initialise connection
                    URL url = new URL(m.url);
                    connection = (HttpsURLConnection) url.openConnection();
                    // Asking for identity encoding keeps transport compression off, so
                    // Content-Length refers to the bytes actually received. The body itself is
                    // still decoded as gzip below.
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    // This sends the request. For an error status, getInputStream later throws an
                    // IOException, which sends the model to the catch branch.
                    int resCode = connection.getResponseCode();

                    // Is -1 when the server gives no length; the value is passed unchanged to
                    // DownloadProgressTask.
                    int fileLength = connection.getContentLength();
                    activity.runOnUiThread(new DownloadProgressTask(this, m, fileLength));

                    rv = "fileLength=" + fileLength + " Response code="
                            + resCode + " Header="
                            + connection.getHeaderField("Content-Length");

                    // Start Download
                    input = new CountingInputStream(
                            new BufferedInputStream(connection.getInputStream()));

                    // The counting stream sits under the gzip layer, so getCount measures
                    // compressed bytes, comparable with fileLength, while total counts
                    // decompressed bytes.
                    gzin = new GZIPInputStream(input);

                    // Every model writes the same temp file; this works because models are
                    // processed one at a time and each is renamed before the next starts.
                    output = new FileOutputStream(activity.getFilesDir().getAbsolutePath()
                                    + "/GRIBs/tmp.grb");

                    bytesDownloaded = 0;
                    byte data[] = new byte[8192];
                    int i = 0;
                    long total = 0;
                    // Cancelling mid-stream closes the streams and returns at once without
                    // renaming, so the model's target file keeps its previous contents.
                    while ((i = gzin.read(data)) != -1) {
                        if (isCancelled()) {
                            gzin.close();
                            output.close();
                            running = false;
                            return null;
                        }
                        total += i;
                        bytesDownloaded = total;
                        // Progress is the compressed count in KB, e.g. 3,500,000 bytes gives 3417.
                        publishProgress(input.getCount() / 1024);
                        output.write(data, 0, i);
                    }

                    // Output is flushed and closed before the rename, so the moved file holds all
                    // written bytes.
                    output.flush();
                    output.close();

                    gzin.close();
                    input.close();
                    connection.disconnect();

                    File from = new File(
                            activity.getFilesDir().getAbsolutePath()
                                    + "/GRIBs/tmp.grb");
                    File to = new File(
                            activity.getFilesDir().getAbsolutePath()
                                    + "/GRIBs/" + m.path);
                    // The temp file moves to the model's path only after the whole stream has been
                    // written, so a partial download is never left under that name.
                    from.renameTo(to);

                    rv = "Successful download grib file: " + to.getCanonicalPath();
                    // failed is only ever cleared here; an error in a later model does not set it
                    // back.
                    failed = false;

                } catch (Exception e) {
                    // Each opened resource is closed in its own try, so one failed close does not
                    // skip the others. The loop then continues with the next model.
                    running = false;
                    activity.runOnUiThread(new NavigationScreenOffTask(this));
                    try {
                        if (output != null)
                            output.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    try {
                        if (gzin != null)
                            gzin.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    try {
                        if (input != null)
                            input.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }

                    // The error dialog is skipped when the failure came from a cancellation.
                    if (!isCancelled()) {
                        activity.runOnUiThread(new DownloadErrorDialogTask(this));
                    }

                }
            }

            return null;
        }

        /**
         * Runs on the UI thread and is ignored until a progress dialog exists.
         */
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (progressDialog != null) {
                progressDialog.setProgress(progress[0]);
            }

        }

        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread in place of onPostExecute after a cancel, and resets the shared
         * state so that a new download can start.
         */
        protected void onCancelled() {
            progressDialog = null;
            running = false;
            activity.runOnUiThread(new NavigationScreenOffCheckTask(this));
        }

        /**
         * The listener gets the zone only when failed is false and the activity was not paused.
         * The state is then reset so that startDownload is accepted again.
         */
        protected void onPostExecute(String result) {

            activity.runOnUiThread(new NoOpTask(this));

            if (progressDialog != null)
                progressDialog.dismiss();

            if (!failed && !activity.wasPaused) {
                listener.onZoneReady(zone);
            }

            progressDialog = null;
            running = false;
            super.onPostExecute(result);
        }
    }

    /**
     * Walks the enabled providers from last to first and returns the first non-null fix, or null
     * when no provider has one.
     */
    final Location getLastKnownLocation() {
        LocationManager service = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = service.getProviders(true);
        Location bestLocation = null;
        for (int i = providers.size() - 1; i >= 0; i--) {
            Location location = service.getLastKnownLocation(providers.get(i));
            if (location != null) {
                bestLocation = location;
                break;
            }
        }
        return bestLocation;
    }

    /**
     * Access is granted when the yearly subscription has a stored expiry in the future. Otherwise,
     * when "major_b4" is absent (-1), access depends only on whether billingListener exists. When
     * it is present, the stored millis plus one year and 16 days must still lie ahead.
     */
    final boolean hasAccess() {
        boolean rv = true;
        long ldate = MainActivity.preferences.getLong("major_b4",-1);

        if (!hasPurchase("com.quariren.android.weather4d.sub.base.1year")) {
            if (ldate == -1) {
                if (activity.billingListener == null)
                    rv = false;
                else
                    rv = true;
            } else {
                Date expDate  = new Date(ldate);
                Calendar cal = Calendar.getInstance();
                cal.setTime(expDate);
                cal.add(Calendar.YEAR,1);
                cal.add(Calendar.DAY_OF_YEAR,16);

                if (Calendar.getInstance().before(cal))
                    rv = true;
                else
                    rv = false;
            }
        }
        return rv;
    }

    /**
     * Returns the first account name of that type, or null when there is none. Splitting on '@'
     * yields no parts only for a name made entirely of '@' characters, which also returns null.
     */
    public final String getGoogleAccount() {
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<>();

        for (Account account : accounts) {
            possibleEmails.add(account.name);
        }

        if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
            String email = possibleEmails.get(0);
            String[] parts = email.split("@");

            if(parts.length > 0 && parts[0] != null)
                return email;
            else
                return null;
        }else
            return null;
    }

    /**
     * Any model not named "GFS" makes the zone restricted. Without access, a subscribe dialog is
     * shown whose PurchaseConfirmListener receives the same arguments, and the method returns.
     * This check comes before the running test.
     */
    public final void startDownload(Zone zone, View anchorView,
                                    boolean use_cache, boolean failed) {

        this.anchorView = anchorView;

        boolean restricted = false;

        for (Zone.Model m : zone.models) {
            if (!m.name.contentEquals("GFS"))
                restricted = true;
        }

        if (restricted) {
            if (!hasAccess()) {
                PurchaseConfirmListener listener = new PurchaseConfirmListener(this,zone,anchorView,use_cache,failed);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(R.string.subscription).setMessage(R.string.subscription_warning)
                        .setPositiveButton(R.string.i_subscribe, listener)
                        .setNegativeButton(R.string.nothx, listener);

                builder.show();
                return;
            }
        }

        if (running)
            return;

        // Creates a fresh DownloadTask on each start, since an AsyncTask can run only once. The
        // ZoneSaveTask is posted 30 ms later on the anchor view, and nothing is posted when
        // anchorView is null.
        if (AppUtils.isNetworkConnected(activity)) {

            kilobytesLabel = activity.getResources().getString(R.string.kb);
            megabytesLabel = activity.getResources().getString(R.string.mb);
            useCachedCycles = use_cache;
            this.failed = failed;
            this.zone = zone;
            task = new DownloadTask();
            progressDialog = null;
            if (this.anchorView != null) {
                this.anchorView.postDelayed(new ZoneSaveTask(this, zone, task), 30L);

            }
        } else {
            // Offline with use_cache, only the network error dialog is shown. Without cache and
            // not failed, the listener gets the zone at once. Without cache and failed, nothing
            // happens.
            if (use_cache)
                activity.runOnUiThread(new NetworkErrorDialogTask(this));
            if (!failed && !use_cache)
                listener.onZoneReady(zone);
        }

    }

    /**
     * Back and outside touches cannot close the dialog, so the negative button with
     * CancelLoadingClickListener is its only cancel path. The "\n" message reserves space, and the
     * empty number format hides the counter text. Once assigned, it stops further ModelSelectTask
     * posts.
     */
    public final void showProgressDialog() {

        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog
                .setTitle(activity.getResources().getString(R.string.downloading_grib_files));
        progressDialog.setMessage("\n");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgressNumberFormat("");

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources()
                        .getString(R.string.cancel),
                new CancelLoadingClickListener(this));
        progressDialog.show();

    }

}
