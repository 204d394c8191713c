package com.quariren.android.weather4d;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the mounted storage volumes: the primary external storage first, then the other volumes
 * under the storage root sorted by name, so the same volumes always come in the same order.
 */
public final class StorageUtils {

    public static final class StorageVolume {
        public final File path;

        StorageVolume(File path) {
            this.path = path;
        }
    }

    /** The volume broadcasts (mounted, unmounted, removed) that the storage receivers listen to. */
    public static IntentFilter mediaFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addDataScheme("file");
        return filter;
    }

    public static List<StorageVolume> getVolumes() {
        List<StorageVolume> volumes = new ArrayList<StorageVolume>();
        File primary = Environment.getExternalStorageDirectory();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            volumes.add(new StorageVolume(primary));
        }
        File root = Build.VERSION.SDK_INT >= 30 ? Environment.getStorageDirectory() : new File("/storage");
        File[] dirs = root.listFiles();
        if (dirs == null) {
            return volumes;
        }
        Arrays.sort(dirs);
        for (File dir : dirs) {
            // The primary volume and folders that hold no volume of their own (emulated, self) are
            // not mounted volumes here.
            if (!dir.equals(primary) && dir.isDirectory()
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                volumes.add(new StorageVolume(dir));
            }
        }
        return volumes;
    }
}
