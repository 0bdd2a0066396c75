package androidx.camera.core;

/**
 * Stand-in for CameraX's Preview (a device): the preview use case. A device without a camera
 * has no frames for the surface provider to show.
 */
public class Preview extends UseCase {
    /**
     * The provider is ignored, where CameraX starts streaming frames to it.
     */
    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    public interface SurfaceProvider {
    }

    public static class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
