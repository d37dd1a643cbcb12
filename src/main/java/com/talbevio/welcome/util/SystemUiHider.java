package com.talbevio.welcome.util;

/**
 * Hides the system UI of an activity; WelcomeScreen keeps a reference to one.
 */
public abstract class SystemUiHider {
}
