// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

/**
 * The client's own player. The stand-in's client shares the integrated server's process: this player copies the
 * server player's state (position, motion, rotation, health, attributes, effects, inventory, experience, persistent
 * data, flags) at each client tick (followServer); its actions (closing a menu, respawning) go to the server player.
 */
public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    protected final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
        super(level, connection.getServerPlayer().getGameProfile());
        this.minecraft = minecraft;
        this.connection = connection;
        followServer();
    }

    /** Copies the server player's state into this player (the client-side copy, as the game's sync packets would). */
    public void followServer() {
        ServerPlayer source = connection.getServerPlayer();
        if (source == null) {
            return;
        }
        if (level() != minecraft.level && minecraft.level != null) {
            setLevel(minecraft.level);
        }
        for (Attribute attribute : BuiltInRegistries.ATTRIBUTE) {
            Holder<Attribute> holder = BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute);
            AttributeInstance from = source.getAttribute(holder);
            AttributeInstance to = from == null ? null : getAttribute(holder);
            if (to != null) {
                to.replaceFrom(from);
            }
        }
        CompoundTag state = source.saveWithoutId(new CompoundTag());
        state.remove("attributes");
        removeAllEffects();
        load(state);
        setSprinting(source.isSprinting());
        setShiftKeyDown(source.isShiftKeyDown());
        setPose(source.getPose());
        setYHeadRot(source.getYHeadRot());
    }

    // The client's copy of the effects does not apply them again (the attributes already come from the server).
    @Override
    protected void onEffectAdded(MobEffectInstance effect, Entity source) {
    }

    @Override
    protected void onEffectUpdated(MobEffectInstance effect, boolean reapply, Entity source) {
    }

    @Override
    protected void onEffectRemoved(MobEffectInstance effect) {
    }

    /** Closes the open menu on the server, then the screen. */
    @Override
    public void closeContainer() {
        ServerPlayer server = connection.getServerPlayer();
        if (server != null && server.containerMenu != server.inventoryMenu) {
            server.closeContainer();
        }
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        minecraft.setScreen(null);
    }

    /** Asks the server to respawn this player (see ClientPacketListener.setRespawnHandler). */
    public void respawn() {
        connection.respawn();
    }
}
