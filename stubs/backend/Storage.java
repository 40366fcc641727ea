/*
 * STAND-IN setup for Azure blob storage, which can't be had here: the app keeps its real SDK, and
 * the storage service is Azurite from the npm registry (installed under tools/azurite by .ci/run,
 * or here on first use). It runs on a free loopback port, in memory, with an account of its own
 * whose key is made at start, and ends with the JVM. The public "avatars" container the app
 * uploads into is made here, as the real account has it. The app is pointed at it by the system
 * properties brinono.azure.blob (the blob endpoint Azure.getConnection adds) and brinono.blob (the
 * base of the avatar links the backend hands out).
 */
package backend;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.BlobContainerPublicAccessType;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Base64;

public final class Storage {

    public static final String ACCOUNT = "brinono";
    static final String AZURITE = "tools/azurite/node_modules/.bin/azurite-blob";

    private static Process process;
    private static String key;

    private Storage() {
    }

    /** Starts Azurite once per JVM and returns the account's {name, key}. */
    public static synchronized String[] start() throws Exception {
        if (process == null) {
            if (!new File(AZURITE).canExecute()) {
                new ProcessBuilder("npm", "install", "--prefix", "tools/azurite", "--no-audit", "--no-fund",
                        "azurite@3.35.0").inheritIO().start().waitFor();
            }
            byte[] k = new byte[64];
            new SecureRandom().nextBytes(k);
            key = Base64.getEncoder().encodeToString(k);
            int port;
            try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = s.getLocalPort();
            }
            new File("target/azurite").mkdirs();
            ProcessBuilder pb = new ProcessBuilder(AZURITE, "--blobHost", "127.0.0.1", "--blobPort", "" + port,
                    "--inMemoryPersistence", "--disableTelemetry", "--skipApiVersionCheck", "--loose");
            pb.environment().put("AZURITE_ACCOUNTS", ACCOUNT + ":" + key);
            process = pb.redirectErrorStream(true).redirectOutput(new File("target/azurite/azurite.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
                try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
                    break;
                } catch (Exception e) {
                    if (System.currentTimeMillis() > end || !process.isAlive()) {
                        throw new IllegalStateException("Azurite did not start, see target/azurite/azurite.log", e);
                    }
                }
            }
            String endpoint = "http://127.0.0.1:" + port + "/" + ACCOUNT;
            CloudStorageAccount.parse("DefaultEndpointsProtocol=http;AccountName=" + ACCOUNT + ";AccountKey=" + key
                    + ";BlobEndpoint=" + endpoint).createCloudBlobClient().getContainerReference("avatars")
                    .createIfNotExists(BlobContainerPublicAccessType.BLOB, null, null);
            System.setProperty("brinono.azure.blob", endpoint);
            System.setProperty("brinono.blob", endpoint + "/avatars/");
        }
        return new String[]{ACCOUNT, key};
    }
}
