/*
 * Stand-in for the Egret runtime's INativePlayer (the engine is not part of this project): only
 * the script-callback type that the app registers.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String body);
    }
}
