/*
 * Broadcast receiver reused by four components, chosen by kind; each component closes itself when
 * a broadcast arrives and its own check fails. Kind 0 finishes AreasMapActivity when its session
 * is no longer valid. Kind 1 finishes CameraRecordingPlayerActivity when the account is inactive.
 * Kind 2 always stops CommunityDemoService. Other kinds shut CommunityMonitorService down when it
 * can no longer monitor. The target is cast without a check, so it must match the kind, and the
 * intent's contents are never read.
 */
package app.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import br.com.obrevex.copilot.AreasMapActivity;
import br.com.obrevex.copilot.CameraRecordingPlayerActivity;
import br.com.obrevex.copilot.CommunityDemoService;
import br.com.obrevex.copilot.CommunityMonitorService;

public final class ServiceStopReceiver extends BroadcastReceiver {
    public final ContextWrapper target;
    public final int kind;

    public ServiceStopReceiver(ContextWrapper contextWrapper, int kind) {
        this.kind = kind;
        this.target = contextWrapper;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        ContextWrapper contextWrapper = this.target;
        switch (this.kind) {
            case 0:
                boolean foregroundActive = AreasMapActivity.foregroundActive;
                AreasMapActivity areasMapActivity = (AreasMapActivity) contextWrapper;
                if (!areasMapActivity.isSessionValid()) {
                    areasMapActivity.finish();
                    return;
                }
                return;
            case 1:
                int none = CameraRecordingPlayerActivity.NONE;
                CameraRecordingPlayerActivity cameraRecordingPlayerActivity = (CameraRecordingPlayerActivity) contextWrapper;
                if (!cameraRecordingPlayerActivity.isAccountActive()) {
                    cameraRecordingPlayerActivity.finish();
                    return;
                }
                return;
            case 2:
                ((CommunityDemoService) contextWrapper).stopSelf();
                return;
            default:
                CommunityMonitorService communityMonitorService = CommunityMonitorService.instance;
                CommunityMonitorService communityMonitorService2 = (CommunityMonitorService) contextWrapper;
                if (!communityMonitorService2.canMonitor()) {
                    communityMonitorService2.shutdown();
                    return;
                }
                return;
        }
    }
}
