/* Small working replacement of xUtils for this project (no registry serves it). */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills the @ViewInject fields of a handler (its own and its superclasses') with the views found
 * by id, and makes each @OnClick method the click listener of the views it names. A view that the
 * root does not hold leaves its field as it was, so one handler can be injected from several roots.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    public static void inject(final Activity activity) {
        inject(activity, new Finder() {
            @Override
            public View find(int id) {
                return activity.findViewById(id);
            }
        });
    }

    public static void inject(Object handler, final View root) {
        inject(handler, new Finder() {
            @Override
            public View find(int id) {
                return root.findViewById(id);
            }
        });
    }

    private interface Finder {
        View find(int id);
    }

    private static void inject(final Object handler, Finder finder) {
        for (Class<?> c = handler.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) continue;
                View view = finder.find(inject.value());
                if (view == null) continue;
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) continue;
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    View view = finder.find(id);
                    if (view == null) continue;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                method.invoke(handler, v);
                            } catch (IllegalAccessException e) {
                                throw new IllegalStateException(e);
                            } catch (InvocationTargetException e) {
                                Throwable cause = e.getCause();
                                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                                if (cause instanceof Error) throw (Error) cause;
                                throw new IllegalStateException(cause);
                            }
                        }
                    });
                }
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }
}
