/*
 * Moves floating overlays by touch and decides what a release means. Mode 0 drags the service's
 * single overlay: once the finger passes a 6 dp slop the window follows it, clamped so at most
 * half leaves the sides and none goes under the status bar. Releasing at a side edge or off screen
 * posts a ServiceRunnable for the latest snapshot; otherwise the overlay snaps to an edge or back
 * on screen. Other modes drag a per-window bubble inside its display bounds, caching its rectangle
 * on each move; on release they either post service task 6 or save the position as fractions.
 * Gesture state lives on the service or bubble and assumes ACTION_DOWN comes first.
 */
package app.overlay;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.camera.ComponentHolder;
import app.component.CacheKey;
import br.com.obrevex.copilot.OfferNotificationService;

public final class OverlayTouchListener implements View.OnTouchListener
{
    /**
     * Mode 0 expects an OfferNotificationService as target; any other value expects an
     * OverlayBubble.
     */
    public final int mode;
    public final Object target;

    public OverlayTouchListener(int mode, Object target)
    {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        Object target = this.target;
        switch (mode)
        {
            case 0:
            {
                OfferNotificationService service = (OfferNotificationService)target;
                // Without the view, its layout params or the window manager, the event is left
                // unconsumed by returning false.
                if (service.overlayView != null
                        && service.overlayLayoutParams != null
                        && service.windowManager != null)
                {
                    switch (event.getActionMasked())
                    {
                        case MotionEvent.ACTION_DOWN:
                            service.dragStartX = event.getRawX();
                            service.dragStartY = event.getRawY();
                            // overlayWidthHint and overlayHeightHint hold the window's starting x
                            // and y here; every later move adds the finger's total delta to them.
                            service.overlayWidthHint = service.overlayLayoutParams.x;
                            service.overlayHeightHint = service.overlayLayoutParams.y;
                            // overlayDocked serves as the "drag has started" flag for this
                            // gesture, and overlayDragging as the multi-touch flag; both are reset
                            // on each new press.
                            service.overlayDocked = false;
                            service.overlayDragging = false;
                            return true;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            // A second finger marks the gesture as multi-touch, which stops the
                            // release from counting as a tap.
                            service.overlayDragging = true;
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            float rawDeltaX = event.getRawX() - service.dragStartX;
                            float rawDeltaY = event.getRawY() - service.dragStartY;
                            // Straight-line distance from the press point is compared with the
                            // slop, and once crossed the drag stays on until release, even if the
                            // finger comes back.
                            if (!service.overlayDocked && Math.hypot(rawDeltaX, rawDeltaY) >= service.dpToPx(6))
                            {
                                service.overlayDocked = true;
                            }
                            if (service.overlayDocked)
                            {
                                // Before the first layout the view reports width 0, so the params
                                // width is used, and 120 dp stands in for the height.
                                int overlayWidth = service.overlayView.getWidth() > 0
                                        ? service.overlayView.getWidth()
                                        : service.overlayLayoutParams.width;
                                int overlayHeight = service.overlayView.getHeight() > 0
                                        ? service.overlayView.getHeight()
                                        : service.dpToPx(120);
                                // Keeps x within [-width/2, screenWidth - width/2], so at most
                                // half the overlay leaves either side; the inner max stops the
                                // range inverting on tiny screens. Example: width 200, screen 1080
                                // gives [-100, 980], so start 900 plus delta 150 becomes 980.
                                service.overlayLayoutParams.x = Math.max(
                                        -Math.max(1, overlayWidth / 2),
                                        Math.min(
                                                Math.max(
                                                        -Math.max(1, overlayWidth / 2),
                                                        service.getScreenWidth() - Math.max(1, overlayWidth / 2)),
                                                service.overlayWidthHint + Math.round(rawDeltaX)));
                                // Reads the platform status bar height by resource name, treating
                                // a missing resource as 0.
                                int statusBarResourceId = service.getResources().getIdentifier(
                                        "status_bar_height",
                                        "dimen",
                                        "android");
                                int statusBarHeight = statusBarResourceId > 0
                                        ? service.getResources().getDimensionPixelSize(statusBarResourceId)
                                        : 0;
                                int topBoundary = statusBarHeight + service.dpToPx(8);
                                // Keeps y between the status bar plus 8 dp and the screen height
                                // minus 8 dp minus the overlay height, so vertically the whole
                                // overlay stays visible; the inner max keeps the bounds ordered
                                // when the overlay is taller than the room.
                                service.overlayLayoutParams.y = Math.max(
                                        topBoundary,
                                        Math.min(
                                                Math.max(
                                                        topBoundary,
                                                        service.getResources().getDisplayMetrics().heightPixels
                                                                - service.dpToPx(8)
                                                                - Math.max(0, overlayHeight)),
                                                service.overlayHeightHint + Math.round(rawDeltaY)));
                                // Vertical overlays flip their docked side live while dragging, by
                                // whether their centre is on the right half.
                                if (service.overlayView.vertical)
                                {
                                    service.overlayView.setDockedSide(
                                            service.overlayLayoutParams.x + overlayWidth / 2
                                                    >= service.getScreenWidth() / 2);
                                }
                                service.updateOverlayPosition();
                            }
                            return true;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Read before resetting so the next gesture starts undragged whatever
                            // happens below.
                            boolean docked = service.overlayDocked;
                            service.overlayDocked = false;
                            if (docked)
                            {
                                int overlayWidth = service.overlayView.getWidth() > 0
                                        ? service.overlayView.getWidth()
                                        : service.overlayLayoutParams.width;
                                int overlayHeight = service.overlayView.getHeight() > 0
                                        ? service.overlayView.getHeight()
                                        : service.dpToPx(120);
                                // Recomputed from the raw finger delta without clamping, so it can
                                // lie off screen even though the window itself was kept on screen;
                                // this is how a fling past the top or bottom is detected.
                                int releasedY = service.overlayHeightHint
                                        + Math.round(event.getRawY() - service.dragStartY);
                                // Example: height 200 and releasedY -150 put the centre at -50,
                                // which counts as outside.
                                boolean releasedOutsideScreen = releasedY + overlayHeight / 2 < 0
                                        || releasedY + overlayHeight / 2 > service.getResources()
                                                .getDisplayMetrics()
                                                .heightPixels;
                                // ACTION_CANCEL never triggers the edge action; it always falls
                                // through to snapping.
                                if (event.getActionMasked() == MotionEvent.ACTION_UP)
                                {
                                    // Since x was clamped to at least -width/2, the centre is
                                    // never below 0; with width 200 at x -100 the centre is 0,
                                    // inside the left tolerance.
                                    int overlayCenterX = service.overlayLayoutParams.x + overlayWidth / 2;
                                    int screenWidth = service.getScreenWidth();
                                    int edgeTolerance = service.dpToPx(16);
                                    // Released near a side edge or vertically off screen.
                                    if ((overlayWidth > 0 && screenWidth > 0
                                                && (overlayCenterX <= Math.max(0, edgeTolerance)
                                                        || overlayCenterX
                                                                >= screenWidth - Math.max(0, edgeTolerance)))
                                            || releasedOutsideScreen)
                                    {
                                        SessionSnapshot snapshot =
                                                service.offerTracker.getLatestEntry();
                                        // The runnable is posted only when the latest snapshot has
                                        // settings, but the method returns either way without
                                        // snapping or repositioning.
                                        if (snapshot.settings != null)
                                        {
                                            service.postToWorker(new ServiceRunnable(service, snapshot, 1));
                                        }
                                        return true;
                                    }
                                }
                                // Vertical overlays snap flush to the side their centre is on.
                                // Example: screen 1080, width 200, x 700 gives centre 800 ≥ 540,
                                // so x becomes 880.
                                if (service.overlayView.vertical)
                                {
                                    boolean dockToRight = service.overlayLayoutParams.x + overlayWidth / 2
                                            >= service.getScreenWidth() / 2;
                                    service.overlayLayoutParams.x = dockToRight
                                            ? Math.max(0, service.getScreenWidth() - overlayWidth)
                                            : 0;
                                    service.overlayView.setDockedSide(dockToRight);
                                }
                                else
                                {
                                    // Horizontal overlays are pulled fully on screen, undoing the
                                    // half-off positions allowed during the drag.
                                    service.overlayLayoutParams.x = Math.max(
                                            0,
                                            Math.min(
                                                    Math.max(0, service.getScreenWidth() - overlayWidth),
                                                    service.overlayLayoutParams.x));
                                }
                                service.updateOverlayPosition();
                            }
                            else if (event.getActionMasked() == MotionEvent.ACTION_UP
                                    && !service.overlayDragging)
                            {
                                // A release with no drag and no second finger counts as a tap and
                                // is passed to the view's click handling.
                                service.overlayView.performClick();
                            }
                            return true;
                        default:
                            return true;
                    }
                }
                return false;
            }
            default:
            {
                OverlayBubble bubble = (OverlayBubble)target;
                // When DriverWindows.isSameWindow rejects the bubble's region, the bubble is
                // removed and the event consumed without moving anything.
                if (!DriverWindows.isSameWindow(bubble.display.region))
                {
                    bubble.service.removeOverlay(bubble.key);
                    return true;
                }
                switch (event.getActionMasked())
                {
                    case MotionEvent.ACTION_DOWN:
                        bubble.dragX = event.getRawX();
                        bubble.dragY = event.getRawY();
                        bubble.offsetX = bubble.params.x;
                        bubble.offsetY = bubble.params.y;
                        // visible is this gesture's "drag has started" flag and dragging its
                        // multi-touch flag.
                        bubble.visible = false;
                        bubble.dragging = false;
                        // Snapshots the handler at press time; release compares it with the
                        // current one to detect a change during the gesture.
                        bubble.layoutHandler = bubble.gestureHandler;
                        return true;
                    case MotionEvent.ACTION_POINTER_DOWN:
                    // Both pointer down and pointer up mark multi-touch, so any second finger
                    // during the gesture cancels the tap or throw action.
                    case MotionEvent.ACTION_POINTER_UP:
                        bubble.dragging = true;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float moveX = event.getRawX() - bubble.dragX;
                        float moveY = event.getRawY() - bubble.dragY;
                        if (!bubble.visible
                                && Math.hypot(moveX, moveY) >= bubble.service.dpToPx(6))
                        {
                            bubble.visible = true;
                        }
                        if (bubble.visible)
                        {
                            Rect bounds = bubble.display.bounds;
                            // Unlike the service overlay, the bubble is kept entirely inside its
                            // bounds. Example: left 0, right 1080, width 300 gives x in [0, 780].
                            bubble.params.x = Math.max(
                                    bounds.left,
                                    Math.min(
                                            Math.max(
                                                    bounds.left,
                                                    bounds.right - bubble.params.width),
                                            bubble.offsetX + Math.round(moveX)));
                            bubble.params.y = Math.max(
                                    bounds.top,
                                    Math.min(
                                            Math.max(
                                                    bounds.top,
                                                    bounds.bottom - bubble.params.height),
                                            bubble.offsetY + Math.round(moveY)));
                            // The docked side is right when the bubble's centre reaches the centre
                            // of the bounds.
                            bubble.dockedSide = bubble.params.x
                                    + bubble.params.width / 2 >= bounds.centerX();
                            bubble.bubbleView.setDockedSide(bubble.dockedSide);
                            // If the window manager rejects the update with a runtime exception,
                            // the bubble is removed instead of keeping a stale window.
                            try
                            {
                                ((WindowManager)bubble.service.secondary).updateViewLayout(
                                        bubble.root,
                                        bubble.params);
                                // The rectangle is cached only after the window update succeeded,
                                // so the cache matches the placed window.
                                RectCache.putBounds(bubble.key, new Rect(
                                        bubble.params.x,
                                        bubble.params.y,
                                        bubble.params.x + bubble.params.width,
                                        bubble.params.y + bubble.params.height));
                            }
                            catch (RuntimeException windowManagerException)
                            {
                                bubble.service.removeOverlay(bubble.key);
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        float finalMoveX = event.getRawX() - bubble.dragX;
                        float finalMoveY = event.getRawY() - bubble.dragY;
                        boolean dragged = bubble.visible;
                        bubble.visible = false;
                        // Only a single-finger ACTION_UP whose handler is still the one captured
                        // at press time can trigger the action.
                        if (event.getActionMasked() == MotionEvent.ACTION_UP
                                && !bubble.dragging
                                && ComponentHolder.isSameSpec(
                                        bubble.layoutHandler,
                                        bubble.gestureHandler))
                        {
                            Rect bounds = bubble.display.bounds;
                            int bubbleX = bubble.offsetX + Math.round(finalMoveX);
                            int bubbleY = bubble.offsetY + Math.round(finalMoveY);
                            int bubbleCenterX = bubbleX + bubble.params.width / 2;
                            int bubbleCenterY = bubbleY + bubble.params.height / 2;
                            int tolerance = bubble.service.dpToPx(16);
                            // True only when the bubble was dragged and its unclamped centre stays
                            // within the tolerance of the bounds; the action therefore runs on a
                            // tap, or on a drag that ends more than the tolerance outside the
                            // bounds. Example: right edge 1080 with a 32 px tolerance and centre
                            // 1150 means outside, so the action runs.
                            boolean movedLittle = dragged
                                    && bubbleCenterX >= bounds.left - tolerance
                                    && bubbleCenterX <= bounds.right + tolerance
                                    && bubbleCenterY >= bounds.top - tolerance
                                    && bubbleCenterY <= bounds.bottom + tolerance;
                            if (!movedLittle)
                            {
                                CacheKey gestureKey = bubble.layoutHandler;
                                // The driver windows' primary is the service. Task 6 gets the
                                // key captured at ACTION_DOWN.
                                int version = OfferNotificationService.stateVersion;
                                OfferNotificationService service = (OfferNotificationService)bubble.service.primary;
                                service.postToWorker(new ServiceActionTask(service, 6, gestureKey));
                                return true;
                            }
                        }
                        // Otherwise the position is stored as a fraction of the free space;
                        // vertical bubbles store 0 or 1 by docked side. Example: bounds 0 to 1080,
                        // bubble width 280, x 400 gives 400 / 800 = 0.5; Math.max(1, …) avoids
                        // dividing by zero when the bubble fills the bounds.
                        Rect bounds = bubble.display.bounds;
                        bubble.horizontalFraction = bubble.bubbleView.vertical
                                ? (bubble.dockedSide ? 1.0f : 0.0f)
                                : (bubble.params.x - bounds.left)
                                        / (float)Math.max(1, bounds.width() - bubble.params.width);
                        bubble.verticalFraction = (bubble.params.y - bounds.top)
                                / (float)Math.max(1, bounds.height() - bubble.params.height);
                        try
                        {
                            bubble.service.updateOverlayLayout(bubble);
                        }
                        catch (RuntimeException windowManagerException)
                        {
                            // Failures while saving the position are ignored.
                        }
                        return true;
                }
                // Actions not handled above are still consumed.
                return true;
            }
        }
    }
}
