package app.render;

import com.lanmefen.sdkengine.define.UCloudRtcRenderTextureView;

/**
 * Posted to the inner texture view. The scale goes to the view engine.renderView held when this
 * task was created.
 */
class StreamTextureViewScaleTask implements Runnable {
    final StreamRenderTask task;
    final Object view;

    StreamTextureViewScaleTask(StreamRenderTask renderTask) {
        task = renderTask;
        view = renderTask.engine.renderView;
    }

    @Override
    public void run() {
        StreamRenderTask renderTask = task;
        ((UCloudRtcRenderTextureView) view).setScaleType(renderTask.scaleType);
    }
}
