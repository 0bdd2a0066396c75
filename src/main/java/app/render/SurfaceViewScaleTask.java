package app.render;

import com.lanmefen.sdkengine.define.UCloudRtcRenderView;

/**
 * Runs when the view processes its posted queue. It reads engine.renderView at that moment, so a
 * later reassignment wins.
 */
class SurfaceViewScaleTask implements Runnable {
    final LocalRenderTask task;

    SurfaceViewScaleTask(LocalRenderTask renderTask) {
        task = renderTask;
    }

    @Override
    public void run() {
        LocalRenderTask renderTask = task;
        ((UCloudRtcRenderView) renderTask.engine.renderView).setScaleType(renderTask.scaleType);
    }
}
