/*
 * Finds the item the player is inspecting and turns it into a resolved model. Detection first
 * tries the slot under the cursor in an open container screen, then the entity being looked at,
 * and can also list nearby entities sorted by distance. collectEntityEntries gathers each entity's
 * items, and look detection also uses it to decide whether an entity counts as inspectable.
 * resolve builds an InspectionRequest from a chosen subject and hands it to the ItemModelResolver
 * along with the HeldItemTracker's reload epoch. The only stored state is these two collaborators,
 * and every detection call reads live client state.
 */
package dev.ilove.modelopener.client.runtime;

import dev.ilove.modelopener.client.model.EntityEquipmentEntry;
import dev.ilove.modelopener.client.model.EntityInspectionView;
import dev.ilove.modelopener.client.model.InspectionRequest;
import dev.ilove.modelopener.client.model.InspectionSubject;
import dev.ilove.modelopener.client.model.InspectionTarget;
import dev.ilove.modelopener.client.model.ResolvedModelResult;
import dev.ilove.modelopener.client.resolve.ItemModelResolver;
import dev.ilove.modelopener.client.util.DisplayContextCompat;
import dev.ilove.modelopener.client.util.ReflectionHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ContextualInspectionService {
    /**
     * ReflectionHelper.getFirstFieldValue tries these names in order, and the first one that
     * yields a value is taken as the hovered slot.
     */
    private static final String[] HANDLED_SCREEN_FOCUSED_SLOT_FIELDS = {
        "hoveredSlot",
        "focusedSlot",
        "field_2787"
    };
    /**
     * Length of the fallback look ray, in blocks from the eye.
     */
    private static final double ENTITY_LOOK_DISTANCE = 8.0D;
    private static final double ENTITY_LOOK_SEARCH_EXPANSION = 0.25D;
    /**
     * Each entity's bounding box grows by this much on every side before the look ray is clipped
     * against it; item displays use the larger value below.
     */
    private static final double ENTITY_LOOK_HIT_TOLERANCE = 0.06D;
    private static final double ENTITY_LOOK_DISPLAY_HIT_TOLERANCE = 0.75D;
    /**
     * Compared against squared distances, so it is in squared blocks: a crosshair hit 3 blocks
     * away gives 9, and an inspectable ray hit then wins if its squared distance is at most 10.
     */
    private static final double ENTITY_LOOK_INSPECTABLE_DISTANCE_GRACE = 1.0D;
    /**
     * Half-width of the cube searched around the crosshair hit point, so the cube is 2.5 blocks
     * across.
     */
    private static final double ENTITY_LOOK_CROSSHAIR_ENTITY_GRACE = 1.25D;
    /**
     * Array order sets entry order, armour from head to feet and then the hands; detectSubject
     * takes the first entry, so a head item wins over a held one.
     */
    private static final EquipmentSlot[] LIVING_EQUIPMENT_SLOTS = {
        EquipmentSlot.HEAD,
        EquipmentSlot.CHEST,
        EquipmentSlot.LEGS,
        EquipmentSlot.FEET,
        EquipmentSlot.MAINHAND,
        EquipmentSlot.OFFHAND
    };

    private final ItemModelResolver resolver;
    private final HeldItemTracker heldItemTracker;

    public ContextualInspectionService(ItemModelResolver resolver, HeldItemTracker heldItemTracker) {
        this.resolver = resolver;
        this.heldItemTracker = heldItemTracker;
    }

    /**
     * The hovered screen slot takes priority; otherwise the first item of the looked-at entity is
     * used, and an entity without items gives empty.
     */
    public Optional<InspectionSubject> detectSubject(Minecraft client) {
        if (client == null || client.player == null || client.level == null) {
            return Optional.empty();
        }

        Optional<InspectionSubject> hoveredScreenSubject = detectHoveredScreenSubject(client);
        if (hoveredScreenSubject.isPresent()) {
            return hoveredScreenSubject;
        }

        // The first entry follows collectEntityEntries order: frame, display, dropped item, living
        // slots, then container slots.
        return detectLookEntityView(client)
            .flatMap(entity -> entity.entries().stream().findFirst())
            .map(EntityEquipmentEntry::subject);
    }

    public Optional<InspectionSubject> detectHoveredScreenSubject(Minecraft client) {
        return hoveredScreenSubject(client);
    }

    /**
     * The view can have no entries, because lookedEntity may fall back to a crosshair entity that
     * holds nothing.
     */
    public Optional<EntityInspectionView> detectLookEntityView(Minecraft client) {
        if (client == null || client.player == null || client.level == null) {
            return Optional.empty();
        }

        Optional<Entity> targetedEntity = lookedEntity(client);
        if (targetedEntity.isEmpty()) {
            return Optional.empty();
        }

        Entity entity = targetedEntity.get();
        List<EntityEquipmentEntry> entries = collectEntityEntries(entity);
        String typeId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
        // Falls back to the entity type's description when there is no display name.
        Component label = entity.getDisplayName() == null ? entity.getType().getDescription() : entity.getDisplayName();
        return Optional.of(new EntityInspectionView(entity, label, typeId, List.copyOf(entries)));
    }

    /**
     * Returns every living entity other than the player, nearest first, including entities with no
     * items.
     */
    public List<EntityInspectionView> detectNearbyEntityViews(Minecraft client) {
        if (client == null || client.player == null || client.level == null) {
            return List.of();
        }

        List<Entity> entities = new ArrayList<>();
        for (Entity entity : client.level.entitiesForRendering()) {
            if (entity == null || entity == client.player || !entity.isAlive()) {
                continue;
            }
            entities.add(entity);
        }
        // Squared distance gives the same order as true distance without a square root.
        entities.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(client.player)));

        List<EntityInspectionView> views = new ArrayList<>(entities.size());
        for (Entity entity : entities) {
            views.add(buildEntityView(entity));
        }
        return List.copyOf(views);
    }

    /**
     * A crosshair entity that has items is returned at once. Otherwise the code looks for an
     * inspectable entity near the hit point, then for an inspectable ray hit not much farther than
     * the crosshair hit, and only then settles for the crosshair entity. With no crosshair entity,
     * it uses the nearest ray hit among all living entities.
     */
    private Optional<Entity> lookedEntity(Minecraft client) {
        if (client.hitResult instanceof EntityHitResult hitResult) {
            Entity entity = hitResult.getEntity();
            if (!collectEntityEntries(entity).isEmpty()) {
                return Optional.of(entity);
            }

            Optional<Entity> nearbyInspectable = inspectableEntityNearCrosshairHit(
                client,
                hitResult.getLocation(),
                entity
            );
            if (nearbyInspectable.isPresent()) {
                return nearbyInspectable;
            }

            Optional<EntityRaycastCandidate> inspectableHit = raycastLookEntities(client, true);
            if (inspectableHit.isPresent()) {
                // Squared, to match the squared distance stored in the ray candidate.
                double crosshairDistanceSq = client.player.getEyePosition(1.0F).distanceToSqr(hitResult.getLocation());
                if (inspectableHit.get().distance() <= crosshairDistanceSq + ENTITY_LOOK_INSPECTABLE_DISTANCE_GRACE) {
                    return Optional.of(inspectableHit.get().entity());
                }
            }

            return Optional.of(entity);
        }

        return raycastLookEntities(client, false).map(EntityRaycastCandidate::entity);
    }

    /**
     * Excludes the crosshair entity, because its entries were already found empty. Picks the
     * inspectable entity whose position is closest to the hit point; the strict comparison keeps
     * the first one found on a tie.
     */
    private Optional<Entity> inspectableEntityNearCrosshairHit(Minecraft client, Vec3 hitLocation, Entity crosshairEntity) {
        // A zero-size box at the hit point, grown into a cube around it.
        AABB searchBox = new AABB(hitLocation, hitLocation).inflate(ENTITY_LOOK_CROSSHAIR_ENTITY_GRACE);
        Entity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : client.level.getEntities(client.player, searchBox, candidate -> candidate != null
            && candidate.isAlive()
            && candidate != crosshairEntity)) {
            if (collectEntityEntries(entity).isEmpty()) {
                continue;
            }
            double distance = entity.distanceToSqr(hitLocation);
            if (distance < bestDistance) {
                best = entity;
                bestDistance = distance;
            }
        }
        return Optional.ofNullable(best);
    }

    /**
     * Casts the look ray against grown entity boxes and keeps the nearest entry point; with
     * inspectableOnly set, entities without items are skipped before any clipping.
     */
    private Optional<EntityRaycastCandidate> raycastLookEntities(Minecraft client, boolean inspectableOnly) {
        Vec3 eye = client.player.getEyePosition(1.0F);
        Vec3 look = client.player.getViewVector(1.0F);
        Vec3 max = eye.add(look.scale(ENTITY_LOOK_DISTANCE));
        // The player's box swept along the look vector and grown by a block gives a coarse query
        // that covers every entity the ray could reach.
        AABB searchBox = client.player.getBoundingBox()
            .expandTowards(look.scale(ENTITY_LOOK_DISTANCE))
            .inflate(1.0D);

        EntityRaycastCandidate best = null;
        for (Entity entity : client.level.getEntities(client.player, searchBox, candidate -> candidate != null && candidate.isAlive())) {
            boolean inspectable = !collectEntityEntries(entity).isEmpty();
            if (inspectableOnly && !inspectable) {
                continue;
            }

            // Yields the point where the eye-to-max segment meets the grown box, or empty when the
            // ray misses it.
            Optional<Vec3> clipPoint = entity.getBoundingBox().inflate(hitTolerance(entity)).clip(eye, max);
            if (clipPoint.isEmpty()) {
                continue;
            }

            double candidateDistance = eye.distanceToSqr(clipPoint.get());
            // The strict comparison keeps the earlier entity on equal distances.
            if (best == null || candidateDistance < best.distance()) {
                best = new EntityRaycastCandidate(entity, candidateDistance, inspectable);
            }
        }

        return Optional.ofNullable(best);
    }

    /**
     * Item displays get 0.75 blocks of slack, and all other entities get 0.06.
     */
    private static double hitTolerance(Entity entity) {
        return entity instanceof Display.ItemDisplay ? ENTITY_LOOK_DISPLAY_HIT_TOLERANCE : ENTITY_LOOK_HIT_TOLERANCE;
    }

    /**
     * Builds the view the same way detectLookEntityView does, with entries copied into an
     * unmodifiable list.
     */
    private EntityInspectionView buildEntityView(Entity entity) {
        String typeId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
        Component label = entity.getDisplayName() == null ? entity.getType().getDescription() : entity.getDisplayName();
        return new EntityInspectionView(
            entity,
            label,
            typeId,
            List.copyOf(collectEntityEntries(entity))
        );
    }

    /**
     * Returns null when there is no player or level, no subject, or an empty stack. The request
     * gets its own copy of the stack. Its last argument adds the player id, the display context
     * ordinal and the target ordinal: for example 42 + 3 + 1 = 46.
     */
    public ResolvedModelResult resolve(InspectionSubject subject) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null || client.level == null || subject == null || subject.stack().isEmpty()) {
            return null;
        }

        InspectionRequest request = new InspectionRequest(
            subject.stack().copy(),
            subject.target(),
            client.level,
            client.player,
            new PlayerHeldItemContext(client.player),
            subject.displayContext(),
            client.player.getMainArm(),
            client.player.getId() + DisplayContextCompat.ordinal(subject.displayContext()) + subject.target().ordinal()
        );
        // Passing the reload epoch ties the result to the current resource generation counted by
        // HeldItemTracker.
        return resolver.resolve(request, heldItemTracker.getReloadEpoch());
    }

    /**
     * Only container screens are checked, and the hovered slot is read reflectively through the
     * field names above.
     */
    private Optional<InspectionSubject> hoveredScreenSubject(Minecraft client) {
        if (!(client.screen instanceof AbstractContainerScreen<?> containerScreen)) {
            return Optional.empty();
        }

        Object hoveredValue = ReflectionHelper.getFirstFieldValue(containerScreen, HANDLED_SCREEN_FOCUSED_SLOT_FIELDS).orElse(null);
        // A missing field value or a non-Slot value ends up here as empty, just as an empty slot
        // does.
        if (!(hoveredValue instanceof Slot slot) || !slot.hasItem()) {
            return Optional.empty();
        }

        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(new InspectionSubject(
            stack.copy(),
            InspectionTarget.GUI_SLOT,
            DisplayContextCompat.gui(),
            Component.translatable("modelopener.screen.title.context.gui"),
            Component.translatable("modelopener.screen.context.gui_slot", stack.getHoverName())
        ));
    }

    /**
     * Never returns null, and a null entity gives an empty list. An entity matching several of the
     * type checks gets entries from each of them, appended in the fixed order below.
     */
    private List<EntityEquipmentEntry> collectEntityEntries(Entity entity) {
        List<EntityEquipmentEntry> entries = new ArrayList<>();
        if (entity == null) {
            return entries;
        }
        if (entity instanceof ItemFrame itemFrame) {
            ItemStack stack = itemFrame.getItem();
            if (!stack.isEmpty()) {
                addEntityEntry(entries, "item_frame", Component.translatable("modelopener.entity.slot.item_frame"), stack, DisplayContextCompat.fixed());
            }
        }
        if (entity instanceof Display.ItemDisplay itemDisplay) {
            // An item display keeps its item in slot 0.
            ItemStack stack = itemDisplay.getSlot(0).get();
            if (!stack.isEmpty()) {
                addEntityEntry(entries, "item_display", Component.translatable("modelopener.entity.slot.item_display"), stack, DisplayContextCompat.fixed());
            }
        }
        if (entity instanceof ItemEntity itemEntity) {
            ItemStack stack = itemEntity.getItem();
            if (!stack.isEmpty()) {
                addEntityEntry(entries, "item_entity", Component.translatable("modelopener.entity.slot.item_entity"), stack, DisplayContextCompat.ground());
            }
        }
        if (entity instanceof LivingEntity living) {
            for (EquipmentSlot slot : LIVING_EQUIPMENT_SLOTS) {
                ItemStack stack = living.getItemBySlot(slot);
                if (!stack.isEmpty()) {
                    // The entry id is the equipment slot's name, and the label comes from
                    // slotLabel.
                    addEntityEntry(entries, slot.getName(), slotLabel(slot), stack, displayContextForSlot(living, slot));
                }
            }
        }
        if (entity instanceof Container container) {
            for (int slotIndex = 0; slotIndex < container.getContainerSize(); slotIndex++) {
                ItemStack stack = container.getItem(slotIndex);
                if (!stack.isEmpty()) {
                    // Ids use the zero-based index and labels show one-based numbers, so slot 0
                    // becomes "inventory_0" labelled 1.
                    addEntityEntry(entries, "inventory_" + slotIndex, Component.translatable("modelopener.entity.slot.inventory", slotIndex + 1), stack, DisplayContextCompat.gui());
                }
            }
        }
        return entries;
    }

    /**
     * The entry and its subject share a single copy of the stack, and every entity item gets the
     * LOOK_TARGET target and the look context title.
     */
    private static void addEntityEntry(List<EntityEquipmentEntry> entries, String slot, Component label, ItemStack stack, Object displayContext) {
        ItemStack copiedStack = stack.copy();
        InspectionSubject subject = new InspectionSubject(
            copiedStack,
            InspectionTarget.LOOK_TARGET,
            displayContext,
            Component.translatable("modelopener.screen.title.context.look"),
            Component.translatable("modelopener.screen.context.entity_slot", label, copiedStack.getHoverName())
        );
        entries.add(new EntityEquipmentEntry(slot, label, copiedStack, displayContext, subject));
    }

    /**
     * The default branch only applies to slots outside LIVING_EQUIPMENT_SLOTS, which fall back to
     * their raw name.
     */
    private static Component slotLabel(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> Component.translatable("modelopener.entity.slot.head");
            case CHEST -> Component.translatable("modelopener.entity.slot.chest");
            case LEGS -> Component.translatable("modelopener.entity.slot.legs");
            case FEET -> Component.translatable("modelopener.entity.slot.feet");
            case MAINHAND -> Component.translatable("modelopener.entity.slot.mainhand");
            case OFFHAND -> Component.translatable("modelopener.entity.slot.offhand");
            default -> Component.literal(slot.getName());
        };
    }

    /**
     * Head items use the head context; hand items use third person with the entity's main arm,
     * where true marks the main hand; all other slots use the fixed context.
     */
    private static Object displayContextForSlot(LivingEntity entity, EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> DisplayContextCompat.head();
            case MAINHAND -> DisplayContextCompat.thirdPerson(entity.getMainArm(), true);
            case OFFHAND -> DisplayContextCompat.thirdPerson(entity.getMainArm(), false);
            default -> DisplayContextCompat.fixed();
        };
    }

    /**
     * distance holds the squared eye-to-clip-point distance.
     */
    private record EntityRaycastCandidate(Entity entity, double distance, boolean inspectable) {
    }

}
