/*
 * Declares only control and info accessors.
 */
package androidx.camera.core;

/**
 * Stand-in for CameraX's Camera (a device): the camera that ProcessCameraProvider binds.
 */
public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
