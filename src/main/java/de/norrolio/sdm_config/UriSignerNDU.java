package de.norrolio.sdm_config;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.keyczar.Signer;
import org.keyczar.Verifier;
import org.keyczar.annotations.Experimental;
import org.keyczar.exceptions.KeyczarException;
import org.keyczar.interfaces.KeyczarReader;

/**
 * Signs URIs by appending a Keyczar signature computed over a canonical form of the URI.
 */
@Experimental
public class UriSignerNDU {

    /**
     * This is the query parameter name used when the caller gives none.
     */
    private static final String DEFAULT_SIG_PARAM = "sig";

    private Signer signer;

    private Verifier verifier;

    /**
     * Creates a new UriSignerNDU backed by the private key found in the given
     * location.
     *
     * @param location
     *            The location of the Keyczar key
     * @throws KeyczarException
     */
    public UriSignerNDU(String location) throws KeyczarException {
        signer = new Signer(location);
        verifier = signer;
    }

    /**
     * Create a new UriSignerNDU backed by the given key reader.
     *
     * @param reader
     *            The reader of the Keyczar key material
     * @throws KeyczarException
     */
    public UriSignerNDU(KeyczarReader reader) throws KeyczarException {
        signer = new Signer(reader);
        verifier = signer;
    }

    /**
     * Create a new UriSignerNDU that only verifies, backed by the given public key.
     *
     * @param verifier
     *            The verifier of the public key
     */
    public UriSignerNDU(Verifier verifier) {
        this.verifier = verifier;
    }

    /**
     * Generates the query string that is signed for a URI. The parameters are
     * taken in reverse order, the parameter value pairs are joined by "=", and
     * the values are URL encoded.
     *
     * @param uri
     *            The URI from which to generate the canonical query string.
     * @return The canonical query string.
     * @throws UnsupportedEncodingException
     */
    private String canonicalQuery(URI uri) throws UnsupportedEncodingException {
        StringBuffer canQuery = new StringBuffer();
        if (uri != null) {
            List<NameValuePair> paramsList = URLEncodedUtils.parse(uri, "UTF-8");
            // Parameters are visited last to first. For example, "a=1&b=2" becomes "b=2&a=1".
            for (int idx = paramsList.size() - 1; idx >= 0; --idx) {
                NameValuePair nvp = paramsList.get(idx);
                // Each value is decoded by parse and then re-encoded with URLEncoder, so a space
                // becomes "+". For example, "x y" becomes "x+y".
                canQuery.append(nvp.getName()).append("=").append(URLEncoder.encode(nvp.getValue(), "UTF-8"))
                        .append("&");
            }
            if (canQuery.length() > 0) {
                canQuery.deleteCharAt(canQuery.length() - 1);
            }
        }
        return canQuery.toString();
    }

    /**
     * Canonicalizes the given URI by replacing its query with the canonical
     * query string.
     *
     * @param uri
     *            The input URI.
     * @return The canonicalized URI.
     * @throws URISyntaxException
     * @throws UnsupportedEncodingException
     */
    private URI canonicalUri(URI uri) throws URISyntaxException, UnsupportedEncodingException {
        // Only scheme, authority, path and the canonical query are kept. Any fragment is dropped
        // and is not covered by the signature.
        return uri == null ? null : new URI(uri.getScheme() + "://" + uri.getAuthority() + uri.getPath() + "?"
                + canonicalQuery(uri));
    }

    /**
     * Computes a signature for a URI. The signature is appended as the "sig"
     * name-value pair.
     *
     * @param uri
     *            The unsigned URI.
     * @return The signed URI.
     * @throws KeyczarException
     */
    public URI sign(URI uri) throws KeyczarException {
        return sign(uri, DEFAULT_SIG_PARAM);
    }

    /**
     * Computes a signature for a URI. The signature is appended as a name-value
     * pair with given name.
     *
     * @param uri
     *            The unsigned URI.
     * @param sigParamName
     *            The name with which the signature must be included.
     * @return The signed URI.
     * @throws KeyczarException
     */
    public URI sign(URI uri, String sigParamName) throws KeyczarException {
        URI curi = null;
        try {
            curi = canonicalUri(uri);
        } catch (Exception e) {
            throw new KeyczarException(e);
        }

        // The signature covers the canonical string. The returned URI therefore carries the
        // reordered query, not the caller's original order.
        String canUri = curi.toASCIIString();
        // The signature text is appended without encoding. If it does not form a valid URI, the
        // URISyntaxException is wrapped below.
        canUri += "&" + sigParamName + "=" + signer.sign(canUri);
        try {
            return new URI(canUri);
        } catch (URISyntaxException e) {
            throw new KeyczarException(e);
        }
    }

    /**
     * Verifies the signature on the signed URI. The signature is assumed to be
     * in the default name value pair, "sig".
     *
     * @param uri
     *            The signed URI.
     * @return true if the URI contains a valid signature, false otherwise
     * @throws KeyczarException
     */
    public boolean verify(URI uri) throws KeyczarException {
        return verify(uri, DEFAULT_SIG_PARAM);
    }

    /**
     * Verifies the signature on the signed URI.
     *
     * @param uri
     *            The signed URI.
     * @param sigParamName
     *            The name with which the signature is included in the query.
     * @return true if the URI contains a valid signature, false otherwise.
     * @throws KeyczarException
     */
    public boolean verify(URI uri, String sigParamName) throws KeyczarException {
        if (uri == null)
            return false;

        String q = uri.getQuery();
        if (q == null)
            return false;

        String sig = null;
        StringBuffer qWOSig = new StringBuffer();
        for (String param : q.split("&")) {
            // Only the parameter named sigParamName is excluded from the verified content. The
            // last such pair with exactly one '=' supplies the signature.
            if (param.startsWith(sigParamName + "=")) {
                String[] pair = param.split("=");
                if (pair.length == 2)
                    sig = pair[1];
            } else {
                // A signed URI carries the canonical, reversed order (see sign), so the order is
                // turned back here and canonicalUri yields the signed string again.
                qWOSig.insert(0, param + "&");
            }
        }

        // A URI with no usable signature pair is rejected without calling the signer.
        if (sig == null)
            return false;

        try {
            URI uriWOSig;
            if (qWOSig.length() > 0) {
                qWOSig.deleteCharAt(qWOSig.length() - 1);
                uriWOSig = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), qWOSig.toString(), uri.getFragment());
            } else {
                uriWOSig = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, uri.getFragment());
            }
            // The stripped URI goes through the same canonicalUri as sign before verification.
            URI curi = canonicalUri(uriWOSig);
            return verifier.verify(curi.toASCIIString(), sig);
        } catch (Exception e) {
            // any failure while rebuilding or verifying counts as an invalid signature
            return false;
        }
    }
}
