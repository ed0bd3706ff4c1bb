/*
 * Forwards received payloads to client-side code by loading a class by its name and invoking a
 * public static method on it. Each wrapper passes its own method name, parameter types and payload
 * to run. On any distribution other than the client, every call returns without doing anything.
 */
package net.valmera.network;

import java.lang.reflect.Method;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

public final class ClientNetworkBridge {
    /**
     * The class named here must expose public static methods whose names and parameter types match
     * what each wrapper passes, since getMethod only finds public members.
     */
    private static final String CLIENT_ACTIONS = "net.valmera.Client.ClientNetworkActions";

    private ClientNetworkBridge() {
    }

    public static void openNpcEditor(OpenNpcEditorPayload payload) {
        run("openNpcEditor", new Class<?>[] {OpenNpcEditorPayload.class}, payload);
    }

    public static void openNpcDialogue(OpenNpcDialoguePayload payload) {
        run("openNpcDialogue", new Class<?>[] {OpenNpcDialoguePayload.class}, payload);
    }

    public static void openGuardWarning(OpenGuardWarningPayload payload) {
        run("openGuardWarning", new Class<?>[] {OpenGuardWarningPayload.class}, payload);
    }

    public static void openPlayerProfile(OpenPlayerProfilePayload payload) {
        run("openPlayerProfile", new Class<?>[] {OpenPlayerProfilePayload.class}, payload);
    }

    public static void updateStamina(PlayerStaminaSyncPayload payload) {
        run("updateStamina", new Class<?>[] {PlayerStaminaSyncPayload.class}, payload);
    }

    public static void applyFakeName(FakeNamePayload payload) {
        run("applyFakeName", new Class<?>[] {FakeNamePayload.class}, payload);
    }

    public static void openVaultOwner(OpenVaultBindPayload payload) {
        run("openVaultOwner", new Class<?>[] {OpenVaultBindPayload.class}, payload);
    }

    public static void playPortalEffect() {
        // An empty parameter-type array selects the no-argument method, and the varargs array is
        // then empty as well.
        run("playPortalEffect", new Class<?>[0]);
    }

    // Client-only code is reached by reflection so the server never loads client classes.
    private static void run(String methodName, Class<?>[] parameterTypes, Object... args) {
        // This check runs before any reflection, so on a dedicated server Class.forName is never
        // reached.
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }
        try {
            // The class and method are looked up again on every call; nothing is cached.
            Class<?> actions = Class.forName(CLIENT_ACTIONS);
            Method method = actions.getMethod(methodName, parameterTypes);
            // A null receiver works only because the target is static.
            method.invoke(null, args);
        } catch (ReflectiveOperationException exception) {
            // A missing class or method, or an exception thrown inside the action, surfaces as an
            // unchecked IllegalStateException with the original exception as its cause.
            throw new IllegalStateException("Failed to execute client network action: " + methodName, exception);
        }
    }
}
