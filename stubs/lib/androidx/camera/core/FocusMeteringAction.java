package androidx.camera.core;

/**
 * Stand-in for CameraX's FocusMeteringAction (a device): a request to focus on one point.
 */
public class FocusMeteringAction {
    public static class Builder {
        /**
         * The point is dropped, where a CameraX action keeps it as its metering target.
         */
        public Builder(MeteringPoint point) {
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction();
        }
    }
}
