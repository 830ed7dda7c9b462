package de.norrolio.converter;

/**
 * Per-channel description: a preamble bit field plus scaling, range, mean and deviation values.
 */
public class ChannelDescription {
	
	/** amount of channels available */
	public static final int CHANNEL_COUNT = 16;
	
	/**
	 * Each of the 16 channels has its own bit position, 0 to 15, which matches CHANNEL_COUNT.
	 */
	public static final int CHANNEL_R_BIT_POSITION	 	= 0;
	public static final int CHANNEL_E_BIT_POSITION	 	= 1;
	public static final int CHANNEL_A_BIT_POSITION	 	= 2;
	public static final int CHANNEL_TY_BIT_POSITION		= 3;
	
	public static final int CHANNEL_TX_BIT_POSITION		= 4;
	public static final int CHANNEL_S_BIT_POSITION		= 5;
	public static final int CHANNEL_F_BIT_POSITION		= 6;
	public static final int CHANNEL_DT_BIT_POSITION		= 7;
	
	public static final int CHANNEL_T_BIT_POSITION		= 8;
	public static final int CHANNEL_AY_BIT_POSITION		= 9;
	public static final int CHANNEL_AX_BIT_POSITION		= 10;
	public static final int CHANNEL_VY_BIT_POSITION		= 11;
	
	public static final int CHANNEL_VX_BIT_POSITION		= 12;
	public static final int CHANNEL_Z_BIT_POSITION		= 13;
	public static final int CHANNEL_Y_BIT_POSITION		= 14;
	public static final int CHANNEL_X_BIT_POSITION		= 15;
	
	
	/**
	 * These positions index the preamble bits of one channel; 0 to 7 fit in a single byte. The
	 * flags say which of the fields below hold a value.
	 */
	public static final int BIT_POSITION_RESERVED_BY_ISO		= 0;
	public static final int BIT_POSITION_REMOVAL_LINEAR_COMPONENT		= 1;
	/** does this sample data contain a const value here 				*/
	public static final int BIT_POSITION_CONST_VALUE		= 2;
	/** standard deviation has a value or not */
	public static final int BIT_POSITION_STANDARD_DEVIATION	= 3;
	
	/** is there an average value present? 								*/
	public static final int BIT_POSITION_AVERAGE_CHANNEL_VALUE	= 4;
	/** is there a maximum value present?  								*/
	public static final int BIT_POSITION_MAX_CHANNEL_VALUE		= 5;
	/** is there a minumum value present?  								*/
	public static final int BIT_POSITION_MIN_CHANNEL_VALUE		= 6;
	/** is there a datatype and descriptor value or not */
	public static final int BIT_POSITION_SCALING_VALUE		= 7;
	
	/** Preamble bit field of this channel */
	int preamble;
	
	/** 	 
	 * This field describes how to convert from integer value to the floating 
	 * point value
	 */
	int scalingValue;
	
	/**
	 * Describes the minimum value in this channel
	 */
	int minimumValue;

	/**
	 * Describes the maximum value in this channel
	 */
	int maximumValue;

	/**
	 * Describes the average value in this channel
	 */
	int meanValue;

	/**
	 * Describes the standard deviation value in this channel 
	 */
	int standardDeviation;
	
	/**
	 * Instance into a string.
	 * @return String
	 */
	@Override
	public String toString() {
		// Builds JSON-like text without escaping. Every value is quoted as a string, the preamble
		// is printed in decimal, and the scaling goes through ISOConverter.decodeScaling.
		return "{\"preamble\":\"" + preamble + "\",\"scalingValue\":\""
				+ ISOConverter.decodeScaling(scalingValue)
				+ "\",\"minimumValue\":\"" + minimumValue
				+ "\",\"maximumValue\":\"" + maximumValue
				+ "\",\"meanValue\":\"" + meanValue
				+ "\",\"standardDeviation\":\"" + standardDeviation
				+ "\"}";
	}

	public int getPreamble() {
		return preamble;
	}

	public void setPreamble(int preamble) {
		this.preamble = preamble;
	}

	public int getScalingValue() {
		return scalingValue;
	}

	public void setScalingValue(int scaling_value) {
		this.scalingValue = scaling_value;
	}

	public int getMinimumValue() {
		return minimumValue;
	}

	public void setMinimumValue(int minimum_value) {
		this.minimumValue = minimum_value;
	}

	public int getMaximumValue() {
		return maximumValue;
	}

	public void setMaximumValue(int maximum_value) {
		this.maximumValue = maximum_value;
	}

	public int getMeanValue() {
		return meanValue;
	}

	public void setMeanValue(int mean_value) {
		this.meanValue = mean_value;
	}

	public int getStandardDeviation() {
		return standardDeviation;
	}

	public void setStandardDeviation(int standard_deviation) {
		this.standardDeviation = standard_deviation;
	}

	
}
