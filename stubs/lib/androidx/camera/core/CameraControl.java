/*
 * Declares torch, zoom and focus requests returning futures.
 */
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Stand-in for CameraX's CameraControl (a device): torch, zoom and focus requests; each answers
 * with a completed future.
 */
public interface CameraControl {
    ListenableFuture<Void> enableTorch(boolean torch);

    ListenableFuture<Void> setZoomRatio(float ratio);

    ListenableFuture<Void> setLinearZoom(float linearZoom);

    ListenableFuture<Void> startFocusAndMetering(FocusMeteringAction action);
}
