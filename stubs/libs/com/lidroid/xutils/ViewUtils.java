// Stand-in for xUtils 2's ViewUtils: sets the @ContentView layout, fills the @ViewInject fields
// and wires the @OnClick / @OnRadioGroupCheckedChange methods declared on the handler's class.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    /**
     * 注入Activity：先设置布局，再在其窗口中查找控件
     */
    public static void inject(Activity activity) {
        ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        inject(activity, activity.getWindow().getDecorView());
    }

    /**
     * 注入Fragment等：在view中查找控件
     */
    public static void inject(Object handler, View view) {
        Class<?> cls = handler.getClass();
        for (Field field : cls.getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject != null) {
                field.setAccessible(true);
                try {
                    field.set(handler, view.findViewById(viewInject.value()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        for (final Method method : cls.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick != null) {
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    view.findViewById(id).setOnClickListener(v -> call(method, handler, v));
                }
            }
            OnRadioGroupCheckedChange onChecked = method.getAnnotation(OnRadioGroupCheckedChange.class);
            if (onChecked != null) {
                method.setAccessible(true);
                for (int id : onChecked.value()) {
                    RadioGroup group = (RadioGroup) view.findViewById(id);
                    group.setOnCheckedChangeListener((g, checkedId) -> call(method, handler, g, checkedId));
                }
            }
        }
    }

    private static void call(Method method, Object handler, Object... args) {
        try {
            method.invoke(handler, args);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
