package app.render;

import com.lanmefen.sdkengine.define.UCloudRtcRenderView;

/**
 * Posted to the render view. It reads engine.renderView at run time, not at post time.
 */
class StreamRenderViewScaleTask implements Runnable {
    final StreamRenderTask task;

    StreamRenderViewScaleTask(StreamRenderTask renderTask) {
        task = renderTask;
    }

    @Override
    public void run() {
        StreamRenderTask renderTask = task;
        ((UCloudRtcRenderView) renderTask.engine.renderView).setScaleType(renderTask.scaleType);
    }
}
