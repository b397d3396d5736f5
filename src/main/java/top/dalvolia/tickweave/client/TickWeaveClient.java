/*
 * Client side of a frozen-tick trace viewer: it collects piston, block and redstone-wire trace
 * packets into a per-tick history and shows it as a HUD panel, labels and arrows in the world, and
 * chat reports. Packets arrive on the network side and are moved onto the client thread by accept,
 * which keeps at most MAX_TICKS ticks in HISTORY. The HUD, world labels and the inspect command
 * read HISTORY and derive parent/child counts and paired extension/drop events through analyze.
 * The history is wiped when the world becomes frozen and on disconnect. selectedOffset picks which
 * stored tick the HUD and world labels show, counting back from the newest.
 */
package top.dalvolia.tickweave.client;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.TreeSet;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.gizmos.TextGizmo;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import top.dalvolia.tickweave.net.TraceEntry;
import top.dalvolia.tickweave.net.TracePacket;
import top.dalvolia.tickweave.net.WireTrace;

public final class TickWeaveClient implements ClientModInitializer {
    /**
     * Cap on stored ticks; accept drops the oldest tick once HISTORY holds more than this.
     */
    private static final int MAX_TICKS = 40;
    /**
     * Cap on per-event chat lines printed by inspect.
     */
    private static final int MAX_INSPECT_LINES = 48;
    /**
     * Trace data keyed by tick number in ascending order, so firstEntry is the oldest tick and
     * descendingMap walks from the newest.
     */
    private static final NavigableMap<Long, TickTrace> HISTORY = new TreeMap<>();
    /**
     * Last frozen state seen by the tick handler or by accept; a change from false to true clears
     * the history.
     */
    private static boolean wasFrozen;
    /**
     * 0 selects the newest tick, 1 the one before it, and so on; kept between 0 and HISTORY.size()
     * - 1 by previousTick and nextTick.
     */
    private static int selectedOffset;

    @Override
    public void onInitializeClient() {
        // Settings must be loaded before anything below reads ClientSettings.
        ClientSettings.load();
        // Every MasaConfigBridge call in this class sits behind this malilib-loaded check.
        if (FabricLoader.getInstance().isModLoaded("malilib")) {
            MasaConfigBridge.install();
        }
        // The handler hands each packet to the client thread with execute, so HISTORY (a plain
        // TreeMap) is only changed on the thread that also renders and ticks.
        ClientPlayNetworking.registerGlobalReceiver(TracePacket.TYPE,
                (packet, context) -> context.client().execute(() -> accept(packet)));
        // Leaving a server resets the history, selection and frozen tracking so nothing carries
        // over to the next connection.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            HISTORY.clear();
            selectedOffset = 0;
            wasFrozen = false;
        });
        // Runs after each client tick and watches for the world becoming frozen.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            boolean frozen = client.level != null && client.level.tickRateManager().isFrozen();
            // Clears only on the change from running to frozen. When accept has already seen a
            // packet first, it set wasFrozen itself, so this does not also wipe that packet.
            if (frozen && !wasFrozen) clear();
            wasFrozen = frozen;
        });
        // The panel is registered to draw before the chat layer, so chat draws on top of it.
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
                Identifier.fromNamespaceAndPath("tickweave", "hud"), TickWeaveClient::renderHud);
        // Each branch runs its action and then replies with a translated message through feedback.
        // prev and next report the new offset; inspect takes two opposite corners as six integers.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommands.literal("tickweave")
                        .executes(ctx -> feedback(ctx.getSource(), "usage"))
                        .then(ClientCommands.literal("on").executes(ctx -> { setEnabled(true); return feedback(ctx.getSource(), "enabled"); }))
                        .then(ClientCommands.literal("off").executes(ctx -> { setEnabled(false); return feedback(ctx.getSource(), "disabled"); }))
                        .then(ClientCommands.literal("prev").executes(ctx -> { previousTick(); return feedback(ctx.getSource(), "older", selectedOffset); }))
                        .then(ClientCommands.literal("next").executes(ctx -> { nextTick(); return feedback(ctx.getSource(), "newer", selectedOffset); }))
                        .then(ClientCommands.literal("clear").executes(ctx -> { clear(); return feedback(ctx.getSource(), "cleared"); }))
                        .then(ClientCommands.literal("inspect")
                                .then(ClientCommands.argument("x1", IntegerArgumentType.integer())
                                        .then(ClientCommands.argument("y1", IntegerArgumentType.integer())
                                                .then(ClientCommands.argument("z1", IntegerArgumentType.integer())
                                                        .then(ClientCommands.argument("x2", IntegerArgumentType.integer())
                                                                .then(ClientCommands.argument("y2", IntegerArgumentType.integer())
                                                                        .then(ClientCommands.argument("z2", IntegerArgumentType.integer())
                                                                                .executes(ctx -> inspect(
                                                                                        ctx.getSource(),
                                                                                        new BlockPos(
                                                                                                IntegerArgumentType.getInteger(ctx, "x1"),
                                                                                                IntegerArgumentType.getInteger(ctx, "y1"),
                                                                                                IntegerArgumentType.getInteger(ctx, "z1")),
                                                                                        new BlockPos(
                                                                                                IntegerArgumentType.getInteger(ctx, "x2"),
                                                                                                IntegerArgumentType.getInteger(ctx, "y2"),
                                                                                                IntegerArgumentType.getInteger(ctx, "z2")))))))))))
                        .then(ClientCommands.literal("config").executes(ctx -> {
                            // Opening the config screen needs malilib; without it the command only
                            // replies.
                            if (!FabricLoader.getInstance().isModLoaded("malilib")) {
                                return feedback(ctx.getSource(), "malilib_required");
                            }
                            // The current screen is passed along, presumably so the bridge can
                            // return to it.
                            MasaConfigBridge.open(Minecraft.getInstance().gui.screen());
                            return 1;
                        }))));
    }

    /**
     * Sends the translation key "command.tickweave." + key with args and returns 1, which
     * Brigadier counts as a command success.
     */
    private static int feedback(FabricClientCommandSource source, String key, Object... args) {
        source.sendFeedback(Component.translatable("command.tickweave." + key, args));
        return 1;
    }

    /**
     * Resets the history and moves the selection back to the newest slot; wasFrozen is left as is.
     */
    private static void clear() {
        HISTORY.clear();
        selectedOffset = 0;
    }

    /**
     * Reports on piston events and wire power changes inside the box spanned by two corners,
     * across every stored tick. It first sends a summary of counts, then up to MAX_INSPECT_LINES
     * detail lines in tick and sequence order.
     */
    private static int inspect(FabricClientCommandSource source, BlockPos corner1,
                               BlockPos corner2) {
        if (HISTORY.isEmpty()) return feedback(source, "inspect_empty");
        // Corners may be given in any order; min and max turn them into inclusive bounds. Example:
        // x 5 and 2 become 2..5.
        int minX = Math.min(corner1.getX(), corner2.getX());
        int maxX = Math.max(corner1.getX(), corner2.getX());
        int minY = Math.min(corner1.getY(), corner2.getY());
        int maxY = Math.max(corner1.getY(), corner2.getY());
        int minZ = Math.min(corner1.getZ(), corner2.getZ());
        int maxZ = Math.max(corner1.getZ(), corner2.getZ());
        // Tallies that feed the summary line; only piston events and wires that changed power are
        // counted.
        List<InspectionLine> lines = new ArrayList<>();
        int extend = 0;
        int noMove = 0;
        int failedExtend = 0;
        int retract = 0;
        int wireChanges = 0;
        int outputs = 0;
        for (Map.Entry<Long, TickTrace> tick : HISTORY.entrySet()) {
            // Analysis runs per tick because parent links and extension pairing only hold within
            // one tick's events.
            TickAnalysis analysis = analyze(tick.getValue());
            for (TraceEntry event : tick.getValue().events) {
                // Non-piston events and events outside the box are skipped, both from the tallies
                // and from the detail lines.
                if (!event.piston() || !inside(event.pos(), minX, maxX, minY, maxY, minZ, maxZ)) continue;
                // The extend and retract tallies come from the before/after extended state alone,
                // whatever the action code.
                if (!event.extendedBefore() && event.extendedAfter()) extend++;
                if (event.extendedBefore() && !event.extendedAfter()) retract++;
                // Action 0 is the code actionName labels with the extend key. A cancelled action 0
                // counts as a failed extend; a successful one with no change of extended state
                // counts as a no-move.
                if (event.action() == 0 && !event.succeeded()) failedExtend++;
                if (event.action() == 0 && event.succeeded() && event.extendedBefore() == event.extendedAfter())
                    noMove++;
                // Counts drop events that analyze paired with an earlier redstone-pushing
                // extension at the same piston.
                if (analysis.outputExtensions.containsKey(event.sequence())) outputs++;
                lines.add(new InspectionLine(tick.getKey(), event.sequence(), Component.translatable(
                        "command.tickweave.inspect_piston", tick.getKey(), event.sequence(),
                        event.pos().getX(), event.pos().getY(), event.pos().getZ(), event.order(),
                        displayDepth(event.depth()), event.chain(), actionName(event),
                        event.succeeded() ? tr("inspect_success") : tr("inspect_cancelled"),
                        event.extendedBefore() ? 1 : 0, event.extendedAfter() ? 1 : 0,
                        redstonePositions(event), eventDetail(event, analysis),
                        traceOrigin(event), powerTrace(event))));
            }
            // Wire updates whose power stayed the same are left out, both here and on the HUD.
            for (WireTrace wire : tick.getValue().wires) {
                if (wire.oldPower() == wire.newPower()
                        || !inside(wire.pos(), minX, maxX, minY, maxY, minZ, maxZ)) continue;
                wireChanges++;
                lines.add(new InspectionLine(tick.getKey(), wire.sequence(), Component.translatable(
                        "command.tickweave.inspect_wire", tick.getKey(), wire.sequence(), wire.pos().getX(),
                        wire.pos().getY(), wire.pos().getZ(), wire.oldPower(), wire.newPower(),
                        wire.source() == null ? tr("unattributed_wire") : "D" + displayDepth(wire.depth()),
                        wire.source() == null ? tr("unknown_source")
                                : tr("source_event", formatPos(wire.source()), wire.sourceSequence()))));
            }
        }
        // The summary is sent before the empty check, so a box with nothing in it still gets a
        // line of zero counts.
        source.sendFeedback(Component.translatable("command.tickweave.inspect_summary", HISTORY.size(),
                extend, noMove, failedExtend, retract, wireChanges, outputs));
        if (lines.isEmpty()) return feedback(source, "inspect_none");
        // Piston and wire lines were built tick by tick, piston first; sorting by tick and then by
        // sequence interleaves them in trace order.
        lines.sort(Comparator.comparingLong(InspectionLine::tick).thenComparingInt(InspectionLine::sequence));
        // Only the newest lines are printed; older ones are reported as omitted.
        int first = Math.max(0, lines.size() - MAX_INSPECT_LINES);
        if (first > 0) feedback(source, "inspect_omitted", first);
        for (int i = first; i < lines.size(); i++) source.sendFeedback(lines.get(i).message());
        return 1;
    }

    /**
     * Inclusive box test on all three axes; expects bounds already sorted by inspect.
     */
    private static boolean inside(BlockPos pos, int minX, int maxX, int minY, int maxY,
                                  int minZ, int maxZ) {
        return pos.getX() >= minX && pos.getX() <= maxX && pos.getY() >= minY && pos.getY() <= maxY
                && pos.getZ() >= minZ && pos.getZ() <= maxZ;
    }

    /**
     * Persists the flag right away and, when malilib is present, pushes it into the malilib config
     * so both views agree.
     */
    public static void setEnabled(boolean value) {
        ClientSettings.enabled = value;
        ClientSettings.save();
        if (FabricLoader.getInstance().isModLoaded("malilib")) MasaConfigBridge.syncEnabled();
    }

    public static void toggleEnabled() { setEnabled(!ClientSettings.enabled); }

    /**
     * Moves one tick older but never past the oldest stored tick. Example: 5 ticks at offset 4
     * stay at 4; an empty history keeps 0.
     */
    public static void previousTick() { selectedOffset = Math.clamp(selectedOffset + 1, 0, Math.max(0, HISTORY.size() - 1)); }

    /**
     * Moves one tick newer, stopping at 0, the newest tick.
     */
    public static void nextTick() { selectedOffset = Math.max(0, selectedOffset - 1); }

    /**
     * Stores one trace packet. Several packets for the same tick are combined into one entry, in
     * arrival order.
     */
    private static void accept(TracePacket packet) {
        // A packet arriving before the tick handler has noticed the freeze starts a fresh history
        // and marks the world as frozen, so the tick handler does not clear again.
        if (!wasFrozen) {
            clear();
            wasFrozen = true;
        }
        boolean newTick = !HISTORY.containsKey(packet.tick());
        TickTrace trace = HISTORY.computeIfAbsent(packet.tick(), ignored -> new TickTrace());
        // The tick is trimmed right after merging. A packet older than every stored tick can be
        // dropped again at once when the history is full.
        trace.events.addAll(packet.entries());
        trace.wires.addAll(packet.wires());
        while (HISTORY.size() > MAX_TICKS) HISTORY.pollFirstEntry();
        // The view jumps back to the newest tick only when this packet opened a new tick that is
        // now the latest. Extra packets for an existing tick, or late older ticks, leave the
        // selection alone.
        if (newTick && packet.tick() == HISTORY.lastKey()) selectedOffset = 0;
    }

    /**
     * Walks from the newest tick and returns the entry at selectedOffset, or null when the history
     * is empty or the offset is past its end.
     */
    private static Map.Entry<Long, TickTrace> selected() {
        int i = 0;
        for (Map.Entry<Long, TickTrace> entry : HISTORY.descendingMap().entrySet()) {
            if (i++ == selectedOffset) return entry;
        }
        return null;
    }

    /**
     * The HUD and world labels show only while enabled, in a world with a player, and while the
     * world's tick rate manager reports frozen.
     */
    private static boolean shouldDraw() {
        Minecraft minecraft = Minecraft.getInstance();
        return ClientSettings.enabled && minecraft.level != null && minecraft.player != null
                && minecraft.level.tickRateManager().isFrozen();
    }

    /**
     * Draws the panel for the selected tick: a title, a summary, a legend of chains and deepest
     * depth, up to 12 event rows and an overflow note. With no selected tick, an empty trace
     * stands in so the same path renders the "empty" text.
     */
    private static void renderHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (!shouldDraw()) return;
        Minecraft minecraft = Minecraft.getInstance();
        Map.Entry<Long, TickTrace> selected = selected();
        TickTrace trace = selected == null ? new TickTrace() : selected.getValue();
        TickAnalysis analysis = analyze(trace);
        // Hiding piston events empties the row list, so rows, the piston count, the chain count
        // and the maximum depth all drop to zero.
        List<TraceEntry> entries = ClientSettings.showPistonEvents ? trace.events : List.of();
        int rows = Math.min(entries.size(), 12);
        int width = 380;
        boolean hasOverflow = entries.size() > rows;
        // Height fits the text: 45 for the header, 11 per row and 12 for the overflow note.
        // Example: 15 entries give 12 rows, height 45 + 132 + 12 = 189, and a note saying 3 more.
        int height = 45 + rows * 11 + (hasOverflow ? 12 : 0);
        // Translation and scale apply only inside this push/pop pair, so other HUD layers are
        // unaffected.
        graphics.pose().pushMatrix();
        graphics.pose().translate(ClientSettings.hudX, ClientSettings.hudY);
        graphics.pose().scale((float) ClientSettings.hudScale, (float) ClientSettings.hudScale);
        graphics.fill(0, 0, width, height, ClientSettings.backgroundColor);
        graphics.text(minecraft.font, tr("title"), 6, 5, ClientSettings.titleColor, true);
        // Hiding wire updates shows 0 changed wires in the summary.
        long wireChanges = ClientSettings.showWireUpdates
                ? trace.wires.stream().filter(wire -> wire.oldPower() != wire.newPower()).count() : 0;
        // The position shown is offset + 1 out of the history size, so the newest tick reads as 1.
        graphics.text(minecraft.font, selected == null ? tr("empty") : tr("summary", selected.getKey(),
                entries.stream().filter(TraceEntry::piston).count(), wireChanges,
                selectedOffset + 1, HISTORY.size()), 6, 17, ClientSettings.textColor, true);
        int maxDepth = entries.stream().mapToInt(event -> displayDepth(event.depth())).max().orElse(0);
        long chains = entries.stream().map(TraceEntry::chain).distinct().count();
        graphics.text(minecraft.font, tr("legend", chains, maxDepth), 6, 29, ClientSettings.mutedColor, false);
        for (int i = 0; i < rows; i++) {
            TraceEntry event = entries.get(i);
            // Piston rows start with "#" and their order number; other events start with "*".
            String line = tr("event_row", event.piston() ? "#" + event.order() : "*",
                    displayDepth(event.depth()), eventDetail(event, analysis), actionName(event), event.pos().getX(),
                    event.pos().getY(), event.pos().getZ(), eventStatus(event));
            graphics.text(minecraft.font, line, 6, 43 + i * 11, colorForDepth(event.depth()), false);
        }
        if (hasOverflow) {
            graphics.text(minecraft.font, tr("overflow", entries.size() - rows), 6, height - 15,
                    ClientSettings.mutedColor, false);
        }
        graphics.pose().popMatrix();
    }

    /**
     * Emits billboard labels and arrows for the selected tick's events and wires within render
     * distance of the given camera position. Nothing is drawn when shouldDraw fails or no tick is
     * selected.
     */
    public static void emitWorldGizmos(double cameraX, double cameraY, double cameraZ) {
        if (!shouldDraw()) return;
        Map.Entry<Long, TickTrace> selected = selected();
        if (selected == null) return;
        TickAnalysis analysis = analyze(selected.getValue());
        Map<BlockPos, Integer> rows = new HashMap<>();
        // Deepest display depth per chain, taken over all events before any distance filtering, so
        // a root label can name its chain's depth even when deeper events are off screen.
        Map<Long, Integer> chainDepths = new HashMap<>();
        for (TraceEntry event : selected.getValue().events) {
            chainDepths.merge(event.chain(), displayDepth(event.depth()), Math::max);
        }
        if (ClientSettings.showPistonEvents) for (TraceEntry event : selected.getValue().events) {
            BlockPos pos = event.pos();
            // Squared distances are compared, so renderDistance is squared rather than taking a
            // square root per event.
            if (pos.distToCenterSqr(cameraX, cameraY, cameraZ) > ClientSettings.renderDistance * ClientSettings.renderDistance) continue;
            int color = colorForDepth(event.depth());
            // Stack labels of several events at the same block above each other.
            int row = rows.merge(pos, 1, Integer::sum) - 1;
            Vec3 labelPos = Vec3.atLowerCornerWithOffset(pos, 0.5, 1.35 + row * 0.65, 0.5);
            if (event.piston()) {
                Gizmos.billboardText("#" + event.order(), labelPos,
                        TextGizmo.Style.forColorAndCentered(color).withScale(worldScale(ClientSettings.pistonNumberScale)))
                        .setAlwaysOnTop();
            }
            // The label is the 1-based depth plus the detail and status text; for example a
            // successful event at depth 0 with no detail reads "D1".
            String detail = "D" + displayDepth(event.depth()) + eventDetail(event, analysis) + eventStatus(event);
            int chainMax = chainDepths.getOrDefault(event.chain(), 1);
            // Only a chain's depth-0 event gets the max-depth note, and only when the chain goes
            // deeper than one level.
            if (event.depth() == 0 && chainMax > 1) detail += tr("max_depth", chainMax);
            if (!event.piston()) detail = blockName(event.blockId()) + " " + detail;
            if (!detail.isBlank()) {
                // On pistons the detail sits 0.36 below the "#order" label so the two do not
                // overlap.
                Gizmos.billboardText(detail, labelPos.add(0, event.piston() ? -0.36 : 0, 0),
                        TextGizmo.Style.forColorAndCentered(color).withScale(worldScale(ClientSettings.detailScale)))
                        .setAlwaysOnTop();
            }
            // Arrows from the parent block and from the triggering wire are skipped when they
            // would start and end on the same block.
            if (event.parent() != null && !event.parent().equals(pos)) {
                Gizmos.arrow(Vec3.atCenterOf(event.parent()), Vec3.atCenterOf(pos), color, 2.0F).setAlwaysOnTop();
            }
            if (event.triggeringWire() != null && !event.triggeringWire().equals(pos)) {
                Gizmos.arrow(Vec3.atCenterOf(event.triggeringWire()), Vec3.atCenterOf(pos),
                        ClientSettings.triggerArrowColor, 1.25F).setAlwaysOnTop();
            }
            // For a paired drop event, marks the block two steps along the piston's facing. A
            // negative facing means no direction is known, so no marker is drawn.
            if (analysis.outputExtensions.containsKey(event.sequence()) && event.facing() >= 0) {
                BlockPos outputPos = pos.relative(
                        Direction.from3DDataValue(event.facing()), 2);
                Gizmos.billboardText(tr("redstone_output_block"),
                        Vec3.atLowerCornerWithOffset(outputPos, 0.5, 1.1, 0.5),
                        TextGizmo.Style.forColorAndCentered(color).withScale(worldScale(ClientSettings.detailScale)))
                        .setAlwaysOnTop();
            }
        }
        if (ClientSettings.showWireUpdates) {
            // Wire updates are grouped per position so each wire gets one label that sums up all
            // its updates this tick.
            Map<BlockPos, WireDisplay> wireDisplays = new HashMap<>();
            for (WireTrace wire : selected.getValue().wires) {
                wireDisplays.computeIfAbsent(wire.pos(), ignored -> new WireDisplay()).add(wire);
            }
            for (Map.Entry<BlockPos, WireDisplay> entry : wireDisplays.entrySet()) {
                BlockPos pos = entry.getKey();
                if (pos.distToCenterSqr(cameraX, cameraY, cameraZ) > ClientSettings.renderDistance * ClientSettings.renderDistance) continue;
                WireDisplay wire = entry.getValue();
                // Wires with only unattributed updates use the muted color. Otherwise depths holds
                // 1-based values, so last() - 1 gives back the deepest zero-based depth for
                // colorForDepth.
                int color = wire.depths.isEmpty() ? ClientSettings.mutedColor
                        : colorForDepth(wire.depths.last() - 1);
                Vec3 labelPos = Vec3.atLowerCornerWithOffset(pos, 0.5, 0.38, 0.5);
                Gizmos.billboardText(wire.label(), labelPos,
                        TextGizmo.Style.forColorAndCentered(color).withScale(worldScale(ClientSettings.wireScale)))
                        .setAlwaysOnTop();
            }
        }
    }

    /**
     * Builds the suffix shared by the HUD rows, world labels and inspect lines from the analysis
     * and the event's flags, in a fixed order: children, dedupe, redstone push, paired extension,
     * failure cause.
     */
    private static String eventDetail(TraceEntry event, TickAnalysis analysis) {
        StringBuilder detail = new StringBuilder();
        // Children found in this tick take precedence. The queued count is shown only when none of
        // the produced events were found as children.
        int children = analysis.children.getOrDefault(event.sequence(), 0);
        if (children > 0) {
            detail.append(tr("caused_next_depth", displayDepth(event.depth() + 1), children));
        } else if (event.produced() > 0) {
            detail.append(tr("queued_unprocessed", event.produced()));
        }
        if (event.duplicateAttempts() > 0) {
            detail.append(tr("queue_deduped", event.duplicateAttempts()));
        }
        // Redstone was at the front before, not in the second slot before, and is in the second
        // slot after.
        if (event.redstoneFrontBefore() && !event.redstoneSecondBefore() && event.redstoneSecondAfter()) {
            detail.append(tr("redstone_pushed"));
        }
        // Present only on drop events paired by analyze; shows the extension's depth next to this
        // event's depth.
        TraceEntry extension = analysis.outputExtensions.get(event.sequence());
        if (extension != null) {
            detail.append(tr("depth_used", displayDepth(extension.depth()), displayDepth(event.depth())));
        }
        // Failure causes are checked in order: no matching piston block, power 0 at execution,
        // then power 1. Other power values add nothing.
        if (event.piston() && event.action() == 0 && !event.succeeded()) {
            if (!event.blockMatched()) detail.append(tr("missing_piston"));
            else if (event.powerAtExecution() == 0) detail.append(tr("unpowered_at_execution"));
            else if (event.powerAtExecution() == 1) detail.append(tr("push_failed"));
        }
        return detail.toString();
    }

    private static String traceOrigin(TraceEntry event) {
        // An event counts as a root when it has no parent sequence (negative) or no parent
        // position.
        if (event.parentSequence() < 0 || event.parent() == null) {
            return tr("root_event");
        }
        return tr("parent_event", formatPos(event.parent()), event.parentSequence());
    }

    private static String powerTrace(TraceEntry event) {
        return tr("power_trace", powerValue(event.powerAtQueue()), powerValue(event.powerAtExecution()));
    }

    /**
     * Negative power readings are shown as "?".
     */
    private static String powerValue(int value) {
        return value < 0 ? "?" : Integer.toString(value);
    }

    private static String formatPos(BlockPos pos) {
        return "(" + pos.getX() + "," + pos.getY() + "," + pos.getZ() + ")";
    }

    /**
     * Encodes the four redstone flags as before→after pairs; for example front-before and
     * second-after only gives "R10→01". It returns an empty string when all four are false.
     */
    private static String redstonePositions(TraceEntry event) {
        if (!event.redstoneFrontBefore() && !event.redstoneSecondBefore()
                && !event.redstoneFrontAfter() && !event.redstoneSecondAfter()) return "";
        return "R" + (event.redstoneFrontBefore() ? 1 : 0) + (event.redstoneSecondBefore() ? 1 : 0)
                + "→" + (event.redstoneFrontAfter() ? 1 : 0) + (event.redstoneSecondAfter() ? 1 : 0);
    }

    /**
     * Derives two per-tick maps. children counts, for each event, the events whose parentSequence
     * points to it within the same chain exactly one depth deeper. outputExtensions maps a drop
     * event's sequence to the redstone-pushing extension it was paired with.
     */
    private static TickAnalysis analyze(TickTrace trace) {
        Map<Integer, TraceEntry> bySequence = new HashMap<>();
        // If two events share a sequence, the later one in list order wins here.
        for (TraceEntry event : trace.events) bySequence.put(event.sequence(), event);
        Map<Integer, Integer> children = new HashMap<>();
        for (TraceEntry event : trace.events) {
            TraceEntry parent = bySequence.get(event.parentSequence());
            if (parent != null && parent.chain() == event.chain()
                    && parent.depth() + 1 == event.depth()) {
                children.merge(parent.sequence(), 1, Integer::sum);
            }
        }
        List<TraceEntry> ordered = new ArrayList<>(trace.events);
        // Pairing depends on trace order, so events are walked by sequence rather than by arrival.
        ordered.sort(Comparator.comparingInt(TraceEntry::sequence));
        // Pair an extension that pushed redstone forward with the later drop at the same piston.
        Map<BlockPos, TraceEntry> recentExtension = new HashMap<>();
        Map<Integer, TraceEntry> outputExtensions = new HashMap<>();
        for (TraceEntry event : ordered) {
            if (!event.piston()) continue;
            if (event.action() == 0 && !event.extendedBefore() && event.extendedAfter()
                    && event.redstoneFrontBefore() && !event.redstoneSecondBefore()
                    && event.redstoneSecondAfter()) {
                // Remembers the latest qualifying extension per piston position, replacing any
                // earlier one.
                recentExtension.put(event.pos(), event);
            } else if (event.action() == 2 && event.succeeded() && event.extendedBefore()
                    && !event.extendedAfter() && event.redstoneSecondAfter()) {
                // The pending extension is consumed by the first matching drop, so each extension
                // pairs at most once.
                TraceEntry extension = recentExtension.remove(event.pos());
                if (extension != null) outputExtensions.put(event.sequence(), extension);
            } else if ((event.action() == 1 || event.action() == 2) && event.succeeded()) {
                // Any other successful action 1 or 2 at that piston discards its pending
                // extension, so a drop cannot pair across it.
                recentExtension.remove(event.pos());
            }
        }
        return new TickAnalysis(children, outputExtensions);
    }

    /**
     * Cancelled applies to every event type; no-state-change applies only to successful action-0
     * piston events. Otherwise it returns an empty string.
     */
    private static String eventStatus(TraceEntry event) {
        if (!event.succeeded()) return tr("cancelled");
        if (event.piston() && event.action() == 0 && event.extendedBefore() == event.extendedAfter()) {
            return tr("no_state_change");
        }
        return "";
    }

    /**
     * Every world label size is the global text scale times its own per-kind scale.
     */
    private static float worldScale(double individualScale) {
        return (float) (ClientSettings.worldTextScale * individualScale);
    }

    /**
     * Trace depths start at 0; everything shown to the player starts at 1.
     */
    private static int displayDepth(int zeroBasedDepth) {
        return zeroBasedDepth + 1;
    }

    /**
     * Turns a namespaced id such as "minecraft:stone" into key "block.minecraft.stone" and shows
     * its translation. Ids without a colon, languages other than the four listed, and keys the
     * language lacks all fall back to the raw id.
     */
    private static String blockName(String blockId) {
        int separator = blockId.indexOf(':');
        if (separator < 0) return blockId;
        String language = Minecraft.getInstance().getLanguageManager().getSelected();
        boolean supportedChinese = "zh_cn".equals(language) || "zh_tw".equals(language) || "zh_hk".equals(language);
        if (!supportedChinese && !"en_us".equals(language)) return blockId;
        String key = "block." + blockId.substring(0, separator) + "." + blockId.substring(separator + 1);
        return Language.getInstance().has(key) ? I18n.get(key) : blockId;
    }

    /**
     * Non-piston events are named by their block; piston actions 0, 1 and 2 map to their
     * translation keys, and any other code is shown with its number.
     */
    private static String actionName(TraceEntry event) {
        if (!event.piston()) return blockName(event.blockId());
        return switch (event.action()) {
            case 0 -> tr("extend");
            case 1 -> tr("retract");
            case 2 -> tr("drop");
            default -> tr("unknown_action", event.action());
        };
    }

    /**
     * HUD and label text uses the "text.tickweave." key prefix; chat replies use
     * "command.tickweave." through feedback.
     */
    private static String tr(String key, Object... args) {
        return I18n.get("text.tickweave." + key, args);
    }

    /**
     * floorMod wraps the depth over the palette, and negative depths wrap too. Example: with 4
     * colors, depth 5 uses index 1 and depth -1 uses index 3.
     */
    private static int colorForDepth(int depth) {
        return ClientSettings.depthColors[Math.floorMod(depth, ClientSettings.depthColors.length)];
    }

    /**
     * Events and wire updates for one tick, appended in arrival order by accept.
     */
    private static final class TickTrace {
        private final List<TraceEntry> events = new ArrayList<>();
        private final List<WireTrace> wires = new ArrayList<>();
    }

    /**
     * Per-tick lookup tables built by analyze, both keyed by event sequence.
     */
    private record TickAnalysis(Map<Integer, Integer> children, Map<Integer, TraceEntry> outputExtensions) {
    }

    /**
     * One inspect line with the tick and sequence used to sort it.
     */
    private record InspectionLine(long tick, int sequence, Component message) {
    }

    /**
     * Running summary of all wire updates at one position in the selected tick.
     */
    private static final class WireDisplay {
        /**
         * Sorted, duplicate-free 1-based depths of attributed updates.
         */
        private final TreeSet<Integer> depths = new TreeSet<>();
        /**
         * Set when any update at this position had no source.
         */
        private boolean base;
        /**
         * Power after the last update added, which is the latest in list order.
         */
        private int power;

        private void add(WireTrace wire) {
            if (wire.source() == null) base = true;
            else depths.add(displayDepth(wire.depth()));
            power = wire.newPower();
        }

        /**
         * Example: an unattributed update plus depths 1 and 3 with final power 7 gives the
         * unattributed text, then "D1,3 P7".
         */
        private String label() {
            StringBuilder text = new StringBuilder();
            if (base) text.append(tr("unattributed_wire")).append(' ');
            if (!depths.isEmpty()) {
                text.append("D");
                for (int depth : depths) {
                    // A comma goes before every depth except the smallest; this works because the
                    // set holds no duplicates.
                    if (depth != depths.first()) text.append(',');
                    text.append(depth);
                }
                text.append(' ');
            }
            return text.append('P').append(power).toString();
        }
    }
}
