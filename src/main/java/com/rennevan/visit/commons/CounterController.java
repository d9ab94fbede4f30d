/*
 * Process-wide singleton that merges four independent "something new" flags into one boolean and
 * pushes it to registered listeners. Each setter stores its flag and then calls change(). change()
 * sends true to every listener if any flag is set, and false only when all four are clear.
 */
package com.rennevan.visit.commons;

import java.util.ArrayList;

public class CounterController {

    private ArrayList<OnCounterChangeListener> mCounterListeners;

    private boolean hasNewVersion;

    private boolean hasNewPositionInvite;

    private boolean hasNewPackage;

    private boolean hasNewNotification;

    /**
     * Created lazily by the first getInstance() call and returned unchanged after that.
     */
    private static CounterController mCounterController = null;

    private CounterController() {
        mCounterListeners = new ArrayList<OnCounterChangeListener>();
    }

    public static CounterController getInstance() {
        if (mCounterController == null) {
            mCounterController = new CounterController();
        }
        return mCounterController;
    }

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice per change and
     * needs two removals.
     */
    public void addCounterListener(OnCounterChangeListener listener) {
        mCounterListeners.add(listener);
    }

    public void removeCountListener(OnCounterChangeListener listener) {
        mCounterListeners.remove(listener);
    }

    /**
     * Can also be called directly to re-broadcast the current state. A listener must not add or
     * remove listeners inside onCountChanged, because the for-each loop over the ArrayList would
     * then throw ConcurrentModificationException.
     */
    public void change() {
        if (hasNewNotification || hasNewPackage || hasNewPositionInvite || hasNewVersion) {
            for (OnCounterChangeListener listener : mCounterListeners) {
                listener.onCountChanged(true);
            }
        } else {
            for (OnCounterChangeListener listener : mCounterListeners) {
                listener.onCountChanged(false);
            }
        }
    }

    public boolean isHasNewNotification() {
        return hasNewNotification;
    }

    /**
     * Notifies even when the value is unchanged: for example, setting true while hasNewPackage is
     * already true still sends true to every listener.
     */
    public void setHasNewNotification(boolean hasNewNotification) {
        this.hasNewNotification = hasNewNotification;
        change();
    }

    public boolean isHasNewPackage() {
        return hasNewPackage;
    }

    public void setHasNewPackage(boolean hasNewPackage) {
        this.hasNewPackage = hasNewPackage;
        change();
    }

    public boolean isHasNewPositionInvite() {
        return hasNewPositionInvite;
    }

    public void setHasNewPositionInvite(boolean hasNewPositionInvite) {
        this.hasNewPositionInvite = hasNewPositionInvite;
        change();
    }

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
        change();

    }

    public interface OnCounterChangeListener {

        void onCountChanged(boolean haveNew);

    }

}
