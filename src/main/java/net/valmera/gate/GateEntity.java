/*
 * A stationary, physics-free entity that can't be damaged. It plays a looping GeckoLib idle
 * animation and acts as a gate. Variant, name id, linked name id, an optional destination, size,
 * active flag and pitch all live in synched entity data so clients see them, and they round-trip
 * through NBT under fixed keys. Setters clamp or normalise values and trigger a display-name or
 * hitbox refresh; `readAdditionalSaveData` goes through them, so loaded data gets the same
 * treatment. Each tick re-snaps yaw to a quarter turn and pitch to 0 or 90; `makeBoundingBox` and
 * `exitPosition` build on those snapped values.
 */
package net.valmera.gate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class GateEntity extends Entity implements GeoEntity {
    public static final int DEFAULT_GATE_SIZE = 4;
    public static final int MIN_GATE_SIZE = 1;
    public static final int MAX_GATE_SIZE = 15;

    private static final double DEFAULT_HITBOX_SIZE = 4.0D;
    /**
     * Depth of the hitbox along its thin side, in blocks, whether upright or flat.
     */
    private static final double HITBOX_THICKNESS = 0.125D;

    /**
     * The variant is synched as its integer id and decoded through `GateVariant.byId` on every
     * read.
     */
    private static final EntityDataAccessor<Integer> VARIANT_DATA =
            SynchedEntityData.defineId(GateEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<String> NAME_ID_DATA =
            SynchedEntityData.defineId(GateEntity.class, EntityDataSerializers.STRING);

    private static final EntityDataAccessor<String> CONNECTED_NAME_ID_DATA =
            SynchedEntityData.defineId(GateEntity.class, EntityDataSerializers.STRING);

    private static final EntityDataAccessor<String> DESTINATION_DIMENSION_DATA =
            SynchedEntityData.defineId(GateEntity.class, EntityDataSerializers.STRING);

    /**
     * The destination position is synched as an "x,y,z" string and parsed on each read by
     * `parseVec3`.
     */
    private static final EntityDataAccessor<String> DESTINATION_POSITION_DATA =
            SynchedEntityData.defineId(GateEntity.class, EntityDataSerializers.STRING);

    private static final EntityDataAccessor<Integer> SIZE_DATA =
            SynchedEntityData.defineId(GateEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Boolean> ACTIVE_DATA =
            SynchedEntityData.defineId(GateEntity.class, EntityDataSerializers.BOOLEAN);

    private static final EntityDataAccessor<Float> ROTATION_DATA =
            SynchedEntityData.defineId(GateEntity.class, EntityDataSerializers.FLOAT);

    private static final String VARIANT_KEY = "gate_variant";
    private static final String NAME_ID_KEY = "gate_name_id";
    private static final String CONNECTED_NAME_ID_KEY = "gate_connected_name_id";
    private static final String DESTINATION_DIMENSION_KEY = "gate_destination_dimension";
    private static final String DESTINATION_POSITION_KEY = "gate_destination_position";
    private static final String SIZE_KEY = "gate_size";
    private static final String ACTIVE_KEY = "gate_active";
    private static final String ROTATION_KEY = "gate_rotation";

    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin()
            .thenLoop("Idle");

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    public GateEntity(EntityType<? extends GateEntity> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults: BLUE variant, size 4, active, upright. An empty name, link or destination
        // string means none is set.
        builder.define(VARIANT_DATA, GateVariant.BLUE.id());
        builder.define(NAME_ID_DATA, "");
        builder.define(CONNECTED_NAME_ID_DATA, "");
        builder.define(DESTINATION_DIMENSION_DATA, "");
        builder.define(DESTINATION_POSITION_DATA, "");
        builder.define(SIZE_DATA, DEFAULT_GATE_SIZE);
        builder.define(ACTIVE_DATA, true);
        builder.define(ROTATION_DATA, 0.0F);
    }

    public GateVariant getVariant() {
        return GateVariant.byId(this.entityData.get(VARIANT_DATA));
    }

    public void setVariant(GateVariant variant) {
        // A null variant falls back to BLUE. The custom name is rebuilt because it comes from the
        // variant.
        GateVariant safeVariant = variant == null ? GateVariant.BLUE : variant;
        this.entityData.set(VARIANT_DATA, safeVariant.id());
        this.updateDisplayName();
    }

    public String getConnectedNameId() {
        return this.entityData.get(CONNECTED_NAME_ID_DATA);
    }

    public void setConnectedNameId(String value) {
        this.entityData.set(CONNECTED_NAME_ID_DATA, value == null ? "" : value);
    }

    public String getDestinationDimensionId() {
        return this.entityData.get(DESTINATION_DIMENSION_DATA);
    }

    public Vec3 getDestinationPosition() {
        return parseVec3(this.entityData.get(DESTINATION_POSITION_DATA));
    }

    /**
     * Both parts are needed, so a blank dimension or a position string that fails to parse counts
     * as no destination.
     */
    public boolean hasDestination() {
        return !this.getDestinationDimensionId().isBlank() && this.getDestinationPosition() != null;
    }

    public void clearDestination() {
        this.entityData.set(DESTINATION_DIMENSION_DATA, "");
        this.entityData.set(DESTINATION_POSITION_DATA, "");
    }

    public void setDestination(String dimensionId, Vec3 position) {
        if (dimensionId == null || dimensionId.isBlank() || position == null) {
            this.clearDestination();
            return;
        }

        // Dimension ids are normalised through ResourceLocation, so "the_nether" is stored as
        // "minecraft:the_nether"; a string that doesn't parse is stored unchanged.
        ResourceLocation parsed = ResourceLocation.tryParse(dimensionId);
        this.entityData.set(DESTINATION_DIMENSION_DATA, parsed == null ? dimensionId : parsed.toString());
        // Stored with Java's default double formatting, so (1.5, 64, -3) becomes "1.5,64.0,-3.0",
        // which `parseVec3` reads back.
        this.entityData.set(DESTINATION_POSITION_DATA, position.x + "," + position.y + "," + position.z);
    }

    public String getNameId() {
        return this.entityData.get(NAME_ID_DATA);
    }

    public void setNameId(String value) {
        this.entityData.set(NAME_ID_DATA, value == null ? "" : value);
        this.updateDisplayName();
    }

    public int getGateSize() {
        // Clamped on read as well as on write, so any stored value comes out between 1 and 15, for
        // example 20 as 15 and 0 as 1.
        return Math.max(MIN_GATE_SIZE, Math.min(MAX_GATE_SIZE, this.entityData.get(SIZE_DATA)));
    }

    public void setGateSize(int size) {
        this.entityData.set(SIZE_DATA, Math.max(MIN_GATE_SIZE, Math.min(MAX_GATE_SIZE, size)));
        // Refreshing dimensions has the bounding box rebuilt through `makeBoundingBox` at the new
        // size.
        this.refreshDimensions();
    }

    public boolean isActive() {
        return this.entityData.get(ACTIVE_DATA);
    }

    public void setActive(boolean value) {
        this.entityData.set(ACTIVE_DATA, value);
    }

    public float getGateRotation() {
        return snapGatePitch(this.entityData.get(ROTATION_DATA));
    }

    public void setGateRotation(float rotation) {
        // The snapped pitch is stored and also applied as the entity's X rotation, then the hitbox
        // is rebuilt because flat and upright gates have different boxes.
        float snapped = snapGatePitch(rotation);
        this.entityData.set(ROTATION_DATA, snapped);
        this.setXRot(snapped);
        this.refreshDimensions();
    }

    private void updateDisplayName() {
        // The custom name is the variant's display name in the variant's colour and is always
        // shown.
        this.setCustomName(this.getVariant().displayName().copy().withStyle(this.getVariant().nameColor()));
        this.setCustomNameVisible(true);
    }

    @Override
    public void tick() {
        super.tick();

        // Re-applied every tick so nothing can give the gate motion or gravity.
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setDeltaMovement(Vec3.ZERO);

        // Yaw is forced onto 0, 90, 180 or 270, with the head rotation kept matching.
        float snappedYaw = snapGateRotationAxis(this.getYRot());
        if (this.getYRot() != snappedYaw) {
            this.setYRot(snappedYaw);
            this.setYHeadRot(snappedYaw);
        }

        // Keeps the X rotation in step with the synched pitch, for example after the pitch changes
        // through data sync.
        float rotation = this.getGateRotation();
        if (this.getXRot() != rotation) {
            this.setXRot(rotation);
        }

        // Server side only and only while active: every 80 ticks it plays the portal ambient sound
        // at volume 0.45 with pitch between 0.85 and 1.10.
        if (!this.level().isClientSide() && this.isActive() && this.tickCount % 80 == 0) {
            this.level().playSound(
                    null,
                    this.blockPosition(),
                    SoundEvents.PORTAL_AMBIENT,
                    SoundSource.AMBIENT,
                    0.45F,
                    0.85F + this.random.nextFloat() * 0.25F
            );
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag input) {
        // A missing variant key means BLUE. Loading through the setters applies the same clamping
        // and name refresh as live changes.
        this.setVariant(GateVariant.byId(input.contains(VARIANT_KEY) ? input.getInt(VARIANT_KEY) : GateVariant.BLUE.id()));
        this.setNameId(input.getString(NAME_ID_KEY));
        this.setConnectedNameId(input.getString(CONNECTED_NAME_ID_KEY));
        // Missing keys pass "" or null, which makes `setDestination` clear any destination.
        this.setDestination(
                input.contains(DESTINATION_DIMENSION_KEY) ? input.getString(DESTINATION_DIMENSION_KEY) : "",
                input.contains(DESTINATION_POSITION_KEY) ? parseVec3(input.getString(DESTINATION_POSITION_KEY)) : null
        );
        // Missing size gives 4, missing active flag gives true, and missing rotation re-snaps the
        // current X rotation.
        this.setGateSize(input.contains(SIZE_KEY) ? input.getInt(SIZE_KEY) : DEFAULT_GATE_SIZE);
        this.setActive(!input.contains(ACTIVE_KEY) || input.getBoolean(ACTIVE_KEY));
        this.setGateRotation(input.contains(ROTATION_KEY) ? input.getFloat(ROTATION_KEY) : this.getXRot());
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag output) {
        output.putInt(VARIANT_KEY, this.getVariant().id());
        output.putString(NAME_ID_KEY, this.getNameId());
        output.putString(CONNECTED_NAME_ID_KEY, this.getConnectedNameId());

        // Destination keys are written only when the destination is valid; otherwise they are
        // absent, and loading clears it.
        if (this.hasDestination()) {
            output.putString(DESTINATION_DIMENSION_KEY, this.getDestinationDimensionId());
            // The raw "x,y,z" string is saved so loading parses it in the same format.
            output.putString(DESTINATION_POSITION_KEY, this.entityData.get(DESTINATION_POSITION_DATA));
        }

        output.putInt(SIZE_KEY, this.getGateSize());
        output.putBoolean(ACTIVE_KEY, this.isActive());
        output.putFloat(ROTATION_KEY, this.getGateRotation());
    }

    @Override
    public boolean hurt(DamageSource damageSource, float amount) {
        return false;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected AABB makeBoundingBox() {
        Vec3 position = this.position();
        double size = this.getGateSize();

        if (size <= 0.0D) {
            size = DEFAULT_HITBOX_SIZE;
        }

        double halfWidth = size / 2.0D;
        double halfThickness = HITBOX_THICKNESS / 2.0D;

        // Lying flat: a thin horizontal slab centred on the entity
        if (this.getGateRotation() >= 90.0F) {
            return new AABB(
                    position.x - halfWidth,
                    position.y - halfThickness,
                    position.z - halfWidth,
                    position.x + halfWidth,
                    position.y + halfThickness,
                    position.z + halfWidth
            );
        }

        // Standing upright: thin along the facing axis, wide across it
        float yaw = snapGateRotationAxis(this.getYRot());
        // Normalises yaw into [0, 360) and rounds to the nearest quarter turn; & 3 folds index 4
        // back to 0. For example, -100 becomes 260, then 2.89, which rounds to 3, so the gate is
        // thin along x.
        int index = Math.round((((yaw % 360.0F) + 360.0F) % 360.0F) / 90.0F) & 3;
        boolean eastWest = index == 1 || index == 3;

        double xRadius = eastWest ? halfThickness : halfWidth;
        double zRadius = eastWest ? halfWidth : halfThickness;

        return new AABB(
                position.x - xRadius,
                position.y,
                position.z - zRadius,
                position.x + xRadius,
                position.y + size,
                position.z + zRadius
        );
    }

    // Snaps a yaw to the nearest multiple of 90 degrees in [0, 360)
    public static float snapGateRotationAxis(float yaw) {
        // Example: 350 gives 3.89, which rounds to 4, and & 3 makes it 0, so the result is 0.
        // Likewise -100 comes out as 270.
        int index = Math.round((((yaw % 360.0F) + 360.0F) % 360.0F) / 90.0F) & 3;
        return index * 90.0F;
    }

    public static float snapGatePitch(float pitch) {
        // Only 0 or 90 is ever returned: -60 becomes 90 and 44.9 becomes 0, so a gate is either
        // upright or lying flat.
        return Math.abs(pitch) >= 45.0F ? 90.0F : 0.0F;
    }

    /**
     * Returns null for blank input, for any count of comma parts other than three (such as "1,2"),
     * or when a part isn't a number, so callers treat null as no position.
     */
    private static Vec3 parseVec3(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }

        String[] parts = raw.split(",");
        if (parts.length != 3) {
            return null;
        }

        try {
            return new Vec3(
                    Double.parseDouble(parts[0]),
                    Double.parseDouble(parts[1]),
                    Double.parseDouble(parts[2])
            );
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * A flat gate puts travellers 1.25 blocks above its centre. An upright gate puts them 3 blocks
     * out along its facing from its base position.
     */
    public Vec3 exitPosition() {
        if (this.getGateRotation() >= 90.0F) {
            return this.position().add(0.0D, 1.25D, 0.0D);
        }

        return this.position().add(this.forwardVector().scale(3.0D));
    }

    public Vec3 forwardVector() {
        // Uses Minecraft's yaw convention: yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0). The
        // vector is already unit length before `normalize`.
        double yawRadians = Math.toRadians(this.getYRot());
        return new Vec3(-Math.sin(yawRadians), 0.0D, Math.cos(yawRadians)).normalize();
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // No entity can ride the gate.
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller named "main", with a 0-tick transition, keeps the "Idle" animation
        // looping.
        controllers.add(new AnimationController<>(this, "main", 0, state -> state.setAndContinue(IDLE_ANIMATION)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }
}
