package com.easy.occlient;

import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request's query parameters with the access key and secret.
 */
public class OCAuth {
    private String key;
    private String secret;

    public OCAuth(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }

    /**
     * Puts "key" and "timestamp" (milliseconds) into params, then "signature": the lowercase hex
     * HMAC-SHA256, keyed with the secret, of the other params in sorted order as k=v joined by &.
     */
    public void signParam(TreeMap<String, String> params) {
        // key and timestamp go in before the content is built, so they are signed too; signature
        // is added after, so it is not.
        params.put("key", key);
        params.put("timestamp", System.currentTimeMillis() + "");

        StringBuilder content = new StringBuilder();
        // TreeMap iterates in String key order, which gives the sorted order: with {b=2, a=1} the
        // content is "a=1&b=2&key=…&timestamp=…".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (content.length() > 0) {
                content.append('&');
            }
            // Values go in raw, not URL-encoded. params must not already hold a signature, or it
            // is signed with the rest.
            content.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(content.toString().getBytes("UTF-8"))) {
                // Masking and %02x give two digits per byte: -1 becomes "ff", 10 becomes "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            params.put("signature", hex.toString());
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA256 is not available", e);
        }
    }
}
