/* Stand-in for the Unity engine (see UnityPlayer): the player's lifecycle events. */
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
