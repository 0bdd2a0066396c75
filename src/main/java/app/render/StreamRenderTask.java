/*
 * Attaches a view to a given stream and records it in the engine's render list for that stream's
 * media type. The target is matched against three view types. The matching branch makes the
 * drawable view engine.renderView, gives it the stream info, posts a scale task to it, and binds
 * it to the renderer under the stream's media type. Afterwards engine.renderView is appended to
 * the list in engine.renderMap whose key is the media type's string, and engine.updateRenders() is
 * called both before and after that change.
 */
package app.render;

import com.lanmefen.sdkengine.define.UCloudRtcRenderTextureView;
import com.lanmefen.sdkengine.define.UCloudRtcRenderView;
import com.lanmefen.sdkengine.define.UCloudRtcSdkScaleType;
import com.lanmefen.sdkengine.define.UCloudRtcSdkStreamInfo;
import com.lanmefen.sdkengine.define.UCloudRtcSdkSurfaceVideoView;

import java.util.ArrayList;

class StreamRenderTask implements Runnable {
    final RtcEngine engine;
    final UCloudRtcSdkStreamInfo streamInfo;
    final Object view;
    final UCloudRtcSdkScaleType scaleType;

    StreamRenderTask(RtcEngine rtcEngine, UCloudRtcSdkStreamInfo info, Object target, UCloudRtcSdkScaleType type) {
        engine = rtcEngine;
        streamInfo = info;
        view = target;
        scaleType = type;
    }

    @Override
    public void run() {
        // getMediaType() must not return null here. Streams of the same media type produce the
        // same key and so share one list; for example, two video streams rendered in turn leave
        // both of their views in that single list.
        String key = streamInfo.getMediaType().toString();
        com.lanmefen.a.i.b(" URTCSdkEngineImpl", "render local key " + key);
        com.lanmefen.a.i.b(" URTCSdkEngineImpl", "render local info " + streamInfo);
        Object object = view;
        if (object instanceof UCloudRtcSdkSurfaceVideoView) {
            engine.renderView = ((UCloudRtcSdkSurfaceVideoView) object).getSurfaceView();
            com.lanmefen.a.i.b(" URTCSdkEngineImpl", "render local UCloudRtcSdkSurfaceVideoView");
            ((UCloudRtcRenderView) engine.renderView).setStreamInfo(streamInfo);
            ((UCloudRtcRenderView) engine.renderView).post(new StreamSurfaceScaleTask(this));
            EngineHolder.getInstance().getRenderer().bindRenderView(streamInfo.getMediaType(), engine.renderView);
        } else if (object instanceof UCloudRtcRenderView) {
            engine.renderView = object;
            com.lanmefen.a.i.b(" URTCSdkEngineImpl", "render local UCloudRtcRenderView");
            ((UCloudRtcRenderView) engine.renderView).setStreamInfo(streamInfo);
            ((UCloudRtcRenderView) engine.renderView).post(new StreamRenderViewScaleTask(this));
            EngineHolder.getInstance().getRenderer().bindRenderView(streamInfo.getMediaType(), engine.renderView);
        } else if (object instanceof UCloudRtcRenderTextureView) {
            engine.renderView = object;
            com.lanmefen.a.i.b(" URTCSdkEngineImpl", "render local UCloudRtcRenderTextureView");
            ((UCloudRtcRenderTextureView) engine.renderView).setStreamInfo(streamInfo);
            ((UCloudRtcRenderTextureView) engine.renderView).getTextureView().post(new StreamTextureViewScaleTask(this));
            EngineHolder.getInstance().getRenderer().bindRenderView(streamInfo.getMediaType(), engine.renderView);
        }
        engine.updateRenders();
        ArrayList arrayList;
        // A missing key gets a new list, which is put in the map before the add. The add does not
        // check whether the view is already present.
        if (engine.renderMap.containsKey(key)) {
            arrayList = (ArrayList) engine.renderMap.get(key);
        } else {
            arrayList = new ArrayList<>();
            engine.renderMap.put(key, arrayList);
        }
        arrayList.add(engine.renderView);
        com.lanmefen.a.i.b(" URTCSdkEngineImpl", "render local render map");
        engine.updateRenders();
    }
}
