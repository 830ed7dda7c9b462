/*
 * Groups the strokes of one signature as TabletTrace objects, together with a TabletSpec that
 * describes the capturing device. Static helpers wrap a collection in a
 * TabletTraceCollectionHelper to normalize it or serialize it, or hand it to a SignatureRenderer
 * that draws into a Bitmap, using a default PenSetting when none is given. writeBinaryBlob
 * flattens all traces into one sample list, copies the set spec values onto a Signature, and
 * converts it with the ISO or format B converter. createBiometricData returns that output on its
 * own or packs it with format B into a signature container XML.
 */
package de.norrolio.signdocmobile.foundations;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;

import de.norrolio.converter.Converter;
import de.norrolio.converter.FormatBConverter;
import de.norrolio.converter.ISOConverter;
import de.norrolio.converter.Signature;
import de.norrolio.converter.SignatureSample;
import de.norrolio.xml.sigcontainer.java_android.DynamicSignatureTemplate;
import de.norrolio.xml.sigcontainer.java_android.SignatureContainerHelperAndroid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TabletTraceCollection implements Serializable{

	protected static final int SOURCE_S_PEN = 259;
	private static final long serialVersionUID = 1L;

	/**
	 * For internal use only!!!
	 *@exclude
	 */
	public static float SC_SIGNATURE_MAX_PRESSURE = 1023;

	/**
	 * Strokes in capture order; getTraces returns this list itself, so callers can add or remove
	 * strokes through it.
	 */
	private ArrayList<TabletTrace> mTraces = new ArrayList<TabletTrace>();
	/**
	 * The reference is final: clear leaves it alone, and the spec is changed in place through its
	 * setters.
	 */
	protected final TabletSpec mSpecs;
	/**
	 * Only ISO_FOMAT selects the ISO converter and the pressure scaling in writeBinaryBlob; both
	 * SDWEB values fall through to the format B converter.
	 */
	public enum BinaryFormat {
		SDWEB_BINARY_FORMAT_A, SDWEB_BINARY_FORMAT_B, ISO_FOMAT;
	}

	/**
	 * A non-static inner class, so every spec belongs to a collection instance; both constructors
	 * are package-private, so outside code reaches a spec through getTabletSpecs.
	 */
	public class TabletSpec implements Serializable{
		private static final long serialVersionUID = 1L;
		public static final int SP_ANDROID_TOUCH_DEV = 513;
		/**
		 * Has the same value, 511, as SP_SAMSUNG_GT_N7000_DEV, so a stored ID can't tell the two
		 * apart.
		 */
		public static final int SP_SAMSUNG_S_PEN_DEV = 511;
		public static final int SP_HTC_P510E_DEV = 512;
		public static final int SP_SAMSUNG_GT_N7000_DEV = 511;
		public static final int SP_ANDROID_PEN_DEV = 516;
		public static final int SP_OLIVETTI_ZPAD_B8001_DEV = 510;
		public static final int SP_OLIVETTI_GRAPHOS_A10_DEV = 515;

		static final String DEVICE_ID_SAMSUNG_GT_N7000 = "GT-N7000";
		static final String DEVICE_ID_SAMSUNG = "samsung";
		static final String DEVICE_ID_OLIVETTI_ZPAD_OP080 = "OP080";
		/**
		 * Lower-case form of the OP080 id, needed because getSWDeviceID compares this model
		 * case-sensitively.
		 */
		static final String DEVICE_ID_OLIVETTI_ZPAD_OP080_2 = "op080";
		static final String DEVICE_ID_OLIVETTI_ZPAD_B8001 = "b8001";
		static final String DEVICE_ID_HTC_P510E = "flyer"; 
		static final String DEVICE_ID_OLIVETTI_GRAPHOS_A10 = "Graphos_A10";
		private String mModelName = ""; // device model name
		private int mSignWareDeviceID = SP_ANDROID_TOUCH_DEV; // sign ware
		// device id
		private int mSampleRate = 0;
		/**
		 * Sent to the Signature as device max pressure and used as the ISO pressure scale base;
		 * the default 2 gives an ISO ratio of 2 / 1024.
		 */
		private int mNumberPressureLevels = 2;
		private int mResolution = 0; // DPI of the tablet pc, 0 for unknown

		TabletSpec() {
			init();
		}

		/**
		 * Copies all five fields, so the new spec matches the source under isEqual.
		 */
		TabletSpec(TabletSpec tabletSpec) {
			mModelName = tabletSpec.getModelName();
			mSignWareDeviceID = tabletSpec.getSignWareDeviceID();
			mSampleRate = tabletSpec.getSampleRate();
			mNumberPressureLevels = tabletSpec.getNumberPressureLevels();
			mResolution = tabletSpec.getResolution();
		}

		public String getModelName() {
			return mModelName;
		}

		public int getNumberPressureLevels() {
			return mNumberPressureLevels;
		}

		public int getResolution() {
			return mResolution;
		}

		public int getSampleRate() {
			return mSampleRate;
		}

		public int getSignWareDeviceID() {
			return mSignWareDeviceID;
		}

		/**
		 * Restores the same defaults as the field initializers.
		 */
		public void init() {
			mModelName = "";
			mSignWareDeviceID = SP_ANDROID_TOUCH_DEV;
			mSampleRate = 0;
			mNumberPressureLevels = 2;
			mResolution = 0;
		}

		public boolean isEqual(TabletSpec tabletSpec) {
			// &= checks every field without stopping early, and a single mismatch leaves the
			// result false.
			boolean isEqual = true;
			isEqual &= mModelName.equals(tabletSpec.getModelName());
			isEqual &= mSignWareDeviceID == tabletSpec.getSignWareDeviceID();
			isEqual &= mSampleRate == tabletSpec.getSampleRate();
			isEqual &= mNumberPressureLevels == tabletSpec.getNumberPressureLevels();
			isEqual &= mResolution == tabletSpec.getResolution();

			return isEqual;
		}

		public void setModelName(String modelName) {
			mModelName = modelName;
		}

		public void setNumberPressureLevels(int numberPressureLevels) {
			mNumberPressureLevels = numberPressureLevels;
		}

		public void setResolution(int resolution) {
			mResolution = resolution;
		}

		public void setSampleRate(int sampleRate) {
			mSampleRate = sampleRate;
		}

		public void setSignWareDeviceID(int signWareDeviceID) {
			mSignWareDeviceID = signWareDeviceID;
		}

		@Override
		public String toString() {
			String lSeparator = System.getProperty("line.separator");
			String str = getClass().getName() + " Object {" + lSeparator;
			str += " ModelName: " + getModelName() + lSeparator;
			str += " SignWareDeviceID: " + getSignWareDeviceID() + lSeparator;
			str += " SampleRate: " + getSampleRate() + lSeparator;
			str += " NumberPressureLevels: " + getNumberPressureLevels() + lSeparator;
			str += " Resolution: " + getResolution() + lSeparator;
			str += "}";
			return str;
		}
	}


	/**
	 * @return the binary data in the given format, or a signature container XML
	 * holding format B and the given format
	 */
	public static byte[] createBiometricData(TabletTraceCollection tabletTraceCollection, BinaryFormat binaryFormat, boolean xmlBinary)
			throws IOException {
		// One helper serves both outputs when the container branch runs.
		TabletTraceCollectionHelper tabletTraceCollectionHelper = new TabletTraceCollectionHelper(tabletTraceCollection);
		byte[] byteArray;
		// When true, only the raw binary in binaryFormat is returned. Otherwise format B and
		// binaryFormat are both embedded in a container, the second one tagged by its format.
		if (xmlBinary) {
			byteArray = tabletTraceCollectionHelper.toByteArray(binaryFormat);
		} else {
			// xml sig container format
			SignatureContainerHelperAndroid signatureContainerHelper = SignatureContainerHelperAndroid.getInstance();
			ArrayList<DynamicSignatureTemplate> dynamicSignatureTemplates = new ArrayList<DynamicSignatureTemplate>();
			// add format b
			byte[] byteArrayFormatB = tabletTraceCollectionHelper.toByteArray(BinaryFormat.SDWEB_BINARY_FORMAT_B);
			dynamicSignatureTemplates.add(new DynamicSignatureTemplate(DynamicSignatureTemplate.SignatureFormat.FORMAT_B,
					byteArrayFormatB));
			// add iso
			byte[] byteArrayIsoFormat = tabletTraceCollectionHelper.toByteArray(binaryFormat);
			// The second template is tagged ISO only for ISO_FOMAT; either SDWEB format is tagged
			// FORMAT_B, so SDWEB_BINARY_FORMAT_B puts format B into the container twice.
			dynamicSignatureTemplates.add(new DynamicSignatureTemplate(binaryFormat == BinaryFormat.ISO_FOMAT
					? DynamicSignatureTemplate.SignatureFormat.ISO : DynamicSignatureTemplate.SignatureFormat.FORMAT_B,
					byteArrayIsoFormat));
			// create xml
			byteArray = signatureContainerHelper.createSignatureContainerXML(dynamicSignatureTemplates);
		}
		return byteArray;
	}


	/**
	 * For internal use only!!!
	 *@exclude
	 */
	public static TabletTraceCollection normalize(TabletTraceCollection tabletTraceCollection, float width) {
		TabletTraceCollectionHelper tabletTraceCollectionHelper = new TabletTraceCollectionHelper(tabletTraceCollection);
		// Passes 0.0 in the slot where the deprecated overload passes its height argument.
		tabletTraceCollectionHelper.normalize( SC_SIGNATURE_MAX_PRESSURE, width, 0.0F);
		return tabletTraceCollectionHelper;
	}

	/**
	 * @deprecated use normalize(TabletTraceCollection tabletTraceCollection, float width instead!!!
	 *@exclude
	 */
	@Deprecated
	public static TabletTraceCollection normalize(TabletTraceCollection tabletTraceCollection, float width, float height) {
		TabletTraceCollectionHelper tabletTraceCollectionHelper = new TabletTraceCollectionHelper(tabletTraceCollection);
		tabletTraceCollectionHelper.normalize( SC_SIGNATURE_MAX_PRESSURE, width, height);
		return tabletTraceCollectionHelper;
	}

	/**
	 * @deprecated use render(TabletTraceCollection tabletTraceCollection, PenSetting penSetting, int width, int height) instead!!!
	 * @exclude
	 */
	@Deprecated
	public static Bitmap render(TabletTraceCollection tabletTraceCollection, PenSetting penSetting, int width) {
		PenSetting newPenSettings;
		// A null pen setting is replaced by a default PenSetting; each render method repeats this
		// step.
		if (penSetting == null) {
			newPenSettings = new PenSetting();
		} else {
			newPenSettings = penSetting;
		}

		SignatureRenderer signatureRenderer = new SignatureRenderer();
		signatureRenderer.setTrace(tabletTraceCollection);
		// Only a width is passed; the rest of the bitmap's size is left to renderBitmap.
		return signatureRenderer.renderBitmap(width, newPenSettings);
	}

	/**
	 * Renders TabletTraceCollection to bitmap with the given width and height.
	 * @param tabletTraceCollection input
	 * @param penSetting pen of generated signature, null for default settings
	 * @param width bitmap width
	 * @param height bitmap height
	 */
	public static Bitmap render(TabletTraceCollection tabletTraceCollection, PenSetting penSetting, int width, int height) {
		PenSetting newPenSettings;
		if (penSetting == null) {
			newPenSettings = new PenSetting();
		} else {
			newPenSettings = penSetting;
		}

		SignatureRenderer signatureRenderer = new SignatureRenderer();
		signatureRenderer.setTrace(tabletTraceCollection);
		// Allocates a width × height ARGB_8888 bitmap and draws into its full area.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// When the renderer reports failure, the new bitmap is dropped and null is returned.
		return signatureRenderer.renderInBitmap(bitmap, newPenSettings, new Rect(0, 0, width, height)) ? bitmap : null;
	}

	/**
	 * Renders the signature given by <b>tabletTraceCollection</b> into <b>bitmap</b>.
	 *@exclude
	 */
	public static boolean renderInBitmap(Bitmap bitmap, TabletTraceCollection tabletTraceCollection, PenSetting penSetting) {
		PenSetting newPenSettings;
		if (penSetting == null) {
			newPenSettings = new PenSetting();
		} else {
			newPenSettings = penSetting;
		}

		SignatureRenderer signatureRenderer = new SignatureRenderer();
		signatureRenderer.setTrace(tabletTraceCollection);

		// Passes null as the bounding rectangle, whereas the four-argument overload forwards the
		// caller's Rect.
		return signatureRenderer.renderInBitmap(bitmap, newPenSettings, null);
	}


	public static boolean renderInBitmap(Bitmap bitmap, TabletTraceCollection tabletTraceCollection, PenSetting penSetting, Rect boundingRect) {
		PenSetting newPenSettings;
		if (penSetting == null) {
			newPenSettings = new PenSetting();
		} else {
			newPenSettings = penSetting;
		}

		SignatureRenderer signatureRenderer = new SignatureRenderer();
		signatureRenderer.setTrace(tabletTraceCollection);

		return signatureRenderer.renderInBitmap(bitmap, newPenSettings, boundingRect);
	}

	public TabletTraceCollection()
	{
		mSpecs = new TabletSpec();
	}
	
	public void addTrace(TabletTrace tabletTrace)
	{
		mTraces.add(tabletTrace);
	}

	/**
	 * Copies every trace through TabletTrace's copy constructor and builds a new spec from the
	 * source's, so no trace list or spec object is shared with the source.
	 */
	public TabletTraceCollection(TabletTraceCollection tabletTraceCollection)
	{
		for(TabletTrace tabletTrace:tabletTraceCollection.getTraces())
		{
			mTraces.add(new TabletTrace(tabletTrace));
		}

		mSpecs = new TabletSpec(tabletTraceCollection.getTabletSpecs());
	}
	
	public void clear() {
		// Empties only the traces; the tablet spec keeps its values.
		mTraces.clear();
	}
	/*
	 * @return SignWare device ID of the current device
	 */
	int getSWDeviceID(){
		int deviceID = TabletSpec.SP_ANDROID_TOUCH_DEV;

		// Checks run in order and the first match wins. The B8001 and OP080 ids match
		// case-sensitively, Graphos A10 ignores case, then come the GT-N7000 device or any
		// manufacturer equal to samsung ignoring case, then the flyer device; anything else stays
		// the touch default.
		if(Build.DEVICE.compareTo(TabletSpec.DEVICE_ID_OLIVETTI_ZPAD_B8001) == 0 || 
				Build.DEVICE.compareTo(TabletSpec.DEVICE_ID_OLIVETTI_ZPAD_OP080) == 0 ||
				Build.DEVICE.compareTo(TabletSpec.DEVICE_ID_OLIVETTI_ZPAD_OP080_2) == 0) {
			deviceID = TabletSpec.SP_OLIVETTI_ZPAD_B8001_DEV;
		} else if (Build.DEVICE.equalsIgnoreCase(TabletSpec.DEVICE_ID_OLIVETTI_GRAPHOS_A10)) {
			deviceID = TabletSpec.SP_OLIVETTI_GRAPHOS_A10_DEV;
		} else if (Build.DEVICE.compareTo(TabletSpec.DEVICE_ID_SAMSUNG_GT_N7000) == 0 ||
				Build.MANUFACTURER.compareToIgnoreCase(TabletSpec.DEVICE_ID_SAMSUNG) == 0) {
			deviceID = TabletSpec.SP_SAMSUNG_S_PEN_DEV;
		}
		else if (Build.DEVICE.compareTo(TabletSpec.DEVICE_ID_HTC_P510E) == 0) {
			deviceID = TabletSpec.SP_HTC_P510E_DEV;
		}
		else
			deviceID = TabletSpec.SP_ANDROID_TOUCH_DEV;
		return deviceID;
	}

	public TabletSpec getTabletSpecs(){
		return mSpecs;
	}
	
	public List<TabletTrace> getTraces()
	{
		return mTraces;
	}
	
	String getTxtDump() {
		String txtDump="";
		for(TabletTrace trace: mTraces)
		{
			txtDump += "PEN_DOWN" +"\n";
			txtDump += trace.getTxtDump();
			txtDump += "PEN_UP" +"\n";
		}
		return txtDump;
	}

	public boolean isEmpty() {
		// Only the first trace is examined, so a collection whose first trace has no points counts
		// as empty even when later traces hold points.
		return mTraces.isEmpty() || mTraces.get(0).getPoints().isEmpty();
	}

	public boolean isEqual(TabletTraceCollection tabletTraceCollection) {
		// The spec and the trace count must match before traces are compared index by index; the
		// loop stops at the first unequal pair.
		boolean isEqual = mSpecs.isEqual(tabletTraceCollection.getTabletSpecs())
				&& getTraces().size() == tabletTraceCollection.getTraces().size();

		if (isEqual) {
			for (int i = 0; i < getTraces().size(); i++) {
				isEqual &= getTraces().get(i).isEqual(tabletTraceCollection.getTraces().get(i));
				if (!isEqual)
					break;
			}
		}

		return isEqual;
	}

	byte[] toByteArray(BinaryFormat binaryFormat) throws IOException {
		// The output of writeBinaryBlob, run on a helper built from this collection, is gathered
		// in memory and returned as one array.
		ByteArrayOutputStream byteArrayOutputStream= new ByteArrayOutputStream();
		TabletTraceCollectionHelper tabletTraceCollectionHelper= new TabletTraceCollectionHelper(this);
		tabletTraceCollectionHelper.writeBinaryBlob(byteArrayOutputStream, binaryFormat);
		return byteArrayOutputStream.toByteArray();
	}

	@Override
	public String toString() {
		return toString(20);
	}

	/** maxPoints - maximum number of traces and points per trace displayed, 0 => show all*/
	public String toString(int maxPoints) {
		String lSeparator = System.getProperty("line.separator");
		StringBuilder builder = new StringBuilder();
		builder.append(getClass().getName() + " Object {" + lSeparator);
		builder.append(" TabletSpecs: " + mSpecs.toString() + lSeparator);
		builder.append(" Size: " + mTraces.size() + lSeparator);

		int numberOfTraces = mTraces.size();
		// maxPoints limits the traces shown and is also passed to each trace as its point limit:
		// 30 traces of 50 points with maxPoints 20 show 20 traces of 20 points each.
		if (maxPoints != 0 && numberOfTraces > maxPoints) {
			numberOfTraces = maxPoints;
		}
		for (int i = 0; i < numberOfTraces; i++) {
			builder.append(mTraces.get(i).toString(maxPoints) + lSeparator);
		}
		builder.append("}");
		return builder.toString();
	}

	/**
	 * For internal use only!!!
	 *@exclude
	 */
	public void writeBinaryBlob(ByteArrayOutputStream baos, BinaryFormat bf) throws IOException {
		List<SignatureSample> points = new ArrayList<SignatureSample>();
		// Pressure stays unscaled except for ISO output with a nonzero level count, where it is
		// multiplied by levels / 1024: 256 levels and pressure 800 give 800 * 0.25 = 200.
		double pressureLevelRatio = 1;
		if (bf == BinaryFormat.ISO_FOMAT && this.mSpecs.getNumberPressureLevels() != 0) {
			pressureLevelRatio = this.mSpecs.getNumberPressureLevels() / 1024.0;
		}
		//convert to list of samples
		for (TabletTrace trace : getTraces()) {
			for (int i=0; i<trace.getSize(); i++) {
				TabletPoint point = trace.getPoint(i);
				// The int casts truncate coordinates and scaled pressure toward zero, and the long
				// time keeps only its low 32 bits.
				SignatureSample p = new SignatureSample((int)point.getX(), (int)point.getY(), (int)((double)point.getPressure() * pressureLevelRatio), (int)point.getTime());
				points.add(p);
			}
		}

		Signature sig= new Signature(points);
		// Each spec value is copied only when set: a positive resolution, device ID, pressure
		// level count or sample rate, and a non-empty model name; otherwise that setter is not
		// called.
		if (this.mSpecs.getResolution() > 0) {
			sig.setDpi(this.mSpecs.getResolution());
		}
		if (this.mSpecs.getSignWareDeviceID() > 0) {
			sig.setDeviceId(this.mSpecs.getSignWareDeviceID());
		}
		if (!this.mSpecs.getModelName().isEmpty()) {
			sig.setModel(this.mSpecs.getModelName());
		}
		if (this.mSpecs.getNumberPressureLevels() > 0) {
			sig.setDeviceMaxPressure(this.mSpecs.getNumberPressureLevels());
		}
		if (this.mSpecs.getSampleRate() > 0) {
			sig.setSampleRate(this.mSpecs.getSampleRate());
		}

		Converter converter;
		switch (bf) {
		case ISO_FOMAT:
			converter = new ISOConverter();
			break;
		default:
			converter = new FormatBConverter();
			break;
		}
		// A conversion IOException is printed and passed on to the caller.
		try {
			// The whole converted file is written in one call, after every Signature field has
			// been set.
			baos.write(converter.convertSignatureToFlatFile(sig));
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}


	/**
	 * For internal use only!!!
	 *@exclude
	 */
	void writeXML(StringBuilder sb)
	{
		// Writes an InkML document with one context declaring the decimal channels X, Y, F and T,
		// then a traceGroup referring to that context.
		sb.append("<ink xmlns=\"http://www.w3.org/2003/InkML\">");
		//definitions
		sb.append("<definitions>");
		sb.append("<context xml:id=\"context01\">");
		sb.append("<inkSource description=\"mobilephone01\" />");
		//traceFormat
		sb.append("<traceFormat>");
		sb.append("<channel name=\"X\" type=\"decimal\" />");
		sb.append("<channel name=\"Y\" type=\"decimal\"/>");
		sb.append("<channel name=\"F\" type=\"decimal\" />");
		sb.append("<channel name=\"T\" type=\"decimal\" />");
		sb.append("</traceFormat>");
		sb.append("</context>");
		sb.append("</definitions>");
		
		sb.append("<traceGroup contextRef=\"context01\">");
		// Each trace adds its own trace element, keeping stroke order.
		for(TabletTrace trace: mTraces)
		{
			trace.writeXML(sb);
		}
		sb.append("</traceGroup>");
		sb.append("</ink>");
	}
}
