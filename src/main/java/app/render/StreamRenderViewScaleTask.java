package app.render;

import com.lanmefen.sdkengine.define.UCloudRtcRenderView;

/**
 * Posted to the render view. It takes engine.renderView at post time, not at run time.
 */
class StreamRenderViewScaleTask implements Runnable {
    final StreamRenderTask task;
    private final Object view;

    StreamRenderViewScaleTask(StreamRenderTask renderTask) {
        task = renderTask;
        view = renderTask.engine.renderView;
    }

    @Override
    public void run() {
        StreamRenderTask renderTask = task;
        ((UCloudRtcRenderView) view).setScaleType(renderTask.scaleType);
    }
}
