/*
 * Converts format B signature data into Signware objects, starting either from an Android SDK
 * container or from an already decoded SignatureFormatB. The container entry points pull the
 * dynamic signature bytes out through the container helper singleton, decode them with
 * SignatureFormatB.decode and hand the result to the format B converters.
 * createSignwareSignatureFromFormatB copies the header fields and pen samples into a new
 * SPSignature, and createSignwareFlatFileFromFormatB serializes that object to flat-file bytes and
 * disposes it afterwards.
 */
package de.norrolio.helper;

import de.norrolio.signware.SPFlatFile;
import de.norrolio.signware.SPSignature;
import de.norrolio.signware.SPSignwareException;
import de.norrolio.xml.sigcontainer.common.SignatureContainerException;
import de.norrolio.xml.sigcontainer.java_oracle.SignatureContainerHelperOracle;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.xml.bind.JAXBException;

/**
 * Decoder util for signature data.
 */
public class SignatureDecoderHelper {

    /**
     * Follows the same container-to-format-B path as the method below, but the intermediate
     * SPSignature is serialized and disposed, so only bytes leave this method.
     */
    public static byte[] createSignwareFlatFileFromAndroidSdk(byte[] sdkSig) throws JAXBException, SPSignwareException, SignatureContainerException {
        SignatureContainerHelperOracle sch = SignatureContainerHelperOracle.getInstance();
        byte[] formatBSignature = sch.getDynamicSignature(sdkSig);
        SignatureFormatB signatureFormatB = SignatureFormatB.decode(formatBSignature);
        return createSignwareFlatFileFromFormatB(signatureFormatB);
    }
    
    /**
     * The returned SPSignature is not disposed here; calling dispose is left to the caller.
     */
    public static SPSignature createSignwareSignatureFromAndroidSdk(byte[] sdkSig) throws JAXBException, SPSignwareException, SignatureContainerException {
        SignatureContainerHelperOracle sch = SignatureContainerHelperOracle.getInstance();
        byte[] formatBSignature = sch.getDynamicSignature(sdkSig);
        SignatureFormatB signatureFormatB = SignatureFormatB.decode(formatBSignature);
        return createSignwareSignatureFromFormatB(signatureFormatB);
    }

    /**
     * creates the signware flatfile format from the given format b byte array
     * @param formatB the format b data
     * @return the flat file content byte array
     * @throws SPSignwareException 
     */
    public static byte[] createSignwareFlatFileFromFormatB(SignatureFormatB formatB) throws SPSignwareException {
        // Declared outside the try so the finally block can reach it; it stays null when creation
        // throws, so nothing is disposed in that case.
        SPSignature sig = null;
        try {
            sig = createSignwareSignatureFromFormatB(formatB);
            return SPFlatFile.createFromSignature(sig);
        } finally {
            if (sig != null){
                sig.dispose();    
            }
        }

    }
    
    public static SPSignature createSignwareSignatureFromFormatB(SignatureFormatB formatB) throws SPSignwareException {
        List<SignatureSample> samples = formatB.getSignatureSamples();
        SPSignature sig = new SPSignature();
        // The fallbacks apply only to objects built through a constructor. decode always fills
        // every header field.
        sig.setResolution(formatB.getDpi() != null ? formatB.getDpi() : 100); 
        sig.setMaxPressure(formatB.getMaxPressure() != null ? formatB.getMaxPressure() : SignatureFormatB.PRESSURE_LEVELS_DEFAULT);
        sig.setStaticPenWidth(1.0);
        // Seconds since the epoch at the moment of conversion, not a value taken from the samples;
        // the cast to int truncates the long.
        sig.setTimeStamp((int) (System.currentTimeMillis() / 1000L));
        sig.setDevice(formatB.getDeviceId() != null ? formatB.getDeviceId() : 0);
        sig.setSampleRate(formatB.getSampleRate() != null ? formatB.getSampleRate() : 0);
        try {
            // A null model becomes an empty pad serial. US-ASCII is a charset every Java platform
            // supports, so the ignored encoding exception does not arise.
            sig.setPadSerial((formatB.getModel() != null ? formatB.getModel() : "").getBytes("US-ASCII"));
        } catch (UnsupportedEncodingException e1){ /*do nothing*/ }
        
        // Only x, y and pressure are passed on; the timestamp of each sample is not carried over.
        for (SignatureSample signatureSample : samples) {
            int x = signatureSample.x;
            int y = signatureSample.y;
            int p = signatureSample.p;
            sig.addVector(x, y, p);
        }
        return sig;
    }
}
