// Stand-in for the Flurry analytics SDK (com.flurry.android): the base of its runnable steps.
package com.flurry.android;

public abstract class an {
    public abstract void a();
}
