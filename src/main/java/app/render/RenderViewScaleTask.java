package app.render;

import com.lanmefen.sdkengine.define.UCloudRtcRenderView;

/**
 * Posted to the view. It takes engine.renderView at post time, not run time.
 */
class RenderViewScaleTask implements Runnable {
    final LocalRenderTask task;
    private final Object view;

    RenderViewScaleTask(LocalRenderTask renderTask) {
        task = renderTask;
        view = renderTask.engine.renderView;
    }

    @Override
    public void run() {
        LocalRenderTask renderTask = task;
        ((UCloudRtcRenderView) view).setScaleType(renderTask.scaleType);
    }
}
