package androidx.camera.core;

/**
 * Stand-in for CameraX's MeteringPointFactory (a device): turns a touch on the preview into a
 * MeteringPoint.
 */
public class MeteringPointFactory {
    /**
     * The coordinates are ignored, where CameraX's factories map them onto the camera's sensor.
     */
    public MeteringPoint createPoint(float x, float y) {
        return new MeteringPoint();
    }
}
