// Working replacement for afinal's FinalActivity (not served on Maven Central): injects the
// @ViewInject fields of the subclasses after setContentView(layout id).
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FinalActivity extends Activity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectViews();
    }

    /** Sets each @ViewInject field to findViewById(id); a click name wires that public method(View). */
    private void injectViews() {
        for (Class<?> c = getClass(); c != FinalActivity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = findViewById(inject.id());
                try {
                    field.setAccessible(true);
                    field.set(this, view);
                    if (!inject.click().isEmpty()) {
                        Method method = getClass().getMethod(inject.click(), View.class);
                        view.setOnClickListener(v -> {
                            try {
                                method.invoke(this, v);
                            } catch (ReflectiveOperationException e) {
                                throw new RuntimeException(e);
                            }
                        });
                    }
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
