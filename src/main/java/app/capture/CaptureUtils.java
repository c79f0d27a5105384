/*
 * Adapts platform objects into this app's types. It turns an EncoderProfiles into a MediaProfiles,
 * reads an Intent from a Bundle, maps a camera's recommended ten-bit dynamic range value to a
 * DynamicRange, and forwards two AccessibilityNodeInfo queries. The static methods share no state,
 * so they can be called in any order.
 */
package app.capture;

import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.media.EncoderProfiles;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import app.camera3.DynamicRange;
import app.camera2.CameraCharacteristicsHolder;
import app.cameraparams.DynamicRangeMap;
import app.tasks.AudioProfileInfo;
import app.tasks.MediaProfiles;
import app.tasks.VideoProfileInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class CaptureUtils {
    private static final String KEY_GOOGLE_SIGN_IN_INTENT = "RESULT_DATA";

    /**
     * Copies each platform audio and video profile field by field into AudioProfileInfo and
     * VideoProfileInfo, in the order the encoder lists them, so MediaProfiles keeps that order. An
     * encoder with no audio or no video profiles gives an empty list for that kind.
     */
    public static MediaProfiles buildMediaProfiles(EncoderProfiles encoderProfiles) {
        int defaultDurationS = encoderProfiles.getDefaultDurationSeconds();
        int fileFormat = encoderProfiles.getRecommendedFileFormat();
        List<EncoderProfiles.AudioProfile> rawAudioProfiles = encoderProfiles.getAudioProfiles();
        ArrayList audio = new ArrayList();
        for (EncoderProfiles.AudioProfile profile : rawAudioProfiles) {
            audio.add(new AudioProfileInfo(profile.getCodec(), profile.getMediaType(), profile.getBitrate(), profile.getSampleRate(), profile.getChannels(), profile.getProfile()));
        }
        ArrayList video = new ArrayList();
        for (EncoderProfiles.VideoProfile profile2 : encoderProfiles.getVideoProfiles()) {
            video.add(new VideoProfileInfo(profile2.getCodec(), profile2.getMediaType(), profile2.getBitrate(), profile2.getFrameRate(), profile2.getWidth(), profile2.getHeight(), profile2.getProfile(), profile2.getBitDepth(), profile2.getChromaSubsampling(), profile2.getHdrFormat()));
        }
        return MediaProfiles.create(defaultDurationS, fileFormat, audio, video);
    }

    /**
     * Uses the typed getParcelable, so the result is the Intent stored under RESULT_DATA, or null
     * when that key holds no Intent.
     */
    public static Object getGoogleSignInIntent(Bundle bundle) {
        return bundle.getParcelable(KEY_GOOGLE_SIGN_IN_INTENT, Intent.class);
    }

    /**
     * Null comes back in two cases: the characteristics report no recommended ten-bit profile, or
     * DynamicRangeMap.profiles has no entry for the reported value.
     */
    public static DynamicRange lookupTenBitProfile(CameraCharacteristicsHolder cameraCharacteristicsHo) {
        Long key = (Long) cameraCharacteristicsHo.get(CameraCharacteristics.REQUEST_RECOMMENDED_TEN_BIT_DYNAMIC_RANGE_PROFILE);
        if (key != null) {
            return (DynamicRange) DynamicRangeMap.profiles.get(key);
        }
        return null;
    }

    public static String nodeUniqueId(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.getUniqueId();
    }

    public static boolean isNodeTextSelectable(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.isTextSelectable();
    }
}
