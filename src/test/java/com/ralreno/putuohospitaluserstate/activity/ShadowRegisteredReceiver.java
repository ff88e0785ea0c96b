/*
 * Robolectric shadow for BroadcastReceiver that replaces the Context given to onReceive with the
 * activity holding this receiver in one of its fields. track clears the static LIVE list and
 * registers lifecycle callbacks on the application. Those callbacks add each activity just before
 * it is created and remove it once it is destroyed. onReceive asks owner to search LIVE by
 * reflection for the field that holds this exact receiver instance. If no activity holds it, the
 * original context is passed on unchanged.
 */
package com.ralreno.putuohospitaluserstate.activity;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 测试用影子：界面注册的广播接收者收到的 context 是该界面（同真机；Robolectric 给的是发送方的 ContextImpl，
 * 应用的 CloseLoginactivity、CloseMainactivity 等把它转成界面）。在建界面之前调用 track()。
 */
@Implements(BroadcastReceiver.class)
public class ShadowRegisteredReceiver extends ShadowBroadcastReceiver {

    /**
     * Static, so it is shared by every receiver shadow. track clears it, so activities from an
     * earlier test's application cannot match.
     */
    private static final List<Activity> LIVE = new ArrayList<>();

    @RealObject
    private BroadcastReceiver realReceiver;

    /** 记下本测试的应用里建好、还没销毁的界面 */
    public static void track() {
        LIVE.clear();
        ((Application) RuntimeEnvironment.getApplication()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    public void onActivityPreCreated(Activity a, Bundle b) {
                        // Called before onCreate, so receivers registered during onCreate can
                        // already be traced to their activity.
                        LIVE.add(a);
                    }

                    public void onActivityDestroyed(Activity a) {
                        LIVE.remove(a);
                    }

                    public void onActivityCreated(Activity a, Bundle b) {
                    }

                    public void onActivityStarted(Activity a) {
                    }

                    public void onActivityResumed(Activity a) {
                    }

                    public void onActivityPaused(Activity a) {
                    }

                    public void onActivityStopped(Activity a) {
                    }

                    public void onActivitySaveInstanceState(Activity a, Bundle b) {
                    }
                });
    }

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        // The abort flag goes through untouched; only the context is swapped.
        super.onReceive(owner(context), intent, abort);
    }

    /** 字段里持有这个接收者的界面 */
    private Context owner(Context context) {
        // Iterates over a copy, so changes to LIVE during the search do not affect the loop.
        for (Activity a : new ArrayList<>(LIVE)) {
            // Walks from the activity's own class up to, but not including, Activity. Fields
            // declared in the app's base classes are searched; fields of Activity and its
            // framework parents are not.
            for (Class<?> c = a.getClass(); c != Activity.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    try {
                        f.setAccessible(true);
                        // Compares by identity, so only the very receiver instance counts. The
                        // first activity in creation order that holds it wins.
                        if (f.get(a) == realReceiver) {
                            return a;
                        }
                    } catch (ReflectiveOperationException | RuntimeException e) {
                        // 读不到的字段跳过
                    }
                }
            }
        }
        // Used when no live activity holds the receiver, for example when track was not called
        // before the screen was built.
        return context;
    }
}
