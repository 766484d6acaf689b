/*
 * Stand-in for Fast Android Networking's Priority (com.androidnetworking.common). OkHttp has no
 * request priority, so the value is accepted and not used.
 */
package com.androidnetworking.common;

public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
