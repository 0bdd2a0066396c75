package app.render;

import com.lanmefen.sdkengine.define.UCloudRtcRenderTextureView;

/**
 * Posted to the texture view. It reads engine.renderView when it runs, not when posted.
 */
class TextureViewScaleTask implements Runnable {
    final LocalRenderTask task;

    TextureViewScaleTask(LocalRenderTask renderTask) {
        task = renderTask;
    }

    @Override
    public void run() {
        LocalRenderTask renderTask = task;
        ((UCloudRtcRenderTextureView) renderTask.engine.renderView).setScaleType(renderTask.scaleType);
    }
}
