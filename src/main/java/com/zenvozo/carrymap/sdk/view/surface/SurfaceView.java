package com.zenvozo.carrymap.sdk.view.surface;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.zenvozo.carrymap.sdk.rendering.Surface;

/**
 * The view the engine draws on. Its surface is made when the view is attached and released when
 * it is detached; each requested render is a redraw of the view, which draws one engine frame.
 */
public class SurfaceView extends View implements Surface.RenderListener {

    public interface FactoryListener {
        void onDrawFrame();

        void onSurfaceCreated(Surface surface);

        void onSurfaceDestroyed();
    }

    private FactoryListener factoryListener;
    private Surface surface;

    public SurfaceView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void setFactoryListener(FactoryListener factoryListener) {
        this.factoryListener = factoryListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        surface = new Surface(this, false);
        surface.resize(getWidth(), getHeight());
        factoryListener.onSurfaceCreated(surface);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (surface != null) {
            surface.resize(w, h);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        factoryListener.onSurfaceDestroyed();
        surface.dispose();
        surface = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (surface != null) {
            factoryListener.onDrawFrame();
            surface.frame();
        }
    }

    @Override
    public void onRequestRender() {
        postInvalidate();
    }
}
