/*
 * Mutable Timeouts implementation that holds five TimePeriod values. They start at 20000 for
 * waiting for a free call and for authorization, 60000 for the default and listen-no-message
 * timeouts, and 5000 for the listen recall time. Every getter and setter is synchronized on the
 * instance, so a value set on one thread is seen by later reads on another.
 */
package solvitix.project;

import torn.omea.net.TimePeriod;
import torn.omea.net.Timeouts;

public class TimeoutsTheme implements Timeouts {

    private TimePeriod waitingForFreeCall = new TimePeriod(20000);
    private TimePeriod authorizationTimeout = new TimePeriod(20000);
    private TimePeriod defaultTimeout = new TimePeriod(60000);
    private TimePeriod listenNoMessageTimeout = new TimePeriod(60000);
    
    private TimePeriod listenRecallTime = new TimePeriod(5000);
    
    public synchronized TimePeriod waitingForFreeCall() {
        return waitingForFreeCall;
    }

    public synchronized TimePeriod authorizationTimeout() {
        return authorizationTimeout;
    }
    
    public synchronized TimePeriod defaultTimeout() {
        return defaultTimeout;
    }
    
    public synchronized TimePeriod listenNoMessageTimeout() {
        return listenNoMessageTimeout;
    }
    
    /**
     * Each setter replaces the stored TimePeriod object as given; no value is checked.
     */
    public synchronized void setWaitingForFreeCall(final TimePeriod waitingForFreeCall) {
        this.waitingForFreeCall = waitingForFreeCall;
    }
    
    public synchronized void setAuthorizationTimeout(final TimePeriod authorizationTimeout) {
        this.authorizationTimeout = authorizationTimeout;
    }
    
    public synchronized void setDefaultTimeout(final TimePeriod defaultTimeout) {
        this.defaultTimeout = defaultTimeout;
    }
    
    public synchronized void setListenNoMessageTimeout(final TimePeriod listenNoMessageTimeout) {
        this.listenNoMessageTimeout = listenNoMessageTimeout;
    }
    
    public synchronized void setListenRecallTime(final TimePeriod listenRecallTime) {
        this.listenRecallTime = listenRecallTime;
    }

    public synchronized TimePeriod listenRecallTime() {
        return listenRecallTime;
    }

}
