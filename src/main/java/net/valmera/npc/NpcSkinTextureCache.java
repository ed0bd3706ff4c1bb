/*
 * Turns https skin URLs into client textures without blocking the caller. getOrLoad returns the
 * fallback at once and queues a download on a two-thread daemon pool; later calls return the
 * registered texture id once it exists. The download checks the host, response, size, PNG header
 * and dimensions, then decodes a NativeImage and hands it to the client thread, which registers a
 * DynamicTexture. Three concurrent collections keyed by normalized URL share the state: LOADED
 * maps to texture ids, FAILED_AT holds failure times that suppress retries for five minutes, and
 * LOADING holds in-flight URLs. clearAll empties all three and releases the loaded textures on the
 * client thread.
 */
package net.valmera.npc;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

public final class NpcSkinTextureCache {
    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes, applied both to the declared Content-Length and to the
     * bytes actually read.
     */
    private static final int MAX_SKIN_BYTES = 4 * 1024 * 1024;
    /**
     * Enforced by evictIfNeeded after each successful registration.
     */
    private static final int MAX_LOADED_SKINS = 128;
    /**
     * 5 * 60 * 1000 = 300,000 ms, so a failure at t=1,000,000 suppresses new attempts until
     * t=1,300,000.
     */
    private static final long FAILURE_RETRY_MILLIS = 5L * 60L * 1000L;
    private static final Map<String, ResourceLocation> LOADED = new ConcurrentHashMap<>();
    private static final Map<String, Long> FAILED_AT = new ConcurrentHashMap<>();
    private static final Set<String> LOADING = ConcurrentHashMap.newKeySet();
    private static final ExecutorService DOWNLOAD_EXECUTOR = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "THEMOD NPC Skin Downloader");
        // Daemon threads do not keep the JVM alive at exit.
        thread.setDaemon(true);
        return thread;
    });

    private NpcSkinTextureCache() {
    }

    /**
     * Returns the fallback for blank or rejected URLs, within the retry window after a failure,
     * and while a download is pending, so callers must call again to pick up the loaded id.
     */
    public static ResourceLocation getOrLoad(String rawUrl, ResourceLocation fallback) {
        String url = normalize(rawUrl);
        if (url.isBlank()) return fallback;
        ResourceLocation loaded = LOADED.get(url);
        if (loaded != null) return loaded;

        Long failedAt = FAILED_AT.get(url);
        if (failedAt != null && System.currentTimeMillis() - failedAt < FAILURE_RETRY_MILLIS) return fallback;
        // Clearing an expired entry lets a new attempt start; download records a fresh time if it
        // fails again.
        FAILED_AT.remove(url);

        // Set.add returns false when the URL is already in flight, so concurrent callers queue
        // only one download.
        if (LOADING.add(url)) {
            DOWNLOAD_EXECUTOR.execute(() -> download(url));
        }
        return fallback;
    }

    public static void clearFailed(String rawUrl) {
        String url = normalize(rawUrl);
        if (!url.isBlank()) FAILED_AT.remove(url);
    }

    public static void clearAll() {
        // The copy keeps the ids so they can still be released after the maps are cleared; the
        // release runs on the client thread through execute.
        Map<String, ResourceLocation> removed = Map.copyOf(LOADED);
        LOADED.clear();
        FAILED_AT.clear();
        LOADING.clear();
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.execute(() -> removed.values().forEach(minecraft.getTextureManager()::release));
    }

    private static void download(String url) {
        // Holds the decoded image only while this method owns it; it is nulled once ownership
        // passes on, so the catch block does not close an image that is still in use.
        var closeable = (NativeImage) null;
        HttpURLConnection connection = null;
        // When true, register removes the URL from LOADING instead, keeping it marked in flight
        // until the client thread finishes.
        boolean handedToRenderThread = false;
        try {
            URL target = URI.create(url).toURL();
            // Checks the resolved name before connecting; the socket factory checks the address
            // actually reached.
            if (!isPublicHost(target.getHost())) {
                fail(url);
                return;
            }
            connection = (HttpURLConnection) target.openConnection();
            ((HttpsURLConnection) connection).setSSLSocketFactory(new PublicAddressSocketFactory());
            // With redirects off, a 3xx response cannot move the request to an unchecked host, and
            // it then fails the 2xx status test.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(8_000);
            connection.setReadTimeout(12_000);
            connection.setUseCaches(true);
            connection.setRequestProperty("User-Agent", "THEMOD NPC Skin Loader");
            connection.setRequestProperty("Accept", "image/png");

            int status = connection.getResponseCode();
            // Returns -1 when the header is absent, which passes the size test; the bounded read
            // below still enforces the limit.
            int contentLength = connection.getContentLength();
            String contentType = connection.getContentType();
            String normalizedType = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
            // && binds tighter than ||, so a missing content type is accepted; a present one must
            // start with image/png or application/octet-stream after lowercasing.
            if (status < 200 || status >= 300 || contentLength > MAX_SKIN_BYTES
                    || !normalizedType.isBlank() && !normalizedType.startsWith("image/png") && !normalizedType.startsWith("application/octet-stream")) {
                fail(url);
                return;
            }

            byte[] bytes;
            try (InputStream input = connection.getInputStream()) {
                // Reading one byte past the cap separates exactly 4,194,304 bytes, which is
                // accepted, from anything longer, which yields 4,194,305 and is rejected below.
                bytes = input.readNBytes(MAX_SKIN_BYTES + 1);
            }

            // The header check rejects wrong dimensions before NativeImage decodes anything; the
            // decoded size is checked again afterwards.
            if (bytes.length == 0 || bytes.length > MAX_SKIN_BYTES || !hasValidPngHeader(bytes)) {
                fail(url);
                return;
            }

            try (ByteArrayInputStream input = new ByteArrayInputStream(bytes)) {
                closeable = NativeImage.read(input);
            }
            if (closeable == null || !isValidSkinSize(closeable.getWidth(), closeable.getHeight())) {
                closeQuietly(closeable);
                closeable = null;
                fail(url);
                return;
            }
            NativeImage finalImage = closeable;
            closeable = null;
            // The SHA-1 of the normalized URL gives a stable 40-character lowercase hex path, so
            // the same URL always maps to the same id.
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("valmera", "npc_skins/" + sha1(url));
            handedToRenderThread = true;
            // Texture registration has to run on the client thread.
            Minecraft.getInstance().execute(() -> register(url, id, finalImage));
        } catch (Throwable ignored) {
            // Covers timeouts, TLS and decode errors; the image is closed only if this method
            // still owns it.
            closeQuietly(closeable);
            fail(url);
        } finally {
            if (connection != null) connection.disconnect();
            if (!handedToRenderThread) LOADING.remove(url);
        }
    }

    private static void register(String url, ResourceLocation id, NativeImage image) {
        try {
            Minecraft minecraft = Minecraft.getInstance();
            minecraft.getTextureManager().register(id, new DynamicTexture(image));
            // LOADED is written only here, after registration succeeds.
            LOADED.put(url, id);
            FAILED_AT.remove(url);
            evictIfNeeded(minecraft);
        } catch (Throwable ignored) {
            closeQuietly(image);
            fail(url);
        } finally {
            LOADING.remove(url);
        }
    }

    private static void evictIfNeeded(Minecraft minecraft) {
        while (LOADED.size() > MAX_LOADED_SKINS) {
            // Takes whichever entry ConcurrentHashMap iteration yields first, which follows hash
            // order, not age.
            var entry = LOADED.entrySet().stream().findFirst().orElse(null);
            // The two-argument remove succeeds only if the mapping is unchanged; otherwise the
            // loop stops instead of spinning.
            if (entry == null || !LOADED.remove(entry.getKey(), entry.getValue())) return;
            minecraft.getTextureManager().release(entry.getValue());
        }
    }

    // Checks the PNG signature and the IHDR chunk, then the declared dimensions.
    private static boolean hasValidPngHeader(byte[] bytes) {
        // 24 bytes cover the 8-byte signature, the 4-byte chunk length, the 4-byte chunk type and
        // the 4-byte width and height; IHDR must be the first chunk, at bytes 12 to 15.
        if (bytes.length < 24
                || (bytes[0] & 0xFF) != 0x89 || bytes[1] != 'P' || bytes[2] != 'N' || bytes[3] != 'G'
                || (bytes[4] & 0xFF) != 0x0D || (bytes[5] & 0xFF) != 0x0A
                || (bytes[6] & 0xFF) != 0x1A || (bytes[7] & 0xFF) != 0x0A
                || bytes[12] != 'I' || bytes[13] != 'H' || bytes[14] != 'D' || bytes[15] != 'R') return false;
        int width = readBigEndianInt(bytes, 16);
        int height = readBigEndianInt(bytes, 20);
        return isValidSkinSize(width, height);
    }

    private static int readBigEndianInt(byte[] bytes, int offset) {
        // Example: bytes 00 00 00 80 give 128.
        return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
    }

    private static boolean isValidSkinSize(int width, int height) {
        // Accepts 64x32, 64x64, 128x64 and 128x128; 128x32 or 32x32 returns false.
        return width == 64 && (height == 32 || height == 64) || width == 128 && (height == 64 || height == 128);
    }

    private static String normalize(String rawUrl) {
        // A blank result becomes the empty string, which getOrLoad treats as no URL.
        String value = NpcLimits.text(rawUrl, 512);
        if (value.isBlank()) return "";
        try {
            URI uri = URI.create(value).normalize();
            int port = uri.getPort();
            if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null
                    || uri.getUserInfo() != null || (port != -1 && port != 443)) return "";
            // normalize() removes dot segments and the ASCII form escapes non-ASCII characters, so
            // equivalent spellings tend to share one map key.
            return uri.toASCIIString();
        } catch (Exception ignored) {
            return "";
        }
    }

    // Rejects hosts that resolve to any local, private or multicast address.
    private static boolean isPublicHost(String host) {
        try {
            // Every resolved address must pass, so a single private address rejects the host; a
            // failed lookup also returns false.
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address.isAnyLocalAddress() || address.isLoopbackAddress() || address.isLinkLocalAddress()
                        || address.isSiteLocalAddress() || address.isMulticastAddress()
                        || address instanceof Inet6Address && (address.getAddress()[0] & 0xFE) == 0xFC) return false;
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    // Checks the address the connection actually reached before TLS starts on it, so a host that
    // re-resolves to a private address after isPublicHost is not reached either.
    private static final class PublicAddressSocketFactory extends SSLSocketFactory {
        /**
         * The default factory performs the TLS handshake on sockets that pass the check.
         */
        private final SSLSocketFactory delegate = HttpsURLConnection.getDefaultSSLSocketFactory();

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            // The socket is already connected, and a literal IP string makes getAllByName parse it
            // without a DNS lookup.
            if (!isPublicHost(socket.getInetAddress().getHostAddress())) {
                socket.close();
                throw new IOException("Skin host resolved to a non-public address");
            }
            return delegate.createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            // Each overload opens a plain connected socket and routes it through the checking
            // overload above.
            return createSocket(new Socket(host, port), host, port, true);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return createSocket(new Socket(host, port, localHost, localPort), host, port, true);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return createSocket(new Socket(host, port), host.getHostName(), port, true);
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return createSocket(new Socket(address, port, localAddress, localPort), address.getHostName(), port, true);
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }
    }

    private static void fail(String url) {
        // getOrLoad compares this timestamp with FAILURE_RETRY_MILLIS.
        FAILED_AT.put(url, System.currentTimeMillis());
    }

    private static void closeQuietly(NativeImage image) {
        if (image != null) {
            // Close errors are swallowed so cleanup paths still reach fail and the LOADING
            // removal.
            try { image.close(); } catch (Throwable ignored) {}
        }
    }

    private static String sha1(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = digest.digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) out.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
            return out.toString();
        } catch (Exception ignored) {
            // Used only if SHA-1 is unavailable; the hex hashCode is at most 8 characters and can
            // collide between URLs.
            return Integer.toHexString(value.hashCode());
        }
    }
}
