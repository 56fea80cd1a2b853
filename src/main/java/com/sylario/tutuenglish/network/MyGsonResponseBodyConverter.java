/*
 * Turns a Retrofit response body into T by parsing the same text twice. First it is read as Result
 * to check its code; codes 45 and 46 show the message as a toast and log the user out. The body is
 * then still parsed with the TypeAdapter for T and returned, so callers get a result in the logout
 * case too.
 */
package com.sylario.tutuenglish.network;

import com.blankj.utilcode.util.ToastUtils;
import com.sylario.common_library.base.BaseApplication;
import com.sylario.tutuenglish.data.Result;
import com.sylario.tutuenglish.util.app.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class MyGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    MyGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    /**
     * 每次解析 body 前检查 code，为 45 或 46 时提示返回的信息并退出登录
     */
    private void checkResultCode(String response) {
        Result result = gson.fromJson(response, Result.class);
        int resultCode = result.getCode();
        if (resultCode == 45 || resultCode == 46) {
            ToastUtils.showShort(result.getMessage());
            CommonUtils.instance.logout(BaseApplication.getInstance());
        }
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The whole body is read into a string once because the response stream can only be
        // consumed a single time, while the text is parsed twice.
        String response = value.string();
        try {
            // 先检查返回的 code
            checkResultCode(response);

            JsonReader jsonReader = gson.newJsonReader(new StringReader(response));
            return adapter.read(jsonReader);
        } finally {
            // Runs even when the code check or parsing throws, so the body is always closed.
            value.close();
        }
    }
}
