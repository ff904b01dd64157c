/*
 * Base class for map layers whose map service is built in the background and whose per-layer state
 * sits in a NativeKeeper. load and reloadForTiles run createService on one shared single-thread
 * executor and then post the result to the main looper. On the main looper the State's service and
 * task are updated under the keeper's monitor, which also wakes waitLoad. Visibility and priority
 * changes are stored in State and pushed to StateListeners such as the render controller, and load
 * results go to LoadListeners. Once the layer is disposed, state() throws, so most accessors fail,
 * while the listener-removal and load methods just return.
 */
package com.zenvozo.carrymap.sdk.map.layer;

import android.database.Observable;
import android.os.Handler;
import android.os.Looper;

import com.zenvozo.carrymap.sdk.IDisposable;
import com.zenvozo.carrymap.sdk.NativeKeeper;
import com.zenvozo.carrymap.sdk.display.DisplayTransformation;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.geometry.UnitConverter;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.map.service.MapService;
import com.zenvozo.carrymap.sdk.util.SDKUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 抽象图层对象。MapLayer中所涉及的对象因地图服务信息不同而由子类具体实现<br>
 */
public abstract class MapLayer implements Serializable, ILayer, IVisibilityLayer, IDisposable {

	private static final long serialVersionUID = -8805852136064235583L;
	/**
	 * Shared by all layers, so service creations run one at a time in the order they were
	 * submitted.
	 */
	private static final Executor executor = Executors.newSingleThreadExecutor();
	/**
	 * Holds the State, decides disposal, and also serves as the monitor that load completion
	 * notifies and waitLoad waits on.
	 */
	private final NativeKeeper<State> keeper;
	/**
	 * The weak reference keeps the layer from holding its controller alive. Being transient, it is
	 * null after deserialization until setMapController is called, and getMapController returns
	 * null in that case.
	 */
	private transient WeakReference<MapController> mapController;
	private LayerConstraints layerConstraints;

	protected void onDispose() {
	}

	public static class State implements Serializable {
		private static final long serialVersionUID = -1304364365365110132L;

		/**
		 * task is non-null only while a service creation is pending; none of these transient
		 * fields survive serialization.
		 */
		private transient CreateService task;
		private transient StateObservable stateObservable;
		private transient LoadObservable loadObservable;
		private transient MapService service;
		private int priority;
		private boolean isVisible;

		public State() {
			this.stateObservable = new StateObservable();
			this.loadObservable = new LoadObservable();
			this.priority = -1;
			this.isVisible = true;
		}

		/**
		 * Transient observables come back null, so they are rebuilt. Registered listeners are not
		 * restored, and service and task stay null, so a deserialized layer reports that it is not
		 * loaded.
		 */
		private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
			in.defaultReadObject();
			stateObservable = new StateObservable();
			loadObservable = new LoadObservable();
		}
	}

	public static class PriorityComparator implements Serializable, Comparator<MapLayer> {
		private static final long serialVersionUID = 8507231409208143157L;

		@Override
		public int compare(MapLayer ml1, MapLayer ml2) {
			Integer p1 = ml1.getPriority();
			Integer p2 = ml2.getPriority();
			// Sorts by ascending priority: layers with priorities 5 and 2 order as 2 then 5.
			// Integer.compareTo avoids the overflow a subtraction could cause.
			return p1.compareTo(p2);
		}
	}

	public static class NameComparator implements Serializable, Comparator<MapLayer> {
		private static final long serialVersionUID = -394219858871015387L;

		@Override
		public int compare(MapLayer ml1, MapLayer ml2) {
			// getName is null for a layer that is not loaded, and such names are passed straight
			// to SDKUtils.safeCompare.
			return SDKUtils.safeCompare(ml1.getName(), ml2.getName());
		}
	}

	public interface LoadListener {
		void onLoaded(MapLayer layer, boolean success);
	}

	public interface StateListener {
		void onVisibilityChanged(MapLayer layer, boolean visible);

		void onPriorityChanged(MapLayer layer, int oldp, int newp);

		void onRendererRecreate(MapLayer layer, MapRenderer renderer);
	}

	private interface ServiceListener {
		void onLoaded(MapService service);
	}

	private static class StateObservable extends Observable<StateListener> {
		public boolean contains(StateListener listener) {
			return mObservers.contains(listener);
		}

		public void notifyVisibilityChanged(MapLayer layer, boolean visible) {
			synchronized (mObservers) {
				// Walking from the end lets a listener unregister itself during its callback
				// without the loop skipping the listeners that remain.
				for (int i = mObservers.size() - 1; i >= 0; i--) {
					mObservers.get(i).onVisibilityChanged(layer, visible);
				}
			}
		}

		public void notifyPriorityChanged(MapLayer layer, int oldp, int newp) {
			synchronized (mObservers) {
				for (int i = mObservers.size() - 1; i >= 0; i--) {
					mObservers.get(i).onPriorityChanged(layer, oldp, newp);
				}
			}
		}

		public void notifyRendererRecreated(MapLayer layer, MapRenderer renderer) {
			synchronized (mObservers) {
				for (int i = mObservers.size() - 1; i >= 0; i--) {
					mObservers.get(i).onRendererRecreate(layer, renderer);
				}
			}
		}
	}

	private static class LoadObservable extends Observable<LoadListener> {
		public boolean contains(LoadListener listener) {
			return mObservers.contains(listener);
		}

		public void notifyLayerLoaded(MapLayer layer, boolean success) {
			synchronized (mObservers) {
				for (int i = mObservers.size() - 1; i >= 0; i--) {
					mObservers.get(i).onLoaded(layer, success);
				}
			}
		}
	}

	private class CreateService {
		boolean isCancelled = false;

		CreateService execute(final ServiceListener listener) {
			// Clearing the flag on each execute means a cancel only affects the run that is
			// already in flight.
			isCancelled = false;
			executor.execute(new Runnable() {
				@Override
				public void run() {
					if (isCancelled)
						return;
					MapService service = null;
					// A failed creation is swallowed and leaves service null, so the listener is
					// told about a null service and the layer stays unloaded.
					try {
						service = createService();
					} catch (Exception e) {
					}
					// A cancel that arrives while createService is running discards the result,
					// and the listener is never called.
					if (isCancelled)
						return;
					if (listener != null) {
						final MapService finalMapService = service;
						// The result is handed to the main looper, so the State updates and
						// listener callbacks happen on that thread.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								listener.onLoaded(finalMapService);
							}
						});
					}
				}
			});
			return this;
		}

		void cancel() {
			isCancelled = true;
		}
	}

	public MapLayer() {
		keeper = new NativeKeeper<>(new State());
	}

	public void setLayerConstraints(LayerConstraints layerConstraints) {
		this.layerConstraints = layerConstraints;
	}

	public MapController getMapController() {
		if (mapController == null) {
			return null;
		}
		return mapController.get();
	}

	public void setMapController(MapController mapController) {
		this.mapController = new WeakReference<>(mapController);
	}

	public LayerConstraints getLayerConstraints() {
		return layerConstraints;
	}

	private State state() {
		if (isDispose()) {
			throw new IllegalStateException("MapLayer was disposed.");
		}
		return keeper.get();
	}

	public void addStateListener(StateListener listener) {
		StateObservable observable = state().stateObservable;
		// Android's Observable throws when a listener is registered twice, so the contains check
		// turns a repeat add into a no-op. This method has no dispose guard, so on a disposed
		// layer state() throws.
		if (!observable.contains(listener)) {
			observable.registerObserver(listener);
		}
	}

	public void removeStateListener(StateListener listener) {
		if (isDispose()) {
			return;
		}
		StateObservable observable = state().stateObservable;
		if (observable.contains(listener)) {
			observable.unregisterObserver(listener);
		}
	}

	public void addLoadListener(LoadListener listener) {
		if (isDispose()) {
			return;
		}
		LoadObservable observable = state().loadObservable;
		if (!observable.contains(listener)) {
			observable.registerObserver(listener);
		}
	}

	public void removeLoadListener(LoadListener listener) {
		if (isDispose()) {
			return;
		}
		LoadObservable observable = state().loadObservable;
		if (observable.contains(listener)) {
			observable.unregisterObserver(listener);
		}
	}

	/**
	 * 获取图层可见性。如果layer 不可见，则Canvas Renderer 不会绘制它<br>
	 *
	 * @return 图层可见性。True 可见，False 不可见。
	 */
	@Override
	public boolean isVisible() {
		return state().isVisible;
	}

	/**
	 * 设置图层可见性。如果layer 不可见，则Canvas Renderer 不会绘制它<br>
	 *
	 * @param visible
	 *            True 可见，False 不可见。
	 */
	@Override
	public void setVisible(boolean visible) {
		state().isVisible = visible;
		// Listeners are notified even when the value has not changed; the render controller
		// compares the value with its renderer's before acting.
		state().stateObservable.notifyVisibilityChanged(this, visible);
	}

	/**
	 * 获取图层优先级<br>
	 *
	 * @return 图层渲染优先级
	 */
	public int getPriority() {
		return state().priority;
	}

	/**
	 * 设置图层优先级<br>
	 *
	 * @param priority
	 *            图层渲染优先级值
	 */
	public void setPriority(int priority) {
		int oldp = getPriority();
		// Only a real change notifies: going from 3 to 3 does nothing, while going from 3 to 5
		// reports old 3 and new 5.
		if (oldp != priority) {
			state().priority = priority;
			state().stateObservable.notifyPriorityChanged(this, oldp, priority);
		}
	}

	public boolean isLoad() {
		if (isDispose()) {
			return false;
		}
		State cache = keeper.get();
		return cache != null && cache.service != null;
	}

	public boolean isLoading() {
		return !isDispose() && state().task != null;
	}

	protected MapService getService() {
		// Before loading, getService throws IllegalStateException, so the extent, units and
		// spatial-reference getters throw too, while getName and getDescription return null.
		assertNotLoad();
		return state().service;
	}

	@Override
	public String getName() {
		if (isLoad()) {
			return getService().getName();
		}
		return null;
	}

	public String getDescription() {
		if (isLoad()) {
			return getService().getDescription();
		}
		return null;
	}

	public Envelope getInitialExtent() {
		return getService().getInitialExtent();
	}

	public Envelope getFullExtent() {
		return getService().getFullExtent();
	}

	public UnitConverter.LinearUnits getUnits() {
		return getService().getUnits();
	}

	public SpatialReference getSpatialReference() {
		return getService().getSpatialReference();
	}

	protected abstract MapService createService();

	public abstract MapRenderer createRenderer(MapController mapController);

	public abstract MapRenderer getMapRenderer();

	public abstract String getSource();

	public abstract void removeRenderer();

	protected DisplayTransformation getDisplayTransformation(MapState status) {
		DisplayTransformation dt;
		try {
			// This reads MapState's private displayTransformation field by reflection and wraps
			// any failure in a RuntimeException.
			Field field = MapState.class.getDeclaredField("displayTransformation");
			field.setAccessible(true);
			dt = (DisplayTransformation) field.get(status);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return dt;
	}

	public void setPrioritySpatialReference(SpatialReference sr) {
	}

	public void checkForSpatialReference(SpatialReference sr) {
	}

	protected void assertNotLoad() {
		if (!isLoad()) {
			throw new IllegalStateException("MapLayer was not loaded.");
		}
	}

	public void load() {
		// load does nothing when the layer is disposed, already loaded, or already loading.
		if (isDispose())
			return;
		if (isLoad())
			return;
		if (state().task != null)
			return;
		state().task = new CreateService().execute(new ServiceListener() {
			@Override
			public void onLoaded(MapService service) {
				// The posted callback can arrive after dispose, in which case its result is
				// dropped.
				if (isDispose())
					return;
				State cache = state();
				// Service and task are updated together under the keeper's lock, and notifyAll
				// wakes any waitLoad caller to recheck.
				synchronized (keeper) {
					cache.service = service;
					cache.task = null;
					keeper.notifyAll();
				}
				// success is true only when createService returned a non-null service.
				cache.loadObservable.notifyLayerLoaded(MapLayer.this, isLoad());
			}
		});
	}

	public void reloadForTiles(final List<Integer> layerIds) {
		if (isDispose())
			return;
		// Unlike load, this runs even on a loaded layer, and any pending creation is cancelled so
		// its result is dropped.
		CreateService pending = state().task;
		if (pending != null)
			pending.cancel();
		state().task = new CreateService().execute(new ServiceListener() {
			@Override
			public void onLoaded(MapService service) {
				if (isDispose())
					return;
				State cache = state();
				synchronized (keeper) {
					cache.service = service;
					cache.task = null;
					keeper.notifyAll();
				}
				MapController mapController = getMapController();
				// Without a controller, the new service is stored but no renderer is swapped and
				// no listener is notified.
				if (mapController == null) {
					return;
				}
				MapRenderer old = getMapRenderer();
				// A layer without a renderer only reports the load result.
				if (old == null) {
					cache.loadObservable.notifyLayerLoaded(MapLayer.this, isLoad());
					return;
				}
				// The old renderer is removed before success is checked, so after a failed reload
				// it is gone.
				mapController.getSurface().removeRenderer(old);
				// A failed creation leaves no renderer, and load listeners hear of the failure.
				if (!isLoad()) {
					cache.loadObservable.notifyLayerLoaded(MapLayer.this, false);
					return;
				}
				// With an empty id list, the old renderer is removed, no replacement is added, and
				// no listener is notified.
				if (layerIds.isEmpty()) {
					return;
				}
				MapRenderer renderer = createRenderer(mapController);
				// The replacement keeps the old renderer's priority, and the recreate notice lets
				// the render controller point its entry at the new renderer.
				renderer.setPriority(old.getPriority());
				mapController.getSurface().addRenderer(renderer);
				cache.stateObservable.notifyRendererRecreated(MapLayer.this, renderer);
				mapController.invalidate();
			}
		});
	}

	public void waitLoad() throws InterruptedException {
		synchronized (keeper) {
			// A failed load clears the task with no service, which ends the wait too.
			while (!isLoad() && isLoading()) {
				// The timed wait rechecks disposal at least every 500 ms; a layer that is neither
				// loaded nor loading returns at once.
				keeper.wait(500L);
				if (isDispose()) {
					return;
				}
			}
		}
	}

	@Override
	public int hashCode() {
		// Hashing and equality follow the keeper, which the render controller's HashMap relies on
		// to find this layer.
		return keeper.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		MapLayer mapLayer = (MapLayer) o;

		return keeper.equals(mapLayer.keeper);
	}

	@Override
	public boolean isDispose() {
		return keeper.isDispose();
	}

	@Override
	public void dispose() {
		if (isDispose()) {
			return;
		}
		if (state().task != null) {
			// Cancelling drops a pending creation's result. onDispose runs before keeper.dispose,
			// so subclasses can still reach state in it.
			state().task.cancel();
		}
		onDispose();
		keeper.dispose();
	}
}
