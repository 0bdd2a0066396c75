package androidx.camera.core;

/**
 * Stand-in for CameraX's CameraSelector (a device): picks the camera to bind; there is only one.
 */
public class CameraSelector {
    public static class Builder {
        public CameraSelector build() {
            return new CameraSelector();
        }
    }
}
