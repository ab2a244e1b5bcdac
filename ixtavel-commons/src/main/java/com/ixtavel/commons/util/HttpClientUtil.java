/*
 * Wraps one RestTemplate, built once, whose HTTPS connections use a TLS context that accepts every
 * certificate and host name. post sends a prepared entity and returns the raw body. exchange
 * builds the JSON request and parses the answer into a typed ApiResult.
 */
package com.ixtavel.commons.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ixtavel.commons.vo.ApiResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * HTTP client of the device's local API. That API is HTTPS on 127.0.0.1 with a self-signed
 * certificate, so any certificate and host name are accepted.
 */
@Component
public class HttpClientUtil {

    private final RestTemplate restTemplate;

    /**
     * The TLS context and its socket factory are made once and shared by every connection; if TLS
     * is not available, the bean is not created.
     */
    public HttpClientUtil() throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{new AcceptAllTrustManager()}, null);
        final SSLSocketFactory socketFactory = context.getSocketFactory();
        restTemplate = new RestTemplate(new SimpleClientHttpRequestFactory() {
            @Override
            protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
                // Only HTTPS connections get the custom factory and a host-name check that always
                // passes; plain HTTP goes on unchanged.
                if (connection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
                    ((HttpsURLConnection) connection).setHostnameVerifier((host, session) -> true);
                }
                super.prepareConnection(connection, httpMethod);
            }
        });
        // Spring's string converter defaults to ISO-8859-1, so this keeps non-Latin text in
        // request and response bodies intact.
        for (HttpMessageConverter<?> converter : restTemplate.getMessageConverters()) {
            if (converter instanceof StringHttpMessageConverter) {
                ((StringHttpMessageConverter) converter).setDefaultCharset(StandardCharsets.UTF_8);
            }
        }
    }

    /**
     * Posts the entity and returns the response body.
     */
    public String post(String url, HttpEntity<Object> requestEntity) {
        // With the default error handler, 4xx and 5xx answers and I/O failures throw
        // RestClientException; an empty body gives null.
        return restTemplate.postForObject(url, requestEntity, String.class);
    }

    /**
     * Posts the parameters as JSON and reads the answer as an ApiResult holding dataType.
     */
    public <T> ApiResult<T> exchange(String url, Map<String, String> params, Class<T> dataType) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The map is turned into a JSON string first, so the string converter sends it as it is
        // under the JSON content type, e.g. {"id":"7"}.
        String body = post(url, new HttpEntity<Object>(JSON.toJSONString(params), headers));
        // Passing dataType to TypeReference fills the T slot, so data becomes a dataType object,
        // not a JSONObject.
        return JSON.parseObject(body, new TypeReference<ApiResult<T>>(dataType) {
        });
    }

    /**
     * Both checks do nothing, so every chain passes, and no issuers are listed.
     */
    private static class AcceptAllTrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
