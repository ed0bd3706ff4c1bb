/*
 * Registers one client-bound payload whose handler ignores the payload's contents and plays the
 * portal effect on the client's main thread.
 */
package net.valmera.network.handlers;

import net.valmera.network.ClientNetworkBridge;
import net.valmera.network.OpenPortalBlockPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PortalNetworkHandlers {

    private PortalNetworkHandlers() {}

    public static void register(final PayloadRegistrar registrar) {
        registrar.playToClient(
                OpenPortalBlockPayload.TYPE,
                OpenPortalBlockPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(ClientNetworkBridge::playPortalEffect)
        );
    }
}
