package com.solvetia.ai.iplay.model;

/**
 * Posted by the login dialog to sign in by scanning a QR code.
 */
public class LoginCodeEvent {
}
