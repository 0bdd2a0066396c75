package app.render;

import com.lanmefen.sdkengine.define.UCloudRtcRenderView;

/**
 * Posted to the surface view. It reads engine.renderView when it runs, so the current view gets
 * the scale.
 */
class StreamSurfaceScaleTask implements Runnable {
    final StreamRenderTask task;

    StreamSurfaceScaleTask(StreamRenderTask renderTask) {
        task = renderTask;
    }

    @Override
    public void run() {
        StreamRenderTask renderTask = task;
        ((UCloudRtcRenderView) renderTask.engine.renderView).setScaleType(renderTask.scaleType);
    }
}
