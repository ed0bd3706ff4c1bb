package net.valmera.item;

import net.minecraft.world.item.Item;

/**
 * Captura um NPC ao interagir com ele, transformando-o em um núcleo (NpcService.onPlayerInteract).
 */
public class NpcCatcherItem extends Item {
    public NpcCatcherItem() {
        super(new Properties().stacksTo(1));
    }
}
