/*
 * Declares no handlers; its private constructor only prevents instantiation.
 */
package net.valmera.event;

public final class UmbritaNightOreEvents {
    private UmbritaNightOreEvents() {
    }
}
