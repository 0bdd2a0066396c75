package androidx.camera.core;

import java.nio.ByteBuffer;

/**
 * Stand-in for CameraX's ImageProxy (a device): one camera frame handed to an analyzer.
 */
public interface ImageProxy {
    int getFormat();

    int getWidth();

    int getHeight();

    PlaneProxy[] getPlanes();

    void close();

    interface PlaneProxy {
        ByteBuffer getBuffer();
    }
}
