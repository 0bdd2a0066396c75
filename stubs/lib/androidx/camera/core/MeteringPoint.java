package androidx.camera.core;

/**
 * Stand-in for CameraX's MeteringPoint (a device): a point of the preview to focus on.
 */
public class MeteringPoint {
}
