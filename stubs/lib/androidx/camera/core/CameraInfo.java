/*
 * Declares torch, zoom and flash queries.
 */
package androidx.camera.core;

import androidx.lifecycle.LiveData;

/**
 * Stand-in for CameraX's CameraInfo (a device): torch state (0 off, 1 on), zoom state and
 * whether the camera has a flash unit.
 */
public interface CameraInfo {
    LiveData<Integer> getTorchState();

    LiveData<ZoomState> getZoomState();

    boolean hasFlashUnit();
}
