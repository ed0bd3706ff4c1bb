// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;

/** The vanilla blocks the mod names (plus stone and a bed for hosts and tests), registered in BuiltInRegistries.BLOCK. */
public final class Blocks {
    public static final Block AIR = register("air", new Block(props().air().noCollission().replaceable()));
    public static final Block STONE = register("stone", new Block(props().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(props().strength(0.6F)));
    public static final Block DIRT = register("dirt", new Block(props().strength(0.5F)));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(props().strength(0.5F)));
    public static final Block FARMLAND = register("farmland", new FarmBlock(props().strength(0.6F)));
    public static final Block DEEPSLATE = register("deepslate",
            new Block(props().strength(3.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.DEEPSLATE)));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(props().strength(2.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block SPONGE = register("sponge", new Block(props().strength(0.6F)));
    public static final Block WET_SPONGE = register("wet_sponge", new Block(props().strength(0.6F)));
    /**
     * Lava is a plain block with collision turned off here; in the game it is a liquid block whose
     * state carries a level, and its fluid flows.
     */
    public static final Block LAVA = register("lava",
            new Block(props().noCollission().replaceable().strength(100.0F).lightLevel(state -> 15).pushReaction(PushReaction.DESTROY)));
    public static final Block FIRE = register("fire", new Block(props().noCollission().replaceable().lightLevel(state -> 15)));
    public static final Block SOUL_FIRE = register("soul_fire", new Block(props().noCollission().replaceable().lightLevel(state -> 10)));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(props().strength(0.5F).lightLevel(state -> 3)));
    public static final Block CACTUS = register("cactus", new Block(props().strength(0.4F)));
    /**
     * Campfires here give light level 15 (10 for soul campfires) in every state; in the game they
     * give light only while lit, and their state carries lit, facing and other properties.
     */
    public static final Block CAMPFIRE = register("campfire", new Block(props().strength(2.0F).noOcclusion().lightLevel(state -> 15)));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new Block(props().strength(2.0F).noOcclusion().lightLevel(state -> 10)));
    public static final Block RED_BED = register("red_bed", new BedBlock(props().strength(0.2F).noOcclusion()));
    public static final Block NETHER_PORTAL = register("nether_portal", new Block(props().noCollission().strength(-1.0F).lightLevel(state -> 11)));
    public static final Block END_PORTAL = register("end_portal",
            new Block(props().noCollission().strength(-1.0F, 3600000.0F).lightLevel(state -> 15).pushReaction(PushReaction.BLOCK)));
    public static final Block END_GATEWAY = register("end_gateway",
            new Block(props().noCollission().strength(-1.0F, 3600000.0F).lightLevel(state -> 15).pushReaction(PushReaction.BLOCK)));
    public static final Block END_PORTAL_FRAME = register("end_portal_frame",
            new EndPortalFrameBlock(props().strength(-1.0F, 3600000.0F).lightLevel(state -> 1)));

    private Blocks() {
    }

    private static BlockBehaviour.Properties props() {
        return BlockBehaviour.Properties.of();
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }
}
