/*
 * Holds no members or handlers beyond a private constructor that blocks instantiation.
 */
package net.valmera.event;

public final class IgnisiumDesertOreEvents {
    private IgnisiumDesertOreEvents() {
    }
}
