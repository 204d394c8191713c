package com.quariren.android.weather4d;

import java.util.ArrayList;

/**
 * Builds the URLs of the zone's models, then starts the download task on them, then saves Zones.
 */
final class ZoneSaveTask implements Runnable {
   final GribDownloader owner;
   private final Zone zone;
   private final GribDownloader.DownloadTask downloadTask;

   ZoneSaveTask(GribDownloader downloader, Zone zone, GribDownloader.DownloadTask task) {
      this.owner = downloader;
      this.zone = zone;
      this.downloadTask = task;
   }

   @Override
   public final void run() {
      GribDownloader.prepareModelUrls(this.owner, this.zone);
      // The zone's model list goes to the task as the only element of a one-item array.
      this.downloadTask.execute(new ArrayList[]{this.zone.models});
      Zones.save();
   }
}
