package com.renvivex.sdk.model;

/**
 * Whether a user is logged in to the account management system (AMS).
 */
public enum SDKAmsLoginStatus {
    LOGOUT,
    LOGIN
}
