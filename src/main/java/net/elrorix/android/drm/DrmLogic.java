package net.elrorix.android.drm;

import java.util.HashMap;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.PhysicalAsset;

/**
 * What a title allows on this device: streaming and downloading need the right (can_stream / can_download), an
 * asset of that kind from either LASP (or the forced one), and a device that the config's unsupported-model
 * lists do not exclude. A locker not yet migrated to rights (on a device without native Widevine) plays only
 * titles that have a V1 asset.
 */
public class DrmLogic {
    private static final int WB_STREAM = 0, SONIC_STREAM = 1, WB_DOWNLOAD = 2, SONIC_DOWNLOAD = 3;

    public boolean isNativeWv() {
        return Drm.isDeviceCompatibleWithWVM();
    }

    /** False on the models of the config's VOB-unsupported list. */
    public boolean isDeviceStreamingCompatible() {
        return !ElrorixApplication.isVOBUnsupported();
    }

    public boolean isAssetPlayable(ContentLocker content) {
        return content != null && content.canStream() && isDeviceStreamingCompatible()
                && hasAsset(content, WB_STREAM, SONIC_STREAM) && isRightsCompatible(content);
    }

    public boolean isAssetDownloadable(ContentLocker content) {
        return content != null && content.canDownload() && isDeviceStreamingCompatible()
                && hasAsset(content, WB_DOWNLOAD, SONIC_DOWNLOAD) && isRightsCompatible(content);
    }

    /** The LASP to try after lasp failed, or null when the title has no asset of the other one. */
    ContentLocker.Lasp fallbackLasp(ContentLocker content, String lasp) {
        ContentLocker.Lasp other = ContentLocker.Lasp.SONIC.toString().equalsIgnoreCase(lasp) ? ContentLocker.Lasp.WB
                : ContentLocker.Lasp.SONIC;
        int slot = other == ContentLocker.Lasp.WB ? WB_STREAM : SONIC_STREAM;
        return content != null && !content.getLaspAvail()[slot].isEmpty() ? other : null;
    }

    private boolean hasAsset(ContentLocker content, int wbSlot, int sonicSlot) {
        HashMap<String, PhysicalAsset.Definition>[] avail = content.getLaspAvail();
        ContentLocker.Lasp forced = ElrorixApplication.getForcedLasp();
        boolean wb = !avail[wbSlot].isEmpty(), sonic = !avail[sonicSlot].isEmpty();
        if (forced == ContentLocker.Lasp.WB) {
            return wb;
        } else if (forced == ContentLocker.Lasp.SONIC) {
            return sonic;
        }
        return wb || sonic;
    }

    private boolean isRightsCompatible(ContentLocker content) {
        if (ElrorixApplication.hasMigratedToRights()) {
            return true;
        }
        List<PhysicalAsset> assets = content.getPhysical_assets_list();
        if (assets != null) {
            for (PhysicalAsset a : assets) {
                if (a.isV1()) {
                    return true;
                }
            }
        }
        return false;
    }
}
