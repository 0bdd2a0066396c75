/*
 * Attaches a caller-supplied local view to the engine's video output when run. The target is
 * matched against three view types, and the matching branch makes the drawable view
 * engine.renderView, posts a scale task to it, and binds it to the renderer as video. The bound
 * view, or null for an unsupported type, ends up in engine.localView.
 */
package app.render;

import com.lanmefen.sdkengine.define.UCloudRtcRenderTextureView;
import com.lanmefen.sdkengine.define.UCloudRtcRenderView;
import com.lanmefen.sdkengine.define.UCloudRtcSdkMediaType;
import com.lanmefen.sdkengine.define.UCloudRtcSdkScaleType;
import com.lanmefen.sdkengine.define.UCloudRtcSdkSurfaceVideoView;

class LocalRenderTask implements Runnable {
    final RtcEngine engine;
    final Object view;
    final UCloudRtcSdkScaleType scaleType;

    LocalRenderTask(RtcEngine rtcEngine, Object target, UCloudRtcSdkScaleType type) {
        engine = rtcEngine;
        view = target;
        scaleType = type;
    }

    @Override
    public void run() {
        Object object = view;
        if (object instanceof UCloudRtcSdkSurfaceVideoView) {
            // localView below gets this inner view rather than the wrapper.
            object = ((UCloudRtcSdkSurfaceVideoView) object).getSurfaceView();
            // renderView is assigned before the scale task is built, because the task copies
            // engine.renderView in its constructor.
            engine.renderView = ((UCloudRtcSdkSurfaceVideoView) view).getSurfaceView();
            com.lanmefen.a.i.b(" URTCSdkEngineImpl", "render local UCloudRtcSdkSurfaceVideoView");
            ((UCloudRtcRenderView) engine.renderView).post(new SurfaceViewScaleTask(this));
            EngineHolder.getInstance().getRenderer().bindRenderView(UCloudRtcSdkMediaType.UCLOUD_RTC_SDK_MEDIA_TYPE_VIDEO, engine.renderView);
        } else if (object instanceof UCloudRtcRenderView) {
            engine.renderView = object;
            com.lanmefen.a.i.b(" URTCSdkEngineImpl", "render local UCloudRtcRenderView");
            ((UCloudRtcRenderView) engine.renderView).post(new RenderViewScaleTask(this));
            EngineHolder.getInstance().getRenderer().bindRenderView(UCloudRtcSdkMediaType.UCLOUD_RTC_SDK_MEDIA_TYPE_VIDEO, engine.renderView);
        } else if (object instanceof UCloudRtcRenderTextureView) {
            engine.renderView = object;
            com.lanmefen.a.i.b(" URTCSdkEngineImpl", "render local UCloudRtcRenderTextureView");
            ((UCloudRtcRenderTextureView) engine.renderView).getTextureView().post(new TextureViewScaleTask(this));
            EngineHolder.getInstance().getRenderer().bindRenderView(UCloudRtcSdkMediaType.UCLOUD_RTC_SDK_MEDIA_TYPE_VIDEO, engine.renderView);
        } else {
            // For any other type nothing is bound and engine.renderView keeps its previous value;
            // only localView is cleared.
            object = null;
        }
        engine.localView = object;
    }
}
