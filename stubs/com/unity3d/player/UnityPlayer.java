package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayer, which the Unity engine supplies at run time. It holds only
 * what this plug-in reads: the activity that the host hands in.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
