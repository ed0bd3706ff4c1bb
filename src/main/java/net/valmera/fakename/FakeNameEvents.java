/*
 * Forwards the player name-format and tab-list-name events on the "valmera" mod's event bus to the
 * shared FakeNameService instance.
 */
package net.valmera.fakename;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "valmera")
public final class FakeNameEvents {
    private FakeNameEvents() {
    }

    @SubscribeEvent
    public static void onNameFormat(PlayerEvent.NameFormat event) {
        FakeNameService.INSTANCE.formatName(event);
    }

    @SubscribeEvent
    public static void onTabListName(PlayerEvent.TabListNameFormat event) {
        FakeNameService.INSTANCE.formatTabListName(event);
    }
}
