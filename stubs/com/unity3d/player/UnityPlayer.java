// Stand-in for the Unity engine's UnityPlayer: only the field the plug-ins read. In a game the
// engine sets it to the Activity it runs in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
