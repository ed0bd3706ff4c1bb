// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.item;

/** An item made of a tier; its durability is the tier's uses. */
public class TieredItem extends Item {
    private final Tier tier;

    /**
     * Unlike the game's class, this takes no enchantability or repair item from the tier.
     */
    public TieredItem(Tier tier, Item.Properties properties) {
        super(properties.durability(tier.getUses()));
        this.tier = tier;
    }

    public Tier getTier() { return tier; }
}
