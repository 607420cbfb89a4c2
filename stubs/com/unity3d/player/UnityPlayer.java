// Stand-in for the Unity engine's player: a blank view. UnitySendMessage logs what the game's
// object would receive, under the tag "UnityPlayer", so that a run can read it.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    /** The engine is not rebuilt, so there is nothing to stop. */
    public void quit() {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
