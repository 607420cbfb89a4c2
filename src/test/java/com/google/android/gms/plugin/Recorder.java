/*
 * Records every listener callback from the plug-in as one line in the public calls list, which
 * tests compare against expected lists. Each line is the method name followed by its arguments in
 * order, in Java's default string forms, so latitude 35.0 appears as "35.0" and a long speed 2 as
 * "2". The print flag also echoes each line to standard output for the example run.
 */
package com.google.android.gms.plugin;

import com.google.android.gms.plugin.auth.UnityGoogleAuthListener;
import com.google.android.gms.plugin.location.UnityLocationListener;

import java.util.ArrayList;
import java.util.List;

import jp.co.ralrivio.smartpass.lib.UnityAlmlListener;

/**
 * Plays the Unity side's listeners: keeps each call as a line, and prints it when asked to.
 */
public class Recorder implements UnityGoogleAuthListener, UnityLocationListener, UnityAlmlListener {

    /**
     * Lines are appended in call order and never cleared, so an assertion covers every call since
     * construction.
     */
    public final List<String> calls = new ArrayList<>();
    private final boolean mPrint;

    public Recorder(boolean print) {
        mPrint = print;
    }

    /**
     * Every override goes through here, so the list and the printed output always match.
     */
    private void record(String call) {
        calls.add(call);
        if (mPrint) {
            System.out.println("listener: " + call);
        }
    }

    @Override
    public void onSuccessSignIn(String idToken) {
        record("onSuccessSignIn " + idToken);
    }

    @Override
    public void onErrorSignIn(String statusCode) {
        // The status code arrives already as text, for example "12501" for a cancelled sign-in.
        record("onErrorSignIn " + statusCode);
    }

    @Override
    public void onSignOutResult(boolean isSuccess, int statusCode) {
        record("onSignOutResult " + isSuccess + " " + statusCode);
    }

    @Override
    public void onRevokeResult(boolean isSuccess, int statusCode) {
        record("onRevokeResult " + isSuccess + " " + statusCode);
    }

    @Override
    public void onLocationError(int statusCode) {
        record("onLocationError " + statusCode);
    }

    @Override
    public void onLocationChanged(double latitude, double longitude, float accuracy, double altitude, long speed) {
        record("onLocationChanged " + latitude + " " + longitude + " " + accuracy + " " + altitude + " " + speed);
    }

    @Override
    public void onClearCacheSuccess() {
        record("onClearCacheSuccess");
    }

    @Override
    public void onBindError(int code, String message) {
        record("onBindError " + code + " " + message);
    }

    @Override
    public void onAuthorizationError(boolean isHandle, int apassStatus, String message) {
        record("onAuthorizationError " + isHandle + " " + apassStatus + " " + message);
    }

    @Override
    public void onAuthorizationSuccess(String message) {
        record("onAuthorizationSuccess " + message);
    }
}
