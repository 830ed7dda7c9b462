/*
 * Converts signature records between Signature objects and a big-endian byte layout in both
 * directions, with an optional four-byte wrapper prefix before the record. Reading checks the
 * prefix, format identifier and version, then skips or interprets the version-2 header. It builds
 * one ChannelDescription per channel bit set in a 16-bit inclusion field and derives sample rate,
 * pressure maximum and dpi from those descriptions, before reading the samples and an optional
 * tagged extended-data block. Writing follows the same field order, picking a scale factor and
 * offset so coordinates fit 16 bits, and patches the version-2 length fields once everything else
 * is written. Scaling values are packed into 16 bits as a 5-bit biased exponent and an 11-bit
 * fraction by computeScalingFactor, using frexp and ldexp, and are unpacked by decodeScaling.
 */
package de.norrolio.converter;

import java.io.IOException;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * This class represents the converter from flat file to a Signature object. It
 * also supports the other way round. That is creating a flat file with ISO/19785-3 signature
 * content. 
 */
public class ISOConverter implements Converter
{
	// constants
    private static final int FORMAT_IDENTIFIER       = 0x53444900;	// SDI\0
    /**
     * The reader maps the first value to record version 1 and the second to record version 2; the
     * writer picks one from the BDB field of its format argument.
     */
    private static final int VERSION_NUMBER1         = 0x20313000;	//  10\0
    private static final int VERSION_NUMBER2         = 0x30323000;	// 020\0
	
	/**
	 * Indices into the 16-entry per-channel arrays; index i corresponds to bit 0x8000 >> i of the
	 * channel inclusion field, so X is bit 0x8000 and R is bit 0x0001.
	 */
	private static final int CHANNEL_X              = 0x00;
	private static final int CHANNEL_Y              = 0x01;
	private static final int CHANNEL_Z              = 0x02;
	private static final int CHANNEL_VX             = 0x03;
	private static final int CHANNEL_VY             = 0x04;
	private static final int CHANNEL_AX             = 0x05;
	private static final int CHANNEL_AY             = 0x06;
	private static final int CHANNEL_T              = 0x07;
	private static final int CHANNEL_DT             = 0x08;
	private static final int CHANNEL_F              = 0x09;
	private static final int CHANNEL_S              = 0x0A;
	private static final int CHANNEL_TX             = 0x0B;
	private static final int CHANNEL_TY             = 0x0C;
	private static final int CHANNEL_A              = 0x0D;
	private static final int CHANNEL_E              = 0x0E;
	private static final int CHANNEL_R              = 0x0F;
	/**
	 * Per-channel sample width, indexed like the CHANNEL_ constants: 2 reads an unsigned 16-bit
	 * value, -2 reads a 16-bit value and subtracts 0x8000, and anything else (here only S, with 1)
	 * reads one unsigned byte.
	 */
	public static final int[] CHANNEL_TYPE          = {-2,-2,2,-2,-2,-2,-2,2,2,2,1,-2,-2,2,2,2};


    /**
     * Bit in the version-1 flag byte after the channel descriptions which says that an
     * extended-data length and block follow the samples.
     */
    private static final int EXTENDED_DATA_AVAILABLE = 0x80;
    
    /**
     * Tags inside the extended-data block; each entry is one tag byte, a 16-bit length and that
     * many value bytes, and END stops parsing.
     */
    static private final int	EXT_TAG_END		= 0;
    static private final int	EXT_TAG_VERSION	= 1;
    static private final int	EXT_TAG_DEVICE	= 2;

	/**
	 * Wrapper selectors for the SP_ISO_MASK_WRAPPER field of the format argument; the writer
	 * accepts only NONE and FORMAT2 and throws for the others.
	 */
	public static final int SP_ISO_19785_3_NONE = 0;
	public static final int SP_ISO_19785_3_FORMAT2 = 0x200;
	public static final int SP_ISO_19785_3_FORMAT3 = 0x300;
	public static final int SP_ISO_19785_3_FORMAT6 = 0x600;
	/** don't use extended data block */
	public static final int SP_ISO_FLAG_NO_EXT_DATA = 0x800000;

	/**
	 * Record version selectors for the SP_ISO_MASK_BDB field: 2007TC1 produces the version-1
	 * layout and 2014 the version-2 layout with its longer header.
	 */
	public static final int SP_ISO_19794_7_2007TC1 = 0x1000;
	public static final int SP_ISO_19794_7_2014 = 0x2000;

	/** classic conversion rules */
	public static final int SP_ISO_FLAG_COMPAT1 = 0x400000;
	/**
	 * Both bits lie outside the set convertSignatureToFlatFile accepts, so passing either there
	 * throws; the reader does not test them.
	 */
	public static final int SP_ISO_FLAG_METERS = 0x100000;
	public static final int SP_ISO_FLAG_NO_FIX = 0x200000;

	/**
	 * Masks that split a format int into fields; the writer uses only the BDB and wrapper fields
	 * plus the COMPAT1 and NO_EXT_DATA bits.
	 */
	public static final int SP_ISO_MASK_FLAGS = 0x7ff00000;
	public static final int SP_ISO_MASK_DATA = 0x000f0000;
	public static final int SP_ISO_MASK_BDB = 0x0000f000;
	public static final int SP_ISO_MASK_WRAPPER = 0x00000f00;
	public static final int SP_ISO_MASK_SINGLE = 0x000000ff;

	public static final int SP_ISO_19794_7_FULL = 0;
   
   /** 
    * This method takes a byte array {@code flatFile} and tries to create a 
    * signature object from it. 
    * 
    * This method calls convertFlatToSignature(flatFile, 0);
    * 
    * @param flatFile byte array of the signature
    * @return the signature as Signature object
    */
   @Override
   public Signature convertFlatToSignature(byte[] flatFile)
   {
	   // Flags of 0 leave extended-data parsing on, so a device id found in the block is applied.
	   return convertFlatToSignature(flatFile, 0);
   }
   
	/**
	 * This method takes a byte array {@code flatFile} and tries to create a
	 * signature object from it. In addition the flags described in
	 * ISOConverter.SP_ISO_* may be passed.
	 * 
	 * @param flatFile
	 *            byte array of the signature
	 * @param flags
	 *            additional flags
	 * @return the signature as Signature object
	 */
	public Signature convertFlatToSignature(byte[] flatFile, int flags) {
		if (flatFile == null) {
			throw new IllegalArgumentException("Input byte[] must not be null!");
		}
		BigEndianReader reader = new BigEndianReader(flatFile);

		// header magic and version
		if (flatFile.length < 4) {
			throw new IllegalArgumentException("Unsupported format");
		}
		// The first prefix is the one the writer emits in compat mode; it marks the compat layout,
		// in which X/Y scalings are later divided by 1000 and mirrorY is skipped. Both prefixes
		// are consumed so that the format identifier is read next.
		boolean fix;
		if (flatFile[0] == 1 && flatFile[1] == 1 && flatFile[2] == 0 && flatFile[3] == 0x02) {
			fix = true;
			reader.readU16();
			reader.readU16();
		} else if (flatFile[0] == 1 && flatFile[1] == 1 && flatFile[2] == 0 && flatFile[3] == 0x0E) {
			fix = false;
			reader.readU16();
			reader.readU16();
		} else if (flatFile[0] == 0x53 && flatFile[1] == 0x44 && flatFile[2] == 0x49 && flatFile[3] == 0x00) {
			fix = false;
		} else {
			throw new IllegalArgumentException("Unsupported format");
		}

		long format = reader.readU32();
		if (format != FORMAT_IDENTIFIER) {
			throw new IllegalArgumentException("Wrong Format Identifier, expected " + FORMAT_IDENTIFIER + " found " + format + " instead");
		}

		int recordVersion;
		long version = reader.readU32();
		if (version == VERSION_NUMBER1)
			recordVersion = 1;
		else if (version == VERSION_NUMBER2) {
			recordVersion = 2;
			// Version-2 records never use the compat layout, even inside the compat prefix, so Y
			// is always mirrored for them.
			fix = false;
		} else
			throw new IllegalArgumentException("Unsupported Version Number: " + version + "! Expected: "+VERSION_NUMBER1);

		Signature signature = new Signature();

		if (recordVersion == 2) {
			// Version-2 header: record length, representation count (must be 1), certification
			// flag (must be 0) and representation length; the lengths are skipped, not checked.
			reader.readU32();
			int x = reader.readU16();
			if (x != 1)
				throw new IllegalArgumentException("Number of representations must be 1 but is " + x);
			x = reader.readU8();
			if (x != 0)
				throw new IllegalArgumentException("Certification flag is " + x);
			reader.readU32();
			int year = reader.readU16();
			int month = reader.readU8();
			int day = reader.readU8();
			int hour = reader.readU8();
			int min = reader.readU8();
			int sec = reader.readU8();
			reader.readU16();
			// An all-ones field means the date is unknown, which is what the writer emits when no
			// date is set; the date is built as UTC, and the millisecond field read just after it
			// is not used.
			if (year != 0xffff && month != 0xff && day != 0xff && hour != 0xff && sec != 0xff) {
				DateTime dt = new DateTime(year, month, day, hour, min, sec, DateTimeZone.UTC);
				signature.setCaptureDate(dt);
			}
			// The remaining header fields are skipped, then a count byte gives how many quality
			// blocks follow, each being one byte plus two 16-bit values.
			reader.readU8();
			reader.readU16();
			reader.readU16();
			x = reader.readU8();
			for (int i = 0; i < x; i++) {
				reader.readU8();
				reader.readU16();
				reader.readU16();
			}
		}

		int channelFlags = reader.readU16();
		boolean[] partOfRecord = new boolean[16];
		partOfRecord[0] = (channelFlags & 0x8000) != 0;
		partOfRecord[1] = (channelFlags & 0x4000) != 0;
		partOfRecord[2] = (channelFlags & 0x2000) != 0;
		partOfRecord[3] = (channelFlags & 0x1000) != 0;
		partOfRecord[4] = (channelFlags & 0x0800) != 0;
		partOfRecord[5] = (channelFlags & 0x0400) != 0;
		partOfRecord[6] = (channelFlags & 0x0200) != 0;
		partOfRecord[7] = (channelFlags & 0x0100) != 0;
		partOfRecord[8] = (channelFlags & 0x0080) != 0;
		partOfRecord[9] = (channelFlags & 0x0040) != 0;
		partOfRecord[10] = (channelFlags & 0x0020) != 0;
		partOfRecord[11] = (channelFlags & 0x0010) != 0;
		partOfRecord[12] = (channelFlags & 0x0008) != 0;
		partOfRecord[13] = (channelFlags & 0x0004) != 0;
		partOfRecord[14] = (channelFlags & 0x0002) != 0;
		partOfRecord[15] = (channelFlags & 0x0001) != 0;

		boolean timeAbsent = false;

		// read SP_ISO_SCALING and some more parameters and create channel_descriptions
		for (int i = 0; i < 16; i++) {
			if (partOfRecord[i]) {
				// Each set preamble bit from 0x80 down adds one 16-bit field, in this fixed order:
				// scaling, minimum, maximum, mean, standard deviation.
				int pre = reader.readU8();
				ChannelDescription desc = new ChannelDescription();
				desc.setPreamble(pre);

				if ((pre & 0x80) != 0) {
					desc.scalingValue = reader.readU16();
				}
				
				if ((pre & 0x40) != 0) {
					desc.minimumValue = reader.readU16();
				}

				if ((pre & 0x20) != 0) 
				{
					desc.setMaximumValue(reader.readU16());
				}

				if ((pre & 0x10) != 0) {
				    desc.setMeanValue(reader.readU16());
				}

				if ((pre & 0x08) != 0) {
				    desc.setStandardDeviation(reader.readU16());
				}

				// Bit 0x04 matters only on DT: that channel then has no per-sample values and its
				// scaling holds the sample rate, and clearing partOfRecord keeps the sample loop
				// from reading it.
				if ((pre & 0x04) != 0) {
				    if (i == CHANNEL_DT) {
				        timeAbsent = true;
				        partOfRecord[i] = false;
				    }
				}

				if ((pre & 0x02) != 0)
					throw new IllegalArgumentException("Cannot handle signatures with linear component removed");
				if ((pre & 0x01) != 0)
					throw new IllegalArgumentException("Invalid Signature. Expected reserved bit 0, found: " + pre);
				// The description is stored even for a DT channel dropped from the samples,
				// because its scaling is decoded just below.
				signature.setChannelDescription(i, desc);
			}
		}

		if (timeAbsent) {
			ChannelDescription deltaTimeSpec = signature.getChannelDescription(CHANNEL_DT);
			double scaling_factor = decodeScaling(deltaTimeSpec.getScalingValue());
			// Rounded to the nearest integer: a decoded scaling of 199.9 gives a rate of 200.
			signature.setSampleRate((int) (0.5 + scaling_factor));
		}

		// The pressure channel's maximum, read under preamble bit 0x20, becomes the device
		// maximum; the writer puts the device maximum there.
		if (signature.getChannelDescription(CHANNEL_F) != null)
			signature.setDeviceMaxPressure(signature.getChannelDescription(CHANNEL_F).getMaximumValue());

		// X and Y must both carry a scaling. Each decodes to units per millimetre (divided by 1000
		// in compat mode), times 25.4 gives units per inch, and the geometric mean is rounded: two
		// scalings of 39.37 give 1000 dpi.
		if ((signature.getChannelDescription(CHANNEL_X).getPreamble() & 0x80) != 0 &&
				(signature.getChannelDescription(CHANNEL_Y).getPreamble() & 0x80) != 0) {
			double f = fix ? 1000.0 : 1.0;
			double x = decodeScaling(signature.getChannelDescription(CHANNEL_X).getScalingValue()) / f * 25.4;
			double y = decodeScaling(signature.getChannelDescription(CHANNEL_Y).getScalingValue()) / f * 25.4;
			int dpi = (int) (0.5 + Math.sqrt(x * y));
			signature.setDpi(dpi);
		}

		// Version 2 always has an extended-data length after the samples; version 1 signals one
		// with bit 0x80 of its second flag byte.
		boolean has_extended_data = true;
		if (recordVersion == 1) {
			reader.readU8();
			int x = reader.readU8();
			has_extended_data = (x & EXTENDED_DATA_AVAILABLE) != 0;
		}
		int numberSamples = reader.readU24();

		int[] sample;
		// read samples
		for (int i = 0; i < numberSamples; i++) {
			// Absent channels hold -1; present ones are read in channel-index order, the same
			// order the writer emits them in.
			sample = new int[16];
			for (int channel = 0; channel < 16; channel++) {
				if (!partOfRecord[channel])
					sample[channel] = -1;
				else
					if (CHANNEL_TYPE[channel] == 2) {
						sample[channel] = reader.readU16();
					} else if (CHANNEL_TYPE[channel] == -2) {
						sample[channel] = reader.readU16() - 0x8000;
					} else {
						sample[channel] = reader.readU8();
					}
			}
			// Only X, Y, T, DT, F and S reach the SignatureSample; other present channels are read
			// only to advance the reader.
			int x = sample[0];
			int y = sample[1];
			int p = sample[9];
			int b = sample[10];
			int dt = sample[8];
			int t = sample[7];
			signature.addSample(new SignatureSample(x, y, p, t, b, dt));
		}

		if (has_extended_data) {
			int data_len = reader.readU16();
			if (data_len > 0) {
				byte[] d = reader.read(data_len);
				// The raw block is kept whatever its content; SP_ISO_FLAG_NO_EXT_DATA only stops
				// it being parsed for a device id.
				signature.setExtendedData(d);
				if ((flags & SP_ISO_FLAG_NO_EXT_DATA) == 0) {
					if (data_len >= 4 && d[0] == 'K' && d[1] == 'X' && d[2] == 'S' && d[3] == 'P') {
						// Entries follow the four-byte marker. Parsing stops at the END tag, or at
						// an entry whose value would run past the block, and keeps whatever was
						// parsed before.
						for (int offset = 4; offset + 3 < data_len; ) {
							int tag = (d[offset+0] & 0xff);
							int len = ((d[offset+1] & 0xff) << 8) | (d[offset+2] & 0xff);
							offset += 3;
							if (offset + len > data_len || tag == EXT_TAG_END)
								break;
							// Only a 4-byte DEVICE entry is used, read as a big-endian 32-bit id;
							// any other entry is skipped by its length.
							if (tag == EXT_TAG_DEVICE && len == 4) {
								int dev = ((d[offset + 0] & 0xff) << 24) | ((d[offset + 1] & 0xff) << 16) | ((d[offset + 2] & 0xff) << 8) | (d[offset + 3] & 0xff); 
								signature.setDeviceId(dev);
							}
							offset += len;
						}
					}
				}
			}
		}
		// Outside compat mode the writer flips Y within its range, and mirrorY is called here for
		// that case.
		if (fix == false)
			signature.mirrorY();
		return signature;
	}

   /**
    * This method converts a signature to a byte array. It calls
    * convertSignatureToFlatFile(Signature, ISOConverter.SP_ISO_19794_7_2014)
    * 
    * For ISO format selection of a modified format, see {@link #convertSignatureToFlatFile(Signature, int)}.
    * 
    * @param signature the Signature object
    * @return the byte array
    * 
    * @throws IOException
    */
   @Override
   public byte[] convertSignatureToFlatFile(Signature signature) throws IOException
   {
	   // By default the output is a bare version-2 record with no wrapper, followed by an
	   // extended-data block.
	   return convertSignatureToFlatFile(signature, SP_ISO_19794_7_2014);
   }

   /**
    * This method converts a signature to a byte array.
    * @param signature the Signature object
	* @param format selection of a modified format: a wrapper
	*      ({@code SP_ISO_19785_3_NONE} or {@code SP_ISO_19785_3_FORMAT2}),
	*      a record version ({@code SP_ISO_19794_7_2007TC1} or {@code SP_ISO_19794_7_2014})
	*      and optionally {@code SP_ISO_FLAG_COMPAT1} for the old conversion rules.
	* @return the ISO conforming signature as flat file
	* @throws IOException
	*/
	public byte[] convertSignatureToFlatFile(Signature signature, int format) throws IOException {
		// An empty list is rejected because the bounding box below starts from the first sample.
		List<SignatureSample> samples = signature.getSamples();
		if (samples.isEmpty()) {
			throw new IllegalArgumentException("No signature without samples is allowed!");
		}

		BigEndianWriter writer = new BigEndianWriter();
		
		int wrapper = format & SP_ISO_MASK_WRAPPER;
		int bdb = format & SP_ISO_MASK_BDB;
		// Only COMPAT1, NO_EXT_DATA and the BDB and wrapper fields may be set: 0x1200 (2007TC1
		// inside FORMAT2) passes, while adding SP_ISO_FLAG_METERS throws.
		if ((format & ~(SP_ISO_FLAG_COMPAT1 | SP_ISO_FLAG_NO_EXT_DATA | SP_ISO_MASK_BDB | SP_ISO_MASK_WRAPPER)) != 0)
			throw new IllegalArgumentException("invalid argument \"format\"");

		// Compat mode applies only to a version-1 record inside the FORMAT2 wrapper; in any other
		// combination the flag is dropped without error.
		boolean compat1 = (format & SP_ISO_FLAG_COMPAT1) != 0;
		if (wrapper != SP_ISO_19785_3_FORMAT2) compat1 = false;
		if (bdb != SP_ISO_19794_7_2007TC1) compat1 = false;
		
		if (wrapper == SP_ISO_19785_3_FORMAT2) {
			writer.writeU16(0x101);
			// The second word of the prefix tells the reader which rules were used: 0x02 for
			// compat and 0x0E otherwise.
			writer.writeU16(compat1 ? 0x02 : 0x0E);
		} else if (wrapper != SP_ISO_19785_3_NONE)
			throw new IllegalArgumentException("invalid argument \"format\"");

		// A block already held by the signature is written as returned. A new one is built only
		// when none is held and neither compat mode nor NO_EXT_DATA applies: the marker, a VERSION
		// entry holding one zero byte and, when the device id is not -1, a 4-byte DEVICE entry.
		byte[] ext_data = signature.getExtendedData();
		if (ext_data == null) {
			if (compat1 || (format & SP_ISO_FLAG_NO_EXT_DATA) != 0) {
				ext_data = null;
			} else {
				BigEndianWriter ext_bw = new BigEndianWriter();
				ext_bw.writeU32('K' << 24 | 'X' << 16 | 'S' << 8 | 'P');
				ext_bw.writeU8(EXT_TAG_VERSION);
				ext_bw.writeU16(1);
				ext_bw.writeU8(0);
				if (signature.getDeviceId() != -1) {
					ext_bw.writeU8(EXT_TAG_DEVICE);
					ext_bw.writeU16(4);
					ext_bw.writeU32(signature.getDeviceId());
				}
				ext_data = ext_bw.toByteArray();
			}
		}

		// record_start comes after the wrapper prefix, so the patched record length leaves those
		// four bytes out.
		int record_start = writer.tell();
		writer.writeU32(FORMAT_IDENTIFIER);

		int recordVersion;
		if (bdb == SP_ISO_19794_7_2007TC1) {
			writer.writeU32(VERSION_NUMBER1);
			recordVersion = 1;
		}  else if (bdb == SP_ISO_19794_7_2014) {
			writer.writeU32(VERSION_NUMBER2);
			recordVersion = 2;
		} else
			throw new IllegalArgumentException("invalid argument \"format\"");

		int record_length_pos = 0;
		int repres_length_pos = 0;

		if (recordVersion == 2) {
			// Both length fields are written as 0 here and patched at the end, once the total size
			// is known.
			record_length_pos = writer.tell();
			writer.writeU32(0);

			writer.writeU16(1);
			writer.writeU8(0);
			repres_length_pos = writer.tell();
			writer.writeU32(0);

			// All-ones values mark unknown date parts, and a date earlier than one second after
			// the epoch counts as unset. Milliseconds are always written as unknown.
			int year=0xffff;
			int month=0xff;
			int day=0xff;
			int hours=0xff;
			int minutes=0xff;
			int seconds=0xff;
			int milliseconds=0xffff;

			DateTime dt = signature.getCaptureDate();
			if (dt != null && dt.getMillis() >= 1000) {
				year = dt.getYear();
				month = dt.getMonthOfYear();
				day = dt.getDayOfMonth();
				hours = dt.getHourOfDay();
				minutes = dt.getMinuteOfHour();
				seconds = dt.getSecondOfMinute();
			}

			writer.writeU16(year);
			writer.writeU8(month);
			writer.writeU8(day);
			writer.writeU8(hours);
			writer.writeU8(minutes);
			writer.writeU8(seconds);
			writer.writeU16(milliseconds);
			writer.writeU8(0);

			writer.writeU16(0);
			writer.writeU16(0);
			writer.writeU8(0);  // quality blocks
		}

		int min_x = samples.get(0).x;
		int max_x = min_x;
		int min_y = samples.get(0).y;
		int max_y = min_y;

		for (SignatureSample s : samples) {
			if (s.x < min_x) min_x = s.x;
			if (s.x > max_x) max_x = s.x;
			if (s.y < min_y) min_y = s.y;
			if (s.y > max_y) max_y = s.y;
		}
		// The smaller factor is used on both axes so the aspect ratio is kept: extents of 100000
		// and 50000 give 0.65535 and 1.0, and both axes use 0.65535.
		double factor_x = computeFactor(min_x, max_x);
		double factor_y = computeFactor(min_y, max_y);
		double factor;
		if (factor_x < factor_y) factor = factor_x; else factor = factor_y;

		// The bounds are rescaled so that the offsets and the Y flip work in stored units.
		min_x = (int) Math.round(min_x * factor);
		max_x = (int) Math.round(max_x * factor);
		min_y = (int) Math.round(min_y * factor);
		max_y = (int) Math.round(max_y * factor);

		int add_x = computeOffset(min_x, max_x, factor);
		int add_y = computeOffset(min_y, max_y, factor);

		// X and Y are always included; T, DT, F and S are included when any sample has a value
		// other than -1. cif is what the header announces, and in_record is what each sample
		// carries.
		int cif = 0;
		cif |= 0x8000; // x
		cif |= 0x4000; // y
		for (SignatureSample item : samples) {
			if (item.t != -1) {
				cif |= 0x0100; // t
			}
			if (item.dt != -1) {
				cif |= 0x80;   // dt
			}
			if (item.f != -1) {
				cif |= 0x40;   // f
			}
			if (item.s != -1) {
				cif |= 0x20;   // s
			}
		} 
		int in_record = cif;

		// With absolute time present, DT is dropped. Without it and with a positive sample rate,
		// DT is announced but carries no per-sample values, because its preamble holds the rate.
		if ((cif & 0x0100) != 0) {
			cif &= ~0x80;
			in_record = cif;
		} else if (signature.getSampleRate() > 0) {
			cif |= 0x80;
			in_record &= ~0x80;
		}

		writer.writeU16(cif);

		// X and Y get a scaling only when dpi is known: dpi times the coordinate factor, per
		// millimetre, times 1000 in compat mode, which the reader divides out again. For 1000 dpi
		// and factor 1, 1000 / 25.4 = 39.37.
		if ((cif & 0x8000) != 0) {
			int pre = 0;
			if (signature.getDpi() != -1)
				pre |= 0x80;
			writer.writeU8(pre);
			if (pre != 0) {
				double f = compat1 ? 1000.0 : 1.0;
				double factor_dpi = ((double) signature.getDpi() * factor * f) / 25.4;
				writer.writeU16(computeScalingFactor(factor_dpi));
			}
		}

		if ((cif & 0x4000) != 0) {
			int pre = 0;
			if (signature.getDpi() != -1)
				pre |= 0x80;
			writer.writeU8(pre);
			if (pre != 0) {
				double f = compat1 ? 1000.0 : 1.0;
				double factor_dpi = ((double) signature.getDpi() * factor * f) / 25.4;
				writer.writeU16(computeScalingFactor(factor_dpi));
			}
		}

		if ((cif & 0x0100) != 0) {
			// T is announced with a fixed scaling of 1000.
			int pre = 0x80;
			writer.writeU8(pre);
			writer.writeU16(computeScalingFactor(1000.0));
		}

		if ((cif & 0x80) != 0) {
			// Per-sample DT uses a scaling of 1000. The header-only form sets preamble bit 0x04
			// and stores the sample rate as the scaling, which the reader rounds back into
			// setSampleRate.
			if ((in_record & 0x80) != 0) {
				int pre = 0x80;
				writer.writeU8(pre);
				writer.writeU16(computeScalingFactor(1000.0));
			} else {
				int pre = 0x84;
				writer.writeU8(pre);
				writer.writeU16(computeScalingFactor(signature.getSampleRate()));
			}
		}

		if ((cif & 0x40) != 0) {
			// Preamble 0x60 means a minimum and a maximum follow; the reader takes this maximum as
			// the device maximum pressure.
			int pre = 0x60;
			writer.writeU8(pre);
			int min = 0;
			int max;
			if (signature.getDeviceMaxPressure() != -1)
				max = signature.getDeviceMaxPressure();
			else
				max = FormatBConverter.PRESSURE_LEVELS_DEFAULT;
			writer.writeU16(min);
			writer.writeU16(max);
		}

		if ((cif & 0x20) != 0) {
			// S gets an empty preamble with no extra fields.
			writer.writeU8(0);
		}

		if (recordVersion == 1) {
			// Version 1 writes a zero byte, then a flag byte whose 0x80 bit tells the reader an
			// extended-data block follows.
			writer.writeU8(0);
			if (ext_data == null)
				writer.writeU8(0);
			else
				writer.writeU8(EXTENDED_DATA_AVAILABLE);
		}

		writer.writeU24(signature.getNumberOfSamples());

		// Values follow the channel-index order T, DT, F, S that the reader loops through. Outside
		// compat mode Y is flipped within its range: with min_y 10 and max_y 50, y 10 is written
		// as 50 and y 50 as 10, before add_y is added.
		for (SignatureSample item : samples) {
			writer.writeU16((int) Math.round(item.x * factor) + add_x);
			if (compat1)
				writer.writeU16((int) Math.round(item.y * factor) + add_y);
			else
				writer.writeU16(max_y - ((int) Math.round(item.y * factor) - min_y) + add_y);
			if ((in_record & 0x0100) != 0)
				writer.writeU16(item.t);
			if ((in_record & 0x80) != 0)
				writer.writeU16(item.dt);
			if ((in_record & 0x40) != 0)
				writer.writeU16(item.f);
			if ((in_record & 0x20) != 0)
				writer.writeU8(item.s);
		}

		// Version 1 omits the length when there is no block, matching its cleared flag bit;
		// version 2 always writes a length.
		if (ext_data != null) {
			writer.writeU16(ext_data.length);
			writer.write(ext_data);
		} else if (recordVersion == 2) {
			writer.writeU16(0);     // ext data len
		}

		if (recordVersion == 2) {
        	// The representation length runs from its own field to the end of the output; the
        	// record length runs from the format identifier to the end.
        	writer.patchU32(repres_length_pos, writer.tell() - repres_length_pos);
        	writer.patchU32(record_length_pos, writer.tell() - record_start);
		}

		return writer.toByteArray();
	}


	/**
	 * Compute the scaling factor
	 * @param minValue
	 * @param maxValue
	 * @return scaling factor
	 */
	static double computeFactor(						// compute the scaling factor
			int	minValue,
			int maxValue)
		{
			// Extents up to 65535 keep a factor of 1.0, and larger ones shrink to fit 16 bits: an
			// extent of 131070 gives 0.5.
			int extent = maxValue - minValue;
			
			return (extent <= 65535) ? 1.0 : (double) 65535 / extent;
		}

	/**
	 * Compute value of offset
	 * @param minValue
	 * @param maxValue
	 * @return offset
	 */
	static int computeOffset(						// compute the value of offset
			int 		minValue,
			int			maxValue,
			double		factor)
	{
		// The default 32768 centres values around zero in an unsigned 16-bit field, which the
		// reader's subtraction of 0x8000 reverses. A maximum above 32767 lowers the offset so the
		// maximum lands on 65535 (40000 gives 25535), and a minimum below -32768 raises it so the
		// minimum lands on 0 (-40000 gives 40000).
		return (maxValue > 32767) ? 32768 - (maxValue - 32767)
										: (minValue < -32768) ? 32768 + (-32768 - minValue)
																				: 32768;
	}

	/**
	 * Compute scaling factor
	 * @param factor
	 * @return scaling factor
	 */
	public static int computeScalingFactor(							    // scaling factor to exponent representation
			double 	factor)
	{
		int	scaler;
		// The encoded form always has an implied leading 1, so zero and negative values cannot be
		// represented.
		if (factor <= 0)
			throw new IllegalArgumentException("Scaling factor must not be negative or zero! Input was: " + factor);
		
		// frexp gives a mantissa in [0.5, 1). Times 4096 and rounded, this yields 2048 to 4096
		// with the exponent lowered by one; a round-up to 4096 is halved back to 2048 with the
		// exponent raised again.
		FrexpResult frexpResult = frexp(factor);
		factor = frexpResult.mantissa;
		int exponent = frexpResult.exponent;
		factor = ldexp(factor, 12);
		scaler = (int) (factor + 0.5);
		exponent--;
		if (scaler >= 0x1000) {
			scaler /= 2;
			exponent++;
		}
		
		// Removing the implied leading bit leaves an 11-bit fraction from 0 to 2047.
		scaler -= 0x800;
		
		// After the bias of 16 the exponent must fit 5 bits, which limits inputs to about 2^-16 up
		// to roughly 65520.
		if (exponent < -16 || exponent > 15)
			throw new IllegalArgumentException("Scaling factor out of range");

		// For 1000: mantissa 0.9765625 with exponent 10 gives 4000 with exponent 9, then 1952 |
		// (25 << 11) = 53152.
		return scaler | ((exponent + 16) << 11);												// return result
	}

	/**
	 * Decode scaling factor
	 * @param scalingValue
	 * @return the scaling factor
	 */
	public static Double decodeScaling(int scalingValue)
	{
		double factor;
		int exponent;
		
		// Reverses computeScalingFactor: 53152 has exponent field 25, meaning 2^9, and fraction
		// 1952/2048, so (1 + 0.953125) * 512 = 1000.
		exponent = (scalingValue & 0xf800) >> 11;
		exponent -= 16;
		factor = (scalingValue & 0x07ff) / Math.pow(2, 11);
		factor = (factor + 1) * Math.pow(2, exponent);
		return factor;
	}

	/**
	 *  A class for storing exponent and mantissa
	 */
	public static class FrexpResult
	{
		/**
		 * For any finite input, value = mantissa * 2^exponent.
		 */
		public int exponent = 0;
		public double mantissa = 0;
	}

	/**
	 * Break number into a normalized fraction and an integral power of 2
	 * @param number
	 * @return frexpResult a structure consisting of fraction and exponent
	 */
	public static FrexpResult frexp(double number)
	{
		boolean neg;
		long bits = Double.doubleToLongBits(number);
		FrexpResult frexpResult = new FrexpResult();
				
		frexpResult.mantissa = 1.0;
		// number+number==number holds for zero as well as for infinities; these cases and NaN come
		// back with exponent 0 and the input as the mantissa.
		if (Double.isNaN(number) || number+number==number || Double.isInfinite(number) ) {
			frexpResult.exponent = 0;
			frexpResult.mantissa = number;
		} else {
			if (bits < 0)
				{ neg = true; }
			else
				{ neg = false; }
			// This is the raw biased exponent. A subnormal (field 0) takes 1 and has no implicit
			// bit, while a normal number gets the implicit 2^52 bit added back.
			frexpResult.exponent = (int)((bits >> 52) & 0x7ff);
			bits &= 0xfffffffffffffL;
			if (frexpResult.exponent == 0)
				{ frexpResult.exponent++; } 
			else
				{ bits |= 0x10000000000000L; } 
			
			// Subtracting 1075 (the bias of 1023 plus 52 fraction bits) makes value = bits *
			// 2^exponent. The loop then halves into [0.5, 1), so 1000 ends as 0.9765625 and 10.
			frexpResult.exponent -= 1075;
			frexpResult.mantissa=bits;
			while (frexpResult.mantissa >= 1.0) {
				frexpResult.mantissa /= 2.0;
				frexpResult.exponent++;
			}
			if (neg) {
				frexpResult.mantissa = -frexpResult.mantissa;
			}
		}
		return frexpResult;
	}


	/**
	 * Multiply number by 2 raised to the exponent power
	 * @param number
	 * @param exponent
	 * @return Returns number multiplied by 2 raised to the exponent power.
	 */
	public static double ldexp(double number, int exponent)
	{
		int k;
		// Scales by rewriting the exponent bits: ldexp(0.9765625, 12) moves the biased exponent
		// from 1022 to 1034, giving 4000.
		long bits = Double.doubleToLongBits(number);
		int exp = (int) ((bits >> 52) & 0x7ffL);
		// Infinity and NaN (field 0x7ff) are returned unchanged, and zero returns at once.
		if (exp != 0x7ff) {
			if (exp == 0) {
				bits = bits & 0xfffffffffffffL;
				if (bits == 0L) {
					return number;
				}
				number = number * Math.pow(2D,54D);
				bits = Double.doubleToLongBits(number);
				exp = (int) ((bits >> 52) & 0x7ffL);
			}
			if (exp < -50000) {
				return copysign(0.0D, number);
			}
			// A result beyond the largest finite exponent becomes infinity with the input's sign.
			if (exp > 50000 || (exp + exponent) > 0x7fe) {
				number = copysign(Double.POSITIVE_INFINITY, number);
			} else {
				k = exp + exponent;
				// A positive new exponent is written straight into the bits, keeping sign and
				// fraction. At -54 or below the result is a signed zero; in between, the exponent
				// is raised by 54 and the value divided by 2^54, which gives a subnormal.
				if (k > 0) {
					number = Double.longBitsToDouble((bits & 0x800fffffffffffffL) | ((long)k << 52));
				} else if (k <= -54) {
					number = copysign(0.0, number);
				} else {
					k += 54;
					number = Double.longBitsToDouble((bits & 0x800fffffffffffffL) | ((long)k << 52));
					number /= Math.pow(2D,54D);				
				}
			}
		}
		return number;
	}

	/**
	 * Return number1 with the sign of number2
	 * @param number1 the value
	 * @param number2 the number whose sign is used
	 * @return number1 with the sign of number2
	 */
	private static double copysign(double number1, double number2) {  
		// Only a negative number2 flips the sign; -0.0 and NaN are not below 0.0, so number1 is
		// returned as is.
		int sign1 = (number2 < 0.0) ? -1 : 1;
		return sign1 * number1;
	}
}
