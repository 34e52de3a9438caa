/*
 * Callback for a consent flow's end: completion with ad permission, or failure.
 */
package org.cocos2dx.cpp.GDPR;

public interface GDPRListener {
    void onGDPRCompleted(boolean can);
    void onGDPRFailure();
}
