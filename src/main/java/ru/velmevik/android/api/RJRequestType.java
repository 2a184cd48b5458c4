/*
 * Names the two request kinds, GET and POST, that getRequestType returns.
 */
package ru.velmevik.android.api;

public enum RJRequestType {
    REQUEST_GET, REQUEST_POST
}
