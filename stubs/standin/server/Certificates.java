package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Makes the self-signed certificate of the https hosts with the JDK's keytool: a PKCS12 key store
 * for the server and a PKCS12 trust store holding only that certificate, for the app's JVM.
 * They are made again when a file is missing or the host list changed.
 */
final class Certificates {

    private static final String ALIAS = "standin";
    private static final String NAMES_FILE = "certificate-hosts.txt";

    private Certificates() {
    }

    static synchronized void ensure(Path dir, List<String> hosts, String password) throws IOException {
        Path keyStore = dir.resolve(StandInServer.KEY_STORE_FILE);
        Path trustStore = dir.resolve(StandInServer.TRUST_STORE_FILE);
        Path names = dir.resolve(NAMES_FILE);
        String wanted = String.join("\n", hosts) + "\n";
        if (Files.isRegularFile(keyStore) && Files.isRegularFile(trustStore) && Files.isRegularFile(names)
                && wanted.equals(new String(Files.readAllBytes(names), StandardCharsets.UTF_8))) {
            return;
        }
        Files.deleteIfExists(keyStore);
        Files.deleteIfExists(trustStore);
        Files.deleteIfExists(names);
        Path cert = dir.resolve("standin.crt");
        Files.deleteIfExists(cert);

        StringBuilder san = new StringBuilder("SAN=");
        for (int i = 0; i < hosts.size(); i++) {
            san.append(i == 0 ? "" : ",").append("dns:").append(hosts.get(i));
        }
        san.append(",dns:localhost,ip:127.0.0.1");

        keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + hosts.get(0) + ", O=Stand-in servers", "-ext", san.toString(),
                "-storetype", "PKCS12", "-keystore", keyStore.toString(),
                "-storepass", password, "-keypass", password);
        keytool("-exportcert", "-rfc", "-alias", ALIAS, "-keystore", keyStore.toString(), "-storepass", password,
                "-file", cert.toString());
        keytool("-importcert", "-noprompt", "-alias", ALIAS, "-file", cert.toString(),
                "-storetype", "PKCS12", "-keystore", trustStore.toString(), "-storepass", password);
        Files.write(names, wanted.getBytes(StandardCharsets.UTF_8));
    }

    private static void keytool(String... args) throws IOException {
        Path tool = Paths.get(System.getProperty("java.home"), "bin", "keytool");
        List<String> command = new ArrayList<>();
        command.add(Files.isExecutable(tool) ? tool.toString() : "keytool");
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(output);
        }
        try {
            if (!process.waitFor(60, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                throw new IOException("keytool " + args[0] + " did not finish");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while running keytool", e);
        }
        if (process.exitValue() != 0) {
            throw new IOException("keytool " + args[0] + " failed: " + output.toString(StandardCharsets.UTF_8));
        }
    }
}
