/*
 * Empty marker event the end page's button posts on EventBus.
 */
package com.zenvivik.vassistant.ui.recyclerview.onboarding;

public class OBEndEvent {
}
