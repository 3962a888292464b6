// Stand-in for React Native's bridge to JavaScript (CatalystInstanceImpl and the JavaScript engine,
// native code built for Android devices only). As ReactInstanceManager does, it takes the packages
// of an app's ReactNativeHost, creates their native modules and a UIManagerModule over their view
// managers on a ReactApplicationContext, and serves them by class and by name with React Native's
// own queue configuration. It plays JavaScript's side: what reaches JavaScript (the calls of
// JavaScript modules such as RCTEventEmitter.receiveEvent, and the modules' callbacks) is kept in
// order in received, and callNativeMethod calls a native module's method as JavaScript would.
package com.facebook.react;

import android.content.res.AssetManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JSIModule;
import com.facebook.react.bridge.JSIModuleSpec;
import com.facebook.react.bridge.JSIModuleType;
import com.facebook.react.bridge.JavaScriptContextHolder;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.NativeArrayInterface;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.NotThreadSafeBridgeIdleDebugListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;
import com.facebook.react.modules.core.ReactChoreographer;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.turbomodule.core.interfaces.CallInvokerHolder;
import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.views.view.ReactViewManager;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class BridgeStandIn implements CatalystInstance {
  public final List<ReactPackage> packages;
  public final ReactApplicationContext context;
  /** Each call that reached JavaScript: the method's name ("callback" for a callback), then its arguments. */
  public final List<Object[]> received = Collections.synchronizedList(new ArrayList<>());
  private final List<NativeModule> mModules = new ArrayList<>();
  private final ReactQueueConfigurationImpl mQueues = ReactQueueConfigurationImpl.create(
      ReactQueueConfigurationSpec.createDefault(), e -> { throw new RuntimeException(e); });

  public BridgeStandIn(ReactNativeHost host) {
    packages = host.getPackages();
    context = new ReactApplicationContext(host.getApplication());
    context.initializeWithInstance(this);
    DisplayMetricsHolder.initDisplayMetrics(context);
    ReactChoreographer.initialize();
    List<ViewManager> viewManagers = new ArrayList<>();
    for (ReactPackage reactPackage : packages) {
      if (reactPackage instanceof MainReactPackage) {
        // Its modules are made by name when JavaScript asks, and none is asked for here; of its
        // view managers only RCTView, as the others need AARs that nothing here uses.
        viewManagers.add(new ReactViewManager());
      } else {
        mModules.addAll(reactPackage.createNativeModules(context));
        viewManagers.addAll(reactPackage.createViewManagers(context));
      }
    }
    mModules.add(new UIManagerModule(context, viewManagers, -1));
    for (NativeModule module : mModules) {
      module.initialize();
    }
  }

  /** The events of one name that JavaScript received for one view, in order. */
  public List<ReadableMap> events(int tag, String eventName) {
    List<ReadableMap> events = new ArrayList<>();
    synchronized (received) {
      for (Object[] call : received) {
        if (call[0].equals("receiveEvent") && call[1].equals(tag) && call[2].equals(eventName)) {
          events.add((ReadableMap) call[3]);
        }
      }
    }
    return events;
  }

  /** Calls a native module's method as JavaScript does; each Callback parameter reports back to JavaScript. */
  public void callNativeMethod(String moduleName, String methodName, Object... args) throws Exception {
    NativeModule module = getNativeModule(moduleName);
    for (Method method : module.getClass().getMethods()) {
      if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0, next = 0; i < types.length; i++) {
          values[i] = types[i] == Callback.class ? (Callback) result -> receive("callback", result) : args[next++];
        }
        method.invoke(module, values);
      }
    }
  }

  private void receive(String name, Object[] args) {
    Object[] call = new Object[args.length + 1];
    call[0] = name;
    System.arraycopy(args, 0, call, 1, args.length);
    received.add(call);
  }

  @Override
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
        (proxy, method, args) -> {
          receive(method.getName(), args == null ? new Object[0] : args);
          return null;
        }));
  }

  @Override
  public ReactQueueConfiguration getReactQueueConfiguration() {
    return mQueues;
  }

  @Override
  public <T extends NativeModule> boolean hasNativeModule(Class<T> nativeModuleInterface) {
    return getNativeModule(nativeModuleInterface) != null;
  }

  @Override
  public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
    for (NativeModule module : mModules) {
      if (nativeModuleInterface.isInstance(module)) {
        return nativeModuleInterface.cast(module);
      }
    }
    return null;
  }

  @Override
  public NativeModule getNativeModule(String moduleName) {
    for (NativeModule module : mModules) {
      if (module.getName().equals(moduleName)) {
        return module;
      }
    }
    return null;
  }

  @Override
  public Collection<NativeModule> getNativeModules() {
    return mModules;
  }

  @Override
  public boolean hasRunJSBundle() {
    return true;
  }

  @Override
  public boolean isDestroyed() {
    return false;
  }

  @Override
  public void destroy() {
    mQueues.destroy();
  }

  // What only a JavaScript engine does.

  private static UnsupportedOperationException noEngine() {
    return new UnsupportedOperationException("no JavaScript engine in this stand-in");
  }

  @Override public void runJSBundle() { throw noEngine(); }
  @Override public String getSourceURL() { throw noEngine(); }
  @Override public void invokeCallback(int callbackID, NativeArrayInterface arguments) { throw noEngine(); }
  @Override public void callFunction(String module, String method, NativeArray arguments) { throw noEngine(); }
  @Override public void initialize() { throw noEngine(); }
  @Override public JSIModule getJSIModule(JSIModuleType moduleType) { throw noEngine(); }
  @Override public void extendNativeModules(NativeModuleRegistry modules) { throw noEngine(); }
  @Override public void addBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) { throw noEngine(); }
  @Override public void removeBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) { throw noEngine(); }
  @Override public void registerSegment(int segmentId, String path) { throw noEngine(); }
  @Override public void setGlobalVariable(String propName, String jsonValue) { throw noEngine(); }
  @Override public JavaScriptContextHolder getJavaScriptContextHolder() { throw noEngine(); }
  @Override public void addJSIModules(List<JSIModuleSpec> jsiModules) { throw noEngine(); }
  @Override public CallInvokerHolder getJSCallInvokerHolder() { throw noEngine(); }
  @Override public CallInvokerHolder getNativeCallInvokerHolder() { throw noEngine(); }
  @Override public void setTurboModuleManager(JSIModule getter) { throw noEngine(); }
  @Override public void handleMemoryPressure(int level) { throw noEngine(); }
  @Override public void loadScriptFromAssets(AssetManager assetManager, String assetURL, boolean loadSynchronously) { throw noEngine(); }
  @Override public void loadScriptFromFile(String fileName, String sourceURL, boolean loadSynchronously) { throw noEngine(); }
  @Override public void setSourceURLs(String deviceURL, String remoteURL) { throw noEngine(); }
}
