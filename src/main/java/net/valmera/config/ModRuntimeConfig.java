/*
 * Holds fixed numbers that other classes read: entity render distance, an unused glow-layer
 * switch, NPC monster attraction, dialogue cooldown and scan intervals. The private constructor
 * prevents instances.
 */
package net.valmera.config;

/**
 * Valores operacionais da mod, mantidos como constantes.
 */
public final class ModRuntimeConfig {
    public static final double ENTITY_RENDER_DISTANCE = 96.0D;
    /**
     * Precomputed as 9216 so callers can compare it with squared distances and skip a square root.
     */
    public static final double ENTITY_RENDER_DISTANCE_SQUARED = ENTITY_RENDER_DISTANCE * ENTITY_RENDER_DISTANCE;

    public static final boolean ENABLE_RPG_GLOW_LAYERS = false;

    /**
     * At 20 ticks per second, 40 ticks is two seconds between attraction passes.
     */
    public static final int NPC_MONSTER_ATTRACTION_INTERVAL_TICKS = 40;
    public static final int NPC_MONSTER_ATTRACTION_LIMIT = 24;
    public static final double NPC_MONSTER_ATTRACTION_RADIUS = 18.0D;

    public static final int DIALOGUE_RESPONSE_COOLDOWN_TICKS = 2;

    public static final int GATE_AURA_SCAN_INTERVAL_TICKS = 10;
    public static final int GATE_TOUCH_SCAN_INTERVAL_TICKS = 4;
    public static final int SCANNER_SCAN_INTERVAL_TICKS = 4;
    public static final double SCANNER_RANGE = 14.0D;

    private ModRuntimeConfig() {
    }
}
