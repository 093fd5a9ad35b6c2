/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer). The engine is not
 * rebuilt: this is a plain view with only the members the app calls, and it keeps what it was
 * given (messages to the game, injected events, pause/resume/quit) so that runs can read it.
 */
package com.unity3d.player;

import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Every UnitySendMessage as "object.method(argument)", oldest first. */
    public static final List<String> messages = new ArrayList<String>();

    public final List<InputEvent> events = new ArrayList<InputEvent>();
    public Configuration configuration;
    public boolean windowFocus;
    public int pauses;
    public int resumes;
    public boolean quit;

    public UnityPlayer(ContextWrapper context) {
        super(context);
        setFocusable(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        messages.add(gameObject + "." + method + "(" + argument + ")");
    }

    public void configurationChanged(Configuration newConfig) {
        configuration = newConfig;
    }

    public void windowFocusChanged(boolean hasFocus) {
        windowFocus = hasFocus;
    }

    public boolean injectEvent(InputEvent event) {
        events.add(event);
        return true;
    }

    public void pause() {
        pauses++;
    }

    public void resume() {
        resumes++;
    }

    public void quit() {
        quit = true;
    }
}
