// Stand-in for the app-side JsonCallback written on top of OkGo (not served): Gson into the T
// given by the subclass's generic superclass.
package com.lzy.callback;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class JsonCallback<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(String body) {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return new Gson().fromJson(body, type);
    }
}
