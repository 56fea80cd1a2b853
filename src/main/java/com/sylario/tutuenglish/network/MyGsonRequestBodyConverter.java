/*
 * Serializes a Retrofit request object into a JSON body. The TypeAdapter writes through Gson's own
 * JsonWriter, so the Gson instance's writer settings apply. That writer sits on a UTF-8
 * OutputStreamWriter over an okio Buffer, and the buffered bytes become the body with an
 * application/json UTF-8 media type.
 */
package com.sylario.tutuenglish.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

final class MyGsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType mediaType = MediaType.get("application/json; charset=UTF-8");
    private static final Charset charset =  Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    MyGsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.outputStream(), charset);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing flushes the OutputStreamWriter. Without it, encoded bytes could stay in the
        // writer and readByteString would return a cut-off body.
        jsonWriter.close();
        return RequestBody.create(mediaType, buffer.readByteString());
    }

}
