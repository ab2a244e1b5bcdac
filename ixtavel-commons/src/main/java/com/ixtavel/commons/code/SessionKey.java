package com.ixtavel.commons.code;

/**
 * Maps each session entry to the attribute key string returned by toStrCode.
 */
public enum SessionKey{

    RANDOM_CHECK_CODE("randomCheckCode"),
    SESSION_USER("sessionUser"),
    ;

    private String key;

    SessionKey(String key) {
        this.key = key;
    }

    public String toStrCode() {
        return this.key;
    }

}
