/*
 * Checks how the NPC renderer picks a texture from the NPC's texture URL: the default texture, a
 * mod texture named by a file name, or a texture downloaded from a web address and kept in the
 * client's texture manager.
 */
package net.valmera.client.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.HttpTexture;
import net.minecraft.resources.ResourceLocation;
import net.valmera.Client.entity.NpcRenderer;
import net.valmera.client.ClientTestSupport;
import net.valmera.entity.NpcEntity;
import net.valmera.registry.ModEntities;
import org.junit.jupiter.api.Test;

class NpcRendererTest extends ClientTestSupport {
    @Test
    void theNpcsTextureIsTheDefaultAModTextureByNameOrItsSkinUrlDownloadedOnce() {
        NpcRenderer renderer = assertInstanceOf(NpcRenderer.class, HOST.entityRenderers.get(ModEntities.NPC.get()));
        NpcEntity npc = ModEntities.NPC.get().create(HOST.server.overworld());
        ResourceLocation standard = ResourceLocation.parse("valmera:textures/entity/npc.png");
        assertEquals(standard, renderer.getTextureLocation(npc));
        // A plain player name keeps the default texture; a name ending in .png maps to
        // textures/entity with the name lowercased.
        npc.setTextureUrl("jogador sem url");
        assertEquals(standard, renderer.getTextureLocation(npc));
        npc.setTextureUrl("Guarda_Real.png");
        assertEquals(ResourceLocation.parse("valmera:textures/entity/guarda_real.png"), renderer.getTextureLocation(npc));

        String url = "https://skins.example/ivo.png";
        npc.setTextureUrl(url);
        ResourceLocation downloaded = renderer.getTextureLocation(npc);
        // Downloaded skins are keyed by the hex of the URL's hashCode, and a second lookup finds
        // the same HttpTexture instance, so the texture is registered only once.
        assertEquals(ResourceLocation.parse("valmera:textures/entity/npc/" + Integer.toHexString(url.hashCode()) + ".png"), downloaded);
        AbstractTexture texture = assertInstanceOf(HttpTexture.class, MC.getTextureManager().getTexture(downloaded, null));
        renderer.getTextureLocation(npc);
        assertSame(texture, MC.getTextureManager().getTexture(downloaded, null));
    }
}
