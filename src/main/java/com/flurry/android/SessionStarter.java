/*
 * Captures an agent, a context and a newSession flag at construction so that a() can later pass
 * them to FlurryAgent helpers.
 */
package com.flurry.android;

import android.content.Context;

final class SessionStarter extends an
{
    private Context context;
    private boolean newSession;
    private FlurryAgent agent;
    
    SessionStarter(FlurryAgent agent, Context context, boolean newSession) {
        this.agent = agent;
        this.context = context;
        this.newSession = newSession;
    }
    
    public final void a() {
        // The first helper is skipped once the agent's t flag is set; the second helper runs on
        // every call.
        if (!this.agent.t) {
            FlurryAgent.access$2900(this.agent, this.context);
        }
        FlurryAgent.access$3100(this.agent, this.context, this.newSession);
    }
}
