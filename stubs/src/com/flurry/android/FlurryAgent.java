// Stand-in for the Flurry analytics SDK (com.flurry.android): sessions and events are kept in memory, nothing is sent.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FlurryAgent {
    private static FlurryAgent agent;

    boolean t; // the agent has been set up with the application
    private Context application;
    private final List<Context> openContexts = new ArrayList<Context>();
    private final List<String> events = new ArrayList<String>();
    private int sessions;

    private FlurryAgent() {
    }

    private static FlurryAgent agent() {
        if (agent == null)
            agent = new FlurryAgent();
        return agent;
    }

    /** A session runs while any context that started one has not ended it. One agent per application. */
    public static synchronized void onStartSession(Context context, String apiKey) {
        // The apiKey is ignored here; the real agent needs it to report to Flurry.
        if (agent().t && agent.application != context.getApplicationContext())
            agent = new FlurryAgent();
        boolean newSession = agent.openContexts.isEmpty();
        agent.openContexts.add(context);
        new SessionStarter(agent, context, newSession).a();
    }

    public static synchronized void onEndSession(Context context) {
        agent().openContexts.remove(context);
    }

    public static synchronized void logEvent(String eventId) {
        agent().events.add(eventId);
    }

    /**
     * Empty here; the real agent switches its reporting to HTTPS.
     */
    public static void setUseHttps(boolean use) {
    }

    /** Sets the agent up with the application. */
    static void access$2900(FlurryAgent agent, Context context) {
        agent.application = context.getApplicationContext();
        agent.t = true;
    }

    /** Starts a new session (counted, with no events yet) or goes on with the open one. */
    static void access$3100(FlurryAgent agent, Context context, boolean newSession) {
        if (newSession) {
            agent.sessions++;
            agent.events.clear();
        }
    }

    // Read-back for runs and tests (the real agent reports to its service).

    public static synchronized boolean isSessionActive() {
        return !agent().openContexts.isEmpty();
    }

    public static synchronized int getSessionCount() {
        return agent().sessions;
    }

    /** Events logged since the current session started. */
    public static synchronized List<String> getLoggedEvents() {
        return new ArrayList<String>(agent().events);
    }
}
