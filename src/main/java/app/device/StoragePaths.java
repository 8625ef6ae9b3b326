/*
 * Gathers device facts for the app: the telephony device id, checks for particular device types,
 * whether a call is active, and a list of storage root paths. getStoragePaths tries its sources in
 * order and stops at the first that yields anything: the StorageManager volume list read through
 * reflection, then a fixed table of mount points that exist on disk, then roots derived from the
 * app's external files directories, and finally the primary external storage directory on its own.
 * getVolumes and VolumeInfo serve the first of these steps.
 */
package app.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.elvator.common.DeviceInfo;
import com.elvator.lockscreen.LockScreenApplication;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StoragePaths {

    /**
     * Checked in table order; every entry that exists is kept, not just the first.
     */
    private static final String[] SD_CARD_PATHS = {
            "/mnt/sdcard",
            "/mnt/sdcard/sdcard2",
            "/mnt/sdcard2",
            "/mnt/extrasd_bind",
            "/mnt/sdcard/external_sd",
            "/mnt/extSdCard",
            "/mnt/extsd",
            "/mnt/usbhost1",
            "/storage/sdcard1",
    };


    /**
     * Returns null when the telephony call throws, such as on a missing service or a denied
     * permission.
     */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * A book player carries com.elvator.musicbook in its system image.
     */
    public static boolean isBookPlayerDevice() {
        // Needs LockScreenApplication.instance to be set; the result is false both when the
        // package is absent and when it is installed without the system flag.
        try {
            return (LockScreenApplication.instance.getPackageManager().getApplicationInfo(
                    "com.elvator.musicbook", 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isZteDevice() {
        // Matches one exact device name string; any other value, including close variants, gives
        // false.
        return "ZTE_ZTE BA603_P809S10".equals(DeviceInfo.getDeviceName());
    }

    public static String[] getStoragePaths(Context context, boolean bForceGet) {
        // A null list means reflection failed or no volume path exists on disk, which sends
        // control on to the fallbacks below.
        List<VolumeInfo> volumeInfos = getVolumes(context, bForceGet);
        int noVolumeStorages = 0;
        if (volumeInfos != null) {
            String[] storages = new String[volumeInfos.size()];
            for (int i = 0; i < storages.length; i++) {
                storages[i] = volumeInfos.get(i).path;
            }
            return storages;
        }
        List<String> paths = new ArrayList<String>();
        // Fall back to well-known mount points
        for (String path : SD_CARD_PATHS) {
            if (new File(path).exists()) {
                paths.add(path);
            }
        }

        if (paths.size() > 0) {
            int size = paths.size();
            String[] results = new String[size];
            // With noVolumeStorages at 0 the loop copies every collected path; if only /mnt/sdcard
            // and /storage/sdcard1 exist, the result is those two in table order.
            for (int i = noVolumeStorages; i < size; i++) {
                results[i] = paths.get(i);
            }
            return results;
        }

        paths.clear();
        // Derive storage roots from the app's external files directories
        for (File f : ContextCompat.getExternalFilesDirs(context, null)) {
            if (f != null) {
                // Removing the app-specific suffix leaves the volume root, so
                // /storage/emulated/0/Android/data/<package>/files becomes /storage/emulated/0/
                // with its trailing slash; null entries for unavailable volumes are skipped.
                paths.add(f.getAbsolutePath().replace("Android/data/" + context.getPackageName() + "/files", ""));
            }
        }
        if (paths.size() > 0) {
            int size = paths.size();
            String[] results = new String[size];
            for (int i = noVolumeStorages; i < size; i++) {
                results[i] = paths.get(i);
            }
            return results;
        }

        // Last resort, which always returns a one-element array.
        return new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()};
    }


    /**
     * Calls StorageManager's getVolumePaths and getVolumeList by reflection and pairs their
     * entries by index. A null context or service gives null; an exception stops the scan and
     * returns whatever was collected so far, or null if nothing was, since an empty list is also
     * turned into null.
     */
    static List<VolumeInfo> getVolumes(Context context, boolean forceGet) {
        if (context == null) {
            return null;
        }
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (sm == null) {
            return null;
        }
        Method method;
        List<VolumeInfo> list = null;
        try {
            method = sm.getClass().getMethod("getVolumePaths");
            String[] volumePaths = null;
            if (method != null) {
                volumePaths = (String[]) method.invoke(sm);
            }
            method = sm.getClass().getMethod("getVolumeList");
            Object[] volumeList = null;
            if (method != null) {
                volumeList = (Object[]) method.invoke(sm);
            }
            // Both arrays must be non-empty, and the loop runs only to the shorter length, so
            // unpaired entries are ignored.
            if (!(volumeList == null || volumeList.length <= 0 || volumePaths == null || volumePaths.length <= 0)) {
                Class storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                Method getDescription = null;
                try {
                    getDescription = storageVolumeClazz.getMethod("getDescription");
                } catch (Exception e) {
                }
                Method getPath = null;
                try {
                    getPath = storageVolumeClazz.getMethod("getPath");
                } catch (Exception e2) {
                }
                int min = Math.min(volumeList.length, volumePaths.length);
                int i = 0;
                while (i < min) {
                    if (list == null) {
                        list = new ArrayList<VolumeInfo>();
                    }
                    Object mVolume = volumeList[i];
                    String description = null;
                    if (getDescription != null) {
                        description = (String) getDescription.invoke(mVolume);
                    }
                    String mPath = null;
                    if (getPath != null) {
                        mPath = (String) getPath.invoke(mVolume);
                    }
                    // A volume whose reported path is null or absent on disk is skipped, but its
                    // index is still consumed.
                    if (mPath != null && new File(mPath).exists()) {
                        list.add(new VolumeInfo(volumePaths[i], mPath, description));
                    }
                    i++;
                }
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        return (list == null || list.size() <= 0) ? null : list;
    }

    public static class VolumeInfo {
        String path;

        public VolumeInfo(String point, String path, String description) {
            this.path = path;
        }
    }

    /**
     * A call counts as active when the audio mode is ringtone or in-call, or when the telephony
     * call state is anything other than idle.
     */
    public static boolean isInCall(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int modeM = am.getMode();
        boolean isInCall = false;

        // This model reports an active call with audio mode 4
        if ((Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.PRODUCT).equals("HUAWEI_HUAWEI G610-T00_G610-T00")) {
            if (modeM == 4)
                isInCall = true;
        }

        // These branches only ever set the flag, so the model-specific result above is never
        // cleared here.
        if ((modeM == AudioManager.MODE_RINGTONE) ||
                (modeM == AudioManager.MODE_IN_CALL)) {
            isInCall = true;
        } else if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            isInCall = true;
        }

        return isInCall;
    }
}
