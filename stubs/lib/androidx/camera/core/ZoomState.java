package androidx.camera.core;

/**
 * Stand-in for CameraX's ZoomState (a device): the current zoom ratio, its range and the linear
 * zoom (0 to 1).
 */
public interface ZoomState {
    float getZoomRatio();

    float getMaxZoomRatio();

    float getMinZoomRatio();

    float getLinearZoom();
}
