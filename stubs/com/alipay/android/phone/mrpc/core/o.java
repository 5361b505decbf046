/*
 * Stand-in for the Alipay mobile rpc factory that b_2 builds: each service method call is posted as JSON
 * ({"operationType": "<interface>.<method>", "args": [...]}) to the configured gateway, and the answer's
 * JSON is read into the method's return type (a String return gets the raw answer). Without a gateway
 * address the calls throw, which b_2 catches.
 */
package com.alipay.android.phone.mrpc.core;

import android.content.Context;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class o implements ad {
    private static final Gson GSON = new Gson();
    private final Context mContext;

    public o(Context context) {
        mContext = context;
    }

    @Override
    public <T> T a(final Class<T> service, final e config) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                return call(config, service.getName() + "." + method.getName(), args, method.getReturnType());
            }
        };
        return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, handler));
    }

    private Object call(e config, String operationType, Object[] args, Class<?> returnType) throws IOException {
        if (config == null || config.a == null || config.a.length() == 0) {
            throw new IOException("no rpc gateway for " + operationType);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("operationType", operationType);
        body.put("args", args == null ? new Object[0] : args);
        HttpURLConnection conn = (HttpURLConnection) new URL(config.a).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Operation-Type", operationType);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(operationType + ": http " + conn.getResponseCode());
            }
            String answer;
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
                answer = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
            if (returnType == String.class) {
                return answer;
            }
            return returnType == void.class ? null : GSON.fromJson(answer, returnType);
        } finally {
            conn.disconnect();
        }
    }
}
