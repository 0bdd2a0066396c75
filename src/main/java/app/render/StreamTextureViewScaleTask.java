package app.render;

import com.lanmefen.sdkengine.define.UCloudRtcRenderTextureView;

/**
 * Posted to the inner texture view. The scale goes to whatever engine.renderView holds when this
 * runs.
 */
class StreamTextureViewScaleTask implements Runnable {
    final StreamRenderTask task;

    StreamTextureViewScaleTask(StreamRenderTask renderTask) {
        task = renderTask;
    }

    @Override
    public void run() {
        StreamRenderTask renderTask = task;
        ((UCloudRtcRenderTextureView) renderTask.engine.renderView).setScaleType(renderTask.scaleType);
    }
}
