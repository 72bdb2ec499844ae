// Stand-in for the Unity engine, the host that loads the bridge; only what the project's code uses.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** The activity that the Unity engine runs in; set by the host. */
    public static Activity currentActivity;
}
