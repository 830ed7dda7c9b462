/*
 * Builds the terminal_config XML message from a tree of configuration objects: the outer object
 * holds version, id, language and territory, plus two binary-transmit settings and a generic
 * config, and each of these writes its own XML fragment. writeXml walks the tree top-down,
 * wrapping each child's fragment in hand-written tags whose tab count matches the depth number
 * passed to XmlHelper.buildElement. Callers fill the tree through the synchronized setters and
 * then call writeXml once everything is set. A channel left unknown or an empty device id makes
 * serialization throw instead of returning partial XML.
 */
package de.norrolio.signdocmobile.tabletprovider;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TerminalConfig extends TerminalMsg {

	/**
	 * Version defaults to 1.0 and language to en, while id and territory start empty; the generic
	 * config stays null until setGerenicConfig is called.
	 */
	public TerminalConfig() {
		mVersion = 1.0;
		mID = new String();
		mLanguage = "en";
		mTerritory = new String();
		mBinaryToTerminal = new BinaryTransmit();
		mBinaryFromTerminal = new BinaryTransmitSample();
	}

	public synchronized void setVersion(double aVersion) {
		mVersion = aVersion;
	}

	public synchronized void setID(String aID) {
		mID = aID;
	}

	public synchronized void setLanguage(String aLanguage) {
		mLanguage = aLanguage;
	}

	public synchronized void setTerritory(String aTerritory) {
		mTerritory = aTerritory;
	}

	public synchronized void setBinaryToTerminalChannel(Channel aChannel) {
		mBinaryToTerminal.setChannel(aChannel);
	}

	public synchronized void setBinaryToTerminalAuthentication(
			Authentication aAuthentication) {
		mBinaryToTerminal.setAuthentication(aAuthentication);
	}

	public synchronized void setBinaryFromTerminalChannel(Channel aChannel) {
		mBinaryFromTerminal.setChannel(aChannel);
	}

	public synchronized void setBinaryFromTerminalAuthentication(
			Authentication aAuthentication) {
		mBinaryFromTerminal.setAuthentication(aAuthentication);
	}

	/**
	 * Appends rather than replaces, so the same format added twice is written twice, in call
	 * order.
	 */
	public synchronized void addBinaryFromTerminalFormat(SampleFormat aSampleFormat) {
		mBinaryFromTerminal.addSampleFormat(aSampleFormat);
	}

	/**
	 * Keeps the reference, so later changes to the passed object still appear in the next writeXml
	 * output.
	 */
	public synchronized void setGerenicConfig(GerenicConfig aGerenicConfig) {
		mGerenicConfig = aGerenicConfig;
	}

	public synchronized String writeXml() throws Exception {
		StringBuilder builder = new StringBuilder("");

		builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		builder.append("\n<terminal_config>");

		// Version is always written with exactly one decimal: 1.0 gives "1.0" and 2.25 gives "2.2"
		// under DecimalFormat's default half-even rounding. The decimal separator comes from the
		// default locale.
		DecimalFormat onePlace = new DecimalFormat("0.0");
		builder.append(XmlHelper.buildElement(1, "version", onePlace
				.format(mVersion)));

		builder.append(XmlHelper.buildElement(1, "id", mID));
		builder.append(XmlHelper.buildElement(1, "language", mLanguage));

		// Territory is optional, and the empty default omits the element; a null territory would
		// throw a NullPointerException here.
		if (mTerritory.length() > 0) {
			builder.append(XmlHelper.buildElement(1, "territory", mTerritory));
		}

		// These wrapper tags sit at one tab, and the fragments inside are built at depth 2 so they
		// line up beneath them.
		builder.append("\n\t<binary_to_terminal>");
		builder.append(mBinaryToTerminal.writeXml());
		builder.append("\n\t</binary_to_terminal>");
		builder.append("\n\t<binary_from_terminal>");
		builder.append(mBinaryFromTerminal.writeXml());
		builder.append("\n\t</binary_from_terminal>");
		builder.append("\n\t<generic_config>");
		// mGerenicConfig has no default, so setGerenicConfig must have been called before
		// writeXml, or this line throws a NullPointerException.
		builder.append(mGerenicConfig.writeXml());
		builder.append("\n\t</generic_config>");

		builder.append("\n</terminal_config>");

		return builder.toString();
	}

	/**
	 * CHNL_UNKNOWN is the unset state, and BinaryTransmit.writeXml refuses to serialize it.
	 */
	public enum Channel {
		CHNL_HTTP_TUNNEL, CHNL_SSL, CHNL_TCP, CHNL_UNKNOWN
	}

	;

	/**
	 * AUTH_UNKNOWN drops the authentication element instead of failing.
	 */
	public enum Authentication {
		AUTH_CERTIFICATE, AUTH_NONE, AUTH_TOKEN, AUTH_UNKNOWN
	}

	;

	/**
	 * SC_UNKNOWN means no stroke_color element is written.
	 */
	public enum StrokeColor {
		SC_GRAY, SC_MAX, SC_MIN, SC_RGB, SC_UNKNOWN
	}

	;

	public enum BitmapFormat {
		BF_JPEG, BF_PNG, BF_PNGNT
	}

	;

	/**
	 * Serialized as the codes 1, 2 and 3 in declaration order; SF_UNKNOWN maps to an empty value
	 * but still produces an element.
	 */
	public enum SampleFormat {
		SF_UNENCRYPTED_SIGNPAD, SF_ENCRYPTED_SIGNPAD, SF_SIMPLE16BIT, SF_UNKNOWN
	}

	;

	protected double mVersion = 0.0;
	protected String mID;
	protected String mLanguage;
	protected String mTerritory;

	/**
	 * As a non-static inner class, it needs an enclosing instance when created from outside, e.g.
	 * config.new BinaryTransmit(). Holds the channel and authentication for one direction of
	 * binary traffic.
	 */
	public class BinaryTransmit {
		protected Channel mChannel = Channel.CHNL_UNKNOWN;
		protected Authentication mAuthentication = Authentication.AUTH_UNKNOWN;

		public BinaryTransmit() {
			// defaults
		}

		public BinaryTransmit(Channel aChannel, Authentication aAuthentication) {
			mChannel = aChannel;
			mAuthentication = aAuthentication;
		}

		public synchronized void setChannel(Channel aChannel) {
			mChannel = aChannel;
		}

		public synchronized void setAuthentication(Authentication aAuthentication) {
			mAuthentication = aAuthentication;
		}

		/**
		 * Writes channel first, then an optional authentication. CHNL_UNKNOWN throws before
		 * anything is returned, whereas an unknown authentication only leaves its element out.
		 */
		public String writeXml() throws Exception {
			StringBuilder builder = new StringBuilder("");

			String sChannel = "";

			switch (mChannel) {
			case CHNL_HTTP_TUNNEL:
				sChannel = "HTTPS tunnel";
				break;
			case CHNL_SSL:
				sChannel = "SSL";
				break;
			case CHNL_TCP:
				sChannel = "TCP";
				break;
			case CHNL_UNKNOWN:
				throw new Exception("channel must be set");
			default:
				break;
			}
			builder.append(XmlHelper.buildElement(2, "channel", sChannel));

			String sAuth = "";

			switch (mAuthentication) {
			case AUTH_CERTIFICATE:
				sAuth = "certificate";
				break;
			case AUTH_NONE:
				sAuth = "none";
				break;
			case AUTH_TOKEN:
				sAuth = "token";
				break;
			default:
				break;
			}

			// sAuth is empty only for AUTH_UNKNOWN, the default, so a transmit whose
			// authentication was never set omits the element.
			if (sAuth.length() > 0) {
				builder.append(XmlHelper.buildElement(2, "authentication",
						sAuth));
			}

			return builder.toString();
		}
	}

	/**
	 * Used for the from-terminal direction, which adds a list of accepted sample formats to the
	 * inherited channel and authentication.
	 */
	public class BinaryTransmitSample extends BinaryTransmit {
		public BinaryTransmitSample() {
			super();
		}

		public synchronized void addSampleFormat(SampleFormat aSampleFormat) {
			mSampleFormats.add(aSampleFormat);
		}

		public synchronized String writeXml() throws Exception {
			StringBuilder builder = new StringBuilder("");

			// The parent's channel and authentication come first, so the parent's CHNL_UNKNOWN
			// check also applies here.
			builder.append(super.writeXml());

			// Entries are written in insertion order, duplicates included, and an empty list adds
			// nothing. Example: adding SF_SIMPLE16BIT then SF_UNENCRYPTED_SIGNPAD writes values 3
			// then 1.
			for (SampleFormat sf : mSampleFormats) {
				String sSampleFormat = "";

				switch (sf) {
				case SF_UNENCRYPTED_SIGNPAD:
					sSampleFormat = "1";
					break;
				case SF_ENCRYPTED_SIGNPAD:
					sSampleFormat = "2";
					break;
				case SF_SIMPLE16BIT:
					sSampleFormat = "3";
					break;
				default:
					break;
				}
				builder.append(XmlHelper.buildElement(2, "sample_format",
						sSampleFormat));
			}

			return builder.toString();
		}

		protected ArrayList<SampleFormat> mSampleFormats = new ArrayList<SampleFormat>();
	}

	/**
	 * Only the from-terminal direction carries sample formats, so the to-terminal side uses the
	 * plain transmit type.
	 */
	BinaryTransmit mBinaryToTerminal;
	BinaryTransmitSample mBinaryFromTerminal;

	/**
	 * Size fields shared by the capture and display areas. A value of 0 means unset for the
	 * millimetre fields, which are written only when non-zero.
	 */
	public class GerenicProperties {
		public GerenicProperties() {
			// defaults
		}

		public synchronized void setWidth(int aWidth) {
			mWidth = aWidth;
		}

		public synchronized void setHeight(int aHeight) {
			mHeight = aHeight;
		}

		public synchronized void setWidthMM(int aWidthMM) {
			mWidthMM = aWidthMM;
		}

		public synchronized void setHeightMM(int aHeightMM) {
			mHeightMM = aHeightMM;
		}

		public void setResolutionMM(int aResolutionMM) {
			mResolutionMM = aResolutionMM;
		}

		public synchronized String writeXml() {
			StringBuilder builder = new StringBuilder("");

			// Width and height are written even while still 0.
			builder.append(XmlHelper.buildElement(3, "width", Integer
					.toString(mWidth)));
			builder.append(XmlHelper.buildElement(3, "height", Integer
					.toString(mHeight)));

			if (mWidthMM != 0) {
				builder.append(XmlHelper.buildElement(3, "width_mm", Integer
						.toString(mWidthMM)));
			}

			if (mHeightMM != 0) {
				builder.append(XmlHelper.buildElement(3, "height_mm", Integer
						.toString(mHeightMM)));
			}

			if (mResolutionMM != 0) {
				builder.append(XmlHelper.buildElement(3, "resolution_mm",
						Integer.toString(mResolutionMM)));
			}

			return builder.toString();
		}

		protected int mWidth = 0;
		protected int mHeight = 0;
		protected int mWidthMM = 0;
		protected int mHeightMM = 0;
		protected int mResolutionMM = 0;
	}

	/**
	 * Appends pressure and sample-rate fields after the inherited size fields. pressure_levels and
	 * sample_rate are always written; pressure_curve is written only when non-zero.
	 */
	public class CaptureProperties extends GerenicProperties {
		public CaptureProperties() {
			super();
		}

		public synchronized void setPressureLevels(int aPressureLevels) {
			mPressureLevels = aPressureLevels;
		}

		public synchronized void setPressureCurves(int aPressureCurves) {
			mPressureCurves = aPressureCurves;
		}

		public synchronized void setSampleRate(int aSampleRate) {
			mSampleRate = aSampleRate;
		}

		public synchronized String writeXml() {
			StringBuilder builder = new StringBuilder("");

			builder.append(super.writeXml());

			builder.append(XmlHelper.buildElement(3, "pressure_levels", Integer
					.toString(mPressureLevels)));

			if (mPressureCurves != 0) {
				builder.append(XmlHelper.buildElement(3, "pressure_curve",
						Integer.toString(mPressureCurves)));
			}

			builder.append(XmlHelper.buildElement(3, "sample_rate", Integer
					.toString(mSampleRate)));

			return builder.toString();
		}

		protected int mPressureLevels = 0;
		protected int mPressureCurves = 0;
		protected int mSampleRate = 0;
	}

	/**
	 * Pixel depth is written either as gray or as RGB, never both.
	 */
	public class DisplayProperties extends GerenicProperties {
		public DisplayProperties() {
			super();
		}

		public synchronized void setRedBPP(int aRedBPP) {
			mRedBPP = aRedBPP;
		}

		public synchronized void setBlueBPP(int aBlueBPP) {
			mBlueBPP = aBlueBPP;
		}

		public synchronized void setGreenBPP(int aGreenBPP) {
			mGreenBPP = aGreenBPP;
		}

		public synchronized void setGrayBPP(int aGrayBPP) {
			mGrayBPP = aGrayBPP;
		}

		public synchronized String writeXml() {
			StringBuilder builder = new StringBuilder("");

			builder.append(super.writeXml());

			// A non-zero gray value writes pixel_gray and skips the colour values entirely. With
			// gray at 0, the pixel_rgb block is written even if all three channels are still 0.
			if (mGrayBPP != 0) {
				builder.append(XmlHelper.buildElement(3, "pixel_gray", Integer
						.toString(mGrayBPP)));
			} else {
				builder.append("\n\t\t\t<pixel_rgb>");
				builder.append(XmlHelper.buildElement(4, "red", Integer
						.toString(mRedBPP)));
				builder.append(XmlHelper.buildElement(4, "blue", Integer
						.toString(mBlueBPP)));
				builder.append(XmlHelper.buildElement(4, "green", Integer
						.toString(mGreenBPP)));
				builder.append("\n\t\t\t</pixel_rgb>");
			}

			return builder.toString();
		}

		protected int mRedBPP = 0;
		protected int mBlueBPP = 0;
		protected int mGreenBPP = 0;
		protected int mGrayBPP = 0;
	}

	/**
	 * Collects bitmap formats, a stroke colour and hardware button names. writeXml emits them in
	 * that order, with each list in insertion order.
	 */
	public class GerenicCapabilities {
		public GerenicCapabilities() {
			// empty
		}

		public synchronized void addBitmapFormats(BitmapFormat aBitmapFormats) {
			mBitmapFormats.add(aBitmapFormats);
		}

		public synchronized void setStrokeColor(StrokeColor aStrokeColor) {
			mStrokeColor = aStrokeColor;
		}

		public synchronized void addHardwareButtons(String aHardwareButtons) {
			mHardwareButtons.add(aHardwareButtons);
		}

		public synchronized String writeXml() {
			StringBuilder builder = new StringBuilder("");

			for (BitmapFormat bf : mBitmapFormats) {
				String sBf = "";

				switch (bf) {
				case BF_JPEG:
					sBf = "JPEG";
					break;
				case BF_PNG:
					sBf = "PNG";
					break;
				case BF_PNGNT:
					sBf = "PNG-nt";
					break;
				default:
					break;
				}

				builder.append(XmlHelper.buildElement(4, "bitmap_format", sBf));
			}

			// SC_UNKNOWN, the default, leaves stroke_color out of the output.
			if (StrokeColor.SC_UNKNOWN != mStrokeColor) {
				String sSc = "";

				switch (mStrokeColor) {
				case SC_GRAY:
					sSc = "gray";
					break;
				case SC_MAX:
					sSc = "max";
					break;
				case SC_MIN:
					sSc = "min";
					break;
				case SC_RGB:
					sSc = "RGB";
					break;
				default:
					break;
				}

				builder.append(XmlHelper.buildElement(4, "stroke_color", sSc));
			}

			// Button names are written as given, with repeats kept.
			for (String hb : mHardwareButtons) {
				builder.append(XmlHelper.buildElement(4, "hardware_button", hb));
			}

			return builder.toString();
		}

		protected StrokeColor mStrokeColor = StrokeColor.SC_UNKNOWN;
		protected ArrayList<BitmapFormat> mBitmapFormats = new ArrayList<BitmapFormat>();
		protected ArrayList<String> mHardwareButtons = new ArrayList<String>();
	}

	/**
	 * Groups capture, display and capability objects with a device id. Capture properties and
	 * capabilities are dereferenced unconditionally in writeXml and must be set; display
	 * properties are optional.
	 */
	public class GerenicConfig {
		public GerenicConfig() {
			// defaults
		}

		public synchronized void setDeviceID(String aDeviceID) {
			mDeviceID = aDeviceID;
		}

		public synchronized void setCaptureProperties(
				CaptureProperties aCaptureProperies) {
			mCaptureProperties = aCaptureProperies;
		}

		public synchronized void setDisplayProperties(
				DisplayProperties aDisplayProperies) {
			mDisplayProperties = aDisplayProperies;
		}

		public synchronized void setGerenicCapabilities(
				GerenicCapabilities aGerenicCapabilities) {
			mGerenicCapabilities = aGerenicCapabilities;
		}

		public String writeXml() throws Exception {
			StringBuilder builder = new StringBuilder("");

			builder.append("\n\t\t<capture_properties>");
			builder.append(mCaptureProperties.writeXml());
			builder.append("\n\t\t</capture_properties>");

			if (mDisplayProperties != null) {
				builder.append("\n\t\t<display_properties>");
				builder.append(mDisplayProperties.writeXml());
				builder.append("\n\t\t</display_properties>");
			}

			// This check runs after the property blocks are built, so a failure in those blocks
			// surfaces first. A null device id would throw a NullPointerException here rather than
			// this message.
			if (mDeviceID.length() <= 0) {
				throw new Exception("device_id not set");
			}
			// device_id is placed between display_properties and generic_capabilities in the
			// output.
			builder.append(XmlHelper.buildElement(2, "device_id", mDeviceID));

			builder.append("\n\t\t<generic_capabilities>");
			builder.append(mGerenicCapabilities.writeXml());
			builder.append("\n\t\t</generic_capabilities>");

			return builder.toString();
		}

		protected CaptureProperties mCaptureProperties = null;
		protected DisplayProperties mDisplayProperties = null;
		protected GerenicCapabilities mGerenicCapabilities = null;
		protected String mDeviceID = new String();
	}

	GerenicConfig mGerenicConfig;
}
