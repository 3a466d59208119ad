package com.weltaria.common.newstatistic.utils;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;

/**
 * Sends one upload to the server. The caller of the SDK supplies it; it returns the response
 * body on success and throws on failure, so the data is kept and sent again later.
 */
public interface RemoteService {

    /**
     * Any exception means not accepted, and UserInfoDataHandle keeps the record and retries. Any
     * return, even an empty body, counts as accepted and the record is deleted.
     */
    String performRequest(String url, String postData, boolean ssl, SSLSocketFactory sslSocketFactory)
            throws IOException, JSONException, ServiceUnavailableException;

    /**
     * The server did not accept the data.
     */
    class ServiceUnavailableException extends Exception {
        public ServiceUnavailableException(String message) {
            super(message);
        }
    }
}
