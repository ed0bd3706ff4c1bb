/*
 * Makes the existing NPC entity renderer available under this package, passing the context
 * straight through.
 */
package net.valmera.client.renderer.entity.npc;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class NpcRenderer extends net.valmera.Client.entity.NpcRenderer {
	public NpcRenderer(EntityRendererProvider.Context context) {
		super(context);
	}
}
