// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Creates a menu for a player and names its screen. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
