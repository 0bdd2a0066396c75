package app.render;

import com.lanmefen.sdkengine.define.UCloudRtcRenderView;

/**
 * Posted to the surface view. It takes engine.renderView when posted, so the view it was posted
 * for gets the scale.
 */
class StreamSurfaceScaleTask implements Runnable {
    final StreamRenderTask task;
    private final Object view;

    StreamSurfaceScaleTask(StreamRenderTask renderTask) {
        task = renderTask;
        view = renderTask.engine.renderView;
    }

    @Override
    public void run() {
        StreamRenderTask renderTask = task;
        ((UCloudRtcRenderView) view).setScaleType(renderTask.scaleType);
    }
}
