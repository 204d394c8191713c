package com.quariren.android.weather4d;

import java.util.ArrayList;

/**
 * Runs the downloader's step for the zone, then reports the zone's models, then saves Zones.
 */
final class ZoneSaveTask implements Runnable {
   final GribDownloader owner;
   private final Zone zone;
   private final GribDownloader.DownloadTask callback;

   ZoneSaveTask(GribDownloader downloader, Zone zone, GribDownloader.DownloadTask task) {
      this.owner = downloader;
      this.zone = zone;
      this.callback = task;
   }

   @Override
   public final void run() {
      GribDownloader.prepareModelUrls(this.owner, this.zone);
      // The zone's model list goes to the callback as the only element of a one-item array.
      this.callback.execute(new ArrayList[]{this.zone.models});
      Zones.save();
   }
}
