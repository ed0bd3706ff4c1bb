// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.item.component;

public record Unbreakable(boolean showInTooltip) {
}
