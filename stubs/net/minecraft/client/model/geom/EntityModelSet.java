// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/** The model layers by location; bakeLayer makes a fresh part tree. The vanilla player and armour layers are known. */
public class EntityModelSet {
    private static final String[] HUMANOID_PARTS = {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"};
    private static final String[] PLAYER_PARTS = {"ear", "cloak", "left_sleeve", "right_sleeve", "left_pants", "right_pants", "jacket"};
    private final Map<ModelLayerLocation, Supplier<ModelPart>> roots = new HashMap<>();

    public EntityModelSet() {
        register(ModelLayers.PLAYER, () -> humanoidRoot(true));
        register(ModelLayers.PLAYER_INNER_ARMOR, () -> humanoidRoot(false));
        register(ModelLayers.PLAYER_OUTER_ARMOR, () -> humanoidRoot(false));
    }

    public void register(ModelLayerLocation layer, Supplier<ModelPart> root) {
        roots.put(layer, root);
    }

    public ModelPart bakeLayer(ModelLayerLocation layer) {
        Supplier<ModelPart> root = roots.get(layer);
        if (root == null) {
            throw new IllegalArgumentException("No model for layer " + layer);
        }
        return root.get();
    }

    private static ModelPart humanoidRoot(boolean player) {
        Map<String, ModelPart> children = new LinkedHashMap<>();
        for (String name : HUMANOID_PARTS) {
            children.put(name, new ModelPart(Map.of()));
        }
        if (player) {
            for (String name : PLAYER_PARTS) {
                children.put(name, new ModelPart(Map.of()));
            }
        }
        return new ModelPart(children);
    }
}
