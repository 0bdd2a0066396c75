package app.render;

import com.lanmefen.sdkengine.define.UCloudRtcRenderTextureView;

/**
 * Posted to the texture view. It reads engine.renderView when posted, not when it runs.
 */
class TextureViewScaleTask implements Runnable {
    final LocalRenderTask task;
    private final Object view;

    TextureViewScaleTask(LocalRenderTask renderTask) {
        task = renderTask;
        view = renderTask.engine.renderView;
    }

    @Override
    public void run() {
        LocalRenderTask renderTask = task;
        ((UCloudRtcRenderTextureView) view).setScaleType(renderTask.scaleType);
    }
}
