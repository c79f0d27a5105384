// Stand-in for CameraX's DynamicRangeConversions under the name the code calls: the camera2
// DynamicRangeProfiles constants mapped to the dynamic ranges they stand for.
package app.cameraparams;

import android.hardware.camera2.params.DynamicRangeProfiles;

import app.camera3.DynamicRange;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class DynamicRangeMap {
    /** DynamicRangeProfiles constant (a Long) to DynamicRange. */
    public static final Map profiles;

    static {
        HashMap map = new HashMap();
        map.put(DynamicRangeProfiles.STANDARD, DynamicRange.SDR);
        map.put(DynamicRangeProfiles.HLG10, DynamicRange.HLG_10_BIT);
        map.put(DynamicRangeProfiles.HDR10, DynamicRange.HDR10_10_BIT);
        map.put(DynamicRangeProfiles.HDR10_PLUS, DynamicRange.HDR10_PLUS_10_BIT);
        map.put(DynamicRangeProfiles.DOLBY_VISION_10B_HDR_OEM, DynamicRange.DOLBY_VISION_10_BIT);
        map.put(DynamicRangeProfiles.DOLBY_VISION_10B_HDR_OEM_PO, DynamicRange.DOLBY_VISION_10_BIT);
        map.put(DynamicRangeProfiles.DOLBY_VISION_10B_HDR_REF, DynamicRange.DOLBY_VISION_10_BIT);
        map.put(DynamicRangeProfiles.DOLBY_VISION_10B_HDR_REF_PO, DynamicRange.DOLBY_VISION_10_BIT);
        map.put(DynamicRangeProfiles.DOLBY_VISION_8B_HDR_OEM, DynamicRange.DOLBY_VISION_8_BIT);
        map.put(DynamicRangeProfiles.DOLBY_VISION_8B_HDR_OEM_PO, DynamicRange.DOLBY_VISION_8_BIT);
        map.put(DynamicRangeProfiles.DOLBY_VISION_8B_HDR_REF, DynamicRange.DOLBY_VISION_8_BIT);
        map.put(DynamicRangeProfiles.DOLBY_VISION_8B_HDR_REF_PO, DynamicRange.DOLBY_VISION_8_BIT);
        profiles = Collections.unmodifiableMap(map);
    }

    private DynamicRangeMap() {
    }
}
