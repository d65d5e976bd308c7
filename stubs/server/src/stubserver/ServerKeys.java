package stubserver;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The replacement server's own RSA key pair (made for it with openssl); the app carries the
 * matching public certificate as src/main/assets/uen.crt. The same pair serves TLS; the certificate
 * names 127.0.0.1 and localhost, where the app's setting points it.
 */
final class ServerKeys {

    private static final String PRIVATE_KEY_PKCS8 =
            "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQCWkSjQg/x1ecKKQQ4SWv6qMH3a1TG1H6oN7ebXl01E8BagLRnJ"
            + "E10LHKCHPjLxkF8+gVBZy1UzKvlTxV6IjLFeoGQ+Av/LT9Vucl7J9EZZZih4TOAPm4HSWRicHje1yb38Fnph/9VKXCvokaoT8au4"
            + "W8F7/Pe7P+v4HFHjYDy3+HjCCQ88zFbyhFF7trKWDVYJl/G4RnU2G2PXqwzSM0squSp7db5X6V2NzsAY9ByKKbFRI88Zz2KMm13Z"
            + "4DIhqTJ+kPgY6cd5etM9ciyJbxyJ3OIhnzw7ZqXgsCa76kSNx3+h4/4nx83iTBF8GKw1SjFpHW7PDl0pYW6WSlGeyIdXAgMBAAEC"
            + "ggEAM+g4Q2Z1JwTCggo6cS6IpCCSito7yD7xz9qH3iRNoaoJis/xl0YDKh0E5IsXYfsNMs2+5y33oeu7R9t/oyCp1z8BP/WlvLA5"
            + "mtl3/zSk+hYDdrG9/vNz9pH7r3qlZxj1U85mA5oArKGJC6UIFtcWhbiwQ+/qcdXwIjmVK4eWdy98ra5n0xmheQ2aCAHThJZpHbBD"
            + "qlSceK5gAvrmDbPyIejmQDIkxAVxODZUHTGwjlKVR500RgHez60CTmHFMWx9nuvO9rA0V/1FWWfK7in7XvL9go2Sh5fUUVzGb/EF"
            + "ifMMLtP34V1Wv14YKY3+YLZdwGdxUqSReNmO6U0Oiow1HQKBgQDS/+izWc4LYKPYrcZcsJQCORz84EJPiJtwXnWlJYpDlxbOsCkx"
            + "zw9pny6kR/cvh515UQihedg+2jZeEDOhP/Ugv7fksYZVooaj7Aoeqbg2ncXM9Kvz51wTBiWgsxQ+g4QtM8MM1BqxyBtxRpi+rPSc"
            + "ZrvXE1YzFe8UEb+uJ15apQKBgQC2rcUVoABJ37H4Qx3lXdiqzf0ouGaC26g5TO3lh2qSLlfXJ+26fuOr/1rKGWHLYs/MrIIs7PYj"
            + "g9me2t4Xb+VVrItE7LhxBv6jpH4piFgvOhecLLSt9QG4P5qqmhQ3zgigpEa+w/pWqDAfCwZck6DUYPkqniRQhCoBEEK8WmfFSwKB"
            + "gQC9dFSf/YnZg2t62gWbIl2zZU7W7BH+Ud2n1tjxcTSlnds3uMs0UwQ2xVxe29NiFPXbgVwriTkWrl5UtV12cvQJ9LsMmC3TZHxa"
            + "YU1w3NlwCNgbQLHI7bspxcIxebo6q2IaKDkBos1ZRiEF4+qwgqGccU5GPrGOayphLdKbb/PzlQKBgGHOB4bcc0saCR7yUD9NT4Oj"
            + "Zbc3gyrsj9Sd64DIT7aUOVNofU8sQJkFzoYFsOZDsR3T/p4vAFljblAuvlmt/wsvpiDw3I8nP449s45pAU3HvHxRMysv0gvjgdt1"
            + "Qv3dwaDAU2AvbQiYY6s7K9zE7YbHpJ+8q5SwLg0Dt7dAb+6hAoGBALkpMzX+ALlGiiTaE5x4u1F4iw6Pyxo5zYDvAV9YQhfysqq4"
            + "Z6f5j6ou0qe7ial1ARU2u6Q1tQvQvmqt8Uc0KX/XlrvLeS9oDrmXaX5LaDlwe6I6+9Iz3Ac3scAHNnh7MQTgMq5tnixBwLEa41QI"
            + "EUUVd05mIWhR9y5xv/9C+wD6";

    /** The self-signed certificate of the key pair: the same as the app's assets/uen.crt. */
    private static final String CERTIFICATE_DER =
            "MIIDKTCCAhGgAwIBAgIUFNIF1uWycDepsOg2pBc9+tEgdfcwDQYJKoZIhvcNAQELBQAwFTETMBEGA1UEAwwKc3R1YnNlcnZlcjAg"
            + "Fw0yNjEyMTcxNzAxMzlaGA8yMTI2MTEyMzE3MDEzOVowFTETMBEGA1UEAwwKc3R1YnNlcnZlcjCCASIwDQYJKoZIhvcNAQEBBQAD"
            + "ggEPADCCAQoCggEBAJaRKNCD/HV5wopBDhJa/qowfdrVMbUfqg3t5teXTUTwFqAtGckTXQscoIc+MvGQXz6BUFnLVTMq+VPFXoiM"
            + "sV6gZD4C/8tP1W5yXsn0RllmKHhM4A+bgdJZGJweN7XJvfwWemH/1UpcK+iRqhPxq7hbwXv897s/6/gcUeNgPLf4eMIJDzzMVvKE"
            + "UXu2spYNVgmX8bhGdTYbY9erDNIzSyq5Knt1vlfpXY3OwBj0HIopsVEjzxnPYoybXdngMiGpMn6Q+Bjpx3l60z1yLIlvHInc4iGf"
            + "PDtmpeCwJrvqRI3Hf6Hj/ifHzeJMEXwYrDVKMWkdbs8OXSlhbpZKUZ7Ih1cCAwEAAaNvMG0wHQYDVR0OBBYEFEa01EMdvKmtK4eT"
            + "c/LBiRg+2p3kMB8GA1UdIwQYMBaAFEa01EMdvKmtK4eTc/LBiRg+2p3kMBoGA1UdEQQTMBGHBH8AAAGCCWxvY2FsaG9zdDAPBgNV"
            + "HRMBAf8EBTADAQH/MA0GCSqGSIb3DQEBCwUAA4IBAQAv8HcCNEEaCUPZ4yg+ZYZKshOom3trcEJEsHoj7fqt+GtI8vO//UDIqiaZ"
            + "0+Np6VmDDjvQgwamSyOOBQ7CabzXMZRyjfQDOKM7meKUPIpPnMNhLoBDn3ZO8TXMdy/Z9KPweIZZ8ITMU7keUAEL+dlHj5wacuGF"
            + "gDpC4R4xxYWTPsgFnpu2kVznnHGgnoJxAFtP7k8//6cxVgLPrl0IH0y2h5K1X26k4xAgaWHUz3LiHVp/iOttRbrMPPWjHBr9G8XW"
            + "rL5f//Yu4NtGETEQQZ9Dlls3Gvf7Jy8ufIskbpriJXOFyPbeZ+d4NEIbfBy7drt4rLj2akd+XdgTzRg9xX7a";

    private ServerKeys() {
    }

    static PrivateKey privateKey() {
        try {
            byte[] der = Base64.getDecoder().decode(PRIVATE_KEY_PKCS8);
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static X509Certificate certificate() {
        try {
            byte[] der = Base64.getDecoder().decode(CERTIFICATE_DER);
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A TLS context that presents the certificate. */
    static SSLContext sslContext() {
        try {
            char[] password = "stubserver".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, null);
            keyStore.setKeyEntry("server", privateKey(), password, new Certificate[]{certificate()});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
