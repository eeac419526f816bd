package com.galterio.cagapp3;

import android.app.Application;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.CxxCallbackImpl;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import shadows.rn.ShadowCxxCallbackImpl;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays React Native's JS side for the shell's native modules (no JS engine or bundle is here): a
 * React context whose device events and module look-ups it answers, and promises that note what
 * comes back.
 */
final class JsHost {
    final List<String> events = new ArrayList<>();
    final List<String> answers = new ArrayList<>();
    final List<NativeModule> modules = new ArrayList<>();
    final BridgeReactContext context;

    JsHost(Application app) {
        context = new BridgeReactContext(app) {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
                DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (name, data) -> events.add(name + " " + data);
                return (T) emitter;
            }

            @Override
            public <T extends NativeModule> T getNativeModule(Class<T> type) {
                for (NativeModule module : modules) {
                    if (type.isInstance(module)) {
                        return type.cast(module);
                    }
                }
                return null;
            }
        };
    }

    /**
     * Creates the native modules of each package with this host's React context: a TurboModule
     * package by the names its module-info provider lists, any other through createNativeModules.
     * Each gets an event emitter whose events come here, as React Native's TurboModule system gives.
     */
    List<NativeModule> load(List<ReactPackage> packages) {
        for (ReactPackage reactPackage : packages) {
            if (reactPackage instanceof BaseReactPackage) {
                BaseReactPackage turboPackage = (BaseReactPackage) reactPackage;
                for (String name : turboPackage.getReactModuleInfoProvider().getReactModuleInfos().keySet()) {
                    modules.add(turboPackage.getModule(name, context));
                }
            } else {
                modules.addAll(reactPackage.createNativeModules(context));
            }
        }
        for (NativeModule module : modules) {
            CxxCallbackImpl emitter = ReflectionHelpers.callConstructor(CxxCallbackImpl.class);
            ((ShadowCxxCallbackImpl) Shadow.extract(emitter)).jsSide = args -> events.add(args[0] + " " + args[1]);
            ReflectionHelpers.callInstanceMethod(module, "setEventEmitterCallback",
                    ReflectionHelpers.ClassParameter.from(CxxCallbackImpl.class, emitter));
        }
        return modules;
    }

    <T extends NativeModule> T module(Class<T> type) {
        return context.getNativeModule(type);
    }

    /** A JS promise of the named call: what it settles with goes to answers. */
    Promise promise(String call) {
        return new Promise() {
            public void resolve(Object value) {
                answers.add(call + " resolved " + value);
            }

            private void rejected(String code, String message) {
                answers.add(call + " rejected " + code + (message == null ? "" : " " + message));
            }

            public void reject(String code, String message) { rejected(code, message); }
            public void reject(String code, Throwable throwable) { rejected(code, throwable.getMessage()); }
            public void reject(String code, String message, Throwable throwable) { rejected(code, message); }
            public void reject(Throwable throwable) { rejected(null, throwable.getMessage()); }
            public void reject(Throwable throwable, WritableMap userInfo) { rejected(null, throwable.getMessage()); }
            public void reject(String code, WritableMap userInfo) { rejected(code, null); }
            public void reject(String code, Throwable throwable, WritableMap userInfo) { rejected(code, throwable.getMessage()); }
            public void reject(String code, String message, WritableMap userInfo) { rejected(code, message); }
            public void reject(String code, String message, Throwable throwable, WritableMap userInfo) { rejected(code, message); }
            public void reject(String message) { rejected(null, message); }
        };
    }
}
