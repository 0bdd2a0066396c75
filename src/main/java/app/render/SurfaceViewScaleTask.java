package app.render;

import com.lanmefen.sdkengine.define.UCloudRtcRenderView;

/**
 * Runs when the view processes its posted queue. It uses the engine.renderView taken when posted, so
 * a later reassignment does not redirect it.
 */
class SurfaceViewScaleTask implements Runnable {
    final LocalRenderTask task;
    private final Object view;

    SurfaceViewScaleTask(LocalRenderTask renderTask) {
        task = renderTask;
        view = renderTask.engine.renderView;
    }

    @Override
    public void run() {
        LocalRenderTask renderTask = task;
        ((UCloudRtcRenderView) view).setScaleType(renderTask.scaleType);
    }
}
