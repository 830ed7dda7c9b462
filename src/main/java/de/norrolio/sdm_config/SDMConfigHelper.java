package de.norrolio.sdm_config;

import java.net.URI;

import org.keyczar.Verifier;
import org.keyczar.exceptions.KeyczarException;
import org.keyczar.interfaces.KeyczarReader;

/**
 * Reads a signed config link: the signature is checked with the given public key before the
 * settings are taken.
 */
public class SDMConfigHelper {

    /**
     * @param keyJson  the public key, in Keyczar's JSON form
     * @param metaJson the key set's metadata, in Keyczar's JSON form
     * @param configUri the config link, with its signature in the parameter "sig"
     * @throws Exception when the signature is missing or does not verify
     */
    public static SDMConfigBean createSDMConfigBean(final String keyJson, final String metaJson, String configUri)
            throws Exception {
        KeyczarReader reader = new KeyczarReader() {
            public String getKey(int version) throws KeyczarException {
                return keyJson;
            }

            public String getKey() throws KeyczarException {
                return keyJson;
            }

            public String getMetadata() throws KeyczarException {
                return metaJson;
            }
        };
        UriSignerNDU uriVerifier = new UriSignerNDU(new Verifier(reader));
        if (!uriVerifier.verify(new URI(configUri))) {
            throw new SecurityException("config link signature missing or invalid");
        }
        return SDMConfigBean.createFromURI(configUri);
    }
}
