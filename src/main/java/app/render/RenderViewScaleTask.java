package app.render;

import com.lanmefen.sdkengine.define.UCloudRtcRenderView;

/**
 * Posted to the view. It reads engine.renderView at run time, not post time.
 */
class RenderViewScaleTask implements Runnable {
    final LocalRenderTask task;

    RenderViewScaleTask(LocalRenderTask renderTask) {
        task = renderTask;
    }

    @Override
    public void run() {
        LocalRenderTask renderTask = task;
        ((UCloudRtcRenderView) renderTask.engine.renderView).setScaleType(renderTask.scaleType);
    }
}
