/*
 * Wraps a native GL drawing surface that MapRenderers are attached to and detached from by their
 * handles. A NativeListener registered in the constructor turns native refresh requests into calls
 * on the RenderListener, and requestRender does the same from Java. frame asks the native side to
 * draw.
 */
package com.zenvozo.carrymap.sdk.rendering;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.NativeListener;
import com.zenvozo.carrymap.sdk.RCNativeObject;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;

/**
 * 绘图Surface
 */

public class Surface extends RCNativeObject {


    private final boolean stencilSupported;

    private final RenderListener renderListener;
    /**
     * Field initializers run after super(...) but before the rest of the constructor body. So this
     * listener already exists when the constructor registers it.
     */
    private final NativeListener listener = new NativeListener() {
        public void OnNeedRefresh() {
            // A null RenderListener is allowed. In that case refresh requests are simply dropped.
            if (renderListener != null) {
                renderListener.onRequestRender();
            }
        }
    };

    public Surface(RenderListener listener, boolean stencilSupported) {
        super(Native.SurfaceGLCreate());
        // The handle returned by SurfaceAddListener is kept in the listener, so that onDispose can
        // give it back through unregister().
        this.listener.register(Native.SurfaceAddListener(getHandle(), this.listener));
        this.renderListener = listener;
        this.stencilSupported = stencilSupported;
    }

    public boolean isStencilSupported() {
        return stencilSupported;
    }

    public void resize(int width, int height) {
        Native.SurfaceResize(getHandle(), width, height);
    }

    public void addRenderer(MapRenderer renderer) {
        Native.SurfaceAddRenderer(getHandle(), renderer.getHandle());
    }

    public void removeRenderer(MapRenderer renderer) {
        Native.SurfaceRemoveRenderer(getHandle(), renderer.getHandle());
    }


    public void removeAllRenderer() {
        Native.SurfaceRemoveAll(getHandle());
    }

    public boolean frame() {
        return Native.SurfaceFrame(getHandle());
    }

    public void requestRender() {
        if (renderListener != null) {
            renderListener.onRequestRender();
        }
    }

    @Override
    protected void onDispose() {
        // The listener is detached first and then the surface is stopped. super.onDispose() runs
        // last, after both native calls that still use getHandle().
        Native.SurfaceRemoveListener(getHandle(), listener.unregister());
        Native.SurfaceStop(getHandle());
        super.onDispose();
    }

    public void setCompressionEnabled(boolean enabled) {
        Native.SurfaceGLSetCompressionEnabled(getHandle(), enabled);
    }

    public interface RenderListener {
        void onRequestRender();
    }
}
