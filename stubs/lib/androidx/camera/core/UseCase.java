package androidx.camera.core;

/**
 * Stand-in for CameraX's UseCase (a device): what a camera is bound for (preview, analysis).
 */
public abstract class UseCase {
}
